/*
 * Registers two actions under the names plugin callers use: one for screen capture and sharing,
 * one for check-code creation.
 */
package com.quaralia.app.widget.screenshot;

import com.quaralia.plugin.PluginModule;

public class ScreenshotPlugin extends PluginModule {
	@Override
	protected void registerActions() {
		registerAction("screenCaptureandShareAction", new ScreenCaptureShareAction());
		registerAction("createCheckCodeAction", new CheckCodeAction());
	}
}
