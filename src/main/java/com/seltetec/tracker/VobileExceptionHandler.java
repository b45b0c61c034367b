/*
 * Buffers log lines in memory, writes them to a DataMirror file, and on an uncaught exception
 * appends the stack trace, writes it out, records a crash index, then passes the exception to the
 * handler it replaced. Threads get their own instance through clone, but all instances share the
 * static buffer and crash set, so lines from every thread land in one buffer in call order.
 */
package com.seltetec.tracker;

import android.content.Context;

import com.seltetec.stroge.DataMirror;

import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class VobileExceptionHandler implements Thread.UncaughtExceptionHandler {

	private static final int BUFFER_SIZE = 30 * 1024;
	private final Thread.UncaughtExceptionHandler defaultHandler;
	private final Context context;
	private final DataMirror dataMirror;
	private final DataMirror.Writer logWriter;
	private static final StringBuilder logBuffer = new StringBuilder();
	private final String server;

	public VobileExceptionHandler(Context context, Thread.UncaughtExceptionHandler handler, DataMirror dataMirror,
	        String server) {
		this.context = context;
		this.defaultHandler = handler;
		this.dataMirror = dataMirror;
		logWriter = dataMirror.writer();
		// Field initializers, format included, run before this body whatever their textual order,
		// so format is ready here.
		Date date = new Date();
		this.time = format.format(date);
		this.server = server;
	};

	public VobileExceptionHandler clone(Thread t) {
		return new VobileExceptionHandler(this.context, t.getUncaughtExceptionHandler(), this.dataMirror, this.server);
	}

	private long timeToken = 0;
	private String time = null;
	private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd:HH:mm:ss");

	/**
	 * Reformats the time at most once per 1000 ms per instance; timeToken starts at 0, so the
	 * first call always formats.
	 */
	private String printTime() {
		long now = System.currentTimeMillis();
		if (now - timeToken < 1000)
			return this.time;
		Date date = new Date();
		timeToken = now;
		this.time = this.format.format(date);
		return this.time;
	}

	public void log(String level, String tag, String msg) {

		synchronized (logBuffer) {
			// The length is checked before appending, so the buffer can exceed 30,720 chars by one
			// message. Once full, the call flushes the buffer, then appends.
			if (logBuffer.length() >= BUFFER_SIZE)
				flush();
			// For level v, tag MainActivity and message onCreate this builds the time followed by
			// ->v[MainActivity]:onCreate.
			logBuffer.append(printTime());
			logBuffer.append("->");
			logBuffer.append(level);
			logBuffer.append("[" + tag + "]:");
			logBuffer.append(msg);
			logBuffer.append("\n");
		}
	}

	public void flush() {
		synchronized (logBuffer) {
			// Called from log while the lock is already held; Java monitors are reentrant, so this
			// does not block. getBytes uses the default charset.
			this.logWriter.write(ByteBuffer.wrap(logBuffer.toString().getBytes()));
			logBuffer.replace(0, logBuffer.length(), "");
		}
	}

	void log(String msg) {
		synchronized (logBuffer) {
			if (logBuffer.length() >= BUFFER_SIZE)
				flush();
			logBuffer.append(printTime());
			logBuffer.append("->");
			logBuffer.append(msg);
			logBuffer.append('\n');
		}
	}

	private static Set<Integer> cacheSet = new HashSet<>();

	@Override
	public void uncaughtException(Thread t, Throwable e) {
		// The set of seen hash codes is static and shared by all instances, so a throwable already
		// recorded, e.g. one passed along a chain of these handlers, is only forwarded.
		if (cacheSet.contains(e.hashCode())) {
			if (defaultHandler != null)
				defaultHandler.uncaughtException(t, e);
			return;
		} else {
			cacheSet.add(e.hashCode());
		}
		try {
			// The stack trace is appended and flushed under the buffer's lock, so the crash log is
			// written as one block with the stack trace at its end.
			synchronized (logBuffer) {
				logBuffer.append(new CrashPacket(t, e).getCallStackTrace());
				logBuffer.append('\n');
				flush();
			}
			// Closes the file channel shared by every writer of this DataMirror, so later log
			// writes from any thread return without writing.
			logWriter.release();
			String error = e.getClass().getSimpleName();
			// Subclasses map to the base names that ReportBuilder.build checks for.
			if (e instanceof OutOfMemoryError) {
				error = "OutOfMemoryError";
			}
			if(e instanceof NullPointerException){
				error = "NullPointerException";
			}
			new CrashRecorder(this.context, error,this.dataMirror.getPath()).execute();
		} catch (Throwable any) {
			any.printStackTrace();
		}
		if (defaultHandler != null)
			defaultHandler.uncaughtException(t, e);
	}
}
