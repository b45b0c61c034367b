package com.seltetec.tracker;

import java.io.File;
import java.util.Comparator;

/**
 * Puts the oldest file first, by last modification time.
 */
public class FileComparator implements Comparator<File> {

	@Override
	public int compare(File lhs, File rhs) {
		return Long.compare(lhs.lastModified(), rhs.lastModified());
	}
}
