/*
 * Stores key-value settings in a local SQLite file, with one table per URI. The table name is the
 * URI's last path segment, and each row pairs a keyTitle with a keyStatus. Every operation creates
 * its table on demand rather than in onCreate, so a new URI needs no schema change.
 */
package com.android.audio.player.data.config;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.Map;

/**
 *
 * 设置项存储：表名取 uri 的最后一段，列 keyTitle（键）、keyStatus（值）
 *
 */
public class ConfigStore extends SQLiteOpenHelper {

    public ConfigStore(Context context) {
        super(context, "config.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // 打开数据库，并建好 uri 对应的表
    private SQLiteDatabase open(Uri uri) {
        SQLiteDatabase db = getWritableDatabase();
        // For a URI ending in /ConfigSwitch, this creates table ConfigSwitch if it is missing,
        // before any query, insert or update touches it.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + uri.getLastPathSegment() + " (keyTitle TEXT, keyStatus TEXT)");
        return db;
    }

    // 查询首行首列的值，没有则返回 null
    public String queryValue(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = open(uri).query(uri.getLastPathSegment(), projection, selection, selectionArgs, null, null, sortOrder);
        try {
            // Reads column 0, so the first entry of projection decides which column comes back.
            // When no row matches, the result is null.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    // 插入：每项的键为 keyTitle，值为 keyStatus
    public void insert(Uri uri, Map<String, String> map) {
        SQLiteDatabase db = open(uri);
        for (Map.Entry<String, String> entry : map.entrySet()) {
            ContentValues values = new ContentValues();
            values.put("keyTitle", entry.getKey());
            values.put("keyStatus", entry.getValue());
            // Rows are appended without looking for an existing key, so inserting one key twice
            // leaves two rows, and queryValue returns whichever comes first.
            db.insert(uri.getLastPathSegment(), null, values);
        }
    }

    // 更新：条件未命中任何行时插入该项
    public void updateValues(Uri uri, Map<String, String> map, String where, String[] args) {
        SQLiteDatabase db = open(uri);
        for (Map.Entry<String, String> entry : map.entrySet()) {
            ContentValues values = new ContentValues();
            values.put("keyTitle", entry.getKey());
            values.put("keyStatus", entry.getValue());
            // The same where and args apply to every entry, so each entry rewrites the same rows
            // and the last entry wins. An entry that matches nothing is inserted as a new row.
            if (db.update(uri.getLastPathSegment(), values, where, args) == 0) {
                db.insert(uri.getLastPathSegment(), null, values);
            }
        }
    }
}
