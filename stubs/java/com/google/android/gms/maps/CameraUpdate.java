// Stand-in for Google Maps' CameraUpdate (com.google.android.gms.maps), written for this project:
// holds the camera position the map moves to. Not the real library.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
