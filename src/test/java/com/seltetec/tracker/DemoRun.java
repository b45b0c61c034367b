package com.seltetec.tracker;

import com.icegreen.greenmail.util.GreenMail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.mail.internet.MimeMessage;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Starts the demo app as a device does: the manifest's Application, then MainActivity, with a
 * local SMTP server taking the reports. Back mails the log report. Not part of the test run:
 * mvn test -Dtest=DemoRun
 */
public class DemoRun extends AppTestBase {

	static GreenMail mail;

	@BeforeClass
	public static void startMailServer() {
		mail = TestMail.start();
	}

	@Test
	public void run() throws Exception {
		launch().onBackPressed();
		mail.waitForIncomingEmail(10000, 1);
		File out = new File("target/demo");
		out.mkdirs();
		int i = 0;
		for (MimeMessage message : mail.getReceivedMessages()) {
			OutputStream file = new FileOutputStream(new File(out, "mail" + ++i + ".eml"));
			message.writeTo(file);
			file.close();
		}
		Files.copy(dayLog().toPath(), new File(out, dayLog().getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		System.out.println("Day log: " + dayLog() + ", copied to " + out.getAbsolutePath());
		System.out.println(i + " mail(s) received, saved in " + out.getAbsolutePath());
		mail.stop();
	}
}
