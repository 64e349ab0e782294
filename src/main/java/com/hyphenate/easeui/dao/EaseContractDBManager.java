/*
 * Stores chat contacts in one SQLite table through a lazily created open helper, with contract_id
 * as the primary key. insertContract writes every entity field, and getContract reads one row back
 * into a new entity, so together they act as a put and get from chat id to contact.
 */
package com.hyphenate.easeui.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The chat contact store: one SQLite table keyed by the chat id; inserting a known chat id replaces its entry.
 */
public class EaseContractDBManager {
    private static final String TABLE = "ease_contract";
    private static final EaseContractDBManager INSTANCE = new EaseContractDBManager();
    private DBHelper helper;

    public static EaseContractDBManager getInstance() {
        return INSTANCE;
    }

    /**
     * The helper is made once, from the application context so no activity is held. synchronized
     * keeps two threads from creating two helpers, and getWritableDatabase creates the table on
     * first use.
     */
    private synchronized SQLiteDatabase db(Context context) {
        if (helper == null) {
            helper = new DBHelper(context.getApplicationContext());
        }
        return helper.getWritableDatabase();
    }

    public void insertContract(Context context, EaseContractEntity entity) {
        ContentValues values = new ContentValues();
        values.put("contract_id", entity.getContractId());
        values.put("user_id", entity.getUserId());
        values.put("nick_name", entity.getNickName());
        values.put("avatar", entity.getAvatar());
        values.put("type", entity.getType());
        // REPLACE deletes any row with the same contract_id before inserting, so unset fields
        // overwrite stored ones. Saving an entity with only an id and a nick name leaves user_id
        // and avatar null and type 0.
        db(context).insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The contact with this chat id, or null. */
    public EaseContractEntity getContract(Context context, String contractId) {
        // The chat id is bound as an argument, not pasted into the SQL, and the primary key allows
        // at most one matching row.
        try (Cursor cursor = db(context).rawQuery("SELECT user_id, nick_name, avatar, type FROM " + TABLE + " WHERE contract_id = ?",
                new String[]{contractId})) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            EaseContractEntity entity = new EaseContractEntity();
            entity.setContractId(contractId);
            entity.setUserId(cursor.getString(0));
            entity.setNickName(cursor.getString(1));
            entity.setAvatar(cursor.getString(2));
            entity.setType(cursor.getInt(3));
            return entity;
        }
    }

    private static class DBHelper extends SQLiteOpenHelper {
        DBHelper(Context context) {
            super(context, "ease_contract.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (contract_id TEXT PRIMARY KEY, user_id TEXT, nick_name TEXT, avatar TEXT, type INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
