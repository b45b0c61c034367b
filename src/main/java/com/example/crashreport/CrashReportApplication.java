package com.example.crashreport;

import android.app.Application;

import com.seltetec.tracker.VobileTracker;

/**
 * Starts the tracker for the whole process; reports are mailed to the report_address setting.
 */
public class CrashReportApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		VobileTracker.getInstance().prepare(this, getString(R.string.report_address), true, false);
	}
}
