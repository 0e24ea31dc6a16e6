/*
 * Immutable track record that crosses process boundaries as a Parcelable. Identity is the id
 * alone, so lookups such as indexOf match two tracks with the same id even when their other fields
 * differ.
 */
package com.android.audio.player.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 *
 * 音乐信息：cover 为专辑封面的图片 URI，url 为文件路径
 *
 */
public class Music implements Parcelable {

    private String id;
    private String title;
    private String singer;
    private String album;
    private String cover;
    private String url;

    public Music(String id, String title, String singer, String album, String cover, String url) {
        this.id = id;
        this.title = title;
        this.singer = singer;
        this.album = album;
        this.cover = cover;
        this.url = url;
    }

    protected Music(Parcel in) {
        // Reads the six strings in exactly the order writeToParcel writes them. Changing one order
        // without the other shifts every field.
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString());
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSinger() {
        return singer;
    }

    public String getAlbum() {
        return album;
    }

    public String getCover() {
        return cover;
    }

    public String getUrl() {
        return url;
    }

    // 以 id 判断是否同一首
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof Music))
            return false;
        // Two tracks that both have a null id count as equal; otherwise the ids are compared with
        // String.equals.
        return id != null ? id.equals(((Music) o).id) : ((Music) o).id == null;
    }

    @Override
    public int hashCode() {
        // Hashes the id only, in line with equals, so equal tracks always give equal hash codes.
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so this returns 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(singer);
        dest.writeString(album);
        dest.writeString(cover);
        dest.writeString(url);
    }

    public static final Creator<Music> CREATOR = new Creator<Music>() {
        @Override
        public Music createFromParcel(Parcel in) {
            return new Music(in);
        }

        @Override
        public Music[] newArray(int size) {
            return new Music[size];
        }
    };
}
