/*
 * Holds the table name, column names, creation SQL and read projection for the analytics event
 * table.
 */
package com.dorvofen.analytics;

import android.provider.BaseColumns;

final class Contracts {
	private Contracts() {
		// Empty constructor so this class cannot be instantiated
	}
	
	public static abstract class AnalyticEventsEntry implements BaseColumns {
	    /**
	     * These indices give each column's position in PROJECTION, so reordering PROJECTION
	     * without updating them breaks the cursor reads in AnalyticEvent.
	     */
	    public static final int I_ID = 0;
        public static final int I_ENDPOINT = 1;
        public static final int I_BODY = 2;
        public static final int I_EVENT_TYPE = 3;
        public static final int I_SESSION_ID = 4;
        public static final int I_EVENT_NAME = 5;
        public static final int I_EVENT_PARAMETERS = 6;

        public static final String TABLE_NAME = "analytic_events";

        // Columns in the table
        public static final String C_ENDPOINT = "endpoint";
        public static final String C_BODY = "body";
        public static final String C_EVENT_TYPE = "event_type";
        public static final String C_SESSION_ID = "session_id";

        // Analytics columns
        public static final String C_EVENT_NAME = "eventname";
        public static final String C_EVENT_PARAMETERS = "parameters";

        // Create the table
        public static final String SQL_CREATE = "CREATE TABLE " + TABLE_NAME + " ("
                + _ID + " INTEGER PRIMARY KEY,"
                + C_ENDPOINT + " TEXT,"
                + C_BODY + " TEXT,"
                + C_EVENT_TYPE + " INTEGER,"
                + C_SESSION_ID + " TEXT,"
                + C_EVENT_NAME + " TEXT,"
                + C_EVENT_PARAMETERS + " TEXT);";

        // Projection used for loading up events from database.
        public static final String[] PROJECTION = { _ID,
                C_ENDPOINT,
                C_BODY,
                C_EVENT_TYPE,
                C_SESSION_ID,
                C_EVENT_NAME,
                C_EVENT_PARAMETERS
        };
	}
}
