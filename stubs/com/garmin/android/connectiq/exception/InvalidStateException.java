/* Stand-in for the ConnectIQ SDK (not served by any registry here): thrown when the SDK is not initialized. */
package com.garmin.android.connectiq.exception;

public class InvalidStateException extends Exception {
    public InvalidStateException(String message) {
        super(message);
    }
}
