/*
 * Runs playback in a bound service: clients drive it through the IPlayer binder and get events
 * back through registered PlayerCallback objects. onCreate builds two SinglePlayer instances and
 * hands both to a MultiPlayer, and every binder control call is forwarded to that MultiPlayer.
 * Both players report through one shared listener, which records the status and broadcasts each
 * event to clients with a numeric code. Each new audio session rebuilds the equalizer, virtualizer
 * and bass boost on that session from saved settings. onDestroy releases the players, kills the
 * callback list and releases the three effects.
 */
package com.android.audio.player.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.support.annotation.Nullable;

import com.android.audio.player.IPlayer;
import com.android.audio.player.PlayerCallback;
import com.android.audio.player.bean.Music;
import com.android.audio.player.effect.BassBoostManager;
import com.android.audio.player.effect.EqualizerEngine;
import com.android.audio.player.effect.VirtualizerManager;
import com.android.audio.player.effect.model.EqualizerException;
import com.android.audio.player.effect.model.EqualizerSettings;
import com.android.audio.player.playback.AudioPlayer;
import com.android.audio.player.playback.MultiPlayer;
import com.android.audio.player.playback.PlayerInitializer;
import com.android.audio.player.playback.PlayerListener;
import com.android.audio.player.playback.PlaylistPlayer;
import com.android.audio.player.playback.SinglePlayer;
import com.android.audio.player.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 音乐播放服务
 * 后台运行两个播放器
 *
 */
public class PlayerService extends Service {

    // 音频管理器
    public static AudioManager audioManager;

    // 远程服务接口
    private IPlayer.Stub binder = new IPlayer.Stub() {
        // 播放
        @Override
        public void play() throws RemoteException {
            // Each control call checks for null because onDestroy sets playlistPlayer to null, and
            // a binder call after that must do nothing.
            if (playlistPlayer != null)
                playlistPlayer.play();
        }
        // 暂停
        @Override
        public void pause() throws RemoteException {
            if (playlistPlayer != null)
                playlistPlayer.pause();
        }
        // 停止
        @Override
        public void stop() throws RemoteException {
            if (playlistPlayer != null)
                playlistPlayer.stop();
        }
        // A flags value of 0 asks AudioManager to change the volume without showing the volume
        // panel or playing a sound.
        @Override
        public void setVolume(int value) throws RemoteException {
            // The value is the music stream's volume index.
            if (audioManager != null)
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, value, 0);
        }
        // 下一首
        @Override
        public void next() throws RemoteException {
            if (playlistPlayer != null)
                playlistPlayer.next();
        }
        // 上一首
        @Override
        public void previous() throws RemoteException {
            if (playlistPlayer != null)
                playlistPlayer.previous();
        }
        // 当前音乐
        @Override
        public Music getCurrentMusic() throws RemoteException {
            try {
                if (playlistPlayer != null) {
                    // Any exception here is logged and becomes a null result, so it is not passed
                    // back to the client.
                    return playlistPlayer.getCurrentMusic();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
        // 当前播放进度
        @Override
        public int getCurrentPosition() throws RemoteException {
            if (playlistPlayer != null)
                return playlistPlayer.getCurrentPosition();
            // With no player this returns 0, which a client cannot tell apart from a track that is
            // at its start.
            return 0;
        }
        // 设置播放列表
        @Override
        public void setPlaylist(List<Music> playlist) throws RemoteException {
            // The cast requires the incoming list to be an ArrayList at runtime; any other List
            // implementation throws ClassCastException here.
            if (playlistPlayer != null)
                playlistPlayer.setPlaylist((ArrayList) playlist);
        }
        // 当前播放状态
        @Override
        public String getCurrentStatus() throws RemoteException {
            // The listener writes this value on each status change; until the first event it holds
            // the initial stopped string.
            return currentStatus;
        }
        // 当前播放列表
        @Override
        public List<Music> getPlaylist() throws RemoteException {
            if (playlistPlayer != null)
                return playlistPlayer.getPlaylist();
            return null;
        }
        // 设置播放模式
        @Override
        public void setMode(int mode) throws RemoteException {
            if (playlistPlayer != null)
                playlistPlayer.setMode(mode);
        }
        // 进度调整
        @Override
        public void seek(long position) throws RemoteException {
            if (playlistPlayer != null)
                playlistPlayer.seek(position);
        }
        // 设置音乐路径
        @Override
        public void setPath(String path) throws RemoteException {
            if (playlistPlayer != null)
                playlistPlayer.setPath(path);
        }
        // 注册回调
        @Override
        public void registerCallback(PlayerCallback callback) throws RemoteException {
            // RemoteCallbackList keeps one entry per callback binder, so registering the same
            // callback twice does not deliver events twice, and it drops callbacks whose process
            // dies.
            if (callback != null) {
                callbacks.register(callback);
            }
        }
        // 注销回调
        @Override
        public void unregisterCallback(PlayerCallback callback) throws RemoteException {
            if (callback != null) {
                callbacks.unregister(callback);
            }
        }
        // Events from clients are accepted and ignored; only service-to-client events are
        // delivered.
        @Override
        public void notifyEvent(int type, long value1, boolean value2, float value3, double value4, String value5) throws RemoteException {
            //Do nothing!!
        }
    };

    // 回调
    private RemoteCallbackList<PlayerCallback> callbacks = new RemoteCallbackList<>();

    // 第一播放器
    private AudioPlayer primaryPlayer = null;
    // 第二播放器
    private AudioPlayer secondaryPlayer = null;
    // 两个播放器数组
    private AudioPlayer[] players = null;
    // 多媒体播放器
    private PlaylistPlayer playlistPlayer = null;

    // 当前播放器的状态
    private String currentStatus = "_player_stopped_";
    // 音频设置
    private EqualizerSettings audioEffect = null;

    // 音频播放监听
    private PlayerListener<Music> listener = new PlayerListener<Music>() {
        // 播放器状态改变
        @Override
        public void onStatusChanged(String status) {
            // The status is stored before the broadcast, so a client that calls getCurrentStatus
            // from inside its callback sees the new value.
            currentStatus = status;
            // Arguments that the event code does not use are passed as -1 or null; dispatchEvent
            // reads only the field that matches the code.
            dispatchEvent(0, status, -1, -1, null, -1);
        }
        // 播放进度发生改变
        @Override
        public void onProgress(long progress, long duration) {
            dispatchEvent(1, null, progress, duration, null, -1);
        }
        // 音乐发生改变
        @Override
        public void onMusicChanged(Music music) {
            dispatchEvent(2, null, -1, -1, music, -1);
        }
        // 音频会话改变，重新设置音效
        @Override
        public void onAudioSession(int session) {
            try {
                // Effects are rebound before clients hear of the new session, and a device that
                // lacks an effect must not stop the session event from being sent.
                setupEqualizer(session);
            } catch (UnsupportedOperationException e) {
                e.printStackTrace();
            }
            dispatchEvent(3, null, -1, -1, null, session);
        }

    };

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Every client gets the same binder, so all clients share one pair of players and one
        // playlist.
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // 初始化音频播放器
        initPlayers();
        // 初始化
        PlayerInitializer.init();
        // 闹钟服务
        Intent intent = new Intent(this, AlarmService.class);
        // Starting an already running service only delivers another start command to it, so
        // repeated creates do not start a second AlarmService.
        startService(intent);
    }

    @Override
    public void onDestroy() {
        // releasePlayers dereferences the players without null checks, so it relies on onCreate
        // having built them.
        super.onDestroy();
        // 释放播放器
        releasePlayers();
        // 释放音效
        EqualizerEngine.getInstance().release();
        VirtualizerManager.getInstance().release();
        BassBoostManager.getInstance().release();
    }

    // 初始化播放器
    private void initPlayers() {
        try {
            // audioManager is static, so it is fetched once and shared by all service instances;
            // if the lookup throws, it stays null and setVolume does nothing.
            if (audioManager == null) {
                audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            }
        } catch (Exception e) {
            //Do nothing!!
        }

        // Both players override onCompletion in the same way, so the end of a track on either one
        // moves the playlist to its next item.
        primaryPlayer = new SinglePlayer() {
            @Override
            protected void onCompletion() {
                if (playlistPlayer != null)
                    playlistPlayer.next();
            }
        };
        primaryPlayer.setListener(listener);

        secondaryPlayer = new SinglePlayer() {
            @Override
            protected void onCompletion() {
                if (playlistPlayer != null)
                    playlistPlayer.next();
            }
        };
        secondaryPlayer.setListener(listener);

        // 初始化音频效果设置
        try {
            // Effects start on the secondary player's session; later sessions come in through the
            // listener's onAudioSession.
            setupEqualizer(secondaryPlayer.getAudioSessionId());
        } catch (UnsupportedOperationException e) {
            e.printStackTrace();
        }

        players = new AudioPlayer[] {primaryPlayer, secondaryPlayer};

        // The array is built first because MultiPlayer receives both players together through
        // setPlayers.
        playlistPlayer = new MultiPlayer();
        playlistPlayer.setPlayers(players);
    }

    // 释放播放器
    private void releasePlayers() {
        // The listener is removed before release so that events fired while a player shuts down
        // are not broadcast to clients.
        primaryPlayer.setListener(null);
        primaryPlayer.release();
        primaryPlayer = null;

        secondaryPlayer.setListener(null);
        secondaryPlayer.release();
        secondaryPlayer = null;

        playlistPlayer.release();
        playlistPlayer = null;

        // A killed list drops every callback and ignores later registrations.
        callbacks.kill();
    }

    // 回调传递：0 状态，1 进度，2 音乐，3 音频会话
    private synchronized void dispatchEvent(int what, String status, long progress, long duration, Music music, int session) {
        // synchronized is needed because RemoteCallbackList allows only one broadcast at a time: a
        // second beginBroadcast before finishBroadcast throws IllegalStateException.
        int size = callbacks.beginBroadcast();
        for (int i = 0; i < size; i++) {
            try {
                // Codes: 0 status, 1 progress and duration, 2 music, 3 audio session; any other
                // code sends nothing.
                if (what == 0) {
                    callbacks.getBroadcastItem(i).onStatusChanged(status);
                } else if (what == 1) {
                    callbacks.getBroadcastItem(i).onProgress(progress, duration);
                } else if (what == 2) {
                    callbacks.getBroadcastItem(i).onMusicChanged(music);
                } else if (what == 3) {
                    callbacks.getBroadcastItem(i).onAudioSession(session);
                }
            } catch (RemoteException e) {
                // A failed call to one client is logged and the loop goes on, so the other clients
                // still get the event.
                e.printStackTrace();
            }
        }
        callbacks.finishBroadcast();
    }

    // 初始化音频效果设置
    private void setupEqualizer(int session) {
        // The settings object is created once and reloaded on every call. If load fails,
        // setup still goes ahead with whatever it holds.
        if (audioEffect == null) {
            audioEffect = new EqualizerSettings();
        }
        try {
            audioEffect.load(this);
        } catch (EqualizerException e) {
            e.printStackTrace();
        }
        // The old effect instances are released before the new setup, so effects bound to an
        // earlier session do not stay attached.
        EqualizerEngine.getInstance().release();
        VirtualizerManager.getInstance().release();
        BassBoostManager.getInstance().release();

        EqualizerEngine.getInstance().setup(audioEffect, session);
        VirtualizerManager.getInstance().setup(audioEffect, session);
        BassBoostManager.getInstance().setup(audioEffect, session);

        // The stored "_equalizer_" flag, false if unset, switches all three effects on or off
        // together.
        boolean enabled = PreferenceUtil.getInstance().getBoolean(this, "_equalizer_", false);
        EqualizerEngine.getInstance().setEnabled(enabled);
        VirtualizerManager.getInstance().setEnabled(enabled);
        BassBoostManager.getInstance().setEnabled(enabled);
    }
}
