/*
 * Replacement for the outside package com.ca.testingtools, written from the plug-in's callers.
 */
package com.ca.testingtools.core;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.eclipse.swt.widgets.Display;

import com.ca.testingtools.common.TTException;
import com.ca.testingtools.ui.dialogs.LogonDialog;

/**
 * A web server reached over HTTP at host:port, with the user and password sent with requests.
 */
public class TTServer {

	private String name;
	private String hostname;
	private int port;
	private String user;
	private String password;
	private boolean savepassword;
	/** true once the caller has had the credentials accepted (setUserDialog) */
	private boolean userDialog;

	public TTServer(String name, String hostname, String port, String password) {
		this.name = name;
		this.hostname = hostname;
		this.port = Integer.parseInt(port.trim());
		this.password = password;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	String getHostname() {
		return hostname;
	}

	public void setHostname(String hostname) {
		this.hostname = hostname;
	}

	int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	String getPassword() {
		return password;
	}

	/**
	 * @param password the password in plain text
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	public boolean isSavepassword() {
		return savepassword;
	}

	public void setUserDialog(boolean userDialog) {
		this.userDialog = userDialog;
	}

	/**
	 * Returns the credentials already accepted, or asks the user for them (logon dialog on the
	 * display's thread) when none were accepted yet or no user is set.
	 *
	 * @return the user id
	 * @throws TTException when the user cancels the logon dialog
	 */
	public String getLogonUser() throws TTException {
		if (!userDialog || user == null || user.isEmpty()) {
			final LogonDialog[] dialog = new LogonDialog[1];
			final int[] result = new int[1];
			Display.getDefault().syncExec(() -> {
				dialog[0] = new LogonDialog(name, user, savepassword);
				result[0] = dialog[0].open();
			});
			if (result[0] != LogonDialog.OK) {
				throw new TTException("Logon to " + name + " cancelled");
			}
			user = dialog[0].getUser();
			password = dialog[0].getPassword();
			savepassword = dialog[0].isSavepassword();
		}
		return user;
	}

	/**
	 * The password enciphered with the user id as key: each UTF-8 byte of the password is
	 * XORed with the byte at the same position (modulo 32) of the SHA-256 digest of the UTF-8
	 * user id, and the result is written as upper-case hex, two digits a byte.
	 *
	 * @return the enciphered password, "" when there is none
	 */
	public String getEPassword() {
		if (password == null) {
			return "";
		}
		byte[] key;
		try {
			key = MessageDigest.getInstance("SHA-256")
					.digest((user == null ? "" : user).getBytes(StandardCharsets.UTF_8));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
		StringBuilder hex = new StringBuilder();
		byte[] plain = password.getBytes(StandardCharsets.UTF_8);
		for (int ix = 0; ix < plain.length; ix++) {
			hex.append(String.format("%02X", (plain[ix] ^ key[ix % key.length]) & 0xFF));
		}
		return hex.toString();
	}
}
