/*
 * Robolectric tests of the playback rules in MusicPlayer: next and previous follow the play mode,
 * and a track change cuts or cross-fades by the fade time stored from the settings fade page. They
 * also check that pause stops both tracks of a fade and that the queue copies its list. A create
 * listener records every ShadowMediaPlayer, so playing() can report each started player's volume
 * by data source.
 */
package com.mivotro.offline.music.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.android.audio.player.MusicPlayer;
import com.lalpha.offline.music.player.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The rules playback rests on: the play modes, the fade time, pause in a fade and the queue's own list. */
public class PlaybackRulesTest extends AppTest {

    /**
     * Every MediaPlayer shadow created during the test, in creation order, including stopped ones.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private DataSource longSong;

    /** Adds a 10-second track (listed second) and records every MediaPlayer the service makes. */
    @Before
    @Override
    public void launch() throws Exception {
        // The 10-second track is written before launch so the library includes it, and it outlasts
        // a 3 s fade; its data source is kept to look up its volume in playing().
        longSong = DataSource.toDataSource(Host.wav("Carol", "Long Album", "Long Song", 10).getAbsolutePath());
        // The listener is set before super.launch so that players created while the app starts are
        // recorded too.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        super.launch();
    }

    // Cycle wraps next from the last track to the first and previous back; single repeats the
    // track; random plays tracks of the list, not always the same one.
    @Test
    public void nextAndPreviousFollowThePlayMode() {
        MusicPlayer player = MusicPlayer.getInstance();
        // Night Song is last of Evening, Long, Morning and Night, so in cycle mode next wraps to
        // Evening Song and previous wraps back.
        tapRow(tab(0), "Night Song");
        player.setPlayMode("_player_mode_cycle_");
        player.next();
        assertEquals("Evening Song", title());
        player.previous();
        assertEquals("Night Song", title());

        player.setPlayMode("_player_mode_single_");
        player.next();
        assertEquals("Night Song", title());

        // Thirty draws make it unlikely that random picks one track every time; the check needs
        // only more than one distinct title, all from the four tracks.
        player.setPlayMode("_player_mode_random_");
        Set<String> seen = new HashSet<>();
        for (int i = 0; i < 30; i++) {
            player.next();
            seen.add(title());
        }
        assertTrue(seen.toString(), seen.size() > 1
                && Arrays.asList("Evening Song", "Long Song", "Morning Song", "Night Song").containsAll(seen));
    }

    // Fade "0" (set on the fade page) cuts: the old track stops at once. Fade "3000": the old one
    // keeps playing, fading, and stops after about 3 s of clock.
    @Test
    public void trackChangeCutsOrFadesByTheStoredFadeTime() {
        // With fade off, next from Evening Song goes to Long Song, and the only started player is
        // Long Song at volume 1, so the old player stopped at once.
        storeFade(R.id.off);
        tapRow(tab(0), "Evening Song");
        MusicPlayer.getInstance().next();
        assertEquals(Collections.singletonMap(longSong, 1f), playing());

        // With 3000 stored, next from Long Song goes to Morning Song. At 2500 ms both players are
        // started and the old volume is between 0 and 0.5. After 700 ms more (3200 ms, past 3000),
        // Long Song is no longer started and one player remains.
        storeFade(R.id.three_all);
        MusicPlayer.getInstance().next();
        Host.idle(2500);
        Map<DataSource, Float> both = playing();
        assertEquals(2, both.size());
        assertTrue("old volume " + both.get(longSong), both.get(longSong) > 0f && both.get(longSong) < 0.5f);
        Host.idle(700);
        assertFalse(playing().containsKey(longSong));
        assertEquals(1, playing().size());
    }

    // Pause in the middle of a cross-fade silences the outgoing track as well as the new one.
    @Test
    public void pauseDuringAFadeSilencesBothTracks() {
        storeFade(R.id.three_all);
        tapRow(tab(0), "Evening Song");
        // At 1000 ms into a 3000 ms fade both players are started, so pause has two to silence.
        MusicPlayer.getInstance().next();
        Host.idle(1000);
        assertEquals(2, playing().size());
        MusicPlayer.getInstance().pause();
        assertEquals(Collections.emptyMap(), playing());
    }

    // The player keeps its own copy of the list it is given: a second search refills the search
    // screen's list, and the queue and Next stay with the first search's tracks.
    @Test
    public void queueKeepsItsListWhenTheCallersListChanges() {
        SettingsTest.tap(library, "Search");
        SearchActivity search = follow(library, SearchActivity.class);
        // Searching "alice" lists Evening and Morning Song, and tapping Morning Song gives that
        // list to the player. The later "carol" search refills the same result list, yet the queue
        // keeps the first two tracks and next goes to Evening Song, not Long Song.
        ListsTest.search(search, "alice", false);
        tapRow((RecyclerView) search.findViewById(R.id.recyclerView), "Morning Song");
        ListsTest.search(search, "carol", false);
        assertEquals(Arrays.asList("Evening Song", "Morning Song"), ListsTest.titles(MusicPlayer.getInstance().getPlaylist()));
        MusicPlayer.getInstance().next();
        assertEquals("Evening Song", title());
    }

    private static String title() {
        return MusicPlayer.getInstance().getCurrentMusic().getTitle();
    }

    /** Taps a row of the Settings fade page. */
    private static void storeFade(int row) {
        // Opening the settings detail activity on its fade page and tapping a row stores the fade
        // time as a side effect; the activity is then discarded.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingDetailActivity.class)
                .putExtra("_page_type_", "_page_type_fade_");
        Robolectric.buildActivity(SettingDetailActivity.class, intent).setup().get().findViewById(row).performClick();
    }

    /** The volume of each playing MediaPlayer, by the file it plays. */
    private Map<DataSource, Float> playing() {
        // Only started players count, keyed by data source with the left volume as the value; two
        // started players on one source would collapse into one entry.
        Map<DataSource, Float> playing = new HashMap<>();
        for (ShadowMediaPlayer player : players)
            if (player.getState() == ShadowMediaPlayer.State.STARTED)
                playing.put(player.getDataSource(), player.getLeftVolume());
        return playing;
    }
}
