/*
 * Robolectric tests of the app's list screens: search, the play queue, the playlists screen with
 * its detail lists, the add-to-playlist dialog and a song row's More menu. Each test starts from
 * the library activity and its tabs, inherited from AppTest, and drives real views with clicks. It
 * then checks both the rows on screen and the stores behind them: MusicPlayer's queue,
 * PlaylistManager's favourites and playlists, and the files on disk. The static helpers at the end
 * chain navigation steps in the order the screens need, such as playing a track before opening the
 * player screen. PlaybackRulesTest reuses search and titles.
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
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.android.audio.player.MusicPlayer;
import com.android.audio.player.activity.LocalMusicDetailActivity;
import com.android.audio.player.activity.MainActivity;
import com.android.audio.player.activity.PrivacyActivity;
import com.android.audio.player.bean.Music;
import com.android.audio.player.playlist.PlaylistManager;
import com.lalpha.offline.music.player.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ListsTest extends AppTest {

    // Search by title or singer in any case, a blank key starts nothing, no match toasts;
    // a tapped result plays; a track without a singer is found by its title.
    @Test
    public void searchListsMatchesAndPlaysATappedResult() {
        // The search button has no id, so it is found through its content description.
        click(library, R.string.app_desc_search);
        SearchActivity search = follow(library, SearchActivity.class);
        RecyclerView results = (RecyclerView) search.findViewById(R.id.recyclerView);
        View loading = search.findViewById(R.id.layoutLoading);

        // Mixed-case keys show that matching ignores case. "eVENING" finds Evening Song through
        // the button, and "BOB" finds Night Song through the keyboard's search action, so both
        // ways of starting a search are covered.
        search(search, "eVENING", true);
        assertEquals(Arrays.asList("Evening Song / Alice"), rows(results));
        search(search, "BOB", false);
        assertEquals(Arrays.asList("Night Song / Bob"), rows(results));

        ((EditText) search.findViewById(R.id.editText)).setText("   ");
        click(search, R.string.app_desc_search);
        assertEquals(View.GONE, loading.getVisibility());
        assertEquals(0, ShadowToast.shownToastCount());

        // A key with no match toasts the no-result text and leaves the previous results (Night
        // Song / Bob) on screen instead of clearing them.
        search(search, "zzz", true);
        assertEquals(search.getString(R.string.search_no_result), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Night Song / Bob"), rows(results));

        // Tapping a result hands its list to the player and starts that track; assertPlaying
        // checks both the title and the playing status.
        tapRow(results, "Night Song");
        assertPlaying("Night Song");

        // A track added to the util PlaylistManager's list becomes searchable. With a null singer
        // the row renders the singer part empty, giving "Quiet Song / ", so the match can only
        // come from the title.
        com.android.audio.player.util.PlaylistManager.getInstance().getPlaylist().add(new Music("9", "Quiet Song", null, null, null, null));
        search(search, "QUIET", true);
        assertEquals(Arrays.asList("Quiet Song / "), rows(results));
    }

    // The queue screen from the player screen lists the playing list; delete takes a track
    // out of the queue; a tap plays; the header button opens the playlists screen.
    @Test
    public void queueScreenPlaysDeletesAndOpensPlaylists() {
        // The queue is opened after playback starts at Evening Song, so it lists all three library
        // tracks in library order.
        PrivacyActivity queue = openQueue(library, tab(0));
        RecyclerView list = (RecyclerView) queue.findViewById(R.id.recyclerView);
        assertEquals(Arrays.asList("Evening Song / Alice", "Morning Song / Alice", "Night Song / Bob"), rows(list));

        // Deleting from the queue's More menu also drops the track from MusicPlayer's list, as the
        // getPlaylist check proves, so screen and player stay in step.
        click(more(list, "Morning Song"), R.id.delete);
        assertEquals(Arrays.asList("Evening Song / Alice", "Night Song / Bob"), rows(list));
        assertEquals(Arrays.asList("Evening Song", "Night Song"), titles(MusicPlayer.getInstance().getPlaylist()));

        tapRow(list, "Night Song");
        assertPlaying("Night Song");

        // The header button starts another PrivacyActivity with the extra "from" set to 1, and
        // that instance shows the add-to-playlist title as its header.
        queue.findViewById(R.id.headerSearch).performClick();
        Intent next = shadowOf(queue).peekNextStartedActivity();
        assertEquals(1, next.getIntExtra("from", -1));
        PrivacyActivity playlists = follow(queue, PrivacyActivity.class);
        assertEquals(playlists.getString(R.string.addtoplaylist), ((TextView) playlists.findViewById(R.id.headerTitle)).getText());
    }

    // Favourites and own playlists with counts; create, open, delete a playlist; remove a
    // track from a playlist and from favourites.
    @Test
    public void playlistsScreenCreatesOpensDeletesAndRemovesTracks() {
        Context app = RuntimeEnvironment.getApplication();
        PlaylistManager store = PlaylistManager.getInstance();
        // The stores are seeded directly before the screen opens, so the counts shown (1
        // favourite, 2 in Road) must come from PlaylistManager.
        store.addFavorite(app, track("Morning Song"));
        store.createPlaylist(app, "Road");
        store.addToPlaylist(app, "Road", track("Evening Song"));
        store.addToPlaylist(app, "Road", track("Night Song"));

        PrivacyActivity playlists = openPlaylists(openQueue(library, tab(0)));
        RecyclerView list = (RecyclerView) playlists.findViewById(R.id.recyclerView);
        assertEquals(Arrays.asList("Favourite / 1 songs", "Road / 2 songs"), rows(list));

        // A new playlist is appended after the existing ones, and names() lists only own
        // playlists, so Favourite is not among them.
        create(playlists, "Gym");
        assertEquals(Arrays.asList("Favourite / 1 songs", "Road / 2 songs", "Gym / 0 songs"), rows(list));
        assertEquals(Arrays.asList("Road", "Gym"), names(app));

        // Tapping a playlist row opens its detail list; a delete there asks for confirmation and
        // also removes the track from the stored playlist.
        tapRow(list, "Road");
        LocalMusicDetailActivity road = follow(playlists, LocalMusicDetailActivity.class);
        RecyclerView roadList = (RecyclerView) road.findViewById(R.id.recyclerView);
        assertEquals(Arrays.asList("Evening Song / Alice", "Night Song / Bob"), rows(roadList));
        confirmDelete(roadList, "Night Song");
        assertEquals(Arrays.asList("Evening Song / Alice"), rows(roadList));
        assertEquals(Arrays.asList("Evening Song"), titles(store.getPlaylistMusic(app, "Road")));

        // The playlists screen stays alive under the detail activity, so its list can be tapped
        // again without navigating back.
        tapRow(list, "Favourite");
        LocalMusicDetailActivity favourites = follow(playlists, LocalMusicDetailActivity.class);
        RecyclerView favouriteList = (RecyclerView) favourites.findViewById(R.id.recyclerView);
        assertEquals(Arrays.asList("Morning Song / Alice"), rows(favouriteList));
        confirmDelete(favouriteList, "Morning Song");
        // An emptied list has no child views at all, so the check uses the child count rather than
        // rows().
        assertEquals(0, favouriteList.getChildCount());
        assertEquals(0, store.getFavoriteMusic(app).size());

        // Deleting Gym also refreshes the remaining rows' counts to reflect the earlier removals:
        // Favourite goes from 1 to 0 and Road from 2 to 1.
        confirmDelete(list, "Gym");
        assertEquals(Arrays.asList("Favourite / 0 songs", "Road / 1 songs"), rows(list));
        assertEquals(Arrays.asList("Road"), names(app));
    }

    // The add-to-playlist dialog of a song row and of an artist row adds to favourites
    // (first row) and to a named playlist; a track already there is kept once.
    @Test
    public void addToPlaylistDialogFromSongAndGroupRows() {
        Context app = RuntimeEnvironment.getApplication();
        PlaylistManager.getInstance().createPlaylist(app, "Road");

        // Each call opens a row's More menu and picks a dialog row. Evening Song goes into both
        // lists first; then the artist row Alice adds her two tracks, Evening Song again and
        // Morning Song.
        addToPlaylist(tab(0), "Evening Song", "Favourite");
        addToPlaylist(tab(0), "Evening Song", "Road");
        addToPlaylist(tab(1), "Alice", "Favourite");
        addToPlaylist(tab(1), "Alice", "Road");

        // Evening Song was added twice to each list but appears once, and the artist adds keep
        // track order, giving two titles each.
        assertEquals(Arrays.asList("Evening Song", "Morning Song"), titles(PlaylistManager.getInstance().getFavoriteMusic(app)));
        assertEquals(Arrays.asList("Evening Song", "Morning Song"), titles(PlaylistManager.getInstance().getPlaylistMusic(app, "Road")));
        // Adding to a playlist did not create one: Road is still the only own playlist.
        assertEquals(Arrays.asList("Road"), names(app));
    }

    // A song row's More menu plays, shares, and deletes the file after confirmation; the
    // other tabs reload when shown.
    @Test
    public void songRowMoreMenuPlaysSharesAndDeletes() {
        RecyclerView songs = tab(0);
        // Play from the More menu starts that row's track directly.
        click(more(songs, "Morning Song"), R.id.play);
        assertPlaying("Morning Song");

        click(more(songs, "Evening Song"), R.id.share);
        // getNextStartedActivity takes the share intent off the queue of started activities, so
        // later checks do not see it.
        Intent share = shadowOf(library).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Evening Song"));

        // The file is taken before the delete so its existence can be checked on both sides of the
        // confirmation: it stays until OK is clicked.
        File night = new File(track("Night Song").getUrl());
        click(more(songs, "Night Song"), R.id.delete);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(night.exists());
        click(confirm, R.id.ok);
        assertFalse(night.exists());
        assertEquals(Arrays.asList("Evening Song / Alice", "Morning Song / Alice"), rows(songs));

        // The artist tab still shows Bob with his old count because it reloads only when shown;
        // after the pager switches to it, Bob's only track is gone and so is his row.
        assertEquals(Arrays.asList("Alice / 2 songs", "Bob / 1 songs"), rows(tab(1)));
        ((ViewPager) library.findViewById(R.id.viewPager)).setCurrentItem(1);
        // waitFor polls until the reloaded list has its single row.
        Host.waitFor(() -> rows(tab(1)).size() == 1);
        assertEquals(Arrays.asList("Alice / 2 songs"), rows(tab(1)));
    }

    // ---- steps shared by the tests (also used by PlaylistRulesTest) ----

    /** Plays the songs tab from Evening Song, opens the player screen and its queue button. */
    static PrivacyActivity openQueue(LocalMusicActivity library, RecyclerView songs) {
        // Tapping Evening Song fills the queue and starts playback, so the bottom bar has a
        // current track when it opens the player screen.
        tapRow(songs, "Evening Song");
        library.findViewById(R.id.playbottom).performClick();
        MainActivity player = follow(library, MainActivity.class);
        player.findViewById(R.id.playlist).performClick();
        return follow(player, PrivacyActivity.class);
    }

    /**
     * Opens the playlists screen from the queue screen's header button; the result is a second
     * PrivacyActivity.
     */
    static PrivacyActivity openPlaylists(PrivacyActivity queue) {
        queue.findViewById(R.id.headerSearch).performClick();
        return follow(queue, PrivacyActivity.class);
    }

    /** Types a name into the playlists screen's create dialog and confirms it. */
    static void create(PrivacyActivity playlists, String name) {
        // On the playlists screen the same header button opens the create dialog instead of
        // another screen.
        playlists.findViewById(R.id.headerSearch).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edittext)).setText(name);
        click(dialog, R.id.ok);
    }

    /**
     * Collects the names of PlaylistManager's own playlists in stored order; favourites are kept
     * apart and are not in this list.
     */
    static List<String> names(Context context) {
        List<String> names = new ArrayList<>();
        for (com.android.audio.player.playlist.Playlist p : PlaylistManager.getInstance().getPlaylists(context))
            names.add(p.getName());
        return names;
    }

    /**
     * Types the key and starts the search with the button when button is true, otherwise with the
     * keyboard search action. Loading must be visible right after the start, so this helper cannot
     * be used for keys that start nothing. It then waits until loading is hidden, when the results
     * or the no-result toast are in place.
     */
    static void search(SearchActivity search, String key, boolean button) {
        EditText field = (EditText) search.findViewById(R.id.editText);
        field.setText(key);
        if (button)
            click(search, R.string.app_desc_search);
        else
            field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        View loading = search.findViewById(R.id.layoutLoading);
        assertEquals(View.VISIBLE, loading.getVisibility());
        Host.waitFor(() -> loading.getVisibility() == View.GONE);
    }

    /**
     * Adds the named row to a playlist through its More menu. idle(0) lets the dialog's list lay
     * out its rows before they are read. The dialog must list Favourite then Road, and choosing a
     * row must close it.
     */
    private static void addToPlaylist(RecyclerView list, String row, String playlist) {
        click(more(list, row), R.id.addtoplaylist);
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView names = (RecyclerView) dialog.findViewById(R.id.recyclerView);
        Host.idle(0);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < names.getChildCount(); i++)
            shown.add(((TextView) names.getChildAt(i).findViewById(R.id.textview)).getText().toString());
        assertEquals(Arrays.asList("Favourite", "Road"), shown);
        // indexOf cannot return -1 here because the assertion above requires the name to be among
        // the rows.
        names.getChildAt(shown.indexOf(playlist)).performClick();
        Host.idle(0);
        assertFalse(dialog.isShowing());
    }

    /**
     * Deletes a row through its More menu and the confirmation dialog that every delete in these
     * lists shows.
     */
    private static void confirmDelete(RecyclerView list, String title) {
        click(more(list, title), R.id.delete);
        click(ShadowDialog.getLatestDialog(), R.id.ok);
    }

    /** Opens the More menu of a row and returns its dialog. */
    private static Dialog more(RecyclerView list, String title) {
        // idle(0) runs the posted show, so the menu is the latest dialog when it is returned.
        row(list, title).findViewById(R.id.more).performClick();
        Host.idle(0);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Fails if the dialog has already closed, so a click on a stale dialog is reported rather than
     * lost; idle(0) then runs whatever the click posted.
     */
    static void click(Dialog dialog, int id) {
        assertTrue(dialog.isShowing());
        dialog.findViewById(id).performClick();
        Host.idle(0);
    }

    /** Clicks the view whose content description is the given string (views with no id). */
    private static void click(Activity activity, int description) {
        // Takes the first view whose content description matches; get(0) throws if none is found.
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(description), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.get(0).performClick();
    }

    private static void assertPlaying(String title) {
        // idle(100) gives the player time to start before the title and status are read.
        Host.idle(100);
        assertEquals(title, MusicPlayer.getInstance().getCurrentMusic().getTitle());
        assertEquals("_player_playing_", MusicPlayer.getInstance().getPlayStatus());
    }

    /**
     * Finds a library track by title in the util PlaylistManager's list; an unknown title fails
     * the test with an AssertionError rather than returning null.
     */
    private static Music track(String title) {
        for (Music m : com.android.audio.player.util.PlaylistManager.getInstance().getPlaylist())
            if (m.getTitle().equals(title))
                return m;
        throw new AssertionError("no track " + title);
    }

    /**
     * Maps tracks to titles in order, so lists can be compared with plain string lists.
     */
    static List<String> titles(List<Music> list) {
        List<String> titles = new ArrayList<>();
        for (Music m : list)
            titles.add(m.getTitle());
        return titles;
    }
}
