/*
 * Declares the GAME_PLAYED table and its access methods; the composite key of start date and
 * client ID lets one client have many games, but only one per start time.
 */
package com.garvabex.android.game.bingo.game.server.local.db;

import com.garvabex.android.game.bingo.game.GamePlayed;

import java.util.List;

public interface IGamePlayedDAO {

    String TABLE_NAME = "GAME_PLAYED";
    /**
     * Holds epoch milliseconds from Date.getTime, not a formatted date.
     */
    String COLUMN_NAME_WHEN = "START_DATE";
    String COLUMN_NAME_CLIENT_ID = "CLIENT_ID";
    String COLUMN_NAME_DURATION = "DURATION_SECOND";
    String COLUMN_NAME_GRID = "GRID";
    String COLUMN_NAME_NUMBERS_DAUBED = "NUMBERS_DAUBED";

    /**
     * GRID and NUMBERS_DAUBED are TEXT because GamePlayedDAO stores its int arrays as
     * comma-separated strings.
     */
    String CREATE_TABLE_REQUEST = "CREATE TABLE " + TABLE_NAME + " ("
            + COLUMN_NAME_WHEN + " INT,"
            + COLUMN_NAME_CLIENT_ID + " TEXT,"
            + COLUMN_NAME_DURATION + " INT, "
            + COLUMN_NAME_GRID + " TEXT, "
            + COLUMN_NAME_NUMBERS_DAUBED + " TEXT, "
            + "PRIMARY KEY(" + COLUMN_NAME_WHEN + "," + COLUMN_NAME_CLIENT_ID + ")" + ");";

    void addPlayedGame(GamePlayed game);

    List<GamePlayed> getAllGamesForClient(String clientId);

    GamePlayed getGameForClient(String clientId, long when);

    void deleteGame(GamePlayed game);
}
