package com.talbefen.moveon_android.workout;

import java.util.Calendar;
import java.util.Date;

/** Energy used in a walk, run or ride, from the member's body and the speed. */
public class WorkoutCalculator {

    public enum Gender {MALE, FEMALE}

    /**
     * Kcal burnt over the time at the speed: the MET of the speed times the resting energy per
     * hour (Mifflin-St Jeor basal rate from height in cm, weight in kg, age and gender) times the
     * hours. Standing still (speed 0) burns nothing here.
     */
    public static float calculateEnergyExpenditure(float heightCm, float weightKg, Date birthdate, Gender gender,
                                                   long timeInSeconds, float speedKmh) {
        double bmrPerDay = 10 * weightKg + 6.25 * heightCm - 5 * age(birthdate) + (gender == Gender.MALE ? 5 : -161);
        return (float) (met(speedKmh) * bmrPerDay / 24.0 * timeInSeconds / 3600.0);
    }

    /** Walking steps up to brisk walking; from 8 km/h on, running costs about 1 MET per km/h. */
    private static double met(float speedKmh) {
        if (speedKmh < 1) return 0;
        if (speedKmh < 4) return 2.5;
        if (speedKmh < 6.5) return 3.5;
        if (speedKmh < 8) return 5;
        return speedKmh;
    }

    /** Whole years lived: the year difference, less one while this year's birthday is to come. */
    public static int age(Date birthdate) {
        Calendar born = Calendar.getInstance();
        born.setTime(birthdate);
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
        if (now.get(Calendar.MONTH) * 100 + now.get(Calendar.DAY_OF_MONTH) < born.get(Calendar.MONTH) * 100 + born.get(Calendar.DAY_OF_MONTH)) age--;
        return Math.max(age, 0);
    }
}
