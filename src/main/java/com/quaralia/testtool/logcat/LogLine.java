/*
 * Holds one line of log text plus a selection flag that the log list toggles in select mode. The
 * text cannot change, while the flag can.
 */
package com.quaralia.testtool.logcat;

/**
 * 一行日志
 */
public class LogLine {

    private final String content;
    private boolean selected;

    public LogLine(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
