package com.ralneza.bodysensor.util;

import android.content.Context;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

/**
 * Sends app events to Flurry (started by MXWApp) and to the log. Events are named "[INFO] ..." or
 * "[ERROR] ..." as DFFirmwareUpdate names its own; a device address goes along as a parameter.
 */
public class UtilFlurryLogger {
    private static final String INFO = "[INFO] ";
    private static final String ERROR = "[ERROR] ";

    public static void sendInfoEvent(String event, Context context) {
        sendEvent(INFO + event, null);
    }

    public static void sendInfoEvent(String event, String mac, Context context) {
        sendEvent(INFO + event, mac);
    }

    public static void sendErrorEvent(String event, Context context) {
        sendEvent(ERROR + event, null);
    }

    public static void sendErrorEvent(String event, String mac, Context context) {
        sendEvent(ERROR + event, mac);
    }

    private static void sendEvent(String event, String mac) {
        Timber.i("%s %s", event, mac == null ? "" : mac);
        Map<String, String> params = new HashMap<>();
        if (mac != null) {
            params.put("Device Address", mac);
        }
        FlurryAgent.logEvent(event, params);
    }
}
