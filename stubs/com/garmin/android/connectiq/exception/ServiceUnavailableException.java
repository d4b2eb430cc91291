/* Stand-in for the ConnectIQ SDK (not served by any registry here): thrown when the phone-side service is missing. */
package com.garmin.android.connectiq.exception;

public class ServiceUnavailableException extends Exception {
    public ServiceUnavailableException(String message) {
        super(message);
    }
}
