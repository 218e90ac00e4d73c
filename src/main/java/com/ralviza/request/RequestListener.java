/*
 * Receives HttpRequest results: the body text on success, or an error message.
 */
package com.ralviza.request;

public interface RequestListener {
    void onError(String error);

    void onFinish(Object result);
}
