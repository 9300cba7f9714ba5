/*
 * Appends timestamped lines to one log file per day inside a given directory, creating the
 * directory if it is missing.
 */
package com.quaralia.mqttshell.log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.Date;

/**
 * 日志写入
 */

public class LogWriter {

    /**
     * 写入日志
     * @param dir 目录
     * @param message 消息
     * */
    public static void writeDailyLog(String dir, String message) throws FileNotFoundException {
        Date now = new Date();
        // The same now supplies both the file name and the line's time, so a line always lands in
        // the file of the day its time shows.
        String logFileName = DateFormatter.format2(now, "yyyy-MM-dd")+".log";
        File directory = new File(dir);
        if (!directory.exists()) {
            // The result of mkdirs is not checked; if the directory cannot be made, opening the
            // file throws FileNotFoundException to the caller.
            directory.mkdirs();
        }
        String fullPath = dir + "/" + logFileName;
        String logLine = DateFormatter.format2(now, "HH:mm:ss") + " - " + message;
        appendLine(fullPath, logLine);
    }

    /** 写入日志行 */
    public static void appendLine(String fileName, String logLine) throws FileNotFoundException {
        // The file is opened in append mode, so each call adds one line ending in CRLF.
        PrintWriter writer = new PrintWriter(new BufferedOutputStream(new FileOutputStream(fileName, true)));
        writer.write(logLine);
        writer.write("\r\n");
        writer.close();
    }

}
