package com.android.lock;

/**
 * Day counts for the solar-term formula in SolarTerms.
 */
public class Utils {

    /**
     * Days from 1 January of year 1 (proleptic Gregorian), i.e. the Julian Day Number less 1721425,
     * the offset SolarTerms works from. Day 0 is the last day of the month before, and month 13 is
     * January of the next year.
     */
    public static long julianDay(int year, int month, int day) {
        int a = (14 - month) / 12;
        long y = year + 4800 - a;
        int m = month + 12 * a - 3;
        return day + (153 * m + 2) / 5 + 365 * y + y / 4 - y / 100 + y / 400 - 32045 - 1721425;
    }
}
