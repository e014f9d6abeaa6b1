/*
 * Declares the SERVER table and the save, load and delete operations ServerDAO implements, each
 * keyed by the server's start date.
 */
package com.garvabex.android.game.bingo.game.server.local.db;

import com.garvabex.android.game.bingo.game.interfaces.IBingoServerDBAccess;

public interface IServerDAO {

    String TABLE_NAME = "SERVER";
    String COLUMN_NAME_WHEN = "START_DATE";
    String COLUMN_NAME_GENERATED_NUMBERS = "GENERATED_NUMBERS";
    String COLUMN_NAME_TOTAL_NUMBERS_COUNT = "TOTAL_NUMBERS_COUNT";
    String COLUMN_NAME_IS_PAUSED = "IS_PAUSED";

    /**
     * START_DATE alone is the primary key, so one saved state is kept per start date;
     * GENERATED_NUMBERS holds comma-separated 0/1 flags.
     */
    String CREATE_TABLE_REQUEST = "CREATE TABLE " + TABLE_NAME + " ("
            + COLUMN_NAME_WHEN + " INT PRIMARY KEY,"
            + COLUMN_NAME_GENERATED_NUMBERS + " TEXT,"
            + COLUMN_NAME_TOTAL_NUMBERS_COUNT + " INT,"
            + COLUMN_NAME_IS_PAUSED + " INT" + ");";

    void addServer(IBingoServerDBAccess server);

    IBingoServerDBAccess getServer(long startDate);

    void deleteServer(IBingoServerDBAccess server);
}
