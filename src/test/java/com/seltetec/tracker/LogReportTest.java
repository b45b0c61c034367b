/*
 * Starts the real app against GreenMail and presses Back. The mail must go to the configured
 * address with the device info, logo info and day log, and afterwards the logo info is gone and
 * only the live day log is left.
 */
package com.seltetec.tracker;

import com.icegreen.greenmail.util.GreenMail;

import java.io.File;
import java.util.Arrays;

import javax.mail.internet.MimeMessage;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LogReportTest extends AppTestBase {

	@Test
	public void backMailsTheLogsAndKeepsTheLiveDayLog() throws Exception {
		GreenMail mail = TestMail.start();
		launch().onBackPressed();
		assertTrue(mail.waitForIncomingEmail(10000, 1));
		MimeMessage message = mail.getReceivedMessages()[0];
		assertEquals("reports@mail.example", message.getAllRecipients()[0].toString());
		assertEquals(Arrays.asList("device.info", "logo.info", dayLog().getName()), TestMail.attachments(message));
		// The logo info may be removed after the mail arrives, hence the poll.
		await(() -> !new File(storage(), "bluesky/info/logo.info").exists());
		assertTrue(lines(dayLog()).stream().anyMatch(l -> l.endsWith("->i[MainActivity]:onBackPressed")));
		// Old logs are gone; only today's log for this process remains in the folder.
		assertArrayEquals(new File[] { dayLog() }, new File(storage(), "bluesky/logs").listFiles());
		mail.stop();
	}
}
