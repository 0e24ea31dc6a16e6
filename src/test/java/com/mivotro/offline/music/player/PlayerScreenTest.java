/*
 * Robolectric tests of the player screen, its More menu, and the artist and album detail screen.
 * Tracks are started from the library's songs tab, and screens are reached through the bottom bar
 * or tab rows. Buttons are then clicked and the results read from the views, MusicPlayer,
 * PreferenceUtil and PlaylistManager. Buttons wired only by android:onClick in layouts are found
 * with wiredTo, which walks the view tree and reads each click listener's handler name by
 * reflection.
 */
package com.mivotro.offline.music.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.audio.player.MusicPlayer;
import com.android.audio.player.activity.LocalMusicDetailActivity;
import com.android.audio.player.activity.MainActivity;
import com.android.audio.player.bean.Music;
import com.android.audio.player.playlist.PlaylistManager;
import com.android.audio.player.util.PreferenceUtil;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.lalpha.offline.music.player.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PlayerScreenTest extends AppTest {

    // The player screen shows the track and its progress, seeks, pauses, skips, cycles
    // and restores the play mode, and stores the favourite heart.
    @Test
    public void playerScreenShowsAndControlsTheTrack() {
        // The time fields read 00:01 of 00:03 after 1000 ms of playing Morning Song.
        MainActivity player = openPlayer("Morning Song");
        Context app = RuntimeEnvironment.getApplication();
        assertEquals("Morning Song / Alice", text(player, R.id.music_name) + " / " + text(player, R.id.singer_name));
        Host.idle(1000);
        assertEquals("00:01 / 00:03", text(player, R.id.start_time) + " / " + text(player, R.id.duration));

        SeekBar seekBar = (SeekBar) player.findViewById(R.id.seekbar_progress);
        // Moving the bar alone does not seek; onStopTrackingTouch does. One second later the
        // progress is below 1500, so the jump back to 0 took effect.
        seekBar.setProgress(0);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        Host.idle(1000);
        assertTrue(seekBar.getProgress() < 1500);

        View play = player.findViewById(R.id.play);
        // Play toggles: the first click pauses, the second resumes, and the button is selected
        // while playing; idle(0) lets each status change land.
        play.performClick();
        Host.idle(0);
        assertEquals("_player_paused_", MusicPlayer.getInstance().getPlayStatus());
        play.performClick();
        Host.idle(0);
        assertEquals("_player_playing_", MusicPlayer.getInstance().getPlayStatus());
        assertTrue(play.isSelected());

        // Next and previous have no id and are found by handler name; next from Morning Song goes
        // to Night Song, and previous comes back.
        wiredTo(player, "onPlayNext").performClick();
        Host.idle(0);
        assertEquals("Night Song", text(player, R.id.music_name));
        wiredTo(player, "onPlayPrevious").performClick();
        Host.idle(0);
        assertEquals("Morning Song", text(player, R.id.music_name));

        List<String> modes = new ArrayList<>();
        // Each click advances the mode and stores it under play_mode. The order single, random,
        // cycle, single shows the mode started at cycle and wraps after three steps.
        for (int i = 0; i < 4; i++) {
            player.findViewById(R.id.play_mode).performClick();
            modes.add(PreferenceUtil.getInstance().getString(app, "play_mode", null));
        }
        assertEquals(Arrays.asList("_player_mode_single_", "_player_mode_random_", "_player_mode_cycle_", "_player_mode_single_"), modes);

        // The heart stores the current track as a favourite by its id.
        player.findViewById(R.id.store).performClick();
        Music music = MusicPlayer.getInstance().getCurrentMusic();
        assertTrue(PlaylistManager.getInstance().isFavorite(app, music.getId()));

        // Reopened with the service back in cycle mode, the screen applies the stored single mode.
        MusicPlayer.getInstance().setPlayMode("_player_mode_cycle_");
        // Null keeps Morning Song current. The reopened screen shows the heart selected and,
        // having applied the stored single mode, keeps Morning Song on next.
        MainActivity again = openPlayer(null);
        assertTrue(again.findViewById(R.id.store).isSelected());
        wiredTo(again, "onPlayNext").performClick();
        Host.idle(0);
        assertEquals("Morning Song", text(again, R.id.music_name));
    }

    // The player screen's More menu adds the current track to a named playlist and shares it.
    @Test
    public void playerMoreAddsToPlaylistAndShares() {
        Context app = RuntimeEnvironment.getApplication();
        // Road exists before the screen opens, so the add dialog lists it after the favourite row.
        PlaylistManager.getInstance().createPlaylist(app, "Road");
        MainActivity player = openPlayer("Night Song");

        wiredTo(player, "More").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.addtoplaylist).performClick();
        Host.idle(0);
        RecyclerView lists = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView);
        List<String> names = new ArrayList<>();
        View road = null;
        // Collects the dialog rows' names and keeps the view named Road to click it.
        for (int i = 0; i < lists.getChildCount(); i++) {
            TextView name = (TextView) lists.getChildAt(i).findViewById(R.id.textview);
            names.add(name.getText().toString());
            if (name.getText().toString().equals("Road"))
                road = lists.getChildAt(i);
        }
        assertEquals(Arrays.asList(player.getString(R.string.favourite), "Road"), names);
        road.performClick();
        // The add takes effect without idling: Night Song is Road's first track right after the
        // click.
        assertEquals("Night Song", PlaylistManager.getInstance().getPlaylistMusic(app, "Road").get(0).getTitle());

        wiredTo(player, "More").performClick();
        Dialog more = ShadowDialog.getLatestDialog();
        more.findViewById(R.id.share).performClick();
        Intent share = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Night Song"));
    }

    // The artist tab's Alice opens her two tracks with random play under the blurred
    // header, whose big title scrolls away when it collapses; the album tab's group opens too.
    @Test
    public void groupDetailListsTheGroupAndPlaysAtRandom() {
        tapRow(tab(1), "Alice");
        LocalMusicDetailActivity artist = follow(library, LocalMusicDetailActivity.class);
        RecyclerView list = (RecyclerView) artist.findViewById(R.id.recyclerView);
        // The detail list's order is not fixed, so the rows are sorted before comparing.
        List<String> tracks = rows(list);
        tracks.sort(null);
        assertEquals(Arrays.asList("Evening Song / Alice", "Morning Song / Alice"), tracks);
        // The blurred header image arrives later, so waitFor polls until it is set.
        Host.waitFor(() -> blurred(artist));
        assertTrue(blurred(artist));
        AppBarLayout header = (AppBarLayout) artist.findViewById(R.id.appBarLayout);
        // Collapsing without animation, then idling 100 ms, must push the big title off screen and
        // leave the top title fully opaque.
        header.setExpanded(false, false);
        Host.idle(100);
        assertFalse(artist.findViewById(R.id.title).getGlobalVisibleRect(new Rect()));
        assertEquals(1f, artist.findViewById(R.id.topTitle).getAlpha(), 0f);
        // Random play picks one of the two listed tracks, so the check accepts either and also
        // requires the playing status.
        wiredTo(artist, "actionRandomPlay").performClick();
        Host.idle(0);
        Music music = MusicPlayer.getInstance().getCurrentMusic();
        assertTrue(tracks.contains(music.getTitle() + " / " + music.getSinger()));
        assertEquals("_player_playing_", MusicPlayer.getInstance().getPlayStatus());

        // The album tab's First Album row opens the same detail activity, whose header must also
        // become blurred.
        tapRow(tab(2), "First Album");
        LocalMusicDetailActivity album = follow(library, LocalMusicDetailActivity.class);
        Host.waitFor(() -> blurred(album));
        assertTrue(blurred(album));
    }

    /** Whether the header shows the image of its blur load (it has no placeholder of its own). */
    private static boolean blurred(Activity detail) {
        return ((ImageView) detail.findViewById(R.id.blurCover)).getDrawable() instanceof GlideBitmapDrawable;
    }

    /** Plays a track from the songs tab (none: keeps the current one) and opens the player screen from the bottom bar. */
    private MainActivity openPlayer(String title) {
        if (title != null)
            tapRow(tab(0), title);
        library.findViewById(R.id.playbottom).performClick();
        return follow(library, MainActivity.class);
    }

    /** The view of the activity whose android:onClick names the given handler. */
    static View wiredTo(Activity activity, String handler) {
        // The search starts at the decor view, so views anywhere in the window are found.
        View view = find(activity.getWindow().getDecorView(), handler);
        if (view == null)
            throw new AssertionError("no view wired to " + handler);
        return view;
    }

    private static View find(View view, String handler) {
        // Only DeclaredOnClickListener, the listener the platform builds for android:onClick,
        // carries the handler name, in its private field mMethodName, which is read by reflection.
        View.OnClickListener listener = shadowOf(view).getOnClickListener();
        if (listener != null && listener.getClass().getSimpleName().equals("DeclaredOnClickListener")) {
            try {
                Field name = listener.getClass().getDeclaredField("mMethodName");
                name.setAccessible(true);
                if (handler.equals(name.get(listener)))
                    return view;
            } catch (ReflectiveOperationException e) {
                // Reflection failures are rethrown unchecked, so the test stops with the cause
                // attached.
                throw new RuntimeException(e);
            }
        }
        // The search is depth-first over the children, and the first match in tree order wins;
        // null means no view in this branch is wired to the handler.
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), handler);
                if (found != null)
                    return found;
            }
        return null;
    }
}
