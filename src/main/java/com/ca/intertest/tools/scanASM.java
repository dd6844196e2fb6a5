package com.ca.intertest.tools;

/**
 * The columns of an assembler listing. Source lines sit under the heading
 * <pre>
 *   Loc  Object Code    Addr1 Addr2  Stmt  Source Statement
 * 000004 1BFF                          3 LOOP     SR    15,15
 * </pre>
 * with the location counter in columns 0-5, the object code from column 7, the statement number
 * right-aligned in columns 33-38 and source column 1 at column 40 (0-based, after the ASA byte is
 * dropped).
 */
public class scanASM implements IScanSource {

	private static final String REGEX = "[\\w\\+\\-*=().]+|('[\\w\\+\\s-*=,]+')"; //$NON-NLS-1$
	private static final int NUMBER = 33;
	private static final int NUMBER_END = 39;
	private static final int SOURCE = 40;
	private static final int LENGTH = 72;

	/**
	 * @param asmType the assembler type (gt_m_aty); the layout is the same for all
	 */
	public scanASM(String asmType) {
	}

	/**
	 * @return the statement number of a source line, -1 for any other line
	 */
	int number(String line) {
		// A line shorter than 39 characters cannot hold the statement field, so it is not a source
		// line.
		if (line.length() < NUMBER_END)
			return -1;
		// Trimming allows for the right alignment, so "     3" gives 3.
		String number = line.substring(NUMBER, NUMBER_END).trim();
		if (number.length() == 0)
			return -1;
		for (int i = 0; i < number.length(); i++) {
			// Any non-digit, including a blank between digits, rejects the line. That makes
			// headings and lines with text in these columns give -1.
			if (!Character.isDigit(number.charAt(i)))
				return -1;
		}
		return Integer.parseInt(number);
	}

	/**
	 * A comment has '*' or ".*" in source column 1.
	 */
	@Override
	public boolean isCommentLine(String line) {
		String source = getSourceSegment(line);
		// Only numbered source lines can be comments. An unnumbered line is never one, even with
		// '*' at the source start.
		return number(line) >= 0 && (source.startsWith("*") || source.startsWith(".*")); //$NON-NLS-1$ //$NON-NLS-2$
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
		return SOURCE;
	}

	@Override
	public int getSourceLength() {
		return LENGTH;
	}
}
