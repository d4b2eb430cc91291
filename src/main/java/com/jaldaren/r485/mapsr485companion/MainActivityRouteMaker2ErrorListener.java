package com.jaldaren.r485.mapsr485companion;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

/*
 * If the Volley-resulting string is good, the response goes to the Response.Listener. 
 * If not, we land here.
 * In debug mode, the kind of error is appended to the debug info, which is then
 * copied to the clipboard. In all cases, the URL is handed over to
 * m_CalculateRoute_openrouteservice_testURL.
 */

class MainActivityRouteMaker2ErrorListener implements Response.ErrorListener {
    final MainActivityRouteMaker2 routeMaker;
    /**
     * This is the URL of the failed request. It is kept so the fallback below gets the same
     * address.
     */
    final String url;

    MainActivityRouteMaker2ErrorListener(MainActivityRouteMaker2 routeMaker, String url) {
        this.routeMaker = routeMaker;
        this.url = url;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (routeMaker.m_DebugMode > 0) {
            String error_type;
            // NoConnectionError is a subclass of NetworkError in Volley, so it must be tested
            // before the NetworkError branch or it would be reported as a plain network error.
            if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                error_type = "This indicates that the reuest has either time out or there is no connection";
            } else if (error instanceof AuthFailureError) {
                error_type = "Error indicating that there was an Authentication Failure while performing the request";
            } else if (error instanceof ServerError) {
                error_type = "Indicates that the server responded with a error response";
            } else if (error instanceof NetworkError) {
                error_type = "Indicates that there was network error while performing the request";
            } else if (error instanceof ParseError) {
                error_type = "Indicates that the server response could not be parsed";
            } else
                error_type = "Unknown";
            // Each failure appends to the debug text and nothing here clears it, so the clipboard
            // gets the whole history.
            routeMaker.m_DebugInfo += "\n" + error_type + "\n"+error.getLocalizedMessage();
            routeMaker.m_CopyToClipBoard(routeMaker.m_DebugInfo);
        }
        // This runs whether or not debug mode is on.
        routeMaker.m_CalculateRoute_openrouteservice_testURL(this.url);
    }
}
