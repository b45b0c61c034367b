package com.seltetec.tracker.sender;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends mail through SMTP, logged in as one user. The server is a setting: JavaMail's mail.smtp.*
 * properties (mail.smtp.host, mail.smtp.port), read from the system properties.
 */
public class MailBox {

	private final String user;
	private final String password;

	public MailBox(String user, String password) {
		this.user = user;
		this.password = password;
	}

	public void sendMail(String subject, String from, String to, Multipart content) throws MessagingException {
		Properties props = new Properties(System.getProperties());
		props.setProperty("mail.smtp.auth", "true");
		MimeMessage message = new MimeMessage(Session.getInstance(props));
		message.setFrom(new InternetAddress(from));
		message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
		message.setSubject(subject);
		message.setContent(content);
		Transport.send(message, user, password);
	}
}
