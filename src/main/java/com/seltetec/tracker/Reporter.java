package com.seltetec.tracker;

import com.seltetec.stroge.StorageManager;
import com.seltetec.tracker.contentproducer.ZipContentProducer;
import com.seltetec.tracker.sender.Sender;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.http.entity.ContentProducer;

/**
 * Base for reporters, with a back directory for unsent reports capped at MAX_CACHE_SIZE.
 */
public abstract class Reporter {
	protected final Sender sender;
	protected final StorageManager manager;
	private final static  long MAX_CACHE_SIZE = 5L * 1024 * 1024;
	public Reporter(Sender sender, StorageManager manager) {
		this.sender = sender;
		this.manager = manager;
	}

	public abstract void execute();

	/**
	 * Zips paths into the back directory. Names have minute resolution, so a second zip in the
	 * same minute gets a number after the minute. Sources are deleted only after the zip is written.
	 */
	protected void sendToBackDir(List<String> paths) {
		ContentProducer cp = new ZipContentProducer(paths);
		File dir = new File(manager.getDir(), "bluesky/backdir");
		dir.mkdirs();
		Date date = new Date();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm");
		File zip = new File(dir, format.format(date) + ".zip");
		for (int n = 1; zip.exists(); n++)
			zip = new File(dir, format.format(date) + "-" + n + ".zip");
		boolean success = false;
		try {
			cp.writeTo(new FileOutputStream(zip));
			success = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (success)
			clear(paths);
		else
			zip.delete();
	}
	
	protected void clear(List<String> paths) {

		for (String path : paths) {
			File file = new File(path);
			file.delete();
		}
	}

	/**
	 * Deletes files in FileComparator order until the total is at most 5 MiB. For example, with 3,
	 * 2 and 1 MiB (6 MiB total), only the first file in sort order is deleted.
	 */
	protected void freeMemory() {

		File dir = new File(manager.getDir(), "bluesky/backdir");
		File[] files = dir.listFiles();
		Arrays.sort(files, new FileComparator());
		long sum = 0;
		for (File f : files)
			sum += f.length();

		int i = 0;

		while (sum > MAX_CACHE_SIZE && i < files.length) {
			File f = files[i];
			// read the size before deleting, a deleted file reports length 0
			long size = f.length();
			f.delete();
			sum -= size;
			i++;
		}
	}
}
