/*
 * Mirrors each line to logcat and, while setLogFile has named a file, appends a time-stamped copy
 * there. The file fields and the date format are touched only under the class lock, so lines from
 * different threads land whole and in order.
 */
package com.braletor.engine_common.utils;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The project's log: every line goes to logcat under the tag "LogUtils", and also to a file once
 * setLogFile has named one.
 */
public class LogUtils {
    public static final String TAG = "LogUtils";

    private static File logFile;
    private static int logFileMaxSize;
    /**
     * SimpleDateFormat is not thread-safe; it is used only inside the synchronized write.
     */
    private static final SimpleDateFormat TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

    public static void d(String msg) {
        Log.d(TAG, msg);
        write("D", msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
        write("I", msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
        write("E", msg);
    }

    /**
     * From now on every line is also appended to file; a line that would take the file past
     * maxSize bytes starts it afresh. A null file stops the writing.
     */
    public static synchronized void setLogFile(File file, int maxSize) {
        logFile = file;
        logFileMaxSize = maxSize;
    }

    private static synchronized void write(String level, String msg) {
        if (logFile == null) {
            return;
        }
        byte[] line = (TIME.format(new Date()) + " " + level + " " + msg + "\n").getBytes(StandardCharsets.UTF_8);
        // length() is 0 for a missing file. The stream appends while the line still fits, and
        // otherwise empties the file first: with maxSize 1000, a 990-byte file and a 20-byte line,
        // 1010 > 1000, so the file restarts holding that line alone. A line longer than maxSize is
        // still written whole.
        try (FileOutputStream out = new FileOutputStream(logFile, logFile.length() + line.length <= logFileMaxSize)) {
            out.write(line);
        } catch (IOException e) {
            // Log.e rather than e(), so a failing file does not recurse back into write.
            Log.e(TAG, "log file " + logFile, e);
        }
    }
}
