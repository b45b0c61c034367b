/*
 * Dumps logcat output once on a background-priority thread and feeds each line to Logger.l, which
 * drops it when no handler is set; constructed with false, run returns at once.
 */
package com.seltetec.tracker;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.atomic.AtomicBoolean;

public class LogCatReader implements Runnable {
	private AtomicBoolean runable = new AtomicBoolean(true);
	private boolean openLogcat = true;

	public LogCatReader(boolean openLogcat) {
		this.openLogcat = openLogcat;
	}

	public void stop() {
		this.runable.set(false);
	}

	@Override
	public void run() {
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		if (!this.openLogcat)
			return;

		String[] cmds = { "logcat", "-d", "dalvikvm" };
		Process process;
		try {
			process = Runtime.getRuntime().exec(cmds);
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line = null;
			// The -d flag makes logcat exit after dumping, so readLine reaches end of stream;
			// stop() ends the loop early only between lines.
			while (this.runable.get() && (line = bufferedReader.readLine()) != null)
				Logger.l(line);

			bufferedReader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
