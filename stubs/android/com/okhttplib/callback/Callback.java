/*
 * Replacement for the okhttplib library's Callback: the answer of a request, handed over on the
 * main thread by net.Okhttp3 (onSuccess for a 2xx answer, onFailure otherwise).
 */
package com.okhttplib.callback;

import com.okhttplib.HttpInfo;

import java.io.IOException;

public interface Callback {
    void onSuccess(HttpInfo info) throws IOException;

    void onFailure(HttpInfo info) throws IOException;
}
