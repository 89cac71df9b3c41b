/*
 * Uploads with one PUT per call on a client shared by all instances, so initOSSClient must run
 * before beginupload. The request body streams the file in 8 KB reads and reports capped progress
 * after each read. The asynchronous callback closes the response and reports 100 only on a 2xx
 * status. Every report is posted to the main looper.
 */
package com.renbevel.erp.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.renbevel.erp.R;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * Uploads an image to the object store: an HTTP PUT of the file to R.string.imgUrl + objectKey,
 * the address the callers later read it back from. Progress is reported as a percentage on the
 * main thread; exactly 100 is reported once, when the store has accepted the file. A failed upload
 * is only logged.
 */
public class OssService {
    private static final String TAG = "OssService";
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Static, so every instance shares one client; it stays null until initOSSClient runs.
     */
    private static OkHttpClient client;
    private final String baseUrl;
    private ProgressCallback progressCallback;

    public interface ProgressCallback {
        void onProgressCallback(double progress);
    }

    public OssService(Context context) {
        baseUrl = context.getString(R.string.imgUrl);
    }

    public void initOSSClient() {
        if (client == null) {
            client = new OkHttpClient();
        }
    }

    public void setProgressCallback(ProgressCallback progressCallback) {
        this.progressCallback = progressCallback;
    }

    public void beginupload(Context context, String objectKey, String localFilePath) {
        final File file = new File(localFilePath);
        RequestBody body = new RequestBody() {
            @Override
            public MediaType contentType() {
                return MediaType.parse("image/jpeg");
            }

            @Override
            public long contentLength() {
                return file.length();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                // Math.max(total, 1) keeps a zero-length or missing file (length 0) from dividing
                // by zero; 4096 of 10000 bytes reports 40.96.
                long total = contentLength();
                long written = 0;
                try (Source source = Okio.source(file)) {
                    // Each read moves up to 8192 bytes into the sink's buffer, and the flush
                    // passes them on before they are counted, so progress follows bytes handed to
                    // the connection.
                    for (long read; (read = source.read(sink.buffer(), 8192)) != -1; ) {
                        sink.flush();
                        written += read;
                        // 100 is kept for the store's confirmation.
                        report(Math.min(99.0, written * 100.0 / Math.max(total, 1)));
                    }
                }
            }
        };
        Request request = new Request.Builder().url(baseUrl + objectKey).put(body).build();
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "upload of " + objectKey + " failed", e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The body is never read, so the response is closed at once; the status code is
                // still readable afterwards.
                response.close();
                if (response.isSuccessful()) {
                    report(100);
                } else {
                    Log.e(TAG, "upload of " + objectKey + " refused: HTTP " + response.code());
                }
            }
        });
    }

    private void report(final double progress) {
        mainHandler.post(() -> {
            // The callback is read when the posted task runs, not when it was posted, so a
            // callback set later still gets pending reports.
            if (progressCallback != null) {
                progressCallback.onProgressCallback(progress);
            }
        });
    }
}
