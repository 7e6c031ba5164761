/*
 * Controller for the workout summary screen, filling one layout either from a just-finished
 * workout (setSummaryDetails) or from a saved history entry (setHistorySummary). The activity
 * constructor looks up every view and starts the map, so it must run before any method that
 * touches views. The registered-event list drives a checkbox list whose checks are written back
 * into the list's beans. The controller also offers a photo picker that stores camera shots in an
 * internal folder, and a forfeit path that clears shared workout state.
 */
package com.talbefen.moveon_android.controller;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.reflect.TypeToken;
import com.talbefen.moveon_android.BuildConfig;
import com.talbefen.moveon_android.C;
import com.talbefen.moveon_android.R;
import com.talbefen.moveon_android.WorkoutManager;
import com.talbefen.moveon_android.acore.base.BaseActivity;
import com.talbefen.moveon_android.acore.base.BaseController;
import com.talbefen.moveon_android.acore.base.BaseFragment;
import com.talbefen.moveon_android.acore.maker.MDialog;
import com.talbefen.moveon_android.acore.util.Permission;
import com.talbefen.moveon_android.acore.util.UFormat;
import com.talbefen.moveon_android.acore.util.UGson;
import com.talbefen.moveon_android.acore.util.Validator;
import com.talbefen.moveon_android.activity.WorkOutSummaryV2Activity;
import com.talbefen.moveon_android.fragment.WorkOutFragment;
import com.talbefen.moveon_android.model.SubmitVirtualRunRequest;
import com.talbefen.moveon_android.model.beans.CoordinateBean;
import com.talbefen.moveon_android.model.beans.LocationBean;
import com.talbefen.moveon_android.model.beans.RegisteredVirtualRunBean;
import com.talbefen.moveon_android.model.beans.WorkoutHistoryBean;
import com.stfalcon.frescoimageviewer.ImageViewer;

import java.io.File;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class WorkOutSummaryV2Ctrl extends BaseController {
    /**
     * Held by reference; the adapter reads and writes the checked flag of these same beans.
     */
    List<RegisteredVirtualRunBean> mRegisteredEventList;
    MapCtrl mMapCtrl;
    WorkOutSummaryV2Activity mActivity;
    LinearLayout llMap;
    ImageView ivType;
    TextView tvType;
    TextView tvDate;
    TextView tvDistance;
    TextView tvDuration;
    TextView tvSpeed;
    TextView tvCalories;
    public Button btnSubmit;
    LinearLayout llPhoto;
    ImageView ivPhoto;

    TextView tvEventTitle;
    RecyclerView mRecyclerView;
    SubmitVirtualRunRequest mVirtualRunReq;
    List<CoordinateBean.CoordinatesItem> mCoordinateList;
    /**
     * A "moveOnTemp" folder inside the app's internal files directory; it is only created when the
     * photo dialog first opens.
     */
    File documentPath;


    /**
     * Every view lookup happens here, so the view-based methods below expect an instance made with
     * this constructor.
     */
    public WorkOutSummaryV2Ctrl(BaseActivity activity) {
        super(activity);
        mActivity = (WorkOutSummaryV2Activity) activity;
        documentPath = new File(mActivity.getFilesDir(), "moveOnTemp");
        mMapCtrl = new MapCtrl(mActivity);
        mMapCtrl.initializeMap();

        llMap = mActivity.find(R.id.llMap);
        ivType = mActivity.find(R.id.ivType);
        tvType = mActivity.find(R.id.tvType);
        tvDate = mActivity.find(R.id.tvDate);
        tvDistance = mActivity.find(R.id.tvDistance);
        tvDuration = mActivity.find(R.id.tvDuration);
        tvSpeed = mActivity.find(R.id.tvSpeed);
        tvCalories = mActivity.find(R.id.tvCalories);
        tvEventTitle = mActivity.find(R.id.tvEventTitle);
        btnSubmit = mActivity.find(R.id.btnSubmit);
        llPhoto = mActivity.find(R.id.llPhoto);
        ivPhoto = mActivity.find(R.id.ivPhoto);

        mRecyclerView = mActivity.find(R.id.RecyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        // With nested scrolling off, the event list scrolls together with its parent rather than
        // on its own.
        mRecyclerView.setNestedScrollingEnabled(false);

        // The list stays hidden until setRegisteredVirtualRunList is given at least one event.
        mRecyclerView.setVisibility(View.GONE);
    }

    /**
     * Only the superclass receives the fragment; no activity, map or view fields are assigned.
     */
    public WorkOutSummaryV2Ctrl(BaseFragment fragment) {
        super(fragment);
    }

    /**
     * Any exception is logged and sent to Crashlytics, so views set before the failing step keep
     * their new values.
     */
    public void setSummaryDetails(SubmitVirtualRunRequest locationRequest) {

        try {
            this.mVirtualRunReq = locationRequest;
            // Matching ignores case; a category other than cycling or running leaves the icon as
            // it was but still shows the category text.
            if (locationRequest.getCategory() != null) {
                if (locationRequest.getCategory().equalsIgnoreCase("cycling")) {
                    ivType.setImageResource(R.mipmap.cycling_icon);
                } else if (locationRequest.getCategory().equalsIgnoreCase("running")) {
                    ivType.setImageResource(R.mipmap.running_icon);
                }
                tvType.setText(locationRequest.getCategory());
            } else {
                tvType.setText(mActivity.getCompetitionName());
            }
            // Gives a two-digit day, the full month name in the device locale, a four-digit year
            // and a 24-hour time.
            SimpleDateFormat mSDF = new SimpleDateFormat("dd MMMM yyyy, HH:mm", Locale.getDefault());

            String distance = UFormat.decimalSeperator(locationRequest.getDistance());
            String pace = UFormat.convertMilliSecToHMS(locationRequest.getDuration());
            String speed = UFormat.decimalSeperator(locationRequest.getAverageSpeed());
            // The activity's workoutData receives the same formatted strings that the screen
            // shows.
            mActivity.workoutData.setWorkoutDuration(pace);
            mActivity.workoutData.setAverageSpeed(speed);
            mActivity.workoutData.setDistance(distance);

            // The date shown is the moment this runs, not a time taken from the request.
            tvDate.setText(mSDF.format(new Date()));
            tvDistance.setText(distance);
            tvDuration.setText(pace);
            tvSpeed.setText(speed);
            btnSubmit.setVisibility(View.VISIBLE);
            // A missing calorie value shows as "-" and is stored as 0 in the request this
            // controller later returns.
            if (locationRequest.getCalories() == null) {
                tvCalories.setText("-");
                mVirtualRunReq.setCalories(0);
            } else {
                tvCalories.setText(String.valueOf(locationRequest.getCalories()));
            }
            mActivity.getResultCode();
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    /**
     * Fills the same views from a saved entry, then shows either its first photo or its route;
     * failures are logged and sent to Crashlytics.
     */
    public void setHistorySummary(WorkoutHistoryBean history) {
        try {
            if (history.getCategory() != null) {
                if (history.getCategory().equalsIgnoreCase("cycling")) {
                    ivType.setImageResource(R.mipmap.cycling_icon);
                } else if (history.getCategory().equalsIgnoreCase("running")) {
                    ivType.setImageResource(R.mipmap.running_icon);
                }
                tvType.setText(history.getCategory());
            } else {
                tvType.setText(mActivity.getCompetitionName());
            }
            SimpleDateFormat mSDF = new SimpleDateFormat("dd MMMM yyyy, HH:mm", Locale.getDefault());
            // The end date is a string parsed as a long, so it must hold epoch milliseconds;
            // SimpleDateFormat formats a Number as a millisecond instant.
            tvDate.setText(mSDF.format(Long.valueOf(history.getEndDate())));
            tvDistance.setText(UFormat.decimalSeperator(history.getDistance()));
            tvDuration.setText(UFormat.convertMilliSecToHMS(history.getDuration()));
            tvSpeed.setText(UFormat.decimalSeperator(history.getAverageSpeed()));
            tvCalories.setText(String.valueOf(history.getCalories()));

            // A valid photo list replaces the map with a photo preview; otherwise the route branch
            // runs.
            if (Validator.isValidList(history.getPhotoUrl())) {
                llMap.setVisibility(View.GONE);
                llPhoto.setVisibility(View.VISIBLE);
                Glide.with(mActivity)
                        .load(history.getPhotoUrl().get(0))
                        .centerCrop()
                        .into(ivPhoto);
                llPhoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping opens a full-screen viewer over every photo URL; the formatter
                        // passes each URL through unchanged.
                        new ImageViewer.Builder<>(mActivity, history.getPhotoUrl())
                                .setFormatter(new ImageViewer.Formatter<String>() {
                                    @Override
                                    public String format(String customImage) {
                                        return customImage;
                                    }
                                }).show();
                    }
                });
            } else {
                llMap.setVisibility(View.VISIBLE);
                llPhoto.setVisibility(View.GONE);
                // The global location list is replaced by an empty bean before the route is
                // rebuilt.
                C.mLocationList = new LocationBean();
                CoordinateBean mCoordinatesBean;
                // stored coordinates use the long key names; the bean expects the short ones
                history.setLocation(history.getLocation().replace("latitude", "lat").replace("longitude", "lng"));
                // A string containing "location" is read as a whole CoordinateBean; anything else
                // is read as a bare array and wrapped, e.g. [{"latitude":1.5,"longitude":2.5}]
                // becomes [{"lat":1.5,"lng":2.5}] and takes the array branch.
                if (history.getLocation().contains("location")) {
                    mCoordinatesBean = UGson.reflect(history.getLocation(), CoordinateBean.class);
                } else {
                    Type listType = new TypeToken<List<CoordinateBean.CoordinatesItem>>() {
                    }.getType();
                    List<CoordinateBean.CoordinatesItem> listSummaryCoordinates = UGson.reflectToArray(history.getLocation(), listType);
                    mCoordinatesBean = new CoordinateBean();
                    mCoordinatesBean.setLocation(listSummaryCoordinates);
                }

                // Each coordinate is appended to WorkoutManager's location data and marked as a
                // valid point; existing entries there are not cleared here.
                for (CoordinateBean.CoordinatesItem coordinatesBean : mCoordinatesBean.getLocation()) {

                    WorkoutManager.get().getLocationBean().getData().add(new LocationBean.LocationItem()
                            .setLatitude(coordinatesBean.getLatitude()).setValidPoint(true)
                            .setLongitude(coordinatesBean.getLongitude()));
                }
                // The new MapCtrl is built only after all points have been added.
                mMapCtrl = new MapCtrl(mActivity);
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    public SubmitVirtualRunRequest getLocationRequest() {
        return mVirtualRunReq;
    }

    public MapCtrl getMapCtrl() {
        return mMapCtrl;
    }

    public List<RegisteredVirtualRunBean> getRegisteredEventList() {
        return mRegisteredEventList;
    }

    /**
     * A null or empty list hides both the title and the list; otherwise a new adapter is attached
     * on each call.
     */
    public void setRegisteredVirtualRunList(List<RegisteredVirtualRunBean> mRegisteredEventList) {
        this.mRegisteredEventList = mRegisteredEventList;
        if (mRegisteredEventList != null && mRegisteredEventList.size() > 0) {
            tvEventTitle.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.VISIBLE);
            mRecyclerView.setAdapter(new EventAdapter());
        } else {
            tvEventTitle.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * OK clears the workout with the forfeit flag and closes the screen; Cancel only dismisses.
     */
    public void showForfeitDialog() {
        MDialog.MessageBuilder(mActivity, mActivity.getString(R.string.workout_forfeit))
                .setPositiveButton(mActivity.getString(R.string.btn_ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                clearLocationData(true);
                                mActivity.finish();
                            }
                        })
                .setNegativeButton(mActivity.getString(R.string.btn_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
    }

    /**
     * Reports RESULT_OK to the caller, flags the workout fragment to refresh, resets
     * WorkoutManager and drops the global location list, in that order.
     */
    public void clearLocationData(boolean isForfeit) {
        mActivity.setResult(Activity.RESULT_OK);
        WorkOutFragment.REFRESH_REQUIRED = true;
        WorkoutManager.reset();
        C.mLocationList = null;
        if (isForfeit) {
            // Forfeiting also deletes one stored preference entry; a plain clear keeps it.
            mActivity._SharedPreferences.edit().remove("5869A6818E5A5").apply();
        }
    }

    /**
     * Holds the row container, label and checkbox of one event row.
     */
    class CustomViewHolder extends RecyclerView.ViewHolder {
        LinearLayout llEvent;
        TextView tvEvent;
        CheckBox cbEvent;

        CustomViewHolder(View itemView) {
            super(itemView);
            llEvent = itemView.findViewById(R.id.llEvent);
            tvEvent = itemView.findViewById(R.id.tvEvent);
            cbEvent = itemView.findViewById(R.id.cbEvent);
        }
    }

    private class EventAdapter extends RecyclerView.Adapter<CustomViewHolder> {

        @Override
        public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = mActivity.getLayoutInflater().inflate(R.layout.item_workout_selectable_event, parent, false);
            return new CustomViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final CustomViewHolder holder, final int position) {
            try {
                // The position is captured as final, and the listeners below write to the bean at
                // that index.
                final RegisteredVirtualRunBean mRunBean = mRegisteredEventList.get(position);
                holder.tvEvent.setText(mRunBean.getName());
                // A reused row first drops the listener of the event it showed before.
                holder.cbEvent.setOnCheckedChangeListener(null);
                // the first event is always tagged and cannot be toggled
                holder.llEvent.setAlpha(position == 0 ? 0.6f : 1);
                if (position == 0) {
                    // Setting the box here fires no handler, because the listener was removed two
                    // steps earlier.
                    holder.cbEvent.setChecked(true);
                    // Every bind sets the first box checked and copies that into the bean.
                    mRegisteredEventList.get(position).setChecked(holder.cbEvent.isChecked());
                } else {
                    // The others show their event's choice; events start checked.
                    holder.cbEvent.setChecked(mRunBean.isChecked());
                    // Changes from a touch or from the row click are copied into the bean, so the
                    // list keeps each event's choice for later readers.
                    holder.cbEvent.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            mRegisteredEventList.get(position).setChecked(holder.cbEvent.isChecked());
                        }
                    });
                    holder.llEvent.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The row click flips the box to the opposite of the bean's flag,
                            // which fires the listener above and stores the new value.
                            holder.cbEvent.setChecked(!mRegisteredEventList.get(position).isChecked());
                        }
                    });
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // The adapter is only attached after the list has been checked as non-empty.
            return mRegisteredEventList.size();
        }
    }

    /**
     * Needs both camera and storage permission; without them, on API 23 and up it asks for both
     * and shows nothing.
     */
    public void showMediaDialog() {
        if (Permission.hasPermission(mActivity, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // The folder is created on demand; the mkdirs result is only logged.
            if (!documentPath.exists()) {
                boolean isPathCreated = documentPath.mkdirs();
                Log.d("Debug", "WorkOutSummaryV2Ctrl: isPathCreated " + isPathCreated);
            }

            new AlertDialog.Builder(mActivity)
                    .setMessage(R.string.select_profile_picture)
                    .setPositiveButton(R.string.camera, (dialog, which) -> {

                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // The target file is kept in a static field of the activity so the result
                        // handler can find the photo after the camera returns, and the millisecond
                        // name keeps each shot in a new file.
                        WorkOutSummaryV2Activity.tempFile = new File(documentPath, System.currentTimeMillis() + ".jpg");
                        // The authority must match a FileProvider declared as the package name
                        // plus ".provider", or getUriForFile throws.
                        intent.putExtra(MediaStore.EXTRA_OUTPUT
                                , FileProvider.getUriForFile(mActivity, BuildConfig.APPLICATION_ID + ".provider",
                                        WorkOutSummaryV2Activity.tempFile));
                        // The camera result comes back to the activity with code 130 and the
                        // gallery result with 131, which lets the two be told apart.
                        mActivity.startActivityForResult(intent, 130);
                    }).setNegativeButton(R.string.gallery, (dialog, which) -> {

                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                mActivity.startActivityForResult(intent, 131);
            }).setNeutralButton(mActivity.getString(R.string.btn_cancel), (dialog, which) -> {
                // Cancelling the picker closes the whole screen, not only the dialog.
                mActivity.finish();
            }).show();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mActivity.requestPermissions(
                    new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1003);
        }
    }

    /**
     * Returns the folder even if it has not been created yet.
     */
    public File getDocumentPath() {
        return documentPath;
    }

}
