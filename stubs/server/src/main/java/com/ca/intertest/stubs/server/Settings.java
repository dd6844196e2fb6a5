/*
 * Stand-in for the remote debug server, written from the plug-in's side of the protocol.
 */
package com.ca.intertest.stubs.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Stand-in for the remote debug server, written from the plug-in's side of the protocol:
 * its settings file (ports on loopback, the one accepted user and password, where the sample
 * listings are).
 */
public class Settings {

	private final Properties properties = new Properties();
	private final File folder;

	public Settings(File file) throws IOException {
		folder = file.getAbsoluteFile().getParentFile();
		try (InputStream in = new FileInputStream(file)) {
			properties.load(in);
		}
	}

	public String get(String key) {
		String value = properties.getProperty(key);
		if (value == null) {
			throw new IllegalArgumentException("Setting " + key + " missing"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return value.trim();
	}

	/** @return the setting, the default when it is missing */
	public String getOrDefault(String key, String value) {
		return properties.getProperty(key, value);
	}

	public int getInt(String key) {
		return Integer.parseInt(get(key));
	}

	/** Changes a setting (the tests take free ports). */
	public void set(String key, String value) {
		properties.setProperty(key, value);
	}

	/** @return the path of the setting, relative paths taken from the settings file's folder */
	public File getFile(String key) {
		File file = new File(get(key));
		return file.isAbsolute() ? file : new File(folder, get(key));
	}

	public boolean accepts(String user, String password) {
		return get("user").equals(user) && get("password").equals(password); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
