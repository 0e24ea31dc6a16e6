/*
 * Client-side front for the remote playback service. Commands and queries go to the IPlayer given
 * to setPlayer. The service's callbacks come back through one stub, which stores progress in
 * PlaybackState and re-posts events on PlayerEventBus. Until setPlayer gets a non-null service, or
 * after it gets null, every command is skipped and every query returns null. A RemoteException is
 * printed and handled the same way, so callers never see it.
 */
package com.android.audio.player;

import android.os.RemoteException;

import com.android.audio.player.bean.Music;
import com.android.audio.player.event.PlayerEventBus;
import com.android.audio.player.playback.PlaybackState;
import com.android.audio.player.playback.PlaylistPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 播放服务的客户端（单例）
 * 服务绑定前取值返回 null，命令不执行
 *
 */
public class MusicPlayer {

    /**
     * Created lazily by getInstance. This one object owns the callback stub, so every service
     * registered here calls back into the same listener.
     */
    private static MusicPlayer instance = null;

    // 远程播放服务接口，由 BridgeService 绑定后设置
    private IPlayer player = null;

    // 服务回调：进度存入 PlaybackState，事件交给 PlayerEventBus
    private PlayerCallback.Stub callback = new PlayerCallback.Stub() {
        @Override
        public void onStatusChanged(String status) throws RemoteException {
            PlayerEventBus.getInstance().postStatusChanged(status);
        }

        @Override
        public void onProgress(long progress, long duration) throws RemoteException {
            // Progress and duration arrive as long and are narrowed to int, so values past
            // Integer.MAX_VALUE milliseconds (about 24.8 days) wrap.
            PlaybackState.position = (int) progress;
            PlaybackState.duration = (int) duration;
            PlayerEventBus.getInstance().postProgressChanged(progress, duration);
        }

        @Override
        public void onMusicChanged(Music music) throws RemoteException {
            PlayerEventBus.getInstance().postMusicChanged(music);
            // This is a second remote call made from inside the callback. The position comes from
            // indexOf, which uses Music.equals and so compares ids only. A track missing from the
            // list posts index -1, and a null list (unbound service) posts no index event.
            List<Music> playlist = getPlaylist();
            if (playlist != null)
                PlayerEventBus.getInstance().postIndexChanged(playlist.indexOf(music));
        }

        @Override
        public void onAudioSession(int session) throws RemoteException {
        }
    };

    private MusicPlayer() {}

    public static MusicPlayer getInstance() {
        if (instance == null) {
            synchronized (MusicPlayer.class) {
                if (instance == null) {
                    instance = new MusicPlayer();
                }
            }
        }
        return instance;
    }

    // 设置服务接口并注册回调，null 表示已解绑
    public void setPlayer(IPlayer player) {
        // The field is assigned before the null check, so passing null unbinds: later calls see
        // null and do nothing. Every non-null service gets the same stub registered.
        this.player = player;
        if (player == null)
            return;
        try {
            player.registerCallback(callback);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void play() {
        try {
            if (player != null)
                player.play();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void pause() {
        try {
            if (player != null)
                player.pause();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void next() {
        try {
            if (player != null)
                player.next();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void previous() {
        try {
            if (player != null)
                player.previous();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    // 播放当前列表的第 index 首
    public void playAt(int index) {
        try {
            if (player == null)
                return;
            // The index is turned into that track's URL and handed to setPath, so the service
            // chooses the track by URL, not by position. A null list does nothing.
            List<Music> playlist = player.getPlaylist();
            if (playlist != null)
                player.setPath(playlist.get(index).getUrl());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * An unbound service and a failed remote call both give null here, so callers can't tell the
     * two apart.
     */
    public Music getCurrentMusic() {
        try {
            if (player != null)
                return player.getCurrentMusic();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getPlayStatus() {
        try {
            if (player != null)
                return player.getCurrentStatus();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    public List<Music> getPlaylist() {
        try {
            if (player != null)
                return player.getPlaylist();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void setPlaylist(ArrayList<Music> playlist) {
        try {
            if (player != null)
                player.setPlaylist(playlist);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void seekTo(int position) {
        try {
            if (player != null)
                player.seek(position);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    // _player_mode_cycle_、_player_mode_single_、_player_mode_random_
    public void setPlayMode(String mode) {
        try {
            if (player == null)
                return;
            // Any other string, including the cycle key, selects MODE_CYCLE.
            if (mode.equals("_player_mode_single_"))
                player.setMode(PlaylistPlayer.MODE_SINGLE);
            else if (mode.equals("_player_mode_random_"))
                player.setMode(PlaylistPlayer.MODE_RANDOM);
            else
                player.setMode(PlaylistPlayer.MODE_CYCLE);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
