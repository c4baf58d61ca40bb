/*
 * Keeps the modules registered with the core session and turns them, with an event's type, session
 * id, time and action, into one JSON payload string; a location is added by a separate call on a
 * JSONObject the caller already holds.
 */
package com.dorvofen.core;

import android.location.Location;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The data of the core session that goes into every event's payload: the modules registered with
 * the session, and the device's location when an event has one.
 */
public class SessionData {
    private final List<CoreModule> mModules = new ArrayList<CoreModule>();

    /**
     * Reached only through CoreModule's constructor; the list keeps duplicates and registration
     * order.
     */
    synchronized void addModule(CoreModule module) {
        mModules.add(module);
    }

    /**
     * Returns the payload as a JSON object string, or null when it cannot be encoded.
     */
    public synchronized String getAllDataPayload(String type, String sessionId, String time, String action) {
        // With one module registered the result has the shape
        // {"type":…,"sessionId":…,"timestamp":…,"action":…,"modules":[{"name":…,"version":…,"environment":…}]};
        // the modules' required core version is not written.
        try {
            JSONArray modules = new JSONArray();
            for (CoreModule module : mModules) {
                modules.put(new JSONObject().put("name", module.mName).put("version", module.mSdkVersion)
                        .put("environment", module.mEnvironment));
            }

            return new JSONObject().put("type", type).put("sessionId", sessionId).put("timestamp", time)
                    .put("action", action).put("modules", modules).toString();
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Replaces any location already under that key, and is not synchronized because it touches
     * only the caller's object; a non-finite latitude or longitude makes put throw, and the
     * JSONException reaches the caller.
     */
    public void addLocationToData(String version, JSONObject data, Location location) throws JSONException {
        data.put("location", new JSONObject().put("version", version).put("latitude", location.getLatitude())
                .put("longitude", location.getLongitude()).put("accuracy", location.getAccuracy())
                .put("time", location.getTime()));
    }
}
