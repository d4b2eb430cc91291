/*
 * Stand-in for the ConnectIQ SDK, which no registry here serves. It plays the watch: it keeps the
 * known devices (one by default), answers app-info requests, keeps and prints each message sent to
 * a watch app and answers SUCCESS, and delivers watch-to-phone messages to the registered app
 * listeners. The listener names are the project's own (JaldaRenListener). All answers come on the
 * main thread, as the SDK's do.
 */
package com.garmin.android.connectiq;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.garmin.android.connectiq.exception.InvalidStateException;
import com.garmin.android.connectiq.exception.ServiceUnavailableException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConnectIQ {
    public enum IQConnectType { TETHERED, WIRELESS }

    public enum IQSdkErrorStatus { GCM_NOT_INSTALLED, GCM_UPGRADE_NEEDED, SERVICE_ERROR }

    public enum IQMessageStatus {
        SUCCESS, FAILURE_UNKNOWN, FAILURE_INVALID_FORMAT, FAILURE_MESSAGE_TOO_LARGE, FAILURE_UNSUPPORTED_TYPE,
        FAILURE_DURING_TRANSFER, FAILURE_INVALID_DEVICE, FAILURE_DEVICE_NOT_CONNECTED
    }

    public interface JaldaRenListener {
        void onSdkReady();

        void onInitializeError(IQSdkErrorStatus status);

        void onSdkShutDown();
    }

    public interface IQApplicationInfoListener {
        void onApplicationInfoReceived(IQApp app);

        void onApplicationNotInstalled(String applicationId);
    }

    public interface IQDeviceEventListener {
        void onDeviceStatusChanged(IQDevice device, IQDevice.IQDeviceStatus status);
    }

    public interface IQApplicationEventListener {
        void onMessageReceived(IQDevice device, IQApp app, List<Object> message, IQMessageStatus status);
    }

    public interface IQSendMessageListener {
        void onMessageStatus(IQDevice device, IQApp app, IQMessageStatus status);
    }

    /** One message that the phone sent to a watch app. */
    public static class SentMessage {
        public final IQDevice device;
        public final String applicationId;
        public final Object message;

        SentMessage(IQDevice device, String applicationId, Object message) {
            this.device = device;
            this.applicationId = applicationId;
            this.message = message;
        }
    }

    private static final ConnectIQ INSTANCE = new ConnectIQ();
    private static List<IQDevice> knownDevices = defaultDevices();
    private static final Set<String> missingApps = new HashSet<>();
    private static final List<SentMessage> sentMessages = new ArrayList<>();
    private static final Map<String, IQApplicationEventListener> appListeners = new HashMap<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean initialized;

    private static List<IQDevice> defaultDevices() {
        List<IQDevice> devices = new ArrayList<>();
        devices.add(new IQDevice(1L, "fenix 6"));
        return devices;
    }

    public static ConnectIQ getInstance(Context context, IQConnectType type) {
        return INSTANCE;
    }

    /** The watches the stand-in knows; null gives back the single default watch. */
    public static void setKnownDevices(List<IQDevice> devices) {
        knownDevices = devices == null ? defaultDevices() : new ArrayList<>(devices);
    }

    /** Marks a watch app as not installed (true) or installed again (false). */
    public static void setAppMissing(String applicationId, boolean missing) {
        if (missing) missingApps.add(applicationId);
        else missingApps.remove(applicationId);
    }

    public static List<SentMessage> getSentMessages() {
        return Collections.unmodifiableList(sentMessages);
    }

    /** Forgets sent messages, missing apps and extra watches. */
    public static void reset() {
        sentMessages.clear();
        missingApps.clear();
        appListeners.clear();
        knownDevices = defaultDevices();
    }

    /** A message from the watch app to the phone, handed to the listener registered for that app. */
    public static boolean deliverFromWatch(IQDevice device, String applicationId, List<Object> message) {
        IQApplicationEventListener listener = appListeners.get(device.getDeviceIdentifier() + "/" + applicationId);
        if (listener == null) return false;
        listener.onMessageReceived(device, new IQApp(applicationId), message, IQMessageStatus.SUCCESS);
        return true;
    }

    public void initialize(Context context, boolean autoUI, final JaldaRenListener listener) {
        initialized = true;
        mainHandler.post(new Runnable() {
            public void run() {
                listener.onSdkReady();
            }
        });
    }

    public void shutdown(Context context) throws InvalidStateException {
        checkState();
        initialized = false;
    }

    public List<IQDevice> getKnownDevices() throws InvalidStateException, ServiceUnavailableException {
        checkState();
        return new ArrayList<>(knownDevices);
    }

    public void getApplicationInfo(final String applicationId, IQDevice device, final IQApplicationInfoListener listener)
            throws InvalidStateException, ServiceUnavailableException {
        checkState();
        mainHandler.post(new Runnable() {
            public void run() {
                if (missingApps.contains(applicationId)) listener.onApplicationNotInstalled(applicationId);
                else listener.onApplicationInfoReceived(new IQApp(applicationId));
            }
        });
    }

    public void registerForDeviceEvents(final IQDevice device, final IQDeviceEventListener listener) throws InvalidStateException {
        checkState();
        mainHandler.post(new Runnable() {
            public void run() {
                listener.onDeviceStatusChanged(device, IQDevice.IQDeviceStatus.CONNECTED);
            }
        });
    }

    public void registerForAppEvents(IQDevice device, IQApp app, IQApplicationEventListener listener) throws InvalidStateException {
        checkState();
        appListeners.put(device.getDeviceIdentifier() + "/" + app.getApplicationId(), listener);
    }

    public void unregisterForDeviceEvents(IQDevice device) throws InvalidStateException {
        checkState();
    }

    public void unregisterForApplicationEvents(IQDevice device, IQApp app) throws InvalidStateException {
        checkState();
        appListeners.remove(device.getDeviceIdentifier() + "/" + app.getApplicationId());
    }

    public void unregisterAllForEvents() throws InvalidStateException {
        checkState();
        appListeners.clear();
    }

    public void sendMessage(final IQDevice device, final IQApp app, Object message, final IQSendMessageListener listener)
            throws InvalidStateException, ServiceUnavailableException {
        checkState();
        if (device == null) throw new InvalidStateException("no device");
        sentMessages.add(new SentMessage(device, app.getApplicationId(), message));
        System.out.println("[watch " + device.getFriendlyName() + "] " + app.getApplicationId() + " <- " + message);
        mainHandler.post(new Runnable() {
            public void run() {
                listener.onMessageStatus(device, app, IQMessageStatus.SUCCESS);
            }
        });
    }

    private void checkState() throws InvalidStateException {
        if (!initialized) throw new InvalidStateException("SDK not initialized");
    }
}
