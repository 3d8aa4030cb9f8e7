/*
 * Map fragment that lays a transparent, full-size frame over the map view to report touches. The
 * overlay's dispatchTouchEvent calls the registered listener when a finger goes down and when it
 * comes up, then passes every event on unchanged. The map therefore still responds to gestures
 * while the listener is told a touch started or ended.
 */
package com.zalritra.consignee.utils;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.SupportMapFragment;

public class OPWorkaroundMapFragment extends SupportMapFragment {
    public interface OnTouchListener {
        void onTouch();
    }
    private OnTouchListener mListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // The view from the superclass is cast to ViewGroup. Adding the overlay last puts it on
        // top of the map at the parent's full size.
        View layout = super.onCreateView(inflater, parent, savedInstanceState);

        TouchableWrapper frameLayout = new TouchableWrapper(getActivity());
        frameLayout.setBackgroundColor(getResources().getColor(android.R.color.transparent));

        ((ViewGroup) layout).addView(frameLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        return layout;
    }

    /**
     * With no listener set, touches simply pass through to the map.
     */
    public void setListener(OnTouchListener listener) {
        mListener = listener;
    }

    public class TouchableWrapper extends FrameLayout {

        public TouchableWrapper(Context context) {
            super(context);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            // Only down and up events notify, so a single tap produces two calls. Move and other
            // actions pass through without a call.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (mListener != null) {
                        mListener.onTouch();
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    if (mListener != null) {
                        mListener.onTouch();
                    }
                    break;

                default:
                    break;
            }

            // Returning the normal dispatch result keeps events flowing to the map beneath.
            return super.dispatchTouchEvent(event);
        }
    }
}
