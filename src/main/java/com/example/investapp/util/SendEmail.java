package com.example.investapp.util;

import java.util.Date;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends a MailBean over SMTP (JavaMail). The server is the bean's host on SMTP's default port,
 * unless the system properties mail.smtp.host / mail.smtp.port (and mail.smtp.auth) say otherwise,
 * e.g. a local SMTP server for runs and tests. Blocking: call it off the main thread.
 */
public class SendEmail {
	private static final String HOST = "mail.smtp.host";
	private static final String PORT = "mail.smtp.port";
	private static final String AUTH = "mail.smtp.auth";

	/**
	 * true when the server took the mail, false on any failure.
	 */
	public boolean sendMail(final MailBean mb) {
		Properties props = new Properties();
		props.put(HOST, System.getProperty(HOST, mb.getHost()));
		if (System.getProperty(PORT) != null) {
			props.put(PORT, System.getProperty(PORT));
		}
		props.put(AUTH, System.getProperty(AUTH, "true"));
		props.put("mail.smtp.connectiontimeout", "10000");
		props.put("mail.smtp.timeout", "10000");
		Session session = Session.getInstance(props, new Authenticator() {
			@Override
			protected PasswordAuthentication getPasswordAuthentication() {
				return new PasswordAuthentication(mb.getUsername(), mb.getPassword());
			}
		});
		try {
			MimeMessage msg = new MimeMessage(session);
			msg.setFrom(new InternetAddress(mb.getFrom()));
			msg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(mb.getTo()));
			msg.setSubject(mb.getSubject(), "UTF-8");
			msg.setText(mb.getContent(), "UTF-8");
			msg.setSentDate(new Date());
			Transport.send(msg);
			return true;
		} catch (MessagingException e) {
			e.printStackTrace();
			return false;
		}
	}
}
