/*
 * Static debug logger that writes to Logcat under one tag, and for some overloads appends the same
 * text to an hourly file on external storage. Every method returns at once unless the public
 * IsTest flag is true, which is its default. getStr turns any object into text without throwing.
 * LogToFile serialises file writes through mLock so concurrent callers don't interleave lines.
 */
package com.icbc.ndf.jft.utils;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;

public class JFTConsoleLog {
    private static String Tag = "JFTInject";
    /**
     * Public switch read by isLog; setting it false silences Logcat and file output alike.
     */
    public static Boolean IsTest = true;

    private static boolean isLog() {
        return IsTest;
    }

    private static Object mLock = new Object();

    /**
     * Returns "error null" when obj is null or its toString throws.
     */
    public static String getStr(Object obj) {
        String input = "error null";
        try {
            input = obj.toString();
        } catch (Exception e) {
        }
        return input;
    }

    public static void ForceLog(Object message) {
        if (!isLog()) {
            return;
        }
        Log.e(Tag, "          " + getCurrentTime());
        Log.e(Tag, JFTConsoleLog.getStr(message));
        LogToFile(JFTConsoleLog.getStr(message));
    }

    /**
     * Logs each map entry between start and end markers; unlike the single-map overload, it writes
     * nothing to the file.
     */
    public static void Log(String Name, HashMap<String, String> map) {
        if (!isLog()) {
            return;
        }
        Log.e(Tag, "          " + getCurrentTime());
        Log.e(Tag, Name + "--------start------------");
        Set<String> keys = map.keySet();
        for (String key : keys) {
            Log.e(Tag, key + " : " + JFTConsoleLog.getStr(map.get(key)));
        }
        Log.e(Tag, Name + "--------end------------");
    }

    public static void Log(HashMap<String, String> map) {
        if (!isLog()) {
            return;
        }
        Log.e(Tag, "          " + getCurrentTime());

        Set<String> keys = map.keySet();
        for (String key : keys) {
            Log.e(Tag, key + " : " + JFTConsoleLog.getStr(map.get(key)));
            LogToFile(Tag + ":" + key + " : " + JFTConsoleLog.getStr(map.get(key)));
        }
    }

    /**
     * Builds the time without zero padding and adds one to Calendar's zero-based month: month
     * index 2 prints as 3, and 09:04:07 prints as 9:4:7.
     */
    private static String getCurrentTime() {
        long currentTimeMillis = System.currentTimeMillis();
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(currentTimeMillis);
        return String.valueOf(cal.get(Calendar.YEAR)) + "-" +
                String.valueOf(cal.get(Calendar.MONTH) + 1) + "-" +
                String.valueOf(cal.get(Calendar.DAY_OF_MONTH)) + " " +
                String.valueOf(cal.get(Calendar.HOUR_OF_DAY)) + ":" +
                String.valueOf(cal.get(Calendar.MINUTE)) + ":" +
                String.valueOf(cal.get(Calendar.SECOND));
    }

    /**
     * Logcat only; the time goes on the start marker.
     */
    public static void Log(String Name, Object message) {
        if (!isLog()) {
            return;
        }
        Log.e(Tag, "          ");
        Log.e(Tag, Name + "----start--" + getCurrentTime());
        Log.e(Tag, JFTConsoleLog.getStr(message));
        Log.e(Tag, Name + "--------end------------");

    }

    public static void Log(Object message) {
        if (!isLog()) {
            return;
        }
        Log.e(Tag, "          " + getCurrentTime());
        Log.e(Tag, JFTConsoleLog.getStr(message));
        LogToFile(JFTConsoleLog.getStr(message));

    }

    /**
     * Used as the log file name, so a new file starts each clock hour.
     */
    public static String yyyy_MM_DD_HH_format(long timeMillis) {
        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy_MM_dd_HH");
        return mSimpleDateFormat.format(new Date(timeMillis));
    }

    public static void LogToFile(Object message) {
        if (!isLog()) {
            return;
        }
        synchronized (mLock) {
            try {
                // Files live in a jftinject folder at the external storage root; the folder and
                // the hour's file are created on the first write.
                String fileFolderPath = Environment.getExternalStorageDirectory().toString() + File.separator + "jftinject";
                String filePath = fileFolderPath + "/" + yyyy_MM_DD_HH_format(System.currentTimeMillis()) + ".txt";

                File mFile = new File(filePath);
                if (!mFile.exists()) {
                    try {
                        File dir = new File(fileFolderPath);
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }
                        mFile.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                FileWriter mFileWriter = null;
                try {
                    // Opened in append mode so each call adds one line.
                    mFileWriter = new FileWriter(mFile, true);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                try {
                    mFileWriter.write(getCurrentTime() + ":");
                    mFileWriter.write(JFTConsoleLog.getStr(message) + "\r\n");
                    mFileWriter.flush();
                } finally {
                    if (mFileWriter != null) {
                        mFileWriter.close();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
