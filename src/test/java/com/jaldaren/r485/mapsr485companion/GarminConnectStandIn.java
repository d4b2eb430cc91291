/*
 * Stand-in for Garmin Connect Mobile and the watch behind it, which the tests and the start can't
 * have. The real ConnectIQ SDK binds to this service as it binds to Garmin Connect Mobile's: it
 * knows one watch by default (setKnownDevices gives others), answers app-info requests
 * (setAppMissing makes a watch app "not installed"), keeps and prints each message sent to a watch
 * app and reports it delivered, and delivers watch-to-phone messages (deliverFromWatch) to the apps
 * that registered for them. Answers go back as the SDK's broadcasts.
 */
package com.jaldaren.r485.mapsr485companion;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.garmin.android.apps.connectmobile.connectiq.IConnectIQService;
import com.garmin.android.connectiq.ConnectIQ;
import com.garmin.android.connectiq.IQApp;
import com.garmin.android.connectiq.IQDevice;
import com.garmin.android.connectiq.IQMessage;
import com.garmin.android.connectiq.IQMessageHelper;
import com.garmin.monkeybrains.serialization.Serializer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class GarminConnectStandIn extends IConnectIQService.Stub {

    /** One message that the phone sent to a watch app. */
    static final class SentMessage {
        final IQDevice device;
        final String applicationId;
        final Object message;

        SentMessage(IQDevice device, String applicationId, Object message) {
            this.device = device;
            this.applicationId = applicationId;
            this.message = message;
        }
    }

    private static final String PACKAGE = "com.garmin.android.apps.connectmobile";
    private static List<IQDevice> knownDevices = defaultDevices();
    private static final Set<String> missingApps = new HashSet<>();
    private static final List<SentMessage> sentMessages = new ArrayList<>();
    /** Application id to the phone app package that asked for its messages. */
    private static final Map<String, String> registeredApps = new HashMap<>();

    private static List<IQDevice> defaultDevices() {
        return Collections.singletonList(new IQDevice(1L, "fenix 6"));
    }

    /** Installs Garmin Connect Mobile on the played phone, so that the SDK finds and binds it. */
    static void install() {
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.versionCode = 20000;
        shadowOf(Screens.app().getPackageManager()).installPackage(info);
        shadowOf(Screens.app()).setComponentNameAndServiceForBindService(
                new ComponentName(PACKAGE, PACKAGE + ".connectiq.ConnectIQService"), new GarminConnectStandIn());
    }

    /** The watches Garmin Connect knows; null gives back the single default watch. */
    static void setKnownDevices(List<IQDevice> devices) {
        knownDevices = devices == null ? defaultDevices() : new ArrayList<>(devices);
    }

    /** Marks a watch app as not installed (true) or installed again (false). */
    static void setAppMissing(String applicationId, boolean missing) {
        if (missing) missingApps.add(applicationId);
        else missingApps.remove(applicationId);
    }

    static List<SentMessage> getSentMessages() {
        return Collections.unmodifiableList(sentMessages);
    }

    /** Forgets sent messages, missing apps, registrations and extra watches. */
    static void reset() {
        sentMessages.clear();
        missingApps.clear();
        registeredApps.clear();
        knownDevices = defaultDevices();
    }

    /** A message from the watch app to the phone; false if no phone app listens to that watch app. */
    static boolean deliverFromWatch(IQDevice device, String applicationId, List<Object> message) {
        String phoneApp = registeredApps.get(applicationId);
        Intent incoming = new Intent(ConnectIQ.INCOMING_MESSAGE).setPackage(phoneApp);
        if (phoneApp == null || shadowOf(Screens.app()).getReceiversForIntent(incoming).isEmpty()) return false;
        Serializer payload = new Serializer();
        try {
            for (Object part : message) payload.addObject(part);
            answer(incoming.putExtra(ConnectIQ.EXTRA_PAYLOAD, payload.serialize())
                    .putExtra(ConnectIQ.EXTRA_REMOTE_APPLICATION, new IQApp(applicationId)), device, applicationId);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        Screens.idle();
        return true;
    }

    /** Fills in the answer's device and application and broadcasts it. */
    private static void answer(Intent intent, IQDevice device, String applicationId) {
        Screens.app().sendBroadcast(intent.putExtra(ConnectIQ.EXTRA_REMOTE_DEVICE, device).putExtra(ConnectIQ.EXTRA_APPLICATION_ID, applicationId));
    }

    @Override
    public List<IQDevice> getKnownDevices() {
        return new ArrayList<>(knownDevices);
    }

    @Override
    public List<IQDevice> getConnectedDevices() {
        return getKnownDevices();
    }

    @Override
    public int getStatus(IQDevice device) {
        return IQDevice.IQDeviceStatus.CONNECTED.ordinal();
    }

    @Override
    public void getApplicationInfo(String phoneApp, String action, IQDevice device, String applicationId) {
        answer(new Intent(action).setPackage(phoneApp).putExtra(ConnectIQ.EXTRA_APPLICATION_VERSION,
                missingApps.contains(applicationId) ? IQMessageHelper.INVALID_APP_VERSION : 1), device, applicationId);
    }

    @Override
    public void sendMessage(IQMessage message, IQDevice device, IQApp app) {
        Object received;
        try {
            received = IQMessageHelper.INSTANCE.convertToJava(Serializer.deserialize(message.messageData).get(0));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        sentMessages.add(new SentMessage(device, app.getApplicationId(), received));
        System.out.println("[watch " + device.getFriendlyName() + "] " + app.getApplicationId() + " <- " + received);
        answer(new Intent(message.notificationAction).setPackage(message.notificationPackage).putExtra(ConnectIQ.EXTRA_STATUS, 0),
                device, app.getApplicationId());
    }

    @Override
    public void sendTransientMessage(IQMessage message, IQDevice device, IQApp app) {
        sendMessage(message, device, app);
    }

    @Override
    public void registerApp(IQApp app, String action, String phoneApp) {
        registeredApps.put(app.getApplicationId(), phoneApp);
    }

    @Override
    public void unregisterApp(IQApp app, String phoneApp) {
        registeredApps.remove(app.getApplicationId());
    }

    @Override
    public boolean openStore(String applicationId) {
        return false;
    }

    @Override
    public void openApplication(String phoneApp, String action, IQDevice device, IQApp app) {
    }

    @Override
    public void sendImage(IQMessage image, IQDevice device, IQApp app) {
    }

    @Override
    public String getPartNumber(IQDevice device) {
        return null;
    }

    @Override
    public List<IQDevice> getLinkedCompanionDevices() {
        return new ArrayList<>();
    }

    @Override
    public void registerAppWithBindingService(String phoneApp, String action, String applicationId) {
    }

    @Override
    public void unregisterAppWithBindingService(String phoneApp, String applicationId) {
    }
}
