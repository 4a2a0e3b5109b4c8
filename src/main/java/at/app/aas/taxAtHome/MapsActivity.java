/*
 * Shows a map with a center marker and one marker per places-resource row, and on the my-location
 * button searches the Places text-search service around the device's last location. A search is a
 * chain of two AsyncTasks: a download task whose body feeds a parse task, whose onPostExecute
 * draws markers and then may fetch the next result page or repeat the query with double the
 * radius. Paging and radius state, the map, the tracker and the key parts sit in static fields
 * shared with the nested tasks, so onCreate must fill them before any search. Marker taps fill an
 * info panel.
 */
package at.app.aas.taxAtHome;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.tax2.TaxReportTracker;
import security.SignatureBuilder;
import util.LocationProvider;
import util.PermissionUtils;

public class MapsActivity extends AppCompatActivity implements GoogleMap.OnMarkerClickListener, OnMapReadyCallback, GoogleMap.OnMyLocationButtonClickListener, GoogleMap.OnMyLocationClickListener {

    private static final String TAG = MapsActivity.class.getSimpleName();
    /**
     * Created in onCreate; the parse task reports each found place to it.
     */
    private static TaxReportTracker tracker;
    /**
     * Static so the nested static tasks can add markers; null until onMapReady has run.
     */
    private static GoogleMap map; // Set once the map is ready

    private RelativeLayout defaultPanel; // Shown when the center marker is tapped
    private LinearLayout infoPanel; // Marker information panel, shown when a place marker is tapped

    private Marker currentMarker = null; // Last tapped marker, can be null
    private Marker centerMarker; // map center marker

    /**
     * Filled from next_page_token by the parse task; null when the response has none, which ends
     * paging.
     */
    private static String pageToken; // access to the next result page
    /**
     * onMyLocationButtonClick resets it to true; the parse task sets it false before fetching a
     * following page, which switches buildPlacesUrl to the token-only query.
     */
    private static boolean firstPage = true; // true as long as no next result page is requested
    /**
     * Device position for the current search; every query, including follow-up pages and widened
     * ones, is built from it.
     */
    private static Location lastLocation;
    /**
     * Radius factor in units of 100 m: 1 gives 100 m, each widening doubles it, and every new
     * search resets it to 1.
     */
    private static int searchMultiplier = 1;

    /**
     * Rows of the places resource, each split on ';' into name, hours, address, phone, mail, web,
     * latitude and longitude (fields 0 to 7); null until onMapReady.
     */
    private static String[] placeRows;

    /**
     * Two cipher/salt pairs read from string resources in onCreate; buildPlacesUrl decrypts each
     * pair and joins the halves into the API key.
     */
    private static String keySalt2;
    private static String keySalt1;
    private static String keyCipher1;
    private static String keyCipher2;
    /**
     * A value saved under places_base_url in the default shared preferences overrides the string
     * resource.
     */
    private static String placesBaseUrl; // setting: base of the Places text search URL

    static String getTag() {
        return TAG;
    }

    static TaxReportTracker getTracker() {
        return tracker;
    }

    static GoogleMap getMap() {
        return map;
    }

    static String getPageToken() {
        return pageToken;
    }

    static boolean isFirstPage() {
        return firstPage;
    }

    static void setPageToken(String s) {
        pageToken = s;
    }

    static void setFirstPage(boolean b) {
        firstPage = b;
    }

    /**
     * Forwards to fetchUrl; exceptions from creating or connecting reach the download task, which
     * logs them and passes null on.
     */
    static String downloadUrl(String strUrl) throws IOException {
        return fetchUrl(strUrl);
    }

    /**
     * Next query with the current radius; the parse task uses it for the following result page,
     * whose URL carries only the key and the page token.
     */
    static void continueSearch() {
        runSearch();
    }

    /**
     * Used by the parse task when the first page gave too few results.
     */
    static void widenSearch() {
        runSearchWithDoubleRadius();
    }

    /**
     * Builds the text-search URL. On the first page it carries location, radius in metres, type
     * accounting and the key, e.g. base +
     * "/maps/api/place/textsearch/json?location=<lat>,<lng>&radius=200&type=accounting&key=…"; on
     * later pages only "key=…&pagetoken=…", so location and radius are then ignored.
     */
    private static String buildPlacesUrl(Location location, int RADIUS) {

        SignatureBuilder signatureBuilder = new SignatureBuilder();
        double mLatitude = location.getLatitude();
        double mLongitude = location.getLongitude();

        String url = placesBaseUrl + "/maps/api/place/textsearch/json?";
        // The key is the two decrypted halves joined in order; the resource strings must already
        // have been loaded by onCreate.
        String key = signatureBuilder.decrypt(keyCipher1, keySalt1) + signatureBuilder.decrypt(keyCipher2, keySalt2);
        String fullUrl;
        if (firstPage) {
            String location_data = "location=" + mLatitude + "," + mLongitude;
            String radius = "&radius=" + RADIUS;
            String type = "&type=accounting";
            String api_key = "&key=" + key;
            fullUrl = url.concat(location_data).concat(radius).concat(type).concat(api_key);
        } else {
            // follow-up query for the next result page
            String pagetoken = "&pagetoken=" + pageToken;
            String api_key = "key=" + key;
            fullUrl = url.concat(api_key).concat(pagetoken);
        }

        // The logged URL has the key replaced with *** so the full key is not written to the log.
        Log.d("Map", "api: " + fullUrl.replace("key=" + key, "key=***"));
        return fullUrl;
    }

    /**
     * Queries with radius 100 × searchMultiplier without changing it; e.g. after two widenings
     * (multiplier 4) the radius is 400 m.
     */
    private static void runSearch() {
        String[] searchParams = new String[1]; // Places query with position and radius of the tax consultant search
        searchParams[0] = buildPlacesUrl(lastLocation, 100 * searchMultiplier);
        new PlacesDownloadTask().execute(searchParams);
    }

    private static void runSearchWithDoubleRadius() {
        String[] searchParams = new String[1]; // Places query with position and radius of the tax consultant search
        // The radius is computed from the old multiplier before it doubles, so both agree
        // afterwards: from 4 it queries 800 m and leaves 8, and 100 × 8 is the radius just used.
        searchParams[0] = buildPlacesUrl(lastLocation, 100 * searchMultiplier * 2);
        searchMultiplier *= 2;
        new PlacesDownloadTask().execute(searchParams);
    }

    /**
     * First stage of the search chain: downloads the URL off the main thread and hands the body,
     * or null when the download threw, to a new PlacesParseTask.
     */
    private static class PlacesDownloadTask extends AsyncTask {
        String data = null;
        @Override
        protected Object doInBackground(Object[] url) {
            try {
                data = downloadUrl((String) url[0]);
            } catch (Exception e) {
                Log.d("Background Task", e.toString());
            }
            return data;
        }
        @Override
        protected void onPostExecute(Object result) {
            // onPostExecute runs on the main thread; starting the parse task here keeps the two
            // stages in order.
            new PlacesParseTask().execute(new String[]{(String) result});
        }
    }

    /**
     * Reads the whole response body into one string. Creating the URL, opening and connecting sit
     * outside the try, so their IOException reaches the caller; a failure while reading is only
     * logged and yields "" because data is assigned only after the loop completes.
     */
    private static String fetchUrl(String strUrl) throws IOException {

        String data = "";
        InputStream iStream;
        URL url = new URL(strUrl);

        HttpURLConnection urlConnection = (HttpURLConnection) url
                .openConnection();
        urlConnection.connect();
        try {
            iStream = urlConnection.getInputStream();
            try (BufferedReader br = new BufferedReader(new InputStreamReader(iStream))) {
                StringBuilder sb = new StringBuilder();
                String line;
                // readLine drops line breaks, so lines are joined without separators, which JSON
                // tolerates since its strings cannot hold raw line breaks.
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
                data = sb.toString();
                br.close();
            }
        } catch (Exception e) {
            Log.d("EX downloading url", e.toString());
        } finally {
            // Disconnects whether or not reading failed.
            urlConnection.disconnect();
        }
        // Logs the whole body at info level.
        Log.i(TAG, data);
        return data;
    }

    /**
     * Second stage: parses the body into a list of place maps, reads the next page token and the
     * error status, then on the main thread draws markers and decides whether to page on, widen
     * the radius or stop.
     */
    private static class PlacesParseTask extends AsyncTask {
        JSONObject jObject;
        /**
         * Stays true unless the response carries a non-empty error_message.
         */
        boolean parsingStatus = true;
        @Override
        protected List doInBackground(Object[] jSonData) {
            PlacesJsonParser parser = new PlacesJsonParser();
            List places = null;
            // Each step has its own try, so a failure in one still lets the later ones run; an
            // unparsable or null body leaves places null, which onPostExecute treats as a failed
            // search.
            try {
                jObject = new JSONObject((String) jSonData[0]);
                places = PlacesJsonParser.getResultsOf(parser, jObject);
            } catch (Exception e) {
                Log.d("Exception", e.toString());
            }
            try {
                // A missing next_page_token yields null, which ends paging; if this call throws,
                // pageToken keeps its earlier value.
                pageToken = PlacesJsonParser.getPageTokenOf(parser, jObject);
            } catch (Exception e) {
                Log.d("Exception", e.toString());
            }
            try {
                parsingStatus = PlacesJsonParser.isStatusOkOf(parser, jObject);
            } catch (Exception e) {
                Log.d("Exception", e.toString());
            }
            return places;
        }
        @Override
        protected void onPostExecute(Object list) {
            if (list == null) {
                return; // download or parsing failed
            }
            Log.d("Map", "list size: " + ((List) list).size());
            if (parsingStatus) {
                // widened up to the service's 50 km, a single place is shown too
                if (((List) list).size() > 1 || !firstPage || searchMultiplier * 200 > 50000) {
                    for (int i = 0; i < ((List) list).size(); i++) {
                        MarkerOptions markerOptions = new MarkerOptions();
                        // Keys come from parsePlace; lat and lng are stored as strings and parsed
                        // here.
                        HashMap googlePlace = (HashMap) ((List) list).get(i);

                        double lat = Double.parseDouble((String) googlePlace.get("lat"));
                        double lng = Double.parseDouble((String) googlePlace.get("lng"));

                        String placeName = (String) googlePlace.get("place_name");
                        Log.d("Map", "place: " + placeName);
                        String vicinity = (String) googlePlace.get("vicinity");
                        LatLng latLng = new LatLng(lat, lng);
                        markerOptions.position(latLng);
                        markerOptions.title(placeName);

                        // Hue 210 sets search results apart from the center marker (hue 0) and the
                        // resource entries (hue 30).
                        markerOptions.icon(BitmapDescriptorFactory.defaultMarker(210.0f));

                        map.addMarker(markerOptions);

                        // track each found place
                        tracker.trackPlace(googlePlace, i);
                    }
                    // Another page exists: later queries are marked as follow-ups so the URL uses
                    // the token, and a newly issued token is not accepted by the service right
                    // away, hence the one-second wait on the main thread.
                    if (pageToken != null) {
                        firstPage = false;

                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        continueSearch();
                    }
                } else {
                    if (firstPage) { // too few results on the first page: widen the search radius
                        try {
                            // Short pause before the widened query; widenSearch doubles
                            // searchMultiplier, so the next count check sees the new value.
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        widenSearch();
                    }
                }
            }
        }
    }

    /**
     * Turns a Places JSON response into plain values; the static helpers take a parser instance
     * and forward to its private methods. Most JSONExceptions are printed and replaced with
     * defaults instead of being thrown.
     */
    private static class PlacesJsonParser {
        /**
         * Returns null when next_page_token is missing, because getString throws and the exception
         * is swallowed.
         */
        private String readNextPageToken(JSONObject jObject) {
            String pageToken = null;

            try {
                pageToken = jObject.getString("next_page_token");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return pageToken;
        }

        /**
         * Builds a map with keys place_name, vicinity, lat, lng, reference and address. Name and
         * vicinity default to -NA- when null or missing; a missing geometry throws before any put,
         * so the map comes back empty.
         */
        private HashMap parsePlace(JSONObject googlePlaceJson) {
            HashMap parsedPlace = new HashMap<>();

            String placeName = "-NA-";
            String vicinity = "-NA-";
            String latitude = "";
            String longitude = "";
            String reference = "";
            String address = "";

            Log.i(TAG, String.valueOf(googlePlaceJson));
            try {
                if (!googlePlaceJson.isNull("name")) {
                    placeName = googlePlaceJson.getString("name");
                }
                if (!googlePlaceJson.isNull("vicinity")) {
                    vicinity = googlePlaceJson.getString("vicinity");
                }

                latitude = googlePlaceJson.getJSONObject("geometry").getJSONObject("location")
                        .getString("lat");
                longitude = googlePlaceJson.getJSONObject("geometry").getJSONObject("location")
                        .getString("lng");
                // optString yields "" for absent keys, so reference and address do not throw.
                reference = googlePlaceJson.optString("reference");
                address = googlePlaceJson.optString("formatted_address");

                parsedPlace.put("place_name", placeName);
                parsedPlace.put("vicinity", vicinity);
                parsedPlace.put("lat", latitude);
                parsedPlace.put("lng", longitude);
                parsedPlace.put("reference", reference);
                parsedPlace.put("address", address);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return parsedPlace;
        }

        /**
         * Invoked by the "doInBackground()" method
         */
        private List parsePlaces(JSONArray jsonArray) {
            // An element whose read throws a JSONException is skipped, so the list can be shorter
            // than the array.
            int placesCount = jsonArray.length();
            List<HashMap> placesList = new ArrayList<>();
            HashMap placeMap;

            for (int i = 0; i < placesCount; i++) {
                try {
                    placeMap = parsePlace((JSONObject) jsonArray.get(i));
                    placesList.add(placeMap);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return placesList;
        }

        /**
         * True unless error_message exists and is non-empty; a response without that key throws
         * inside and keeps the default true.
         */
        private boolean isStatusOk(JSONObject jsonObject) {
            boolean statusOk = true;
            try {
                String errorMsg = jsonObject.getString("error_message");
                if (!errorMsg.isEmpty()) {
                    Log.i(TAG, errorMsg);
                    statusOk = false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return statusOk;
        }

        /**
         * Invoked by the "doInBackground()" method
         */
        private List parseResultsArray(JSONObject jObject) {
            JSONArray jsonArray = null;

            try {
                jsonArray = jObject.getJSONArray("results");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return parsePlaces(jsonArray);
        }

        /**
         * Static forwards used by the parse task; each takes the parser instance to call.
         */
        static String getPageTokenOf(PlacesJsonParser parser, JSONObject jObject) {
            return parser.readNextPageToken(jObject);
        }

        static boolean isStatusOkOf(PlacesJsonParser parser, JSONObject jObject) {
            return parser.isStatusOk(jObject);
        }

        static List getResultsOf(PlacesJsonParser parser, JSONObject jObject) {
            return parser.parseResultsArray(jObject);
        }
    }

    /**
     * Called when the map is ready: adds the center marker and one marker per consultant of the
     * places resource, moves the camera and registers the listeners.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;

        // Add a center marker and move the camera
        LatLng startPosition = new LatLng(48.210033, 16.363449);
        // Hue 0 marks the center; the marker is kept in centerMarker so onMarkerClick can tell it
        // apart.
        MarkerOptions firstMarkerOptions = new MarkerOptions()
                .position(startPosition)
                .title(getString(R.string.center_marker_text))
                .icon(BitmapDescriptorFactory.defaultMarker(0f));
        centerMarker = map.addMarker(firstMarkerOptions);

        // Rows are also kept for onMarkerClick; each needs at least eight ';' fields with numeric
        // fields 6 and 7, or the index or parse throws.
        placeRows = getResources().getStringArray(R.array.places);
        for (String placeRow : placeRows ){
            String[] place = placeRow.split(";");
            // Fields 6 and 7 are latitude and longitude; field 0 gives the title and field 2, the
            // address, the snippet.
            LatLng latLng = new LatLng(Double.parseDouble(place[6]), Double.parseDouble(place[7]));
            MarkerOptions optMarker = new MarkerOptions()
                    .position(latLng)
                    .title(place[0])
                    .snippet(place[2])
                    .icon(BitmapDescriptorFactory.defaultMarker(30f));
            map.addMarker(optMarker);
        }
        // Zoom 13 on the fixed start position.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(startPosition, 13.0f));

        // Register the map listeners
        map.setOnMarkerClickListener(this);
        map.setOnMyLocationButtonClickListener(this);
        map.setOnMyLocationClickListener(this);

        // Enable my location layer
        requestLocationPermission();
    }

    /**
     * Starts a fresh search at lastLocation: records it as searchCenter, clears every marker
     * including the resource ones, adds a center marker with the default icon, recenters at zoom
     * 13 and runs a first-page query with radius 100 m. Callers reset the paging state first.
     */
    private void showLocationAndSearch() {
        searchCenter = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
        // clear also removes the old center marker, so a new one is added and the field updated
        // for onMarkerClick.
        map.clear();
        centerMarker = map.addMarker(new MarkerOptions()
                .position(searchCenter)
                .title(getString(R.string.center_marker_text)));
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(searchCenter, 13f));

        String[] searchParams = new String[1]; // Places query with position and radius of the tax consultant search
        searchParams[0] = buildPlacesUrl(lastLocation, 100);

        new PlacesDownloadTask().execute(searchParams);
    }

    /**
     * Flag indicating whether a requested permission has been denied after returning in {@link
     * #onRequestPermissionsResult(int, String[], int[])}.
     */
    private boolean permissionDenied = false;

    /**
     * Without fine location permission it asks for fine and coarse location; a grant comes back
     * through onRequestPermissionsResult, which calls this again to reach the else branch. With
     * permission it enables the my-location layer once the map exists.
     */
    private void requestLocationPermission() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            PermissionUtils.requestPermission(this, PERMISSIONS_REQUEST_CODE,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, true);
        } else {
            if (map != null) {
                // Location access is already granted
                map.setMyLocationEnabled(true);
            }
        }
    }

    /**
     * Matched in onRequestPermissionsResult so results of other requests are ignored.
     */
    private static final int PERMISSIONS_REQUEST_CODE = 1;

    /**
     * Center of the last search, null before the first one.
     */
    private LatLng searchCenter = null;

    /**
     * Resets paging and radius so each press starts a first-page search, then reads the last known
     * location. A search runs on the first press, or when the device is more than 100 m from the
     * previous search center; e.g. 80 m away keeps the current markers. Without a location it asks
     * the user to try again and re-checks permission. Returning false lets the map also move the
     * camera to the user's location.
     */
    @Override
    public boolean onMyLocationButtonClick() {

        pageToken = null;
        firstPage = true;
        searchMultiplier = 1;

        LocationProvider locationProvider = new LocationProvider(this.getBaseContext());
        lastLocation = locationProvider.getLastLocation();

        if (lastLocation != null) {
            if (searchCenter != null) {
                float minDistance = 100;
                float[] distance = new float[1];
                Location.distanceBetween(searchCenter.latitude, searchCenter.longitude, lastLocation.getLatitude(), lastLocation.getLongitude(), distance);
                if (distance[0] > minDistance) {
                    showLocationAndSearch();
                }
            }
            else {
                showLocationAndSearch();
            }
        } else {
            Toast.makeText(this, getString(R.string.needs_new_attempt), Toast.LENGTH_LONG).show();
            requestLocationPermission();
        }

        return false;
    }

    /**
     * Requests the map asynchronously, so onMapReady runs later; the panels, key parts, base URL
     * and tracker are set here because searches and marker taps read them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        Objects.requireNonNull(mapFragment).getMapAsync(this);

        defaultPanel = findViewById(R.id.default_panel);
        infoPanel = findViewById(R.id.info_panel);

        keySalt2 = getString(R.string.key_salt2);
        keySalt1 = getString(R.string.key_salt1);
        keyCipher1 = getString(R.string.key_cipher1);
        keyCipher2 = getString(R.string.key_cipher2);
        placesBaseUrl = PreferenceManager.getDefaultSharedPreferences(this)
                .getString("places_base_url", getString(R.string.places_base_url));

        tracker = new TaxReportTracker(this);
    }

    /**
     * Only this activity's request code is handled; a fine-location grant re-runs
     * requestLocationPermission to enable the layer, otherwise a flag is set for
     * onResumeFragments.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != PERMISSIONS_REQUEST_CODE) {
            return;
        }

        if (PermissionUtils.isPermissionGranted(permissions, grantResults, Manifest.permission.ACCESS_FINE_LOCATION)) {
            // Enable the my location layer if the permission has been granted.
            requestLocationPermission();
        } else {
            // Permission was denied. Display an error message
            // Display the missing permission error dialog when the fragments resume.
            permissionDenied = true;
        }
    }

    @Override
    public void onMyLocationClick(Location location) {}

    /**
     * The denial dialog is shown here, not in the permission callback, because a dialog fragment
     * can only be committed once the fragments have resumed; clearing the flag shows it once per
     * denial.
     */
    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        if (permissionDenied) {
            // Permission was not granted, display error dialog.
            showPermissionDialog();
            permissionDenied = false;
        }
    }

    /**
     * Displays a dialog with error message explaining that the location permission is missing.
     */

    private void showPermissionDialog() {
        PermissionUtils.PermissionDeniedDialog
                .newInstance(true).show(getSupportFragmentManager(), "dialog");
    }

    /**
     * Logs search_consultant, then runs the my-location search path, including its reset of page
     * token, first-page flag and multiplier.
     */
    public void suche(View view) {
        tracker.logEvent("search_consultant", "MapsScreen");
        onMyLocationButtonClick();
    }

    /**
     * A first tap on a place marker shows the info panel and on the center marker the default
     * panel; tapping the marker handled last hides both and forgets it. Returning false keeps the
     * map's default marker behaviour.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        Marker lastMarker = currentMarker;
        if (lastMarker != null && lastMarker.equals(marker)) {
            // second tap on the same marker hides both panels
            currentMarker = null;
            infoPanel.setVisibility(View.INVISIBLE);
            defaultPanel.setVisibility(View.INVISIBLE);
        } else {
            if (!marker.equals(centerMarker)) {
                infoPanel.setVisibility(View.VISIBLE);
                defaultPanel.setVisibility(View.INVISIBLE);
                String title = marker.getTitle();
                TextView titleView = infoPanel.findViewById(R.id.info_title);
                if (title != null) {
                    titleView.setText(title);
                    // Takes the first row whose text contains the title anywhere, not only in
                    // field 0, and fills hours, address, phone and web from fields 1, 2, 3 and 5.
                    // Each non-matching row writes the registration invitation before the loop
                    // moves on, so it stays only when no row matches; an empty array leaves the
                    // fields unchanged.
                    String[] rows = placeRows;
                    if (rows != null) {
                        for (String row : rows) {
                            String[] fields = row.split(";");
                            if (row.contains(title)) {
                                ((TextView) infoPanel.findViewById(R.id.info_hours)).setText(fields[1]);
                                ((TextView) infoPanel.findViewById(R.id.info_address)).setText(fields[2]);
                                TextView mailView = infoPanel.findViewById(R.id.info_mail);
                                // Field 4 is shown only when it contains an @, otherwise a dash.
                                if (fields[4].contains("@")) {
                                    mailView.setText(fields[4]);
                                } else {
                                    mailView.setText("-");
                                }
                                ((TextView) infoPanel.findViewById(R.id.info_phone)).setText(fields[3]);
                                ((TextView) infoPanel.findViewById(R.id.info_web)).setText(fields[5]);
                                // Stopping at the match keeps later rows from overwriting it.
                                break;
                            }
                            // no matching entry: invite the office to register
                            ((TextView) infoPanel.findViewById(R.id.info_hours)).setText("Lassen Sie Ihre Kanzlei eintragen");
                            ((TextView) infoPanel.findViewById(R.id.info_address)).setText("und kommen Sie so zu neuen KlientInnen.");
                            ((TextView) infoPanel.findViewById(R.id.info_mail)).setText("contact@office.example");
                            ((TextView) infoPanel.findViewById(R.id.info_phone))
                                    .setText("Sie k\u00f6nnen uns jederzeit per Mail kontaktieren,");
                            ((TextView) infoPanel.findViewById(R.id.info_web)).setText("wir melden uns bei Ihnen in k\u00fcrze:");
                        }
                    }
                } else {
                    // A marker without a title clears only the title; the other fields keep their
                    // last text.
                    titleView.setText("");
                }
            } else {
                infoPanel.setVisibility(View.INVISIBLE);
                defaultPanel.setVisibility(View.VISIBLE);
            }
            // Remembered so a second tap on the same marker hides the panels.
            currentMarker = marker;
        }
        return false;
    }
}
