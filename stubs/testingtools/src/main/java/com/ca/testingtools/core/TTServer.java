/*
 * Replacement for the outside package com.ca.testingtools, written from the plug-in's callers.
 */
package com.ca.testingtools.core;

import java.nio.charset.StandardCharsets;

import org.eclipse.core.runtime.jobs.ILock;
import org.eclipse.core.runtime.jobs.Job;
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
			// a thread holding a lock has its syncExec run also while the display thread waits
			// for it (Job.join, as the plug-in's CAVHCONF check does)
			ILock lock = Job.getJobManager().newLock();
			lock.acquire();
			try {
				Display.getDefault().syncExec(() -> {
					dialog[0] = new LogonDialog(name, user, savepassword);
					result[0] = dialog[0].open();
				});
			} finally {
				lock.release();
			}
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
	 * The password enciphered with the user id as key, in the form the plug-in's
	 * HexUtil.decryptPassword(user, text) reads: each UTF-8 byte is XORed with the low byte of a
	 * 32-bit xorshift key stream seeded from an FNV-1a hash of the user id, and with the previous
	 * enciphered byte; the result is written as upper-case hex, two digits a byte.
	 *
	 * @return the enciphered password, "" when there is none
	 */
	public String getEPassword() {
		if (password == null || password.isEmpty()) {
			return "";
		}
		int state = 0x811C9DC5;
		if (user != null) {
			for (int ix = 0; ix < user.length(); ix++) {
				state ^= user.charAt(ix);
				state *= 0x01000193;
			}
		}
		if (state == 0) {
			state = 0x2545F491;
		}
		int chain = state & 0xFF;
		StringBuilder hex = new StringBuilder();
		for (byte plain : password.getBytes(StandardCharsets.UTF_8)) {
			state ^= state << 13;
			state ^= state >>> 17;
			state ^= state << 5;
			chain = (plain ^ state ^ chain) & 0xFF;
			hex.append(String.format("%02X", chain));
		}
		return hex.toString();
	}
}
