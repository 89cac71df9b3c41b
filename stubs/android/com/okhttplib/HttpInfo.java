/*
 * Replacement for the okhttplib library's HttpInfo: the answer of one request as the app reads it.
 * retDetail is the response body (or the error text of a failed call), set by the own wrapper
 * net.Okhttp3, which does the HTTP itself.
 */
package com.okhttplib;

public class HttpInfo {
    private String retDetail;

    public String getRetDetail() {
        return retDetail;
    }

    public void setRetDetail(String retDetail) {
        this.retDetail = retDetail;
    }
}
