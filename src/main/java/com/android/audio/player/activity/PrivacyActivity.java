/*
 * Serves three screens from one activity, chosen by the from extra: the current play queue, the
 * saved playlists with favourites first, or a privacy policy text. Each mode inflates its layout
 * into the base layout's container_empty. In the queue mode, a tapped row plays through
 * MusicPlayer, and the header button opens the playlists mode. The playlists mode builds its data
 * in loadPlaylists, reloads on restart and whenever the adapter reports a change, and lets the
 * user create an empty playlist through a dialog. Tapping a playlist opens
 * LocalMusicDetailActivity with that playlist's songs.
 */
package com.android.audio.player.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.audio.player.R;
import com.android.audio.player.MusicPlayer;
import com.android.audio.player.adapter.DataChangedListener;
import com.android.audio.player.adapter.ItemClickListener;
import com.android.audio.player.adapter.MusicAdapter;
import com.android.audio.player.bean.Music;
import com.android.audio.player.playlist.Playlist;
import com.android.audio.player.playlist.PlaylistManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PrivacyActivity extends BaseActivity {
    private RecyclerView playlistRecyclerView;
    private ImageView headerSearchButton;
    private MusicAdapter playlistAdapter = null;
    /**
     * Kept from the intent so onRestart knows whether the playlists mode needs reloading.
     */
    private int source = -1;

    @Override
    protected void onRestart() {
        super.onRestart();

        // Only the playlists mode reloads, so changes made while another screen was on top appear
        // when the user returns.
        if (source == 1) {
            loadPlaylists();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameLayout container = (FrameLayout) findViewById(R.id.container_empty);
        container.removeAllViews();
        // 0: current play queue, 1: saved playlists, otherwise: privacy policy
        source = getIntent().getIntExtra("from", -1);
        if (source == 0) {
            View view = LayoutInflater.from(this).inflate(R.layout.activityplaylist_layout, null);
            container.addView(view);
            TextView vTitle = (TextView) findViewById(R.id.headerTitle);
            vTitle.setText(R.string.playlist);
            headerSearchButton = (ImageView) findViewById(R.id.headerSearch);
            headerSearchButton.setImageResource(R.drawable.ic_music_list);
            headerSearchButton.setVisibility(View.VISIBLE);
            headerSearchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(v.getContext(), PrivacyActivity.class);
                    intent.putExtra("from", 1);
                    startActivity(intent);
                }
            });

            playlistRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);

            // A copy of the player's queue, so the adapter and the later setPlaylist work on a
            // list this screen owns.
            final ArrayList<Music> musicList = new ArrayList<Music>();
            if (MusicPlayer.getInstance().getPlaylist() != null)
                musicList.addAll(MusicPlayer.getInstance().getPlaylist());
            // An empty queue returns before any adapter is attached, so the list stays blank.
            if (musicList.size() == 0)
                return;
            playlistAdapter = new MusicAdapter("_current_playlist_", musicList);
            playlistAdapter.setItemClickListener(new ItemClickListener<Music>() {
                @Override
                public void onItemClick(int position, Music item, String cover, String title) {
                    // The player's playlist is set to this list before playAt, so position indexes
                    // the rows shown.
                    MusicPlayer.getInstance().setPlaylist(musicList);
                    MusicPlayer.getInstance().playAt(position);
                }
            });
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getBaseContext());
            playlistRecyclerView.setLayoutManager(linearLayoutManager);
            playlistRecyclerView.setAdapter(playlistAdapter);
        } else if (source == 1) {
            View view = LayoutInflater.from(this).inflate(R.layout.activityplaylist_layout, null);
            container.addView(view);
            TextView vTitle = (TextView) findViewById(R.id.headerTitle);
            vTitle.setText(R.string.addtoplaylist);
            headerSearchButton = (ImageView) findViewById(R.id.headerSearch);
            headerSearchButton.setImageResource(R.drawable.icon_add_to_playlist);
            headerSearchButton.setVisibility(View.VISIBLE);
            playlistRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
            // Builds and attaches the adapter now; the header button below only adds entries to
            // it.
            loadPlaylists();
            headerSearchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Dialog dialog = new Dialog(v.getContext());
                    dialog.setContentView(R.layout.dialog_new_folder_layout);
                    final EditText editText = (EditText) dialog.findViewById(R.id.edittext);
                    // Tapping the right-hand drawable clears the text
                    editText.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            // Index 2 of getCompoundDrawables is the right-hand drawable. Without
                            // one, the touch is ignored.
                            Drawable drawableRight = editText.getCompoundDrawables()[2];
                            if (drawableRight == null) return false;
                            if (motionEvent.getAction() != MotionEvent.ACTION_UP) return false;
                            // The hit area is the drawable's width just inside the right padding.
                            // Example: width 600, padding 20 and a 48-wide drawable clear the text
                            // for taps with x above 532. Returning false lets the EditText still
                            // handle the touch.
                            if (motionEvent.getX() > editText.getWidth() - editText.getPaddingRight()
                                    - drawableRight.getIntrinsicWidth()
                                    ) {
                                editText.setText("");
                            }
                            return false;
                        }
                    });
                    dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The dialog closes before the name is checked, so a rejected name
                            // means opening the dialog again.
                            dialog.dismiss();
                            String playlistName = editText.getText().toString().trim();
                            // The favourite name is refused because loadPlaylists puts favourites
                            // under that name at the top. A playlist with the same key would
                            // replace that entry in the map.
                            if (playlistName.equals("") || PlaylistManager.getInstance().playlistExists(v.getContext().getApplicationContext(), playlistName)
                                    || (playlistName.equals(getString(R.string.favourite)))) {
                                Toast.makeText(v.getContext(), R.string.empty_exist_tip, Toast.LENGTH_LONG).show();
                                return;
                            }
                            PlaylistManager.getInstance().createPlaylist(v.getContext().getApplicationContext(), playlistName);

                            // The new playlist is empty, so it is put into the adapter's groups
                            // directly instead of reloading. groupKeys is a separate array, so it
                            // is rebuilt from the keys to include the new entry.
                            if (playlistAdapter != null) {
                                playlistAdapter.groups.put(playlistName, new ArrayList<Music>());
                                playlistAdapter.groupKeys = playlistAdapter.groups.keySet().toArray();
                                playlistAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                    dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            });
        } else {
            View view = LayoutInflater.from(this).inflate(R.layout.activity_privacy, null);
            container.addView(view);
            TextView vTitle = (TextView) findViewById(R.id.headerTitle);
            vTitle.setText(R.string.private_policy);
            TextView textView = (TextView) findViewById(R.id.textview);
            textView.setText(R.string.title_activity_privacy);
        }
    }

    @Override
    protected void setupContent() {
    }

    private void loadPlaylists() {

        // The favourites entry is not stored as a playlist. It is made here and inserted at index
        // 0 of the returned list.
        List<Playlist> playlists = PlaylistManager.getInstance().getPlaylists(getApplicationContext());
        Playlist favorite = new Playlist(getString(R.string.favourite));
        playlists.add(0, favorite);
        // LinkedHashMap keeps insertion order, so the adapter shows favourites first and then the
        // playlists in the order getPlaylists returned them.
        Map<String, List<Music>> group = new LinkedHashMap<String, List<Music>>();
        // The first entry is the favourites list, the rest are user playlists
        for (int j = 0; j < playlists.size(); j++) {
            if (j == 0)
                group.put(playlists.get(j).getName(), PlaylistManager.getInstance().getFavoriteMusic(getApplicationContext()));
            else
                group.put(playlists.get(j).getName(), PlaylistManager.getInstance().getPlaylistMusic(getApplicationContext(), playlists.get(j).getName()));

        }
        try {
            // The first call creates, wires and attaches the adapter. Later calls only replace its
            // data and keep the listeners already set.
            if (playlistAdapter == null) {
                playlistAdapter = new MusicAdapter("_playlist_", group);
                playlistAdapter.setPlaylistListener(new DataChangedListener() {
                    @Override
                    public void onDataChanged() {
                        // Any change the adapter reports rebuilds the whole map from
                        // PlaylistManager.
                        loadPlaylists();
                    }
                });
                playlistAdapter.setItemClickListener(new ItemClickListener<ArrayList<Music>>() {
                    @Override
                    public void onItemClick(int position, ArrayList<Music> list, String cover, String title) {
                        // The songs reach the detail screen through util.PlaylistManager's queue. Only the type,
                        // cover and title travel as extras.
                        com.android.audio.player.util.PlaylistManager.getInstance().setQueue(list);
                        Intent intent = new Intent(getApplicationContext(), LocalMusicDetailActivity.class);
                        intent.putExtra("type", "_playlist_detail_");
                        intent.putExtra("cover", cover);
                        intent.putExtra("title", title);
                        startActivity(intent);
                        overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
                    }
                });
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getBaseContext());
                linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                playlistRecyclerView.setLayoutManager(linearLayoutManager);
                playlistRecyclerView.setAdapter(playlistAdapter);
            } else {
                playlistAdapter.setData(group);
            }
        } catch (NullPointerException n) {
            n.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the adapter from the list and drops this screen's reference to it once the
        // activity is destroyed.
        if (playlistRecyclerView != null)
            playlistRecyclerView.setAdapter(null);
        playlistAdapter = null;
    }
}
