// Stand-in for the MyID3 tag library's MusicMetadataSet (not served by any registry): the tags
// read from one file, kept as mp3agic's ID3v2 tag.
package org.cmc.music.metadata;

import com.mpatric.mp3agic.ID3v2;

public class MusicMetadataSet {
    public final ID3v2 tag;

    public MusicMetadataSet(ID3v2 tag) {
        this.tag = tag;
    }
}
