// Stand-in for Google Fit (not served): sessions can't be kept, so starting and stopping fail.
package com.google.android.gms.fitness;

import com.google.android.gms.fitness.data.Session;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.List;

public class SessionsClient {

    public Task<Void> startSession(Session session) {
        return Tasks.forException(new UnsupportedOperationException("Google Fit is not available"));
    }

    public Task<List<Session>> stopSession(String identifier) {
        return Tasks.forException(new UnsupportedOperationException("Google Fit is not available"));
    }
}
