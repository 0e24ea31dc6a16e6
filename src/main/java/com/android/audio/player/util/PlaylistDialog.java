/*
 * Shows a dialog pinned to the bottom of the screen that lists the saved playlists, with a
 * favourites entry inserted first, so one song or a list of songs can be added to a playlist.
 * Creating a PlaylistDialog builds and shows the dialog straight away. When the adapter reports a
 * data change, the dialog closes and the adapter listener is cleared. The list-of-songs version
 * also forwards that change to a callback that callers set with setCallback after construction;
 * the single-song version never calls it.
 */
package com.android.audio.player.util;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.android.audio.player.R;
import com.android.audio.player.adapter.DataChangedListener;
import com.android.audio.player.adapter.PlaylistAdapter;
import com.android.audio.player.bean.Music;
import com.android.audio.player.playlist.Playlist;
import com.android.audio.player.playlist.PlaylistManager;

import java.util.ArrayList;

/**
 *
 * 播放列表弹窗
 *
 */
public class PlaylistDialog {

    // 回调
    DataChangedListener callback = null;

    // 构造器
    public PlaylistDialog(View view, Music music) {

        // 播放列表
        ArrayList<Playlist> playlists = PlaylistManager.getInstance().getPlaylists(view.getContext().getApplicationContext());
        // 在首位添加收藏列表
        playlists.add(0, new Playlist(view.getContext().getString(R.string.favourite)));

        // 适配
        final PlaylistAdapter adapter = new PlaylistAdapter(playlists, music);

        // 弹窗视图
        View sheetView = LayoutInflater.from(view.getContext()).inflate(R.layout.dialog_music_list_layout, null, false);

        // 创建弹窗
        final Dialog dialog = new Dialog(view.getContext());

        // 设置属性
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // Bottom gravity together with the bottomDialog window animation makes the dialog slide in
        // as a bottom sheet.
        params.gravity = Gravity.BOTTOM;
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setWindowAnimations(R.style.bottomDialog);
        // A ColorDrawable of 0 is fully transparent, so only the inflated layout's own background
        // shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(sheetView);
        // The size is set after setContentView: full screen width, with the height wrapping the
        // list.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // RecyclerView
        RecyclerView recyclerView = (RecyclerView) sheetView.findViewById(R.id.recyclerView);
        // 布局管理对象
        LinearLayoutManager layoutManager = new LinearLayoutManager(view.getContext());

        // 添加事件监听
        adapter.setListener(new DataChangedListener() {
            @Override
            public void onDataChanged() {
                // Closes the dialog only if it is still on screen, then clears the listener so the
                // adapter cannot fire this handler a second time.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // 清空listener
                adapter.clearListener();
            }
        });

        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // 适配
        recyclerView.setAdapter(adapter);

        // The dialog is on screen once the constructor returns.
        dialog.show();
    }

    // 构造器
    public PlaylistDialog(View view, ArrayList<Music> music) {

        // 播放列表
        ArrayList<Playlist> playlists = PlaylistManager.getInstance().getPlaylists(view.getContext().getApplicationContext());
        // 在首位添加收藏列表
        playlists.add(0, new Playlist(view.getContext().getString(R.string.favourite)));

        // 适配
        final PlaylistAdapter adapter = new PlaylistAdapter(playlists, music);

        // 弹窗视图
        View sheetView = LayoutInflater.from(view.getContext()).inflate(R.layout.dialog_music_list_layout, null, false);

        // 创建弹窗
        final Dialog dialog = new Dialog(view.getContext());
        // 设置属性
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.gravity = Gravity.BOTTOM;
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setWindowAnimations(R.style.bottomDialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(sheetView);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 事件监听
        adapter.setListener(new DataChangedListener() {
            @Override
            public void onDataChanged() {
                // The callback is read when the event fires, so a callback set through setCallback
                // after the constructor has returned is still reached.
                if (callback != null) {
                    callback.onDataChanged();
                }
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // 清空listener
                adapter.clearListener();
            }
        });

        // 弹窗的消失监听
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Every way of closing, whether a tap outside, back, or the data-change handler,
                // clears the listener and drops the callback, so no event reaches the caller after
                // dismissal.
                adapter.clearListener();
                callback = null;
            }
        });

        // 列表
        RecyclerView recyclerView = (RecyclerView) sheetView.findViewById(R.id.recyclerView);
        // 布局管理器
        LinearLayoutManager layoutManager = new LinearLayoutManager(view.getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // The dialog is shown before setCallback can be called, so an event that fires before the
        // caller sets a callback is not forwarded.
        dialog.show();
    }

    // 设置回调
    public void setCallback(DataChangedListener callback) {
        this.callback = callback;
    }
}
