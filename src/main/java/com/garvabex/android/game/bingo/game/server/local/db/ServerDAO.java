/*
 * Saves and restores the state of a local bingo server in the SERVER table, one row per start date
 * in epoch milliseconds. addServer flattens the drawn-number flags into comma-separated 0/1 text
 * and stores them with the draw count and pause flag. It deletes any row for the same start date
 * first, so the new row replaces it. getServer reverses this and builds a LocalBingoServer wired
 * to the static DAOs of BingoDatabaseHelper.
 */
package com.garvabex.android.game.bingo.game.server.local.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garvabex.android.game.bingo.game.interfaces.IBingoServerDBAccess;
import com.garvabex.android.game.bingo.game.server.local.LocalBingoServer;

import java.sql.Date;

public class ServerDAO implements IServerDAO {

    private final SQLiteDatabase dbInstance;

    public ServerDAO(SQLiteDatabase dbInstance) {
        this.dbInstance = dbInstance;
    }

    @Override
    public void addServer(IBingoServerDBAccess server) {
        /* delete server first and reinsert instead of performing an update */
        deleteServer(server);
        ContentValues values = new ContentValues();

        values.put(COLUMN_NAME_GENERATED_NUMBERS, convertBoolArrayToString(server.getGeneratedNumbers()));
        values.put(COLUMN_NAME_TOTAL_NUMBERS_COUNT, server.getTotalNumbersGenerated());
        values.put(COLUMN_NAME_IS_PAUSED, (server.isGamePaused() ? 1 : 0));
        values.put(COLUMN_NAME_WHEN, server.getStartDate().getTime());

        // Inserting Row
        dbInstance.insert(TABLE_NAME, null, values);
    }

    /**
     * For example {true, false, true} becomes "1,0,1"; a null or empty array gives "".
     */
    private String convertBoolArrayToString(boolean[] array) {
        StringBuilder result = new StringBuilder(150);

        for (int i = 0; array != null && i < array.length; i++) {
            result.append((array[i] ? 1 : 0));
            if (i < array.length - 1)
                result.append(',');
        }

        return result.toString();
    }

    private boolean[] convertStringToBoolArray(String stringArray) {
        boolean[] result = null;

        // An empty or null string returns null, so an empty flag array reads back as null.
        if (stringArray != null && stringArray.length() > 0) {
            // Each flag takes one digit plus a comma, so n flags give a string of length 2n-1 and
            // n equals length/2 + 1: "1,0,1" has length 5, which gives 3 slots.
            result = new boolean[stringArray.length() / 2 + 1];
            String[] boolParts = stringArray.split(",");
            for (int i = 0; i < boolParts.length; i++) {
                // Any nonzero number counts as drawn.
                result[i] = Integer.valueOf(boolParts[i]) != 0;
            }
        }
        return result;
    }

    @Override
    public IBingoServerDBAccess getServer(long startDate) {
        IBingoServerDBAccess server = null;
        Cursor cursor = dbInstance.query(TABLE_NAME, new String[] { COLUMN_NAME_GENERATED_NUMBERS,
                COLUMN_NAME_TOTAL_NUMBERS_COUNT, COLUMN_NAME_IS_PAUSED }, COLUMN_NAME_WHEN + " = ?",
                new String[] { String.valueOf(startDate) }, null, null, null, null);
        if (cursor != null) {
            // With no row for this start date, null is returned. The start date comes from the
            // argument, not from the row. The static DAOs must already be set by
            // BingoDatabaseHelper.initDAOs.
            if (cursor.moveToFirst())
                server = new LocalBingoServer(convertStringToBoolArray(cursor.getString(0)), cursor.getInt(1),
                        cursor.getInt(2) != 0, new Date(startDate), BingoDatabaseHelper.serverDao,
                        BingoDatabaseHelper.clientDao, BingoDatabaseHelper.gamePlayedDao);
            cursor.close();
        }
        return server;
    }

    @Override
    public void deleteServer(IBingoServerDBAccess server) {
        // Uses the same millisecond start date as the primary key, so it removes at most one row.
        dbInstance.delete(TABLE_NAME, COLUMN_NAME_WHEN + " = ?", new String[] { String.valueOf(server.getStartDate().getTime())} );
    }
}
