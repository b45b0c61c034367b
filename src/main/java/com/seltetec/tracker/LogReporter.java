/*
 * Uploads the files of one directory under storage together with freshly built report files. On
 * success every listed file except the one at path is deleted. On failure they are zipped into
 * bluesky/backdir and deleted once the zip is written, then freeMemory trims that directory.
 */
package com.seltetec.tracker;

import com.seltetec.stroge.StorageManager;
import com.seltetec.tracker.contentproducer.ZipContentProducer;
import com.seltetec.tracker.sender.Sender;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.http.entity.ContentProducer;

public class LogReporter extends Reporter {
	public LogReporter(Sender sender, StorageManager manager, ReportBuilder builder, String dir, String error,
	        String url, String path) {
		super(sender, manager);
		this.builder = builder;
		this.error = error;
		this.dir = dir;
		this.url = url;
		this.path = path;
	}

	private String path = null;
	private String error = null;
	private String dir = null;
	private String url = null;
	private ReportBuilder builder = null;

	@Override
	public void execute() {
		File filedir = new File(manager.getDir(), dir);
		// A missing or empty directory means nothing to report, so no report files are built.
		if (!filedir.exists() || !filedir.isDirectory() || filedir.list().length == 0)
			return;
		List<String> paths = builder.build(error);
		for (File f : filedir.listFiles())
			paths.add(f.getPath());
		boolean success = sender.send(url, paths);
		if (success) {
			// Removal matches by string equality, so the file at path is spared only if its entry
			// is spelled exactly as that string.
			paths.remove(path);
			clear(paths);
		} else {
			sendToBackDir(paths, path);
			freeMemory();
		}

	}

	/**
	 * Unlike the inherited method, names the zip to the second, with -1, -2 and so on appended
	 * while a name is taken.
	 */
	private void sendToBackDir(List<String> paths, String path) {
		ContentProducer cp = new ZipContentProducer(paths);
		File dir = new File(manager.getDir(), "bluesky/backdir");
		dir.mkdirs();
		Date date = new Date();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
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
		if (success) {
			paths.remove(path);
			clear(paths);
		} else
			zip.delete();
	}
}
