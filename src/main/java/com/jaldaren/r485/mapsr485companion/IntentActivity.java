package com.jaldaren.r485.mapsr485companion;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Locale;

/**
 * Receives shared text. A Google Maps short link is resolved to a place and forwarded to
 * MainActivity as a location, and any other text is forwarded as note text.
 */
public class IntentActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        if (action.compareTo(Intent.ACTION_SEND) == 0) {
            if (type != null && "text/plain".equals(type)) {
                //get arrived text to a String
                final String text = intent.getStringExtra(Intent.EXTRA_TEXT);
                if (text != null) {
                    // Only text holding an https link with "goo" in it takes the network path. Any
                    // other non-null text goes straight to the note path.
                    if (text.contains("https://") && text.contains("goo")) {
                        /** Start a new Thread to avoid Network Main Thread Exception**/
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    //SPLIT that String from URL https..
                                    int begin = text.indexOf("https");
                                    String address = text.substring(begin);
                                    //cut any spaces, linebreaks etc.
                                    address = address.trim();
                                    //convert that address String to a URL
                                    URL url = new URL(address);
                                    //Open a connection to that URL
                                    HttpURLConnection ucon = (HttpURLConnection) url.openConnection();
                                    //do not follow the redirect automatically, we read its target ourselves
                                    ucon.setInstanceFollowRedirects(false);
                                    // The short link answers with a redirect whose Location header
                                    // holds the full maps URL. If there is no such header, this
                                    // line throws and the catch below forwards the text as a note.
                                    String location = ucon.getHeaderField("Location");
                                    ucon.disconnect();
                                    URL secondURL = new URL(location);
                                    // Only the redirect path is parsed. The original shared text
                                    // is passed as the fallback source for the place name.
                                    String redirectedURL = URLtoLatLng(secondURL.getPath(), text);
                                    // An empty result means no place name could be cut from either
                                    // URL.
                                    if (redirectedURL.length() > 0) {
                                        //// WE HAVE A LOCATION
                                        m_SendIntentToOpenRoutingApps(redirectedURL);
                                    } else {
                                        //OPEN LONG GMAPS ADDRESS AS A NOTE
                                        m_SendIntentToNoteApps(text);
                                    }

                                } catch (Exception e) {
                                    try {
                                        e.printStackTrace();
                                    } catch (Exception e1) {
                                        e1.printStackTrace();
                                    }
                                    // Offline or without a redirect, the shared text is kept as a note.
                                    m_SendIntentToNoteApps(text);
                                }
                            }
                        }).start();
                    } else {
                        //open Note app
                        m_SendIntentToNoteApps(text);

                    }
                } else {
                    finish();
                }
            }
        }
    }

    /**
     * Turns a maps URL path into "lat,lng" via the Geocoder. If geocoding finds nothing or fails,
     * the cleaned place name itself is returned. It returns "" when the name cannot be cut out.
     */
    public String URLtoLatLng(String SecondURL, String firstURL) {
        String newString = "";
        String gmapsString = "";
        try {
            if (SecondURL.contains("place/")) {
                int placeIndex = SecondURL.indexOf("place/");
                // 6 is the length of "place/". "/maps/place/Main+St+5/@..." gives
                // "Main+St+5/@...".
                String afterPlace = SecondURL.substring(placeIndex + 6);
                int slashIndex = afterPlace.indexOf("/");
                // With no slash after the name, indexOf gives -1 and substring throws, which ends
                // in an empty result.
                gmapsString = afterPlace.substring(0, slashIndex);
            } else {
                // With no "/data" segment, substring(0, -1) throws and the result stays empty.
                int dataIndex = SecondURL.indexOf("/data");
                String beforeData = SecondURL.substring(0, dataIndex);
                int slashIndex = beforeData.lastIndexOf("/");
                gmapsString = beforeData.substring(slashIndex + 1);
            }
            if (gmapsString.length() == 0) {
                // TRY SHORT GMAPS URL
                int httpIndex = firstURL.indexOf("http");
                gmapsString = firstURL.substring(0, httpIndex);
            }
            gmapsString = gmapsString.replace("\n", " ");
            // Maps paths encode spaces as "+". "Main+St+5" becomes "Main St 5".
            newString = gmapsString.replace("+", " ");
        } catch (Exception e) {
        }
        // newString is still "" if any cut above threw, so geocoding is skipped.
        if (newString.length() > 0) {
            Geocoder selected_place_geocoder = new Geocoder(this, Locale.getDefault());
            List<Address> address;
            try {
                address = selected_place_geocoder.getFromLocationName(newString, 1);
                if (address.size() > 0) {
                    double Lat = address.get(0).getLatitude();
                    double Long = address.get(0).getLongitude();
                    // Only the first Geocoder match is used, for example "48.2082,16.3738".
                    newString = String.valueOf(Lat) + "," + String.valueOf(Long);

                }
            } catch (Exception e) {
            }
        }
        return newString;
    }

    public void m_SendIntentToOpenRoutingApps(String strLatLongAddress) {
        Intent OpenMaps = new Intent(this, MainActivity.class);
        // CLEAR_TOP makes an existing MainActivity in the task the top again, with activities
        // above it cleared.
        OpenMaps.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // MainActivity reads the location under this exact key.
        OpenMaps.putExtra("com.jaldaren.r485.drivingassistantcompanion.GOOGLE_MAPS_URL", strLatLongAddress);
        finish();
        startActivity(OpenMaps);
    }

    public void m_SendIntentToNoteApps(String strTextToOpenInNote) {
        Intent OpenNote = new Intent(this, MainActivity.class);
        OpenNote.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // MainActivity reads the note text under this key.
        OpenNote.putExtra("TEXT_PLAIN_INTENT", strTextToOpenInNote);
        finish();
        startActivity(OpenNote);
    }
}
