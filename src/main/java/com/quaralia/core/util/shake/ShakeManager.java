/*
 * Process-wide holder that ties the system SensorManager to one ShakeDetector. Call init with a
 * Context before start, stop or setListener, or those calls do nothing. start registers the
 * detector on the default accelerometer once; stop unregisters it and allows a later start.
 */
package com.quaralia.core.util.shake;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

/**
 * 摇动手机管理器
 *
 */
public class ShakeManager {
	private SensorManager sensorManager;
	private ShakeDetector detector;
	private Context context;
	private static ShakeManager instance;

	public static ShakeManager getInstance() {
		if (instance == null) {
			synchronized (ShakeManager.class) {
				if (instance == null) {
					// Double-checked locking on the class; the field is not volatile.
					instance = new ShakeManager();
				}
			}
		}
		return instance;

	}

	private boolean registered = false;

	/**
	 * 初始化管理器
	 */
	public void init(Context context) {
		this.context = context;
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		// Each init creates a new detector, so a listener set earlier must be set again.
		detector = new ShakeDetector();
	}

	/**
	 * 启动摇动手机的监听
	 */
	public void start() {
		if (sensorManager != null && !registered) {
			// The flag is set before the sensor lookup, so a device with no accelerometer stays
			// marked registered until stop is called.
			registered = true;
			Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			if (sensor != null) {
				sensorManager.registerListener(detector, sensor, SensorManager.SENSOR_DELAY_UI);
			}
		}
	}

	/**
	 * 停止摇动手机的监听
	 */
	public void stop() {
		if (sensorManager != null && detector != null) {
			registered = false;
			sensorManager.unregisterListener(detector);
		}
	}

	/**
	 * 设置摇一摇监听
	 *
	 * @param listener
	 */
	public void setListener(OnShakeListener listener) {
		if (detector != null) {
			detector.setListener(listener);
		}
	}


}
