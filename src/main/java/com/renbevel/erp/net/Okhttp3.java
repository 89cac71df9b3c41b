/*
 * Wraps one shared OkHttpClient so that screens can call the server with a relative path and a
 * Callback. Each public call builds a Request and passes it to enqueue. The result goes to
 * deliver, which wraps the body or error text in an HttpInfo and posts the callback to the main
 * looper through onMain. The static token is shared state: getToken fills it from
 * SharedPreferences and refreshes it when the stored expiry has passed, and authorized adds it to
 * every call except firstPost and the refresh itself. init must set baseUrl before any call; get
 * does not call init itself.
 */
package com.renbevel.erp.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.okhttplib.HttpInfo;
import com.okhttplib.callback.Callback;
import com.okhttplib.callback.ProgressCallback;
import com.renbevel.erp.R;
import com.renbevel.erp.util.SPUtils;
import com.renbevel.erp.util.TimeUtils;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * HTTP calls to the app's server. Paths are relative to the string resource server_url. Every
 * call runs in the background; its callback runs on the main thread. A 2xx answer goes to
 * onSuccess with the body in retDetail; any other status goes to onFailure with the body, and a
 * network error goes to onFailure with the error text. After login the access token is sent as
 * "Authorization: Bearer <token>".
 */
public class Okhttp3 {
    private static final String TAG = "Okhttp3";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * One client for the whole app, so connections are pooled across calls; the long write timeout
     * leaves room for file uploads.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).writeTimeout(60, TimeUnit.SECONDS).build();
    /**
     * Bound to the main looper, so posted callbacks can touch views directly.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static String baseUrl;
    /**
     * Set while a refresh request is in flight, so overlapping getToken calls do not send a second
     * refresh.
     */
    private static boolean refreshing;

    /**
     * Read by authorized on each request; it stays empty until getToken or a refresh sets it.
     */
    public static String token;

    /** Reads the server base URL from the resources; App.onCreate calls it first. */
    public static void init(Context context) {
        // Only the first call reads the resource, so later calls cost nothing.
        if (baseUrl == null) {
            baseUrl = context.getApplicationContext().getString(R.string.server_url);
        }
    }

    /**
     * Restores the token that LoginActivity stored. Once the stored expiry (epoch ms) has passed,
     * asks /oauth/token for a new one with the stored refresh token.
     */
    public static void getToken(final Context context) {
        init(context);
        final Context app = context.getApplicationContext();
        // An in-memory token takes priority; the stored one is loaded only when nothing is cached
        // yet.
        if (TextUtils.isEmpty(token)) {
            token = SPUtils.get(app, "access_token", "");
        }
        String expires = SPUtils.get(app, "expires_in", "");
        String refresh = SPUtils.get(app, "refresh_token", "");
        // Returns early when a refresh is already running, when no refresh token or expiry is
        // stored, or while the stored expiry is still in the future.
        if (refreshing || TextUtils.isEmpty(refresh) || TextUtils.isEmpty(expires)
                || Long.parseLong(expires) > System.currentTimeMillis()) {
            return;
        }
        // Cleared again in both onSuccess and onFailure, so a failed refresh does not block later
        // attempts.
        refreshing = true;
        RequestBody body = new FormBody.Builder().add("grant_type", "refresh_token").add("refresh_token", refresh).build();
        enqueue(new Request.Builder().url(baseUrl + "/oauth/token").post(body).build(), new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws IOException {
                refreshing = false;
                try {
                    JSONObject obj = new JSONObject(info.getRetDetail());
                    // The answer body carries its own "code"; a 2xx HTTP status whose code is not
                    // "200" leaves the stored token unchanged.
                    if ("200".equals(obj.getString("code"))) {
                        token = obj.getString("access_token");
                        SPUtils.put(app, "access_token", token);
                        // If the answer has no new refresh token, the one already stored is kept.
                        SPUtils.put(app, "refresh_token", obj.optString("refresh_token", SPUtils.get(app, "refresh_token", "")));
                        // Stores whatever TimeUtils.getCurTimeLong returns for the answer's
                        // expires_in; the early-return check parses that value back as epoch
                        // milliseconds.
                        SPUtils.put(app, "expires_in", TimeUtils.getCurTimeLong(obj.getString("expires_in")));
                    }
                } catch (Exception e) {
                    Log.e(TAG, "token refresh answer not understood", e);
                }
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                refreshing = false;
            }
        });
    }

    /** GET with the map as query parameters. */
    public static void get(String path, Map<String, ?> params, Callback callback) {
        // Any query already present in the path is kept, and the map entries are appended to it.
        HttpUrl.Builder url = HttpUrl.get(baseUrl + path).newBuilder();
        for (Map.Entry<String, ?> entry : params.entrySet()) {
            // Null values are left out rather than sent as the text "null"; the same rule applies
            // in firstPost and uploadFile.
            if (entry.getValue() != null) {
                url.addQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        enqueue(authorized(new Request.Builder().url(url.build())), callback);
    }

    /** POST with the map as a JSON object body (a JSONArray value stays an array). */
    public static void postJSON(Context context, String path, Map<String, ?> params, Callback callback) {
        init(context);
        // The map becomes a JSONObject directly, so nested JSONArray or JSONObject values are
        // serialised as JSON, not as strings.
        RequestBody body = RequestBody.create(JSON, new JSONObject(params).toString());
        enqueue(authorized(new Request.Builder().url(baseUrl + path).post(body)), callback);
    }

    /** The login POST: the map as form fields, without a token. */
    public static void firstPost(Context context, String path, Map<String, ?> params, Callback callback) {
        init(context);
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, ?> entry : params.entrySet()) {
            if (entry.getValue() != null) {
                body.add(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        // Built without authorized, so no Authorization header is sent even if a token is cached.
        enqueue(new Request.Builder().url(baseUrl + path).post(body.build()).build(), callback);
    }

    /**
     * Multipart POST: the map as text parts and the file under fileFormKey. Upload progress goes to
     * onProgressMain; the answer, success or not, to onResponseMain(localFilePath, info).
     */
    public static void uploadFile(Context context, String path, Map<String, ?> params, String fileFormKey,
                                  final String localFilePath, final ProgressCallback callback) {
        init(context);
        final File file = new File(localFilePath);
        String type = URLConnection.guessContentTypeFromName(file.getName());
        // Falls back to a generic binary type when the file extension is unknown, for example a
        // file with no extension.
        final MediaType mediaType = MediaType.parse(type == null ? "application/octet-stream" : type);
        RequestBody fileBody = new RequestBody() {
            // Remembers the last percent reported, so progress is posted to the main thread only
            // when the whole-number percent changes.
            int lastPercent = -1;

            @Override
            public MediaType contentType() {
                return mediaType;
            }

            @Override
            public long contentLength() {
                return file.length();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                final long total = contentLength();
                long written = 0;
                try (Source source = Okio.source(file)) {
                    // Reads at most 8 KB at a time into the sink's buffer until the file ends;
                    // read returns -1 at the end.
                    for (long read; (read = source.read(sink.buffer(), 8192)) != -1; ) {
                        // Flushing after each chunk sends the bytes on, so the progress that
                        // follows reflects data actually handed to the connection.
                        sink.flush();
                        written += read;
                        final long done = written;
                        // For a 819200-byte file, the first 8192-byte chunk gives 1%; an empty
                        // file reports 100% at once instead of dividing by zero.
                        final int percent = total > 0 ? (int) (done * 100 / total) : 100;
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            onMain(() -> callback.onProgressMain(percent, done, total, done == total));
                        }
                    }
                }
            }
        };
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, ?> entry : params.entrySet()) {
            if (entry.getValue() != null) {
                body.addFormDataPart(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        // The file part is added after all text parts and carries the file's own name as its
        // filename.
        body.addFormDataPart(fileFormKey, file.getName(), fileBody);
        // Both outcomes go to onResponseMain, so the caller tells success from failure by the
        // content of info.
        enqueue(authorized(new Request.Builder().url(baseUrl + path).post(body.build())), new Callback() {
            @Override
            public void onSuccess(HttpInfo info) {
                callback.onResponseMain(localFilePath, info);
            }

            @Override
            public void onFailure(HttpInfo info) {
                callback.onResponseMain(localFilePath, info);
            }
        });
    }

    /**
     * Adds the bearer header only when a token is cached; otherwise the request goes out without
     * it.
     */
    private static Request authorized(Request.Builder request) {
        if (!TextUtils.isEmpty(token)) {
            request.header("Authorization", "Bearer " + token);
        }
        return request.build();
    }

    private static void enqueue(Request request, final Callback callback) {
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network-level failure carries the exception's string form in place of a body.
                deliver(callback, false, String.valueOf(e));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Try-with-resources closes the response after the body is read, which frees the
                // connection for reuse.
                try (Response r = response) {
                    deliver(callback, r.isSuccessful(), r.body().string());
                }
            }
        });
    }

    /**
     * Reading the body on the worker thread and handing only the text to the main thread keeps the
     * network read off the UI thread.
     */
    private static void deliver(final Callback callback, final boolean success, String detail) {
        final HttpInfo info = new HttpInfo();
        info.setRetDetail(detail);
        onMain(() -> {
            if (success) {
                callback.onSuccess(info);
            } else {
                callback.onFailure(info);
            }
        });
    }

    private interface Task {
        void run() throws Exception;
    }

    /** Runs a callback on the main thread; whatever it throws is logged. */
    private static void onMain(final Task task) {
        // Catching here keeps an exception thrown by a screen's callback from crashing the main
        // looper; it is only logged.
        mainHandler.post(() -> {
            try {
                task.run();
            } catch (Exception e) {
                Log.e(TAG, "callback failed", e);
            }
        });
    }
}
