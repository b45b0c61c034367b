/*
 * Records a crash by generating report files through ReportBuilder and writing an index file that
 * lists their paths plus the given log path, one per line. The index goes into bluesky/crash under
 * the storage directory and is named by the crash time to the second, with a .dx suffix.
 */
package com.seltetec.tracker;

import android.content.Context;

import com.seltetec.stroge.StorageManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CrashRecorder implements Runnable {

	private final Context context;
	private final String error;
	private final String path;
	public final static String dir = "bluesky/crash";
	public CrashRecorder(Context context, String error,String path) {
		this.context = context;
		this.error = error;
		this.path  = path;
	}

	public void execute() {
		ReportBuilder builder = new ReportBuilder(this.context);
		List<String> paths = builder.build(error);
		// build returns a LinkedList, so appending the log path is allowed.
		paths.add(path);
		StorageManager manager = new StorageManager(this.context);
		File dest = new File(manager.getDir(), dir);
		dest.mkdirs();
		Date date = new Date();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

		File crash = new File(dest, format.format(date) + ".dx");
		try {
			PrintWriter pw = new PrintWriter(crash);
			for (String ph : paths)
				pw.println(ph);
			pw.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return;
	}

	@Override
	public void run() {
		execute();
	}
}
