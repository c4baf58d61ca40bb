/*
 * Models one analytics event as a name plus string key-value parameters on top of the shared Event
 * record. AnalyticsModule creates it from a session id, sets the name and parameters, and stores
 * the result of buildBody as the request body. toAnalyticContentValues then writes it as a table
 * row, and the cursor constructor rebuilds it when the cache is read back. Parameters are held in
 * a Bundle and travel as a JSON object string, both in the database column and inside the request
 * body.
 */
package com.dorvofen.analytics;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;

import com.dorvofen.core.SessionData;
import com.dorvofen.core.internal.Event;
import com.dorvofen.core.internal.Utils;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * AnalyticEvent extends the Event model in its purpose for keeping track of
 * event information for analytics.
 */
class AnalyticEvent extends Event {
    private static final String TAG = "AnalyticEvent";

    private static final String ANALYTICS_TYPE = "MAAS_ANALYTICS";

    private static final String ANALYTICS_ACTION = "USER_GENERATED";

    /**
     * Key under which buildBody nests the event name and parameters; TimedAnalyticEvent reads the
     * same key back to add the duration.
     */
    public static final String JSON_KEY_EVENT_DATA = "applicationEventData";

    /**
     * The name of this event.
     */
    protected String eventName;

    /**
     * Any parameters associated with this event.
     */
    private Bundle parameters;

    /**
     * Constructor for an event object.
     *
     * @param body
     *            JSON to send as the body of a request.
     * @param sessionId
     *            The session id.
     */
    public AnalyticEvent(String body, String sessionId) {
        super(Config.BASE_URL, body, sessionId, 1);
    }

    /**
     * Starts with an empty body; callers fill it afterwards with setBody(buildBody(...)) once a
     * location is known.
     */
    public AnalyticEvent(String sessionId) {
        this("", sessionId);
    }

    /**
     * Constructor for an event object filled from a row in the database.
     *
     * @param cursor
     *            A database cursor, cursor is not closed here.
     */
    protected AnalyticEvent(Cursor cursor) {
        super(cursor);

        // Columns are read by fixed index, so this depends on the query using
        // Contracts.AnalyticEventsEntry.PROJECTION, where position 5 is the event name and 6 the
        // parameters.
        this.eventName = cursor.getString(Contracts.AnalyticEventsEntry.I_EVENT_NAME);

        String params = cursor.getString(Contracts.AnalyticEventsEntry.I_EVENT_PARAMETERS);
        // Stored parameters are parsed with the JSONObject overload, which applies no count cap;
        // text that fails to parse leaves parameters null.
        if (params != null && params.length() > 0) {
            try {
                setParameters(new JSONObject(params));
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Returns null when the session payload is null or JSON handling fails. Otherwise the payload
     * gains an object holding eventName and, when present, eventParameters, plus location data
     * when a location is given.
     */
    public String buildBody(final Context context, Location location) {
        String json = null;

        SessionData sessionData = PwAnalyticsModule.getInstance().getCoreSession().getSessionData();
        String sessionId = PwAnalyticsModule.getInstance().getCoreSession().getSessionId(context);

        json = sessionData.getAllDataPayload(ANALYTICS_TYPE, sessionId, Utils.getCurrentTimeFormatted(),
                ANALYTICS_ACTION);

        if (json != null) {
            try {
                JSONObject body = new JSONObject(json);
                JSONObject eventData = new JSONObject();

                eventData.put("eventName", eventName);
                String parameters = getParametersAsJSON();
                if (parameters != null) {
                    // The parameters go in as a JSON string, not a nested object, e.g.
                    // eventParameters: "{\"color\":\"red\"}".
                    eventData.put("eventParameters", parameters);
                }

                body.put(JSON_KEY_EVENT_DATA, eventData);

                if (location != null) {
                    sessionData.addLocationToData("1.0", body, location);
                }

                json = body.toString();
            } catch (JSONException e) {
                json = null;
            }
        }

        return json;
    }

    /**
     * Null clears the parameters. Each call builds a new Bundle and keeps at most
     * MAX_PARAMETER_COUNT (10) entries in the map's iteration order, so with 12 keys two are
     * dropped; keys and values pass through truncateString.
     */
    public void setParameters(Map<String, String> params) {
        if (params == null) {
            parameters = null;
        } else {
            parameters = new Bundle();
            Set<String> keys = params.keySet();
            Iterator<String> iterator = keys.iterator();
            for (int i = 0; iterator.hasNext() && i < PwAnalyticsModule.MAX_PARAMETER_COUNT; i++) {
                String originalKey = iterator.next();
                String key = truncateString(originalKey);
                String value = truncateString(params.get(originalKey));
                parameters.putString(key, value);
            }
        }
    }

    /**
     * Replaces any earlier parameters with every key of the object, read as a string; entries
     * whose read throws JSONException are skipped.
     */
    public void setParameters(JSONObject params) {
        if (params == null) {
            parameters = null;
        } else {
            parameters = new Bundle();
            Iterator<String> keys = params.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                try {
                    parameters.putString(key, params.getString(key));
                } catch (JSONException e) {
                }
            }
        }
    }

    public Bundle getParameters() {
        return parameters;
    }

    /**
     * Returns null when no parameters are set and {} for an empty Bundle; this string is what
     * toAnalyticContentValues stores and the cursor constructor parses back.
     */
    public String getParametersAsJSON() {
        String params = null;

        if (parameters == null) {
            params = null;
        } else {
            JSONObject obj = new JSONObject();
            try {
                Set<String> keys = parameters.keySet();
                Iterator<String> iterator = keys.iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    obj.put(key, parameters.get(key));
                }

                params = obj.toString();
            } catch (JSONException e) {
            }
        }

        return params;
    }

    private String truncateString(String str) {
        if (str.length() >= PwAnalyticsModule.MAX_PARMETER_CHAR_LIMIT) {
            return str.substring(0, 10);
        } else {
            return str;
        }
    }

    /**
     * Adds the name and parameter columns to the base Event columns; AnalyticsProvider.addEvent
     * inserts the result as one row.
     */
    public ContentValues toAnalyticContentValues() {
        ContentValues values = toContentValues();
        values.put(Contracts.AnalyticEventsEntry.C_EVENT_NAME, eventName);
        values.put(Contracts.AnalyticEventsEntry.C_EVENT_PARAMETERS, getParametersAsJSON());

        return values;
    }

    @Override
    public String toString() {
        return "AnalyticEvent [eventName=" + eventName + ", parameters=" + parameters + ", mEventType=" + mEventType
                + "]";
    }
}
