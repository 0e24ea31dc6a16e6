/*
 * Checks that creating a playlist turns away three kinds of name, each with the same tip toast,
 * and that afterwards both the stored names and the shown rows hold only the playlist made
 * beforehand.
 */
package com.mivotro.offline.music.player;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.android.audio.player.activity.PrivacyActivity;
import com.android.audio.player.playlist.PlaylistManager;
import com.lalpha.offline.music.player.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class PlaylistRulesTest extends AppTest {

    // Creating a playlist refuses a blank name, an existing one and the favourites name with the
    // empty_exist_tip toast (ListsTest creates a new one).
    @Test
    public void createRefusesBlankExistingAndFavouriteNames() {
        Context app = RuntimeEnvironment.getApplication();
        // Created through the manager before the screen opens, so typing "Road" later hits a name
        // that already exists.
        PlaylistManager.getInstance().createPlaylist(app, "Road");
        PrivacyActivity playlists = ListsTest.openPlaylists(ListsTest.openQueue(library, tab(0)));
        RecyclerView list = (RecyclerView) playlists.findViewById(R.id.recyclerView);

        String[] refused = {"   ", "Road", playlists.getString(R.string.favourite)};
        for (int i = 0; i < refused.length; i++) {
            ListsTest.create(playlists, refused[i]);
            // One more toast per refused name, 1 then 2 then 3; the refused name itself is the
            // failure message.
            assertEquals(refused[i], i + 1, ShadowToast.shownToastCount());
            assertEquals(playlists.getString(R.string.empty_exist_tip), ShadowToast.getTextOfLatestToast());
        }
        assertEquals(Arrays.asList("Road"), ListsTest.names(app));
        // The favourites row heads the list although it is not among the stored names.
        assertEquals(Arrays.asList("Favourite / 0 songs", "Road / 0 songs"), rows(list));
    }
}
