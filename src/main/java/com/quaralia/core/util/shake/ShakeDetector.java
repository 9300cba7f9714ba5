/*
 * Receives accelerometer events and fires a shake when the acceleration change between samples is
 * fast enough. It samples at most once per 100 ms and measures the vector difference from the last
 * sample. When the scaled rate beats threshold, it vibrates for 500 ms and calls the listener.
 */
package com.quaralia.core.util.shake;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Vibrator;

import com.quaralia.core.application.AppContext;

/**
 * 摇一摇监听器
 *
 */
public class ShakeDetector implements SensorEventListener {
	// 摇动速度阈值
	public int threshold = 3000;

	// 传感器监听回调
	private OnShakeListener listener;

	private long lastTime;
	private float lastX;
	private float lastY;
	private float lastZ;

	public ShakeDetector() {

	}

	/**
	 * 设置监听回调
	 *
	 * @param listener
	 */
	public void setListener(OnShakeListener listener) {
		this.listener = listener;
	}

	@Override
	public void onAccuracyChanged(Sensor arg0, int arg1) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		long currentTime = System.currentTimeMillis();
		long timeDiff = currentTime - lastTime;
		// Drops events within 100 ms of the last one, which also keeps timeDiff from being 0 in
		// the division below.
		if (timeDiff < 100) {
			return;
		}
		lastTime = currentTime;

		float curX = event.values[0];
		float curY = event.values[1];
		float curZ = event.values[2];

		float deltaX = (curX - lastX);
		float deltaY = (curY - lastY);
		float deltaZ = (curZ - lastZ);

		lastX = curX;
		lastY = curY;
		lastZ = curZ;

		double force = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ);
		// Example: a change of 30 over 100 ms gives 30/100·10000 = 3000, just not above 3000. The
		// first event has lastTime 0, so its huge timeDiff keeps the rate near zero.
		if ((float) (force / timeDiff * 10000) > threshold) {
			Vibrator vibrator = (Vibrator) AppContext.getContext().getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(500);
			if (listener != null) {
				listener.onShake();
			}
		}
	}

}
