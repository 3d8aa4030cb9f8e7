// Stand-in for Google Maps' SupportMapFragment (com.google.android.gms.maps), written for this
// project: a support Fragment whose view is an empty FrameLayout and which hands out one
// GoogleMap per fragment, ready a while after its view is made, as a real map once it has loaded.
// Not the real library.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();
    private final List<OnMapReadyCallback> pending = new ArrayList<>();
    /** How long the map takes to load once its view is made (on the main looper's clock). */
    private static final long LOAD_MILLIS = 300;
    private boolean loaded;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout layout = new FrameLayout(inflater.getContext());
        loaded = false;
        // Callbacks that were waiting run once the map has loaded, after onCreateView (and any
        // subclass override of it) has returned.
        new Handler(Looper.getMainLooper()).postDelayed(this::deliverPending, LOAD_MILLIS);
        return layout;
    }

    /** Calls back at once if the map has loaded, otherwise once it has. */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (loaded) {
            callback.onMapReady(map);
        } else {
            pending.add(callback);
        }
    }

    private void deliverPending() {
        loaded = true;
        List<OnMapReadyCallback> callbacks = new ArrayList<>(pending);
        pending.clear();
        for (OnMapReadyCallback callback : callbacks) {
            callback.onMapReady(map);
        }
    }
}
