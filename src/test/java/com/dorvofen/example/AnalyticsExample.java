/*
 * Walks through the module's public API the way an app would: a plain event, an event with
 * parameters, a timed event with a pause, then plain events until a flush empties the cache. After
 * each step it prints the cache size from getCacheSize, so the console shows events piling up and
 * then being sent.
 */
package com.dorvofen.example;

import android.app.Application;

import com.dorvofen.analytics.PwAnalyticsModule;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * An app's use of the library, with Robolectric as the Android host. The README tells how to run
 * it against the stand-in analytics server of stubs/.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsExample {

    private static void printCacheSize(Application app, String after) {
        System.out.println("After " + after + ": " + PwAnalyticsModule.getCacheSize(app) + " cached events");
    }

    @Test
    public void run() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();

        PwAnalyticsModule.addEvent(app, "app opened");
        printCacheSize(app, "a plain event");

        // HashMap gives no fixed order, so the two parameters may be stored and sent in either
        // order.
        Map<String, String> search = new HashMap<String, String>();
        search.put("query", "running shoes");
        search.put("results", "12");
        PwAnalyticsModule.addEventWithParameters(app, "search", search);
        printCacheSize(app, "an event with two parameters");

        PwAnalyticsModule.startTimedEvent(app, "checkout");
        // 1.2 s running and 0.5 s paused give 1.2 s of running time, counted as 1 whole second in
        // the event.
        Thread.sleep(1200);
        PwAnalyticsModule.pauseTimedEvent("checkout");
        Thread.sleep(500);
        PwAnalyticsModule.resumeTimedEvent("checkout");
        Map<String, String> order = new HashMap<String, String>();
        order.put("items", "3");
        PwAnalyticsModule.endTimedEventWithParameters(app, "checkout", order);
        printCacheSize(app, "a timed event of 1.2 s, paused for 0.5 s");

        int taps = 0;
        // Adds taps until a flush empties the cache; if the three earlier events were each cached,
        // the 25th cached event is tap 22 and the loop stops there.
        do {
            PwAnalyticsModule.addEvent(app, "tap " + ++taps);
        } while (PwAnalyticsModule.getCacheSize(app) > 0);
        printCacheSize(app, taps + " more plain events, the last of them the 25th cached one");

        // The events go to the server on a thread of their own; let it finish before the host stops.
        Thread.sleep(2000);
    }
}
