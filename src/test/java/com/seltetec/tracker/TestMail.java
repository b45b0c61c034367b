package com.seltetec.tracker;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

import java.util.ArrayList;
import java.util.List;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * A GreenMail SMTP server on loopback, with MailBox pointed at it through the mail.smtp.* system
 * properties.
 */
public final class TestMail {

	public static GreenMail start() {
		GreenMail mail = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
		mail.setUser("tracker@mail.example", "YOUR_MAIL_PASSWORD");
		mail.start();
		System.setProperty("mail.smtp.host", "127.0.0.1");
		System.setProperty("mail.smtp.port", String.valueOf(mail.getSmtp().getPort()));
		return mail;
	}

	/** The file names of a report mail's parts after its text part. */
	public static List<String> attachments(MimeMessage message) throws Exception {
		MimeMultipart parts = (MimeMultipart) message.getContent();
		List<String> names = new ArrayList<>();
		for (int i = 1; i < parts.getCount(); i++)
			names.add(parts.getBodyPart(i).getFileName());
		return names;
	}
}
