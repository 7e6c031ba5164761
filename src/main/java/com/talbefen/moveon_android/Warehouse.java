/*
 * Holds one shared, in-memory copy of the loaded virtual runs, virtual races and workout events,
 * plus the constants and profile responses. Each of the three event kinds has a master list and a
 * filtered list: a setter on the master list also rebuilds its filtered list, applyFilter rebuilds
 * all three filtered lists from the masters, and resetFilter copies the masters back.
 * getEventCompatList ignores the filters and merges the master lists into one list of
 * EventCompatBean sorted by start time. State lives on the single instance returned by
 * getInstance, so every caller sees the same lists.
 */
package com.talbefen.moveon_android;

import android.util.Log;

import com.google.gson.Gson;
import com.talbefen.moveon_android.api.response.ConstantResp;
import com.talbefen.moveon_android.api.response.ProfileResp;
import com.talbefen.moveon_android.model.beans.EventCompatBean;
import com.talbefen.moveon_android.model.beans.VirtualRaceBean;
import com.talbefen.moveon_android.model.beans.VirtualRunBean;
import com.talbefen.moveon_android.model.beans.WorkoutEventBean;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Warehouse {

    /**
     * Volatile so the double-checked lock in getInstance never hands out a half-built instance to
     * another thread.
     */
    private static volatile Warehouse mInstance;
    private List<VirtualRunBean> mVirtualRunList;
    private List<VirtualRunBean> mVirtualRunFilteredList;
    private List<WorkoutEventBean> mWorkoutEventList;
    private List<WorkoutEventBean> mWorkoutEventFilteredList;
    private List<VirtualRaceBean> mVirtualRaceList;
    private List<VirtualRaceBean> mVirtualRaceFilteredList;
    private ConstantResp mConstantKeyItem;
    private ProfileResp mProfileResp;

    public static Warehouse getInstance() {
        if (mInstance == null) {
            synchronized (Warehouse.class) {
                if (mInstance == null) {
                    mInstance = new Warehouse();
                }
            }
        }
        return mInstance;
    }

    /**
     * Never returns null: before a response is stored it creates and keeps an empty ConstantResp,
     * so callers get defaults rather than a crash.
     */
    public ConstantResp getConstantKeyItem() {
        if (mConstantKeyItem == null) {
            mConstantKeyItem = new ConstantResp();
        }
        return mConstantKeyItem;
    }

    public void setConstantKeyItem(ConstantResp resp) {
        mConstantKeyItem = resp;
    }

    /**
     * Unlike the constants getter, this returns null until setProfileResp is called.
     */
    public ProfileResp getProfileResp() {
        return mProfileResp;
    }

    public void setProfileResp(ProfileResp resp) {
        mProfileResp = resp;
    }

    /**
     * Rebuilds the three filtered lists from the master lists. A value of -1 (or any value at or
     * below zero for dates and distance) leaves that criterion off, and the name "All" counts as
     * no activity. Only when all four are off does it fall back to resetFilter. Each flag below is
     * true when a bean fails a criterion, and a bean failing any one is skipped.
     */
    public void applyFilter(String activityDisplayName, long pStartDate, long pEndDate, int pDistance) {
        Log.e("Debug", activityDisplayName + " | " + pStartDate + " | " + pEndDate + " | " + pDistance);
        if (activityDisplayName.equalsIgnoreCase("All")) activityDisplayName = null;
        if (activityDisplayName == null &&
            pStartDate == -1 && pEndDate == -1 && pDistance == -1) {
            resetFilter();
            Log.e("Debug", "Reset Filter");
        } else {
            List<VirtualRunBean> runBeanList = new ArrayList<>();
            List<VirtualRaceBean> raceBeanList = new ArrayList<>();
            List<WorkoutEventBean> workoutEventBeanList = new ArrayList<>();
            for (VirtualRunBean bean : getVirtualRunList()) {
                // Runs must match the activity type, ignoring case. For example, a filter of "Run"
                // keeps a bean of type "RUN".
                boolean hasActivityDisplayName = activityDisplayName != null  && (!bean.getType().toLowerCase().equals(activityDisplayName.toLowerCase()));
                // Keeps only runs that start inside the range. With pStartDate 100, a run starting
                // at 90 is skipped; with pEndDate 200, one starting at 250 is skipped.
                boolean greaterThanStartDate = pStartDate > 0 && bean.getStartDate() < pStartDate;
                boolean lessThanEndDate = pEndDate > 0 && bean.getStartDate() > pEndDate;
                // The run bean decides the distance match itself; a result of -1 from
                // getDistance(pDistance) excludes it.
                boolean hasDistance = pDistance > 0 && bean.getDistance(pDistance) == -1;
                if (hasActivityDisplayName || greaterThanStartDate || lessThanEndDate || hasDistance)
                    continue;

                runBeanList.add(bean);
            }
            for (VirtualRaceBean bean : getVirtualRaceList()) {
                // Races are not matched by type: any activity filter other than "CYCLING" keeps
                // them, and "CYCLING" drops every race.
                boolean hasActivityDisplayName = activityDisplayName != null  && ("CYCLING".equalsIgnoreCase(activityDisplayName));
                boolean greaterThanStartDate = pStartDate > 0 && bean.getStartTime() < pStartDate;
                boolean lessThanEndDate = pEndDate > 0 && bean.getStartTime() > pEndDate;
                // A race has a single distance and must equal pDistance exactly.
                boolean hasDistance = pDistance > 0 && bean.getDistance() != pDistance;
                if (hasActivityDisplayName || greaterThanStartDate || lessThanEndDate || hasDistance)
                    continue;

                raceBeanList.add(bean);
            }
            for (WorkoutEventBean bean : getWorkoutEventList()) {
                // Same type rule as races: "CYCLING" drops every workout event.
                boolean hasActivityDisplayName = activityDisplayName != null  && ("CYCLING".equalsIgnoreCase(activityDisplayName));
                boolean greaterThanStartDate = pStartDate > 0 && bean.getEventstartDate() < pStartDate;
                boolean lessThanEndDate = pEndDate > 0 && bean.getEventstartDate() > pEndDate;
                // A workout event has several distances and is kept if any one equals pDistance.
                boolean hasDistance = pDistance > 0 && !containsDistance(bean.getDistance(), pDistance);
                if (hasActivityDisplayName || greaterThanStartDate || lessThanEndDate || hasDistance)
                    continue;

                workoutEventBeanList.add(bean);
            }

            setVirtualRunFilterList(runBeanList);
            setVirtualRaceFilterList(raceBeanList);
            setWorkoutEventFilteredList(workoutEventBeanList);

            Logger.json(new Gson().toJson(runBeanList));
            Logger.json(new Gson().toJson(raceBeanList));
            Logger.json(new Gson().toJson(workoutEventBeanList));
        }
    }

    /**
     * Linear search; a null array counts as no match, so an event without distances is dropped
     * whenever a distance filter is on.
     */
    private static boolean containsDistance(int[] distances, int distance) {
        if (distances == null) return false;
        for (int d : distances) {
            if (d == distance) return true;
        }
        return false;
    }

    /**
     * Copies each master list into a new list, so later changes to the filtered list do not touch
     * the master. A master list that is still null leaves its filtered list unchanged.
     */
    public void resetFilter() {
        if (mVirtualRunList != null)
            mVirtualRunFilteredList = new ArrayList<>(mVirtualRunList);

        if (mVirtualRaceList != null)
            mVirtualRaceFilteredList = new ArrayList<>(mVirtualRaceList);

        if (mWorkoutEventList != null)
            mWorkoutEventFilteredList = new ArrayList<>(mWorkoutEventList);
    }

    public List<VirtualRunBean> getVirtualRunList() {
        if (mVirtualRunList == null) mVirtualRunList = new ArrayList<>();
        return mVirtualRunList;
    }

    /**
     * May return null until setVirtualRunList or resetFilter has run.
     */
    public List<VirtualRunBean> getVirtualRunFiltered() {
        return mVirtualRunFilteredList;
    }

    public Warehouse setVirtualRunList(List<VirtualRunBean> beans) {
        mVirtualRunList = beans;
        // The copy needs a non-null argument, and it makes the filtered list start out as the full
        // unfiltered set.
        mVirtualRunFilteredList = new ArrayList<>(mVirtualRunList);
        return this;
    }

    public Warehouse setVirtualRunFilterList(List<VirtualRunBean> beans) {
        mVirtualRunFilteredList = beans;
        return this;
    }

    public List<VirtualRaceBean> getVirtualRaceList() {
        if (mVirtualRaceList == null) mVirtualRaceList = new ArrayList<>();
        return mVirtualRaceList;
    }

    public List<VirtualRaceBean> getVirtualRaceFiltered() {
        return mVirtualRaceFilteredList;
    }

    public Warehouse setVirtualRaceFilterList(List<VirtualRaceBean> beans) {
        mVirtualRaceFilteredList = beans;
        return this;
    }

    public Warehouse setVirtualRaceList(List<VirtualRaceBean> beans) {
        mVirtualRaceList = beans;
        mVirtualRaceFilteredList = new ArrayList<>(mVirtualRaceList);
        return this;
    }

    public List<WorkoutEventBean> getWorkoutEventList() {
        if (mWorkoutEventList == null) mWorkoutEventList = new ArrayList<>();
        return mWorkoutEventList;
    }

    public Warehouse setWorkoutEventList(List<WorkoutEventBean> beans) {
        mWorkoutEventList = beans;
        mWorkoutEventFilteredList = new ArrayList<>(mWorkoutEventList);
        return this;
    }

    public List<WorkoutEventBean> getWorkoutEventFilteredList() {
        return mWorkoutEventFilteredList;
    }

    public void setWorkoutEventFilteredList(List<WorkoutEventBean> workoutEventFilteredList) {
        this.mWorkoutEventFilteredList = workoutEventFilteredList;
    }

    /**
     * @param types 1000 - virtual run, 2000 - virtual race, 3000 - workout event
     */
    public List<EventCompatBean> getEventCompatList(int... types) {
        // Type codes are processed in the order given, and an unknown code adds nothing. A
        // repeated code adds its beans twice, so getEventCompatList(1000, 1000) lists each run
        // twice.
        List<EventCompatBean> beans = new ArrayList<>();
        for (int type : types) {
            if (type == 1000) {
                for (VirtualRunBean bean : getVirtualRunList()) {
                    beans.add(new EventCompatBean(bean.getId(), bean.getName(), bean.getDistance(), bean.getStartDate(), bean.getEndDate(), null, 1000).setObject(bean));
                }
            }
            if (type == 2000) {
                for (VirtualRaceBean bean : getVirtualRaceList()) {
                    // A race has one numeric distance, so it is cast to int and wrapped in a
                    // one-element array to match the array-based constructor.
                    int[] distances = new int[1];
                    distances[0] = (int) bean.getDistance();
                    beans.add(new EventCompatBean(bean.getId(), bean.getName(), distances, bean.getStartTime(), bean.getEndTime(), null, 2000).setObject(bean));
                }
            }
            if (type == 3000) {
                for (WorkoutEventBean bean : getWorkoutEventList()) {
                    beans.add(new EventCompatBean(bean.getId(), bean.getName(), bean.getDistance(), bean.getEventstartDate(), bean.getEventendDate(), bean.getVenue(), 3000).setObject(bean));
                }
            }
        }
        // Sorts ascending by start time. Collections.sort is stable, so beans with equal start
        // times keep the order in which they were added.
        Collections.sort(beans, new Comparator<EventCompatBean>() {
            @Override
            public int compare(EventCompatBean first, EventCompatBean second) {
                return Long.compare(first.getStartAt(), second.getStartAt());
            }
        });
        return beans;
    }
}
