// Stand-in for MapRipple (com.arsy.maps_library), written for this project, with only the members
// the app calls. The app never creates one, so no ripple ever runs. Not the real library.
package com.arsy.maps_library;

public class MapRipple {
    private boolean animationRunning;

    public boolean isAnimationRunning() {
        return animationRunning;
    }

    public void stopRippleMapAnimation() {
        animationRunning = false;
    }
}
