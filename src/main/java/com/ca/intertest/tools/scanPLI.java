package com.ca.intertest.tools;

/**
 * The columns of a PL/I compiler listing, in one of two layouts chosen by the scan type:
 * <pre>
 * 0:  Line.File LV NT                     1:   STMT LEV NT
 *          12.0  1  1 DCL X FIXED BIN;          12   1  1 DCL X FIXED BIN;
 * </pre>
 * Layout 0 numbers every line ("line.file", the number before the dot counts) and starts source
 * column 1 at column 17; layout 1 numbers the first line of each statement in columns 0-6 and
 * starts the source at column 15 (0-based, after the ASA byte is dropped).
 */
public class scanPLI implements IScanSource {

	private static final String REGEX = "[\\w\\+\\-*=().]+|('[\\w\\+\\s-*=,]+')"; //$NON-NLS-1$
	/** by scan type: end of the number field, start of the source */
	private static final int[] NUMBER_END = { 10, 7 };
	private static final int[] SOURCE = { 17, 15 };
	/** source columns 1-72 */
	private static final int LENGTH = 72;

	private int scantype;

	/**
	 * @param plcType the compiler type (gt_m_plc); the layout comes from {@link #setScantype}
	 */
	public scanPLI(String plcType) {
	}

	/**
	 * @param scantype 0 for the line.file layout, 1 for the statement number layout; others are
	 *                 taken as 0
	 */
	public void setScantype(int scantype) {
		// Clamped so the array index in number() and getSourceOffset() is always 0 or 1.
		this.scantype = scantype == 1 ? 1 : 0;
	}

	/**
	 * @return the statement (layout 1) or line (layout 0) number of a source line, -1 for any
	 *         other line
	 */
	int number(String line) {
		int end = NUMBER_END[scantype];
		// The number field ends at column 10 (layout 0) or 7 (layout 1). It must be followed by a
		// blank when the line goes on.
		if (line.length() < end || (line.length() > end && line.charAt(end) != ' '))
			return -1;
		String number = line.substring(0, end).trim();
		if (scantype == 0) {
			int dot = number.indexOf('.');
			// Layout 0 needs a dot with digits after it: "12.0" gives 12, while "12" or "12."
			// gives -1.
			if (dot < 0 || !digits(number.substring(dot + 1)))
				return -1;
			number = number.substring(0, dot);
		}
		// An empty field, such as the unnumbered lines of layout 1, gives -1.
		return digits(number) ? Integer.parseInt(number) : -1;
	}

	private static boolean digits(String s) {
		if (s.length() == 0)
			return false;
		for (int i = 0; i < s.length(); i++) {
			if (!Character.isDigit(s.charAt(i)))
				return false;
		}
		return true;
	}

	/**
	 * A comment line starts with "/*"; in layout 1 it carries no statement number.
	 */
	@Override
	public boolean isCommentLine(String line) {
		if (!getSourceSegment(line).trim().startsWith("/*")) //$NON-NLS-1$
			return false;
		// A numbered line qualifies. So does an unnumbered one whose prefix before the source is
		// all blank, as in layout 1.
		return number(line) >= 0 || line.substring(0, SOURCE[scantype]).trim().length() == 0;
	}

	@Override
	public boolean isExecuteCode(String line) {
		return number(line) >= 0;
	}

	@Override
	public String getLineRegex() {
		return REGEX;
	}

	@Override
	public int getSourceOffset() {
		return SOURCE[scantype];
	}

	@Override
	public int getSourceLength() {
		return LENGTH;
	}
}
