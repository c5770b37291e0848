package com.dormeno.callrecorder.utils;

import java.io.File;

public class SdcardUtil {
    /**
     * The root of the removable micro SD card, taken from the SECONDARY_STORAGE folders the system
     * names; null when there is none.
     */
    public static String getMicroSDCardDirectory() {
        String secondaryStorage = System.getenv("SECONDARY_STORAGE");
        if (secondaryStorage != null) {
            // The variable holds a colon-separated list. Empty entries are skipped, and the first
            // entry that is an existing directory wins.
            for (String path : secondaryStorage.split(":")) {
                if (path.length() > 0 && new File(path).isDirectory()) {
                    return path;
                }
            }
        }
        return null;
    }
}
