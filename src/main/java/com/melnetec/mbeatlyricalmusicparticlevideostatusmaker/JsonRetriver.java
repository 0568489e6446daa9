/*
 * Returns a file's entire UTF-8 text as one string.
 */
package com.melnetec.mbeatlyricalmusicparticlevideostatusmaker;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Scanner;

/**
 * Reads a template's decrypted JSON file.
 */
public class JsonRetriver {
    public static String readJson(String path) throws FileNotFoundException {
        Scanner scanner = new Scanner(new File(path), "UTF-8");
        // The \A delimiter makes the whole input one token; an empty file has none, so an empty
        // string is returned.
        String text = scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
        scanner.close();
        return text;
    }
}
