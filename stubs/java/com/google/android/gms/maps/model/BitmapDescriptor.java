// Stand-in for Google Maps' BitmapDescriptor (com.google.android.gms.maps.model), written for this
// project: remembers the drawable resource it was made from. Not the real library.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
