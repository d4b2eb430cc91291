/* Stand-in for Google Play services' Place (the old Places picker is not served): a picked place. */
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public interface Place {
    LatLng getLatLng();

    CharSequence getName();
}
