/*
 * Stands in for the device under Robolectric. It writes tracks to emulated external storage and
 * tells ShadowMediaPlayer each file's length, wires the app's services together, and drives the
 * main looper until the app reaches the library screen. AppTest calls reset, then wav for each
 * track, then launch. idle advances the looper clock by a set time, while waitFor polls a
 * condition for work posted from background threads.
 */
package com.mivotro.offline.music.player;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.android.audio.player.MusicPlayer;
import com.android.audio.player.effect.BassBoostManager;
import com.android.audio.player.effect.EqualizerEngine;
import com.android.audio.player.effect.VirtualizerManager;
import com.android.audio.player.event.PlayerEventBus;
import com.android.audio.player.service.PlayerService;
import com.android.audio.player.util.PreferenceUtil;
import com.android.audio.player.stub.MediaStoreStub;
import com.lalpha.offline.music.player.R;
import com.mivotro.offline.music.player.service.BridgeService;
import com.mivotro.offline.music.player.util.timer.SleepTimerController;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * The host's part under Robolectric, for the start command and the tests: it puts audio files on
 * external storage, answers the media store, gives MediaPlayer each file's duration, grants the
 * permissions, binds PlayerService to BridgeService and follows the splash screen.
 */
public final class Host {

    private Host() {
    }

    /**
     * Clears the app's singletons: Robolectric gives each test a new application but keeps the
     * classes, so a singleton would still hold the last test's service, context or listeners.
     */
    public static void reset() throws Exception {
        // Both PlaylistManager classes are named in full because they share a simple name.
        for (Class<?> type : new Class<?>[]{MusicPlayer.class, PlayerEventBus.class, PreferenceUtil.class,
                com.android.audio.player.util.PlaylistManager.class, com.android.audio.player.playlist.PlaylistManager.class,
                EqualizerEngine.class, BassBoostManager.class, VirtualizerManager.class, SleepTimerController.class}) {
            for (Field field : type.getDeclaredFields()) {
                // Only static fields whose type is the class itself, the singleton instance slots,
                // are set to null; other statics keep their values.
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    /** Copies a folder laid out Artist/Album/Title.ext to external storage. */
    public static void copyMusic(File from) throws IOException {
        File to = new File(Environment.getExternalStorageDirectory(), "Music");
        // Reads three levels: each entry under from must be an artist folder holding album
        // folders, which hold the track files.
        for (File artist : from.listFiles())
            for (File album : artist.listFiles())
                for (File track : album.listFiles()) {
                    File target = new File(to, artist.getName() + "/" + album.getName() + "/" + track.getName());
                    target.getParentFile().mkdirs();
                    // Files.copy without REPLACE_EXISTING throws if the target already exists, so
                    // copy only into storage that does not yet hold the track.
                    Files.copy(track.toPath(), target.toPath());
                    // Registers each copied track's duration so ShadowMediaPlayer has media info
                    // for its path.
                    addDuration(target);
                }
    }

    /** Writes a silent 8 kHz mono 8-bit WAV file of the given length under external storage. */
    public static File wav(String artist, String album, String title, int seconds) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), "Music/" + artist + "/" + album + "/" + title + ".wav");
        file.getParentFile().mkdirs();
        // One byte per sample at 8000 samples a second, so 3 seconds gives 24000 data bytes.
        int size = 8000 * seconds;
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeBytes("RIFF");
            // WAV fields are little-endian and DataOutputStream writes big-endian, hence every
            // reverseBytes. The RIFF size counts everything after its first 8 bytes: 36 header
            // bytes plus the data, 36 + size.
            out.writeInt(Integer.reverseBytes(36 + size));
            out.writeBytes("WAVEfmt ");
            // The fmt chunk is 16 bytes long: PCM format, one channel, 8000 Hz, 8000 bytes a
            // second, 1-byte blocks and 8 bits a sample.
            out.writeInt(Integer.reverseBytes(16));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeInt(Integer.reverseBytes(8000));
            out.writeInt(Integer.reverseBytes(8000));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeShort(Short.reverseBytes((short) 8));
            out.writeBytes("data");
            out.writeInt(Integer.reverseBytes(size));
            out.write(new byte[size]);
        }
        addDuration(file);
        return file;
    }

    /** MediaPlayer's duration: a WAV file's from its header (byte rate, data size), else 128 kbit/s. */
    private static void addDuration(File file) throws IOException {
        // Fallback for other files: bytes × 8 bits divided by 128 bits per ms gives milliseconds
        // at 128 kbit/s; for example, 16000 bytes gives 1000 ms.
        long duration = file.length() * 8 / 128;
        if (file.getName().toLowerCase().endsWith(".wav")) {
            try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
                in.seek(28);
                // Offsets 28 and 40 hold the byte rate and the data size in the 44-byte header
                // that wav writes, and the mask reads each as unsigned.
                long byteRate = Integer.reverseBytes(in.readInt()) & 0xffffffffL;
                in.seek(40);
                long dataSize = Integer.reverseBytes(in.readInt()) & 0xffffffffL;
                // For a 3-second file from wav this is 24000 × 1000 / 8000 = 3000 ms. A byte rate
                // of 0 throws ArithmeticException.
                duration = dataSize * 1000 / byteRate;
            }
        }
        // The duration is keyed by the absolute path, so the player must open the file by that
        // same path to find it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo((int) duration, 0));
    }

    /**
     * Starts the app as the phone does: permissions, media store, SplashActivity with BridgeService
     * bound to PlayerService, then LocalMusicActivity once the splash delay passes and the tracks
     * have loaded. With a screens folder, each screen reached is written there as a PNG.
     */
    public static LocalMusicActivity launch(File screens) throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        // Permissions are granted before any activity starts, so the app's permission checks see
        // them granted without a prompt.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        // MediaStoreStub answers queries to the media authority in place of the system media
        // store.
        Robolectric.setupContentProvider(MediaStoreStub.class, "media");
        PlayerService player = Robolectric.buildService(PlayerService.class).create().get();
        // Registers the created PlayerService's binder, so a bindService to that component
        // receives it.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayerService.class), player.onBind(null));

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Takes the service the splash started, which the next line runs as BridgeService, and
        // starts it; the binding registered above is what it gets.
        Intent bridge = shadowOf(app).getNextStartedService();
        Robolectric.buildService(BridgeService.class, bridge).create().startCommand(0, 1);
        if (screens != null)
            screenshot(splash, new File(screens, "splash.png"));
        // Runs 2 s of looper time to get past the splash delay, after which the splash has started
        // the library screen.
        idle(2000);
        Intent next = shadowOf(splash).getNextStartedActivity();
        final LocalMusicActivity activity = Robolectric.buildActivity(LocalMusicActivity.class, next).setup().get();
        // Loading finishes through work posted from background threads, so waitFor is used here
        // instead of a fixed idle.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.findViewById(R.id.layoutLoading).getVisibility() != View.VISIBLE;
            }
        });
        if (screens != null)
            screenshot(activity, new File(screens, "local_music.png"));
        return activity;
    }

    /** Runs the main looper's clock forward. */
    public static void idle(long millis) {
        // Runs the tasks due within the given time and moves the clock by it; idle(0) runs only
        // the tasks due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds, for work that background threads post. */
    public static void waitFor(Callable<Boolean> condition) {
        try {
            // Runs at most 500 rounds of a 10 ms real sleep followed by a looper idle, about 5 s.
            // If the condition never holds, the method just returns, and the caller's asserts fail
            // instead.
            for (int i = 0; i < 500 && !condition.call(); i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } catch (Exception e) {
            // An exception from the condition, or an interrupt during the sleep, is rethrown
            // unchecked.
            throw new RuntimeException(e);
        }
    }

    /** Draws the activity's window into a PNG file (the test class needs @GraphicsMode(NATIVE)). */
    public static void screenshot(Activity activity, File png) throws IOException {
        // idle(0) first lets posted layout finish so the window has its size.
        idle(0);
        View root = activity.getWindow().getDecorView();
        // The window must already have a width and height above zero, because Bitmap.createBitmap
        // rejects zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
