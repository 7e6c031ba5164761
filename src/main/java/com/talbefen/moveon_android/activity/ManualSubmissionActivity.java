/*
 * Lets the user submit a workout by hand. onCreate builds ManualSubmissionCtrl and sends one
 * registered-runs GET per category; the replies fill the controller's running and cycling lists. A
 * photo arrives through onActivityResult, which reuses WorkOutSummaryV2Activity's helpers to
 * resolve the camera or gallery result and encode it into mPhoto. submit attaches mPhoto to the
 * request the controller built and posts it through the shared sendWorkout, and the screen
 * finishes once the user confirms. A permission result with code 1003 reopens the media dialog.
 */
package com.talbefen.moveon_android.activity;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.cheese.geeksone.core.Container;
import com.talbefen.moveon_android.C;
import com.talbefen.moveon_android.R;
import com.talbefen.moveon_android.acore.base.BaseActivity;
import com.talbefen.moveon_android.acore.util.Permission;
import com.talbefen.moveon_android.acore.util.UFormat;
import com.talbefen.moveon_android.api.HAPI;
import com.talbefen.moveon_android.api.response.RegisteredVirtualRunResp;
import com.talbefen.moveon_android.controller.ManualSubmissionCtrl;
import com.talbefen.moveon_android.model.SubmitVirtualRunRequest;

import java.io.File;

/** Sends a workout done without tracking: its photo, duration, distance and the runs it counts for. */
public class ManualSubmissionActivity extends BaseActivity {
    /**
     * Static camera output file. onActivityResult passes it to getPhotoUri as the file for request
     * code 130, so it must be set before the camera is launched.
     */
    public static File mTempFile;
    public ManualSubmissionCtrl mController;
    /**
     * Both responses start as empty objects, so getRunningResp and getCyclingResp never return
     * null, even before the requests finish.
     */
    RegisteredVirtualRunResp mRunningResp = new RegisteredVirtualRunResp();
    RegisteredVirtualRunResp mCyclingResp = new RegisteredVirtualRunResp();
    /**
     * Base64 JPEG of the chosen photo. It is null until a photo is read, and submit sends whatever
     * it holds at that moment.
     */
    String mPhoto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manual_submission);
        _SetToolbarTitle(getString(R.string.manual_submission));
        mController = new ManualSubmissionCtrl(this);
        getRegisteredVirtualRuns("running");
        getRegisteredVirtualRuns("cycling");
    }

    /** The running list is shown at once (running is the open tab); cycling waits for its tab. */
    private void getRegisteredVirtualRuns(final String category) {
        // The category fills the URL template, for example "running" or "cycling", so the two
        // calls differ only in that segment.
        HAPI.getInstance().Get(new Container(UFormat.format(C.URL.App.GET_REGISTERED_VIRTUAL_RUNS, category))
                .setHeaders(HAPI.getInstance().getHeader())
                .setOnResult((status, container, response, exception) -> {
                    RegisteredVirtualRunResp resp = status ? response.getClazz(RegisteredVirtualRunResp.class) : null;
                    // A failed request or a false code leaves the stored response and both lists
                    // untouched.
                    if (resp == null || !resp.getCode()) return;
                    if (category.equals("running")) {
                        mRunningResp = resp;
                        // The items are appended to the controller's list rather than replacing
                        // it.
                        mController.getRunningEventList().addAll(resp.getViewAObject());
                        // Only the running list is pushed to the view here; cycling items are just
                        // stored in their list.
                        mController.setRegisteredVirtualRunList(mController.getRunningEventList());
                    } else {
                        mCyclingResp = resp;
                        mController.getCyclingEventList().addAll(resp.getViewAObject());
                    }
                }));
    }

    public void submit(SubmitVirtualRunRequest request) {
        // setPhoto is chained, so the same request is sent with the current mPhoto. finish runs
        // only after the user presses OK on the success dialog.
        WorkOutSummaryV2Activity.sendWorkout(this, C.URL.App.MANUAL_SUBMISSION, request.setPhoto(mPhoto), this::finish);
    }

    public RegisteredVirtualRunResp getRunningResp() {
        return mRunningResp;
    }

    public RegisteredVirtualRunResp getCyclingResp() {
        return mCyclingResp;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri photo = WorkOutSummaryV2Activity.getPhotoUri(requestCode, resultCode, data, mTempFile);
        // A cancelled pick or an unknown request code keeps the earlier photo and flag as they
        // were.
        if (photo == null) return;
        mPhoto = WorkOutSummaryV2Activity.encodePhoto(this, photo);
        // The photo-taken flag follows whether encoding succeeded; a read failure sets mPhoto to
        // null and the flag to false.
        mController.setPhotoTaken(mPhoto != null);
        if (mPhoto != null) {
            mController.ivPlaceHolder.setVisibility(View.GONE);
            mController.ivPhoto.setVisibility(View.VISIBLE);
            Glide.with(this).load(photo).centerCrop().into(mController.ivPhoto);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Opens the media dialog only if both permissions are held now. It checks them again
        // through Permission and does not read grantResults.
        if (requestCode == 1003 && Permission.hasPermission(this, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            mController.showMediaDialog();
        }
    }
}
