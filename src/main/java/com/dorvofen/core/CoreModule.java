/*
 * Describes each core module by name, version and environment, and registers every new instance
 * with one session held in a static field, so all modules share that session and each appears in
 * its payloads.
 */
package com.dorvofen.core;

/**
 * Base of every module of the core SDK. A module registers itself with the one core session that
 * all modules share, so that the session's payloads name it.
 */
public class CoreModule {
    private static final CoreSession sCoreSession = new CoreSession();

    final String mName;

    final String mSdkVersion;

    final String mCoreRequiredVersion;

    final String mEnvironment;

    public CoreModule(String name, String sdkVersion, String coreRequiredVersion, String environment) {
        mName = name;
        mSdkVersion = sdkVersion;
        mCoreRequiredVersion = coreRequiredVersion;
        mEnvironment = environment;

        // Runs on every construction, so two instances with the same name both show up in the
        // payload's modules array.
        sCoreSession.getSessionData().addModule(this);
    }

    public CoreSession getCoreSession() {
        return sCoreSession;
    }
}
