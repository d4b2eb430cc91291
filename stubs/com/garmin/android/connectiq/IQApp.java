/* Stand-in for the ConnectIQ SDK (not served by any registry here): a watch app, named by its id. */
package com.garmin.android.connectiq;

public class IQApp {
    private final String applicationId;

    public IQApp(String applicationId) {
        this.applicationId = applicationId;
    }

    public String getApplicationId() {
        return applicationId;
    }
}
