/*
 * Streams the listed files into one zip on the given output, one entry per path, named by the
 * file's base name. Two paths with the same base name make putNextEntry throw.
 */
package com.seltetec.tracker.contentproducer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.http.entity.ContentProducer;

/**
 * Writes one zip with an entry per file, named by the file's name.
 */
public class ZipContentProducer implements ContentProducer {

	private final List<String> paths;

	public ZipContentProducer(List<String> paths) {
		this.paths = paths;
	}

	@Override
	public void writeTo(OutputStream out) throws IOException {
		ZipOutputStream zip = new ZipOutputStream(out);
		for (String path : paths) {
			File file = new File(path);
			zip.putNextEntry(new ZipEntry(file.getName()));
			Files.copy(file.toPath(), zip);
			zip.closeEntry();
		}
		// Closing writes the zip's central directory and also closes the stream passed in.
		zip.close();
	}
}
