/*
 * Wraps Google Fit step counting behind one shared instance. At class load, fitnessOptions is
 * built from dataTypeList, which holds step count deltas plus their aggregate, and every call to
 * the recording, history and sessions clients uses the account tied to those options.
 * performActionForRequestCode subscribes or unsubscribes recording for the listed types.
 * readCumulativeWorkoutData sums steps over the startTime to endTime range, and readDailyData
 * takes the current day's total; both hand a WorkoutData to an ActionListenerCallback.
 * setStartTime must be called before the range read or a session start, and setEndTime before the
 * range read.
 */
package com.talbefen.moveon_android.service;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.FitnessOptions;
import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.data.Session;
import com.google.android.gms.fitness.data.Subscription;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResponse;
import com.google.android.gms.tasks.OnSuccessListener;
import com.talbefen.moveon_android.BuildConfig;
import com.talbefen.moveon_android.model.WorkoutData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class GoogleFitController {

    private static GoogleFitController mInstance;
    /**
     * Built during class initialization, and buildFitnessOptions calls getInstance, so this is
     * where the singleton is first created.
     */
    public static FitnessOptions fitnessOptions = buildFitnessOptions();

    private final String TAG = "GoogleFitController";

    /**
     * The request and session builders dereference these, so both must be set before
     * readCumulativeWorkoutData, and startTime before a session starts.
     */
    private Date startTime;
    private Date endTime;
    private Session session;

    /**
     * Only stored and returned here; this class never reads it itself.
     */
    private boolean isTrackingWithFit = false;

    public boolean isTrackingWithFit() {
        return isTrackingWithFit;
    }

    public void setTrackingWithFit(boolean trackingWithFit) {
        isTrackingWithFit = trackingWithFit;
    }

    // data types that are recorded, together with their aggregates
    private List<DataType> dataTypeList = new ArrayList<>(Arrays.asList(
            DataType.TYPE_STEP_COUNT_DELTA
    ));

    public void setStartTime(Date startTime) {
        Log.d(TAG, "setStartTime: " + startTime);
        this.startTime = startTime;
    }

    public void setEndTime(Date endTime) {
        Log.d(TAG, "setEndTime: " + endTime);
        this.endTime = endTime;
    }

    /**
     * For each listed type, adds the type and also its aggregate type when it has one, so the
     * single step delta entry requests access to both.
     */
    private static FitnessOptions buildFitnessOptions() {
        FitnessOptions.Builder builder = FitnessOptions.builder();

        for (DataType type : GoogleFitController.getInstance().dataTypeList) {
            builder.addDataType(type);
            if (type.getAggregateType() != null)
                builder.addDataType(type.getAggregateType());
        }

        return builder.build();
    }

    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static GoogleFitController getInstance() {
        if (null == mInstance)
            mInstance = new GoogleFitController();

        return mInstance;
    }

    /**
     * Returns an account bound to fitnessOptions without an interactive sign-in; calling
     * hasPermissions on it tells whether those options were granted.
     */
    public GoogleSignInAccount getGoogleAccount(Context context) {
        return GoogleSignIn.getAccountForExtension(context, fitnessOptions);
    }

    public boolean oAuthPermissionsApproved(Activity mActivity) {
        /*
        For Google Fit permission
         */
        return GoogleSignIn.hasPermissions(getGoogleAccount(mActivity), fitnessOptions);
    }

    /**
     * Request code 1005 unsubscribes, and 1004 lists subscriptions and then subscribes; any other
     * code is ignored. Both the list and subscribe calls are asynchronous, so their logged results
     * can arrive in either order.
     */
    public void performActionForRequestCode(int requestCode, Context context) {

        switch (requestCode) {
            case 1005:
                unsubscribeRecording(context);
                break;
            case 1004:
                listActiveSubscription(context);
                subscribeRecording(context);
                break;
        }

    }

    private void listActiveSubscription(Context context) {
        GoogleSignInAccount gsa = GoogleSignIn.getAccountForExtension(context, fitnessOptions);

        // Only logs the active subscriptions; nothing is stored or returned.
        Fitness.getRecordingClient(context, gsa)
                .listSubscriptions()
                .addOnFailureListener(Throwable::printStackTrace)
                .addOnSuccessListener(new OnSuccessListener<List<Subscription>>() {
                    @Override
                    public void onSuccess(List<Subscription> subscriptions) {
                        Log.d(TAG, "listActiveSubscription: size " + subscriptions.size());

                        for (Subscription subscription : subscriptions) {
                            DataType dt = subscription.getDataType();
                            Log.d(TAG, "Active Subscription: " + dt.getName());
                        }

                    }
                });
    }

    private void subscribeRecording(Context context) {

        for (int i = 0; i < dataTypeList.size(); i++) {
            DataType dc = dataTypeList.get(i);

            // Sends one subscribe request per listed type and only logs the outcome; a failure is
            // reported by both the failure listener and the complete listener.
            Fitness.getRecordingClient(context, getGoogleAccount(context))
                    .subscribe(dc)
                    .addOnFailureListener(Throwable::printStackTrace)
                    .addOnCompleteListener(task -> {
                        if (task.isSuccessful()) {
                            Log.d(TAG, "Successfully subscribed " + dc.getName());
                        } else {
                            Log.w(TAG, "There was a problem subscribing " + dc.getName(), task.getException());
                        }
                    });

        }
    }

    private void unsubscribeRecording(Context context) {
        // To unsubscribe from a specific data type:

        for (DataType dc : dataTypeList) {

            // Mirrors subscribeRecording: one unsubscribe request per listed type, with results
            // only logged.
            Fitness.getRecordingClient(context, getGoogleAccount(context))
                    .unsubscribe(dc)
                    .addOnFailureListener(Throwable::printStackTrace)
                    .addOnCompleteListener(task -> {
                        if (task.isSuccessful()) {
                            Log.d(TAG, "Successfully unsubscribed " + dc.getName());
                        } else {
                            Log.w(TAG, "There was a problem unsubscribing " + dc.getName(), task.getException());
                        }
                    });
        }
    }

    /**
     * The callback may be null; the read still runs, and a failure is then only logged.
     */
    public void readCumulativeWorkoutData(Context context, ActionListenerCallback callback) {

        Fitness.getHistoryClient(context, getGoogleAccount(context))
                .readData(readStepCountRequest())
                .addOnFailureListener(e -> {
                    Log.e(TAG, "There was a problem reading Fit data.", e);
                    if (null != callback)
                        callback.onFailureListener(e);
                })
                .addOnSuccessListener(dataReadResponse -> {
                    if (null != callback)
                        callback.onSuccessListener(processData(dataReadResponse));
                });

    }

    private DataReadRequest readStepCountRequest() {

        Log.i(TAG, "Range Start: " + startTime);
        Log.i(TAG, "Range End: " + endTime);
        // Millisecond times are cut to whole seconds, so an end time of 90,500 ms is sent as 90 s.
        // With one-day buckets, a three-day range gives three daily buckets, each summed in
        // processData.
        return new DataReadRequest.Builder()
                .aggregate(DataType.AGGREGATE_STEP_COUNT_DELTA)
                // Analogous to a "Group By" in SQL, defines how data should be aggregated.
                .bucketByTime(1, TimeUnit.DAYS)
                .setTimeRange(startTime.getTime() / 1000 , endTime.getTime() / 1000, TimeUnit.SECONDS)
                .build();
    }

    /**
     * Prefers the bucketed result and falls back to the top-level data sets only when there are no
     * buckets; with neither, the returned WorkoutData is left as newly constructed.
     */
    private WorkoutData processData(DataReadResponse dataReadResponse) {
        List<Bucket> buckets = dataReadResponse.getBuckets();
        List<DataSet> dataSetList;
        WorkoutData data = new WorkoutData();

        if (!buckets.isEmpty()) {
            Log.d(TAG, "Number of returned buckets of DataSets is: "
                    + buckets.size());

            for (Bucket bucket : buckets) {
                dataSetList = bucket.getDataSets();
                processDataSetList(dataSetList, data);
            }
        }
        else if (!dataReadResponse.getDataSets().isEmpty()) {
            Log.i(TAG, "Number of returned DataSets is: "
                    + dataReadResponse.getDataSets().size());

            dataSetList = dataReadResponse.getDataSets();
            processDataSetList(dataSetList, data);
        }

        return data;
    }

    private void processDataSetList(List<DataSet> dataSetList, WorkoutData data) {
        for (DataSet dataSet : dataSetList) {
            Log.d(TAG, "Data returned for Data type: " + dataSet.getDataType().getName());

            for (DataPoint dp : dataSet.getDataPoints()) {
                Log.d(TAG, "Data point:");
                Log.d(TAG, "\tType: " + dp.getDataType().getName());
                Log.d(TAG, "\tStart Time: " + dp.getStartTime(TimeUnit.MILLISECONDS));
                Log.d(TAG, "\tEnd Time: " + dp.getEndTime(TimeUnit.MILLISECONDS));

                // Every field is logged, but only a field whose name matches "steps", ignoring
                // case, adds to the total.
                for (Field field : dp.getDataType().getFields()) {
                    Log.d(TAG, "\tFit API Field: " + field.getName() +
                            " Value: " + dp.getValue(field));

                    // Each match adds to the count, so daily buckets of 3,000 and 5,000 give
                    // 8,000.
                    if (field.getName().equalsIgnoreCase("steps"))
                        data.setSteps(data.getSteps() + dp.getValue(field).asInt());
                }
            }
        }
    }

    /**
     * Every session uses the application ID as its identifier and the current startTime as its
     * start, so startTime must be set first.
     */
    private void startSession(Context context) {
        String sessionId = BuildConfig.APPLICATION_ID;

        session = new Session.Builder()
                .setName("Workout Running")
                .setIdentifier(sessionId)
                .setDescription("Workout")
                .setActivity("running")
                .setStartTime(startTime.getTime(), TimeUnit.MILLISECONDS)
                .build();

        Fitness.getSessionsClient(context, getGoogleAccount(context))
                .startSession(session)
                .addOnSuccessListener(aVoid -> {
                    Log.i(TAG, "Session started successfully!");
                })
                .addOnFailureListener(e -> Log.w(TAG, "There was an error starting the session", e));

    }

    /**
     * Stops by the identifier of the session held here, so startSession must have run on this
     * instance first.
     */
    private void stopSession(Context context) {
        Fitness.getSessionsClient(context, getGoogleAccount(context))
                .stopSession(session.getIdentifier())
                .addOnSuccessListener(sessions -> Log.i(TAG, "Session stopped successfully!"))
                .addOnFailureListener(e -> {
                    Log.w(TAG, "There was an error stopping the session", e);
                });
    }

    /**
     * Reads the step total for the current day; a null or empty data set gives an untouched
     * WorkoutData, and otherwise the steps field of the first data point is used.
     */
    public void readDailyData(Context context, ActionListenerCallback callback) {
        Fitness.getHistoryClient(context, getGoogleAccount(context))
                .readDailyTotal(DataType.AGGREGATE_STEP_COUNT_DELTA)
                .addOnFailureListener(e -> {
                    Log.e(TAG, "There was a problem reading Fit data.", e);
                    if (null != callback)
                        callback.onFailureListener(e);
                })
                .addOnSuccessListener(dataSet -> {
                    WorkoutData data = new WorkoutData();
                    if (null != dataSet && !dataSet.isEmpty()) {
                        data.setSteps(dataSet.getDataPoints().get(0).getValue(Field.FIELD_STEPS).asInt());
                    }

                    if (null != callback)
                        callback.onSuccessListener(data);
                });
    }

    /**
     * When a callback is given, each read reports through exactly one of these: a failure with its
     * exception, or a success with the WorkoutData built from the response.
     */
    public interface ActionListenerCallback {
        void onFailureListener(Exception e);
        void onSuccessListener(WorkoutData data);
    }

}
