/*
 * Holds one event as a row of a local table and as the data CoreService sends. toContentValues
 * writes the four base columns, and the cursor constructor reads them back by position, so both
 * depend on the table's column order.
 */
package com.dorvofen.core.internal;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * An event waiting to be sent: the endpoint it goes to, its JSON body, its session and its type.
 * A module that stores events keeps these columns first in its table, after _id.
 */
public class Event {
    /**
     * Column names used by toContentValues; the cursor constructor reads by index instead and does
     * not use them.
     */
    private static final String C_ENDPOINT = "endpoint";
    private static final String C_BODY = "body";
    private static final String C_EVENT_TYPE = "event_type";
    private static final String C_SESSION_ID = "session_id";

    private String mEndpoint;

    private String mBody;

    private String mSessionId;

    /**
     * Protected so subclasses that add their own columns can read or set the type.
     */
    protected int mEventType;

    public Event(String endpoint, String body, String sessionId, int eventType) {
        mEndpoint = endpoint;
        mBody = body;
        mSessionId = sessionId;
        mEventType = eventType;
    }

    /**
     * Reads the base columns of the cursor's current row, which follow _id in the order above. The
     * cursor is not closed here.
     */
    protected Event(Cursor cursor) {
        // Index 1 is endpoint, 2 body, 3 event_type, 4 session_id, which is why the session id
        // comes from 4 though it is the third argument; reordering the table's columns silently
        // swaps fields.
        this(cursor.getString(1), cursor.getString(2), cursor.getString(4), cursor.getInt(3));
    }

    public String getEndpoint() {
        return mEndpoint;
    }

    public String getBody() {
        return mBody;
    }

    public void setBody(String body) {
        mBody = body;
    }

    /**
     * _id is left out so the database assigns it on insert; the values match the columns read back
     * by the cursor constructor.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(C_ENDPOINT, mEndpoint);
        values.put(C_BODY, mBody);
        values.put(C_EVENT_TYPE, mEventType);
        values.put(C_SESSION_ID, mSessionId);

        return values;
    }
}
