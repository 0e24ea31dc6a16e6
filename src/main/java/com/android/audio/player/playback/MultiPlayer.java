/*
 * Plays a list through an array of AudioPlayers, alternating between the first two. When the track
 * changes while one is playing and the configured fade time is positive, the current player fades
 * out and the other starts the new track fading in. next and previous pick the track by mode and
 * both end in playIndex. setPlayers must be called before any other method.
 */
package com.android.audio.player.playback;

import android.net.Uri;
import android.text.TextUtils;

import com.android.audio.player.bean.Music;
import com.android.audio.player.data.config.ConfigStore;
import com.mivotro.offline.music.player.application.App;

import java.util.ArrayList;
import java.util.Random;

/**
 *
 * 播放列表播放器：两个播放器交替使用
 * 播放中换歌时旧的淡出、新的淡入，时长取自设置
 *
 */
public class MultiPlayer implements PlaylistPlayer {

    private AudioPlayer[] players = null;
    // 当前使用的播放器
    private AudioPlayer current = null;
    private ArrayList<Music> playlist = null;
    private int index = -1;
    private Music currentMusic = null;
    private int mode = MODE_CYCLE;
    private Random random = new Random();
    private ConfigStore configStore = null;

    @Override
    public void setPlayers(AudioPlayer[] players) {
        this.players = players;
        // Starts with the first player; a crossfade later needs a second player at index 1.
        this.current = players[0];
    }

    @Override
    public void play() {
        current.play();
    }

    @Override
    public void pause() {
        // 淡入淡出中两个播放器都在播放
        for (AudioPlayer player : players)
            player.pause();
    }

    @Override
    public void stop() {
        current.stop();
    }

    @Override
    public void next() {
        if (playlist == null || playlist.size() == 0)
            return;
        // Random may pick the current index again. Single repeats the current track, but with
        // index -1 it falls through to cycle, where (-1 + 1) % size gives 0. Cycle example: size 5
        // and index 4 give 0.
        if (mode == MODE_RANDOM)
            playIndex(random.nextInt(playlist.size()));
        else if (mode == MODE_SINGLE && index >= 0)
            playIndex(index);
        else
            playIndex((index + 1) % playlist.size());
    }

    @Override
    public void previous() {
        if (playlist == null || playlist.size() == 0)
            return;
        // Single mode is not special here and steps back like cycle. From index 0 or -1, it wraps
        // to the last track.
        if (mode == MODE_RANDOM)
            playIndex(random.nextInt(playlist.size()));
        else
            playIndex(index > 0 ? index - 1 : playlist.size() - 1);
    }

    @Override
    public Music getCurrentMusic() {
        return currentMusic;
    }

    @Override
    public int getCurrentPosition() {
        return current.getCurrentPosition();
    }

    @Override
    public void setPlaylist(ArrayList<Music> playlist) {
        // The list is copied, so later changes to the caller's list don't affect playback. indexOf
        // matches by Music id.
        this.playlist = playlist == null ? null : new ArrayList<>(playlist);
        // 当前音乐在新列表中的位置，不在其中为 -1
        index = playlist == null ? -1 : playlist.indexOf(currentMusic);
    }

    @Override
    public ArrayList<Music> getPlaylist() {
        return playlist;
    }

    @Override
    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public void seek(long position) {
        current.seek((int) position);
    }

    @Override
    public void setPath(String path) {
        if (playlist == null)
            return;
        for (int i = 0; i < playlist.size(); i++) {
            // The first track with an equal URL plays; an unknown path changes nothing.
            if (playlist.get(i).getUrl().equals(path)) {
                playIndex(i);
                return;
            }
        }
    }

    @Override
    public void release() {
        // Drops references only; the AudioPlayers themselves are not released here.
        players = null;
        current = null;
        playlist = null;
        currentMusic = null;
    }

    // 播放列表第 i 首：正在播放时旧的淡出、另一个播放器淡入，淡入淡出关闭时直接切换
    private void playIndex(int i) {
        index = i;
        currentMusic = playlist.get(i);
        int fadeTime = readFadeTime();
        if (current.isPlaying() && fadeTime > 0) {
            current.fadeOut(fadeTime);
            // The outgoing player runs its fade-out on its own while current switches to the other
            // player.
            current = current == players[0] ? players[1] : players[0];
            current.play(currentMusic, fadeTime);
        } else {
            current.play(currentMusic, 0);
        }
    }

    // 淡入淡出时长（毫秒），未设置为 2000，0 为关闭
    private int readFadeTime() {
        if (null == configStore) { configStore = new ConfigStore(App.getInstance()); }
        String value = configStore.queryValue(Uri.parse("content://com.android.audio.player2.content.provider/ConfigSwitch"), new String[]{ "keyStatus" }, "keyTitle=?", new String[]{"_setting_fade_current_time_"}, null);
        // A missing or empty value gives 2000 ms, and 0 turns crossfading off. A non-numeric value
        // makes parseInt throw.
        return TextUtils.isEmpty(value) ? 2000 : Integer.parseInt(value);
    }
}
