package com.company.utils;

// prints the seconds each step took
public class MyTimer {
    private static long last = System.currentTimeMillis();

    public static void reset() {
        last = System.currentTimeMillis();
    }

    // prints what with the seconds since the last reset or interval, then starts the next interval
    public static void getTimeInterval(String what) {
        long now = System.currentTimeMillis();
        System.out.printf("%s%.2fs\n", what, (now - last) / 1000.0);
        last = now;
    }
}
