/*
 * Shows the device's local music in four pager tabs (songs, artists, albums, folders), with a
 * bottom bar for the current track and a side drawer. onCreate puts the layout into the base
 * activity's container, binds views, builds the tabs, the navigation header and the fragments,
 * then loads music on an io thread. The loaded list is stored in PlaylistManager and handed to
 * each of the four fragments together with its type key. Player events from PlayerEventBus update
 * the bottom bar through runOnUiThread. The destroyed flag, set in onDestroy, keeps a late load
 * result from touching views, and onDestroy also clears the shared playlist and queue.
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
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.audio.player.MusicPlayer;
import com.android.audio.player.activity.BaseActivity;
import com.android.audio.player.activity.MainActivity;
import com.android.audio.player.bean.Music;
import com.android.audio.player.event.PlayerEventBus;
import com.android.audio.player.listener.PlayerListener;
import com.android.audio.player.util.ImageLoader;
import com.android.audio.player.util.PlaylistManager;
import com.mivotro.offline.music.player.application.App;
import com.mivotro.offline.music.player.dialog.RatingDialog;
import com.mivotro.offline.music.player.dialog.TimerDialog;
import com.mivotro.offline.music.player.fragment.LocalMusicFragment;
import com.android.audio.player.util.PreferenceUtil;
import com.mivotro.offline.music.player.helper.media.LocalMusicLoader;
import com.mivotro.offline.music.player.view.tab.TabManager;
import com.mivotro.offline.music.player.view.tab.config.TabConfigBuilder;
import com.lalpha.offline.music.player.R;

import java.util.ArrayList;

/**
 * 本地音乐界面
 */
public class LocalMusicActivity extends BaseActivity implements PlayerListener<Music> {

    // 当前活动是否结束
    public boolean destroyed;

    // 标签管理器
    private TabManager tabManager;
    // ViewPager
    private ViewPager viewPager;
    // 音乐Fragment
    private LocalMusicFragment musicFragment = null;
    // 歌手Fragment
    private LocalMusicFragment artistFragment = null;
    // 专辑Fragment
    private LocalMusicFragment albumFragment = null;
    // 文件夹Fragment
    private LocalMusicFragment folderFragment = null;
    // 加载布局
    private FrameLayout loadingLayout = null;
    /**
     * Opened and closed by onSideMenu from its START edge.
     */
    private DrawerLayout drawerLayout = null;
    private NavigationView navigationView = null;
    // lockScreenSwitch
    private ImageView lockScreenSwitch = null;

    // coverImage
    private ImageView coverImage = null;
    // musicNameView
    private TextView musicNameView = null;
    // singerNameView
    private TextView singerNameView = null;
    // 播放按钮
    private ImageView playButton = null;
    /**
     * Hidden in setupContent when nothing is current, and made visible again by onMusicChanged.
     */
    private View bottomPlayBar = null;

    @Override
    protected void setupContent() {
        // Views are looked up in the window, so this only works after onCreate has added
        // activity_local_music to the container.
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        tabManager = (TabManager) findViewById(R.id.manager);
        loadingLayout = (FrameLayout) findViewById(R.id.layoutLoading);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        navigationView = (NavigationView) findViewById(R.id.navigation);

        coverImage = (ImageView) findViewById(R.id.cover);
        musicNameView = (TextView) findViewById(R.id.music_name);
        singerNameView = (TextView) findViewById(R.id.singer_name);

        playButton = (ImageView) findViewById(R.id.play);

        bottomPlayBar = findViewById(R.id.playbottom);

        // The bar's first state comes from the player singleton: with no current music the bar is
        // hidden and the other views are left empty.
        Music music = MusicPlayer.getInstance().getCurrentMusic();
        if (music == null) {
            bottomPlayBar.setVisibility(View.GONE);
        } else {
            ImageLoader.loadImage(getApplicationContext(), coverImage, music.getCover(), R.mipmap.home_ic5_music);

            musicNameView.setText(music.getTitle());
            singerNameView.setText(music.getSinger());

            // Only the exact string "_player_playing_" selects the button; any other status, null
            // included, shows it unselected.
            if (MusicPlayer.getInstance().getPlayStatus() != null && MusicPlayer.getInstance().getPlayStatus().equals("_player_playing_")) {
                playButton.setSelected(true);
            } else {
                playButton.setSelected(false);
            }
        }
    }

    /**
     * The selected state is flipped first and then chooses the call: newly selected means play,
     * newly unselected means pause. If the player throws NullPointerException, the trace is
     * printed and the flipped state stays.
     */
    public void Play(View v) {
        v.setSelected(!v.isSelected());
        try {
            if (v.isSelected()) {
                MusicPlayer.getInstance().play();
            } else {
                MusicPlayer.getInstance().pause();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public void PlayNext(View v) {
        try {
            MusicPlayer.getInstance().next();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public void onSideMenu(View v) {
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            drawerLayout.openDrawer(Gravity.START);
        }
    }

    /**
     * The update is posted to the UI thread, so the view is changed there whatever thread delivers
     * the event.
     */
    @Override
    public void onPlayStatusChanged(final String status) {
        try {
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
    public void onProgressChanged(long progress, long duration) {

    }

    /**
     * A null track returns at once and leaves the bar as it is; otherwise the bar is shown, which
     * undoes the GONE set in setupContent.
     */
    @Override
    public void onMusicChanged(final Music music) {

        if (music == null) {
            return;
        }
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    bottomPlayBar.setVisibility(View.VISIBLE);
                    ImageLoader.loadImage(getApplicationContext(), coverImage, music.getCover(), R.mipmap.home_ic5_music);

                    musicNameView.setText(music.getTitle());
                    singerNameView.setText(music.getSinger());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void Search(View v) {
        startActivity(new Intent(getBaseContext(), SearchActivity.class));
    }

    public void onRateUs(View v) {
        new RatingDialog(this).show();
    }


    public void OnPlayView(View v) {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }


    public void onNavigationTimer(View v) {
        new TimerDialog(this).show();
    }

    // lock screen
    public void onNavigationLockScreen(View v) {
        // Flips the "_tag_lock_screen_" preference, which reads false when unset, and mirrors the
        // new value on the drawer switch.
        if (PreferenceUtil.getInstance().getBoolean(this, "_tag_lock_screen_", false)) {
            PreferenceUtil.getInstance().putValue(this, "_tag_lock_screen_", false);
            updateLockScreenSwitch(false);
        } else {
            PreferenceUtil.getInstance().putValue(this, "_tag_lock_screen_", true);
            updateLockScreenSwitch(true);
        }
    }

    public void onNavigationSetting(View v) {
        startActivity(new Intent(this, SettingActivity.class));
        overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
    }

    /**
     * The header is inflated without a parent and then added to the navigation view.
     * lockScreenSwitch is looked up only after the add, because before that it is not in the
     * window. The saved preference then sets its first state.
     */
    private void setupNavigation() {
        View headerView = LayoutInflater.from(this).inflate(R.layout.layout_navigation, null);
        navigationView.addView(headerView);
        lockScreenSwitch = (ImageView) findViewById(R.id.lockScreenSwitch);
        updateLockScreenSwitch(PreferenceUtil.getInstance().getBoolean(this, "_tag_lock_screen_", false));
    }

    private void updateLockScreenSwitch(boolean isOn) {
        // The null check covers a header layout that has no lockScreenSwitch view.
        if (lockScreenSwitch != null) {
            lockScreenSwitch.setSelected(isOn);
        }
    }

    /**
     * 设置标签
     */
    private void setupTabs() {
        // One builder holds the shared style and the first tab is built from it directly,
        // selected. Each later tab is built from copy(), so its title and unselected state are set
        // on the copy and the builder is left unchanged. A CloneNotSupportedException only drops
        // that one tab. The order songs, artists, albums, folders matches adapter positions 0 to
        // 3.
        TabConfigBuilder builder = new TabConfigBuilder()
                .setTitle(getString(R.string.local_music_song)).setTextSize(14.0F).setSelectedColor("#ffffff")
                .setNormalColor("#66ffffff").setIndicator(R.drawable.indicator).setSelected(true);
        // 设置
        tabManager.setupViewPager(viewPager);
        // 歌曲
        tabManager.addTab(builder.build());
        // 歌手
        try {
            tabManager.addTab(builder.copy().setTitle(getString(R.string.local_music_artist)).setSelected(false).build());
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        // 专辑
        try {
            tabManager.addTab(builder.copy().setTitle(getString(R.string.local_music_album)).setSelected(false).build());
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        // 文件夹
        try {
            tabManager.addTab(builder.copy().setTitle(getString(R.string.local_music_folder)).setSelected(false).build());
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化Fragment
     */
    private void initFragments() {
        // Fragments are created before the adapter exists, so distributeMusic can reach all four
        // even before the pager asks for them. getItem reuses these fields. After a recreate the
        // fragment manager has restored the pages, and those are the ones the pager shows.
        musicFragment = findOrCreateFragment(0, "_music_");
        artistFragment = findOrCreateFragment(1, "_artist_");
        albumFragment = findOrCreateFragment(2, "_album_");
        folderFragment = findOrCreateFragment(3, "_folder_");
        // The adapter is set only after all four fields are assigned, so getItem finds them
        // non-null and returns the same objects that distributeMusic fills.
        viewPager.setAdapter(new LocalMusicPagerAdapter(getSupportFragmentManager()));
        // OffLimit
        viewPager.setOffscreenPageLimit(4);
    }

    // FragmentPagerAdapter tags each page "android:switcher:" + pager id + ":" + position.
    private LocalMusicFragment findOrCreateFragment(int position, String type) {
        // Example: for position 2 the tag is "android:switcher:" followed by the viewPager id,
        // then ":2". A fragment found under that tag is cast back and reused, and the type
        // argument is used only when none is found.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + position);
        return fragment != null ? (LocalMusicFragment) fragment : LocalMusicFragment.newInstance(type);
    }

    /**
     * The loading overlay is shown first. Observable.just emits one value, the map runs the loader
     * on the io scheduler, and the result or error is delivered on the main thread.
     */
    private void loadLocalMusic() {
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.VISIBLE);
        }
        Observable.just("local_music")
                .map(new Function<String, ArrayList<Music>>() {
                    @Override
                    public ArrayList<Music> apply(String s) {
                        return LocalMusicLoader.loadMusic(App.getInstance(), true);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ArrayList<Music>>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onNext(ArrayList<Music> musics) {
                        onMusicLoaded(musics);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On error the playlist and fragments are left untouched; the overlay is
                        // hidden only if the activity is still alive.
                        if (!destroyed) {
                            if (loadingLayout != null) {
                                loadingLayout.setVisibility(View.GONE);
                            }
                        }
                    }
                });
    }

    /**
     * The destroyed check matters because the result can arrive after onDestroy has run. The
     * playlist is set before the fragments get the list.
     */
    private void onMusicLoaded(ArrayList<Music> musics) {
        if (!destroyed) {
            if (loadingLayout != null) {
                loadingLayout.setVisibility(View.GONE);
            }
            // 保存到列表管理器
            PlaylistManager.getInstance().setPlaylist(musics);
            // 分发音乐至每个Fragment中
            distributeMusic(musics);
        }
    }

    /**
     * All four fragments get the same list, each with its own type key. Fields nulled in onDestroy
     * are skipped.
     */
    private void distributeMusic(ArrayList<Music> musics) {
        if (musicFragment != null) {
            musicFragment.loadItems("_music_", musics);
        }
        if (artistFragment != null) {
            artistFragment.loadItems("_artist_", musics);
        }
        if (albumFragment != null) {
            albumFragment.loadItems("_album_", musics);
        }
        if (folderFragment != null) {
            folderFragment.loadItems("_folder_", musics);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (viewPager != null) {
            // Pager positions map to fragments in the same order as getItem; the page currently
            // shown gets setUserVisibleHint(true) again on restart.
            switch (viewPager.getCurrentItem()) {
                case 0:
                    if (musicFragment != null) {
                        musicFragment.setUserVisibleHint(true);
                    }
                    break;
                case 1:
                    if (artistFragment != null) {
                        artistFragment.setUserVisibleHint(true);
                    }
                    break;
                case 2:
                    if (albumFragment != null) {
                        albumFragment.setUserVisibleHint(true);
                    }
                    break;
                case 3:
                    if (folderFragment != null) {
                        folderFragment.setUserVisibleHint(true);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The container is looked up after super.onCreate, which must already have set a layout
        // containing container_empty.
        FrameLayout container = (FrameLayout) findViewById(R.id.container_empty);
        View activityView = LayoutInflater.from(this).inflate(R.layout.activity_local_music, null);
        container.removeAllViews();
        container.addView(activityView);

        // Each instance has its own flag, so closing one does not drop another's pending load.
        destroyed = false;

        // 设置Activity
        setupContent();

        // 设置TAB
        setupTabs();

        // setupContent has to run before setupTabs and initFragments, because both use viewPager,
        // which setupContent assigns.
        setupNavigation();

        // 初始化Fragment
        initFragments();

        // Counts launches up to 3. First launch reads the default 1 and writes 2; the second reads
        // 2, shows the rating dialog and writes 3; after that 3 matches neither branch and this
        // code shows no more dialogs.
        int val = PreferenceUtil.getInstance().getInt(getApplicationContext(), "count", 1);
        if (val == 2) {
            new RatingDialog(this).show();
            PreferenceUtil.getInstance().putValue(getApplicationContext(), "count", 3);
        } else if (val == 1) {
            PreferenceUtil.getInstance().putValue(getApplicationContext(), "count", 2);
        }

        // 开启线程加载歌曲
        try {
            // Exceptions thrown while setting up the chain are printed here; failures inside the
            // loader reach onError instead.
            loadLocalMusic();
        } catch (Exception e) {
            e.printStackTrace();
        }

        PlayerEventBus.getInstance().register(this);
    }

    @Override
    protected void onDestroy() {
        // Set first, so a load result delivered after this point skips the views.
        destroyed = true;
        if (tabManager != null) {
            tabManager.release();
        }
        if (navigationView != null) {
            navigationView.removeAllViews();
        }
        super.onDestroy();
        PlayerEventBus.getInstance().unregister(this);

        // Cleared on every destroy of this activity, not only when the app closes.
        PlaylistManager.getInstance().clearPlaylist();
        PlaylistManager.getInstance().clearQueue();
        // Nulling the fields makes distributeMusic skip the fragments.
        musicFragment = null;
        artistFragment = null;
        albumFragment = null;
        folderFragment = null;
    }

    /**
     * getItem returns the activity's field for each position and creates and stores one only when
     * the field is null, so the page and the field are always the same object. Positions outside 0
     * to 3 return null. getCount's 4 must match the four tabs and the switch cases.
     */
    private class LocalMusicPagerAdapter extends FragmentPagerAdapter {

        public LocalMusicPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            Fragment fragment = null;
            switch (i) {
                case 0:
                    musicFragment = musicFragment == null ? LocalMusicFragment.newInstance("_music_") : musicFragment;
                    fragment = musicFragment;
                    break;
                case 1:
                    artistFragment = artistFragment == null ? LocalMusicFragment.newInstance("_artist_") : artistFragment;
                    fragment = artistFragment;
                    break;
                case 2:
                    albumFragment = albumFragment == null ? LocalMusicFragment.newInstance("_album_") : albumFragment;
                    fragment = albumFragment;
                    break;
                case 3:
                    folderFragment = folderFragment == null ? LocalMusicFragment.newInstance("_folder_") : folderFragment;
                    fragment = folderFragment;
                    break;
                default:
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 4;
        }
    }
}
