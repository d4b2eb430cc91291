/*
 * Stand-in for Google Play services' PlacePicker, whose service is gone: nothing in the app starts
 * it, so it only reads back a place that a result intent carries as "latitude"/"longitude"/"name".
 */
package com.google.android.gms.location.places.ui;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

public class PlacePicker {
    public static Place getPlace(Context context, Intent data) {
        final LatLng latLng = new LatLng(data.getDoubleExtra("latitude", 0), data.getDoubleExtra("longitude", 0));
        final String name = data.getStringExtra("name");
        return new Place() {
            public LatLng getLatLng() {
                return latLng;
            }

            public CharSequence getName() {
                return name;
            }
        };
    }
}
