/*
 * Wraps HttpURLConnection for blocking GET and JSON POST calls whose bodies are read as UTF-8
 * text. On top of these it offers a file-backed text cache and a downloader that writes through a
 * temporary file. Every fixed address goes through Configuration.url once, when the class loads,
 * so a server property must be set before this class is first used. The folder constants call
 * VelbetixApplication.getContext() at the same moment, so the class must not load before the
 * application's onCreate. Failures are logged and returned as null rather than thrown, so callers
 * must check for null.
 */
package com.velbetix.network.client;

import android.content.Context;
import android.util.Log;

import com.velbetix.stack.VelbetixApplication;
import com.velbetix.stack.utils.Configuration;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking HTTP calls to the app's web services (run them off the main thread), the addresses of
 * those services and the local folders for downloaded files. Texts go both ways as UTF-8.
 */
public class VelbetixHttpClient {
    private static final String TAG = VelbetixHttpClient.class.getSimpleName();
    /**
     * Both are milliseconds and openConnection applies them to every request. Connecting, or any
     * single read that stalls longer than 15 s, ends the call with an IOException, which the
     * callers turn into null.
     */
    private static final int CONN_TIME_OUT = 15000;
    private static final int READ_TIME_OUT = 15000;

    // new snake_case API
    private static final String NEWS_WS = "http://news.example:91/newswebservice/";
    /**
     * These are computed once at class load, so a velbetix.server property set later does not
     * change them.
     */
    public static final String Url_get_areas = Configuration.url(NEWS_WS + "get_areas/");
    public static final String Url_get_teams = Configuration.url(NEWS_WS + "get_teams/");
    public static final String Url_get_hotteam = Configuration.url(NEWS_WS + "get_hotteam/");
    public static final String Url_get_countryteam = Configuration.url(NEWS_WS + "get_countryteam/");
    public static final String Url_get_hotcompetition = Configuration.url(NEWS_WS + "get_hotcompetition/");
    public static final String Url_get_competitions = Configuration.url(NEWS_WS + "get_competitions/");
    public static final String Url_get_tables = Configuration.url(NEWS_WS + "get_tables/");
    public static final String Url_get_player_statistics = Configuration.url(NEWS_WS + "get_player_statistics/");
    public static final String Url_get_transfers = Configuration.url(NEWS_WS + "get_transfers/");
    public static final String Url_get_trophies = Configuration.url(NEWS_WS + "get_trophies/");
    public static final String URl_get_simple_matches = Configuration.url(NEWS_WS + "get_simple_matches/");
    public static final String Url_get_venues = Configuration.url(NEWS_WS + "get_venues/");
    public static final String Url_get_simple_career = Configuration.url(NEWS_WS + "get_simple_career/");
    public static final String Url_get_team_statistics = Configuration.url(NEWS_WS + "get_team_statistics/");
    public static final String Url_get_match_formations = Configuration.url(NEWS_WS + "get_match_formations/");
    public static final String Url_get_head2head = Configuration.url(NEWS_WS + "get_head2head/");
    public static final String Url_get_recent_5_match = Configuration.url(NEWS_WS + "get_recent_5_match/");
    public static final String Url_get_matches = Configuration.url(NEWS_WS + "get_matches/");
    public static final String Url_get_match_statistics = Configuration.url(NEWS_WS + "get_match_statistics/");
    public static final String Url_get_career = Configuration.url(NEWS_WS + "get_career/");
    public static final String Url_get_teams_by_keyword = Configuration.url(NEWS_WS + "get_teams_by_keyword/");
    // country flags, callers append "{area_id}.png"
    public static final String Url_country = Configuration.url("http://img.example/data/Country/");

    // old capitalised API
    private static final String BACKEND_WS = "http://www.backend.example:8999/";
    public static final String URL_GetAddress = Configuration.url(BACKEND_WS + "UserWebService/GetAddress/");
    public static final String URL_GetHallActivity = Configuration.url(BACKEND_WS + "ActivityWebService/GetHallActivity/");
    public static final String URL_LIKE_ACTIVITY = Configuration.url(BACKEND_WS + "ActivityWebService/LikeActivity/");
    public static final String URL_POSTACTIVITY = Configuration.url(BACKEND_WS + "ActivityWebService/PostActivity");
    public static final String URL_GetBanner = Configuration.url(BACKEND_WS + "ActivityWebService/GetBanner/1");
    public static final String Url_installationwebservice_setup = Configuration.url(BACKEND_WS + "InstallationWebService/Setup");

    /**
     * Kept raw and passed through Configuration.url on every getSignUrl call, so unlike the
     * constants above it follows a server property set after class load.
     */
    private static final String URL_SIGNUP = "http://demo.backend.example:90/userwebservice/signup";

    // local folders in the app's files dir
    public static final String User_PHOTO_CACHE_PATH = getFilesPath("user_photo");
    public static final String ACTIVITY_PHOTO_CACHE_PATH = getFilesPath("activity_photo");
    public static final String FOLDER_COUNTRY_DATA = getFilesPath("country_data");

    private static String getFilesPath(String folder) {
        return new File(VelbetixApplication.getContext().getFilesDir(), folder).getAbsolutePath();
    }

    public static String getSignUrl() {
        return Configuration.url(URL_SIGNUP);
    }

    /**
     * GETs url and returns the body as sent, or null on a network error or a status other than
     * 200. The first argument is not used.
     */
    public static String getDataFromUrl(Context context, String url) {
        HttpURLConnection connection = null;
        try {
            // openConnection leaves the method at GET. getResponseCode sends the request and waits
            // for the status line, so connect failures and timeouts surface there as IOException.
            connection = openConnection(url);
            int code = connection.getResponseCode();
            // Any other status, including other 2xx codes such as 204, gives null without reading
            // the error body.
            if (code != HttpURLConnection.HTTP_OK) {
                Log.e(TAG, "GET " + url + ": " + code);
                return null;
            }
            return readText(connection.getInputStream());
        } catch (IOException e) {
            Log.e(TAG, "GET " + url + ": " + e);
            return null;
        } finally {
            // Runs on every path, including the early null return; readText has already closed the
            // stream by then.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * POSTs json as the request body and returns the answer's body, or null on a network error
     * or a status other than 200.
     */
    public static String postJsonPkg(String json, String url) {
        HttpURLConnection connection = null;
        try {
            connection = openConnection(url);
            // The body is encoded first so its exact byte count is known for fixed-length
            // streaming. That count can exceed json.length(): "é" is one char but two bytes.
            byte[] body = json.getBytes("UTF-8");
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            // This must be set before getOutputStream, and exactly this many bytes must be
            // written. It sends a Content-Length header instead of buffering or chunking the body.
            connection.setFixedLengthStreamingMode(body.length);
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                Log.e(TAG, "POST " + url + ": " + code);
                return null;
            }
            return readText(connection.getInputStream());
        } catch (IOException e) {
            Log.e(TAG, "POST " + url + ": " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Returns the text of folder/fileName when it was saved before; otherwise GETs url, saves the
     * answer there and returns it. Null when there is neither.
     */
    public static String getDataFromCache(String url, String folder, String fileName) {
        // A cached file always wins, however old. There is no expiry, so fresh data arrives only
        // after the file is deleted.
        File file = new File(folder, fileName);
        if (file.exists()) {
            try {
                // readText closes the stream. If reading fails, the method falls through to the
                // network and overwrites the file with the new answer.
                return readText(new FileInputStream(file));
            } catch (IOException e) {
                Log.e(TAG, "read " + file + ": " + e);
            }
        }
        String data = getDataFromUrl(null, url);
        if (data != null) {
            FileOutputStream out = null;
            try {
                // The folder may not exist yet on the first save. The result of mkdirs is ignored;
                // if it fails, the failure shows up as the write's IOException.
                new File(folder).mkdirs();
                out = new FileOutputStream(file);
                // A write failure is only logged: the downloaded text is still returned, it just
                // is not cached.
                out.write(data.getBytes("UTF-8"));
            } catch (IOException e) {
                Log.e(TAG, "write " + file + ": " + e);
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        return data;
    }

    /**
     * Downloads url into folder/fileName (the folder is created) and returns the file's path, or
     * null when the download fails. The file appears only once it is complete.
     */
    public static String downLoadImgFile(String url, String fileName, String folder) {
        File dir = new File(folder);
        // The result is ignored; if the folder cannot be made, createTempFile throws and the call
        // returns null.
        dir.mkdirs();
        File target = new File(dir, fileName);
        File temp = null;
        HttpURLConnection connection = null;
        try {
            connection = openConnection(url);
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                Log.e(TAG, "download " + url + ": " + code);
                return null;
            }
            // The temp file sits in the target folder, so renameTo moves it without copying.
            // createTempFile needs fileName to be at least three characters long.
            temp = File.createTempFile(fileName, ".tmp", dir);
            InputStream in = connection.getInputStream();
            FileOutputStream out = new FileOutputStream(temp);
            try {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            } finally {
                // Both streams are closed before the rename, so every byte is on disk first.
                out.close();
                in.close();
            }
            // Because the file only appears at target once complete, readers that test
            // target.exists(), such as ImageFetcher, never see half a download.
            if (!temp.renameTo(target)) {
                Log.e(TAG, "download " + url + ": cannot write " + target);
                return null;
            }
            // Clearing temp marks success, so the finally block does not delete the file that now
            // lives at target.
            temp = null;
            return target.getAbsolutePath();
        } catch (IOException e) {
            Log.e(TAG, "download " + url + ": " + e);
            return null;
        } finally {
            // Deletes the partial file on every failure after it was created, including an
            // IOException thrown during the copy.
            if (temp != null) {
                temp.delete();
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static HttpURLConnection openConnection(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(CONN_TIME_OUT);
        connection.setReadTimeout(READ_TIME_OUT);
        // Keeps the platform HTTP response cache out of the way, so each call reaches the server.
        connection.setUseCaches(false);
        return connection;
    }

    /**
     * All bytes are gathered first and decoded as UTF-8 in one step, so a multi-byte character
     * split across two 8 KB reads stays intact. The stream is closed even when reading fails.
     */
    private static String readText(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
