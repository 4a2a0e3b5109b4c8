// Stand-in for Google Maps' BitmapDescriptorFactory (play-services-maps): only the default marker in a hue.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor(hue);
    }
}
