/*
 * Drives the reporters, ReportBuilder, Logger and VobileService directly, in an app whose
 * Application is the plain Android one, so the tracker is never prepared. Each report test picks
 * the outcome through the mail.smtp.port property: a GreenMail server for a sent report, or port 1
 * for a failed one. It then checks which files remain under the app's bluesky folder.
 */
package com.seltetec.tracker;

import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.icegreen.greenmail.util.GreenMail;
import com.seltetec.stroge.StorageManager;
import com.seltetec.tracker.sender.MailSender;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The library through its public calls, in an app that never prepares the tracker.
 */
@Config(application = Application.class)
public class LibraryTest extends AppTestBase {

	private static final String ADDRESS = "reports@mail.example";

	@Test
	public void loggerGoesToAndroidLogBeforePrepare() {
		// Before prepare, Logger falls back to Android's log, which ShadowLog keeps per tag.
		Logger.w("T", "not prepared");
		assertEquals("not prepared", ShadowLog.getLogsForTag("T").get(0).msg);
	}

	@Test
	public void reportBuilderDescribesTheDeviceAndTheApp() {
		// In both builds the device and logo info files come first. The out-of-memory build adds a
		// third file named after the error with a bracketed number, and the log build adds none.
		ReportBuilder builder = new ReportBuilder(RuntimeEnvironment.getApplication());
		assertTrue(builder.getDevceinfo().contains("MODEL=" + Build.MODEL + "\n"));
		assertTrue(builder.getMetaData().startsWith("package=com.example.crashreport\nversionName=1.0\nversionCode=1\n"));
		assertTrue(builder.getVMInfo().contains("PID"));
		List<String> paths = builder.build("OutOfMemoryError");
		assertEquals(3, paths.size());
		assertTrue(paths.get(0).endsWith("/bluesky/info/device.info"));
		assertTrue(paths.get(1).endsWith("/bluesky/info/logo.info"));
		assertTrue(paths.get(2).matches(".*/bluesky/info/OutOfMemoryError\\[[-\\d]+\\]\\.info"));
		assertEquals(2, builder.build("log").size());
	}

	/** A crash record as CrashRecorder writes it, with its files. */
	private static File record() throws Exception {
		// Creates an empty old.log for the record to list, runs CrashRecorder, and returns the
		// first record listed. That record is the only one when the record folder held none
		// before.
		File log = new File(storage(), "bluesky/logs/old.log");
		log.getParentFile().mkdirs();
		log.createNewFile();
		new CrashRecorder(RuntimeEnvironment.getApplication(), "NullPointerException", log.getPath()).execute();
		return new File(storage(), CrashRecorder.dir).listFiles()[0];
	}

	/**
	 * Creates a file of megabytes MiB (megabytes << 20, so 3 gives 3,145,728 bytes), with its
	 * modification time set age milliseconds in the past.
	 */
	private static File backupOf(long megabytes, long age, String name) throws Exception {
		File file = new File(storage(), "bluesky/backdir/" + name);
		file.getParentFile().mkdirs();
		RandomAccessFile data = new RandomAccessFile(file, "rw");
		data.setLength(megabytes << 20);
		data.close();
		file.setLastModified(System.currentTimeMillis() - age);
		return file;
	}

	private static StorageManager manager() {
		return new StorageManager(RuntimeEnvironment.getApplication());
	}

	/**
	 * Sent path: the mail carries the record's files in record order, and afterwards the record
	 * and every file it listed are gone.
	 */
	@Test
	public void crashReportMailsTheRecordsFilesAndDeletesThem() throws Exception {
		GreenMail mail = TestMail.start();
		File record = record();
		List<String> paths = lines(record);
		new CrashReporter(new MailSender(), manager(), ADDRESS).execute();
		assertTrue(mail.waitForIncomingEmail(10000, 1));
		assertEquals(Arrays.asList("device.info", "logo.info", "old.log"), TestMail.attachments(mail.getReceivedMessages()[0]));
		assertFalse(record.exists());
		for (String path : paths)
			assertFalse(new File(path).exists());
		mail.stop();
	}

	@Test
	public void unsentCrashReportIsZippedAndTheOldestBackupsGo() throws Exception {
		// With nothing expected on port 1, send returns false and the reporter takes the
		// back-directory branch.
		System.setProperty("mail.smtp.port", "1");
		// z.zip is two hours old and a.zip one hour, so z.zip is oldest by time though its name
		// sorts last. Only z.zip going shows the cleanup goes by age, not by name.
		File oldest = backupOf(3, 7200000, "z.zip");
		File older = backupOf(2, 3600000, "a.zip");
		File record = record();
		List<String> paths = lines(record);
		new CrashReporter(new MailSender(), manager(), ADDRESS).execute();
		assertFalse(record.exists());
		for (String path : paths)
			assertFalse(new File(path).exists());
		assertFalse(oldest.exists());
		assertTrue(older.exists());
		// The reporter's new zips are named with digits and dashes only, which this filter uses to
		// tell them from the prepared backups.
		File[] zips = new File(storage(), "bluesky/backdir").listFiles((dir, name) -> name.matches("[-\\d]+\\.zip"));
		assertEquals(Arrays.asList("device.info", "logo.info", "old.log"), entries(zips[0]));
		// a second unsent report in the same minute keeps the first zip
		record();
		new CrashReporter(new MailSender(), manager(), ADDRESS).execute();
		// Two digit-named zips mean the second report got its own name rather than replacing the
		// first.
		assertEquals(2, new File(storage(), "bluesky/backdir").listFiles((dir, name) -> name.matches("[-\\d]+\\.zip")).length);
	}

	/**
	 * Returns a zip's entry names in the order ZipFile enumerates them.
	 */
	private static List<String> entries(File zip) throws Exception {
		ZipFile file = new ZipFile(zip);
		List<String> names = new ArrayList<>();
		for (ZipEntry entry : Collections.list(file.entries()))
			names.add(entry.getName());
		file.close();
		return names;
	}

	@Test
	public void unsentLogReportIsZippedAndOnlyTheLiveLogStays() throws Exception {
		System.setProperty("mail.smtp.port", "1");
		File live = new File(storage(), "bluesky/logs/live.log");
		File old = new File(live.getParentFile(), "old.log");
		live.getParentFile().mkdirs();
		live.createNewFile();
		old.createNewFile();
		// live.log is passed as the file to keep. After the failed send, old.log is removed and
		// live.log stays, though both went into the zip.
		LogReporter logReporter = new LogReporter(new MailSender(), manager(), new ReportBuilder(RuntimeEnvironment.getApplication()),
		        "bluesky/logs", "log", ADDRESS, live.getPath());
		logReporter.execute();
		assertTrue(live.exists());
		assertFalse(old.exists());
		File[] zips = new File(storage(), "bluesky/backdir").listFiles();
		assertEquals(1, zips.length);
		List<String> names = entries(zips[0]);
		// The info files lead the zip. The logs are checked only as a set, since a folder listing
		// has no fixed order.
		assertEquals(Arrays.asList("device.info", "logo.info"), names.subList(0, 2));
		assertTrue(names.containsAll(Arrays.asList("live.log", "old.log")));
		// A second failed run adds a second zip rather than overwriting the first.
		logReporter.execute();
		assertEquals(2, new File(storage(), "bluesky/backdir").listFiles().length);
	}

	@Test
	public void zipReportDeletesWhatWasMailedAndKeepsWhatWasNot() throws Exception {
		// An empty backup: the first run fails on port 1 and must keep it. The second run, against
		// GreenMail, mails it as the only attachment and deletes it.
		File backup = backupOf(0, 0, "2026-01-01-10-00.zip");
		System.setProperty("mail.smtp.port", "1");
		new ZipReporter(new MailSender(), manager(), "bluesky/backdir", ADDRESS).execute();
		assertTrue(backup.exists());

		// TestMail.start sets mail.smtp.port to the server's port, replacing the port 1 set above.
		GreenMail mail = TestMail.start();
		new ZipReporter(new MailSender(), manager(), "bluesky/backdir", ADDRESS).execute();
		assertTrue(mail.waitForIncomingEmail(10000, 1));
		assertEquals(Collections.singletonList(backup.getName()), TestMail.attachments(mail.getReceivedMessages()[0]));
		assertFalse(backup.exists());
		mail.stop();
	}

	@Test
	public void clearCacheRemovesTheTrackersFolder() throws Exception {
		backupOf(0, 0, "kept.zip");
		// The service is driven by hand: onCreate with the app, then a Bundle whose KEY_CMD is
		// CLEAR_CACHE. The folder's removal is polled, since it need not be done when startService
		// returns.
		VobileService service = new VobileService();
		service.onCreate(RuntimeEnvironment.getApplication());
		Bundle bundle = new Bundle();
		bundle.putInt(VobileService.KEY_CMD, VobileService.CLEAR_CACHE);
		service.startService(bundle);
		File bluesky = new File(storage(), "bluesky");
		await(() -> !bluesky.exists());
		service.onDestroy();
	}
}
