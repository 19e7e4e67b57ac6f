package com.drariro.android.air.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.drariro.android.air.net.MultipartParams;
import com.drariro.android.air.net.SettingsStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Blocking HTTP calls (run them off the main thread) and the URL helpers of the app.
 */
public class HttpUtil {

    /**
     * The one server setting: when the system property "air.server" holds a scheme and host
     * (e.g. http://127.0.0.1:8080), every request's scheme and host are replaced by it.
     */
    public static final String SERVER_PROPERTY = "air.server";

    private static final int TIMEOUT = 15000;

    /** The band's guide page on the help site, for the firmware version the band last reported. */
    public static String getGuideUrl(SettingsStore settings) {
        return "http://help.wristband.example/guide.html?version=" + settings.getHexVersion();
    }

    /** The URL that a request for url really goes to (see SERVER_PROPERTY). */
    public static String serverUrl(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        int hostStart = url.indexOf("://");
        if (server == null || server.isEmpty() || hostStart < 0) {
            return url;
        }
        int pathStart = url.indexOf('/', hostStart + 3);
        return server + (pathStart < 0 ? "" : url.substring(pathStart));
    }

    /** Percent-encodes spaces and non-ASCII characters, as Android's own HTTP stack does. */
    private static String escape(String url) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (byte b : url.getBytes("UTF-8")) {
            if (b <= ' ') {
                sb.append('%').append(String.format("%02X", b & 0xff));
            } else {
                sb.append((char) b);
            }
        }
        return sb.toString();
    }

    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Form-encodes params (null gives an empty string). */
    public static String encodeForm(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            try {
                for (Map.Entry<String, String> e : params.entrySet()) {
                    if (sb.length() > 0) {
                        sb.append('&');
                    }
                    String value = e.getValue() == null ? "" : e.getValue();
                    sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
                }
            } catch (UnsupportedEncodingException ex) {
                throw new IllegalStateException(ex);
            }
        }
        return sb.toString();
    }

    /**
     * Sends one request and returns the reply body. A null body sends a GET.
     *
     * @throws IOException when the server cannot be reached or answers other than 200
     */
    public static String send(String url, String contentType, byte[] body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(escape(serverUrl(url))).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        try {
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", contentType);
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            }
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                reply.write(buf, 0, n);
            }
            in.close();
            return reply.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }

    /** Posts params as a form; with null params the URL alone is requested. Null on failure. */
    public static String postForm(String url, Map<String, String> params) {
        try {
            byte[] body = params == null ? null : encodeForm(params).getBytes("UTF-8");
            return send(url, "application/x-www-form-urlencoded", body);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Posts data as the request body. Null on failure. */
    public static String postBytes(byte[] data, String url) {
        try {
            return send(url, "application/octet-stream", data);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Posts body as UTF-8 text. Null on failure. */
    public static String postString(String body, String url) {
        try {
            return send(url, "application/x-www-form-urlencoded", body.getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Sends params as multipart/form-data. */
    public static String upload(String url, MultipartParams params) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        String boundary = "----air" + System.currentTimeMillis();
        params.writeTo(body, boundary);
        return send(url, "multipart/form-data; boundary=" + boundary, body.toByteArray());
    }

    /** Uploads a file as the form field "file". Null on failure. */
    public static String uploadFile(String url, File file) {
        MultipartParams params = new MultipartParams();
        params.put("file", file);
        try {
            return upload(url, params);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Uploads a bitmap as a JPEG file. Null on failure. */
    public static String uploadBitmap(String url, Bitmap bitmap) {
        File file = null;
        try {
            file = File.createTempFile("upload", ".jpg");
            OutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            return uploadFile(url, file);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (file != null) {
                file.delete();
            }
        }
    }

    /** Path of a user's avatar below .../ucenter/data/avatar/: 000/00/01/23_avatar_small.jpg for uid 123. */
    public static String getAvatarPath(String uid) {
        String id = String.format("%09d", Math.abs(parseId(uid)));
        return id.substring(0, 3) + "/" + id.substring(3, 5) + "/" + id.substring(5, 7) + "/"
                + id.substring(7, 9) + "_avatar_small.jpg";
    }

    /** File name of a club's logo below .../Application/data/clublogo/. */
    public static String clubLogoPath(String clubId) {
        return parseId(clubId) + ".jpg";
    }

    private static long parseId(String id) {
        try {
            return Long.parseLong(id.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
