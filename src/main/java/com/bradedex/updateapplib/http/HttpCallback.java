package com.bradedex.updateapplib.http;

/**
 * Answer of HttpHelper.doPostJson, called on the requesting thread.
 */
public interface HttpCallback {
    /** HTTP 200 with its body. */
    void onSuccess(String content);

    /** Any other status, or the request could not be made. */
    void onFail(Throwable t);
}
