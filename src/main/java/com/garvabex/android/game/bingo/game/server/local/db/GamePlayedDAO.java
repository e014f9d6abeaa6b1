/*
 * Persists bingo games per client in GAME_PLAYED, keyed by client ID and start time in epoch
 * milliseconds. The grid and daubed-number arrays are flattened to comma-separated text on write
 * and parsed back on read, and populateGame turns one cursor row into a GamePlayed. addPlayedGame
 * replaces any row with the same key by deleting before inserting. deleteGame and getGameForClient
 * find rows by that same key pair.
 */
package com.garvabex.android.game.bingo.game.server.local.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garvabex.android.game.bingo.game.GamePlayed;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

public class GamePlayedDAO implements IGamePlayedDAO {
    private final SQLiteDatabase dbInstance;

    public GamePlayedDAO(SQLiteDatabase dbInstance) {
        this.dbInstance = dbInstance;
    }

    @Override
    public void addPlayedGame(GamePlayed game) {
        /* delete game first and reinsert instead of performing an update */
        deleteGame(game);

        ContentValues values = new ContentValues();

        values.put(COLUMN_NAME_GRID, convertIntArrayToString(game.grid));
        values.put(COLUMN_NAME_NUMBERS_DAUBED, convertIntArrayToString(game.numbersDaubed));
        // Stored as milliseconds so the same value can later be matched by getGameForClient and
        // deleteGame.
        values.put(COLUMN_NAME_WHEN, game.when.getTime());
        values.put(COLUMN_NAME_CLIENT_ID, game.clientId);
        values.put(COLUMN_NAME_DURATION, game.durationSecond);

        // Inserting Row
        dbInstance.insert(TABLE_NAME, null, values);
    }

    /**
     * Joins values with commas and no trailing separator: {5, 12, 3} gives "5,12,3"; a null or
     * empty array gives "".
     */
    private String convertIntArrayToString(int[] array) {
        StringBuilder result = new StringBuilder(150);

        for (int i = 0; array != null && i < array.length; i++) {
            result.append(array[i]);
            if (i < array.length - 1)
                result.append(',');
        }

        return result.toString();
    }

    private int[] convertStringToIntArray(String stringArray) {
        int[] result = null;

        // A null or empty string yields null, so an empty array saved earlier reads back as null,
        // not as a zero-length array.
        if (stringArray != null && stringArray.length() > 0) {
            String[] intParts = stringArray.split(",");
            result = new int[intParts.length];
            for (int i = 0; i < intParts.length; i++) {
                // A part that is not an integer makes Integer.valueOf throw NumberFormatException.
                result[i] = Integer.valueOf(intParts[i]);
            }
        }
        return result;
    }

    @Override
    public List<GamePlayed> getAllGamesForClient(String clientId) {
        List<GamePlayed> gamesList = new ArrayList<GamePlayed>();

        // The projection order fixes the indexes used in populateGame: 0 start time, 1 client ID,
        // 2 duration, 3 grid, 4 daubed numbers.
        Cursor cursor = dbInstance.query(TABLE_NAME, new String[] { COLUMN_NAME_WHEN, COLUMN_NAME_CLIENT_ID,
                        COLUMN_NAME_DURATION, COLUMN_NAME_GRID, COLUMN_NAME_NUMBERS_DAUBED },
                COLUMN_NAME_CLIENT_ID + "=?", new String[] { clientId }, null, null, null, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    GamePlayed game = populateGame(cursor);

                    gamesList.add(game);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        return gamesList;
    }

    @Override
    public GamePlayed getGameForClient(String clientId, long when) {
        GamePlayed game = null;
        // Matches the exact start time passed as a string argument and returns null when no row
        // matches; the primary key allows at most one row.
        Cursor cursor = dbInstance.query(TABLE_NAME, new String[] { COLUMN_NAME_WHEN, COLUMN_NAME_CLIENT_ID,
                        COLUMN_NAME_DURATION, COLUMN_NAME_GRID, COLUMN_NAME_NUMBERS_DAUBED },
                COLUMN_NAME_CLIENT_ID + "=? AND " + COLUMN_NAME_WHEN + "=?", new String[] { clientId, String.valueOf(when) }, null, null, null, null);

        if (cursor.moveToFirst()) {
            game = populateGame(cursor);
        }
        cursor.close();
        return game;
    }

    private GamePlayed populateGame(Cursor cursor) {
        // Index 0 holds the start time in milliseconds, turned back into a Date.
        GamePlayed game = new GamePlayed(cursor.getString(1), new Date(cursor.getLong(0)));
        game.durationSecond = cursor.getInt(2);
        game.grid = convertStringToIntArray(cursor.getString(3));
        game.numbersDaubed  = convertStringToIntArray(cursor.getString(4));
        return game;
    }

    @Override
    public void deleteGame(GamePlayed game) {
        dbInstance.delete(TABLE_NAME, COLUMN_NAME_CLIENT_ID + " = ? AND " + COLUMN_NAME_WHEN + " = ?",
                new String[] { game.clientId, String.valueOf(game.when.getTime()) });
    }
}
