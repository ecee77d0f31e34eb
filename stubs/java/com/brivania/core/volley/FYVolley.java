/*
 * Stand-in for the core SDK's FYVolley (the maker's core SDK can't be had): a real HTTP request
 * with HttpURLConnection off the main thread, answered on the main looper.
 */
package com.brivania.core.volley;

import android.os.Handler;
import android.os.Looper;

import com.brivania.core.utils.FYURLUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class FYVolley {

    private int httpMethod;     // 0 GET, 1 POST

    public FYVolley(int httpMethod) {
        this.httpMethod = httpMethod;
    }

    public void setHttpMethod(int httpMethod) {
        this.httpMethod = httpMethod;
    }

    /** GET sends the params in the query, POST as a form body. */
    public void request(final String url, final Map params, final FYVolleyResponse response) {
        final boolean post = httpMethod == 1;
        final String query = FYURLUtils.mapToURLParam(params);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Map<String, String> httpInfo = new HashMap<>();
                String body = null;
                boolean connected = false;
                try {
                    String target = post || query.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + query;
                    HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(10000);
                    if (post) {
                        connection.setRequestMethod("POST");
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        try (OutputStream out = connection.getOutputStream()) {
                            out.write(query.getBytes(StandardCharsets.UTF_8));
                        }
                    }
                    int code = connection.getResponseCode();
                    httpInfo.put("code", String.valueOf(code));
                    InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
                    body = in == null ? "" : read(in);
                    connected = true;
                    connection.disconnect();
                } catch (IOException e) {
                    httpInfo.put("error", String.valueOf(e));
                }
                final boolean isConnected = connected;
                final String resp = body;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        response.onResponse(isConnected, resp, httpInfo);
                    }
                });
            }
        }).start();
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = stream.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }

    public interface FYVolleyResponse {
        void onResponse(boolean connected, String resp, Map httpInfo);
    }
}
