/*
 * A list fragment that shows local music for the type given in its "type" argument. "_music_"
 * shows a flat track list, and other types show groups that MusicListMapper builds from the type
 * on a background thread. Data arrives through loadItems, either from the owner or from
 * setUserVisibleHint when PlaylistManager flags the type as changed. musicList holds the latest
 * list, so onViewCreated can show one that arrived before the view existed. The adapters are built
 * once per view, and onDestroyView clears them and disposes a running grouping load. The floating
 * button shuffles every track for the music type, or creates a new playlist for the playlist type.
 */
package com.mivotro.offline.music.player.fragment;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.android.audio.player.MusicPlayer;
import com.android.audio.player.activity.LocalMusicDetailActivity;
import com.android.audio.player.adapter.ItemClickListener;
import com.android.audio.player.adapter.MusicAdapter;
import com.android.audio.player.bean.Music;
import com.android.audio.player.util.PlaylistManager;
import com.android.audio.player.util.PreferenceUtil;
import com.mivotro.offline.music.player.base.BaseFragment;
import com.mivotro.offline.music.player.application.App;
import com.mivotro.offline.music.player.util.mapper.MusicListMapper;
import com.lalpha.offline.music.player.R;

import java.util.ArrayList;
import java.util.Map;

public class LocalMusicFragment extends BaseFragment {
    /**
     * Read from the arguments in onCreate; loadItems fills it only while it is still null.
     */
    private String type;
    private View rootView;
    private RecyclerView recyclerView;
    private FloatingActionButton floatButton;
    /**
     * Both adapters are built on the first show for a view and nulled in onDestroyView, so the
     * next view gets adapters bound to its own RecyclerView.
     */
    private MusicAdapter musicAdapter = null;
    private MusicAdapter groupAdapter = null;
    private ArrayList<Music> musicList;
    // the running grouping load, disposed with the view
    private Disposable groupLoad;

    /**
     * The type goes into the arguments rather than a field, so onCreate can read it back when the
     * framework recreates the fragment.
     */
    public static LocalMusicFragment newInstance(@NonNull String type) {
        LocalMusicFragment fragment = new LocalMusicFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser && (this.type != null) && (this.type.equals("_music_")) && PlaylistManager.getInstance().musicChanged) {
            //this is music fragment.
            loadItems("_music_", PlaylistManager.getInstance().getPlaylist());
            PlaylistManager.getInstance().musicChanged = false;
        }

        if(isVisibleToUser && (this.type != null) && (this.type.equals("_album_")) && PlaylistManager.getInstance().albumChanged) {
            //this is album fragment.
            loadItems("_album_", PlaylistManager.getInstance().getPlaylist());
            PlaylistManager.getInstance().albumChanged = false;
        }

        if(isVisibleToUser && (this.type != null) && (this.type.equals("_artist_")) && PlaylistManager.getInstance().artistChanged) {
            //this is artist fragment.
            loadItems("_artist_", PlaylistManager.getInstance().getPlaylist());
            PlaylistManager.getInstance().artistChanged = false;
        }

        if(isVisibleToUser && (this.type != null) && (this.type.equals("_folder_")) && PlaylistManager.getInstance().folderChanged) {
            //this is folder fragment.
            loadItems("_folder_", PlaylistManager.getInstance().getPlaylist());
            PlaylistManager.getInstance().folderChanged = false;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * The type argument is used only when onCreate has not set this.type already. musicList keeps
     * the latest track list for the shuffle button, and for onViewCreated to show a list that
     * came before the view existed.
     */
    public void loadItems(String type, ArrayList<Music> list) {
        // The argument only fills a missing type; once set, the type never changes through this
        // path.
        if(this.type == null) {
            this.type = type;
        }
        musicList = list;
        // Without a view the list is only kept in musicList; onViewCreated shows it later.
        if(getView() == null) {
            return;
        }
        if(this.type.equals("_music_")) {
            showMusicList(list);
        } else {
            loadGrouped(list);
        }
    }

    private void showMusicList(final ArrayList<Music> list) {
        try {
            // The adapter and layout manager are built once; later loads only swap the data.
            if(musicAdapter == null) {
                // The first list goes to the constructor. Later calls reach setData below, which
                // keeps scroll position and listeners on the same adapter.
                musicAdapter = new MusicAdapter(type, list);
                musicAdapter.setItemClickListener(new ItemClickListener<Music>() {
                    @Override
                    public void onItemClick(int position, Music obj, String img, String title) {
                        // Plays from the latest list, the one setData last handed the adapter.
                        MusicPlayer.getInstance().setPlaylist(musicList);
                        // The position indexes the adapter's current data, which is the same list
                        // as musicList.
                        MusicPlayer.getInstance().playAt(position);
                    }
                });
                LinearLayoutManager manager = new LinearLayoutManager(getContext());
                recyclerView.setLayoutManager(manager);
                recyclerView.setAdapter(musicAdapter);
            } else {
                musicAdapter.setData(list);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }

    private void loadGrouped(ArrayList<Music> list) {
        // groups the music of this type in the background, then shows the result on the main thread
        Observable.just(type)
                .map(new MusicListMapper())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Map<String, ArrayList<Music>>>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        // Kept so onDestroyView can stop the load if the view goes away first.
                        groupLoad = disposable;
                    }

                    @Override
                    public void onNext(Map<String, ArrayList<Music>> map) {
                        showGroups(map);
                    }

                    public void showGroups(Map<String, ArrayList<Music>> map) {
                        try {
                            showGroupedList(map);
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }

                    // Errors are dropped, so the list stays as it was.
                    @Override
                    public void onError(Throwable throwable) {

                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Builds the grouped adapter and layout manager on the first result, and only swaps the map on
     * later ones.
     */
    private void showGroupedList(Map<String, ArrayList<Music>> map) {
        if(groupAdapter == null) {
            groupAdapter = new MusicAdapter(type, map);
            groupAdapter.setItemClickListener(new ItemClickListener<ArrayList<Music>>() {
                @Override
                public void onItemClick(int position, ArrayList<Music> obj, String img, String title) {
                    // Sets the group's tracks as PlaylistManager's queue before opening the detail
                    // activity, passing the type, cover and title as extras.
                    PlaylistManager.getInstance().setQueue(obj);
                    Intent intent = new Intent(App.getInstance(), LocalMusicDetailActivity.class);
                    intent.putExtra("type", type);
                    intent.putExtra("cover", img);
                    intent.putExtra("title", title);
                    startActivity(intent);
                    // The custom open animation has to follow startActivity to replace the default
                    // transition.
                    getActivity().overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
                }
            });
            if(type.equals("_folder_")) {
                LinearLayoutManager manager = new LinearLayoutManager(getContext());
                recyclerView.setLayoutManager(manager);
            } else {
                // Every grouped type except folders uses a vertical two-column grid.
                GridLayoutManager manager = new GridLayoutManager(getContext(), 2);
                manager.setOrientation(GridLayoutManager.VERTICAL);
                recyclerView.setLayoutManager(manager);
            }
            recyclerView.setAdapter(groupAdapter);
        } else {
            groupAdapter.setData(map);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This assumes the fragment was made through newInstance; without arguments,
        // getArguments() returns null and this line throws.
        type = getArguments().getString("type");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_local_music, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        if(musicList != null) {
            loadItems(type, musicList);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            if(recyclerView != null) {
                // Detaching the adapter lets the old RecyclerView drop its views. The nulled
                // adapters below make the next view build new ones.
                recyclerView.setAdapter(null);
            }
            // A grouping result that comes after this would build an adapter for the old view.
            if(groupLoad != null) {
                groupLoad.dispose();
            }
            musicAdapter = null;
            groupAdapter = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only "_music_" and "_playlist_" wire the button; for other types its visibility is left as
     * the layout sets it.
     */
    private void initViews() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        floatButton = (FloatingActionButton) rootView.findViewById(R.id.floatbuttom);
        if(type.equals("_music_")) {
            floatButton.setVisibility(View.VISIBLE);
            floatButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The playlist and random mode are applied and saved even for an empty list;
                    // playback starts only when there is at least one track.
                    MusicPlayer.getInstance().setPlaylist(musicList);
                    MusicPlayer.getInstance().setPlayMode("_player_mode_random_");
                    PreferenceUtil.getInstance().putValue(v.getContext(), "play_mode", "_player_mode_random_");
                    if(musicList == null || musicList.size() == 0) {
                        return;
                    }
                    // Math.random() is in [0, 1), so with 40 tracks the index runs from 0 to 39.
                    MusicPlayer.getInstance().playAt((int) (Math.random() * musicList.size()));
                }
            });
        } else if(type.equals("_playlist_")) {
            floatButton.setVisibility(View.VISIBLE);
            floatButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Dialog dialog = new Dialog(v.getContext());
                    dialog.setContentView(R.layout.dialog_new_folder_layout);
                    final EditText editText = (EditText) dialog.findViewById(R.id.edittext);
                    editText.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            final int DRAWABLE_RIGHT = 2;
                            // getCompoundDrawables returns left, top, right and bottom, so index 2
                            // is the right-hand drawable.
                            Drawable drawable = editText.getCompoundDrawables()[DRAWABLE_RIGHT];
                            if(drawable == null) return false;
                            switch (event.getAction()) {
                                case MotionEvent.ACTION_UP : {
                                    // a tap on the right drawable clears the text
                                    if(event.getX() > editText.getWidth() - editText.getPaddingRight() - drawable.getIntrinsicWidth()) {
                                        editText.setText("");
                                    }
                                }
                            }
                            return false;
                        }
                    });
                    dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The dialog closes before validation, so a rejected name shows a
                            // toast and the user must open the dialog again.
                            dialog.dismiss();
                            String name = editText.getText().toString().trim();
                            // Rejects an empty name, an existing playlist or the favourites name.
                            // The full class name is used because the imported PlaylistManager is
                            // a different class.
                            if(name.equals("") || com.android.audio.player.playlist.PlaylistManager.getInstance().playlistExists(v.getContext().getApplicationContext(), name) || name.equals(getString(R.string.favourite))) {
                                Toast.makeText(v.getContext(), R.string.empty_exist_tip, Toast.LENGTH_LONG).show();
                            } else {
                                com.android.audio.player.playlist.PlaylistManager.getInstance().createPlaylist(v.getContext().getApplicationContext(), name);
                                if(groupAdapter != null) {
                                    // Adds an empty group and rebuilds groupKeys from the map, so
                                    // the new playlist appears at once. When groupAdapter is null,
                                    // it shows up on the next load instead.
                                    groupAdapter.groups.put(name, new ArrayList<Music>());
                                    groupAdapter.groupKeys = groupAdapter.groups.keySet().toArray();
                                    groupAdapter.notifyDataSetChanged();
                                }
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
        }
    }
}
