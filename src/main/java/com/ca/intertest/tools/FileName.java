package com.ca.intertest.tools;

/**
 * Names a file on the server: its type (1 PDS, 2 PANDR2, 3 LIB, 4 USS, 5 DDN, 6 ENDEVOR, 7 SEQ;
 * see IConstants.FILE_TYPES) and its data set name or path.
 */
public class FileName {

	private final byte filetype;
	private final String dsn;

	public FileName(byte filetype, String dsn) {
		this.filetype = filetype;
		// A null name is stored as "", so getDSN never returns null.
		this.dsn = dsn == null ? "" : dsn; //$NON-NLS-1$
	}

	/**
	 * @return the data set name or path, "" if none
	 */
	public String getDSN() {
		return dsn;
	}

	public byte getFiletype() {
		return filetype;
	}
}
