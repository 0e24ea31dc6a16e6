/*
 * RxJava mapping step: given a list-type string, it walks every loaded track once and files it
 * under a key taken from that track.
 */
package com.mivotro.offline.music.player.util.mapper;

import com.android.audio.player.bean.Music;
import com.android.audio.player.util.PlaylistManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import io.reactivex.functions.Function;

/**
 * Groups the loaded library (PlaylistManager's playlist) for one list type: "_artist_" by singer,
 * "_album_" by album, "_folder_" by the name of the folder that holds the file.
 */
public class MusicListMapper implements Function<String, Map<String, ArrayList<Music>>> {

    @Override
    public Map<String, ArrayList<Music>> apply(String type) {
        // A TreeMap keeps the groups sorted by name, so the lists show them in the same order on
        // every load, whatever order the tracks come in. Each group keeps its tracks' order.
        Map<String, ArrayList<Music>> groups = new TreeMap<>();
        for (Music music : PlaylistManager.getInstance().getPlaylist()) {
            String key;
            // Any type other than the artist and album strings falls through to folder grouping.
            if (type.equals("_artist_")) {
                key = music.getSinger();
            } else if (type.equals("_album_")) {
                key = music.getAlbum();
            } else {
                // "_folder_"
                key = new File(music.getUrl()).getParentFile().getName();
            }
            ArrayList<Music> group = groups.get(key);
            // The first track with a new key creates its group; later tracks with that key are
            // appended to it.
            if (group == null) {
                group = new ArrayList<>();
                groups.put(key, group);
            }
            group.add(music);
        }
        return groups;
    }
}
