package com.dorvofen.analytics;

import android.content.Context;
import android.location.Location;

import com.dorvofen.core.CoreModule;
import com.dorvofen.core.internal.CoreService;
import com.dorvofen.core.internal.LocationConnector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Analytic Module will contain the logic for events that need to be sent
 * to the server.
 */
class AnalyticsModule extends CoreModule {
    private static final String TAG = "AnalyticsModule";

    /**
     * Used when defining the module name in Core.
     */
    protected static final String mPackageName = "MaaSAnalytics";

    /**
     * Time in seconds of when to automatically flush.
     */
    private static final int MIN_FLUSH_INTERVAL = 60;

    /**
     * The number of events which when reached force a flush.
     */
    private static int mEventThreshold = PwAnalyticsModule.MIN_EVENT_THRESHOLD;

    /**
     * Keep track of when last flush occurs.
     */
    private static long mLastFlush;

    /**
     * Open timed events, keyed by event name. Starting a second event with the same name replaces
     * the first.
     */
    private static Map<String, AnalyticEvent> mTimedEvents;

    /**
     * AnalyticsModule constructor which registers the module and prepares the timed event store.
     */
    public AnalyticsModule() {
        super(mPackageName, Config.SDK_VERSION, Config.CORE_REQUIRED_VERSION, Config.ENVIRONMENT);

        // The static map is kept if it already exists. mLastFlush is reset on each construction,
        // so the first flush check passes.
        if (mTimedEvents == null) {
            mTimedEvents = new HashMap<String, AnalyticEvent>();
        }
        mLastFlush = 0;
    }

    /**
     * Add a tagged non-timed event
     *
     * @param context
     * @param eventName
     */
    public static void addEvent(final Context context, String eventName) {
        addEventWithParameters(context, eventName, null);
    }

    /**
     * Add a tagged non-timed event with parameters
     *
     * @param context
     * @param eventName
     * @param parameters
     *            A map of key-value String pairs
     */
    public static void addEventWithParameters(final Context context, final String eventName,
            final Map<String, String> parameters) {
        if (eventName == null) {
            throw new IllegalArgumentException("Event name cannot be null");
        }

        // The listener holds the application context, not the one passed in.
        final Context appContext = context.getApplicationContext();

        LocationConnector.getBestLocation(appContext, new LocationConnector.OnLocationReceivedListener() {
            @Override
            public void onLocationReceived(Location location) {
                // The event is built only inside the callback, so its body uses whatever location
                // getBestLocation supplies, possibly null.
                AnalyticEvent event = new AnalyticEvent(PwAnalyticsModule.getInstance().getCoreSession()
                        .getSessionId(appContext));
                event.eventName = eventName;
                event.setParameters(parameters);
                event.setBody(event.buildBody(appContext, location));
                cacheEvent(appContext, event);
            }
        });
    }

    /**
     * Begin a timed event
     *
     * @param context
     * @param eventName
     */
    public static void startTimedEvent(Context context, String eventName) {
        startTimedEventWithParameters(context, eventName, null);
    }

    /**
     * Begin a timed event with parameters
     *
     * @param context
     * @param eventName
     * @param parameters
     *            A map of key-value String pairs
     */
    public static void startTimedEventWithParameters(final Context context, final String eventName,
            final Map<String, String> parameters) {
        if (eventName == null) {
            throw new IllegalArgumentException("Event name cannot be null");
        }

        // Timing starts here, when the event object is constructed.
        TimedAnalyticEvent event = new TimedAnalyticEvent(PwAnalyticsModule.getInstance().getCoreSession()
                .getSessionId(context));
        event.eventName = eventName;
        event.setParameters(parameters);

        // Timed events stay in memory only until they end. Nothing is cached or stored before
        // then.
        saveEventTemporarily(event);
    }

    /**
     * Pauses a timed event
     *
     * @param eventName
     *            Name of the event to pause.
     */
    public static void pauseTimedEvent(String eventName) {
        // The cast holds because only startTimedEventWithParameters adds to mTimedEvents, and it
        // always stores a TimedAnalyticEvent. Unknown names are ignored.
        TimedAnalyticEvent event = (TimedAnalyticEvent) findEventByName(eventName);
        if (event != null) {
            event.pause();
        }
    }

    /**
     * Resumes a timed event
     *
     * @param eventName
     *            Name of the event to resume.
     */
    public static void resumeTimedEvent(String eventName) {
        TimedAnalyticEvent event = (TimedAnalyticEvent) findEventByName(eventName);
        if (event != null) {
            event.resume();
        }
    }

    /**
     * End a timed event
     *
     * @param context
     * @param eventName
     */
    public static void endTimedEvent(Context context, String eventName) {
        if (eventName == null) {
            throw new IllegalArgumentException("Event name cannot be null");
        }

        TimedAnalyticEvent event = (TimedAnalyticEvent) findEventByName(eventName);
        if (event != null) {
            endTimedEvent(context, event);
        }
    }

    /**
     * End a timed event with parameters.
     *
     * @param context
     * @param eventName
     * @param parameters
     */
    public static void endTimedEventWithParameters(Context context, String eventName, Map<String, String> parameters) {
        if (eventName == null) {
            throw new IllegalArgumentException("Event name cannot be null");
        }

        TimedAnalyticEvent event = (TimedAnalyticEvent) findEventByName(eventName);
        if (event != null) {
            // The new parameters replace those given at start rather than merging with them.
            // Passing null clears them.
            event.setParameters(parameters);
            endTimedEvent(context, event);
        }
    }

    /**
     * End a timed event. This will end the timer for a timed event. If the recorded timed is less than one (1) second,
     * the event will not be added to the queue.
     *
     * @param context
     * @param timedEvent
     *            The event to end
     */
    private static void endTimedEvent(final Context context, final TimedAnalyticEvent timedEvent) {
        if (timedEvent != null) {
            timedEvent.end();

            // duration() is truncated to whole seconds, so runs under 1000 ms give 0 and are
            // dropped. For example, 1999 ms counts as 1.
            if (timedEvent.duration() >= 1) {
                final Context appContext = context.getApplicationContext();

                LocationConnector.getBestLocation(context, new LocationConnector.OnLocationReceivedListener() {
                    @Override
                    public void onLocationReceived(Location location) {
                        timedEvent.setBody(timedEvent.buildBody(appContext, location));

                        cacheEvent(appContext, timedEvent);
                    }
                });
            }

            // Removed from the map straight away, even when the event was dropped or its body is
            // still waiting on the location callback.
            removeEventFromTemporarySave(timedEvent);
        }
    }

    /**
     * Find an existing event by its name.
     *
     * @param eventName
     *            Name of event to find
     * @return Found event or null
     */
    private static AnalyticEvent findEventByName(String eventName) {
        return mTimedEvents.get(eventName);
    }

    /**
     * Save an event temporarily for as long as it takes for it to be completed.
     *
     * @param event
     *            The event to save.
     */
    private static void saveEventTemporarily(AnalyticEvent event) {
        mTimedEvents.put(event.eventName, event);
    }

    /**
     * Remove an event that has been temporarily saved.
     *
     * @param event
     *            The event to remove.
     */
    private static void removeEventFromTemporarySave(AnalyticEvent event) {
        mTimedEvents.remove(event.eventName);
    }

    /**
     * Flush analytic events from the actual cache out to the CoreService which will send them in a bulk payload.
     *
     * @param context
     */
    private static synchronized void flush(Context context) {
        // Seconds, so the value can be compared against MIN_FLUSH_INTERVAL.
        long currentTime = System.currentTimeMillis() / 1000;

        AnalyticsCache cache = AnalyticsFactory.getInstance().getAnalyticsCache();

        // Runs when more than 60 s have passed since the last flush, or when the cache holds
        // anything. Because mLastFlush starts at 0, the first call always passes.
        if (currentTime - mLastFlush > MIN_FLUSH_INTERVAL || cache.getCacheSize(context) > 0) {
            ArrayList<AnalyticEvent> events = cache.getAllEvents(context);

            CoreService.addEvents(context, events);

            mLastFlush = currentTime;

            // Clearing comes after CoreService.addEvents, so an exception there leaves the events
            // in the cache.
            cache.removeAllEvents(context);
        }
    }

    /**
     * Cache an event and flush the cache once the event threshold is reached.
     *
     * @param context
     * @param event
     */
    private static synchronized void cacheEvent(final Context context, final AnalyticEvent event) {
        AnalyticsCache cache = AnalyticsFactory.getInstance().getAnalyticsCache();

        cache.addEvent(context, event);
        // mEventThreshold starts at MIN_EVENT_THRESHOLD (25), so the 25th cached event triggers a
        // flush.
        if (cache.getCacheSize(context) >= mEventThreshold) {
            flush(context);
        }
    }

    /**
     * Returns the number of events currently held in the cache.
     *
     * @param context
     * @return the number of cached events
     */
    public static long getCacheSize(Context context) {
        AnalyticsCache cache = AnalyticsFactory.getInstance().getAnalyticsCache();

        return cache.getCacheSize(context);
    }
}
