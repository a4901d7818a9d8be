/*
 * Uploads a local file to a fixed bucket through the UpYun SDK's Uploader and returns the address
 * the SDK reports. The API endpoint passes through Configuration.url, so a server override also
 * redirects uploads.
 */
package com.velbetix.network.client;

import android.util.Log;

import com.upyun.api.utils.UpYunException;
import com.upyun.api.utils.Uploader;
import com.velbetix.stack.utils.Configuration;

import java.io.File;

/**
 * Stores the app's pictures (post photos, profile pictures) in the UpYun bucket and gives back the
 * address they are served at.
 */
public class UpyunClient {
    private static final String TAG = UpyunClient.class.getSimpleName();
    private static final String API_ADDRESS = "http://v0.api.upyun.example/upyun";
    private static final String BUCKET = "velbetix";

    /**
     * Blocking. The file is stored under "/" + remoteName plus the file's own extension, so the
     * same name replaces the earlier file (profile pictures use the user's objectId).
     *
     * @return the public address of the stored file, or null when the service refused it
     * @throws UpYunException when the file can't be read or the service can't be reached
     */
    public static String uploadFile(String remoteName, File file) throws UpYunException {
        String name = file.getName();
        // Only an extension after a dot that is not the first character is kept. With remoteName
        // "u1", "me.jpg" becomes "/u1.jpg", while ".hidden" or "photo" add nothing and give "/u1".
        int dot = name.lastIndexOf('.');
        String savePath = "/" + remoteName + (dot > 0 ? name.substring(dot) : "");
        String url = Uploader.upload(Configuration.url(API_ADDRESS), BUCKET, savePath, file);
        Log.d(TAG, "uploaded " + file + " to " + url);
        return url;
    }
}
