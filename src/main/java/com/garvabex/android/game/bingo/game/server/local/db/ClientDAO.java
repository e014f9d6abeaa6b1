/*
 * Stores and reads bingo clients in the CLIENT table through the database handle given at
 * construction. addClient first calls deleteClient on the same ID and then inserts, so saving an
 * existing client replaces its row rather than colliding with the ID primary key. getAllClients
 * rebuilds a BingoClient from each row.
 */
package com.garvabex.android.game.bingo.game.server.local.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garvabex.android.game.bingo.game.BingoClient;
import com.garvabex.android.game.bingo.game.interfaces.IBingoClientDBAccess;

import java.util.ArrayList;
import java.util.List;

public class ClientDAO implements IClientDAO {

    private final SQLiteDatabase dbInstance;

    public ClientDAO(SQLiteDatabase dbInstance) {
        this.dbInstance = dbInstance;
    }

    @Override
    public void addClient(IBingoClientDBAccess client) {
        /* delete client first and reinsert instead of performing an update */
        deleteClient(client);

        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME_ID, client.getId());
        values.put(COLUMN_NAME_NAME, client.getName());
        // The playing flag is stored as 1 or 0 and read back as true for any nonzero value.
        values.put(COLUMN_NAME_IS_PLAYING, (client.isPlaying() ? 1 : 0));

        // Inserting Row
        dbInstance.insert(TABLE_NAME, null, values);
    }

    @Override
    public List<BingoClient> getAllClients() {
        List<BingoClient> clientsList = new ArrayList<>();

        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_NAME;
        // The column indexes below rely on SELECT * returning ID, NAME, IS_PLAYING in the order
        // given by CREATE_TABLE_REQUEST.
        Cursor cursor = dbInstance.rawQuery(selectQuery, null);

        // Looping through all rows and adding to list
        BingoClient client;
        // On an empty table moveToFirst is false and an empty list is returned.
        if (cursor.moveToFirst()) {
            do {
                client = new BingoClient(cursor.getString(0), cursor.getString(1), cursor.getInt(2) != 0);
                // Adding client to list
                clientsList.add(client);
            } while (cursor.moveToNext());
        }
        cursor.close();

        // Returning client list
        return clientsList;
    }

    @Override
    public void deleteClient(IBingoClientDBAccess client) {
        // Matches on ID only; an ID with no row removes nothing.
        dbInstance.delete(TABLE_NAME, COLUMN_NAME_ID + " = ?", new String[] { client.getId() });
    }
}
