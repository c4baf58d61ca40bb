package com.dorvofen.analytics;

import android.content.Context;

import java.util.ArrayList;

/**
 * Storage for analytic events waiting to be flushed. Every call takes a Context so storage can be
 * opened on demand, and getCacheSize decides when the flush threshold is reached.
 */
public interface AnalyticsCache {

    /**
     * Adds an event to the cache.
     *
     * @param context
     * @param event
     *            The event to add.
     * @return true if successful, false if not.
     */
    boolean addEvent(Context context, AnalyticEvent event);

    /**
     * Retrieves all events from the cache.
     *
     * @param context
     * @return Every event in the cache.
     */
    ArrayList<AnalyticEvent> getAllEvents(Context context);

    /**
     * Returns the cache size thus allowing the SDK to know when the number of
     * cached items has reached the threshold amount.
     *
     * @param context
     * @return The cache size.
     */
    long getCacheSize(Context context);

    /**
     * Delete all events from the cache.
     *
     * @param context
     * @return true if successful, false if not.
     */
    boolean removeAllEvents(Context context);

}
