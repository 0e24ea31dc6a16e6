/*
 * Builds a fresh in-memory cursor on every query by walking external storage, numbering _ID by
 * sorted position and ALBUM_ID by first-seen folder.
 */
package com.android.audio.player.stub;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the device's media store, which Robolectric does not have. The tests and the start
 * command register it under the "media" authority. It answers queries on
 * MediaStore.Audio.Media.EXTERNAL_CONTENT_URI from the audio files under external storage, one row
 * per file: title from the file name without extension, album from its folder, artist from the
 * folder above, DATA the path, one ALBUM_ID per folder, DURATION 0, IS_MUSIC 1. Rows come in title
 * order. Every row is music, so a selection (the loader's IS_MUSIC != 0) is ignored: it holds for
 * all rows. Other URIs get no cursor; nothing is written.
 */
public class MediaStoreStub extends ContentProvider {

    private static final String[] EXTENSIONS = {".mp3", ".wav", ".m4a", ".ogg", ".flac", ".aac", ".wma", ".amr", ".opus"};

    private static final String[] ALL_COLUMNS = {
            MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.IS_MUSIC
    };

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (!MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.equals(uri)) {
            return null;
        }
        List<File> files = new ArrayList<>();
        collect(Environment.getExternalStorageDirectory(), files);
        // Sorts by file name, extension included, and ignores the sortOrder argument, whereas the
        // real media store applies it.
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });

        String[] columns = projection != null ? projection : ALL_COLUMNS;
        MatrixCursor cursor = new MatrixCursor(columns);
        Map<String, Long> albumIds = new HashMap<>();
        for (int i = 0; i < files.size(); i++) {
            File file = files.get(i);
            File folder = file.getParentFile();
            Long albumId = albumIds.get(folder.getPath());
            if (albumId == null) {
                albumId = (long) albumIds.size() + 1;
                albumIds.put(folder.getPath(), albumId);
            }
            String name = file.getName();
            Object[] row = new Object[columns.length];
            for (int c = 0; c < columns.length; c++) {
                switch (columns[c]) {
                    case MediaStore.Audio.Media._ID:
                        // _ID is the sorted position plus one, so IDs shift when files are added;
                        // the real store keeps one ID per file.
                        row[c] = (long) i + 1;
                        break;
                    case MediaStore.Audio.Media.TITLE:
                        row[c] = name.substring(0, name.lastIndexOf('.'));
                        break;
                    case MediaStore.Audio.Media.ARTIST:
                        row[c] = folder.getParentFile().getName();
                        break;
                    case MediaStore.Audio.Media.ALBUM:
                        row[c] = folder.getName();
                        break;
                    case MediaStore.Audio.Media.ALBUM_ID:
                        row[c] = albumId;
                        break;
                    case MediaStore.Audio.Media.DATA:
                        row[c] = file.getPath();
                        break;
                    case MediaStore.Audio.Media.DURATION:
                        row[c] = 0L;
                        break;
                    case MediaStore.Audio.Media.IS_MUSIC:
                        row[c] = 1;
                        break;
                    default:
                        break;
                }
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    // Adds the audio files found under dir, at any depth.
    private static void collect(File dir, List<File> files) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                collect(child, files);
            } else {
                String name = child.getName().toLowerCase();
                for (String extension : EXTENSIONS) {
                    if (name.endsWith(extension)) {
                        files.add(child);
                        break;
                    }
                }
            }
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
