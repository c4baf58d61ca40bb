/*
 * Constants of the analytics module, fixed when the class loads. Only BASE_URL can change, through
 * a system property that must be set before Config is first used, since it is read once.
 */
package com.dorvofen.analytics;

/**
 * Settings of this module. BASE_URL is where cached events are sent: by default the stand-in
 * analytics server of stubs/ on this machine, elsewhere when the system property
 * dorvofen.analytics.url names another address.
 */
public final class Config {
    public static final String BASE_URL = System.getProperty("dorvofen.analytics.url",
            "http://localhost:8089/events");

    public static final String SDK_VERSION = "1.0.0";

    public static final String CORE_REQUIRED_VERSION = "1.0.0";

    public static final String ENVIRONMENT = "production";
}
