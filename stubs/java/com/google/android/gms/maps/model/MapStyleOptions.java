// Stand-in for Google Maps' MapStyleOptions (com.google.android.gms.maps.model), written for this
// project: holds the style JSON. Not the real library.
package com.google.android.gms.maps.model;

public final class MapStyleOptions {
    private final String json;

    public MapStyleOptions(String json) {
        this.json = json;
    }
}
