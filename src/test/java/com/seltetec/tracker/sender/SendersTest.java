/*
 * Runs both senders on loopback against two small files. MailSender goes through GreenMail: one
 * mail, a text part, then one attachment per file. HttpSender goes through the JDK's HttpServer:
 * the posted body must be a zip of the files, and success rests on the reply's text.
 */
package com.seltetec.tracker.sender;

import com.icegreen.greenmail.util.GreenMail;
import com.seltetec.tracker.TestMail;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SendersTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Returns the two paths in a fixed order, device.info first, which the attachment and entry
	 * checks rely on.
	 */
	private List<String> files() throws Exception {
		File device = folder.newFile("device.info");
		Files.write(device.toPath(), "MODEL=x\n".getBytes());
		File log = folder.newFile("day.log");
		Files.write(log.toPath(), "a line\n".getBytes());
		return Arrays.asList(device.getPath(), log.getPath());
	}

	@Test
	public void mailSenderSendsOneMailWithTheTextAndEachFile() throws Exception {
		GreenMail mail = TestMail.start();
		assertTrue(new MailSender().send("reports@mail.example", files()));
		MimeMessage[] messages = mail.getReceivedMessages();
		assertEquals(1, messages.length);
		assertEquals("reports@mail.example", messages[0].getAllRecipients()[0].toString());
		MimeMultipart parts = (MimeMultipart) messages[0].getContent();
		// Three parts: the text body, then one part per file in list order.
		assertEquals(3, parts.getCount());
		assertEquals("Once write,Run forever!", parts.getBodyPart(0).getContent());
		assertEquals(Arrays.asList("device.info", "day.log"), TestMail.attachments(messages[0]));
		// Part 1 is device.info, so its content starts with what files() wrote.
		assertTrue(new String(parts.getBodyPart(1).getInputStream().readAllBytes()).startsWith("MODEL=x"));
		mail.stop();
	}

	@Test
	public void httpSenderPostsOneZipAndNeedsAnOkLine() throws Exception {
		List<String> entries = new ArrayList<>();
		String[] answer = { "OK" };
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Reads the request body as a zip and records each entry name, then answers 200 with
		// "received" and the current answer as the second line.
		server.createContext("/", exchange -> {
			ZipInputStream zip = new ZipInputStream(exchange.getRequestBody());
			for (ZipEntry entry; (entry = zip.getNextEntry()) != null;)
				entries.add(entry.getName());
			byte[] body = ("received\n" + answer[0] + "\n").getBytes();
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		});
		server.start();
		// Port 0 let the system choose a free port; the URL takes the one actually bound.
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/report";
		HttpSender sender = new HttpSender();
		sender.prepare();
		List<String> files = files();
		// With "OK" as the reply's second line, send returns true.
		assertTrue(sender.send(url, files));
		assertEquals(Arrays.asList("device.info", "day.log"), entries);
		answer[0] = "okay";
		// Both replies have status 200, so the false result here comes from the line reading
		// "okay" rather than "OK".
		assertFalse(sender.send(url, files));
		// Shutdown is paired with the prepare call made before the first send.
		sender.shutdown();
		server.stop(0);
	}
}
