/*
 * Builds a GoogleMap whose delegate is a dynamic proxy, so map code runs with no renderer. Each
 * proxy records into its own state map: the map's calls go into mapState, and each marker and
 * circle goes into its own entry in markers or circles. Unknown calls fall through to generic
 * rules keyed on set and get names and return types. Tests read those lists directly or through
 * draggable and circle, and call drag, which needs the code under test to have registered a drag
 * listener on the map first.
 */
package com.dorralix.maps;

import android.graphics.Point;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zze;
import com.google.android.gms.internal.maps.zzh;
import com.google.android.gms.internal.maps.zzt;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.zzat;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A GoogleMap over an in-memory renderer, since Play services can't draw here. Markers and circles
 * keep what is set on them, other one-argument calls are kept by name (camera moves as their LatLng);
 * the screen is 100000 px per degree; drag() acts as the user would on the map, through the
 * renderer's marker-drag callbacks of maps 17.0.0 (zzb start, zzd drag, zzc end).
 */
final class FakeMap {
    /**
     * Both axes use this scale: longitude 34.7818 becomes x 3478180 and latitude 32.0853 becomes y
     * -3208530, with y negated so that north is up.
     */
    static final double PX_PER_DEGREE = 100000;

    /**
     * Each entry is one proxy's state: "self" holds the proxy itself and "removed" is set once
     * remove() is called on it.
     */
    final Map<String, Object> mapState = new HashMap<>();
    final List<Map<String, Object>> markers = new ArrayList<>();
    final List<Map<String, Object>> circles = new ArrayList<>();
    final GoogleMap map;

    FakeMap() {
        // The static factories get stub delegates before the map exists, so they have one when the
        // code under test uses them; the FakeMap built last is the one they hold.
        BitmapDescriptorFactory.zza(proxy(zze.class, new HashMap<>()));
        CameraUpdateFactory.zza(proxy(ICameraUpdateFactoryDelegate.class, new HashMap<>()));
        map = new GoogleMap(proxy(IGoogleMapDelegate.class, mapState));
    }

    /** Positions of the draggable markers still on the map. */
    List<LatLng> draggable() {
        List<LatLng> out = new ArrayList<>();
        // Draggable and Position start from the MarkerOptions and change through setDraggable and
        // setPosition under the generic set rule.
        for (Map<String, Object> m : markers)
            if (!m.containsKey("removed") && Boolean.TRUE.equals(m.get("Draggable")))
                out.add((LatLng) m.get("Position"));
        return out;
    }

    /** The last circle added and not removed. */
    Circle circle() {
        // Newest first, so after a circle is replaced the new one is returned; null when none is
        // left.
        for (int i = circles.size() - 1; i >= 0; i--)
            if (!circles.get(i).containsKey("removed"))
                return new Circle((zzh) circles.get(i).get("self"));
        return null;
    }

    void drag(LatLng from, LatLng to) throws Exception {
        for (Map<String, Object> m : markers) {
            // Exact LatLng equality, so from must be the stored position, not merely a point near
            // it.
            if (!m.containsKey("removed") && Boolean.TRUE.equals(m.get("Draggable")) && from.equals(m.get("Position"))) {
                zzt marker = (zzt) m.get("self");
                zzat listener = (zzat) mapState.get("OnMarkerDragListener");
                // Start, then the position update, then drag and end. A listener that calls
                // getPosition during drag or end gets the new value from the state map through the
                // generic get rule.
                listener.zzb(marker);
                m.put("Position", to);
                listener.zzd(marker);
                listener.zzc(marker);
                return;
            }
        }
        throw new AssertionError("no draggable marker at " + from);
    }

    private <T> T proxy(Class<T> type, Map<String, Object> state) {
        // One handler for every proxy type; state is the map this particular proxy writes to.
        T self = type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, args) -> {
            String name = m.getName();
            int argc = args == null ? 0 : args.length;
            Class<?> ret = m.getReturnType();
            switch (name) {
                // Identity-based equals and hashCode let proxies serve as map keys and be
                // compared.
                case "equals": return p == args[0];
                case "hashCode": return System.identityHashCode(p);
                case "toString": return type.getSimpleName();
                // Distinct for each proxy, derived from its identity hash.
                case "getId": return "m" + System.identityHashCode(p);
                // Marks the entry and leaves it in its list, which is why the readers above skip
                // removed entries.
                case "remove": state.put("removed", true); return null;
                case "addMarker": {
                    MarkerOptions o = (MarkerOptions) args[0];
                    Map<String, Object> s = new HashMap<>();
                    s.put("Position", o.getPosition());
                    s.put("Draggable", o.isDraggable());
                    s.put("Title", o.getTitle());
                    markers.add(s);
                    // The marker proxy takes the method's return type and a state map of its own,
                    // shared with the markers list.
                    return proxy(ret, s);
                }
                case "addCircle": {
                    CircleOptions o = (CircleOptions) args[0];
                    Map<String, Object> s = new HashMap<>();
                    s.put("Center", o.getCenter());
                    s.put("Radius", o.getRadius());
                    circles.add(s);
                    return proxy(ret, s);
                }
                // A fresh, stateless projection on each call; only its two conversions below
                // matter.
                case "getProjection": return proxy(ret, new HashMap<>());
                case "toScreenLocation": {
                    LatLng l = (LatLng) args[0];
                    // Rounding to whole pixels means a round trip can shift a point by up to half
                    // a pixel, about half a metre at this scale.
                    return ObjectWrapper.wrap(new Point((int) Math.round(l.longitude * PX_PER_DEGREE), (int) Math.round(-l.latitude * PX_PER_DEGREE)));
                }
                case "fromScreenLocation": {
                    Point pt = (Point) ObjectWrapper.unwrap((IObjectWrapper) args[0]);
                    // Inverse of toScreenLocation: y is negated back to latitude and x gives
                    // longitude.
                    return new LatLng(-pt.y / PX_PER_DEGREE, pt.x / PX_PER_DEGREE);
                }
                default:
            }
            // Any method returning a wrapper gives back its first argument, or its name when it
            // has none. So CameraUpdateFactory.newLatLng(p) wraps p itself.
            if (ret == IObjectWrapper.class)
                return ObjectWrapper.wrap(argc > 0 ? args[0] : name);
            // setX(v) is stored under X, so a later getX() returns it. Other one-argument void
            // calls are stored under their full name with wrappers unwrapped, so moveCamera ends
            // up holding the camera's LatLng.
            if (name.startsWith("set") && argc == 1)
                state.put(name.substring(3), args[0]);
            else if (argc == 1 && ret == void.class)
                state.put(name, args[0] instanceof IObjectWrapper ? ObjectWrapper.unwrap((IObjectWrapper) args[0]) : args[0]);
            else if (name.startsWith("get") && argc == 0 && state.containsKey(name.substring(3)))
                return state.get(name.substring(3));
            else if (ret == boolean.class && argc == 1 && args[0] != null && Proxy.isProxyClass(args[0].getClass()))
                return p == args[0];
            // Anything else returns the zero of its primitive type, or null for objects.
            if (ret == boolean.class) return false;
            if (ret == int.class) return 0;
            if (ret == float.class) return 0f;
            if (ret == double.class) return 0d;
            if (ret == long.class) return 0L;
            return null;
        }));
        // Stored after creation so that circle() and drag() can get the proxy back from its state.
        state.put("self", self);
        return self;
    }
}
