/*
 * Lazily opens one Room database and returns it on every later call. Main-thread queries are
 * allowed, so the synchronous StateDao calls may run on the UI thread.
 */
package org.quavero.app.safe.db;

import android.content.Context;

import androidx.room.Room;

public class DatabaseInstance {
    private final static String DATABASE_NAME = "SAFE";
    private static AppDatabase db = null;

    private void DatabaseInstance() {
    }

    public static AppDatabase getInstance(Context context) {
        if (null == db) {
            db = Room.databaseBuilder(context, AppDatabase.class, DATABASE_NAME)
                    .allowMainThreadQueries()
                    .build();
        }
        return db;
    }
}
