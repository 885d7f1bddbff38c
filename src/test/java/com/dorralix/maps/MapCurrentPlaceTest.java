/*
 * Checks MapCurrentPlace against a last known network fix and FakeGeocoder. Permissions, providers
 * and the fix are all set on Robolectric's LocationManager shadow before the object is built. The
 * values are read right after construction, with no looper step between.
 */
package com.dorralix.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;

import org.robolectric.RuntimeEnvironment;

import com.dorralix.Gps.MapCurrentPlace;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLocationManager;

/** Where the platform has a fix, MapCurrentPlace gives its coordinates and "locality, address". */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FakeGeocoder.class)
public class MapCurrentPlaceTest {

    @Test
    public void givesTheCurrentCoordinatesAndAddress() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowLocationManager locations = shadowOf(app.getSystemService(LocationManager.class));
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(32.0853);
        fix.setLongitude(34.7818);
        locations.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        // PLACES is static and shared with other tests. It is cleared first so that only this
        // place, about 15 m from the fix, lies within the 200 m search.
        FakeGeocoder.PLACES.clear();
        FakeGeocoder.PLACES.add(FakeGeocoder.place("Rothschild Blvd 1", "Tel Aviv", 32.0854, 34.7819));

        MapCurrentPlace place = new MapCurrentPlace(app);

        assertTrue(place.canGetLocation());
        assertEquals(32.0853, place.getLatitude(), 0);
        assertEquals(34.7818, place.getLongitude(), 0);
        // Locality and address line joined by a comma and a space.
        assertEquals("Tel Aviv, Rothschild Blvd 1", place.getPlaceName());
        place.stopUsingGPS();
    }
}
