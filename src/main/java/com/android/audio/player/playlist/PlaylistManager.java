/*
 * Stores user playlists and favourite songs in a local SQLite database and reads them back as
 * Music lists. Each public method takes a Context only so the database can be opened on first use,
 * then runs a single query, insert or delete. Songs are copied whole into playlist_music and
 * favorite_music, so a saved list does not depend on the media store still holding the track. A
 * playlist is tied to its songs only by the name text, and every read orders rows by rowid, which
 * is insertion order.
 */
package com.android.audio.player.playlist;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.android.audio.player.bean.Music;

import java.util.ArrayList;

/**
 *
 * 自建播放列表与收藏（SQLite 持久化）
 *
 */
public class PlaylistManager {

    // 单例实例对象
    private static PlaylistManager instance = null;

    /**
     * Created on the first getDatabase call and kept for the process; SQLiteOpenHelper caches the
     * open database, so each later getWritableDatabase call reuses one connection.
     */
    private DbHelper helper = null;

    // 私有化构造器【单例】
    private PlaylistManager() { }

    // 获取实例对象【单例】
    public static PlaylistManager getInstance() {
        // Double-checked creation: the outer check skips the lock once the instance exists, and
        // the inner one stops two threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (PlaylistManager.class) {
                if (instance == null) {
                    instance = new PlaylistManager();
                }
            }
        }
        return instance;
    }

    // 数据库（用应用上下文创建）
    private synchronized SQLiteDatabase getDatabase(Context context) {
        // The application context is kept instead of the caller's, so the helper, which lives as
        // long as this singleton, holds no Activity.
        if (helper == null) {
            helper = new DbHelper(context.getApplicationContext());
        }
        return helper.getWritableDatabase();
    }

    // 获取全部自建列表（不含收藏），按创建顺序；每次返回新的列表
    public ArrayList<Playlist> getPlaylists(Context context) {
        ArrayList<Playlist> playlists = new ArrayList<Playlist>();
        // With rowid ordering a name that is deleted and created again goes to the end, because a
        // new row always gets a rowid above the current maximum.
        Cursor cursor = getDatabase(context).query("playlist", new String[]{"name"}, null, null, null, null, "rowid");
        try {
            while (cursor.moveToNext()) {
                playlists.add(new Playlist(cursor.getString(0)));
            }
        } finally {
            cursor.close();
        }
        return playlists;
    }

    // 列表是否已存在
    public boolean playlistExists(Context context, String name) {
        // name is the primary key, so at most one row can match and moveToFirst is true exactly
        // when it exists; the finally block closes the cursor after the return value is taken.
        Cursor cursor = getDatabase(context).query("playlist", new String[]{"name"}, "name=?", new String[]{name}, null, null, null);
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    // 新建列表
    public void createPlaylist(Context context, String name) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        // Creating an existing name is a silent no-op: the primary key rejects the row,
        // CONFLICT_IGNORE swallows the conflict, and the list keeps its first position.
        getDatabase(context).insertWithOnConflict("playlist", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    // 删除列表及其歌曲
    public void deletePlaylist(Context context, String name) {
        // Songs are deleted before the playlist row; both deletes match by name only, so songs
        // stored under a name that has no playlist row are cleared too.
        SQLiteDatabase db = getDatabase(context);
        db.delete("playlist_music", "playlist=?", new String[]{name});
        db.delete("playlist", "name=?", new String[]{name});
    }

    // 获取列表歌曲，按加入顺序
    public ArrayList<Music> getPlaylistMusic(Context context, String name) {
        // An unknown name gives an empty list, not null.
        return readMusic(getDatabase(context).query("playlist_music", MUSIC_COLUMNS, "playlist=?", new String[]{name}, null, null, "rowid"));
    }

    // 加入列表（同一 id 只保留一条）
    public void addToPlaylist(Context context, String name, Music music) {
        // The key is (playlist, id): a song may sit in many playlists, but adding it again to the
        // same one is ignored and keeps the first row, with its position and stored fields.
        ContentValues values = toValues(music);
        values.put("playlist", name);
        getDatabase(context).insertWithOnConflict("playlist_music", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    // 从列表移除
    public void removeFromPlaylist(Context context, String name, String id) {
        // Matches both name and id, so the same song stays in other playlists and in favourites.
        getDatabase(context).delete("playlist_music", "playlist=? AND id=?", new String[]{name, id});
    }

    // 获取收藏歌曲，按收藏顺序
    public ArrayList<Music> getFavoriteMusic(Context context) {
        return readMusic(getDatabase(context).query("favorite_music", MUSIC_COLUMNS, null, null, null, null, "rowid"));
    }

    // 是否已收藏
    public boolean isFavorite(Context context, String id) {
        Cursor cursor = getDatabase(context).query("favorite_music", new String[]{"id"}, "id=?", new String[]{id}, null, null, null);
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    // 收藏（同一 id 只保留一条）
    public void addFavorite(Context context, Music music) {
        // A second add of the same id keeps the first row and its place in the order; stored
        // title, cover or url are not refreshed.
        getDatabase(context).insertWithOnConflict("favorite_music", null, toValues(music), SQLiteDatabase.CONFLICT_IGNORE);
    }

    // 取消收藏
    public void removeFavorite(Context context, String id) {
        // Removes only the favourite; copies of the song in playlists stay.
        getDatabase(context).delete("favorite_music", "id=?", new String[]{id});
    }

    /**
     * Order matters: readMusic reads columns by position and hands them to the Music constructor
     * in this order.
     */
    private static final String[] MUSIC_COLUMNS = {"id", "title", "singer", "album", "cover", "url"};

    /**
     * Keys must match the column names of both song tables.
     */
    private static ContentValues toValues(Music music) {
        ContentValues values = new ContentValues();
        values.put("id", music.getId());
        values.put("title", music.getTitle());
        values.put("singer", music.getSinger());
        values.put("album", music.getAlbum());
        values.put("cover", music.getCover());
        values.put("url", music.getUrl());
        return values;
    }

    /**
     * Takes ownership of the cursor and always closes it, even if building a Music throws, so
     * callers must not touch it afterwards.
     */
    private static ArrayList<Music> readMusic(Cursor cursor) {
        ArrayList<Music> list = new ArrayList<Music>();
        try {
            while (cursor.moveToNext()) {
                list.add(new Music(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                        cursor.getString(3), cursor.getString(4), cursor.getString(5)));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * Opens playlist.db at schema version 1; onCreate runs only when the file does not exist yet
     * and creates all three tables together.
     */
    private static class DbHelper extends SQLiteOpenHelper {

        DbHelper(Context context) {
            super(context, "playlist.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE playlist (name TEXT PRIMARY KEY)");
            // This composite key is what lets the CONFLICT_IGNORE inserts drop a repeated song
            // within one playlist while allowing it in others.
            db.execSQL("CREATE TABLE playlist_music (playlist TEXT, id TEXT, title TEXT, singer TEXT, album TEXT, cover TEXT, url TEXT, PRIMARY KEY (playlist, id))");
            db.execSQL("CREATE TABLE favorite_music (id TEXT PRIMARY KEY, title TEXT, singer TEXT, album TEXT, cover TEXT, url TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
