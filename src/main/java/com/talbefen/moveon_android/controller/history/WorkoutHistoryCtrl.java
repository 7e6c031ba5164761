/*
 * Runs the workout history screen: it binds the hosting activity's views, wires the filter, back
 * and info buttons, and lists past workouts under a label with their summed distance. Level
 * display takes two steps. The static setWorkoutInfo builds a WorkoutHistoryLevel holding the
 * running and cycling totals and three thresholds per sport, read from the Warehouse constants.
 * populateWorkoutLevel then attaches this screen's views to that object and calls calculateLevel,
 * which picks a tier per sport, fills the rings and remaining-distance labels, and shows the
 * higher tier. The info dialog reads the static thresholds, so it prints 0 for any that
 * setWorkoutInfo has not set yet.
 */
package com.talbefen.moveon_android.controller.history;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talbefen.moveon_android.R;
import com.talbefen.moveon_android.Warehouse;
import com.talbefen.moveon_android.acore.base.BaseActivity;
import com.talbefen.moveon_android.acore.base.BaseController;
import com.talbefen.moveon_android.acore.util.UFormat;
import com.talbefen.moveon_android.activity.WorkOutSummaryV2Activity;
import com.talbefen.moveon_android.activity.profile.WorkOutFilterActivity;
import com.talbefen.moveon_android.activity.profile.WorkOutHistoryActivity;
import com.talbefen.moveon_android.api.HAPI;
import com.talbefen.moveon_android.model.beans.ConstantBean;
import com.talbefen.moveon_android.model.beans.WorkoutHistoryBean;
import com.talbefen.moveon_android.model.beans.WorkoutHistoryLevel;

import info.abdolahi.CircularMusicProgressBar;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class WorkoutHistoryCtrl extends BaseController {

    /**
     * Replaced on each setWorkoutHistoryAdapter call and read by the adapter on every bind and
     * count, so the adapter always reflects whichever list was stored last.
     */
    public List<WorkoutHistoryBean> mWorkoutHistoryList;
    /**
     * Set by a cast in the constructor, so building this controller with any other BaseActivity
     * throws ClassCastException.
     */
    WorkOutHistoryActivity mActivity;
    SwipeRefreshLayout srlWorkout;
    RecyclerView mRecyclerView;
    LinearLayout llNoResult;
    ImageView ivWorkoutBack, ivWorkoutInfo;
    TextView tvTotalRunningKm, tvTotalCyclingKm, tvAccountLevel, tv_cycling_distance_left, tv_running_distance_left;
    LinearLayout llRunningCard, llCyclingCard, llHighestLevel;
    CardView cvFilterWorkout;
    TextView tvFilter;
    CircularMusicProgressBar pcRunningProgress, pcCyclingProgress;
    /**
     * Static, so every instance shares these values. setWorkoutInfo writes them and the info
     * dialog reads them; a value stays 0.0 until it is first parsed.
     */
    private static double runlv1Max, runlv2Max, runlv3Max, cyclelv1Max, cyclelv2Max, cyclelv3Max;

    /**
     * Every lookup here needs the activity's layout to be set already; otherwise they return null
     * and the first call on mRecyclerView throws.
     */
    public WorkoutHistoryCtrl(BaseActivity activity) {
        super(activity);

        mActivity = (WorkOutHistoryActivity) activity;
        srlWorkout = mActivity.findViewById(R.id.srlWorkoutHistory);
        mRecyclerView = mActivity.findViewById(R.id.RecyclerViewWorkoutHistory);
        llNoResult = mActivity.findViewById(R.id.llNoResult);
        ivWorkoutBack = mActivity.findViewById(R.id.ivWorkoutBack);
        ivWorkoutInfo = mActivity.findViewById(R.id.ivWorkoutInfo);
        tvTotalRunningKm = mActivity.findViewById(R.id.tvTotalRunningKm);
        tvTotalCyclingKm = mActivity.findViewById(R.id.tvTotalCyclingKm);
        tvAccountLevel = mActivity.findViewById(R.id.tvAccountLevel);
        tv_cycling_distance_left = mActivity.findViewById(R.id.tv_cycling_distance_left);
        tv_running_distance_left = mActivity.findViewById(R.id.tv_running_distance_left);
        llRunningCard = mActivity.findViewById(R.id.llRunningCard);
        llCyclingCard = mActivity.findViewById(R.id.llCyclingCard);
        llHighestLevel = mActivity.findViewById(R.id.llHighestLevel);
        cvFilterWorkout = mActivity.findViewById(R.id.cvFilterWorkout);
        tvFilter = mActivity.findViewById(R.id.tvFilter);
        pcRunningProgress = mActivity.findViewById(R.id.pcRunningProgress);
        pcCyclingProgress = mActivity.findViewById(R.id.pcCyclingProgress);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        mRecyclerView.setNestedScrollingEnabled(false);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Pull-to-refresh is enabled only while the first row is fully visible, so a
                // downward swipe in the middle of the list scrolls the list instead of starting a
                // refresh.
                srlWorkout.setEnabled(manager.findFirstCompletelyVisibleItemPosition() == 0);
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        cvFilterWorkout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(mActivity, WorkOutFilterActivity.class);
                // Sends the current static filterParam so the filter screen can open on the
                // current selection. Its result comes back to the hosting activity under request
                // code 140.
                intent.putExtra("filterParam", WorkOutHistoryActivity.filterParam);
                mActivity.startActivityForResult(intent, 140);
            }
        });

        ivWorkoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mActivity.finish();
            }
        });

        ivWorkoutInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final AlertDialog alertDialog;
                final View customLayout;
                final LinearLayout layout;

                // Inflated without a parent because the dialog supplies its own container through
                // setView.
                customLayout = LayoutInflater.from(mActivity).inflate(R.layout.workout_info, null);

                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                alertDialog = builder.create();

                alertDialog.setCancelable(false);
                alertDialog.setView(customLayout);
                alertDialog.show();

                // The lookups come after show() because the dialog builds its view hierarchy when
                // it is shown. The null checks cover a layout that lacks these ids.
                layout = alertDialog.findViewById(R.id.llbtnOK);

                TextView runningMsg = alertDialog.findViewById(R.id.running_msg);
                TextView cyclingMsg = alertDialog.findViewById(R.id.cycling_msg);

                if (runningMsg != null && cyclingMsg != null) {
                    // level_desc gets six numbers: each level's upper bound followed by the start
                    // of the next level, 0.01 higher. For example, thresholds 10, 50 and 100 give
                    // 10, 10.01, 50, 50.01, 100, 100.01.
                    runningMsg.setText(String.format(mActivity.getString(R.string.level_desc), runlv1Max, runlv1Max + .01, runlv2Max, runlv2Max + .01, runlv3Max, runlv3Max + .01));
                    cyclingMsg.setText(String.format(mActivity.getString(R.string.level_desc), cyclelv1Max, cyclelv1Max + .01, cyclelv2Max, cyclelv2Max + .01, cyclelv3Max, cyclelv3Max + .01));
                }
                if (layout != null) {
                    layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                        }
                    });
                }
            }
        });

    }

    /**
     * Builds the level data without touching any views, so it can run off this screen. Each
     * threshold is parsed from the key of the first three ConstantBeans in each list. If a list is
     * shorter or a key is not numeric, the exception is caught and printed: thresholds parsed
     * before it are kept, and the rest are not set on the returned level. Each parse also
     * overwrites the shared static field used by the info dialog.
     */
    public static WorkoutHistoryLevel setWorkoutInfo(double runningSum, double cyclingSum) {
        WorkoutHistoryLevel level = new WorkoutHistoryLevel();
        level.setRunningSum(runningSum);
        level.setCyclingSum(cyclingSum);

        List<ConstantBean> runningList = Warehouse.getInstance().getConstantKeyItem().getLevelWorkoutRunning();
        List<ConstantBean> cyclingList = Warehouse.getInstance().getConstantKeyItem().getLevelWorkoutCycling();

        try {
            runlv1Max = Double.parseDouble(runningList.get(0).getKey());
            level.setRunlv1Max(runlv1Max);
            runlv2Max = Double.parseDouble(runningList.get(1).getKey());
            level.setRunlv2Max(runlv2Max);
            runlv3Max = Double.parseDouble(runningList.get(2).getKey());
            level.setRunlv3Max(runlv3Max);
            cyclelv1Max = Double.parseDouble(cyclingList.get(0).getKey());
            level.setCyclelv1Max(cyclelv1Max);
            cyclelv2Max = Double.parseDouble(cyclingList.get(1).getKey());
            level.setCyclelv2Max(cyclelv2Max);
            cyclelv3Max = Double.parseDouble(cyclingList.get(2).getKey());
            level.setCyclelv3Max(cyclelv3Max);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return level;
    }

    /**
     * Must receive a level from setWorkoutInfo. calculateLevel is static and reaches this screen's
     * views only through the level object, so they are attached before the call.
     */
    public void populateWorkoutLevel(WorkoutHistoryLevel level) {
        tvTotalRunningKm.setText(UFormat.decimal(level.getRunningSum()));
        tvTotalCyclingKm.setText(UFormat.decimal(level.getCyclingSum()));

        level.setTvAccountLevel(tvAccountLevel);
        level.setTvRunningDistanceLeft(tv_running_distance_left);
        level.setLlRunningCard(llRunningCard);
        level.setTvCyclingDistanceLeft(tv_cycling_distance_left);
        level.setLlCyclingCard(llCyclingCard);
        level.setLlHighestLevel(llHighestLevel);
        level.setPcRunningProgress(pcRunningProgress);
        level.setPcCyclingProgress(pcCyclingProgress);

        calculateLevel(mActivity, level);
    }

    /**
     * Each sport gets tier 1 if its sum is at most lv1Max, tier 2 if at most lv2Max, tier 3 if at
     * most lv3Max, and tier 4 otherwise. The chain therefore expects ascending thresholds.
     * Example: thresholds 10, 50 and 100 with a running sum of 30 give tier 2, a balance of 20, a
     * ring at 60 percent and a label of 20.01.
     */
    public static void calculateLevel(Context context, WorkoutHistoryLevel level) {
        // Without a valid session, the distance labels show a dash placeholder; tiers and rings
        // are still computed.
        boolean hasSession = HAPI.getInstance().isValidSession();
        // this is running level
        double runkmBalance = 0.0;
        double runningSum = level.getRunningSum();
        double runlv1Max = level.getRunlv1Max();
        double runlv2Max = level.getRunlv2Max();
        double runlv3Max = level.getRunlv3Max();
        int runLevelNo = 0;
        CircularMusicProgressBar pcRunningProgress = level.getPcRunningProgress();
        // A sum exactly on a threshold stays in the lower tier. Tier 4 sets no ring value and
        // leaves the balance at 0.
        if (runningSum <= runlv1Max) {
            runLevelNo = 1;
            runkmBalance = runlv1Max - runningSum;
            buildPieChart(pcRunningProgress, runlv1Max, runningSum);
        } else if (runningSum <= level.getRunlv2Max()) {
            runLevelNo = 2;
            runkmBalance = runlv2Max - runningSum;
            buildPieChart(pcRunningProgress, runlv2Max, runningSum);
        } else if (runningSum <= runlv3Max) {
            runLevelNo = 3;
            runkmBalance = runlv3Max - runningSum;
            buildPieChart(pcRunningProgress, runlv3Max, runningSum);
        } else {
            runLevelNo = 4;
        }

        // The extra 0.01 shows the distance needed to pass the bound, since reaching it exactly
        // still counts as the current tier under the <= test.
        level.getTvRunningDistanceLeft().setText(hasSession ? String.format("%s ", UFormat.decimal(runkmBalance + .01)) : "  -  ");

        // this is cycling level

        double cyclekmBalance = 0.0;
        double cyclingSum = level.getCyclingSum();
        double cyclelv1Max = level.getCyclelv1Max();
        double cyclelv2Max = level.getCyclelv2Max();
        double cyclelv3Max = level.getCyclelv3Max();
        int cycleLevel = 0;
        CircularMusicProgressBar pcCyclingProgress = level.getPcCyclingProgress();
        if (cyclingSum <= cyclelv1Max) {
            cycleLevel = 1;
            cyclekmBalance = cyclelv1Max - cyclingSum;
            buildPieChart(pcCyclingProgress, cyclelv1Max, cyclingSum);

        } else if (cyclingSum <= cyclelv2Max) {
            cycleLevel = 2;
            cyclekmBalance = cyclelv2Max - cyclingSum;
            buildPieChart(pcCyclingProgress, cyclelv2Max, cyclingSum);
        } else if (cyclingSum <= cyclelv3Max) {
            cycleLevel = 3;
            cyclekmBalance = cyclelv3Max - cyclingSum;
            buildPieChart(pcCyclingProgress, cyclelv3Max, cyclingSum);
        } else {
            cycleLevel = 4;
        }

        // Same dash placeholder rule as the running label, applied to the cycling balance.
        level.getTvCyclingDistanceLeft().setText(hasSession ? String.format("%s ", UFormat.decimal(cyclekmBalance + .01)) : "  -  ");
        // show the higher level value
        int targetLevel = Math.max(runLevelNo, cycleLevel);
        TextView tvAccountLevel = level.getTvAccountLevel();
        LinearLayout pTotalRunningKm = level.getLlRunningCard();
        LinearLayout pTotalCyclingKm = level.getLlCyclingCard();
        LinearLayout pHighestLevel = level.getLlHighestLevel();

        // Only the running ring's image changes with the tier. Cases 1 to 3 do not undo the
        // visibility changes made in case 4, and any other value changes nothing.
        switch (targetLevel) {
            case 1:
                pcRunningProgress.setImageResource(R.mipmap.bronze);
                tvAccountLevel.setText(String.format(context.getString(R.string.level), context.getString(R.string.bronze)));

                break;
            case 2:
                pcRunningProgress.setImageResource(R.mipmap.silver);
                tvAccountLevel.setText(String.format(context.getString(R.string.level), context.getString(R.string.silver)));
                break;

            case 3:
                pcRunningProgress.setImageResource(R.mipmap.gold);
                tvAccountLevel.setText(String.format(context.getString(R.string.level), context.getString(R.string.gold)));
                break;
            case 4:
                tvAccountLevel.setText(String.format(context.getString(R.string.level), context.getString(R.string.plat)));

                pcRunningProgress.setImageResource(R.mipmap.platinum);
                pcRunningProgress.setBorderWidth(0);
                pcCyclingProgress.setVisibility(View.GONE);

                pTotalRunningKm.setVisibility(View.GONE);
                pTotalCyclingKm.setVisibility(View.GONE);
                // Only the highest-level panel is null-checked; every other view reached through
                // level must already be attached.
                if (pHighestLevel != null) {
                    pHighestLevel.setVisibility(View.VISIBLE);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Sums getDistance over every workout before showing the list, and creates a new adapter on
     * each non-empty call. A null or empty list shows the no-result view, and the total label then
     * reads the formatted 0.0. Any exception is printed and the method returns without rethrowing.
     */
    public void setWorkoutHistoryAdapter(List<WorkoutHistoryBean> _List) {
        try {
            mWorkoutHistoryList = _List;

            double totalDistance = 0.0;
            if (mWorkoutHistoryList != null && mWorkoutHistoryList.size() > 0) {
                for (WorkoutHistoryBean workoutHistoryBean : mWorkoutHistoryList) {
                    totalDistance += workoutHistoryBean.getDistance();
                }

                mRecyclerView.setVisibility(View.VISIBLE);
                mRecyclerView.setAdapter(new WorkoutHistoryAdapter());
                llNoResult.setVisibility(View.GONE);
            } else {
                hideView();
            }
            tvFilter.setText(String.format(mActivity.getString(R.string.workout_total), UFormat.decimal(totalDistance)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the empty-state layout in place of the list.
     */
    private void hideView() {
        llNoResult.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.GONE);
    }

    /**
     * Holds one row's view lookups so each row does them once at creation rather than on every
     * bind.
     */
    static class CustomViewHolder extends RecyclerView.ViewHolder {

        TextView tvWorkout, tvDate, tvTime, tvDistance, tvDistanceUnit;
        ImageView ivLogo;
        LinearLayout llWorkoutList;
        View vDivider;

        CustomViewHolder(View itemView) {
            super(itemView);

            ivLogo = itemView.findViewById(R.id.ivLogo);
            tvWorkout = itemView.findViewById(R.id.tvWorkout);
            llWorkoutList = itemView.findViewById(R.id.llWorkoutList);
            tvDate = itemView.findViewById(R.id.tvDate);
            tvTime = itemView.findViewById(R.id.tvTime);
            tvDistance = itemView.findViewById(R.id.tvDistance);
            tvDistanceUnit = itemView.findViewById(R.id.tvDistanceUnit);
            vDivider = itemView.findViewById(R.id.vDivider);
        }
    }

    /**
     * Callers pass the sport's total distance as the third argument, so the ring shows the share
     * of the current tier's upper bound already covered. For example, 30 of 50 gives 60. With both
     * values at 0, the double division gives NaN.
     */
    public static void buildPieChart(CircularMusicProgressBar chart, double totalLevelAmount, double kmBalance) {
        float percent = (float) ((kmBalance / totalLevelAmount) * 100);
        Log.d("pepega", "buildPieChart: " + percent);
        chart.setValue(percent);
    }

    /**
     * Reads the outer mWorkoutHistoryList directly rather than keeping its own copy.
     */
    private class WorkoutHistoryAdapter extends RecyclerView.Adapter<CustomViewHolder> {


        @NonNull
        @Override
        public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = mActivity.getLayoutInflater().inflate(R.layout.item_workout_history, parent, false);
            return new CustomViewHolder(view);
        }

        @Override
        public void onBindViewHolder(CustomViewHolder _Holder, int _I) {

            // Uses the holder's adapter position instead of the passed index.
            int position = _Holder.getAdapterPosition();
            try {
                // Captured as a final local so the click listener can reach it. The listener reads
                // the item at click time through this reference and the captured position.
                final List<WorkoutHistoryBean> workoutList = mWorkoutHistoryList;

                Date date = new Date();
                // getEndDate is treated as milliseconds since the epoch and formatted in the
                // device's default locale and time zone.
                date.setTime(workoutList.get(position).getEndDate());
                String sSavedDateTime = new SimpleDateFormat("dd MMM yyyy, HH:mm", Locale.getDefault()).format(date);
                _Holder.tvWorkout.setText(workoutList.get(position).getCategory().toUpperCase());
                _Holder.tvDate.setText(sSavedDateTime);
                // The duration is still formatted into the hidden view, so making it visible needs
                // no other change.
                _Holder.tvTime.setVisibility(View.GONE);
                _Holder.tvTime.setText(UFormat.convertMilliSecToHMS(workoutList.get(position).getDuration()));
                _Holder.tvDistance.setText(UFormat.decimal(workoutList.get(position).getDistance()));
                _Holder.tvDistanceUnit.setText("KM");

                int color;

                // Compared case-insensitively with the localized cycling string. Every other
                // category gets the running icon and colour.
                if (workoutList.get(position).getCategory().equalsIgnoreCase(mActivity.getString(R.string.cycling))) {
                    _Holder.ivLogo.setImageResource(R.mipmap.cycling_icon);
                    color = mActivity.getResources().getColor(R.color.Green);
                } else {
                    _Holder.ivLogo.setImageResource(R.mipmap.running_icon);
                    color = mActivity.getResources().getColor(R.color.com_facebook_messenger_blue);
                }

                // One colour tints the icon and all of the row's text so each row reads as a
                // single sport.
                _Holder.ivLogo.setColorFilter(color);
                _Holder.tvWorkout.setTextColor(color);
                _Holder.tvDistance.setTextColor(color);
                _Holder.tvDistanceUnit.setTextColor(color);
                _Holder.tvDate.setTextColor(color);
                _Holder.tvTime.setTextColor(color);

                // The divider is hidden only under the last row, leaving no trailing line at the
                // bottom of the list.
                _Holder.vDivider.setVisibility(position == mWorkoutHistoryList.size() - 1 ? View.INVISIBLE : View.VISIBLE);

                _Holder.llWorkoutList.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mActivity, WorkOutSummaryV2Activity.class);
                        // The workout bean goes to the summary screen together with the Code and
                        // Mode values set below.
                        intent.putExtra("Object", workoutList.get(position));
                        intent.putExtra("Code", 121);
                        intent.putExtra("Mode", 1);
                        mActivity.startActivity(intent);
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // The adapter is only created when the list is non-empty, so the list is non-null when
            // it is created.
            return mWorkoutHistoryList.size();
        }

    }


}
