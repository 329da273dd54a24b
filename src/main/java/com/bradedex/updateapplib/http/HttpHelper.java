/*
 * Sends a JSON body by HTTP POST and waits for the answer on the calling thread, then reports the
 * body or an error to an HttpCallback. While a request runs, its connection is kept in a static
 * map keyed by URL so that disconnect, called from another thread, can reach it. doPostJson
 * removes that entry when it finishes, whether it succeeded or failed.
 */
package com.bradedex.updateapplib.http;

import android.text.TextUtils;

import com.blankj.utilcode.util.CloseUtils;
import com.blankj.utilcode.util.ConvertUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class HttpHelper {

    /**
     * Holds at most one connection per URL: a second request to the same URL replaces the first
     * entry, and whichever request finishes first removes it.
     */
    private static Map<String, HttpURLConnection> sStringHttpURLConnectionMap = new HashMap<>();
    private static final int TIMEOUT = 5;

    public static void doPostJson(String httpUrl, String json, HttpCallback callback) {
        HttpURLConnection huc;
        InputStream is = null;
        OutputStream os = null;
        try {
            URL u = new URL(httpUrl);
            huc = (HttpURLConnection) u.openConnection();
            huc.setRequestMethod("POST");
            huc.setConnectTimeout(TIMEOUT * 1000);
            huc.setReadTimeout(TIMEOUT * 1000);
            huc.setRequestProperty("Content-Type", "application/json;charset=utf-8");
            huc.setDoOutput(true);
            if (!TextUtils.isEmpty(httpUrl)) {
                sStringHttpURLConnectionMap.put(httpUrl, huc);
            }
            if (!TextUtils.isEmpty(json)) {
                os = huc.getOutputStream();
                os.write(json.getBytes(StandardCharsets.UTF_8));
            }
            // Blocks until the status arrives or the TIMEOUT of 5 seconds (5000 ms) runs out. Only
            // 200 counts as success, so 201 or 204 also go to onFail.
            int responseCode = huc.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                is = huc.getInputStream();
                String content = ConvertUtils.inputStream2String(is, "utf-8");
                if (callback != null) {
                    callback.onSuccess(content);
                }
            } else {
                if (callback != null) {
                    callback.onFail(new Exception("请求失败--code:" + responseCode));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Timeouts, connection errors and a malformed URL all reach the callback here through
            // onFail.
            if (callback != null) {
                callback.onFail(e);
            }
        } finally {
            // Removing the entry in finally makes a later disconnect for this URL do nothing.
            sStringHttpURLConnectionMap.remove(httpUrl);
            CloseUtils.closeIO(is, os);
        }
    }

    public static void disconnect(String httpUrl) {
        if (!TextUtils.isEmpty(httpUrl)) {
            HttpURLConnection huc = sStringHttpURLConnectionMap.get(httpUrl);
            if (huc != null) {
                huc.disconnect();
                sStringHttpURLConnectionMap.remove(httpUrl);
            }
        }
    }
}
