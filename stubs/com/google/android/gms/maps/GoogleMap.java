// Stand-in for Google Maps' GoogleMap (play-services-maps). Draws no tiles: the map view shows the camera
// position, the my-location button (once enabled) and one row per marker; tapping a row is a marker tap.
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public final class GoogleMap {
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    public interface OnMyLocationClickListener {
        void onMyLocationClick(Location location);
    }

    final LinearLayout view;
    private final TextView camera;
    private final Button myLocationButton;
    private final LinearLayout markers;
    private OnMarkerClickListener markerClickListener;
    private OnMyLocationButtonClickListener myLocationButtonClickListener;

    GoogleMap(Context context) {
        view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        camera = new TextView(context);
        view.addView(camera);
        myLocationButton = new Button(context);
        myLocationButton.setText("\u25CE");
        myLocationButton.setVisibility(View.GONE);
        myLocationButton.setOnClickListener(v -> {
            if (myLocationButtonClickListener != null) {
                // The listener's result is ignored here; on the real map, false makes the camera
                // move to the user's location.
                myLocationButtonClickListener.onMyLocationButtonClick();
            }
        });
        view.addView(myLocationButton);
        markers = new LinearLayout(context);
        markers.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(context);
        scroll.addView(markers);
        view.addView(scroll);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        TextView row = new TextView(view.getContext());
        row.setText(marker.getSnippet() == null ? marker.getTitle() : marker.getTitle() + " - " + marker.getSnippet());
        row.setBackgroundColor(options.getColor());
        row.setPadding(8, 8, 8, 8);
        row.setOnClickListener(v -> {
            if (markerClickListener != null) {
                // The result is ignored here; on the real map, false lets it centre the camera on
                // the marker and open its info window.
                markerClickListener.onMarkerClick(marker);
            }
        });
        markers.addView(row);
        return marker;
    }

    public void clear() {
        markers.removeAllViews();
    }

    public void moveCamera(CameraUpdate update) {
        camera.setText(update.target.latitude + ", " + update.target.longitude + " (zoom " + update.zoom + ")");
    }

    public void setMyLocationEnabled(boolean enabled) {
        // There is no permission check here, whereas the real map throws SecurityException when
        // location permission is missing.
        myLocationButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        myLocationButtonClickListener = listener;
    }

    public void setOnMyLocationClickListener(OnMyLocationClickListener listener) {
        // the stand-in draws no my-location dot, so there is nothing to tap
    }
}
