package com.melnetec.mbeatlyricalmusicparticlevideostatusmaker.model;

/**
 * One MediaStore image row as the picker shows it.
 */
public class Image {
    public long id;
    public String name;
    public String path;
    public boolean isSelected;

    public Image(long id, String name, String path, boolean isSelected) {
        this.id = id;
        this.name = name;
        this.path = path;
        this.isSelected = isSelected;
    }
}
