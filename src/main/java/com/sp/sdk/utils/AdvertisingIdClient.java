/*
 * Reads the advertising ID by binding directly to the Play services identifier service and making
 * one raw Binder call on it, with no client library. The caller's thread waits on a latch until
 * the ServiceConnection delivers the binder, with a limit of 10 seconds. Any failure along the way
 * is thrown as an exception, and once the bind has succeeded the service is unbound on every exit
 * path.
 */
package com.sp.sdk.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 向 Google Play 服务的广告ID服务查询广告ID(须在子线程调用)，设备上没有该服务时抛出异常
 */
public class AdvertisingIdClient {

	private static final String ACTION = "com.google.android.gms.ads.identifier.service.START";
	private static final String GMS_PACKAGE = "com.google.android.gms";
	private static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

	public static String getAIString(Context context) throws Exception {
		// ServiceConnection callbacks arrive on the main thread, so waiting on the latch from the
		// main thread would block that delivery until the 10 second timeout.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			throw new IllegalStateException("Cannot be called from the main thread");
		}
		Intent intent = new Intent(ACTION);
		intent.setPackage(GMS_PACKAGE);
		// Checking resolveService first gives a clear IOException on devices that lack the
		// service, instead of a bind that can never connect.
		if (context.getPackageManager().resolveService(intent, 0) == null) {
			throw new IOException("Google Play services advertising id service not found");
		}
		Connection connection = new Connection();
		if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
			throw new IOException("Google Play services connection failed");
		}
		try {
			// The wait ends either when the latch opens or after 10 seconds. A timeout, or a
			// connection that delivered a null binder, both become an IOException.
			if (!connection.latch.await(10, TimeUnit.SECONDS) || connection.binder == null) {
				throw new IOException("Google Play services not connected");
			}
			Parcel data = Parcel.obtain();
			Parcel reply = Parcel.obtain();
			try {
				// The interface token must match the service's descriptor, or the remote side
				// rejects the transaction.
				data.writeInterfaceToken(DESCRIPTOR);
				connection.binder.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
				// readException rethrows any exception the remote side wrote into the reply,
				// before the string result is read.
				reply.readException();
				return reply.readString();
			} finally {
				reply.recycle();
				data.recycle();
			}
		} finally {
			// Runs after the result has been read or after any exception, so a successful bind is
			// always undone.
			context.unbindService(connection);
		}
	}

	private static class Connection implements ServiceConnection {
		/**
		 * Counted down once, by the first onServiceConnected.
		 */
		private final CountDownLatch latch = new CountDownLatch(1);
		/**
		 * volatile because the binder is written on the main thread and read on the calling worker
		 * thread.
		 */
		private volatile IBinder binder;

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			binder = service;
			latch.countDown();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	}
}
