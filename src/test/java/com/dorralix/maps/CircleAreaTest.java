/*
 * Tests CircleArea against FakeMap. A long click creates the circle, and FakeMap.drag moves its
 * markers through the map's drag listener as a user's drag would arrive. The listener writes each
 * callback's name into heard, so tests check both the circle's state and the order of events.
 * JUnit creates the class anew for each test, so heard and the fake map start empty every time.
 */
package com.dorralix.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import com.dorralix.Gps.geofence.CircleArea.CircleArea;
import com.dorralix.Gps.geofence.CircleArea.CircleManagerListener;
import com.dorralix.Gps.geofence.CircleArea.MapAreaMeasure;
import com.dorralix.Gps.geofence.CircleArea.MapAreaWrapper;
import com.dorralix.worksclocks.R;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The rules of the place circle: its radius stays in range, and its resize mark sits at the radius. */
@RunWith(RobolectricTestRunner.class)
public class CircleAreaTest {
    private static final LatLng CENTRE = new LatLng(32.0853, 34.7818);

    private final FakeMap fake = new FakeMap();
    private final List<String> heard = new ArrayList<>();
    /**
     * The 100-pixel MapAreaMeasure sets the first radius. At FakeMap's 100000 px per degree that
     * is 0.001 degree of longitude east of the centre. The remaining arguments only set looks; the
     * tests read centre, radius and markers.
     */
    private final CircleArea area = new CircleArea(fake.map, 1, 0, 0x5500AAFF, R.drawable.icn_move, R.drawable.icn_resize,
            .5f, .5f, .5f, .5f, new MapAreaMeasure(100, MapAreaMeasure.Unit.pixels), new CircleManagerListener() {
        @Override public void onCreateCircle(MapAreaWrapper a) { heard.add("create"); }
        @Override public void onResizeCircleStart(MapAreaWrapper a) { heard.add("resizeStart"); }
        @Override public void onResizeCircleEnd(MapAreaWrapper a) { heard.add("resizeEnd"); }
        @Override public void onMoveCircleStart(MapAreaWrapper a) { heard.add("moveStart"); }
        @Override public void onMoveCircleEnd(MapAreaWrapper a) { heard.add("moveEnd"); }
        @Override public void onMinRadius(MapAreaWrapper a) { heard.add("min"); }
        @Override public void onMaxRadius(MapAreaWrapper a) { heard.add("max"); }
        @Override public void onTouchAreaChanged(Marker m) { heard.add("touch"); }
    });

    /**
     * Distance in metres by the platform's formula, the same measure the assertions expect the
     * circle's radius to follow.
     */
    private static double metres(LatLng a, LatLng b) {
        float[] d = new float[1];
        Location.distanceBetween(a.latitude, a.longitude, b.latitude, b.longitude, d);
        return d[0];
    }

    /** The mark that is not at the centre. */
    private LatLng resizeMark(LatLng centre) {
        // With one circle there are two draggable marks, the centre and the resize mark. The first
        // one not equal to the given centre is returned, so the centre passed must be the circle's
        // current one.
        for (LatLng p : fake.draggable()) if (!p.equals(centre)) return p;
        throw new AssertionError("no resize mark");
    }

    @Test
    public void radiusIsKeptBetweenItsMinimumAndMaximum() throws Exception {
        area.onMapLongClick(CENTRE);
        fake.drag(resizeMark(CENTRE), new LatLng(CENTRE.latitude, CENTRE.longitude + 0.0001)); // about 9 m
        // A drag to about 9 m is raised to MIN_RADIUS.
        assertEquals(MapAreaWrapper.MIN_RADIUS, area.getCircles().get(0).getRadius(), 0);
        fake.drag(resizeMark(CENTRE), new LatLng(CENTRE.latitude, CENTRE.longitude + 1));      // about 94 km
        assertEquals(MapAreaWrapper.MAX_RADIUS, fake.circle().getRadius(), 0);
        // Exact list: one create, then start, limit and end for each drag; no touch event comes
        // from resize drags here.
        assertEquals(List.of("create", "resizeStart", "min", "resizeEnd", "resizeStart", "max", "resizeEnd"), heard);
    }

    @Test
    public void resizeMarkStaysAtTheRadiusFromTheCentre() throws Exception {
        area.onMapLongClick(CENTRE);
        // the first radius is 100 screen pixels east of the centre
        LatLng hundredPx = new LatLng(CENTRE.latitude, CENTRE.longitude + 100 / FakeMap.PX_PER_DEGREE);
        // Half a metre of tolerance covers rounding to whole pixels, where one pixel is about a
        // metre at this scale.
        assertEquals(metres(CENTRE, hundredPx), area.getCircles().get(0).getRadius(), 0.5);

        LatLng to = new LatLng(CENTRE.latitude + 0.003, CENTRE.longitude + 0.004);
        fake.drag(resizeMark(CENTRE), to);
        // The radius matches the drop point within 1 cm, while the mark is only required within 2
        // m of that distance.
        assertEquals(metres(CENTRE, to), fake.circle().getRadius(), 0.01);
        assertEquals(metres(CENTRE, to), metres(CENTRE, resizeMark(CENTRE)), 2);

        LatLng moved = new LatLng(32.1, 34.8);
        // Dragging the centre mark moves the circle, and the resize mark has to follow at the same
        // radius from the new centre.
        fake.drag(CENTRE, moved);
        assertEquals(moved, fake.circle().getCenter());
        assertEquals(fake.circle().getRadius(), metres(moved, resizeMark(moved)), 2);
        // Only requires touch somewhere in the events of this test.
        assertTrue(heard.contains("touch"));
    }
}
