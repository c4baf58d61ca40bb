package com.dorvofen.analytics;

import android.content.Context;
import android.location.Location;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A TimedAnalyticEvent is a special case of an analytic event which
 * records time.
 */
class TimedAnalyticEvent extends AnalyticEvent {
    private static final String TAG = "TimedAnalyticEvent";

    /**
     * Start time in milliseconds.
     */
    private long startTime;

    /**
     * End time in milliseconds.
     */
    private long endTime;

    /**
     * Time that event was paused in milliseconds. If you pause multiple times
     * in a row, it is a no-op.
     */
    private long pauseTime;

    /**
     * The total offset that the pause time adjusts from actual run time in
     * milliseconds.
     */
    private long pauseOffset;

    /**
     * Constructor for an analytic event which needs to keep track of time for
     * the event.
     *
     * @param sessionId
     *            The session id.
     */
    public TimedAnalyticEvent(String sessionId) {
        // -1 marks endTime and pauseTime as unset.
        super(sessionId);

        this.startTime = System.currentTimeMillis();
        this.endTime = -1;
        this.pauseTime = -1;
        this.pauseOffset = 0;
    }

    /**
     * Pause the timer of this event.
     *
     */
    public void pause() {
        // Repeated pauses keep the first pause time, so the paused span is measured from that
        // point.
        if (pauseTime == -1) {
            pauseTime = System.currentTimeMillis();
        }
    }

    /**
     * Resume the timer of this event.
     *
     */
    public void resume() {
        long currentTime = System.currentTimeMillis();

        if (pauseTime == -1) {
            // Event was not paused!
            return;
        }

        // Each pause and resume pair adds its length. For example, pauses of 3000 ms and 2000 ms
        // give a pauseOffset of 5000.
        pauseOffset += currentTime - pauseTime;

        pauseTime = -1;
    }

    /**
     * Mark end time of this event. If the event was paused, then the end time
     * is the last pausing time.
     */
    public void end() {
        // Only the first end counts. Ending while paused uses pauseTime, which leaves out the open
        // pause that pauseOffset does not yet include.
        if (endTime == -1) {
            if (pauseTime != -1) {
                endTime = pauseTime;
            } else {
                endTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * Retrieve the duration of this event in seconds.
     *
     * @return Returns the duration of this event.
     */
    public long duration() {
        // Returns -1 until end() is called. For example, start 0, end 65000 and offset 5000 give
        // 60 seconds.
        if (endTime == -1) {
            return -1;
        }

        long runtime = endTime - startTime - pauseOffset;
        return runtime / 1000;
    }

    @Override
    public String buildBody(final Context context, Location location) {
        String body = super.buildBody(context, location);

        if (body != null) {
            try {
                JSONObject json = new JSONObject(body);

                // Proceed to append on the duration of this event.
                JSONObject eventData = json.getJSONObject(JSON_KEY_EVENT_DATA);
                // The duration is read when the body is built, so end() must run first or -1 is
                // written.
                eventData.put("duration", duration());
                json.put(JSON_KEY_EVENT_DATA, eventData);

                body = json.toString();
            } catch (JSONException e) {
                body = null;
            }
        }

        return body;
    }

    @Override
    public String toString() {
        return "TimedAnalyticEvent [startTime=" + startTime + ", endTime=" + endTime + ", pauseTime=" + pauseTime
                + ", pauseOffset=" + pauseOffset + "]";
    }

}
