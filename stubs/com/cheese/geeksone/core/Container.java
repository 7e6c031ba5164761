package com.cheese.geeksone.core;

import java.util.Map;

/** Stand-in for the Geeksone HTTP client (not served): one request's address, headers and body. */
public class Container {
    private final String mURL;
    private Map<String, String> mHeaders;
    private Object mRequestBody;
    private OnResultListener mOnResult;
    private int mActions;

    public Container(String url) {
        mURL = url;
    }

    public String getURL() {
        return mURL;
    }

    public Map<String, String> getHeaders() {
        return mHeaders;
    }

    public Container setHeaders(Map<String, String> headers) {
        mHeaders = headers;
        return this;
    }

    public Object getRequestBody() {
        return mRequestBody;
    }

    /** A String is sent as it is; any other object as its Gson JSON. */
    public Container setRequestBody(Object body) {
        mRequestBody = body;
        return this;
    }

    /** The caller's own code for this request, kept with it. */
    public Container setActions(int actions) {
        mActions = actions;
        return this;
    }

    public OnResultListener getOnResult() {
        return mOnResult;
    }

    public Container setOnResult(OnResultListener listener) {
        mOnResult = listener;
        return this;
    }
}
