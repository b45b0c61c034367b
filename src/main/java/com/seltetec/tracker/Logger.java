/*
 * Static logging front end. Before init every level goes to Log.d, and flush and l do nothing.
 * After init each calling thread gets its own handler, cloned on first use with that thread's
 * current uncaught-exception handler as fallback and installed on the thread, so logging from a
 * thread also arms crash capture on it.
 */
package com.seltetec.tracker;

import android.util.Log;

public class Logger {
	private static VobileExceptionHandler handler = null;
	private static ThreadLocal<VobileExceptionHandler> localHandler = new ThreadLocal<VobileExceptionHandler>();

	/**
	 * Messages logged before this call go to Log.d and are never buffered.
	 */
	static void init(VobileExceptionHandler hd) {
		handler = hd;
		localHandler.set(hd);
		Thread.currentThread().setUncaughtExceptionHandler(hd);
	}

	private static VobileExceptionHandler checkHandler() {
		VobileExceptionHandler local = localHandler.get();
		if (local == null) {
			local = handler.clone(Thread.currentThread());
			Thread.currentThread().setUncaughtExceptionHandler(local);
			localHandler.set(local);
		}
		return local;
	}

	public static void d(String tag, String msg) {
		if (handler == null) {
			Log.d(tag, msg);
			return;
		}
		checkHandler().log("d", tag, msg);
	}

	public static void v(String tag, String msg) {

		if (handler == null) {
			Log.d(tag, msg);
			return;
		}
		checkHandler().log("v", tag, msg);
	}

	public static void e(String tag, String msg) {
		if (handler == null) {
			Log.d(tag, msg);
			return;
		}
		checkHandler().log("e", tag, msg);
	}

	public static void i(String tag, String msg) {

		if (handler == null) {
			Log.d(tag, msg);
			return;
		}
		checkHandler().log("i", tag, msg);
	}

	public static void w(String tag, String msg) {

		if (handler == null) {
			Log.d(tag, msg);
			return;
		}
		checkHandler().log("w", tag, msg);
	}

	static void flush() {
		if (handler == null)
			return;
		checkHandler().flush();
	}

	static void l(String msg) {
		if (handler == null)
			return;
		checkHandler().log(msg);
	}
}
