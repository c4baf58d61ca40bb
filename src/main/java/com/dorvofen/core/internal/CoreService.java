/*
 * Posts a batch of cached events as one JSON array to a server. The array is built on the caller's
 * thread, and a new background thread does the HTTP request, so a send failure or refused status
 * is only logged and never reaches the caller.
 */
package com.dorvofen.core.internal;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends events to the server that their endpoint names.
 */
public final class CoreService {
    private static final String TAG = "CoreService";

    private CoreService() {
    }

    /**
     * Sends the events' bodies as one JSON array, by HTTP POST to the first event's endpoint, on a
     * thread of its own so that the caller does not wait on the network. Events without a body
     * are left out.
     */
    public static void addEvents(Context context, List<? extends Event> events) {
        // An empty or null list returns at once, with no thread and no request.
        if (events == null || events.isEmpty()) {
            return;
        }

        // Built before the thread starts, so the worker only reads the finished array.
        final JSONArray payload = new JSONArray();
        for (Event event : events) {
            if (event.getBody() != null) {
                try {
                    // Parsing the body puts it in as a nested object; putting the string itself
                    // would send it as a quoted JSON string.
                    payload.put(new JSONObject(event.getBody()));
                } catch (JSONException e) {
                    // A body that does not parse is dropped from this batch but does not stop the
                    // others; if every body is null or bad, an empty array [] is still posted.
                    Log.w(TAG, "Leaving out an event whose body is not JSON", e);
                }
            }
        }

        // Every event in the list goes to the first one's endpoint, so callers must batch events
        // that share an endpoint.
        final String endpoint = events.get(0).getEndpoint();
        // A new thread per call, with no queue or retry between calls.
        new Thread(new Runnable() {
            @Override
            public void run() {
                post(endpoint, payload.toString());
            }
        }, TAG).start();
    }

    private static void post(String endpoint, String payload) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(endpoint).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            // Closing the stream ends the request body before the status is read.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(payload.getBytes(StandardCharsets.UTF_8));
            }

            // Blocks until the server answers, which is why this runs off the caller's thread.
            int status = connection.getResponseCode();
            // Any status of 300 or more counts as refused, including redirects: 204 passes
            // quietly, 301 or 500 logs a warning.
            if (status >= 300) {
                Log.w(TAG, "The server refused the events: HTTP " + status);
            }
            connection.disconnect();
        } catch (IOException e) {
            Log.e(TAG, "Sending the events failed", e);
        }
    }
}
