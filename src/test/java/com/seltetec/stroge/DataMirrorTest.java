/*
 * Checks DataMirror through its Writer. It covers the size cap, with the file cut down once it is
 * over the cap, writes dropped after close, and writes skipped without error when the file cannot
 * be opened.
 */
package com.seltetec.stroge;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class DataMirrorTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void pastItsMaximumTheFileIsCutToItsFirstFifthAndClosedWritesAreDropped() throws Exception {
		File file = new File(folder.getRoot(), "logs/day.log");
		DataMirror mirror = new DataMirror(file.getPath(), 100);
		DataMirror.Writer writer = mirror.writer();
		byte[] first = new byte[120];
		Arrays.fill(first, (byte) 'a');
		writer.write(ByteBuffer.wrap(first));
		assertEquals(120, file.length());
		// Traced: the file holds 120 bytes, over the 100-byte cap, so this write first cuts it to
		// 20 bytes (a fifth of 100) and then appends 10, giving 30.
		writer.write(ByteBuffer.wrap("0123456789".getBytes()));
		assertArrayEquals(("aaaaaaaaaaaaaaaaaaaa" + "0123456789").getBytes(), Files.readAllBytes(file.toPath()));
		mirror.close();
		writer.write(ByteBuffer.wrap("dropped".getBytes()));
		assertEquals(30, file.length());
	}

	@Test
	public void aMirrorThatCannotOpenItsFileSkipsWrites() throws Exception {
		// The parent is a plain file, so the log under it cannot be created; write, release and
		// close must still not throw.
		DataMirror mirror = new DataMirror(new File(folder.newFile("plain"), "day.log").getPath());
		DataMirror.Writer writer = mirror.writer();
		writer.write(ByteBuffer.wrap("skipped".getBytes()));
		writer.release();
		mirror.close();
	}
}
