/*
 * Persists each key's string in a file of the same name under the app's private files dir. load
 * reads the whole file back as UTF-8, and save replaces its contents. Both methods log I/O errors
 * and swallow them. A failed save therefore leaves no sign for the caller, and a failed load looks
 * like a missing key.
 */
package com.velbetix.stack.services.impl;

import android.util.Log;

import com.velbetix.stack.VelbetixApplication;
import com.velbetix.stack.services.IVelbetixFileBasedCacheService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Keeps each value in its own UTF-8 file, named by its key, in the "cache_service" folder of the
 * app's files dir.
 */
public class VelbetixFileBasedCacheService implements IVelbetixFileBasedCacheService {
    private static final String TAG = VelbetixFileBasedCacheService.class.getSimpleName();
    private static final String FOLDER = "cache_service";

    private File getFile(String key) {
        File folder = new File(VelbetixApplication.getContext().getFilesDir(), FOLDER);
        // Runs on every lookup, even for load, so the first save needs no separate setup.
        folder.mkdirs();
        return new File(folder, key);
    }

    @Override
    public String load(String key) {
        File file = getFile(key);
        // A missing file is what separates "never saved" from an empty value, which loads as "".
        if (!file.exists()) {
            return null;
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            Log.e(TAG, "load " + key + ": " + e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    @Override
    public void save(String key, String value) {
        FileOutputStream out = null;
        try {
            // FileOutputStream truncates the file first, so a shorter value leaves no old bytes
            // behind.
            out = new FileOutputStream(getFile(key));
            out.write(value.getBytes("UTF-8"));
        } catch (IOException e) {
            Log.e(TAG, "save " + key + ": " + e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
