package com.example.beats.utils;

import org.cmc.music.metadata.MusicMetadata;
import org.cmc.music.metadata.MusicMetadataSet;
import org.cmc.music.myid3.MyID3;

import java.io.File;
import java.io.IOException;

/**
 * Writes a copy of src into dest whose tags are the ones read from src (set), with the title,
 * album, artist and pictures of values put over them.
 */
public class MyCustomID3 extends MyID3 {

    public void update(File src, File dest, MusicMetadataSet set, MusicMetadata values) throws IOException {
        write(src, dest, set, values);
    }
}
