/*
 * Shows the Geocoder matches for the typed text and returns the one the user taps.
 * btnSearchPlace_onClick fills m_Matches and the list rows from the same results, so list position
 * n is always match n. The click listener passes that match to m_ReturnPlace, which sets the
 * result and closes the activity.
 */
package com.jaldaren.r485.mapsr485companion;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Searches a typed address with the Geocoder and lists its matches. The tapped match goes back to
 * the caller as SELECTED_LOCATION_LAT, SELECTED_LOCATION_LON and
 * SELECTED_LOCATION_FORMATTED_ADDESS with RESULT_OK; Back returns nothing.
 */
public class MapsActivity_SearchPlace extends AppCompatActivity {

    /**
     * Stays empty until the first search; a tap can only come from rows built from its current
     * contents.
     */
    private List<Address> m_Matches = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps_search_place);
        ListView lstResults = findViewById(R.id.lstSearchPlaceResults);
        lstResults.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                m_ReturnPlace(m_Matches.get(position));
            }
        });
    }

    public void btnSearchPlace_onClick(View v) {
        String search_address = ((EditText) findViewById(R.id.txtSearchPlace)).getText().toString();
        List<String> lines = new ArrayList<>();
        // Cleared before the lookup, so a lookup that throws ends with an empty list and the "Not
        // found" toast rather than the previous matches.
        m_Matches = new ArrayList<>();
        try {
            // Asks for at most five matches. Geocoder throws IOException when the lookup fails and
            // IllegalArgumentException on bad input; either leaves m_Matches empty.
            List<Address> found = new Geocoder(this).getFromLocationName(search_address, 5);
            if (found != null)
                m_Matches = found;
        } catch (IOException | IllegalArgumentException ex) {
        }
        for (Address address : m_Matches)
            lines.add(m_AddressLine(address));
        if (m_Matches.isEmpty())
            Toast.makeText(getApplicationContext(), "Not found", Toast.LENGTH_LONG).show();
        ListView lstResults = findViewById(R.id.lstSearchPlaceResults);
        lstResults.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, lines));
    }

    /**
     * getAddressLine(0) can be null; the fallback joins the coordinates, so latitude 48.5 and
     * longitude 2.25 give "48.5,2.25".
     */
    private static String m_AddressLine(Address address) {
        String line = address.getAddressLine(0);
        return line != null ? line : address.getLatitude() + "," + address.getLongitude();
    }

    private void m_ReturnPlace(Address address) {
        Intent result = new Intent();
        result.putExtra("SELECTED_LOCATION_LAT", address.getLatitude());
        result.putExtra("SELECTED_LOCATION_LON", address.getLongitude());
        // The caller has to read the result under this exact key spelling.
        result.putExtra("SELECTED_LOCATION_FORMATTED_ADDESS", m_AddressLine(address));
        setResult(Activity.RESULT_OK, result);
        finish();
    }
}
