/* Stand-in for the upload call of the UpYun SDK (com.upyun.api.utils): stores a file in a bucket
 * of the UpYun storage service with an HTTP PUT of its bytes to {api address}/{bucket}/{path}; a
 * GET of the same address serves the file back. The app reaches it only through UpyunClient,
 * which gives the address of the backend stand-in (PUT {base}/upyun/{bucket}/{path}). */
package com.upyun.api.utils;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class Uploader {

    private static final String TAG = Uploader.class.getSimpleName();
    private static final int TIMEOUT = 30000;

    /**
     * Blocking; run it off the main thread. Returns the address the stored file is served at, or
     * null when the service refuses the file (any answer other than 2xx).
     *
     * @param apiAddress address of the storage service, e.g. "http://host:port/upyun"
     * @param savePath path of the file inside the bucket, starting with "/"
     */
    public static String upload(String apiAddress, String bucket, String savePath, File file)
            throws UpYunException {
        String address = apiAddress + "/" + bucket + savePath;
        HttpURLConnection connection = null;
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            connection = (HttpURLConnection) new URL(address).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setDoOutput(true);
            connection.setRequestMethod("PUT");
            String contentType = URLConnection.guessContentTypeFromName(file.getName());
            connection.setRequestProperty("Content-Type",
                    contentType != null ? contentType : "application/octet-stream");
            connection.setFixedLengthStreamingMode((int) file.length());
            OutputStream out = connection.getOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.close();
            int code = connection.getResponseCode();
            Log.d(TAG, "PUT " + address + " -> " + code);
            if (code / 100 != 2) {
                return null;
            }
            return address;
        } catch (IOException e) {
            throw new UpYunException("upload of " + file + " to " + address + " failed", e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Log.w(TAG, "close " + file, e);
                }
            }
        }
    }
}
