/*
 * Registers itself for accelerometer events in the constructor and turns readings that come at
 * least 50 ms apart into a speed value. It keeps the previous reading and time in fields, and
 * calls the listener when the speed reaches 3000. On a device without an accelerometer nothing is
 * registered and onShake never fires.
 */
package com.sp.sdk.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

/**
 * 摇一摇检测：加速度变化速度超过阈值时回调 onShake
 */
public class SensorManagerHelper implements SensorEventListener {

	private static final int SPEED_THRESHOLD = 3000;
	private static final int UPDATE_INTERVAL_TIME = 50;

	private OnShakeListener onShakeListener;
	private float lastX;
	private float lastY;
	private float lastZ;
	private long lastUpdateTime;

	public SensorManagerHelper(Context context) {
		SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		Sensor sensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (sensor != null) {
			// Registration happens when the object is constructed.
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	public void setOnShakeListener(OnShakeListener listener) {
		onShakeListener = listener;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		long now = SystemClock.elapsedRealtime();
		long interval = now - lastUpdateTime;
		// Events closer together than 50 ms are dropped without updating the stored reading, so
		// each delta covers at least 50 ms.
		if (interval < UPDATE_INTERVAL_TIME) {
			return;
		}
		// The first event compares against zeros. Its interval is the whole uptime, so the speed
		// is tiny and nothing fires.
		lastUpdateTime = now;
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		float deltaX = x - lastX;
		float deltaY = y - lastY;
		float deltaZ = z - lastZ;
		lastX = x;
		lastY = y;
		lastZ = z;
		// Example: a change with magnitude 20 over 50 ms gives 20 / 50 * 10000 = 4000, which is at
		// least 3000 and fires. The same change over 100 ms gives 2000, which does not.
		double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ) / interval * 10000;
		if (speed >= SPEED_THRESHOLD && onShakeListener != null) {
			onShakeListener.onShake();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public interface OnShakeListener {
		void onShake();
	}
}
