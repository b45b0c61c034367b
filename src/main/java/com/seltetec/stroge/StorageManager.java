package com.seltetec.stroge;

import android.content.Context;

/**
 * Tells where the tracker keeps its files: the app's own writable storage.
 */
public class StorageManager {

	private final Context context;

	public StorageManager(Context context) {
		this.context = context;
	}

	/**
	 * A normalized path with no trailing separator, so getDir() + "/a" and
	 * new File(getDir(), "a").getPath() give the same string.
	 */
	public String getDir() {
		return context.getFilesDir().getPath();
	}
}
