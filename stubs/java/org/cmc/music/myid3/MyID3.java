// Stand-in for the MyID3 tag library (not served by any registry); it hands the reading and
// writing of ID3 tags to mp3agic.
package org.cmc.music.myid3;

import com.mpatric.mp3agic.ID3v1;
import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.ID3v24Tag;
import com.mpatric.mp3agic.Mp3File;

import org.cmc.music.metadata.ImageData;
import org.cmc.music.metadata.MusicMetadata;
import org.cmc.music.metadata.MusicMetadataSet;

import java.io.File;
import java.io.IOException;

public class MyID3 {

    /** The file's current tags (an ID3v1 tag is carried over into a new ID3v2 one); null when it can't be read. */
    public MusicMetadataSet read(File file) throws IOException {
        try {
            Mp3File mp3 = new Mp3File(file);
            ID3v2 tag = mp3.hasId3v2Tag() ? mp3.getId3v2Tag() : new ID3v24Tag();
            if (!mp3.hasId3v2Tag() && mp3.hasId3v1Tag()) {
                ID3v1 old = mp3.getId3v1Tag();
                tag.setTitle(old.getTitle());
                tag.setArtist(old.getArtist());
                tag.setAlbum(old.getAlbum());
            }
            return new MusicMetadataSet(tag);
        } catch (Exception e) {
            return null;
        }
    }

    /** Writes src's audio into dest with the tags of set, and the non-null values put over them. */
    public void write(File src, File dest, MusicMetadataSet set, MusicMetadata values) throws IOException {
        try {
            Mp3File mp3 = new Mp3File(src);
            ID3v2 tag = set.tag;
            if (values.songTitle != null) tag.setTitle(values.songTitle);
            if (values.album != null) tag.setAlbum(values.album);
            if (values.artist != null) tag.setArtist(values.artist);
            if (values.picturesDeleted) tag.clearAlbumImage();
            for (ImageData picture : values.pictures) tag.setAlbumImage(picture.data, picture.mimeType);
            mp3.removeId3v1Tag();
            mp3.setId3v2Tag(tag);
            mp3.save(dest.getAbsolutePath());
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }
}
