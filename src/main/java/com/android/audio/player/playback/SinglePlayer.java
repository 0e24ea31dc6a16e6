/*
 * Wraps one MediaPlayer in a small status machine (stopped, playing, paused) kept as a string. It
 * drives two repeating main-thread tasks: one reports progress every second while playing, and the
 * other steps the volume during fades. Every status change goes through setStatus, so the listener
 * hears it, except reset, which stops silently when a fade-out ends. Subclasses supply
 * onCompletion, which runs when a track ends normally.
 */
package com.android.audio.player.playback;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.android.audio.player.bean.Music;

import java.io.IOException;

/**
 *
 * 单个 MediaPlayer 的播放器
 * 播放时约每秒上报一次进度，开始一首时上报音乐与音频会话
 *
 */
public abstract class SinglePlayer implements AudioPlayer {

    // 进度上报间隔
    private static final int PROGRESS_INTERVAL = 1000;
    // 淡入淡出时每步的间隔
    private static final int FADE_INTERVAL = 100;

    private MediaPlayer mediaPlayer = new MediaPlayer();
    private Handler handler = new Handler(Looper.getMainLooper());
    private PlayerListener<Music> listener = null;

    // 当前音乐
    private Music music = null;
    // 当前状态
    private String status = "_player_stopped_";
    // 当前音量，及每步的变化量：正数淡入，负数淡出
    private float volume = 1f;
    private float step = 0f;

    // 进度上报
    private Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (listener != null)
                listener.onProgress(mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration());
            // Reposts itself and runs until removed, so every start path removes it first to keep
            // a second copy from running.
            handler.postDelayed(this, PROGRESS_INTERVAL);
        }
    };

    // 音量渐变，淡出到静音后静默停止
    private Runnable fadeTask = new Runnable() {
        @Override
        public void run() {
            volume = Math.max(0f, Math.min(1f, volume + step));
            mediaPlayer.setVolume(volume, volume);
            // Stops rescheduling at either bound: full volume ends a fade-in, and silence ends a
            // fade-out with reset. Example: a step of 0.05 reaches 1 after 20 ticks, about 2 s.
            if (volume > 0f && volume < 1f)
                handler.postDelayed(this, FADE_INTERVAL);
            else if (volume == 0f)
                reset();
        }
    };

    public SinglePlayer() {
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // 淡出中播完的不算完成，不切歌
                if (step < 0) {
                    // A fade-in leaves step positive, so a track that ends after fading in still
                    // counts as completed.
                    reset();
                    return;
                }
                handler.removeCallbacks(progressTask);
                setStatus("_player_stopped_");
                SinglePlayer.this.onCompletion();
            }
        });
    }

    // 一首播放完成
    protected abstract void onCompletion();

    @Override
    public void setListener(PlayerListener<Music> listener) {
        this.listener = listener;
    }

    @Override
    public void play(Music music, int fadeIn) {
        this.music = music;
        // Pending tasks are removed before reset so a fade left over from the previous track can't
        // change this track's volume.
        handler.removeCallbacks(fadeTask);
        handler.removeCallbacks(progressTask);
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(music.getUrl());
            mediaPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            // On failure the listener gets only the stopped status, with no music or session
            // event.
            setStatus("_player_stopped_");
            return;
        }
        // 淡入从静音开始
        volume = fadeIn > 0 ? 0f : 1f;
        // Example: fadeIn 2000 gives a step of 100 / 2000 = 0.05 per 100 ms tick.
        step = fadeIn > 0 ? (float) FADE_INTERVAL / fadeIn : 0f;
        mediaPlayer.setVolume(volume, volume);
        mediaPlayer.start();
        if (fadeIn > 0)
            handler.postDelayed(fadeTask, FADE_INTERVAL);

        if (listener != null) {
            listener.onMusicChanged(music);
            listener.onAudioSession(mediaPlayer.getAudioSessionId());
        }
        setStatus("_player_playing_");
        // Posted without delay, so the first progress report follows the status change at once.
        handler.post(progressTask);
    }

    @Override
    public void play() {
        // Resuming keeps the position. From stopped, the last track restarts from the beginning
        // without a fade. While playing, nothing happens.
        if (status.equals("_player_paused_")) {
            mediaPlayer.start();
            setStatus("_player_playing_");
            handler.post(progressTask);
        } else if (status.equals("_player_stopped_") && music != null) {
            play(music, 0);
        }
    }

    @Override
    public void pause() {
        if (status.equals("_player_playing_")) {
            mediaPlayer.pause();
            handler.removeCallbacks(progressTask);
            setStatus("_player_paused_");
        }
    }

    @Override
    public void stop() {
        reset();
        setStatus("_player_stopped_");
    }

    @Override
    public void fadeOut(int time) {
        // 淡出的播放器不再上报进度
        handler.removeCallbacks(progressTask);
        handler.removeCallbacks(fadeTask);
        // Starts from the current volume: at full volume with time 2000, the step is -0.05 and
        // silence comes after 20 ticks. The status stays playing until reset, so isPlaying is true
        // for the whole fade.
        step = -(float) FADE_INTERVAL / time;
        handler.postDelayed(fadeTask, FADE_INTERVAL);
    }

    @Override
    public void seek(int position) {
        // Ignored while stopped.
        if (!status.equals("_player_stopped_"))
            mediaPlayer.seekTo(position);
    }

    @Override
    public int getCurrentPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    @Override
    public boolean isPlaying() {
        return status.equals("_player_playing_");
    }

    @Override
    public int getAudioSessionId() {
        return mediaPlayer.getAudioSessionId();
    }

    @Override
    public void release() {
        handler.removeCallbacksAndMessages(null);
        mediaPlayer.release();
    }

    // 停止但不上报状态
    private void reset() {
        handler.removeCallbacks(fadeTask);
        handler.removeCallbacks(progressTask);
        mediaPlayer.reset();
        step = 0f;
        // The field is set directly, not through setStatus, so the listener isn't told. A player
        // that has finished fading out stays quiet while the other one plays.
        status = "_player_stopped_";
    }

    private void setStatus(String status) {
        this.status = status;
        if (listener != null)
            listener.onStatusChanged(status);
    }
}
