package com.obrovia.data;

import java.io.File;

/**
 * Where downloaded issues are kept.
 */
public class FileHandling {

    /**
     * Folder of the downloaded issues, ending in "/"; set at start.
     */
    public static String absolutePath;

    /**
     * True when the folder's volume has at least the given bytes free.
     */
    public static boolean checkDiskSpace(long bytes) {
        File dir = new File(absolutePath);
        dir.mkdirs();
        return dir.getUsableSpace() >= bytes;
    }
}
