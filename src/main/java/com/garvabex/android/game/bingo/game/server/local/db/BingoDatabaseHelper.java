/*
 * Opens the SQLite file bingo.db and owns its schema, creating the client, server and played-game
 * tables from the DDL strings held by the three DAO interfaces. initDAOs calls
 * getWritableDatabase, which runs onCreate or onUpgrade as needed. It then stores one DAO per
 * table in static fields that other code reads, such as ServerDAO.getServer, so it must run before
 * those fields are used.
 */
package com.garvabex.android.game.bingo.game.server.local.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class BingoDatabaseHelper extends SQLiteOpenHelper {
    private static String TAG = BingoDatabaseHelper.class.getSimpleName();

    public static final int DATABASE_VERSION = 7;
    public static final String DATABASE_NAME = "bingo.db";

    /**
     * Null until initDAOs runs; after that all three wrap the same open database.
     */
    public static ClientDAO clientDao;
    public static GamePlayedDAO gamePlayedDao;
    public static ServerDAO serverDao;

    public void initDAOs() {
        clientDao = new ClientDAO(getWritableDatabase());
        serverDao = new ServerDAO(getWritableDatabase());
        gamePlayedDao = new GamePlayedDAO(getWritableDatabase());
    }

    public BingoDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A failure here is only logged, so the database can be left without some of its tables.
        try {
            db.execSQL(IClientDAO.CREATE_TABLE_REQUEST);
            db.execSQL(IServerDAO.CREATE_TABLE_REQUEST);
            db.execSQL(IGamePlayedDAO.CREATE_TABLE_REQUEST);

        } catch (Exception e) {
            Log.e(TAG, "Unable to create database tables", e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops all three tables before onCreate rebuilds them, so stored
        // clients, servers and games are lost.
        db.execSQL("DROP TABLE IF EXISTS " + IClientDAO.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + IServerDAO.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + IGamePlayedDAO.TABLE_NAME);
        onCreate(db);
    }

}
