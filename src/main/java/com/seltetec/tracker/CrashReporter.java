package com.seltetec.tracker;

import com.seltetec.stroge.StorageManager;
import com.seltetec.tracker.sender.Sender;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

/**
 * Sends the files that each crash record of CrashRecorder lists, one path a line. Sent files are
 * deleted; unsent ones are zipped into the back directory. The record is removed either way.
 */
public class CrashReporter extends Reporter {

	private final String url;

	public CrashReporter(Sender sender, StorageManager manager, String url) {
		super(sender, manager);
		this.url = url;
	}

	@Override
	public void execute() {
		File[] records = new File(manager.getDir(), CrashRecorder.dir).listFiles();
		if (records == null)
			return;
		for (File record : records) {
			List<String> paths;
			try {
				paths = Files.readAllLines(record.toPath());
			} catch (IOException e) {
				e.printStackTrace();
				continue;
			}
			if (sender.send(url, paths)) {
				clear(paths);
			} else {
				sendToBackDir(paths);
				freeMemory();
			}
			record.delete();
		}
	}
}
