/*
 * Robolectric tests of the analytics module through its static API: each test adds events, reads
 * them back from the module's database cache, and checks the JSON bodies the cache holds. The
 * tests expect the cache to start empty. The last test runs a local HTTP server on the port of
 * Config.BASE_URL and waits for the bulk payload the background send thread posts.
 */
package com.dorvofen.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import stubs.AnalyticsServer;

@RunWith(RobolectricTestRunner.class)
public class PwAnalyticsModuleTest {
    private final Application context = RuntimeEnvironment.getApplication();

    /**
     * Reads every cached event back from the database, so assertions see what survived storage
     * rather than the objects handed to the module.
     */
    private static ArrayList<AnalyticEvent> cached(Context context) {
        return AnalyticsFactory.getInstance().getAnalyticsCache().getAllEvents(context);
    }

    private static JSONObject eventData(AnalyticEvent event) throws Exception {
        // The event's own data sits under AnalyticEvent.JSON_KEY_EVENT_DATA, inside the session
        // payload.
        return new JSONObject(event.getBody()).getJSONObject(AnalyticEvent.JSON_KEY_EVENT_DATA);
    }

    @Test
    public void addEventCachesSessionPayloadAndLocationOnlyWithPermission() throws Exception {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(52.5);
        location.setLongitude(13.4);
        location.setAccuracy(5f);
        location.setTime(1000L);
        // No coordinates are set on this fix; it exists only to lose on accuracy.
        Location coarse = new Location(LocationManager.NETWORK_PROVIDER);
        coarse.setAccuracy(50f);
        ShadowLocationManager locationManager =
                shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
        locationManager.setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        locationManager.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, coarse);
        locationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);

        // Sent before any location permission is granted, so this event must carry no location
        // key.
        PwAnalyticsModule.addEvent(context, "opened");
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // After granting fine location the same call should add the GPS fix under the body's
        // location key.
        PwAnalyticsModule.addEvent(context, "located");

        ArrayList<AnalyticEvent> events = cached(context);
        assertEquals(2, events.size());
        JSONObject body = new JSONObject(events.get(0).getBody());
        assertEquals("MAAS_ANALYTICS", body.getString("type"));
        // The body's session id must be the one the shared core session hands out, not a new one
        // per event.
        assertEquals(PwAnalyticsModule.getInstance().getCoreSession().getSessionId(context),
                body.getString("sessionId"));
        assertEquals("USER_GENERATED", body.getString("action"));
        // The timestamp is checked only for the trailing Z of the UTC format.
        assertTrue(body.getString("timestamp").endsWith("Z"));
        assertEquals("opened", eventData(events.get(0)).getString("eventName"));
        assertFalse(body.has("location"));

        JSONObject located = new JSONObject(events.get(1).getBody()).getJSONObject("location");
        assertEquals(52.5, located.getDouble("latitude"), 0);
        assertEquals(5.0, located.getDouble("accuracy"), 0);

        // A null event name must throw, and the count check after it shows nothing was cached.
        try {
            PwAnalyticsModule.addEvent(context, null);
            fail("a null name must be refused");
        } catch (IllegalArgumentException expected) {
        }
        assertEquals(2, cached(context).size());
    }

    @Test
    public void parametersAreLimitedAndSurviveTheDatabase() throws Exception {
        // LinkedHashMap keeps insertion order, so key10 is the eleventh entry and the one expected
        // to be dropped at the limit of ten.
        Map<String, String> parameters = new LinkedHashMap<String, String>();
        for (int i = 0; i < 11; i++) {
            parameters.put("key" + i, "value" + i);
        }
        // A string exactly MAX_PARMETER_CHAR_LIMIT x characters long: new String(char[n]) gives n
        // NUL characters that replace turns into x.
        String longText = new String(new char[PwAnalyticsModule.MAX_PARMETER_CHAR_LIMIT]).replace('\0', 'x');
        // Re-putting key0 keeps its first position in the LinkedHashMap and only replaces its
        // value.
        parameters.put("key0", longText);

        PwAnalyticsModule.addEventWithParameters(context, "search", parameters);

        AnalyticEvent event = cached(context).get(0);
        Bundle stored = event.getParameters();
        assertEquals(10, stored.size());
        // The over-long value is expected to be shortened, not rejected, and the event still
        // stored.
        assertTrue(stored.getString("key0").length() < PwAnalyticsModule.MAX_PARMETER_CHAR_LIMIT);
        assertEquals("value9", stored.getString("key9"));
        assertFalse(stored.containsKey("key10"));
        // eventParameters is sent as a JSON string holding an object, hence the second parse.
        JSONObject sent = new JSONObject(eventData(event).getString("eventParameters"));
        assertEquals("value9", sent.getString("key9"));
        assertEquals(10, sent.length());
    }

    @Test
    public void rowWithMalformedParametersStillLoads() {
        // Builds a row by hand and writes it straight to the table, bypassing the module, so the
        // stored parameters can be malformed.
        ContentValues values = new AnalyticEvent("{}", "session").toContentValues();
        values.put(Contracts.AnalyticEventsEntry.C_EVENT_NAME, "broken");
        values.put(Contracts.AnalyticEventsEntry.C_EVENT_PARAMETERS, "{not json");
        AnalyticsProvider.DatabaseHelper helper = new AnalyticsProvider.DatabaseHelper(context);
        helper.getWritableDatabase().insert(Contracts.AnalyticEventsEntry.TABLE_NAME, null, values);
        // Closed so the cache opens the database itself when it reads.
        helper.close();

        AnalyticEvent event = cached(context).get(0);
        assertEquals("broken", event.eventName);
        // Bad parameters must give null rather than making the whole row fail to load.
        assertNull(event.getParameters());
    }

    @Test
    public void timedEventsCountWholeSecondsWithoutPauses() throws Exception {
        Map<String, String> start = new LinkedHashMap<String, String>();
        start.put("level", "1");
        Map<String, String> end = new LinkedHashMap<String, String>();
        end.put("score", "9");

        PwAnalyticsModule.startTimedEventWithParameters(context, "level", start);
        Thread.sleep(1200);
        PwAnalyticsModule.pauseTimedEvent("level");
        Thread.sleep(1500);
        PwAnalyticsModule.resumeTimedEvent("level");
        Thread.sleep(300);
        // Pausing or ending a name that was never started must neither throw nor cache anything.
        PwAnalyticsModule.pauseTimedEvent("unknown");
        PwAnalyticsModule.endTimedEvent(context, "unknown");
        PwAnalyticsModule.endTimedEventWithParameters(context, "level", end);

        PwAnalyticsModule.startTimedEvent(context, "blink");
        Thread.sleep(300);
        // The 0.3-second blink counts as zero whole seconds, and the single cached event below
        // shows it is expected to leave nothing.
        PwAnalyticsModule.endTimedEvent(context, "blink");

        ArrayList<AnalyticEvent> events = cached(context);
        assertEquals(1, events.size());
        JSONObject data = eventData(events.get(0));
        assertEquals("level", data.getString("eventName"));
        assertEquals(1, data.getLong("duration"));
        // Only the end parameters are expected in the sent event; the start's level parameter does
        // not appear.
        assertEquals("{\"score\":\"9\"}", data.getString("eventParameters"));
    }

    @Test
    public void cacheSizeCountsCachedEvents() {
        PwAnalyticsModule.addEvent(context, "one");
        PwAnalyticsModule.addEvent(context, "two");

        assertEquals(2, PwAnalyticsModule.getCacheSize(context));
    }

    @Test
    public void twentyFifthEventFlushesAllInOnePayload() throws Exception {
        // The server's port is taken from Config.BASE_URL so the test follows the system property
        // if it is set.
        AnalyticsServer server = new AnalyticsServer(new URL(Config.BASE_URL).getPort());
        try {
            for (int i = 1; i <= 25; i++) {
                PwAnalyticsModule.addEvent(context, "event" + i);
            }

            // Right after the 25th call the cache must already be empty, even though the send
            // itself is still running on its own thread.
            assertEquals(0, PwAnalyticsModule.getCacheSize(context));
            // Waits up to 10 seconds for the background POST; poll returns null on timeout, and
            // JSONArray then throws, failing the test.
            JSONArray payload = new JSONArray(server.payloads.poll(10, TimeUnit.SECONDS));
            assertEquals(25, payload.length());
            // Index 24 is the 25th event, so the payload keeps the order in which events were
            // added.
            assertEquals("event25", payload.getJSONObject(24)
                    .getJSONObject(AnalyticEvent.JSON_KEY_EVENT_DATA).getString("eventName"));
        } finally {
            // Stopped in finally so the port is free for later tests even when an assertion fails.
            server.stop();
        }
    }
}
