package com.ca.intertest.tools;

/**
 * One CSECT of a composite load module: a row of the composite setup table. The text columns are
 * never null. The monitor name is the program under which the CSECT is monitored ("+" continues
 * the assembler CSECT above it); the symbolic file fields tell where its listing comes from.
 */
public class CSect {

	/**
	 * Every text field starts as "" and its setter maps null to "", so the getters never return
	 * null.
	 */
	private String csectName = ""; //$NON-NLS-1$
	private String monitorName = ""; //$NON-NLS-1$
	private String languageText = ""; //$NON-NLS-1$
	private String offset = ""; //$NON-NLS-1$
	private String length = ""; //$NON-NLS-1$
	private String comment = ""; //$NON-NLS-1$
	private boolean mainProgram;
	private boolean edit;
	private boolean symbolSynched;
	private String ddName = ""; //$NON-NLS-1$
	private String dsn = ""; //$NON-NLS-1$
	/**
	 * 0 until set; date is cyyddd and time is hhmmss.
	 */
	private int date;
	private int time;

	public CSect() {
	}

	public String getCSECTName() {
		return csectName;
	}

	public void setCSECTName(String name) {
		csectName = text(name);
	}

	public String getMonitorName() {
		return monitorName;
	}

	public void setMonitorName(String name) {
		monitorName = text(name);
	}

	/**
	 * @return the language as typed or received: "ASM", "COBOL" or "PLI" ("PL/I")
	 */
	public String getLanguageText() {
		return languageText;
	}

	public void setLanguage(String language) {
		// Trimmed and upper-cased, so " pli " is kept as "PLI" and getLanguage returns 'P'.
		languageText = text(language).trim().toUpperCase();
	}

	/**
	 * @return 'A' for assembler, 'C' for COBOL, 'P' for PL/I, '?' for any other language text
	 */
	public char getLanguage() {
		// A switch on a null String would throw, but languageText is never null.
		switch (languageText) {
		case "ASM": //$NON-NLS-1$
			return 'A';
		case "COBOL": //$NON-NLS-1$
			return 'C';
		case "PLI": //$NON-NLS-1$
		case "PL/I": //$NON-NLS-1$
			return 'P';
		default:
			return '?';
		}
	}

	/**
	 * @return the offset of the CSECT in the load module, in hex
	 */
	public String getOffset() {
		return offset;
	}

	public void setOffset(String offset) {
		this.offset = text(offset);
	}

	/**
	 * @return the length of the CSECT, in hex
	 */
	public String getLength() {
		return length;
	}

	public void setLength(String length) {
		this.length = text(length);
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = text(comment);
	}

	public boolean isMainProgram() {
		return mainProgram;
	}

	public void setMainProgram(boolean main) {
		mainProgram = main;
	}

	/**
	 * Marks the row as editable or not.
	 */
	public void setEdit(boolean edit) {
		// No getter reads this flag.
		this.edit = edit;
	}

	public boolean isSymbolSynched() {
		return symbolSynched;
	}

	public void setSymbolSynched(boolean synched) {
		symbolSynched = synched;
	}

	public String getDDName() {
		return ddName;
	}

	public void setDDName(String ddName) {
		this.ddName = text(ddName);
	}

	public String getDSN() {
		return dsn;
	}

	public void setDSN(String dsn) {
		this.dsn = text(dsn);
	}

	/**
	 * @return the date of the symbolic file member (cyyddd)
	 */
	public int getDate() {
		return date;
	}

	public void setDate(int date) {
		this.date = date;
	}

	/**
	 * @return the time of the symbolic file member (hhmmss)
	 */
	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}

	/**
	 * Every String setter goes through this, which keeps the text columns non-null.
	 */
	private static String text(String s) {
		return s == null ? "" : s; //$NON-NLS-1$
	}
}
