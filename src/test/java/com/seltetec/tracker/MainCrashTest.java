/*
 * Clicks the crash button and hands the NullPointerException to the main thread's handler. The
 * previous handler must get it once, the day log must end with its trace, one record must list
 * three files, and later logging is no longer written.
 */
package com.seltetec.tracker;

import com.example.crashreport.MainActivity;
import com.example.crashreport.R;

import java.io.File;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class MainCrashTest extends AppTestBase {

	@Test
	public void crashButtonEndsTheDayLogAndWritesARecord() throws Exception {
		MainActivity activity = launch();
		Thread main = Thread.currentThread();
		try {
			activity.findViewById(R.id.crash_test).performClick();
			fail();
		} catch (NullPointerException e) {
			// What Android's main loop does with an exception that a click throws.
			main.getUncaughtExceptionHandler().uncaughtException(main, e);
		}
		// The tracker's handler passes the crash on to the handler set before the app started.
		assertEquals(1, previous.size());
		assertRecorded("oncrashBtnClickListener");

		// After the crash, Logger lines no longer reach the day log even when flushed.
		Logger.i("T", "after the crash");
		Logger.flush();
		assertFalse(lines(dayLog()).contains("after the crash"));
	}

	/**
	 * The listener's begin line is logged but not its end line, so the crash fell between them,
	 * and the trace is the log's last content, ending on an "\tat " frame. Exactly one .dx record
	 * lists the device info, logo info and day log in that order.
	 */
	static void assertRecorded(String listener) throws Exception {
		List<String> log = lines(dayLog());
		assertTrue(log.stream().anyMatch(l -> l.endsWith("->v[MainActivity]:" + listener + " begin")));
		assertFalse(log.stream().anyMatch(l -> l.endsWith(listener + " end")));
		assertTrue(log.stream().anyMatch(l -> l.matches("Exception in thread \".+\" java.lang.NullPointerException.*")));
		// Blank lines are dropped so a trailing empty line cannot hide the last frame.
		log.removeIf(String::isEmpty);
		assertTrue(log.get(log.size() - 1).startsWith("\tat "));

		File[] records = new File(storage(), CrashRecorder.dir).listFiles();
		assertEquals(1, records.length);
		assertTrue(records[0].getName().endsWith(".dx"));
		List<String> record = lines(records[0]);
		assertEquals(3, record.size());
		assertEquals(new File(storage(), "bluesky/info/device.info").getPath(), record.get(0));
		assertEquals(new File(storage(), "bluesky/info/logo.info").getPath(), record.get(1));
		assertEquals(dayLog().getPath(), record.get(2));
	}
}
