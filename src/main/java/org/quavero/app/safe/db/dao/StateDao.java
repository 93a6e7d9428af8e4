/*
 * Data access for State rows: bulk insert, read all, and lookup by name.
 */
package org.quavero.app.safe.db.dao;

import java.util.List;

import org.quavero.app.safe.db.entity.State;

public interface StateDao {
    void insertAll(State... states);

    void insertAll(List<State> states);

    List<State> getAll();

    State findByName(String state_name);
}
