package com.jaldaren.r485.mapsr485companion;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The phone's geocoder, played by the test: it knows the places a test adds and matches a query
 * against their address lines, ignoring case; a blank name matches none, as on a phone. (Robolectric's own shadow does not serve the
 * blocking call that the app makes on SDK 35.)
 */
@Implements(Geocoder.class)
public class HostGeocoder {
    private static final List<Address> PLACES = new ArrayList<>();

    static void add(String addressLine, double lat, double lon) {
        Address address = new Address(Locale.US);
        address.setAddressLine(0, addressLine);
        address.setLatitude(lat);
        address.setLongitude(lon);
        PLACES.add(address);
    }

    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) {
        List<Address> found = new ArrayList<>();
        if (locationName.trim().isEmpty())
            return found;
        for (Address place : PLACES)
            if (found.size() < maxResults && place.getAddressLine(0).toLowerCase(Locale.US).contains(locationName.toLowerCase(Locale.US).trim()))
                found.add(place);
        return found;
    }

    @Resetter
    public static void reset() {
        PLACES.clear();
    }
}
