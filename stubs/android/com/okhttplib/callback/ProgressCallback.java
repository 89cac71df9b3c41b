/*
 * Replacement for the okhttplib library's ProgressCallback: progress and answer of a file upload,
 * both called on the main thread by net.Okhttp3. Callers override the methods they need.
 */
package com.okhttplib.callback;

import com.okhttplib.HttpInfo;

public abstract class ProgressCallback {
    public void onProgressMain(int percent, long bytesWritten, long contentLength, boolean done) {
    }

    public void onResponseMain(String filePath, HttpInfo info) {
    }
}
