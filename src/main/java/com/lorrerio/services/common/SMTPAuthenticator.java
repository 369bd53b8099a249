package com.lorrerio.services.common;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

/**
 * Hands the configured mail server user name and password to JavaMail when the SMTP server asks
 * for authentication.
 */
public class SMTPAuthenticator extends Authenticator {

	private final String userName;

	private final String password;

	public SMTPAuthenticator(String userName, String password) {
		this.userName = userName;
		this.password = password;
	}

	@Override
	protected PasswordAuthentication getPasswordAuthentication() {
		return new PasswordAuthentication(userName, password);
	}
}
