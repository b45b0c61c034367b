/*
 * After release, the VobileService thread ends and logging no longer changes the day log's length.
 */
package com.seltetec.tracker;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ReleaseTest extends AppTestBase {

	@Test
	public void releaseStopsTheQueueAndClosesTheDayLog() throws Exception {
		launch();
		VobileTracker.getInstance().release();
		// The thread ends asynchronously, so its name is polled until gone.
		await(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("VobileService")));
		long size = dayLog().length();
		Logger.i("T", "after release");
		Logger.flush();
		assertEquals(size, dayLog().length());
	}
}
