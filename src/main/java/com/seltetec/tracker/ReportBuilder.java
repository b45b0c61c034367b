/*
 * Gathers device, package and process information into text files under bluesky/info in the
 * storage directory and returns their paths for a report. build is the entry point: it writes
 * device.info once, rewrites logo.info with package metadata, a time token and the error name, and
 * for an OutOfMemoryError also writes a dumpsys meminfo capture. Shell commands are read from
 * standard output, line by line.
 */
package com.seltetec.tracker;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.seltetec.stroge.StorageManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class ReportBuilder {
	private final Context context;
	private StorageManager manager = null;

	public ReportBuilder(Context context) {
		this.context = context;
		manager = new StorageManager(context);
	}

	/**
	 * Produces key=value lines: package, versionName and versionCode, then one line per manifest
	 * meta-data entry, using each value's toString.
	 */
	public String getMetaData() {

		StringBuilder sbd = new StringBuilder();

		push(sbd, "package", this.context.getPackageName());

		PackageManager pm = this.context.getPackageManager();
		ApplicationInfo appi = null;
		try {
			PackageInfo packageInfo = pm.getPackageInfo(this.context.getPackageName(), 0);
			push(sbd, "versionName", packageInfo.versionName + "");
			push(sbd, "versionCode", packageInfo.versionCode + "");
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		try {
			appi = pm.getApplicationInfo(this.context.getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		Bundle bundle = appi.metaData;

		// With no meta-data in the manifest the bundle is null, and only the package and version
		// lines are returned.
		if (bundle == null)
			return sbd.toString();

		for (String key : bundle.keySet())
			push(sbd, key, bundle.get(key).toString());

		return sbd.toString();
	}

	public String getVMInfo() {
		// The -n 1 option makes top print one snapshot and exit, so the read loop ends.
		return exec("/system/bin/top -n 1");
	}

	private void push(StringBuilder sbd, String key, String data) {
		sbd.append(key);
		sbd.append('=');
		sbd.append(data);
		sbd.append('\n');
	}

	/**
	 * The array form hands each argument to the process as is, while the String overload below
	 * lets Runtime.exec split the command on whitespace. Both return standard output with a
	 * newline after each line, keeping whatever was read before an IOException.
	 */
	private String exec(String[] cmds) {
		StringBuilder output = new StringBuilder();
		Process process;
		try {
			process = Runtime.getRuntime().exec(cmds);
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line = null;
			while ((line = bufferedReader.readLine()) != null) {
				output.append(line);
				output.append('\n');
			}
			bufferedReader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return output.toString();
	}

	private String exec(String cmd) {
		StringBuilder output = new StringBuilder();
		Process process;
		try {
			process = Runtime.getRuntime().exec(cmd);
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line = null;
			while ((line = bufferedReader.readLine()) != null) {
				output.append(line);
				output.append('\n');
			}
			bufferedReader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return output.toString();
	}

	/**
	 * Reads every public static field of Build, so get(null) needs no instance; a host such as
	 * Robolectric adds instance fields, which are passed over. An access failure
	 * ends the loop and keeps the lines pushed so far.
	 */
	public String getDevceinfo() {
		StringBuilder sbd = new StringBuilder();
		Class<?> cls = Build.class;
		try {
			for (Field f : cls.getFields())
				if (Modifier.isStatic(f.getModifiers()))
					push(sbd, f.getName(), f.get(null).toString());
		} catch (IllegalArgumentException e) {

		} catch (IllegalAccessException e) {

		}
		return sbd.toString();
	}

	// dumpsys meminfo
	public String collectMemInfo() {

		// Passing this process's pid limits dumpsys meminfo to the app itself.
		List<String> commandLine = new ArrayList<String>();
		commandLine.add("dumpsys");
		commandLine.add("meminfo");
		commandLine.add(Integer.toString(android.os.Process.myPid()));
		return exec(commandLine.toArray(new String[commandLine.size()]));

	}

	/**
	 * With rewrite false an existing file is kept, so device.info is written once and reused,
	 * while logo.info is rewritten on each build. The File is returned even when writing failed.
	 */
	private File convert(String fileName, String content, boolean rewrite) {
		File dir = new File(manager.getDir(), "bluesky/info");
		dir.mkdirs();
		File file = new File(dir, fileName);
		if (!file.exists() || rewrite) {
			try {
				FileOutputStream fos = new FileOutputStream(file);
				// getBytes uses the platform default charset.
				fos.write(content.getBytes());
				fos.flush();
				fos.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return file;
	}

	public List<String> build(String error) {
		List<String> paths = new LinkedList<String>();
		// device.info

		paths.add(convert("device.info", getDevceinfo(), false).getPath());

		StringBuilder metaLog = new StringBuilder(getMetaData());

		Date date = new Date();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
		String timeToken = format.format(date);
		push(metaLog, "timetoken", timeToken);
		push(metaLog, "logfor", error);
		paths.add(convert("logo.info", metaLog.toString(), true).getPath());

		// equalsIgnoreCase makes the match case-blind, so outofmemoryerror also triggers the dump;
		// the time token in the name, OutOfMemoryError[yyyy-MM-dd-HH-mm-ss].info, gives captures
		// in different seconds different files.
		if ("OutOfMemoryError".equalsIgnoreCase(error)) {
			paths.add(convert("OutOfMemoryError[" + timeToken + "].info", collectMemInfo(), true)
			        .getPath());
		}
		if ("NullPointerException".equalsIgnoreCase(error)){
			
		}
		
		// A LinkedList is returned so callers can append more paths.
		return paths;
	}

}
