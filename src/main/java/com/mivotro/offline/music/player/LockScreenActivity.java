/*
 * A lock-screen playback screen: window flags let it show over the keyguard and turn the screen
 * on. It shows the current track's title, singer, cover and play state, with play/pause, previous
 * and next controls. A rightward drag on the decor view of more than half the screen width closes
 * it. It listens to PlayerEventBus only between onStart and onStop, rereads the current track on
 * each start, and closes when there is none.
 */
package com.mivotro.offline.music.player;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.audio.player.MusicPlayer;
import com.android.audio.player.bean.Music;
import com.android.audio.player.event.PlayerEventBus;
import com.android.audio.player.listener.PlayerListener;
import com.android.audio.player.util.ImageLoader;
import com.android.audio.player.util.ScreenUtil;
import com.mivotro.offline.music.player.helper.LockScreenHelper;
import com.lalpha.offline.music.player.R;

public class LockScreenActivity extends AppCompatActivity implements View.OnTouchListener, PlayerListener<Music> {

    /**
     * X position of the last ACTION_DOWN, the origin for the swipe offset.
     */
    private float downX = 0;
    /**
     * Read in onCreate; half of it, by integer division, is the swipe threshold.
     */
    private int screenWidth = 0;
    /**
     * Set once the threshold is passed, so that ACTION_UP or ACTION_CANCEL does not snap the view
     * back while the screen is closing.
     */
    private boolean swipeTriggered = false;

    // 相关属性
    private Music currentMusic = null;
    // 播放状态
    private ImageView statusButton = null;
    // 歌名
    private TextView titleView = null;
    // 歌手
    private TextView singerView = null;
    // 专辑封面
    private ImageView coverImage = null;

    private void findViews() {
        coverImage = (ImageView) findViewById(R.id.cover);
        titleView = (TextView) findViewById(R.id.music_title);
        singerView = (TextView) findViewById(R.id.music_singer);
        statusButton = (ImageView) findViewById(R.id.music_status);
    }

    private void setupListeners() {
        // The button's selected state chooses the call: selected means pause, unselected means
        // play. The state changes only after the call returns, so a NullPointerException leaves it
        // as it was.
        statusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (statusButton.isSelected()) {
                        MusicPlayer.getInstance().pause();
                        statusButton.setSelected(false);
                    } else {
                        MusicPlayer.getInstance().play();
                        statusButton.setSelected(true);
                    }
                } catch (NullPointerException n) {
                    n.printStackTrace();
                }
            }
        });

        findViewById(R.id.music_pre).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    MusicPlayer.getInstance().previous();
                } catch (NullPointerException n) {
                    n.printStackTrace();
                }
            }
        });

        findViewById(R.id.music_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    MusicPlayer.getInstance().next();
                } catch (NullPointerException n) {
                    n.printStackTrace();
                }
            }
        });
    }

    private void loadCurrentMusic() {
        try {
            currentMusic = MusicPlayer.getInstance().getCurrentMusic();
            // With no current track, onBackPressed closes the screen and updateUi is skipped.
            if (currentMusic == null) {
                onBackPressed();
                return;
            }
            updateUi();
        } catch (NullPointerException n) {
            n.printStackTrace();
        }

    }

    private void updateUi() {
        try {
            titleView.setText(currentMusic.getTitle());
            singerView.setText(currentMusic.getSinger());

            ImageLoader.loadImage(getApplicationContext(), coverImage, currentMusic.getCover(), R.mipmap.default_icon_cover);

            // A null status throws NullPointerException here, which is caught. Title, singer and
            // cover are already set by then, and the button keeps its old state.
            if (MusicPlayer.getInstance().getPlayStatus().equals("_player_playing_")) {
                statusButton.setSelected(true);
            } else {
                statusButton.setSelected(false);
            }
        } catch (NullPointerException n) {
            n.printStackTrace();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setContentView(R.layout.activity_lock_screen);
        new LockScreenHelper().apply(this);

        findViews();
        setupListeners();

        // Swipes are tracked on the whole decor view, not on a single child.
        getWindow().getDecorView().setOnTouchListener(this);

        screenWidth = ScreenUtil.getScreenWidth(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        PlayerEventBus.getInstance().register(this);
        // Read on every start, the first included, as events are not received while stopped.
        loadCurrentMusic();
    }

    @Override
    protected void onStop() {
        super.onStop();
        PlayerEventBus.getInstance().unregister(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Example: with screenWidth 1080 the threshold is 540. A move to 300 pixels right of downX
     * translates the view by 300 and sets alpha to 1 - 300/1000 = 0.7; at 600 the threshold is
     * passed and the screen closes with a slide-right animation. A move that is not to the right
     * of downX changes nothing and leaves swipeTriggered as it was.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                downX = event.getX();
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                float offsetX = event.getX();
                // 如果往右滑动
                if (offsetX > downX) {
                    offsetX = offsetX - downX;
                    v.setTranslationX(offsetX);
                    v.setAlpha(1 - offsetX / 1000);
                    // 半屏触发
                    if (offsetX > screenWidth / 2) {
                        swipeTriggered = true;
                        onBackPressed();
                        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                    } else {
                        swipeTriggered = false;
                    }
                }
            }
            break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                if (!swipeTriggered) {
                    v.setAlpha(1);
                    v.setTranslationX(0);
                }
            }
            break;
            default:
                break;
        }

        return false;
    }

    @Override
    public void onPlayStatusChanged(final String status) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (status.equals("_player_playing_")) {
                        statusButton.setSelected(true);
                    } else {
                        statusButton.setSelected(false);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onIndexChanged(int index) {

    }

    @Override
    public void onProgressChanged(long progress, long duration) {

    }

    /**
     * The new track replaces currentMusic on the UI thread before the views are redrawn. A null
     * track is not filtered: updateUi then throws NullPointerException, which is caught and
     * printed.
     */
    @Override
    public void onMusicChanged(final Music music) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    currentMusic = music;
                    updateUi();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
