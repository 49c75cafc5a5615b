/*
 * Writes and reads whole text files as UTF-8. write creates any missing folders and then replaces
 * the file's contents, and any exception it meets is caught and gives the caller no sign. read
 * returns the whole contents, or null when the file is absent or reading fails.
 */
package com.dorvazo.kl_gtp.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Small text files: write creates the folder first; read gives null for a missing file.
 */
public class FileUtils {

    public static void write(String dir, String name, String text) {
        try {
            File folder = new File(dir);
            folder.mkdirs();
            // A new FileOutputStream truncates an existing file, so the text replaces what was
            // there instead of appending.
            try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
                out.write(text.getBytes(StandardCharsets.UTF_8));
            }
        } catch (Throwable e) {
        }
    }

    public static String read(String path) {
        try {
            File file = new File(path);
            if (!file.exists()) {
                return null;
            }
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (Throwable e) {
            return null;
        }
    }
}
