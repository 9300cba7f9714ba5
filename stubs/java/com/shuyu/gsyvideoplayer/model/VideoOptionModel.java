/*
 * Stand-in for com.shuyu.gsyvideoplayer.model.VideoOptionModel of GSYVideoPlayer (not served): one ijkplayer option
 * (category 1 = format, 4 = player). This stand-in plays through android.media.MediaPlayer, which has no such
 * options; GSYVideoManager keeps them as given.
 */
package com.shuyu.gsyvideoplayer.model;

public class VideoOptionModel {

    public static final int VALUE_TYPE_INT = 0;
    public static final int VALUE_TYPE_STRING = 1;

    private final int category;
    private final String name;
    private final int valueType;
    private final String valueString;
    private final int valueInt;

    public VideoOptionModel(int category, String name, String valueString) {
        this.category = category;
        this.name = name;
        this.valueType = VALUE_TYPE_STRING;
        this.valueString = valueString;
        this.valueInt = 0;
    }

    public VideoOptionModel(int category, String name, int valueInt) {
        this.category = category;
        this.name = name;
        this.valueType = VALUE_TYPE_INT;
        this.valueString = null;
        this.valueInt = valueInt;
    }

    public String getName() {
        return name;
    }

    public String getValueString() {
        return valueType == VALUE_TYPE_STRING ? valueString : String.valueOf(valueInt);
    }
}
