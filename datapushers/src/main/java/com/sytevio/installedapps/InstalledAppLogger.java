/*
 * Appends timestamped lines to one file shared by all threads; for example, write("started", 7, 1)
 * gives "<date> [1] thread 7: started". setLogfile must run before any write, since each append
 * opens that file anew. Failures to write go to System.err and never reach the caller.
 */
package com.sytevio.installedapps;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

/** The installed app's log: lines appended to one log file, each with its time, level and thread. */
public final class InstalledAppLogger {

    /**
     * volatile, so a file set on one thread is seen by writes on other threads.
     */
    private static volatile File logfile;

    private InstalledAppLogger() {
    }

    public static void setLogfile(File file) {
        logfile = file;
    }

    public static File getLogfile() {
        return logfile;
    }

    public static void write(String message, long threadId, int level) {
        append("[" + level + "] thread " + threadId + ": " + message, null);
    }

    public static void write(Exception ex, int level) {
        write(ex.toString(), Thread.currentThread().getId(), level);
    }

    public static void writeFatal(Exception ex) {
        append("[FATAL] thread " + Thread.currentThread().getId() + ": " + ex, ex);
    }

    public static void writeFatal(Exception ex, String message, String detail) {
        append("[FATAL] thread " + Thread.currentThread().getId() + ": " + message + " (" + detail + "): " + ex, ex);
    }

    /**
     * synchronized, so that a line and its stack trace from one thread are not split by another
     * thread's lines.
     */
    private static synchronized void append(String line, Exception ex) {
        try (PrintWriter out = new PrintWriter(new FileWriter(logfile, true))) {
            out.println(new Date() + " " + line);
            if (ex != null) {
                ex.printStackTrace(out);
            }
        } catch (IOException ioEx) {
            ioEx.printStackTrace(System.err);
        }
    }
}
