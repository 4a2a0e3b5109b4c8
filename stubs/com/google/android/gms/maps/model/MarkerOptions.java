// Stand-in for Google Maps' MarkerOptions (play-services-maps): position, title, snippet and icon of a new marker.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    LatLng position;
    String title;
    String snippet;
    BitmapDescriptor icon;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    /** Colour of the marker: the icon's hue, red (hue 0) for the default icon. */
    public int getColor() {
        return android.graphics.Color.HSVToColor(new float[]{icon == null ? 0f : icon.hue, 0.6f, 1f});
    }
}
