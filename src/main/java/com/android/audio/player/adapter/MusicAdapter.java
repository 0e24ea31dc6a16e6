/*
 * Shows a RecyclerView list of either single songs or named song groups (artist, album, folder,
 * playlist), chosen by the type string given at construction. Song types keep an ArrayList of
 * Music. Group types keep a map from group name to songs, plus an array of its keys whose order is
 * the row order. While attached, the adapter is registered on the player event bus, so play-status
 * and track changes rebind rows and move the highlight and the shared animated indicator to the
 * current song. Each row's more button opens a bottom dialog whose play, add-to-playlist, share
 * and delete actions act on the row's song or group and then refresh the list.
 */
package com.android.audio.player.adapter;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.audio.player.MusicPlayer;
import com.android.audio.player.R;
import com.android.audio.player.bean.Music;
import com.android.audio.player.playlist.PlaylistManager;
import com.android.audio.player.event.PlayerEventBus;
import com.android.audio.player.listener.PlayerListener;
import com.android.audio.player.util.ImageLoader;
import com.android.audio.player.util.PlaylistDialog;
import com.android.audio.player.util.VisualizerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

public class MusicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements PlayerListener<Music> {

    /**
     * Holds one of the type strings tested below. It decides whether musicList or groups/groupKeys
     * is read, and which view type and holder every row gets.
     */
    private String type;
    private ArrayList<Music> musicList;
    private ItemClickListener itemClickListener = null;
    /**
     * Song to highlight, compared by id. It is read from the player on attach and replaced on each
     * music-changed event.
     */
    private Music currentMusic = null;
    private RecyclerView recyclerView = null;
    /**
     * A single indicator view shared by the whole list. Each bind of the current song detaches it
     * from its previous parent before adding it, since a view can have only one parent.
     */
    private VisualizerView playingIndicator = null;
    private DataChangedListener playlistListener;
    public Map<String, ArrayList<Music>> groups;
    /**
     * Row order for group types: row n shows groups.get(groupKeys[n]). It is taken from the map's
     * key set, so the order is the map's iteration order. It must be kept in step with groups
     * whenever a group is removed.
     */
    public Object[] groupKeys;
    private String playlistName;

    /**
     * Casts dataList without a check. A song type needs an ArrayList of Music and any other type a
     * Map from name to songs; a mismatched object fails here with ClassCastException.
     */
    public MusicAdapter(String type, Object dataList) {
        this.type = type;
        if (type.equals("_music_") ||
                type.equals("_current_playlist_") || type.equals("_playlist_detail_"))
            this.musicList = (ArrayList<Music>) dataList;
        else {
            groups = (Map<String, ArrayList<Music>>) dataList;
            groupKeys = groups.keySet().toArray();
        }


    }

    /**
     * Works like the two-argument form and also keeps the playlist name, but only for the
     * playlist-detail type. The delete action uses that name to choose between removing a
     * favourite and removing from a named playlist.
     */
    public MusicAdapter(String type, Object dataList, String playlistName) {
        this.type = type;
        if (type.equals("_music_") ||
                type.equals("_current_playlist_") || type.equals("_playlist_detail_"))
            this.musicList = (ArrayList<Music>) dataList;
        else {
            groups = (Map<String, ArrayList<Music>>) dataList;
            groupKeys = groups.keySet().toArray();
        }

        if (type.equals("_playlist_detail_"))
            this.playlistName = playlistName;
    }

    /**
     * Replaces the data under the same type rules as the constructor. For group types the key
     * array is rebuilt before the redraw, so the row count and keys agree with the new map.
     */
    public void setData(Object dataList) {
        if (type.equals("_music_") ||
                type.equals("_current_playlist_") || type.equals("_playlist_detail_"))
            this.musicList = (ArrayList<Music>) dataList;
        else {
            groups = (Map<String, ArrayList<Music>>) dataList;
            groupKeys = groups.keySet().toArray();
        }
        notifyDataSetChanged();
    }

    /**
     * Registration with the event bus happens here and is undone on detach. Events then arrive
     * through onPlayStatusChanged and onMusicChanged below.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        currentMusic = MusicPlayer.getInstance().getCurrentMusic();
        PlayerEventBus.getInstance().register(this);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        PlayerEventBus.getInstance().unregister(this);
        this.recyclerView = null;
        this.itemClickListener = null;
        this.currentMusic = null;
        if (playingIndicator != null)
            playingIndicator.release();
        this.playingIndicator = null;
        this.playlistListener = null;
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // These codes match getItemViewType: 1000 song, 1001 artist, 1002 album, 1003 folder, 1004
        // playlist. Artist and album rows share one layout and the rest share the song layout; any
        // other code yields null.
        if (viewType == 1000) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_local_music_music_item, parent, false);
            return new SongHolder(v);
        } else if (viewType == 1001) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_local_music_artist_item, parent, false);
            return new ArtistHolder(v);
        } else if (viewType == 1002) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_local_music_artist_item, parent, false);
            return new AlbumHolder(v);
        } else if (viewType == 1003) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_local_music_music_item, parent, false);
            return new FolderHolder(v);
        } else if (viewType == 1004) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_local_music_music_item, parent, false);
            return new PlaylistHolder(v);
        } else
            return null;
    }

    /**
     * Song rows read musicList at position, and every other holder reads the group named by
     * groupKeys[position]. Every click handler captures the position as final, so it acts on the
     * row's index at bind time; after a removal, notifyDataSetChanged rebinds rows so the captured
     * indices match again.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof SongHolder) {
            SongHolder h = (SongHolder) holder;
            final Music item = musicList.get(position);
            h.title.setText(item.getTitle());
            h.subtitle.setText(item.getSinger());

            ImageLoader.loadImage(h.cover.getContext(), h.cover, item.getCover(), R.drawable.home_ic5_music);

            // Highlights the row only when a current song exists and its id equals this row's id.
            // Otherwise the colours are reset and runView is hidden, since a recycled holder may
            // still carry the highlight from another row.
            if (currentMusic != null) {
                if (currentMusic.getId().equals(item.getId())) {
                    h.title.setTextColor(Color.parseColor("#ffa200"));
                    h.subtitle.setTextColor(Color.parseColor("#80ffa200"));
                    if (playingIndicator == null)
                        playingIndicator = new VisualizerView(h.cover.getContext().getApplicationContext());

                    // The indicator is shown on the current row in both states. Only its animation
                    // differs: it runs while the status string is the playing one and is stopped
                    // otherwise.
                    if (MusicPlayer.getInstance().getPlayStatus().equals("_player_playing_")) {
                        // removeAllViews empties the old parent, which drops the indicator from
                        // whichever row last held it before it is added here.
                        if (playingIndicator.getParent() != null)
                            ((ViewGroup) (playingIndicator.getParent())).removeAllViews();
                        h.runView.setVisibility(View.VISIBLE);
                        playingIndicator.startAnimation();
                        h.runView.addView(playingIndicator);
                    } else {
                        if (playingIndicator.getParent() != null)
                            ((ViewGroup) (playingIndicator.getParent())).removeAllViews();
                        h.runView.setVisibility(View.VISIBLE);
                        playingIndicator.stopAnimation();
                        h.runView.addView(playingIndicator);
                    }

                } else {
                    h.runView.setVisibility(View.GONE);
                    h.title.setTextColor(Color.parseColor("#ffffff"));
                    h.subtitle.setTextColor(Color.parseColor("#66ffffff"));
                }
            } else {
                h.runView.setVisibility(View.GONE);
                h.title.setTextColor(Color.parseColor("#ffffff"));
                h.subtitle.setTextColor(Color.parseColor("#66ffffff"));
            }


            h.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null)
                        itemClickListener.onItemClick(position, item, null, null);
                }
            });
        } else {

            String key = (String) groupKeys[position];
            final ArrayList<Music> group = groups.get(key);

            // The first song of a group supplies its cover and, for artists, the singer. An empty
            // group gives null, so the image loader falls back to the given default drawable.
            final Music representative;
            if (group.size() > 0)
                representative = group.get(0);
            else
                representative = null;

            if (holder instanceof ArtistHolder) {
                ArtistHolder h = (ArtistHolder) holder;
                h.title.setText(key);
                // The subtitle is the group's song count, formatted into the extras string
                // resource.
                h.subtitle.setText(String.format(h.title.getContext().getString(R.string.local_music_extras), group.size()));

                ImageLoader.loadImage(h.cover.getContext(), h.cover, representative != null ? representative.getCover() : null, R.drawable.home_ic3_artists);

                h.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Artist clicks pass the representative's singer as the last argument,
                        // where the other group rows pass the group key.
                        if (itemClickListener != null)
                            itemClickListener.onItemClick(position, group, representative == null ? null : representative.getCover(), representative != null ? representative.getSinger() : null);
                    }
                });
            } else if (holder instanceof PlaylistHolder){
                PlaylistHolder h = (PlaylistHolder) holder;
                h.title.setText(key);
                h.subtitle.setText(String.format(h.title.getContext().getString(R.string.local_music_extras), group.size()));
                // Row 0 of the playlist list gets its own fallback image. The same row also hides
                // delete in the more dialog.
                if (position == 0)
                    ImageLoader.loadImage(h.cover.getContext(), h.cover, group.size() == 0 ? null : group.get(0).getCover(), R.drawable.store);
                else
                    ImageLoader.loadImage(h.cover.getContext(), h.cover, group.size() == 0 ? null : group.get(0).getCover(), R.drawable.home_ic5_music);

                h.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null)
                            itemClickListener.onItemClick(position, group, representative == null ? null : representative.getCover(), key);
                    }
                });
            }  else if (holder instanceof AlbumHolder) {
                AlbumHolder h = (AlbumHolder) holder;
                h.title.setText(key);
                h.subtitle.setText(String.format(h.title.getContext().getString(R.string.local_music_extras), group.size()));
                ImageLoader.loadImage(h.cover.getContext(), h.cover, group.size() == 0 ? null : group.get(0).getCover(), R.drawable.home_ic4_albums);

                h.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null)
                            itemClickListener.onItemClick(position, group, representative == null ? null : representative.getCover(), key);
                    }
                });
            } else if (holder instanceof FolderHolder) {
                FolderHolder h = (FolderHolder) holder;
                ImageLoader.loadImage(h.cover.getContext(), h.cover, group.size() == 0 ? null : group.get(0).getCover(), R.drawable.home_ic5_folders);
                h.title.setText(key);
                h.subtitle.setText(String.format(h.title.getContext().getString(R.string.local_music_extras), group.size()));
                h.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null)
                            itemClickListener.onItemClick(position, group, representative == null ? null : representative.getCover(), key);
                    }
                });
            }
        }

        // dialog listener
        ((BaseHolder) holder).moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog content is inflated fresh on each tap, so hiding items below affects
                // only this dialog.
                View view = LayoutInflater.from(v.getContext()).inflate(R.layout.dialog_more_layout, null, false);

                // Playlist rows never show share, and row 0 of them cannot be deleted.
                if(holder instanceof PlaylistHolder) {
                    if (position == 0)
                        view.findViewById(R.id.delete).setVisibility(View.GONE);
                }
                if(holder instanceof PlaylistHolder)
                    view.findViewById(R.id.share).setVisibility(View.GONE);

                // open bottom dialog
                final Dialog dialog = new Dialog(v.getContext());
                // Places the window at the bottom, with a transparent background and the
                // bottom-dialog animation. A tap outside or back cancels it.
                android.view.WindowManager.LayoutParams wlp = dialog.getWindow().getAttributes();
                wlp.gravity = Gravity.BOTTOM;
                dialog.getWindow().setAttributes(wlp);
                dialog.getWindow().setWindowAnimations(R.style.bottomDialog);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(true);
                dialog.setContentView(view);

                view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialog != null && dialog.isShowing())
                            dialog.dismiss();
                    }
                });

                view.findViewById(R.id.play).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialog != null && dialog.isShowing())
                            dialog.dismiss();

                        // A song row makes the whole list the player's playlist and starts at that
                        // index; a group row plays its songs from the first. Only the song case
                        // redraws here; other rows wait for the music-changed event to redraw.
                        if (holder instanceof SongHolder) {
                            MusicPlayer.getInstance().setPlaylist(musicList);
                            MusicPlayer.getInstance().playAt(position);
                            notifyDataSetChanged();
                        } else {
                            String key = (String) groupKeys[position];
                            ArrayList<Music> list = groups.get(key);
                            MusicPlayer.getInstance().setPlaylist(list);
                            MusicPlayer.getInstance().playAt(0);
                        }
                    }
                });

                view.findViewById(R.id.addtoplaylist).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialog != null && dialog.isShowing())
                            dialog.dismiss();

                        // A single song goes to PlaylistDialog as one Music and a group as its
                        // list. Only playlist rows pass a callback, which forwards to
                        // playlistListener so the owner can reload the playlist list.
                        if (holder instanceof SongHolder) {
                            new PlaylistDialog(((BaseHolder) holder).moreButton, musicList.get(position));
                        } else {
                            String key = (String) groupKeys[position];
                            ArrayList<Music> value = groups.get(key);
                            if (holder instanceof PlaylistHolder) {
                                new PlaylistDialog(((BaseHolder) holder).moreButton, value).setCallback(new DataChangedListener() {
                                    @Override
                                    public void onDataChanged() {
                                        playlistListener.onDataChanged();
                                    }
                                });
                            } else {
                                new PlaylistDialog(((BaseHolder) holder).moreButton, value);
                            }
                        }
                    }
                });

                view.findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialog != null && dialog.isShowing())
                            dialog.dismiss();

                        // Shares plain text with the song title, or for a group the title of its
                        // first song, followed by a link built from the app's package name.
                        Intent share = new Intent(android.content.Intent.ACTION_SEND);
                        share.setType("text/plain");
                        String message;
                        if (holder instanceof SongHolder)
                            message = "I'm listening to " +
                                    musicList.get(position).getTitle() + " " +
                                    "Download Music Player on:https://play.google.com/store/apps/details?id=" +
                                    v.getContext().getPackageName();
                        else {
                            String key = (String) groupKeys[position];
                            ArrayList<Music> value = groups.get(key);
                            message = "I'm listening to " + value.get(0).getTitle() + " " +
                                    "Download Music Player on:https://play.google.com/store/apps/details?id=" + v.getContext().getPackageName();
                        }
                        share.putExtra(Intent.EXTRA_TEXT, message);
                        v.getContext().startActivity(share);
                    }
                });

                view.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialog != null && dialog.isShowing())
                            dialog.dismiss();

                        // removing from the current playlist needs no confirmation
                        if (holder instanceof SongHolder && type.equals("_current_playlist_")) {
                            // Removing from the live queue edits musicList in place and hands the
                            // same list back to the player, so the queue and the rows stay
                            // identical.
                            musicList.remove(position);
                            notifyDataSetChanged();
                            MusicPlayer.getInstance().setPlaylist(musicList);
                            return;
                        }

                        // Every other deletion waits for this confirmation dialog. This local
                        // dialog hides the outer variable of the same name, which has already been
                        // dismissed.
                        final Dialog dialog = new Dialog(v.getContext());
                        dialog.setContentView(R.layout.dialog_layout);
                        dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                // On the library song list, the file at the song's url is deleted
                                // from storage first. The song is then read and removed from the
                                // list and from the util PlaylistManager; an exception skips the
                                // remaining steps.
                                if (holder instanceof SongHolder && type.equals("_music_")) {
                                    try {
                                        deleteRecursively(new File(musicList.get(position).getUrl()));
                                        Music music = musicList.get(position);
                                        musicList.remove(position);
                                        com.android.audio.player.util.PlaylistManager.getInstance().removeFromPlaylist(music);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else if (holder instanceof SongHolder && type.equals("_playlist_detail_")) {
                                    // In a playlist detail list only the stored entry is removed,
                                    // by song id, and the file stays on disk. If the playlist name
                                    // equals the favourite string resource, it is removed from
                                    // favourites; otherwise from the named playlist.
                                    if (playlistName.equals(v.getContext().getString(R.string.favourite)))
                                        PlaylistManager.getInstance().removeFavorite(v.getContext().getApplicationContext(), musicList.get(position).getId());
                                    else
                                        PlaylistManager.getInstance().removeFromPlaylist(v.getContext().getApplicationContext(), playlistName, musicList.get(position).getId());
                                    musicList.remove(position);
                                    notifyDataSetChanged();
                                } else if (holder instanceof PlaylistHolder) {
                                    // Deleting a playlist row removes the stored playlist, then
                                    // drops the key from both the array and the map so rows and
                                    // keys stay aligned.
                                    String key = (String) groupKeys[position];
                                    PlaylistManager.getInstance().deletePlaylist(v.getContext().getApplicationContext(), key);
                                    groupKeys = removeKeyAt(position, groupKeys);
                                    groups.remove(key);
                                } else {
                                    // Artist, album and folder rows delete every song file in the
                                    // group and drop each song from playlists. The key and group
                                    // are removed only if no exception occurs first.
                                    Object key = groupKeys[position];
                                    ArrayList<Music> value = groups.get(key);
                                    try {
                                        for (int i = 0; i < value.size(); i++) {
                                            deleteRecursively(new File(value.get(i).getUrl()));
                                            com.android.audio.player.util.PlaylistManager.getInstance().removeFromPlaylist(value.get(i));
                                        }

                                        groupKeys = removeKeyAt(position, groupKeys);
                                        groups.remove(key);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                // Rebinding after any confirmed deletion refreshes the positions
                                // captured by the click handlers.
                                notifyDataSetChanged();
                                // mark the library lists for reload
                                com.android.audio.player.util.PlaylistManager.getInstance().albumChanged = true;
                                com.android.audio.player.util.PlaylistManager.getInstance().artistChanged = true;
                                com.android.audio.player.util.PlaylistManager.getInstance().folderChanged = true;
                                com.android.audio.player.util.PlaylistManager.getInstance().musicChanged = true;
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
                dialog.show();
            }
        });
    }

    /**
     * Returns a copy one shorter, without the entry at position. For example, keys [a,b,c] with
     * position 1 are shifted in place to [a,c,c] and [a,c] is returned; because the passed array
     * is changed, callers assign the result back. An empty array gives a negative size and throws.
     */
    public Object[] removeKeyAt(int position, Object[] keys) {
        Object[] newKeys = new Object[keys.length - 1];
        for (int i = position; i < keys.length - 1; i++)
            keys[i] = keys[i + 1];

        System.arraycopy(keys, 0, newKeys, 0, newKeys.length);
        return newKeys;
    }

    /**
     * Walks a directory depth-first and deletes each file that exists. Directories themselves are
     * only walked, never deleted, and a missing plain path is ignored.
     */
    private void deleteRecursively(File directory) {
        if (directory.isDirectory()) {
            File[] files = directory.listFiles();

            for (int i = 0; i < files.length; i++)
                deleteRecursively(files[i]);
        } else {
            if (directory.exists())
                directory.delete();
        }
    }

    /**
     * Song types count songs, with a null list counted as zero. Group types count keys, so
     * groupKeys must be set.
     */
    @Override
    public int getItemCount() {
        if (type.equals("_music_") || type.equals("_current_playlist_")
                || type.equals("_playlist_detail_"))
            return musicList == null ? 0 : musicList.size();
        else
            return groupKeys.length;
    }

    /**
     * Uses the same type strings as the constructor. An unknown type falls back to the default
     * view type, for which onCreateViewHolder returns null.
     */
    @Override
    public int getItemViewType(int position) {
        if (type.equals("_music_") || type.equals("_current_playlist_")
                || type.equals("_playlist_detail_"))
            return 1000;

        if (type.equals("_artist_"))
            return 1001;

        if (type.equals("_album_"))
            return 1002;

        if (type.equals("_folder_"))
            return 1003;

        if (type.equals("_playlist_"))
            return 1004;

        return super.getItemViewType(position);
    }

    /**
     * Index and progress events are not used; the list changes only on status and track changes.
     */
    @Override
    public void onIndexChanged(int position) {

    }

    @Override
    public void onProgressChanged(long current, long duration) {

    }

    /**
     * Any status change rebinds all rows, which switches the indicator between its running and
     * stopped animation.
     */
    @Override
    public void onPlayStatusChanged(String state) {
        try {
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the new song so the next bind moves the highlight to its id, then redraws and asks
     * the attached list for a layout pass.
     */
    @Override
    public void onMusicChanged(Music item) {
        this.currentMusic = item;
        notifyDataSetChanged();
        if (this.recyclerView != null)
            this.recyclerView.requestLayout();
    }

    /**
     * The listener is called from the add-to-playlist dialog's callback, which is set only for
     * playlist rows.
     */
    public void setPlaylistListener(DataChangedListener listener) {
        this.playlistListener = listener;
    }

    /**
     * Looks up every view id once per holder. All row layouts are read through these ids;
     * findViewById leaves a field null when its id is absent from the layout.
     */
    class BaseHolder extends RecyclerView.ViewHolder {
        public RelativeLayout rootView;
        public ImageView cover, moreButton;
        public TextView title, subtitle;
        public FrameLayout runView;

        public BaseHolder(View itemView) {
            super(itemView);

            rootView = (RelativeLayout) itemView.findViewById(R.id.rootView);
            cover = (ImageView) itemView.findViewById(R.id.cover);
            title = (TextView) itemView.findViewById(R.id.title);
            subtitle = (TextView) itemView.findViewById(R.id.subtitle);
            moreButton = (ImageView) itemView.findViewById(R.id.more);
            runView = (FrameLayout) itemView.findViewById(R.id.run);
        }
    }

    /**
     * The holder subclasses add nothing, so onBindViewHolder can choose its binding branch by
     * instanceof.
     */
    class SongHolder extends BaseHolder {

        public SongHolder(View itemView) {
            super(itemView);
        }
    }

    class ArtistHolder extends BaseHolder {

        public ArtistHolder(View itemView) {
            super(itemView);
        }
    }

    class AlbumHolder extends BaseHolder {

        public AlbumHolder(View itemView) {
            super(itemView);
        }
    }

    class FolderHolder extends BaseHolder {

        public FolderHolder(View itemView) {
            super(itemView);
        }
    }

    class PlaylistHolder extends BaseHolder {

        public PlaylistHolder(View itemView) {
            super(itemView);
        }
    }
}
