/*
 * Holds a song's or folder's data plus three display flags and a playlist name, and converts it to
 * and from a Parcel. writeToParcel and the Parcel constructor must use the same order: four
 * strings, the id, the three flags as bytes, then playlist. A new field has to be added to both.
 */
package com.example.beats;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One song, or one folder in the folder lists: there the title is the folder's name, the artist
 * its path, path and duration null and id -1. Song lists travel in Intent extras as Parcelables
 * and are saved in SharedPreferences through Gson, flags included.
 */
public class MusicFiles implements Parcelable {
    private String path;
    private String title;
    private String artist;
    private String duration;
    /**
     * Song ids go into the audio content Uri, as the tests build it with
     * ContentUris.withAppendedId.
     */
    private int id;
    private boolean highlight;
    private boolean selectTemp;
    private boolean showFolder;
    private String playlist;

    public MusicFiles(String path, String title, String artist, String duration, int id) {
        this.path = path;
        this.title = title;
        this.artist = artist;
        this.duration = duration;
        this.id = id;
    }

    /**
     * Reads in writeToParcel's order; any nonzero byte means true.
     */
    protected MusicFiles(Parcel in) {
        path = in.readString();
        title = in.readString();
        artist = in.readString();
        duration = in.readString();
        id = in.readInt();
        highlight = in.readByte() != 0;
        selectTemp = in.readByte() != 0;
        showFolder = in.readByte() != 0;
        playlist = in.readString();
    }

    /**
     * The platform calls this to rebuild items from a Parcel, including song lists passed in
     * Intent extras.
     */
    public static final Creator<MusicFiles> CREATOR = new Creator<MusicFiles>() {
        @Override
        public MusicFiles createFromParcel(Parcel in) {
            return new MusicFiles(in);
        }

        @Override
        public MusicFiles[] newArray(int size) {
            return new MusicFiles[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(title);
        dest.writeString(artist);
        dest.writeString(duration);
        dest.writeInt(id);
        // Each boolean goes out as one byte, 1 or 0, which the constructor reads back.
        dest.writeByte((byte) (highlight ? 1 : 0));
        dest.writeByte((byte) (selectTemp ? 1 : 0));
        dest.writeByte((byte) (showFolder ? 1 : 0));
        dest.writeString(playlist);
    }

    @Override
    public int describeContents() {
        // Nothing written is a file descriptor, so no content flags are set.
        return 0;
    }

    public String getPath() {
        return path;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    /**
     * The tests read this as milliseconds in a string, e.g. "180000" is 180 seconds.
     */
    public String getDuration() {
        return duration;
    }

    public int getId() {
        return id;
    }

    public boolean isHighlight() {
        return highlight;
    }

    public void setHighlight(boolean highlight) {
        this.highlight = highlight;
    }

    public boolean isSelectTemp() {
        return selectTemp;
    }

    public void setSelectTemp(boolean selectTemp) {
        this.selectTemp = selectTemp;
    }

    public boolean isShowFolder() {
        return showFolder;
    }

    public void setShowFolder(boolean showFolder) {
        this.showFolder = showFolder;
    }

    public String getPlaylist() {
        return playlist;
    }

    public void setPlaylist(String playlist) {
        this.playlist = playlist;
    }
}
