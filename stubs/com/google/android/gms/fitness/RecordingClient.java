// Stand-in for Google Fit (not served): nothing is recorded, so subscribing fails.
package com.google.android.gms.fitness;

import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Subscription;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.List;

public class RecordingClient {

    public Task<List<Subscription>> listSubscriptions() {
        return Tasks.forResult(Collections.emptyList());
    }

    public Task<Void> subscribe(DataType type) {
        // This always fails here, unlike Google Fit, which starts recording the type.
        return Tasks.forException(new UnsupportedOperationException("Google Fit is not available"));
    }

    public Task<Void> unsubscribe(DataType type) {
        return Tasks.forException(new UnsupportedOperationException("Google Fit is not available"));
    }
}
