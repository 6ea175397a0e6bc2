// Host stand-in: the device's MediaMetadataRetriever reads a file's embedded picture; Robolectric's
// ShadowMediaMetadataRetriever, which this extends, has none. The picture is read with mp3agic.
package com.example.beats.host;

import android.media.MediaMetadataRetriever;

import com.mpatric.mp3agic.Mp3File;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

@Implements(MediaMetadataRetriever.class)
public class ArtShadowMediaMetadataRetriever extends ShadowMediaMetadataRetriever {
    private String path;

    @Override
    @Implementation
    public void setDataSource(String path) {
        this.path = path;
        super.setDataSource(path);
    }

    @Implementation
    protected byte[] getEmbeddedPicture() {
        try {
            Mp3File mp3 = new Mp3File(path);
            return mp3.hasId3v2Tag() ? mp3.getId3v2Tag().getAlbumImage() : null;
        } catch (Exception e) {
            return null;
        }
    }
}
