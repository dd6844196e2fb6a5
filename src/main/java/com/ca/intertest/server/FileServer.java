/*
 * Models a file server that is started over FTP. startServer logs on with the credentials of the
 * InterTest server of the same name, fills placeholders in a stored JCL text, and submits that
 * text as a job through the host's JES interface. The JCL text is kept in the memento's text data
 * and falls back to a configuration preference when it is too short. A refused FTP logon clears
 * the user dialog on both this element and its InterTest server.
 */
package com.ca.intertest.server;

import com.ca.intertest.IntertestPlugin;
import com.ca.intertest.common.Messages;
import com.ca.intertest.tools.HexUtil;
import com.ca.intertest.tools.ITException;
import com.ca.intertest.tools.ITSecurityException;
import com.ca.testingtools.common.TTException;
import com.ca.testingtools.core.TTServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.regex.Matcher;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

public class FileServer extends ServerElement {

	private String JCL_stream = null;
	private Object data = null;

	public FileServer(IMemento child) {
		super(child);
		// The JCL text is read from the memento's text data, and changed is cleared so that
		// loading does not count as an edit.
		JCL_stream = child.getTextData();
		changed = false;
	}

	public FileServer(String name, String host, int port) {
		super(name, host, port, null);
		// Preferences live in the configuration scope under the plugin's node; the prefix joins
		// UUIDString with an underscore.
		store = new ScopedPreferenceStore(new ConfigurationScope(),
				"com.ca.intertest"); //$NON-NLS-1$
		this.name = name;
		this.hostname = host;
		this.port = port;
		prefix = UUIDString + "_"; //$NON-NLS-1$
		changed = false;
	}

	public void setChild(IMemento child) {
		super.setChild(child);
		// The JCL is written through getJCL_stream, so a too-short stored value is saved as the
		// configuration preference instead.
		child.putTextData(getJCL_stream());
	}

	/**
	 * Set inside the busy-indicator runnable and read after it returns: 0 means the job was
	 * submitted, SECURITY_FAILURE means a refused logon, and -1 means any other failure. text
	 * holds the matching message.
	 */
	private int reply;
	private String text;

	public String startServer() throws Exception, ITException {
		// The logon user is fetched before connecting, so the password has already been set from
		// the InterTest server when the runnable calls getPassword.
		final String userID = getLogonUser();
		final FTPClient ftp = new FTPClient();
		// The connect runs outside the runnable, so an IOException here leaves the method directly
		// instead of becoming an ITException.
		ftp.connect(hostname);
		// BusyIndicator.showWhile runs the runnable on the calling thread, so reply and text are
		// set by the time it returns.
		BusyIndicator.showWhile(Display.getDefault(), new Runnable() {
			public void run() {
				try {
					if (ftp.login(userID, getPassword())) {
						// quoteReplacement keeps a dollar sign or backslash in the user or
						// password from being read as a group reference. The user is trimmed and
						// upper-cased first, so " ab " becomes AB.
						String jclbuf = getJCL_stream().replaceAll(
								"%user%", Matcher.quoteReplacement(userID.trim().toUpperCase())); //$NON-NLS-1$
						jclbuf = jclbuf.replaceAll("%password%", //$NON-NLS-1$
								Matcher.quoteReplacement(getPassword()));
						jclbuf = jclbuf.replaceAll("%port%", //$NON-NLS-1$
								Integer.toString(port));
						jclbuf = jclbuf.replaceAll(Messages.FileServer_4,
								hostname);
						ftp.enterLocalPassiveMode();
						// SITE FILETYPE=JES makes the next store submit its data as a job rather
						// than write a data set.
						reply = ftp.site("FILETYPE=JES"); //$NON-NLS-1$
						if (!FTPReply.isPositiveCompletion(reply)) {
							ftp.disconnect();
							reply = -1;
							text = Messages.FileServer_6+ftp.getReplyString();
						} else if (!ftp.storeFile("JCL", new ByteArrayInputStream( //$NON-NLS-1$
								jclbuf.getBytes()))) {
							ftp.disconnect();
							reply = -1;
							text = Messages.FileServer_8+ftp.getReplyString();
						} else {
							String result[] = ftp.getReplyStrings();
							text = Messages.FileServer_9;
							// Only the first reply line is searched; the text after its first 250-
							// marker is trimmed and appended to the success message.
							int index = result[0].indexOf("250-"); //$NON-NLS-1$
							if (index >= 0) {
								text = text + result[0].substring(index + 4).trim();
							}
							ftp.disconnect();
							reply = 0;
						}
					} else {
						ftp.disconnect();
						resetUserDialog();
						// A refused logon clears the user dialog on this element and on the
						// matching InterTest server before the ITSecurityException is raised.
						reply = SECURITY_FAILURE;
						text = Messages.FileServer_11;
					}
				} catch (IOException e) {
					reply = -1;
					text = HexUtil.getErrorText(e);
				}
			}
		});
		if (reply == 0) {
			return text;
		} else if (reply == SECURITY_FAILURE) {
			throw new ITSecurityException(text);
		} else {
			throw new ITException(text);
		}
	}

	public boolean stopServer() {
		return true;
	}

	/*
	 * The logon of the matching InterTest server is reset too: it is the one getLogonUser asks.
	 */
	public void resetUserDialog() {
		super.resetUserDialog();
		ServerList.getInstance().getInterTestServerByName(getName()).setUserDialog(false);
	}

	public String getJCL_stream() {
		// A stored value shorter than three characters counts as missing, so a two-character text
		// is replaced by the JCL_stream configuration preference.
		if (JCL_stream == null || JCL_stream.length() < 3) {
			JCL_stream = IntertestPlugin.getConfigurationPreferences()
					.getString("JCL_stream"); //$NON-NLS-1$
		}
		return JCL_stream;
	}

	public void setJCL_stream(String jcl_stream) {
		this.JCL_stream = jcl_stream;
		changed = true;
	}

	public boolean isCICS_server() {
		return false;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	/*
	 * Takes the logon user and password from the matching InterTest server.
	 */
	public String getLogonUser() throws ITException {

		TTServer thisServer =ServerList.getInstance().getInterTestServerByName(this.getName());
			try {
				// Called for its effect on the InterTest server, and its return value is
				// discarded. The user, encrypted password and save flag are then read back from
				// that server.
				thisServer.getLogonUser();
			} catch (TTException e) {
				throw new ITException(e);
			}
		final String newUser = thisServer.getUser();
		setPassword(HexUtil.decryptPassword(newUser,thisServer.getEPassword()));
		this.setUser(newUser);
		this.setSavepassword(thisServer.isSavepassword());
		this.setUserDialog();

		return super.getLogonUser();
	}

	/**
	 * Kept apart from 0 and -1 so that startServer can tell a refused logon from other failures.
	 */
	public static final int SECURITY_FAILURE = -100;
}
