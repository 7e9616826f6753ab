/*
 * Writes, reads and deletes whole UTF-8 text files in the app's private files folder through the
 * given context. Write errors are only logged, while a failed read returns null, so a caller
 * treats null as no saved value.
 */
package com.example.varun.fundswithfriends.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Small text files in the app's private files folder.
 */
public class FileIO {
    public static void writeToFile(String filename, String content, Context context) {
        // MODE_PRIVATE truncates an existing file, so each write replaces the whole content.
        try (FileOutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE)) {
            out.write(content.getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the file does not exist or cannot be read.
     */
    public static String readFromFile(String filename, Context context) {
        try (FileInputStream in = context.openFileInput(filename)) {
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            // Reads 1 KB at a time until read returns -1 at end of stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                content.write(buffer, 0, n);
            }
            return content.toString("UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    public static void deleteFile(String filename, Context context) {
        context.deleteFile(filename);
    }
}
