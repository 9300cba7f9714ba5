/*
 * When its actions are registered, maps the action name play to a new RtspPlayerAction.
 */
package com.quaralia.rtspplayer.plugin;

import com.quaralia.plugin.PluginModule;

/**
 * 注册RTSP播放Action的Provider
 */
public class RtspPlayerProvider extends PluginModule {
    @Override
    protected void registerActions() {
        registerAction("play", new RtspPlayerAction());
    }
}
