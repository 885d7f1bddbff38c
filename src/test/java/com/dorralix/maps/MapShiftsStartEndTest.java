/*
 * Starts MapShiftsStartEnd with the enter and exit times and two coordinate pairs as extras, then
 * hands it a FakeMap through onMapReady. The assertions read the fake's markers in the order they
 * were added, and the last moveCamera argument. FakeMap records that argument as the LatLng the
 * camera update was made from.
 */
package com.dorralix.maps;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.dorralix.Gps.MapShiftsStartEnd;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** A shift's map shows where it was entered and left, centred on the exit. */
@RunWith(RobolectricTestRunner.class)
public class MapShiftsStartEndTest {

    @Test
    public void showsTheEnterAndExitMarks() {
        // lat/lng carry the enter point and lat2/lng2 the exit point, as the assertions below read
        // them.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapShiftsStartEnd.class)
                .putExtra("enterMap", "08:00").putExtra("exitMap", "17:30")
                .putExtra("lat", 32.0853).putExtra("lng", 34.7818)
                .putExtra("lat2", 32.0800).putExtra("lng2", 34.7740);
        MapShiftsStartEnd activity = Robolectric.buildActivity(MapShiftsStartEnd.class, intent).setup().get();
        FakeMap fake = new FakeMap();
        activity.onMapReady(fake.map); // Play services can't draw here: the map is handed over as it would be

        assertEquals(2, fake.markers.size());
        // Creation order: the enter marker is expected first and the exit marker second.
        Map<String, Object> enter = fake.markers.get(0), exit = fake.markers.get(1);
        assertEquals(new LatLng(32.0853, 34.7818), enter.get("Position"));
        assertEquals("Entered at: 08:00", enter.get("Title"));
        assertEquals(new LatLng(32.0800, 34.7740), exit.get("Position"));
        assertEquals("Left at: 17:30", exit.get("Title"));
        // Only the last moveCamera is kept, so this checks where the camera ends up.
        assertEquals(new LatLng(32.0800, 34.7740), fake.mapState.get("moveCamera"));
    }
}
