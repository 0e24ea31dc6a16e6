/*
 * Lists saved playlists by name, so that tapping a row adds either one song or a whole song list
 * to that playlist. The constructor used sets the mode: 0 for a single Music, 1 for a list. Row 0
 * stands for favourites and uses addFavorite; every other row calls addToPlaylist with that row's
 * name. After each tap the optional listener is told and a global changed flag is set.
 */
package com.android.audio.player.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.audio.player.R;
import com.android.audio.player.bean.Music;
import com.android.audio.player.playlist.Playlist;
import com.android.audio.player.playlist.PlaylistManager;
import com.android.audio.player.util.PlaybackFlags;

import java.util.ArrayList;

public class PlaylistAdapter extends RecyclerView.Adapter {

    private ArrayList<Playlist> items = new ArrayList<Playlist>();
    /**
     * Set by the constructor: in mode 0 only music is set, in mode 1 only musicList; the other
     * field stays null.
     */
    private int mode = -1; // 0 - single 1 - multiple
    private Music music;
    private ArrayList<Music> musicList;
    private DataChangedListener listener;

    public PlaylistAdapter(ArrayList<Playlist> items, Music music) {
        this.items = items;
        this.music = music;
        mode = 0;
    }

    public PlaylistAdapter(ArrayList<Playlist> items, ArrayList<Music> musicList) {
        this.items = items;
        this.musicList = musicList;
        mode = 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder is the only factory for this adapter's holders.
        bindHolder((TextHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public TextHolder createHolder(ViewGroup parent, int viewType) {
        return new TextHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.musiclist_item_layout, parent, false));
    }

    public void bindHolder(TextHolder holder, final int position) {
        holder.title.setText(items.get(position).getName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first row adds to favourites. Every other row adds by the name of that
                // playlist.
                if (mode == 0) {
                    if (position == 0)
                        PlaylistManager.getInstance().addFavorite(v.getContext().getApplicationContext(), music);
                    else
                        PlaylistManager.getInstance().addToPlaylist(v.getContext().getApplicationContext(), items.get(position).getName(), music);
                } else if (mode == 1) {
                    if (position == 0)
                        for (int i = 0; i < musicList.size(); i++)
                            PlaylistManager.getInstance().addFavorite(v.getContext().getApplicationContext(), musicList.get(i));
                    else
                        for (int i = 0; i < musicList.size(); i++)
                            PlaylistManager.getInstance().addToPlaylist(v.getContext().getApplicationContext(), items.get(position).getName(), musicList.get(i));
                }

                // Notifies the listener and sets the flag after the adds, so the owner can refresh
                // and code reading PlaybackFlags sees the change.
                if (listener != null)
                    listener.onDataChanged();

                PlaybackFlags.changed = true;
            }
        });
    }

    public void setListener(DataChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Dropping the listener means later taps notify no one.
     */
    public void clearListener() {
        if (this.listener != null)
            this.listener = null;
    }

    class TextHolder extends RecyclerView.ViewHolder {
        public TextView title;

        public TextHolder(View itemView) {
            super(itemView);

            title = (TextView) itemView.findViewById(R.id.textview);
        }
    }
}
