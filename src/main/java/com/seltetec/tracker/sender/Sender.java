package com.seltetec.tracker.sender;

import java.util.List;

/**
 * Sends a list of files to an address; send returns whether they arrived.
 */
public interface Sender {

	void prepare();

	boolean send(String url, List<String> paths);

	void shutdown();
}
