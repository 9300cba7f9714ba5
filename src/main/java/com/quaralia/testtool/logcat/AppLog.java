/*
 * Records this process's own standard output and error as log lines for places with no logcat
 * program. install() wraps System.out and System.err in streams that still write to the old
 * streams but also split the bytes into lines and append them to a shared, capped list. Every line
 * gets a sequence number: firstSeq is the number of the list's first element, so trimming and
 * clearing move firstSeq forward instead of renumbering. Readers keep their own next sequence
 * number and, under the same LOCK, wait for new lines; append and close wake them with notifyAll.
 */
package com.quaralia.testtool.logcat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Reader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 本进程自己的日志，供没有logcat程序的地方（如在JVM上运行）读取。
 * 这时进程的标准输出、标准错误就是它的日志：和Android一样，普通输出记为 I/System.out，错误输出记为 W/System.err，
 * 已是 "级别/TAG: 内容" 形式的行（android.util.Log 输出到标准输出时）原样保留。
 * 第一次用到时开始记录，最多保留 {@link #MAX_LINES} 行。
 */
final class AppLog {

    private static final int MAX_LINES = 5000;
    /**
     * Levels from lowest to highest; a level's index in this string is its rank.
     */
    private static final String LEVELS = "VDIWEF";
    /**
     * Matches lines that already start with a level letter, a slash, a tag and ": ", such as
     * "D/Tag: text".
     */
    private static final Pattern LOG_LINE = Pattern.compile("^[VDIWEAF]/[^:]*: ");

    private static final Object LOCK = new Object();
    private static final List<Entry> lines = new ArrayList<>();
    /**
     * lines.get(0) 的序号
     */
    private static long firstSeq = 0;
    private static volatile boolean installed;

    private AppLog() {
    }

    /**
     * 开始记录标准输出、标准错误（只做一次）
     */
    static void install() {
        synchronized (LOCK) {
            if (installed) {
                return;
            }
            // Autoflush on the new PrintStream pushes each println through to the tee at once, so
            // lines are recorded as they are written.
            System.setOut(new PrintStream(new TeeStream(System.out, "I/System.out: "), true));
            System.setErr(new PrintStream(new TeeStream(System.err, "W/System.err: "), true));
            installed = true;
        }
    }

    /**
     * 清空已记录的日志（logcat -c）
     */
    static void clear() {
        synchronized (LOCK) {
            // Moving firstSeq by the number of dropped lines keeps the numbers of later lines
            // going up, so open readers skip the cleared lines instead of reading new lines under
            // old numbers.
            firstSeq += lines.size();
            lines.clear();
        }
    }

    /**
     * 从最早的一行开始读，读完后等待新的行，直到close
     *
     * @param level  最低级别 V/D/I/W/E/F
     * @param format logcat -v 的格式，brief以外的格式带时间
     */
    static Reader openReader(String level, String format) {
        return new LogReader(level, format);
    }

    private static void append(String line, String defaultPrefix) {
        Entry entry = new Entry(System.currentTimeMillis(),
                LOG_LINE.matcher(line).find() ? line : defaultPrefix + line);
        synchronized (LOCK) {
            lines.add(entry);
            // With 5001 lines, drop is 1: the oldest line is removed and firstSeq grows by 1.
            if (lines.size() > MAX_LINES) {
                int drop = lines.size() - MAX_LINES;
                lines.subList(0, drop).clear();
                firstSeq += drop;
            }
            // Wakes readers that are blocked in read waiting for a new line.
            LOCK.notifyAll();
        }
    }

    private static int levelIndex(char level) {
        // 'A' is ranked like 'F', and an unknown letter gets rank 0, so it passes every level
        // filter.
        int index = LEVELS.indexOf(level == 'A' ? 'F' : level);
        return index < 0 ? 0 : index;
    }

    private static class Entry {
        final long time;
        final String line;

        Entry(long time, String line) {
            this.time = time;
            this.line = line;
        }
    }

    /**
     * 写到原来的流，同时按行记录
     */
    private static class TeeStream extends OutputStream {
        private final PrintStream target;
        private final String prefix;
        private final ByteArrayOutputStream current = new ByteArrayOutputStream();

        TeeStream(PrintStream target, String prefix) {
            this.target = target;
            this.prefix = prefix;
        }

        @Override
        public synchronized void write(int b) {
            target.write(b);
            collect(b);
        }

        @Override
        public synchronized void write(byte[] b, int off, int len) {
            target.write(b, off, len);
            for (int i = off; i < off + len; i++) {
                collect(b[i]);
            }
        }

        @Override
        public void flush() {
            target.flush();
        }

        private void collect(int b) {
            if (b == '\n') {
                // The bytes are decoded with the platform's default charset, so a multibyte
                // character is whole by the time the newline arrives.
                String line = current.toString();
                current.reset();
                // Drops the carriage return of a Windows-style line ending.
                if (line.endsWith("\r")) {
                    line = line.substring(0, line.length() - 1);
                }
                append(line, prefix);
            } else {
                current.write(b);
            }
        }
    }

    private static class LogReader extends Reader {
        private final int minLevel;
        private final SimpleDateFormat timeFormat;
        private long next;
        private String current = "";
        private int pos;
        private boolean closed;

        LogReader(String level, String format) {
            // A null or empty level lets every line through; otherwise only the first letter
            // counts, so "W" keeps W, E and F lines.
            minLevel = level == null || level.length() == 0 ? 0 : levelIndex(level.charAt(0));
            // Formats other than brief get a month-to-millisecond time prefix built from the time
            // the line was recorded.
            timeFormat = "brief".equals(format) ? null : new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US);
            synchronized (LOCK) {
                // Starts at the oldest line still kept, so a new reader first replays the stored
                // history.
                next = firstSeq;
            }
        }

        @Override
        public int read(char[] cbuf, int off, int len) throws IOException {
            if (len == 0) {
                return 0;
            }
            synchronized (LOCK) {
                // Loops until the current line has unread characters. Each pass either loads the
                // next matching line or waits on LOCK. Because the wait is inside the loop, a
                // wake-up with no matching line just waits again.
                while (pos >= current.length()) {
                    // End of stream is reported only after close and only once the line already
                    // loaded has been read out.
                    if (closed) {
                        return -1;
                    }
                    if (!nextLine()) {
                        try {
                            LOCK.wait();
                        } catch (InterruptedException e) {
                            throw new InterruptedIOException();
                        }
                    }
                }
                // Returns at most what is left of the current line, so one call never spans two
                // log lines.
                int n = Math.min(len, current.length() - pos);
                current.getChars(pos, pos + n, cbuf, off);
                pos += n;
                return n;
            }
        }

        @Override
        public boolean ready() {
            synchronized (LOCK) {
                // Loads a new line only when the current one is used up, so no unread text is
                // lost; a true result means a read will not block.
                return pos < current.length() || nextLine();
            }
        }

        /**
         * 取下一行符合级别的日志放到current，没有则返回false（须持有LOCK）
         */
        private boolean nextLine() {
            // Lines this reader had not reached may have been trimmed or cleared; it then goes on
            // from the oldest line still kept.
            if (next < firstSeq) {
                next = firstSeq;
            }
            while (next - firstSeq < lines.size()) {
                // The index is the sequence number minus firstSeq, and the loop condition keeps it
                // within the list.
                Entry entry = lines.get((int) (next - firstSeq));
                next++;
                if (levelIndex(entry.line.charAt(0)) >= minLevel) {
                    current = (timeFormat == null ? "" : timeFormat.format(new Date(entry.time)) + " ")
                            + entry.line + "\n";
                    pos = 0;
                    return true;
                }
            }
            return false;
        }

        @Override
        public void close() {
            synchronized (LOCK) {
                closed = true;
                // Wakes a reader blocked in read so that it returns -1.
                LOCK.notifyAll();
            }
        }
    }
}
