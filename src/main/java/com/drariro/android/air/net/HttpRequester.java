package com.drariro.android.air.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.drariro.android.air.util.HttpUtil;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends requests on a background thread and hands the JSON replies to the listener on the main
 * thread. A request's extra value comes back in the reply JSON as "obj".
 */
public class HttpRequester {

    /** what is the request code the caller gave; code is -1 when the server was not reached or did not answer JSON. */
    public interface ResponseListener {
        void onResponse(int what, JSONObject json);

        void onError(int what, int code);
    }

    /** status is the request code the caller gave; response is the reply body (null when there was none). */
    public interface UploadListener {
        void onSuccess(int status, String response);

        void onFailure(int status, String response);
    }

    private static HttpRequester instance;

    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized HttpRequester getInstance(Context context) {
        if (instance == null) {
            instance = new HttpRequester();
        }
        return instance;
    }

    /** Posts params as a form, or requests the URL alone when params is null. */
    public void request(String url, Map<String, String> params, ResponseListener listener, int what) {
        send(url, params, false, listener, what, null);
    }

    public void request(String url, Map<String, String> params, ResponseListener listener, int what, Object extra) {
        send(url, params, false, listener, what, extra);
    }

    public void requestWithTag(String url, Map<String, String> params, ResponseListener listener, int what, int tag) {
        send(url, params, false, listener, what, tag);
    }

    public void post(String url, Map<String, String> params, ResponseListener listener, int what) {
        send(url, params, false, listener, what, null);
    }

    /** Sends params in the query string. */
    public void get(String url, Map<String, String> params, ResponseListener listener, int what) {
        send(url, params, true, listener, what, null);
    }

    public void get(String url, Map<String, String> params, ResponseListener listener, int what, int tag) {
        send(url, params, true, listener, what, tag);
    }

    private void send(final String url, final Map<String, String> params, final boolean query,
                      final ResponseListener listener, final int what, final Object extra) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject json = null;
                try {
                    if (query) {
                        String form = HttpUtil.encodeForm(params);
                        String target = form.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + form;
                        json = new JSONObject(HttpUtil.send(target, null, null));
                    } else {
                        byte[] body = params == null ? null : HttpUtil.encodeForm(params).getBytes("UTF-8");
                        json = new JSONObject(HttpUtil.send(url, "application/x-www-form-urlencoded", body));
                    }
                    if (extra != null) {
                        json.put("obj", extra);
                    }
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                    json = null;
                }
                final JSONObject reply = json;
                if (listener != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (reply != null) {
                                listener.onResponse(what, reply);
                            } else {
                                listener.onError(what, -1);
                            }
                        }
                    });
                }
            }
        });
    }

    public void upload(final String url, final MultipartParams params, final int what, final UploadListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String body = null;
                try {
                    body = HttpUtil.upload(url, params);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                final String reply = body;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (reply != null) {
                            listener.onSuccess(what, reply);
                        } else {
                            listener.onFailure(what, null);
                        }
                    }
                });
            }
        });
    }
}
