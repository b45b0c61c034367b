/*
 * Test screen whose two buttons each index a null array, one on the UI thread and one on a new
 * thread, so crash capture can be exercised on both; pressing Back logs the event and asks the
 * tracker singleton to report logs.
 */
package com.example.crashreport;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.seltetec.tracker.Logger;
import com.seltetec.tracker.VobileTracker;

public class MainActivity extends Activity {

	private static final String TAG = "MainActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		Logger.v(TAG, "onCreate");
		
		findViewById(R.id.crash_test).setOnClickListener(oncrashBtnClickListener);
		findViewById(R.id.thread_test).setOnClickListener(onthreadBtnClickListener);
	}
	
	private View.OnClickListener oncrashBtnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Logger.v(TAG, "oncrashBtnClickListener begin");
			// Indexing a null array throws NullPointerException, so the end line below is never
			// reached.
			int[] ids = null;
			int p = ids[3];
			Logger.v(TAG, "oncrashBtnClickListener end");
		}
	};
	
	
	private View.OnClickListener onthreadBtnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Thread new_thread = new Thread(){
				public void run() {
					// When Logger has a handler, logging first from this thread makes it install a
					// per-thread handler before the crash below.
					Logger.v(TAG, "onthreadBtnClickListener begin");
					int[] ids = null;
					int p = ids[3];
					Logger.v(TAG, "onthreadBtnClickListener end");
				};
			};
			
			new_thread.start();
		}
	};
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Logger.i(TAG, "onBackPressed");
		VobileTracker.getInstance().reportLog();
	}
}
