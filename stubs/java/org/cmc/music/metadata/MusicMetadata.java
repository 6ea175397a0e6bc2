// Stand-in for the MyID3 tag library's MusicMetadata (not served by any registry): tag values to
// write; a null field leaves the file's own value.
package org.cmc.music.metadata;

import java.util.ArrayList;
import java.util.List;

public class MusicMetadata {
    public final String name;
    public String songTitle;
    public String album;
    public String artist;
    public final List<ImageData> pictures = new ArrayList<>();
    public boolean picturesDeleted;

    public MusicMetadata(String name) {
        this.name = name;
    }

    public void setSongTitle(String songTitle) {
        this.songTitle = songTitle;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void addPicture(ImageData picture) {
        pictures.add(picture);
    }

    /** The file's own pictures are dropped; the ones added here are still written. */
    public void deletePictures() {
        picturesDeleted = true;
    }
}
