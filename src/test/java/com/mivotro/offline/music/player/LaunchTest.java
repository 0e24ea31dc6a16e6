/*
 * Checks the state the shared launch leaves behind: the player is stopped, and the songs tab lists
 * the three tracks sorted by title, each with its singer.
 */
package com.mivotro.offline.music.player;

import static org.junit.Assert.assertEquals;

import com.android.audio.player.MusicPlayer;

import org.junit.Test;

import java.util.Arrays;

public class LaunchTest extends AppTest {

    // The splash starts BridgeService, which binds PlayerService, and opens the library.
    @Test
    public void splashBindsThePlayerAndOpensTheLibrary() {
        assertEquals("_player_stopped_", MusicPlayer.getInstance().getPlayStatus());
        assertEquals(Arrays.asList("Evening Song / Alice", "Morning Song / Alice", "Night Song / Bob"), rows(tab(0)));
    }
}
