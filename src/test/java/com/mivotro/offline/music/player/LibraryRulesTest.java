/*
 * Tests grouping and key removal directly on app classes, without launching any screen. The mapper
 * reads the library from PlaylistManager's singleton, so the test resets singletons and fills the
 * playlist before applying the mapper.
 */
package com.mivotro.offline.music.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.android.audio.player.adapter.MusicAdapter;
import com.android.audio.player.bean.Music;
import com.android.audio.player.util.PlaylistManager;
import com.mivotro.offline.music.player.util.mapper.MusicListMapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class LibraryRulesTest {

    private static Music track(String id, String title, String singer, String album, String url) {
        return new Music(id, title, singer, album, null, url);
    }

    /** The groups as "name: titles" in the map's order. */
    private static String groups(Map<String, ArrayList<Music>> map) {
        // Each group prints as its name, a colon, its titles each after a space, then "; ", so an
        // empty map gives an empty string.
        StringBuilder out = new StringBuilder();
        for (Map.Entry<String, ArrayList<Music>> group : map.entrySet()) {
            out.append(group.getKey()).append(":");
            for (Music music : group.getValue())
                out.append(" ").append(music.getTitle());
            out.append("; ");
        }
        return out.toString();
    }

    // The artist, album and folder tabs: the library is grouped by singer, album and the name of
    // the file's folder, groups sorted by name, tracks kept in library order.
    @Test
    public void mapperGroupsTheLibraryBySingerAlbumAndFolder() throws Exception {
        // Without this, PlaylistManager's singleton could still hold a playlist from an earlier
        // test.
        Host.reset();
        // Library order is Two, One, Three. Group names sort, while each group keeps that order,
        // so Red lists Two before One.
        PlaylistManager.getInstance().setPlaylist(new ArrayList<>(Arrays.asList(
                track("1", "Two", "Bob", "Red", "/sdcard/Music/y/Two.mp3"),
                track("2", "One", "Alice", "Red", "/sdcard/Music/x/One.mp3"),
                track("3", "Three", "Alice", "Blue", "/sdcard/Music/x/Three.mp3"))));
        MusicListMapper mapper = new MusicListMapper();
        assertEquals("Alice: One Three; Bob: Two; ", groups(mapper.apply("_artist_")));
        assertEquals("Blue: Three; Red: Two One; ", groups(mapper.apply("_album_")));
        // The folder key is the last folder name of the url, x or y, not the full path.
        assertEquals("x: One Three; y: Two; ", groups(mapper.apply("_folder_")));
    }

    // Deleting a group row: the key at the row's position leaves the keys, the others keep order.
    @Test
    public void removeKeyAtDropsTheKeyAtThePosition() {
        // The adapter is built over an empty map only to reach removeKeyAt, which works on the
        // array it is given.
        MusicAdapter adapter = new MusicAdapter("_artist_", new TreeMap<String, ArrayList<Music>>());
        // Positions 0, 1 and 2 cover the first, middle and last key, and each result is one
        // shorter than the input.
        assertArrayEquals(new Object[]{"b", "c"}, adapter.removeKeyAt(0, new Object[]{"a", "b", "c"}));
        assertArrayEquals(new Object[]{"a", "c"}, adapter.removeKeyAt(1, new Object[]{"a", "b", "c"}));
        assertArrayEquals(new Object[]{"a", "b"}, adapter.removeKeyAt(2, new Object[]{"a", "b", "c"}));
    }
}
