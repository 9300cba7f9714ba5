/*
 * Application class the Robolectric tests run under: a PluginApplication with nothing added.
 */
package com.quaralia;

public class TestApp extends com.quaralia.plugin.application.PluginApplication {}
