package com.seltetec.tracker;

import android.os.Process;

import com.example.crashreport.MainActivity;
import com.seltetec.stroge.StorageManager;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;

/**
 * The demo app as Android starts it: the manifest's Application prepares the tracker once a JVM,
 * so each test class that needs it runs in its own JVM with one test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	/** What reaches the default handler that was there before the app started. */
	static final List<Throwable> previous = new CopyOnWriteArrayList<>();

	@BeforeClass
	public static void setPreviousHandler() {
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> previous.add(e));
	}

	static MainActivity launch() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	static String storage() {
		return new StorageManager(RuntimeEnvironment.getApplication()).getDir();
	}

	static File dayLog() {
		String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		return new File(storage(), "bluesky/logs/" + day + "[" + Process.myPid() + "].log");
	}

	static List<String> lines(File file) throws Exception {
		return Files.readAllLines(file.toPath());
	}

	static void await(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 100 && !condition.call(); i++)
			Thread.sleep(100);
		assertTrue(condition.call());
	}
}
