/*
 * Holds a named, mutable song list that playlist screens read and edit directly through the public
 * Songs field.
 */
package com.example.beats;

import java.util.ArrayList;

public class PlaylistGroup {
    private String Name;
    public ArrayList<MusicFiles> Songs;

    public PlaylistGroup(String Name, ArrayList<MusicFiles >Songs) {
        this.Name = Name;
        this.Songs = Songs;


    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public ArrayList<MusicFiles> getSongs() {
        return Songs;
    }

    /**
     * Inserts at index 0, so the newest song comes first.
     */
    public void addSong(MusicFiles s) {
        Songs.add(0,s);
    }
    /**
     * Appends to the existing list rather than replacing it, so Songs must already be non-null.
     */
    public void setSongs(ArrayList <MusicFiles> songs) {
        Songs.addAll(songs);
    }

    public int getSize(){
        // A null list counts as zero songs.
        if(Songs != null)
            return Songs.size();
        else
            return 0;
    }
}
