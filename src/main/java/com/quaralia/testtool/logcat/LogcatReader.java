/*
 * Runs logcat, or this process's AppLog reader where logcat cannot be started, on a daemon thread.
 * It keeps only the lines that contain the keyword and sends them to a Handler in batches. At most
 * one ReadThread belongs to the reader at a time: start creates it, stop finishes and forgets it,
 * and setKeyword restarts it with the new filter. All three are synchronized with post, so a batch
 * from a thread that has been replaced is dropped.
 */
package com.quaralia.testtool.logcat;

import android.os.Handler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * 读取日志（logcat -v 格式 -b 缓冲区 *:级别），只留含关键字的行，分批发给handler：
 * what=0 obj=List&lt;LogLine&gt; 新增的行，what=2 每批之后（检查行数），what=3 换关键字时清空。
 * 没有logcat程序的地方读本进程自己的日志（{@link AppLog}）。
 */
public class LogcatReader {

    private static final int MSG_LINES = 0;
    private static final int MSG_TRIM = 2;
    private static final int MSG_CLEAR = 3;

    /**
     * Caps how many lines go into one message while lines keep coming.
     */
    private static final int MAX_BATCH = 200;

    private final Handler handler;
    private final String level;
    private final String format;
    private final String buffer;
    private String keyword = "";
    private ReadThread thread;

    public LogcatReader(Handler handler, String level, String format, String buffer) {
        this.handler = handler;
        this.level = level;
        this.format = format;
        this.buffer = buffer;
    }

    public synchronized void start() {
        if (thread == null) {
            thread = new ReadThread(keyword);
            thread.start();
        }
    }

    public synchronized void stop() {
        if (thread != null) {
            thread.finish();
            thread = null;
        }
    }

    /**
     * 换关键字：清空列表，按新关键字从头读
     */
    public synchronized void setKeyword(String keyword) {
        String newKeyword = keyword == null ? "" : keyword;
        // Null counts as the empty keyword, and setting the same keyword again does nothing, so
        // the list is not cleared for no change.
        if (newKeyword.equals(this.keyword)) {
            return;
        }
        this.keyword = newKeyword;
        if (thread != null) {
            stop();
            // The clear message is queued before the new thread starts, so all of the new thread's
            // batches reach the handler after it.
            handler.sendEmptyMessage(MSG_CLEAR);
            start();
        }
    }

    /**
     * logcat -c 在没有logcat程序时的做法：清空本进程记录的日志
     */
    public static void clearAppLog() {
        AppLog.clear();
    }

    /**
     * 发出一批（已停止的线程不再发）
     */
    private synchronized void post(ReadThread from, List<LogLine> lines) {
        // The thread field changes only under this lock, so once stop has run, a late batch from
        // the old thread cannot reach the handler.
        if (from != thread) {
            return;
        }
        handler.sendMessage(handler.obtainMessage(MSG_LINES, lines));
        // Each batch of lines is followed by a trim message, as the class comment describes.
        handler.sendEmptyMessage(MSG_TRIM);
    }

    private class ReadThread extends Thread {
        private final String filter;
        private Process process;
        private Reader source;
        private boolean finished;

        ReadThread(String filter) {
            super("LogcatReader");
            this.filter = filter;
            // A daemon thread does not keep the process alive when it is still blocked reading.
            setDaemon(true);
        }

        @Override
        public void run() {
            Process logcat = null;
            Reader input;
            try {
                // The filter spec "*:" plus the level keeps that level and above from every tag;
                // for example, level W gives "*:W".
                logcat = Runtime.getRuntime().exec(new String[]{"logcat", "-v", format, "-b", buffer, "*:" + level});
                input = new InputStreamReader(logcat.getInputStream());
            } catch (IOException e) {
                // 没有logcat程序：读本进程自己的日志
                AppLog.install();
                input = AppLog.openReader(level, format);
            }
            // Publishes the process and source under the same lock as finish, so a stop from
            // another thread can close them. If stop came first, the thread closes them and ends
            // here.
            synchronized (this) {
                process = logcat;
                source = input;
                if (finished) {
                    close();
                    return;
                }
            }
            BufferedReader reader = new BufferedReader(input);
            List<LogLine> batch = new ArrayList<>();
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    // An empty filter keeps every line; otherwise a line is kept when it contains
                    // the keyword, case-sensitively.
                    if (filter.length() == 0 || line.contains(filter)) {
                        batch.add(new LogLine(line));
                    }
                    // A batch is sent when it reaches 200 lines, or as soon as no more input is
                    // waiting. Lines are therefore shown with little delay when logging is quiet
                    // and grouped when it is busy.
                    if (!batch.isEmpty() && (batch.size() >= MAX_BATCH || !reader.ready())) {
                        post(this, batch);
                        batch = new ArrayList<>();
                    }
                }
            } catch (IOException e) {
                // 已停止
            } finally {
                // Also runs on normal end of input or a read error, so the process is destroyed
                // and the thread is marked finished.
                finish();
            }
        }

        synchronized void finish() {
            finished = true;
            close();
        }

        private void close() {
            if (process != null) {
                // Destroying logcat ends its output, which unblocks readLine in run.
                process.destroy();
            }
            // When there is no process, the source is the AppLog reader, and closing it makes a
            // blocked read return -1.
            if (source != null && process == null) {
                try {
                    source.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }
}
