package com.melnetec.mbeatlyricalmusicparticlevideostatusmaker.model;

/**
 * One MediaStore image bucket: its display name, the path of its cover image and its folder.
 */
public class Album {
    public String name;
    public String cover;
    public String folder;

    public Album(String name, String cover, String folder) {
        this.name = name;
        this.cover = cover;
        this.folder = folder;
    }
}
