/*
 * Recursively walks the external storage root, collects audio file paths by extension and reports
 * each one through ScanCallback, then passes the whole batch to MediaScannerConnection so the
 * media store indexes them. The per-file callbacks run on the worker thread; the completion and
 * stop callbacks run on the main thread.
 */
package com.mivotro.offline.music.player.util;

import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Environment;

import com.mivotro.offline.music.player.application.App;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Walks external storage for audio files on a background thread. Each file found is reported
 * with its path and the running count, and all of them are handed to the media scanner.
 */
public class MediaScanTask extends AsyncTask<Void, Void, Void> {

    public interface ScanCallback {
        // called on the scanning thread
        void onScanPath(String path);
        // called on the scanning thread
        void onScanCount(int num);
        void onScanComplete();
        // called on the main thread after cancel
        void onScanStopped();
    }

    private static final String[] AUDIO_EXTENSIONS = {".mp3", ".wav", ".ogg", ".m4a", ".aac", ".flac", ".amr", ".wma", ".mid", ".midi", ".opus", ".3gp"};

    private final ScanCallback callback;
    /**
     * Filled only by the worker thread; an AsyncTask runs once, so each scan needs a new task.
     */
    private final ArrayList<String> paths = new ArrayList<>();

    public MediaScanTask(ScanCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        scan(Environment.getExternalStorageDirectory());
        if (!paths.isEmpty()) {
            // scanFile returns at once and indexes in the background, so onScanComplete means the
            // walk is done, not that the media store has the files yet; null MIME types let the
            // scanner infer them.
            MediaScannerConnection.scanFile(App.getInstance(), paths.toArray(new String[paths.size()]), null, null);
        }
        return null;
    }

    private void scan(File dir) {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File file : files) {
            // Checked for every entry, so a cancel ends the walk quickly at any depth;
            // doInBackground still hands the paths found so far to the scanner.
            if (isCancelled()) return;
            if (file.isDirectory()) {
                scan(file);
            } else if (isAudio(file.getName())) {
                paths.add(file.getAbsolutePath());
                callback.onScanPath(file.getAbsolutePath());
                // The count is taken after the add, so the first file reports 1.
                callback.onScanCount(paths.size());
            }
        }
    }

    private static boolean isAudio(String name) {
        // Lower-casing with Locale.US makes the match case-insensitive in every locale, so
        // SONG.MP3 counts.
        String lower = name.toLowerCase(Locale.US);
        for (String ext : AUDIO_EXTENSIONS) {
            if (lower.endsWith(ext)) return true;
        }
        return false;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        callback.onScanComplete();
    }

    @Override
    protected void onCancelled() {
        callback.onScanStopped();
    }
}
