package com.cheese.geeksone.core;

/** Stand-in for the Geeksone HTTP client (not served): sees every response before its listener. */
public interface OnGlobalListener {
    void OnGlobalListener(Container container, Geeksone geeksone);
}
