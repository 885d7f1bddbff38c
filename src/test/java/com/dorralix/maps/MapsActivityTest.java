/*
 * Runs MapsActivity with FakeGeocoder and a FakeMap handed to onMapReady right after setup. Each
 * test reaches a place one way: a simulated fix, a search by name, or a stored place passed as an
 * extra and then dragged. save then presses the toolbar's save button, confirms a dialog if one
 * shows, and reads the place from the result intent. setUp grants location, enables both
 * providers, refills the static PLACES list and sets the current work name.
 */
package com.dorralix.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.dorralix.Gps.geofence.Geofence.ModelGsonNamedGeofence;
import com.dorralix.Gps.geofence.MapsActivity;
import com.dorralix.Preferences.MySharedPreferences;
import com.dorralix.worksclocks.FragGeofence;
import com.dorralix.worksclocks.R;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * The place picker: a place located, searched by name, or set by centre and radius (editing a
 * stored place), comes back as the screen's result. Play services can't draw the map here, so the
 * test hands the screen a FakeMap as the renderer would and drags its marks as the user would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FakeGeocoder.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the radius label is drawn into a bitmap sized to its text
public class MapsActivityTest {
    /**
     * HOME and CAFE are about 1.1 km apart, far beyond the geocoder's 200 m, so a point at one
     * never resolves to the other's name.
     */
    private static final LatLng HOME = new LatLng(32.0853, 34.7818);
    private static final LatLng CAFE = new LatLng(32.0780, 34.7740);

    private Application app;
    private ShadowLocationManager locations;
    /**
     * A new FakeMap for each test, since JUnit creates the class per test method.
     */
    private final FakeMap fake = new FakeMap();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        locations = shadowOf(app.getSystemService(LocationManager.class));
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        FakeGeocoder.PLACES.clear();
        FakeGeocoder.PLACES.add(FakeGeocoder.place("Rothschild Blvd 1", "Tel Aviv", HOME.latitude, HOME.longitude));
        FakeGeocoder.PLACES.add(FakeGeocoder.place("Dizengoff Center", "Tel Aviv", CAFE.latitude, CAFE.longitude));
        // The work name every saved place is expected to carry.
        new MySharedPreferences(app).putString(MySharedPreferences.K_CURRENT_WORK_NAME, "Cafe");
    }

    private MapsActivity start(Intent intent) {
        MapsActivity activity = Robolectric.buildActivity(MapsActivity.class, intent).setup().get();
        // onMapReady comes after setup, the order in which the map arrives.
        activity.onMapReady(fake.map);
        return activity;
    }

    private ModelGsonNamedGeofence save(MapsActivity activity) {
        activity.findViewById(R.id.toolbar_customize_save_button).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Confirms only when a dialog is showing, so a save that asks nothing goes straight
        // through.
        if (confirm != null && confirm.isShowing())
            confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles so the result is set before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result is read back as a serialized ModelGsonNamedGeofence under
        // K_GEOFENCE_MAP_RESULT.
        return (ModelGsonNamedGeofence) shadowOf(activity).getResultIntent().getSerializableExtra(MapsActivity.K_GEOFENCE_MAP_RESULT);
    }

    @Test
    public void locatedPlaceIsReturnedWithItsAddress() {
        MapsActivity activity = start(new Intent(app, MapsActivity.class));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(HOME.latitude);
        fix.setLongitude(HOME.longitude);
        // The fix goes to the registered location listeners, and idle runs what they post.
        locations.simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(HOME, fake.circle().getCenter());
        // A located place starts at 100 m, and the label prints that value as a float.
        assertEquals(100, fake.circle().getRadius(), 0);
        assertEquals("Radius: 100.0m", ((TextView) activity.findViewById(R.id.map_radius_text)).getText().toString());

        ModelGsonNamedGeofence place = save(activity);
        assertEquals(HOME.latitude, place.latitude, 0);
        assertEquals(HOME.longitude, place.longitude, 0);
        assertEquals(100f, place.radius, 0);
        // The name comes from FakeGeocoder's look-up within 200 m of HOME.
        assertEquals("Tel Aviv, Rothschild Blvd 1", place.placeName);
        assertEquals("Cafe", place.workName);
    }

    @Test
    public void placeSearchedByNameIsReturned() {
        MapsActivity activity = start(new Intent(app, MapsActivity.class));
        AutoCompleteTextView search = activity.findViewById(R.id.searchPlaces);
        // Lower-case text still finds the place, since FakeGeocoder matches without regard to
        // case.
        search.setText("dizengoff");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        ModelGsonNamedGeofence place = save(activity);
        assertEquals(CAFE.latitude, place.latitude, 0);
        assertEquals(CAFE.longitude, place.longitude, 0);
        assertEquals("Tel Aviv, Dizengoff Center", place.placeName);
    }

    @Test
    public void editedPlaceComesBackWithItsNewCentreAndRadius() throws Exception {
        ModelGsonNamedGeofence stored = new ModelGsonNamedGeofence();
        stored.id = "old";
        stored.placeName = "Tel Aviv, Rothschild Blvd 1";
        stored.latitude = HOME.latitude;
        stored.longitude = HOME.longitude;
        // Radius 300 m; the place is also stored in preferences as a one-element JSON array under
        // FragGeofence.Geofences.
        stored.radius = 300;
        MySharedPreferences pref = new MySharedPreferences(app);
        pref.putString(FragGeofence.Geofences, new Gson().toJson(new ModelGsonNamedGeofence[]{stored}));
        // Passed as the "last" extra, so the screen opens on the stored centre and radius.
        MapsActivity activity = start(new Intent(app, MapsActivity.class).putExtra("last", stored));
        assertEquals(HOME, fake.circle().getCenter());
        assertEquals(300, fake.circle().getRadius(), 0);

        fake.drag(HOME, CAFE);                                          // the centre mark
        LatLng edge = null;
        // Any draggable mark not at the new centre is the resize mark; the loop keeps the last one
        // it finds.
        for (LatLng p : fake.draggable()) if (!p.equals(CAFE)) edge = p;
        // 0.005 degree east of CAFE, about 470 m at this latitude.
        LatLng to = new LatLng(CAFE.latitude, CAFE.longitude + 0.005);
        fake.drag(edge, to);                                            // the resize mark
        float[] radius = new float[1];
        // The expected radius, found with the same distance formula as the circle's.
        Location.distanceBetween(CAFE.latitude, CAFE.longitude, to.latitude, to.longitude, radius);

        ModelGsonNamedGeofence place = save(activity);                 // asks, and is confirmed
        // The edited place is given a new id.
        assertNotEquals("old", place.id);
        assertEquals(CAFE.latitude, place.latitude, 0);
        assertEquals(CAFE.longitude, place.longitude, 0);
        assertEquals(radius[0], place.radius, 0.01);
        assertEquals("Tel Aviv, Dizengoff Center", place.placeName);
        // The old entry is removed from the stored list, leaving an empty JSON array.
        assertEquals("[]", pref.getString(FragGeofence.Geofences));
    }
}
