/*
 * Public entry point of the analytics module: a lazily created singleton whose getInstance gives
 * access to the core session, plus static methods that pass straight through to AnalyticsModule.
 * The first getInstance call runs the AnalyticsModule constructor, which creates the timed-event
 * map and resets the last-flush time.
 */
package com.dorvofen.analytics;

import android.content.Context;

import java.util.Map;

/**
 * Dorvofen Analytics module.
 */
public final class PwAnalyticsModule extends AnalyticsModule {

    /**
     * Starting event threshold: AnalyticsModule flushes once the cache holds 25 or more events.
     */
    protected static final int MIN_EVENT_THRESHOLD = 25;

    protected static final int MAX_EVENT_THRESHOLD = 250;

    public static final int MAX_PARMETER_CHAR_LIMIT = 256;

    /**
     * Caps how many entries setParameters(Map) keeps per event.
     */
    public static final int MAX_PARAMETER_COUNT = 10;



    private static PwAnalyticsModule mInstance;

    /**
     * Non-instantiable constructor
     */
    private PwAnalyticsModule() {

    }

    public static PwAnalyticsModule getInstance() {

        // Not synchronized; AnalyticEvent.buildBody and the event methods call this to reach the
        // core session.
        if (mInstance == null) {
            mInstance = new PwAnalyticsModule();
        }

        return mInstance;
    }

    public static void addEvent(Context context, String eventName) {
        AnalyticsModule.addEvent(context, eventName);
    }

    public static void addEventWithParameters(Context context, String eventName, Map<String, String> parameters) {
        AnalyticsModule.addEventWithParameters(context, eventName, parameters);
    }

    public static void startTimedEvent(Context context, String eventName) {
        AnalyticsModule.startTimedEvent(context, eventName);
    }

    public static void startTimedEventWithParameters(Context context, String eventName, Map<String, String> parameters) {
        AnalyticsModule.startTimedEventWithParameters(context, eventName, parameters);
    }

    public static void pauseTimedEvent(String eventName) {
        AnalyticsModule.pauseTimedEvent(eventName);
    }

    public static void resumeTimedEvent(String eventName) {
        AnalyticsModule.resumeTimedEvent(eventName);
    }

    public static void endTimedEvent(Context context, String eventName) {
        AnalyticsModule.endTimedEvent(context, eventName);
    }

    public static void endTimedEventWithParameters(Context context, String eventName, Map<String, String> parameters) {
        AnalyticsModule.endTimedEventWithParameters(context, eventName, parameters);
    }
}
