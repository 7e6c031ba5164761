package com.cheese.geeksone.core;

/** Stand-in for the Geeksone HTTP client (not served): a request's result, on the main thread. */
public interface OnResultListener {
    void OnResult(Boolean status, Container container, Geeksone geeksone, Exception exception);
}
