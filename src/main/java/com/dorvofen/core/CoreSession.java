/*
 * Holds the state the core modules share: a SessionData that lasts as long as the session, and an
 * id made lazily from a random UUID.
 */
package com.dorvofen.core;

import android.content.Context;

import java.util.UUID;

/**
 * The session that the modules of the core SDK share: one id for the life of the process, and the
 * data that every event's payload starts from.
 */
public final class CoreSession {
    private final SessionData mSessionData = new SessionData();

    private String mSessionId;

    /**
     * Package-private, so only classes of com.dorvofen.core, such as CoreModule's static field,
     * can create a session.
     */
    CoreSession() {
    }

    public SessionData getSessionData() {
        return mSessionData;
    }

    /**
     * The id is made on first use and kept after that.
     */
    public synchronized String getSessionId(Context context) {
        if (mSessionId == null) {
            mSessionId = UUID.randomUUID().toString();
        }
        return mSessionId;
    }
}
