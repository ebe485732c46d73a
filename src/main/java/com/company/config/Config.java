/*
 * Holds the settings in static fields that load fills in, and other code such as
 * SuffixArrayBuilder reads them directly, so load must run before any of them is used.
 */
package com.company.config;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The settings, read from config.properties in the working directory, one key per field. dataset
 * comes from the command line instead.
 */
public class Config {
    public static String dataset;
    public static String language;
    public static String granularity;
    /**
     * The least match length in tokens; SuffixArrayBuilder writes only matches at least this long.
     */
    public static int mlc;
    public static int minLine;
    public static long sepNum;
    public static float threshold;
    /**
     * Each flag is compared with 1; any other value counts as off.
     */
    public static int useLongType;
    public static int useGPU;

    public static void load() throws IOException {
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream("config.properties")) {
            properties.load(in);
        }
        // A missing key makes getProperty return null, so trim throws NullPointerException, and a
        // malformed number throws NumberFormatException, while fields already assigned keep their
        // new values.
        language = properties.getProperty("language").trim();
        granularity = properties.getProperty("granularity").trim();
        mlc = Integer.parseInt(properties.getProperty("mlc").trim());
        minLine = Integer.parseInt(properties.getProperty("minLine").trim());
        sepNum = Long.parseLong(properties.getProperty("sepNum").trim());
        threshold = Float.parseFloat(properties.getProperty("threshold").trim());
        useLongType = Integer.parseInt(properties.getProperty("useLongType").trim());
        useGPU = Integer.parseInt(properties.getProperty("useGPU").trim());
    }
}
