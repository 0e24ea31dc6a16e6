/*
 * Lets the user search the current playlist by singer or title, list the matches and play one,
 * while a bottom bar mirrors the current track and its play state. onCreate inflates the search
 * layout into the base frame, registers with PlayerEventBus, then runs setupContent and
 * setupSearchAction, which both need the inflated views. A search key from the keyboard action or
 * the Search button goes to search, which filters on an io thread and hands the result on the main
 * thread to onResult and then updateList. Player callbacks reach the views through runOnUiThread,
 * and the listener is unregistered in onDestroy.
 */
package com.mivotro.offline.music.player;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.audio.player.MusicPlayer;
import com.android.audio.player.activity.BaseActivity;
import com.android.audio.player.activity.MainActivity;
import com.android.audio.player.adapter.ItemClickListener;
import com.android.audio.player.adapter.MusicAdapter;
import com.android.audio.player.bean.Music;
import com.android.audio.player.event.PlayerEventBus;
import com.android.audio.player.listener.PlayerListener;
import com.android.audio.player.util.ImageLoader;
import com.android.audio.player.util.PlaylistManager;
import com.lalpha.offline.music.player.R;

import java.util.ArrayList;

public class SearchActivity extends BaseActivity implements PlayerListener<Music> {
    private EditText searchEditText;
    /**
     * Stays null until the first non-empty result; updateList then builds it once and reuses it.
     */
    private MusicAdapter adapter = null;
    private RecyclerView resultList;
    private FrameLayout loadingLayout;
    /**
     * Owned by this activity and refilled in place by updateList; the adapter and the player's
     * playlist on tap both receive this list.
     */
    private ArrayList<Music> musicList = new ArrayList<>();
    private TextView musicName;
    private TextView singerName;
    private ImageView cover;
    private ImageView playButton;
    private TextView searchContentHead;
    private View playBottom;


    /**
     * Empties the search field only; results already in the list stay on screen.
     */
    public void onClearSearchTxt(View v) {
        searchEditText.setText("");
    }


    @Override
    protected void setupContent() {
        searchEditText = findViewById(R.id.editText);
        resultList = findViewById(R.id.recyclerView);
        loadingLayout = findViewById(R.id.layoutLoading);
        loadingLayout.setVisibility(View.GONE);

        cover = findViewById(R.id.cover);
        searchContentHead = findViewById(R.id.search_content_head);
        musicName = findViewById(R.id.music_name);
        singerName = findViewById(R.id.singer_name);

        playButton = findViewById(R.id.play);

        // A null current track hides the bottom bar below; onMusicChanged makes it visible again
        // once a track arrives.
        Music current = MusicPlayer.getInstance().getCurrentMusic();
        playBottom = findViewById(R.id.playbottom);

        if (current != null) {
            ImageLoader.loadImage(getApplicationContext(), cover, current.getCover(), R.mipmap.home_ic5_music);
            musicName.setText(current.getTitle());
            singerName.setText(current.getSinger());
            // The status is checked for null before equals, so a null status, like any other
            // value, leaves the button unselected.
            if (MusicPlayer.getInstance().getPlayStatus() != null && MusicPlayer.getInstance().getPlayStatus().equals("_player_playing_")) {
                playButton.setSelected(true);
            } else {
                playButton.setSelected(false);
            }

        } else {
            playBottom.setVisibility(View.GONE);
        }

    }

    public void OnPlayView(View view) {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);

    }

    // Sets up the keyboard action on the search field.
    private void setupSearchAction() {
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any confirming IME action starts the search.
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        actionId == EditorInfo.IME_ACTION_DONE ||
                        actionId == EditorInfo.IME_ACTION_GO ||
                        actionId == EditorInfo.IME_ACTION_NEXT ||
                        actionId == EditorInfo.IME_ACTION_SEND) {
                    // The key is lowercased to match the lowercased fields in search, and trimmed
                    // so input of only spaces counts as empty and is ignored.
                    String key = searchEditText.getText().toString().toLowerCase().trim();
                    if (key.length() == 0) {
                        return true;
                    }
                    search(key);
                    return true;
                }
                // Any other action returns false, so the editor's default handling still runs.
                return false;
            }
        });
    }


    public void Play(View view) {
        // The selection is flipped first and then read back: a newly selected button calls play,
        // an unselected one calls pause.
        view.setSelected(!view.isSelected());
        try {
            if (view.isSelected()) {
                MusicPlayer.getInstance().play();
            } else {
                MusicPlayer.getInstance().pause();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }

    public void PlayNext(View view) {
        try {
            // A NullPointerException from the player is caught and printed, so the tap does
            // nothing instead of crashing.
            MusicPlayer.getInstance().next();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPlayStatusChanged(final String status) {
        try {
            // The view change is posted through runOnUiThread, so the button is updated on the UI
            // thread whatever thread the event comes from.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (status.equals("_player_playing_")) {
                        playButton.setSelected(true);
                    } else {
                        playButton.setSelected(false);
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
    public void onMusicChanged(final Music music) {
        // A null track leaves the bottom bar as it is.
        if (music == null) return;
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Made visible here because setupContent hides the bar when nothing was
                    // playing at start.
                    playBottom.setVisibility(View.VISIBLE);
                    ImageLoader.loadImage(getApplicationContext(), cover, music.getCover(), R.mipmap.home_ic5_music);
                    musicName.setText(music.getTitle());
                    singerName.setText(music.getSinger());
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onProgressChanged(long progress, long total) {

    }

    private void search(String key) {
        // Shown before the work starts and hidden only in onComplete.
        loadingLayout.setVisibility(View.VISIBLE);
        // just emits the key once; subscribeOn runs the filter on an io thread and observeOn
        // delivers the list on the main thread, which updateList needs to touch views.
        Observable.just(key)
                .map(new Function<String, ArrayList<Music>>() {

                    @Override
                    public ArrayList<Music> apply(String s) {
                        ArrayList<Music> music = PlaylistManager.getInstance().getPlaylist();
                        // A null or empty playlist yields an empty list, which onResult reports
                        // with the no-result toast.
                        if (music == null) return new ArrayList<>();
                        if (music.size() == 0) return new ArrayList<>();

                        // Case-insensitive match on singer or title
                        ArrayList<Music> list = new ArrayList<>();
                        for (Music m : music) {
                            // Matches a substring of either field. For example, "bea" matches the
                            // title "Beat It". A missing field matches nothing.
                            if ((m.getSinger() != null && m.getSinger().toLowerCase().contains(s))
                                    || (m.getTitle() != null && m.getTitle().toLowerCase().contains(s))) {
                                list.add(m);
                            }
                        }
                        return list;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ArrayList<Music>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ArrayList<Music> value) {
                        // Receives the single filtered list emitted for this search.
                        onResult(value);
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                        // Runs after onNext on success; the null check keeps the hide call from
                        // throwing.
                        if (loadingLayout != null)
                            loadingLayout.setVisibility(View.GONE);
                    }

                    public void onResult(ArrayList<Music> list) {
                        try {
                            // Null and empty lists both show the toast and return before
                            // updateList, so the previous results remain listed.
                            if (list == null) {
                                showToast(R.string.search_no_result);
                                return;
                            }
                            if (list.size() == 0) {
                                showToast(R.string.search_no_result);
                                return;
                            }
                            updateList(list);
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Uses the same lowercase and trim steps as the keyboard path, so both start identical
     * searches.
     */
    public void Search(View v) {
        String key = searchEditText.getText().toString().toLowerCase().trim();
        if (key.length() == 0) return;
        search(key);
    }

    private void updateList(ArrayList<Music> list) {
        // The list is refilled in place; for example, after a search with 3 matches and then one
        // with 5, musicList holds just the 5 before setData.
        if (musicList.size() > 0) musicList.clear();
        musicList.addAll(list);
        // The header appears with the first results and is not hidden again here.
        searchContentHead.setVisibility(View.VISIBLE);
        if (adapter == null) {
            adapter = new MusicAdapter("_music_", musicList);
            adapter.setItemClickListener(new ItemClickListener<Music>() {
                @Override
                public void onItemClick(int position, Music music, String cover, String title) {
                    // The player gets the whole result list, so the tapped position indexes the
                    // same order the adapter shows.
                    MusicPlayer.getInstance().setPlaylist(musicList);
                    MusicPlayer.getInstance().playAt(position);
                }
            });
            LinearLayoutManager manager = new LinearLayoutManager(this);
            resultList.setLayoutManager(manager);
            resultList.setAdapter(adapter);
        } else {
            adapter.setData(musicList);
        }

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The frame comes from the base layout set up by super.onCreate, so this lookup must
        // follow that call.
        FrameLayout emptyFrame = findViewById(R.id.container_empty);
        View emptyView = LayoutInflater.from(this).inflate(R.layout.activity_search, null);
        emptyFrame.removeAllViews();
        emptyFrame.addView(emptyView);
        // Registered so the PlayerListener callbacks arrive here; onDestroy undoes it.
        PlayerEventBus.getInstance().register(this);
        setupContent();
        setupSearchAction();

    }

    @Override
    protected void onDestroy() {
        // The adapter is detached before the activity is destroyed.
        resultList.setAdapter(null);
        super.onDestroy();
        PlayerEventBus.getInstance().unregister(this);

    }

    @Override
    public void onLoadingClick(View v) {}

    /**
     * Shows a short toast for the given string resource id.
     */
    public void showToast(int stringid) {
        Toast toast = Toast.makeText(this, stringid, Toast.LENGTH_SHORT);
        toast.show();
    }


}
