/*
 * A plain holder, filled through setters and read by SendEmail.sendMail. host picks the SMTP
 * server unless a system property overrides it, and username and password answer the server's
 * login. No value is checked, so a null stays null until the send uses it.
 */
package com.example.investapp.util;

/**
 * One mail to send: the SMTP host and account, sender, recipient, subject and text.
 */
public class MailBean {
	private String host;
	private String username;
	private String password;
	private String from;
	/**
	 * Parsed with InternetAddress.parse, so it may hold several comma-separated addresses.
	 */
	private String to;
	private String subject;
	private String content;

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
