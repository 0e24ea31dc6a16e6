/*
 * Shows the now-playing screen and keeps it in step with the player. onCreate inflates
 * activity_main into the base layout's container_empty, binds the views and runs initControls.
 * initControls fills the title, artist, cover, times and seek bar from MusicPlayer and
 * PlaybackState, and attaches the control listeners. The activity registers with PlayerEventBus as
 * a PlayerListener, and its status, progress and track callbacks repaint the views through
 * runOnUiThread; onDestroy unregisters it. Button taps call MusicPlayer directly, and the play
 * mode is also stored with PreferenceUtil so restorePlayMode can bring it back.
 */
package com.android.audio.player.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.audio.player.R;
import com.android.audio.player.MusicPlayer;
import com.android.audio.player.bean.Music;
import com.android.audio.player.event.PlayerEventBus;
import com.android.audio.player.playback.PlaybackState;
import com.android.audio.player.listener.PlayerListener;
import com.android.audio.player.playlist.PlaylistManager;
import com.android.audio.player.util.ImageLoader;
import com.android.audio.player.util.PlaybackFlags;
import com.android.audio.player.util.PlaylistDialog;
import com.android.audio.player.util.PreferenceUtil;
import com.android.audio.player.view.WaveLine;

public class MainActivity extends BaseActivity implements PlayerListener<Music> {

    private ImageView play;
    private ImageView favorite;
    private ImageView play_mode;
    private SeekBar seekBar;
    private TextView tvTotal;
    private TextView tvPosition;
    private WaveLine wave;
    private ImageView coverImage;
    private ImageView playlistImage;
    /**
     * After restorePlayMode this holds one of the three _player_mode_ strings, which the click
     * cycle in initControls relies on.
     */
    private String play_mode_status;
    private TextView tv_artist;
    private TextView tv_title;
    /**
     * Last duration applied to the seek bar and total label. The -1 start makes the first progress
     * callback with a real duration apply it.
     */
    private long currentDuration = -1;

    @Override
    protected void setupContent() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The PlayerListener callbacks below are the screen's live updates; this registration
        // pairs with the unregister in onDestroy.
        PlayerEventBus.getInstance().register(this);

        FrameLayout container = (FrameLayout) findViewById(R.id.container_empty);
        // Inflated with a null parent and then added, so container_empty holds only this layout.
        // The findViewById calls below find its views only after addView.
        View view = LayoutInflater.from(this).inflate(R.layout.activity_main, null);
        container.removeAllViews();
        container.addView(view);

        wave = (WaveLine) findViewById(R.id.wave);
        favorite = (ImageView) findViewById(R.id.store);
        play = (ImageView) findViewById(R.id.play);
        play_mode = (ImageView) findViewById(R.id.play_mode);
        seekBar = (SeekBar) findViewById(R.id.seekbar_progress);
        tv_title = (TextView) findViewById(R.id.music_name);
        tv_artist = (TextView) findViewById(R.id.singer_name);
        tvPosition = (TextView) findViewById(R.id.start_time);
        tvTotal = (TextView) findViewById(R.id.duration);
        playlistImage = (ImageView) findViewById(R.id.playlist);
        coverImage = (ImageView) findViewById(R.id.cover);

        // Runs after every view is bound, since it reads and configures them.
        initControls();
        playlistImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // from=0 makes PrivacyActivity show the current play queue.
                Intent intent = new Intent(v.getContext(), PrivacyActivity.class);
                intent.putExtra("from", 0);
                startActivity(intent);
            }
        });
    }

    /**
     * Takes a View so it can serve as a layout onClick handler, as Back, onPlayNext,
     * onPlayPrevious and More also can.
     */
    public void Equalizer(View view) {
        Intent intent = new Intent(view.getContext(), EqualizerActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Outside this method the favourite mark is set only at creation, on a track change and by
        // its own click. It is re-read here so it is current when the user comes back to this
        // screen.
        Music music = MusicPlayer.getInstance().getCurrentMusic();
        if (music != null)
            favorite.setSelected(PlaylistManager.getInstance().isFavorite(getApplicationContext(), music.getId()));
    }

    public void Back(View view) {
        onBackPressed();
    }

    private void initControls() {
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeks once, when the finger lifts, rather than on every move. The bar's maximum
                // is the duration, so the progress is a position in the same units as
                // PlaybackState.position.
                int progress = seekBar.getProgress();
                MusicPlayer.getInstance().seekTo(progress);
            }
        });
        final Music current = MusicPlayer.getInstance().getCurrentMusic();
        if (current != null) {
            tv_title.setText(current.getTitle());
            tv_artist.setText(current.getSinger());
            favorite.setSelected(PlaylistManager.getInstance().isFavorite(getApplicationContext(), current.getId()));
            // PlaybackState holds the last known position and duration, so the screen can open
            // mid-track with the bar already placed.
            tvPosition.setText(PlaybackFlags.formatTime(PlaybackState.position));
            tvTotal.setText(PlaybackFlags.formatTime(PlaybackState.duration));
            seekBar.setMax(PlaybackState.duration);
            seekBar.setProgress(PlaybackState.position);
            wave.setShould_start(MusicPlayer.getInstance().getPlayStatus().equals("_player_playing_"));
            ImageLoader.loadImage(getApplicationContext(), coverImage, current.getCover(), R.drawable.default_icon_cover);
        } else {
            // With nothing loaded, the wave stays still and the labels keep their layout text.
            wave.setShould_start(false);
        }
        favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Music music = MusicPlayer.getInstance().getCurrentMusic();
                // The icon flips first, and its new state picks add or remove. With no current
                // music, only the icon changes.
                v.setSelected(!v.isSelected());
                if (music == null)
                    return;
                if (v.isSelected())
                    PlaylistManager.getInstance().addFavorite(v.getContext().getApplicationContext(), music);
                else
                    PlaylistManager.getInstance().removeFavorite(v.getContext().getApplicationContext(), music.getId());
            }
        });
        String play_status = MusicPlayer.getInstance().getPlayStatus();
        // A null or non-playing status shows the play button unselected.
        if (play_status != null && play_status.equals("_player_playing_"))
            play.setSelected(true);
        else
            play.setSelected(false);
        play.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The button's selected state stands in for the playing state here.
                // onPlayStatusChanged later sets it from the status the player reports.
                if (play.isSelected()) {
                    MusicPlayer.getInstance().pause();
                    play.setSelected(false);
                } else {
                    MusicPlayer.getInstance().play();
                    play.setSelected(true);
                }
            }
        });

        restorePlayMode();
        // Cycles random -> cycle -> single -> random and stores the choice
        play_mode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One branch matches because restorePlayMode has already normalised the field to
                // one of these three strings. The new mode goes to the player and to the play_mode
                // preference, which restorePlayMode reads next time.
                if (play_mode_status.equals("_player_mode_random_")) {
                    play_mode_status = "_player_mode_cycle_";
                    play_mode.setImageResource(R.drawable.play_mode_circle);
                } else if (play_mode_status.equals("_player_mode_cycle_")) {
                    play_mode_status = "_player_mode_single_";
                    play_mode.setImageResource(R.drawable.play_mode_single);
                } else if (play_mode_status.equals("_player_mode_single_")) {
                    play_mode_status = "_player_mode_random_";
                    play_mode.setImageResource(R.drawable.play_mode_random);
                }
                MusicPlayer.getInstance().setPlayMode(play_mode_status);
                PreferenceUtil.getInstance().putValue(v.getContext(), "play_mode", play_mode_status);
            }
        });
    }

    public void onPlayNext(View view) {
        MusicPlayer.getInstance().next();
    }

    public void onPlayPrevious(View view) {
        MusicPlayer.getInstance().previous();
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void restorePlayMode() {
        // Defaults to cycle when nothing is stored. Any other unknown stored string also falls
        // back to cycle in the else branch.
        play_mode_status = PreferenceUtil.getInstance().getString(this, "play_mode", "_player_mode_cycle_");

        if (play_mode_status.equals("_player_mode_random_")) {
            play_mode.setImageResource(R.drawable.play_mode_random);
        } else if (play_mode_status.equals("_player_mode_cycle_")) {
            play_mode.setImageResource(R.drawable.play_mode_circle);
        } else if (play_mode_status.equals("_player_mode_single_")) {
            play_mode.setImageResource(R.drawable.play_mode_single);
        } else {
            play_mode_status = "_player_mode_cycle_";
            play_mode.setImageResource(R.drawable.play_mode_circle);
        }
        // Pushing the restored mode to the player keeps the player's mode and the icon in
        // agreement.
        MusicPlayer.getInstance().setPlayMode(play_mode_status);
    }

    @Override
    public void onPlayStatusChanged(final String status) {
        try {
        // runOnUiThread runs the block at once on the UI thread and posts it otherwise, so this
        // callback can be invoked from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The wave animates, and the play button shows as selected, only for
                // _player_playing_.
                wave.setShould_start(status.equals("_player_playing_"));
                if (status.equals("_player_playing_"))
                    play.setSelected(true);
                else
                    play.setSelected(false);
            }
        });
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onProgressChanged(final long progress, final long duration) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Example: progress 3000 with duration 215000 first sets the max to 215000 and
                    // fills the total label. Later calls with the same duration only move the
                    // position. Both values are cast to int for the SeekBar.
                    if (currentDuration != duration) {
                        currentDuration = duration;
                        if (seekBar != null) {
                            seekBar.setMax((int) duration);
                        }
                        if (tvTotal != null) {
                            tvTotal.setText(PlaybackFlags.formatTime(duration));
                        }
                    }
                    if (tvPosition != null) {
                        tvPosition.setText(PlaybackFlags.formatTime(progress));
                    }
                    if (seekBar != null) {
                        seekBar.setProgress((int) progress);
                    }
                }
            });
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Nothing on this screen is redrawn for an index change alone.
     */
    @Override
    public void onIndexChanged(int newIndex) {

    }

    public void More(View v) {
        // Delete and play are hidden, leaving cancel, add to playlist and share.
        View contentView = LayoutInflater.from(v.getContext()).inflate(R.layout.dialog_more_layout, null, false);
        contentView.findViewById(R.id.delete).setVisibility(View.GONE);
        contentView.findViewById(R.id.play).setVisibility(View.GONE);
        final Dialog dialog = new Dialog(v.getContext());
        // The window is placed at the bottom, given the bottomDialog animation and a background of
        // colour 0, which is fully transparent.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.gravity = Gravity.BOTTOM;
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setWindowAnimations(R.style.bottomDialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(contentView);

        contentView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
            }
        });
        contentView.findViewById(R.id.addtoplaylist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each action dismisses the dialog first. It then reads the current track at tap
                // time, not when the dialog was built.
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
                final Music music = MusicPlayer.getInstance().getCurrentMusic();
                if (music == null)
                    return;
                //addtoplaylist
                new PlaylistDialog(v, music);
            }
        });
        contentView.findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
                final Music music = MusicPlayer.getInstance().getCurrentMusic();
                if (music == null)
                    return;
                // Sends plain text made of the track title and a store link built from this app's
                // package name.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "I'm listening to " + music.getTitle() + " Download Music Player on:"
                        + "https://play.google.com/store/apps/details?id=" + v.getContext().getPackageName());
                v.getContext().startActivity(shareIntent);
            }
        });

        dialog.show();
    }

    @Override
    public void onMusicChanged(final Music music) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A null track leaves the previous title, artist, cover and favourite mark on
                    // screen.
                    if (music != null) {
                        tv_title.setText(music.getTitle());
                        tv_artist.setText(music.getSinger());
                        favorite.setSelected(PlaylistManager.getInstance().isFavorite(getBaseContext().getApplicationContext(), music.getId()));
                        ImageLoader.loadImage(getApplicationContext(), coverImage, music.getCover(), R.drawable.default_icon_cover);
                    }
                }
            });
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops bus callbacks from reaching this finished screen; the wave animation
        // is stopped as well.
        PlayerEventBus.getInstance().unregister(this);
        wave.stopAnimation();
    }

}
