/*
 * Lazily creates one shared factory that hands out a single AnalyticsProvider as the event cache
 * and holds a test flag; killInstance drops both so the next getInstance starts fresh.
 */
package com.dorvofen.analytics;

public class AnalyticsFactory {

	/**
     * Singleton instance.
     */
    private static AnalyticsFactory mInstance = null;

	private AnalyticsCache mAnalyticsCache;

	private boolean mEnableTest = false;

	private AnalyticsFactory() {
	}

	public static AnalyticsFactory getInstance() {
		if (mInstance == null) {
			mInstance = new AnalyticsFactory();
		}
		return mInstance;
	}

	public static void killInstance() {
		mInstance.mAnalyticsCache = null;
		mInstance = null;
	}

	public AnalyticsCache getAnalyticsCache() {
		if (mAnalyticsCache == null) {
			mAnalyticsCache = new AnalyticsProvider();
		}

		return mAnalyticsCache;
	}

	public void setEnableTest(boolean enableTest) {
		mEnableTest = enableTest;
	}

	public boolean isEnableTest() {
		return mEnableTest;
	}
}
