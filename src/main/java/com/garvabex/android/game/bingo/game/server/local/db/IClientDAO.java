/*
 * Defines the CLIENT table layout and its operations; BingoDatabaseHelper runs
 * CREATE_TABLE_REQUEST, and ClientDAO reads the columns by position in this declared order.
 */
package com.garvabex.android.game.bingo.game.server.local.db;

import com.garvabex.android.game.bingo.game.BingoClient;
import com.garvabex.android.game.bingo.game.interfaces.IBingoClientDBAccess;

import java.util.List;

public interface IClientDAO {

    String TABLE_NAME = "CLIENT";
    String COLUMN_NAME_ID = "ID";
    String COLUMN_NAME_NAME = "NAME";
    String COLUMN_NAME_IS_PLAYING = "IS_PLAYING";

    /**
     * ID is the primary key, so there is at most one row per client ID.
     */
    String CREATE_TABLE_REQUEST = "CREATE TABLE " + TABLE_NAME + " ("
            + COLUMN_NAME_ID + " TEXT PRIMARY KEY,"
            + COLUMN_NAME_NAME + " TEXT,"
            + COLUMN_NAME_IS_PLAYING + " INT" + ");";

    void addClient(IBingoClientDBAccess client);

    List<BingoClient> getAllClients();

    void deleteClient(IBingoClientDBAccess client);
}
