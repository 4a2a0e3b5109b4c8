/*
 * Robolectric tests of the map screen that check marker taps, the nearby-office search against a
 * local Python places server, and the location-permission flow. Each test builds MapsActivity
 * through start(). Markers are found by walking the map fragment's view tree, which assumes every
 * marker row is a clickable TextView that is not a Button. The search test launches the server
 * process, reads its port from the first output line and writes it into the places_base_url
 * preference. It then fakes a GPS fix and alternates sleeping with idling the main looper until
 * the expected rows appear.
 */
package at.app.aas.taxAtHome;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import util.PermissionUtils;

@RunWith(RobolectricTestRunner.class)
public class MapsActivityTest {
    /**
     * Fine and coarse location, in this order; used both to grant the permissions and to compare
     * against the array the activity requests.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * setup() runs the activity through create, start and resume, and idling the main looper
     * afterwards runs the work it posted meanwhile, so tests inspect a settled screen.
     */
    private ActivityController<MapsActivity> start() {
        Context app = RuntimeEnvironment.getApplication();
        ActivityController<MapsActivity> controller =
                Robolectric.buildActivity(MapsActivity.class, new Intent(app, MapsActivity.class)).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /** The marker rows of the stand-in map ("title" or "title - snippet"); its my-location button is a Button. */
    private static List<TextView> markers(MapsActivity activity) {
        List<TextView> rows = new ArrayList<>();
        // Only the map fragment's own view is searched, so clickable text elsewhere in the
        // activity is never counted as a marker.
        collect(activity.getSupportFragmentManager().findFragmentById(R.id.map).getView(), rows);
        return rows;
    }

    private static void collect(View view, List<TextView> rows) {
        // A matching view is taken as a row and not descended into; every other ViewGroup is
        // walked depth first, so rows come back in layout order and the my-location Button is
        // skipped.
        if (view instanceof TextView && !(view instanceof Button) && view.hasOnClickListeners()) {
            rows.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), rows);
            }
        }
    }

    private static TextView marker(MapsActivity activity, String title) {
        for (TextView row : markers(activity)) {
            // A prefix match, because a row reads either the title alone or "title - snippet"; the
            // first row in layout order whose text starts with the title wins.
            if (row.getText().toString().startsWith(title)) {
                return row;
            }
        }
        throw new AssertionError("no marker " + title);
    }

    private static String text(MapsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void mapShowsRegisteredOfficesAndTapShowsDetails() {
        MapsActivity activity = start().get();
        // centre marker + one per R.array.places row
        assertEquals(1 + activity.getResources().getStringArray(R.array.places).length, markers(activity).size());

        // Tapping an office marker must swap the default panel for the info panel and fill title,
        // address, phone and mail from that office's data.
        marker(activity, "Kanzlei Josefstadt").performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.info_panel).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.default_panel).getVisibility());
        assertEquals("Kanzlei Josefstadt", text(activity, R.id.info_title));
        assertEquals("Josefstaedter Strasse 21, 1080 Wien", text(activity, R.id.info_address));
        assertEquals("+43 1 5550303", text(activity, R.id.info_phone));
        assertEquals("kontakt@kanzlei-josefstadt.example", text(activity, R.id.info_mail));

        // Tapping the centre marker reverses the swap, hiding the info panel again.
        marker(activity, activity.getString(R.string.center_marker_text)).performClick();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.info_panel).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.default_panel).getVisibility());
    }

    @Test
    public void searchAroundMeShowsOfficesOfThePlacesServer() throws Exception {
        // Port 0 lets the server choose a free port, and a page size of 3 forces the five expected
        // results onto two pages; redirectErrorStream puts stderr into the same stream the port is
        // read from.
        Process server = new ProcessBuilder("python3", "stubs/places-server/places_server.py", "--port", "0", "--page-size", "3")
                .redirectErrorStream(true).start();
        try {
            // Takes the second space-separated word of the server's first output line as the port;
            // if the server prints anything else first, this line throws or yields a wrong URL.
            String port = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine().split(" ")[1];
            Context app = RuntimeEnvironment.getApplication();
            // commit() writes synchronously, so the preference is in place before the activity
            // starts and reads it.
            PreferenceManager.getDefaultSharedPreferences(app).edit()
                    .putString("places_base_url", "http://127.0.0.1:" + port).commit();
            // Granting before start() keeps the activity off the permission-request path for this
            // test.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
            Location here = new Location(LocationManager.GPS_PROVIDER);
            here.setLatitude(48.2085); // Stephansplatz: the nearest office lies 104 m away, the 5th 369 m
            here.setLongitude(16.3731);
            here.setTime(System.currentTimeMillis());
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                    .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

            MapsActivity activity = start().get();
            activity.findViewById(R.id.search_button).performClick();
            // radius 100 m: none, 200 m: one, 400 m: five (the lawyer's office is no accounting place),
            // three on the first page and two on the next
            for (int i = 0; i < 300 && markers(activity).size() < 6; i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
            List<String> titles = new ArrayList<>();
            for (TextView row : markers(activity)) {
                titles.add(row.getText().toString());
            }
            // The order is asserted too: the centre row first, then the five offices in the order
            // their markers were added.
            assertEquals(List.of(activity.getString(R.string.center_marker_text), "Steuerberatung Stephansplatz",
                    "Kanzlei am Graben", "Buchhaltung Singerstrasse", "Treuhand Rotenturmstrasse",
                    "Steuerkanzlei Wollzeile"), titles);

            // in Graz one office lies near: the search widens up to 50 km, stops there and shows that one
            here.setLatitude(47.0707);
            here.setLongitude(15.4395);
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                    .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
            // Called directly to rerun the search from the new fix without going through the map's
            // button.
            activity.onMyLocationButtonClick();
            // A fixed 150 × 50 ms = 7.5 s wait with no row-count exit, so the widening search has
            // time to go through its radii before the rows are read.
            for (int i = 0; i < 150; i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
            titles.clear();
            for (TextView row : markers(activity)) {
                titles.add(row.getText().toString());
            }
            assertEquals(List.of(activity.getString(R.string.center_marker_text), "Steuerbuero Graz Zentrum"), titles);
        } finally {
            // Runs even when an assertion fails, so the server process never outlives the test.
            server.destroy();
        }
    }

    @Test
    public void withoutPermissionThePermissionPathRuns() {
        ActivityController<MapsActivity> controller = start();
        MapsActivity activity = controller.get();
        // With no permission granted, setup itself already requested location with request code 1.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertArrayEquals(LOCATION, request.requestedPermissions);

        activity.findViewById(R.id.search_button).performClick(); // no location: asks again
        assertEquals(activity.getString(R.string.needs_new_attempt), ShadowToast.getTextOfLatestToast());

        // The denial is delivered straight to the callback, with one result per requested
        // permission.
        activity.onRequestPermissionsResult(1, LOCATION,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // The denied dialog is looked up only after a pause and resume cycle, then found by the
        // fragment tag "dialog".
        controller.pause().resume();
        ShadowLooper.idleMainLooper();
        PermissionUtils.PermissionDeniedDialog dialog = (PermissionUtils.PermissionDeniedDialog)
                activity.getSupportFragmentManager().findFragmentByTag("dialog");
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }
}
