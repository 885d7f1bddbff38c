/*
 * A Robolectric shadow that answers Geocoder look-ups from the static PLACES list. Tests clear and
 * fill PLACES before they build the code under test. The list is static, so every Geocoder
 * instance shares it, and it keeps its entries between tests unless cleared.
 */
package com.dorralix.maps;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The platform Geocoder over a small list of known places (Robolectric's own ShadowGeocoder answers
 * per instance, and the code makes a new Geocoder for each look-up). By name: places whose name
 * contains the text; by point: places within 200 m.
 */
@Implements(Geocoder.class)
public class FakeGeocoder {
    static final List<Address> PLACES = new ArrayList<>();

    /**
     * The name becomes both the feature name and the first address line, in the US locale.
     */
    static Address place(String name, String locality, double lat, double lng) {
        Address a = new Address(Locale.US);
        a.setFeatureName(name);
        a.setAddressLine(0, name);
        a.setLocality(locality);
        a.setLatitude(lat);
        a.setLongitude(lng);
        return a;
    }

    @Implementation
    protected static boolean isPresent() {
        // Reports a geocoder as present regardless of the environment.
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double lat, double lng, int max) {
        List<Address> out = new ArrayList<>();
        float[] d = new float[1];
        for (Address a : PLACES) {
            Location.distanceBetween(lat, lng, a.getLatitude(), a.getLongitude(), d);
            // Places in list order within 200 m, at most max of them. For example, a place 0.0001
            // degree off in both latitude and longitude, about 15 m away, is found.
            if (d[0] < 200 && out.size() < max) out.add(a);
        }
        return out;
    }

    @Implementation
    protected List<Address> getFromLocationName(String name, int max) {
        List<Address> out = new ArrayList<>();
        for (Address a : PLACES)
            if (a.getFeatureName().toLowerCase(Locale.US).contains(name.toLowerCase(Locale.US)) && out.size() < max) out.add(a);
        return out;
    }
}
