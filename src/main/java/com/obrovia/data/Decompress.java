/*
 * Extracts every entry of a zip archive under a target folder, making folders as needed, and
 * copies each file in 8 KiB chunks. It returns the paths of the files it wrote, in archive order.
 */
package com.obrovia.data;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Unpacks a downloaded issue's zip.
 */
public class Decompress {

    /**
     * Unpacks every file of the zip into dir and answers the paths it wrote.
     */
    public static List<String> unzip(String zip, String dir) throws IOException {
        List<String> written = new ArrayList<String>();
        File root = new File(dir);
        ZipFile zipFile = new ZipFile(zip);
        try {
            java.util.Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // Entry names are resolved against dir, so an entry a/b.pdf lands at dir/a/b.pdf.
                File out = new File(root, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Parent folders are made here as well, because a file entry can come before its
                // folder entry or without one.
                out.getParentFile().mkdirs();
                InputStream in = zipFile.getInputStream(entry);
                OutputStream os = new FileOutputStream(out);
                try {
                    byte[] buffer = new byte[8192];
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        os.write(buffer, 0, count);
                    }
                } finally {
                    os.close();
                    in.close();
                }
                written.add(out.getPath());
            }
        } finally {
            // The archive is closed on every path, including a failure partway through.
            zipFile.close();
        }
        return written;
    }
}
