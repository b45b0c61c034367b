/*
 * Checks that Logger lines of every level reach the day log, from the main thread and from a new
 * thread, along with a line from the file named by LOGCAT_FILE. Each line must carry the same time
 * prefix once flushed.
 */
package com.seltetec.tracker;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

public class LoggerTest extends AppTestBase {

	@BeforeClass
	public static void writeLogcat() throws Exception {
		// Seeds the file named by the LOGCAT_FILE environment variable with one logcat line, which
		// the day log must later contain.
		Files.write(Paths.get(System.getenv("LOGCAT_FILE")), "I/dalvikvm( 42): GC_CONCURRENT freed 12K\n".getBytes());
	}

	@Test
	public void linesReachTheDayLogWhenFlushed() throws Exception {
		launch();
		Logger.v("T", "one");
		Logger.d("T", "two");
		Logger.i("T", "three");
		Logger.w("T", "four");
		Logger.e("T", "five");
		// More than the 30 KiB buffer: it is written when full, and no line is lost.
		String padding = ".".repeat(1000);
		// Forty lines of about 1,000 characters each, around 40,000 in all, overrun the buffer;
		// the final count shows none was lost.
		for (int i = 0; i < 40; i++)
			Logger.i("T", i + padding);
		// A one-slot array carries the new thread's handler back; join makes that write visible
		// here.
		Thread.UncaughtExceptionHandler[] own = new Thread.UncaughtExceptionHandler[1];
		Thread thread = new Thread(() -> {
			Logger.i("T", "six");
			own[0] = Thread.currentThread().getUncaughtExceptionHandler();
		});
		thread.start();
		thread.join();
		assertTrue(own[0] instanceof VobileExceptionHandler);
		// A new thread gets its own VobileExceptionHandler, distinct from the default handler.
		assertNotSame(Thread.getDefaultUncaughtExceptionHandler(), own[0]);

		// Flushing inside the poll repeats until the logcat line appears, since it may arrive
		// later than the Logger lines.
		await(() -> {
			Logger.flush();
			return String.join("\n", lines(dayLog())).contains("GC_CONCURRENT");
		});
		// A whole line must be a stamp (four-digit year, then five two-digit fields) followed by
		// "->" and the quoted text.
		String time = "\\d{4}-\\d\\d-\\d\\d:\\d\\d:\\d\\d:\\d\\d->";
		List<String> log = lines(dayLog());
		for (String line : new String[] { "v[T]:one", "d[T]:two", "i[T]:three", "w[T]:four", "e[T]:five", "i[T]:six",
		        "I/dalvikvm( 42): GC_CONCURRENT freed 12K" })
			assertTrue(line, log.stream().anyMatch(l -> l.matches(time + java.util.regex.Pattern.quote(line))));
		assertEquals(40, log.stream().filter(l -> l.endsWith(padding)).count());
	}
}
