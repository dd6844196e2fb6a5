package com.ca.intertest.tools;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * A {@link FileName} with the options of one transfer, sent to the file server as the parameters
 * of a getfile or putfile request (see {@link #getParms()}), and the stream of its content.
 */
public class FileNameExtended extends FileName {

	/** request parameter names */
	private static final String TYPE = "type", DSN = "dsn", ASA = "asa", RECLENGTH = "lrecl", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			CR = "cr", STREAM = "stream", DELETE = "delete"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	private boolean asa;
	private int recLength;
	private boolean cr;
	private boolean stream;
	private boolean delete;
	private InputStream inputstream;

	public FileNameExtended(FileName file) {
		super(file.getFiletype(), file.getDSN());
	}

	/**
	 * Builds the name from request parameters such as the server returns with a file; parameters
	 * that are missing keep their defaults.
	 */
	public FileNameExtended(Map<String, Object> parms) {
		// A missing type gives 0. A type that is not a number throws NumberFormatException.
		super(parms.get(TYPE) == null ? 0 : Byte.parseByte(parms.get(TYPE).toString()),
				parms.get(DSN) == null ? "" : parms.get(DSN).toString()); //$NON-NLS-1$
		asa = flag(parms, ASA);
		cr = flag(parms, CR);
		stream = flag(parms, STREAM);
		delete = flag(parms, DELETE);
		// A missing lrecl leaves 0, which means the file's own record length.
		if (parms.get(RECLENGTH) != null)
			recLength = Integer.parseInt(parms.get(RECLENGTH).toString());
	}

	private static boolean flag(Map<String, Object> parms, String name) {
		// A missing flag or any text other than "true" (in any case) gives false.
		return parms.get(name) != null && Boolean.parseBoolean(parms.get(name).toString());
	}

	/**
	 * @return the request parameters: type, dsn, asa, lrecl (when set), cr, stream and delete
	 */
	public Map<String, Object> getParms() {
		// A new map is built on every call, so changing it does not change this name.
		Map<String, Object> parms = new HashMap<String, Object>();
		parms.put(TYPE, Byte.toString(getFiletype()));
		parms.put(DSN, getDSN());
		parms.put(ASA, Boolean.toString(asa));
		// lrecl is left out when it is 0 or negative, so the server keeps the file's own length.
		if (recLength > 0)
			parms.put(RECLENGTH, Integer.toString(recLength));
		parms.put(CR, Boolean.toString(cr));
		parms.put(STREAM, Boolean.toString(stream));
		parms.put(DELETE, Boolean.toString(delete));
		return parms;
	}

	/**
	 * @return the member of a "DSN(MEMBER)" name, "" when the name has none
	 */
	public String getMemberName() {
		String dsn = getDSN();
		int open = dsn.indexOf('(');
		// The search for ')' starts after '(', so a ')' that comes before '(' does not count.
		int close = dsn.indexOf(')', open + 1);
		// Example: "A.B( MEM )" gives "MEM"; "A.B" and "A.B(MEM" give "".
		return open < 0 || close < 0 ? "" : dsn.substring(open + 1, close).trim(); //$NON-NLS-1$
	}

	/** true to keep the ASA carriage-control byte at the front of each record */
	public void setASA(boolean asa) {
		this.asa = asa;
	}

	/** the record length to use, 0 for the file's own */
	public void setRecLength(int recLength) {
		this.recLength = recLength;
	}

	/** true to end each record with a line end */
	public void setCR(boolean cr) {
		this.cr = cr;
	}

	/** true to send the content unchanged as a byte stream */
	public void setStream(boolean stream) {
		this.stream = stream;
	}

	/** true to delete the file on the server after the transfer */
	public void setDelete(boolean delete) {
		this.delete = delete;
	}

	public InputStream getInputstream() {
		return inputstream;
	}

	public void setInputstream(InputStream inputstream) {
		this.inputstream = inputstream;
	}
}
