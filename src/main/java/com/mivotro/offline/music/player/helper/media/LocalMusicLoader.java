/*
 * Queries the media store's external audio table once and copies each row into a Music, so callers
 * get a detached list that later media store changes do not alter.
 */
package com.mivotro.offline.music.player.helper.media;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.android.audio.player.bean.Music;

import java.util.ArrayList;

/**
 * 本地音乐加载
 */
public class LocalMusicLoader {

    // 专辑封面
    private static final Uri ALBUM_ART_URI = Uri.parse("content://media/external/audio/albumart");

    /**
     * Reads the audio tracks of the media store, only those marked as music when onlyMusic is
     * true. Never null: a missing provider or an empty store gives an empty list. The cover is
     * the album-art URI of the track's album, the url its file path.
     */
    public static ArrayList<Music> loadMusic(Context context, boolean onlyMusic) {
        ArrayList<Music> list = new ArrayList<>();
        String[] projection = {
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.ALBUM_ID,
                MediaStore.Audio.Media.DATA
        };
        // The flag value is passed as a bound argument: rows with IS_MUSIC 0 are left out, any
        // other value is kept.
        String selection = onlyMusic ? MediaStore.Audio.Media.IS_MUSIC + " != ?" : null;
        String[] selectionArgs = onlyMusic ? new String[]{"0"} : null;
        // Rows arrive in the provider's default audio sort order, not in file order.
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                projection, selection, selectionArgs, MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
        // query can return null when the provider is unavailable; the empty list is returned then
        // instead of failing.
        if (cursor == null) {
            return list;
        }
        try {
            // Columns are read by their place in the projection above.
            while (cursor.moveToNext()) {
                // Only a URI string, nothing is loaded: album id 7 gives the album-art URI with /7
                // appended, and all tracks of one album share that string.
                String cover = ContentUris.withAppendedId(ALBUM_ART_URI, cursor.getLong(4)).toString();
                list.add(new Music(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                        cursor.getString(3), cover, cursor.getString(5)));
            }
        } finally {
            cursor.close();
        }
        return list;
    }
}
