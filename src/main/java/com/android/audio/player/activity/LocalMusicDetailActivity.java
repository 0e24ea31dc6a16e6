/*
 * Shows a track list taken from the playlist manager's queue under one of two header layouts, with
 * a bottom bar showing the current track and a play/pause button. onCreate sends the launch intent
 * through onNewIntent, which picks the header from the "type" extra, builds or refreshes the list
 * adapter, and then binds the bottom bar. The activity registers with PlayerEventBus as a
 * PlayerListener and runs its play-status and track-change updates on the UI thread. Tapping a
 * track, or asking for random play, hands the whole list to MusicPlayer and plays one track by its
 * index.
 */
package com.android.audio.player.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.audio.player.R.drawable;
import com.android.audio.player.R.id;
import com.android.audio.player.R.layout;
import com.android.audio.player.MusicPlayer;
import com.android.audio.player.adapter.ItemClickListener;
import com.android.audio.player.adapter.MusicAdapter;
import com.android.audio.player.bean.Music;
import com.android.audio.player.event.PlayerEventBus;
import com.android.audio.player.listener.PlayerListener;
import com.android.audio.player.util.ImageLoader;
import com.android.audio.player.util.OffsetChangedListener;
import com.android.audio.player.util.PlaylistManager;

import java.util.ArrayList;
import java.util.Random;

public class LocalMusicDetailActivity extends BaseActivity implements PlayerListener<Music> {
    private RecyclerView recyclerView;

    /**
     * Filled from the "title" and "cover" extras; shown in the headers and passed to the adapter.
     */
    private String title = "";
    private String coverUrl = "";
    private String type;
    /**
     * Holds the playlist manager's queue read on each intent; both tapping a track and random play
     * give this list to the player.
     */
    private ArrayList<Music> musicList = null;
    private MusicAdapter adapter = null;

    private ImageView coverView;
    private TextView titleView;
    private TextView singerView;
    private ImageView playButton;
    private View playBottomBar;

    @Override
    protected void setupContent() {

    }

    /**
     * This also runs from onCreate with the launch intent. It needs a "type" extra, else the
     * screen closes, and the list shown is the playlist manager's current queue rather than
     * anything taken from the extras.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A null intent closes the screen before any layout is inflated.
        if (intent == null) {
            onBackButton(null);
            return;
        }
        if (intent.hasExtra("type")) {
            // A later intent inflates the header again with a new list view, so the old view
            // lets its adapter go and setupAdapter builds one for the new view.
            if (recyclerView != null) {
                recyclerView.setAdapter(null);
                adapter = null;
            }
            musicList = PlaylistManager.getInstance().getQueue();
            type = intent.getStringExtra("type");
            title = intent.getStringExtra("title");
            coverUrl = intent.getStringExtra("cover");
            // Folder and playlist-detail lists get the plain collapsed header; every other type
            // gets the expanded header with cover art.
            if (type.equals("_folder_") || type.equals("_playlist_detail_")) {
                setupCollapsedHeader();
            } else {
                setupExpandedHeader();
            }
            setupAdapter();
        } else {
            onBackButton(null);
            return;
        }

        // The bottom bar views are looked up only after a header layout is in place.
        coverView = (ImageView) findViewById(id.cover);
        titleView = (TextView) findViewById(id.music_name);
        singerView = (TextView) findViewById(id.singer_name);
        playButton = (ImageView) findViewById(id.play);
        playBottomBar = findViewById(id.playbottom);

        Music music = MusicPlayer.getInstance().getCurrentMusic();
        // With nothing playing, the bottom bar is hidden until onMusicChanged shows it.
        if (music != null) {
            titleView.setText(music.getTitle());
            singerView.setText(music.getSinger());
            ImageLoader.loadImage(getApplicationContext(), coverView, music.getCover(), drawable.home_ic5_music);
        } else {
            playBottomBar.setVisibility(View.GONE);
        }
        playBottomBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), MainActivity.class));
            }
        });
        // The button starts selected only when the player reports "_player_playing_".
        if (MusicPlayer.getInstance().getPlayStatus().equals("_player_playing_")) {
            playButton.setSelected(true);
        } else {
            playButton.setSelected(false);
        }
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's selected state is changed first, and the player is then told to
                // pause or play to match.
                if (playButton.isSelected()) {
                    playButton.setSelected(false);
                    MusicPlayer.getInstance().pause();
                } else {
                    playButton.setSelected(true);
                    MusicPlayer.getInstance().play();
                }
            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupContent();
        onNewIntent(getIntent());
        // Registration comes after onNewIntent, so it also happens when that call closed the
        // screen; onDestroy undoes it.
        PlayerEventBus.getInstance().register(this);
    }

    @Override
    protected void onDestroy() {
        // If the screen closed before any header was inflated, recyclerView is null; the exception
        // this causes is caught here, and super.onDestroy still runs.
        try {
            PlayerEventBus.getInstance().unregister(this);
            recyclerView.setAdapter(null);
            adapter = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Collapsed header: replaces the container's content and only sets the header title.
     */
    private void setupCollapsedHeader() {
        FrameLayout frameLayout = (FrameLayout) findViewById(id.container_empty);
        View contentView = LayoutInflater.from(this).inflate(layout.activity_local_music_detail_collspan, null);
        frameLayout.removeAllViews();
        frameLayout.addView(contentView);
        recyclerView = (RecyclerView) findViewById(id.recyclerView);

        TextView headerTitle = (TextView) findViewById(id.headerTitle);
        headerTitle.setText(title);
    }

    /**
     * Expanded header: the cover URL is loaded both blurred and sharp, with an artist placeholder
     * for "_artist_" and an album placeholder for every other type.
     */
    private void setupExpandedHeader() {
        FrameLayout frameLayout = (FrameLayout) findViewById(id.container_empty);
        View contentView = LayoutInflater.from(this).inflate(layout.activity_local_music_detail_expand, null);
        frameLayout.removeAllViews();
        frameLayout.addView(contentView);
        recyclerView = (RecyclerView) findViewById(id.recyclerView);

        AppBarLayout appBarLayout = (AppBarLayout) findViewById(id.appBarLayout);
        ImageView blurCover = (ImageView) findViewById(id.blurCover);
        ImageView coverHead = (ImageView) findViewById(id.cover_head);
        TextView titleView = (TextView) findViewById(id.title);
        final TextView topTitle = (TextView) findViewById(id.topTitle);

        if (type.equals("_artist_")) {
            ImageLoader.loadBlurredImage(getApplicationContext(), blurCover, coverUrl, drawable.home_ic3_artists);
        } else {
            ImageLoader.loadBlurredImage(getApplicationContext(), blurCover, coverUrl, drawable.home_ic4_albums);
        }

        if (type.equals("_artist_")) {
            ImageLoader.loadImage(getApplicationContext(), coverHead, coverUrl, drawable.home_ic3_artists);
        } else {
            ImageLoader.loadImage(getApplicationContext(), coverHead, coverUrl, drawable.home_ic4_albums);
        }

        titleView.setText(title);
        topTitle.setText(title);
        // The top title starts invisible and fades in as the app bar collapses, its alpha set to
        // the absolute offset fraction: an offset of -0.4 gives alpha 0.4.
        topTitle.setAlpha(0);
        appBarLayout.addOnOffsetChangedListener(new OffsetChangedListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, AppBarState state) {

            }

            @Override
            public void onOffsetFractionChanged(float offset) {
                if (topTitle != null) {
                    topTitle.setAlpha(Math.abs(offset));
                }
            }
        });
    }

    /**
     * Does nothing for a missing or empty list. Otherwise it picks an index from 0 to size minus 1
     * (0 to 9 for ten tracks) and plays the whole list from there.
     */
    public void actionRandomPlay(View view) {
        if (musicList == null) {
            return;
        }
        if (musicList.size() == 0) {
            return;
        }
        Random random = new Random();
        int pos = random.nextInt(musicList.size());
        MusicPlayer.getInstance().setPlaylist(musicList);
        MusicPlayer.getInstance().playAt(pos);
    }

    private void setupAdapter() {
        // The adapter is created once for each list view; a list view that has one only gets
        // the new list. "_playlist_detail_" is passed through, and every other type is listed as
        // "_music_".
        if (adapter == null) {
            adapter = new MusicAdapter(type.equals("_playlist_detail_") ? type : "_music_", musicList, title);
            adapter.setItemClickListener(new ItemClickListener<Music>() {
                @Override
                public void onItemClick(int position, Music data, String cover, String title) {
                    // The tapped row's position is used as the index into musicList.
                    MusicPlayer.getInstance().setPlaylist(musicList);
                    MusicPlayer.getInstance().playAt(position);
                }
            });
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setData(musicList);
        }
    }

    @Override
    public void onPlayStatusChanged(final String state) {
        // The button is changed only inside runOnUiThread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (state.equals("_player_playing_")) {
                    playButton.setSelected(true);
                } else {
                    playButton.setSelected(false);
                }
            }
        });
    }

    @Override
    public void onProgressChanged(long progress, long total) {
    }

    public void OnPlayView(View view) {
        startActivity(new Intent(this, MainActivity.class));
    }

    @Override
    public void onMusicChanged(final Music data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Shows the bottom bar again if it was hidden because nothing was playing when the
                // screen opened.
                if (playBottomBar.getVisibility() != View.VISIBLE) {
                    playBottomBar.setVisibility(View.VISIBLE);
                }
                titleView.setText(data.getTitle());
                singerView.setText(data.getSinger());
                ImageLoader.loadImage(getApplicationContext(), coverView, data.getCover(), drawable.home_ic5_music);
            }
        });
    }

    @Override
    public void onIndexChanged(int mode) {

    }
}
