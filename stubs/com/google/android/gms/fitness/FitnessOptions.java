// Stand-in for Google Fit (not served): the Fit data types a sign-in asks read access for.
package com.google.android.gms.fitness;

import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignInOptionsExtension;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.fitness.data.DataType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FitnessOptions implements GoogleSignInOptionsExtension {
    private final List<DataType> mTypes;

    private FitnessOptions(List<DataType> types) {
        mTypes = types;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public int getExtensionType() {
        return FITNESS;
    }

    @Override
    public Bundle toBundle() {
        return new Bundle();
    }

    /** Step counts are activity data. */
    @Override
    public List<Scope> getImpliedScopes() {
        // This stub gives the activity read scope for any non-empty list, whatever the types;
        // Google Fit derives a scope from each added data type and its access.
        return mTypes.isEmpty() ? Collections.emptyList()
                : Collections.singletonList(new Scope("https://www.googleapis.com/auth/fitness.activity.read"));
    }

    public static class Builder {
        private final List<DataType> mTypes = new ArrayList<>();

        public Builder addDataType(DataType type) {
            mTypes.add(type);
            return this;
        }

        public FitnessOptions build() {
            return new FitnessOptions(mTypes);
        }
    }
}
