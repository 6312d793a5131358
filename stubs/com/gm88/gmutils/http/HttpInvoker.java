/*
 * Stand-in for HttpInvoker of the maker's utility library com.gm88.gmutils, which cannot be had:
 * a form POST (application/x-www-form-urlencoded, UTF-8) on a new background thread without a
 * Looper; the body, or the text "网络请求数据失败" on any failure, goes to OnResponse on that
 * thread. Setting: the system property sdk.server (for example http://127.0.0.1:8099) replaces
 * the scheme and host of URLs on m.sdkhost.example, so that a server on this machine answers.
 */
package com.gm88.gmutils.http;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpInvoker {

    public interface OnResponsetListener {
        void OnResponse(String result);
    }

    public void postAsync(final String url, final Map<String, String> params, final OnResponsetListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result;
                try {
                    result = post(url, params);
                } catch (Exception e) {
                    result = "网络请求数据失败";
                }
                listener.OnResponse(result);
            }
        }).start();
    }

    private static String post(String url, Map<String, String> params) throws Exception {
        URL target = new URL(url);
        String server = System.getProperty("sdk.server");
        if (server != null && "m.sdkhost.example".equals(target.getHost())) {
            target = new URL(server + target.getFile());
        }
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (form.length() > 0) form.append('&');
            String value = entry.getValue() == null ? "" : entry.getValue();
            form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(value, "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) target.openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        OutputStream out = connection.getOutputStream();
        out.write(form.toString().getBytes("UTF-8"));
        out.close();
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new Exception("HTTP " + connection.getResponseCode());
        }
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            body.write(buffer, 0, n);
        }
        in.close();
        connection.disconnect();
        return body.toString("UTF-8");
    }
}
