/*
 * Raises a real OutOfMemoryError and passes it to the main thread's handler. The record then lists
 * four files, the third a memory file for this process naming its pid and VmRSS.
 */
package com.seltetec.tracker;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowProcess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class OutOfMemoryCrashTest extends AppTestBase {

	@Test
	public void recordListsTheMemoryFiguresOfThisProcess() throws Exception {
		launch();
		int pid = (int) ProcessHandle.current().pid();
		// The shadow pid is set to the JVM's real pid, so the figures come from a process that
		// exists.
		ShadowProcess.setPid(pid);
		Thread main = Thread.currentThread();
		try {
			// An array of Integer.MAX_VALUE longs cannot be allocated, so this always throws
			// OutOfMemoryError.
			long[] huge = new long[Integer.MAX_VALUE];
		} catch (OutOfMemoryError e) {
			main.getUncaughtExceptionHandler().uncaughtException(main, e);
		}
		List<String> record = lines(new File(storage(), CrashRecorder.dir).listFiles()[0]);
		assertEquals(4, record.size());
		File memory = new File(record.get(2));
		assertTrue(memory.getName().matches("OutOfMemoryError\\[[-\\d]+\\]\\.info"));
		String figures = new String(Files.readAllBytes(memory.toPath()));
		assertTrue(figures.contains("pid " + pid));
		assertTrue(figures.contains("VmRSS:"));
	}
}
