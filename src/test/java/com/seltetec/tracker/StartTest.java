/*
 * Launching MainActivity must leave the tracker running. Both buttons exist, the day log is
 * created, the default uncaught handler is the tracker's, and a thread named VobileService is
 * alive.
 */
package com.seltetec.tracker;

import com.example.crashreport.MainActivity;
import com.example.crashreport.R;

import org.junit.Test;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTestBase {

	@Test
	public void startPreparesTheTrackerAndShowsTheButtons() throws Exception {
		MainActivity activity = launch();
		assertNotNull(activity.findViewById(R.id.crash_test));
		assertNotNull(activity.findViewById(R.id.thread_test));
		assertTrue(dayLog().exists());
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof VobileExceptionHandler);
		assertTrue(Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals("VobileService")));
	}
}
