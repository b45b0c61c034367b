package com.seltetec.tracker;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * The text of one crash: the thread's name and the full stack trace with its causes.
 */
public class CrashPacket {

	private final Thread thread;
	private final Throwable throwable;

	public CrashPacket(Thread thread, Throwable throwable) {
		this.thread = thread;
		this.throwable = throwable;
	}

	public String getCallStackTrace() {
		StringWriter writer = new StringWriter();
		PrintWriter pw = new PrintWriter(writer);
		pw.print("Exception in thread \"" + thread.getName() + "\" ");
		throwable.printStackTrace(pw);
		pw.close();
		return writer.toString();
	}
}
