/*
 * Room database base type that exposes the DAO for the State table.
 */
package org.quavero.app.safe.db;

import androidx.room.RoomDatabase;

import org.quavero.app.safe.db.dao.StateDao;

public abstract class AppDatabase extends RoomDatabase {
    public abstract StateDao stateDao();
}
