package com.velbetix.network.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.velbetix.TestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class VelbetixHttpClientTest {

    static {
        TestEnv.SERVER.baseUrl();
    }

    /** An address on this machine where nothing listens. */
    private static String deadServer() throws IOException {
        // The port was just free and is closed again, so a connect to it is normally refused.
        ServerSocket socket = new ServerSocket(0);
        socket.close();
        return "http://127.0.0.1:" + socket.getLocalPort();
    }

    @Test
    public void getAndPostAgainstTheStandInAndNullOnFailure() throws IOException {
        String name = "core" + System.nanoTime() + "@example.com";
        String id = VelbetixHttpClient.postJsonPkg(
                JsonPackager.pkgSignUpOrLoginPkg(name, "secret1", 0, 0, "zh"), VelbetixHttpClient.getSignUrl());
        // The id comes back with JSON quotes, which are stripped; the check then wants more than
        // two characters.
        id = id.replace("\"", "");
        assertTrue(id, id.length() > 2);
        String info = VelbetixHttpClient.getDataFromUrl(null,
                TestEnv.SERVER.baseUrl() + "/userwebservice/userid-info/" + id);
        assertTrue(info, info.contains(name));
        // texts go both ways as UTF-8
        String found = VelbetixHttpClient.getDataFromUrl(null, VelbetixHttpClient.Url_get_teams_by_keyword
                + "%E7%94%B3%E8%8A%B1,zh");
        assertTrue(found, found.contains("上海申花"));

        // Unknown paths and refused connections both return null for GET and POST alike.
        assertNull(VelbetixHttpClient.getDataFromUrl(null, TestEnv.SERVER.baseUrl() + "/NoWebService/Nothing/1"));
        assertNull(VelbetixHttpClient.postJsonPkg("{}", TestEnv.SERVER.baseUrl() + "/NoWebService/Nothing"));
        assertNull(VelbetixHttpClient.getDataFromUrl(null, deadServer() + "/UserWebService/GetAddress/1"));
        assertNull(VelbetixHttpClient.postJsonPkg("{}", deadServer() + "/userwebservice/login"));
    }

    @Test
    public void getDataFromCacheAnswersFromTheCacheTheSecondTime() throws IOException {
        // The file name is new on each run, so no cache from an earlier run can answer the first
        // call.
        String file = "hot" + System.nanoTime() + ".txt";
        String first = VelbetixHttpClient.getDataFromCache(VelbetixHttpClient.Url_get_hotteam + "zh",
                VelbetixHttpClient.FOLDER_COUNTRY_DATA, file);
        assertTrue(first, first.contains("北京国安"));
        // the second time the server is not asked: a dead address still gives the saved answer
        String dead = deadServer() + "/newswebservice/get_hotteam/zh";
        assertEquals(first, VelbetixHttpClient.getDataFromCache(dead, VelbetixHttpClient.FOLDER_COUNTRY_DATA, file));
        // The same dead URL with a file name never written leaves neither a cache nor a server to
        // answer, so the result is null.
        assertNull(VelbetixHttpClient.getDataFromCache(dead, VelbetixHttpClient.FOLDER_COUNTRY_DATA, "x" + file));
    }
}
