/*
 * Checks the library screen after the shared launch: group tabs, tab strip and pager, rotation,
 * tapping a song, shuffle and the bottom bar. status and bar run the looper before reading, so the
 * player's posted updates are visible. bar reports the bottom bar as shown or hidden, followed by
 * its title and singer.
 */
package com.mivotro.offline.music.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.audio.player.MusicPlayer;
import com.android.audio.player.activity.MainActivity;
import com.android.audio.player.util.PreferenceUtil;
import com.lalpha.offline.music.player.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

public class LibraryTest extends AppTest {

    private String status() {
        Host.idle(0);
        return MusicPlayer.getInstance().getPlayStatus();
    }

    private String bar() {
        Host.idle(0);
        View bar = library.findViewById(R.id.playbottom);
        return (bar.getVisibility() == View.VISIBLE ? "shown " : "hidden ")
                + ((TextView) bar.findViewById(R.id.music_name)).getText() + " / " + ((TextView) bar.findViewById(R.id.singer_name)).getText();
    }

    // The artist, album and folder tabs show one row per group with its track count (the
    // grid shows each album name whole), and the tab titles and the pager move together.
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void groupTabsAndPagerFollowTheTabs() {
        // Group tabs fill from background work, so the test waits until each one has its two group
        // rows.
        Host.waitFor(() -> tab(1).getChildCount() == 2 && tab(2).getChildCount() == 2 && tab(3).getChildCount() == 2);
        assertEquals(Arrays.asList("Alice / 2 songs", "Bob / 1 songs"), rows(tab(1)));
        assertEquals(Arrays.asList("First Album / 2 songs", "Second Album / 1 songs"), rows(tab(2)));
        for (int i = 0; i < 2; i++)
            assertEquals(0, ((TextView) tab(2).getChildAt(i).findViewById(R.id.title)).getLayout().getEllipsisCount(0));
        // The folder tab shows the album names because each track sits in Music/Artist/Album, so
        // its folder is its album folder.
        assertEquals(Arrays.asList("First Album / 2 songs", "Second Album / 1 songs"), rows(tab(3)));

        ViewPager pager = (ViewPager) library.findViewById(R.id.viewPager);
        ViewGroup tabs = (ViewGroup) library.findViewById(R.id.manager);
        assertEquals(4, tabs.getChildCount());
        // A click on the third tab moves the pager to page 2; setting the pager to 3 then checks
        // that the tabs follow the pager too.
        tabs.getChildAt(2).performClick();
        Host.idle(0);
        assertEquals(2, pager.getCurrentItem());
        pager.setCurrentItem(3);
        Host.idle(0);
        for (int i = 0; i < 4; i++) {
            ViewGroup tab = (ViewGroup) tabs.getChildAt(i);
            assertEquals("tab " + i, i == 3, tab.isSelected());
            // Only the selected tab is plain white, #ffffff; the others use #66ffffff, the same
            // white with lower alpha.
            assertEquals("tab " + i, Color.parseColor(i == 3 ? "#ffffff" : "#66ffffff"), ((TextView) tab.getChildAt(0)).getCurrentTextColor());
        }
    }

    // After the phone turns, the recreated screen's tabs, which the fragment manager
    // restores, show the tracks.
    @Test
    public void tabsShowTheTracksAgainWhenThePhoneTurns() {
        // A separate LocalMusicActivity is built so its controller can drive the configuration
        // change; library then points at the recreated one.
        ActivityController<LocalMusicActivity> screen = Robolectric.buildActivity(LocalMusicActivity.class).setup();
        // +land adds landscape to the current qualifiers, so the change below recreates the
        // activity.
        RuntimeEnvironment.setQualifiers("+land");
        // Robolectric recreates the activity but leaves its window unattached; a phone shows it.
        screen.configurationChange().visible();
        library = screen.get();
        // The restored tabs fill again through background work, so the test waits for 3 song rows
        // and 2 artist rows.
        Host.waitFor(() -> tab(0).getChildCount() == 3 && tab(1).getChildCount() == 2);
        assertEquals(Arrays.asList("Evening Song / Alice", "Morning Song / Alice", "Night Song / Bob"), rows(tab(0)));
        assertEquals(Arrays.asList("Alice / 2 songs", "Bob / 1 songs"), rows(tab(1)));
    }

    // A tap on a song row plays it, the bottom bar shows it, and its row is highlighted
    // with the moving bars.
    @Test
    public void tappingASongPlaysItAndHighlightsItsRow() {
        tapRow(tab(0), "Night Song");
        // 100 ms gives playback time to start before the status is read.
        Host.idle(100);
        assertEquals("_player_playing_", status());
        assertEquals("shown Night Song / Bob", bar());
        View row = row(tab(0), "Night Song");
        assertEquals(Color.parseColor("#ffa200"), ((TextView) row.findViewById(R.id.title)).getCurrentTextColor());
        ViewGroup run = (ViewGroup) row.findViewById(R.id.run);
        assertEquals(View.VISIBLE, run.getVisibility());
        // Exactly one child is added to run on the playing row.
        assertEquals(1, run.getChildCount());
        View other = row(tab(0), "Morning Song");
        assertEquals(Color.parseColor("#ffffff"), ((TextView) other.findViewById(R.id.title)).getCurrentTextColor());
        // The other rows keep white text and their run view GONE, so the highlight marks one row
        // only.
        assertEquals(View.GONE, other.findViewById(R.id.run).getVisibility());
    }

    // The songs tab's shuffle button stores random mode and starts a track.
    @Test
    public void shuffleAllStoresRandomModeAndPlays() {
        View songs = library.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":0").getView();
        songs.findViewById(R.id.floatbuttom).performClick();
        Host.idle(100);
        assertEquals("_player_mode_random_", PreferenceUtil.getInstance().getString(library, "play_mode", null));
        assertEquals("_player_playing_", status());
        // Random mode may start any track, so any of the three is accepted; the failure message
        // shows what the bar read.
        assertTrue(bar(), Arrays.asList("shown Evening Song / Alice", "shown Morning Song / Alice", "shown Night Song / Bob").contains(bar()));
    }

    // The library's bottom bar pauses and resumes, goes to the next track, and a tap on
    // the bar opens the player screen.
    @Test
    public void bottomBarPlaysPausesSkipsAndOpensThePlayer() {
        tapRow(tab(0), "Evening Song");
        Host.idle(100);
        View play = library.findViewById(R.id.play);
        // play is selected while playing and cleared while paused, so each click flips both the
        // player state and the selection.
        assertTrue(play.isSelected());
        play.performClick();
        assertEquals("_player_paused_", status());
        assertFalse(play.isSelected());
        play.performClick();
        assertEquals("_player_playing_", status());
        assertTrue(play.isSelected());

        ViewGroup bar = (ViewGroup) library.findViewById(R.id.playbottom);
        // The bar's last child moves to the next track: from Evening Song, the first row, it gives
        // Morning Song.
        bar.getChildAt(bar.getChildCount() - 1).performClick();
        Host.idle(100);
        assertEquals("Morning Song", MusicPlayer.getInstance().getCurrentMusic().getTitle());
        assertEquals("shown Morning Song / Alice", bar());

        // A click on the bar itself opens the player screen, which shows the current track's name.
        bar.performClick();
        assertEquals("Morning Song", ((TextView) follow(library, MainActivity.class).findViewById(R.id.music_name)).getText().toString());
    }
}
