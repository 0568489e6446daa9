package com.melnetec.mbeatlyricalmusicparticlevideostatusmaker;

import java.util.ArrayList;

/**
 * State shared by the photo picker and its callers: the selection limit, the picked paths and the
 * album whose images are shown.
 */
public class Utils {
    public static int limit;
    public static ArrayList<String> selectedPath = new ArrayList<>();
    public static String foldername;

    public static String miliSecondsToTimer(long milliseconds) {
        return VideoViewActivity.miliSecondsToTimer(milliseconds);
    }
}
