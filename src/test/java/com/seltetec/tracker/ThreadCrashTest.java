/*
 * Clicks the thread button and waits for the crash to reach the previous handler, then applies
 * MainCrashTest's checks to that listener.
 */
package com.seltetec.tracker;

import com.example.crashreport.R;

import org.junit.Test;

public class ThreadCrashTest extends AppTestBase {

	@Test
	public void threadButtonCrashIsRecordedThroughTheThreadsHandler() throws Exception {
		launch().findViewById(R.id.thread_test).performClick();
		await(() -> previous.size() == 1);
		MainCrashTest.assertRecorded("onthreadBtnClickListener");
	}
}
