/*
 * Runs the workout summary screen. onCreate reads the Mode, Code and Name extras and builds
 * WorkOutSummaryV2Ctrl. In mode 0 it fills the controller from WorkoutManager, makes Submit open
 * the media dialog, and fetches the registered runs for the workout's category. The chosen photo
 * returns through onActivityResult, which shows it, encodes it and calls submit; submit gathers
 * the checked run ids and calls sendWorkout. sendWorkout, getPhotoUri and encodePhoto are static
 * and also used by ManualSubmissionActivity. finish clears the controller's location data on every
 * exit.
 */
package com.talbefen.moveon_android.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.cheese.geeksone.core.Container;
import com.talbefen.moveon_android.C;
import com.talbefen.moveon_android.R;
import com.talbefen.moveon_android.WorkoutManager;
import com.talbefen.moveon_android.acore.base.BaseActivity;
import com.talbefen.moveon_android.acore.helper.HLoading;
import com.talbefen.moveon_android.acore.maker.MDialog;
import com.talbefen.moveon_android.acore.util.Permission;
import com.talbefen.moveon_android.acore.util.UFormat;
import com.talbefen.moveon_android.api.HAPI;
import com.talbefen.moveon_android.api.base.BasicResponse;
import com.talbefen.moveon_android.api.response.RegisteredVirtualRunResp;
import com.talbefen.moveon_android.controller.WorkOutSummaryV2Ctrl;
import com.talbefen.moveon_android.fragment.WorkOutFragment;
import com.talbefen.moveon_android.model.SubmitVirtualRunRequest;
import com.talbefen.moveon_android.model.WorkoutData;
import com.talbefen.moveon_android.model.beans.RegisteredVirtualRunBean;
import com.talbefen.moveon_android.model.beans.WorkoutHistoryBean;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A workout's summary. Mode 0: the workout just recorded (WorkoutManager's), with the registered
 * runs it can count for; Submit asks for a photo, then sends it all; back forfeits it, and
 * leaving without sending keeps it as unsent. Mode 1: a submitted workout of the history (the
 * "Object" extra) with its photos or route. "Code" is the start code, "Name" the competition.
 */
public class WorkOutSummaryV2Activity extends BaseActivity {
    /**
     * Static camera output file, passed to getPhotoUri as the file for request code 130.
     */
    public static File tempFile;
    public WorkOutSummaryV2Ctrl mController;
    public WorkoutData workoutData = new WorkoutData();
    /**
     * 1 selects history mode; anything else, including a missing extra (0), takes the
     * recorded-workout path.
     */
    int mMode;
    /**
     * The "Code" extra, 0 when absent; exposed through getResultCode.
     */
    int mResultCode;
    String mCompetitionName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workout_summary);
        _SetToolbarTitle(getString(R.string.workout_summary));
        mMode = getIntent().getIntExtra("Mode", 0);
        mResultCode = getIntent().getIntExtra("Code", 0);
        mCompetitionName = getIntent().getStringExtra("Name");

        mController = new WorkOutSummaryV2Ctrl(this);
        if (mMode == 1) {
            mController.setHistorySummary((WorkoutHistoryBean) getIntent().getSerializableExtra("Object"));
        } else {
            // Mode 0 expects WorkoutManager to hold a location bean; its submit request feeds the
            // summary shown and later sent.
            mController.setSummaryDetails(WorkoutManager.get().getLocationBean().getSubmitRequest());
            // Submit does not send anything directly. The upload only starts once a photo comes
            // back in onActivityResult.
            mController.btnSubmit.setOnClickListener(v -> mController.showMediaDialog());
            getRegisteredVirtualRuns();
        }
    }

    private void getRegisteredVirtualRuns() {
        SubmitVirtualRunRequest request = mController.getLocationRequest();
        // With no recorded request, nothing is fetched and the registered-run list stays unset.
        if (request == null) return;
        HAPI.getInstance().Get(new Container(UFormat.format(C.URL.App.GET_REGISTERED_VIRTUAL_RUNS, request.getCategory()))
                .setHeaders(HAPI.getInstance().getHeader())
                .setOnResult((status, container, response, exception) -> {
                    RegisteredVirtualRunResp resp = status ? response.getClazz(RegisteredVirtualRunResp.class) : null;
                    // A failed reply leaves the list unset, and submit then treats it as holding
                    // no runs.
                    if (resp != null && resp.getCode()) mController.setRegisteredVirtualRunList(resp.getViewAObject());
                }));
    }

    private void submit(String photo) {
        // Only checked runs are collected. A null or all-unchecked list sends an empty id list.
        List<Integer> ids = new ArrayList<>();
        if (mController.getRegisteredEventList() != null) {
            for (RegisteredVirtualRunBean bean : mController.getRegisteredEventList()) {
                if (bean.isChecked()) ids.add(bean.getId());
            }
        }
        // If encodePhoto failed, photo is null and the workout is still sent.
        sendWorkout(this, C.URL.App.SUBMIT_WORKOUT, mController.getLocationRequest().setVirtualRunIds(ids).setPhoto(photo), () -> {
            // Sent: it is no longer an unsent workout.
            _SharedPreferences.edit().remove("5869A6818E5A5").apply();
            // finish also clears the controller's location data.
            finish();
        });
    }

    /** Posts a workout; once the server has it, the workout page reloads and OK runs onSent. */
    public static void sendWorkout(BaseActivity activity, String url, SubmitVirtualRunRequest request, Runnable onSent) {
        // The loading dialog is shown before the request and hidden first thing in the callback,
        // on both outcomes.
        HLoading.Dialog.Show(activity);
        HAPI.getInstance().POST(new Container(url)
                .setHeaders(HAPI.getInstance().getHeader())
                .setRequestBody(request)
                .setOnResult((status, container, response, exception) -> {
                    HLoading.Dialog.Hide();
                    // The body is parsed before the status is checked. A null parse falls to the
                    // generic failure text below.
                    BasicResponse resp = response.getClazz(BasicResponse.class);
                    if (status && resp != null && resp.getCode()) {
                        WorkOutFragment.REFRESH_API_REQUIRED = true;
                        // Not cancellable, so OK is the only way out, and onSent runs exactly when
                        // OK is pressed.
                        MDialog.MessageBuilder(activity, activity.getString(R.string.workout_submitted))
                                .setCancelable(false)
                                .setPositiveButton(activity.getString(R.string.btn_ok), (dialog, which) -> onSent.run())
                                .show();
                    } else {
                        // Shows the server's message when a response was parsed, and the generic
                        // failure string otherwise.
                        MDialog.Message(activity, resp != null ? resp.getMessage() : activity.getString(R.string.workout_submit_failed));
                    }
                }));
    }

    /** The picture a camera (130, into cameraFile) or gallery (131) result gives, or null. */
    public static Uri getPhotoUri(int requestCode, int resultCode, Intent data, File cameraFile) {
        if (resultCode != RESULT_OK) return null;
        // A camera result reads the file the camera wrote into and ignores data. A gallery result
        // with null data gives null.
        if (requestCode == 130 && cameraFile != null) return Uri.fromFile(cameraFile);
        if (requestCode == 131 && data != null) return data.getData();
        return null;
    }

    /** The picture as base64 JPEG at most 1024 px on its longer side; null when it can't be read. */
    public static String encodePhoto(Context context, Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the dimensions into outWidth and outHeight, without
            // allocating pixels.
            options.inJustDecodeBounds = true;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            options.inSampleSize = 1;
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 1024) options.inSampleSize *= 2;
            options.inJustDecodeBounds = false;
            Bitmap bitmap;
            // The stream is opened again because the first decode consumed it.
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // JPEG at quality 80; a null bitmap throws here and is caught below.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            // NO_WRAP produces a single base64 string with no line breaks.
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure (unreadable URI, null bitmap, I/O error) returns null to the caller
            // instead of throwing.
            return null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri photo = getPhotoUri(requestCode, resultCode, data, tempFile);
        if (photo == null) return;
        // The preview becomes visible before encoding, and sending begins right after.
        findViewById(R.id.llPhoto).setVisibility(View.VISIBLE);
        Glide.with(this).load(photo).centerCrop().into((ImageView) findViewById(R.id.ivPhoto));
        // Picking a photo starts the upload straight away; there is no separate confirm step.
        submit(encodePhoto(this, photo));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Same request code and permission pair as the manual submission screen. The dialog opens
        // only when both permissions are now held.
        if (requestCode == 1003 && Permission.hasPermission(this, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            mController.showMediaDialog();
        }
    }

    @Override
    public void onBackPressed() {
        // In mode 0 with a recorded workout still present, back opens the forfeit dialog instead
        // of leaving; in history mode it leaves normally.
        if (mMode == 0 && mController.getLocationRequest() != null) {
            mController.showForfeitDialog();
        } else {
            super.onBackPressed();
        }
    }

    /** Every way out hands the workout page RESULT_OK and clears the shown workout. */
    @Override
    public void finish() {
        mController.clearLocationData(false);
        super.finish();
    }

    public String getCompetitionName() {
        return mCompetitionName;
    }

    public int getResultCode() {
        return mResultCode;
    }
}
