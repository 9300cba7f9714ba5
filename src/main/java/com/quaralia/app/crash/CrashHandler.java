/*
 * Records each uncaught exception that reaches the default handler into a pending error log in
 * ConfigStore, then passes it to the handler installed before. getInstance creates one shared
 * instance, and init installs it as the default handler while remembering the previous one.
 */
package com.quaralia.app.crash;

import com.quaralia.core.config.ConfigStore;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 崩溃记录：未捕获的异常写入待上传的错误日志（下次启动时由初始化上传），再交给系统处理
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static CrashHandler instance;

    private Thread.UncaughtExceptionHandler defaultHandler;

    public static synchronized CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    public void init() {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Skipping when this is already installed keeps a second init from storing this as its own
        // predecessor, which would make uncaughtException call itself endlessly.
        if (current != this) {
            defaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Any error while saving is swallowed, so the exception still reaches the previous
        // handler.
        try {
            saveLog(thread, ex);
        } catch (Throwable ignored) {
        }
        // Without a previous handler, the exception is only logged and nothing more happens here.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }

    private void saveLog(Thread thread, Throwable ex) {
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        printWriter.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date())
                + " " + thread.getName());
        ex.printStackTrace(printWriter);
        printWriter.flush();
        String pending = ConfigStore.getPendingErrorLog();
        // The new entry (timestamp and thread name, then the stack trace) is appended after a
        // newline to any log not yet uploaded, so several crashes before the next upload are all
        // kept.
        ConfigStore.setConfigValue(ConfigStore.KEY_ERROR_LOG, pending.isEmpty() ? writer.toString() : pending + "\n" + writer);
    }
}
