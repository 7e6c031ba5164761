/*
 * A plain mutable holder with a getter and setter per field and no logic of its own. It keeps two
 * kinds of state side by side: numbers (the two sums and six level tops) and the Android views a
 * level display writes into. Nothing is computed or checked here, so any code that reads a level
 * must first have called the setters it depends on.
 */
package com.talbefen.moveon_android.model.beans;

import android.widget.LinearLayout;
import android.widget.TextView;

import info.abdolahi.CircularMusicProgressBar;

/**
 * A member's workout level: the running and cycling sums in km, the top of each of the first
 * three levels, and the views the level is shown in.
 */
public class WorkoutHistoryLevel {
    /**
     * Both sums start at 0.0 until setRunningSum or setCyclingSum is called; the setters store any
     * double as given, negative or NaN included.
     */
    private double runningSum, cyclingSum;
    /**
     * The six tops also start at 0.0 and are independent fields. No setter checks that level 1 is
     * below level 2 or level 2 below level 3, so whoever fills them must keep that order
     * themselves.
     */
    private double runlv1Max, runlv2Max, runlv3Max, cyclelv1Max, cyclelv2Max, cyclelv3Max;
    /**
     * The views start null; code that reads a level through them has to check or set them first.
     * This object holds references to views owned by a layout, so it keeps them reachable for as
     * long as it is kept.
     */
    private TextView tvAccountLevel, tvRunningDistanceLeft, tvCyclingDistanceLeft;
    /**
     * The cards and the highest-level row are stored only as LinearLayouts; showing or hiding them
     * is left to the caller.
     */
    private LinearLayout llRunningCard, llCyclingCard, llHighestLevel;
    /**
     * These progress rings come from an outside library and are only stored and returned here.
     */
    private CircularMusicProgressBar pcRunningProgress, pcCyclingProgress;

    public double getRunningSum() {
        return runningSum;
    }

    /**
     * Overwrites the sum without adding, so a caller that totals workouts must do the sum itself
     * before calling this.
     */
    public void setRunningSum(double runningSum) {
        this.runningSum = runningSum;
    }

    public double getCyclingSum() {
        return cyclingSum;
    }

    public void setCyclingSum(double cyclingSum) {
        this.cyclingSum = cyclingSum;
    }

    public double getRunlv1Max() {
        return runlv1Max;
    }

    /**
     * Each top has its own setter; changing one does not move the others.
     */
    public void setRunlv1Max(double runlv1Max) {
        this.runlv1Max = runlv1Max;
    }

    public double getRunlv2Max() {
        return runlv2Max;
    }

    public void setRunlv2Max(double runlv2Max) {
        this.runlv2Max = runlv2Max;
    }

    public double getRunlv3Max() {
        return runlv3Max;
    }

    public void setRunlv3Max(double runlv3Max) {
        this.runlv3Max = runlv3Max;
    }

    public double getCyclelv1Max() {
        return cyclelv1Max;
    }

    public void setCyclelv1Max(double cyclelv1Max) {
        this.cyclelv1Max = cyclelv1Max;
    }

    public double getCyclelv2Max() {
        return cyclelv2Max;
    }

    public void setCyclelv2Max(double cyclelv2Max) {
        this.cyclelv2Max = cyclelv2Max;
    }

    public double getCyclelv3Max() {
        return cyclelv3Max;
    }

    public void setCyclelv3Max(double cyclelv3Max) {
        this.cyclelv3Max = cyclelv3Max;
    }

    public TextView getTvAccountLevel() {
        return tvAccountLevel;
    }

    /**
     * Replaces the stored view reference only; the view's text is not touched.
     */
    public void setTvAccountLevel(TextView tvAccountLevel) {
        this.tvAccountLevel = tvAccountLevel;
    }

    public TextView getTvRunningDistanceLeft() {
        return tvRunningDistanceLeft;
    }

    public void setTvRunningDistanceLeft(TextView tvRunningDistanceLeft) {
        this.tvRunningDistanceLeft = tvRunningDistanceLeft;
    }

    public TextView getTvCyclingDistanceLeft() {
        return tvCyclingDistanceLeft;
    }

    public void setTvCyclingDistanceLeft(TextView tvCyclingDistanceLeft) {
        this.tvCyclingDistanceLeft = tvCyclingDistanceLeft;
    }

    public LinearLayout getLlRunningCard() {
        return llRunningCard;
    }

    public void setLlRunningCard(LinearLayout llRunningCard) {
        this.llRunningCard = llRunningCard;
    }

    public LinearLayout getLlCyclingCard() {
        return llCyclingCard;
    }

    public void setLlCyclingCard(LinearLayout llCyclingCard) {
        this.llCyclingCard = llCyclingCard;
    }

    public LinearLayout getLlHighestLevel() {
        return llHighestLevel;
    }

    public void setLlHighestLevel(LinearLayout llHighestLevel) {
        this.llHighestLevel = llHighestLevel;
    }

    public CircularMusicProgressBar getPcRunningProgress() {
        return pcRunningProgress;
    }

    public void setPcRunningProgress(CircularMusicProgressBar pcRunningProgress) {
        this.pcRunningProgress = pcRunningProgress;
    }

    public CircularMusicProgressBar getPcCyclingProgress() {
        return pcCyclingProgress;
    }

    public void setPcCyclingProgress(CircularMusicProgressBar pcCyclingProgress) {
        this.pcCyclingProgress = pcCyclingProgress;
    }
}
