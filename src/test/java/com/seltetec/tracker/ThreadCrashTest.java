package com.seltetec.tracker;

import com.example.crashreport.R;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.BeforeClass;
import org.junit.Test;

public class ThreadCrashTest extends AppTestBase {

	static final List<Throwable> previous = new CopyOnWriteArrayList<>();

	@BeforeClass
	public static void setPreviousHandler() {
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> previous.add(e));
	}

	@Test
	public void threadButtonCrashIsRecordedThroughTheThreadsHandler() throws Exception {
		launch().findViewById(R.id.thread_test).performClick();
		await(() -> previous.size() == 1);
		MainCrashTest.assertRecorded("onthreadBtnClickListener");
	}
}
