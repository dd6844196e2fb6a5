package com.ca.intertest.tools;

/**
 * The columns of a COBOL compiler listing. Source lines sit under the heading
 * <pre>
 *   LineID  PL SL  ----+-*A-1-B--+----2----+----3----+----4----+----5----+----6----+----7-|--+----8
 *   000012               MOVE 'A' TO WS-NAME.
 * </pre>
 * with the 6-digit line number (the statement number) in columns 2-7 and source column 1 at
 * column 17 (0-based, after the ASA byte is dropped).
 */
public class scanCOBOL implements IScanSource {

	private static final String REGEX = "[\\w\\+\\-*=()]+|('[\\w\\s,.+-=()#@;:?%!&<>\"*!/$]+')"; //$NON-NLS-1$
	private static final int NUMBER = 2;
	private static final int NUMBER_END = 8;
	private static final int SOURCE = 17;
	/** source columns 1-72: sequence, indicator, areas A and B */
	private static final int LENGTH = 72;
	/** the indicator area, source column 7 */
	private static final int INDICATOR = SOURCE + 6;

	/**
	 * @param cobolType the compiler version code (gt_m_cty); the layout is the same for all
	 */
	public scanCOBOL(String cobolType) {
	}

	/**
	 * @return the line number of a source line, -1 for any other line
	 */
	int number(String line) {
		// The line needs the full 6-character field, followed by a blank when it goes on. A
		// 7-digit run such as "0000123" is therefore rejected.
		if (line.length() < NUMBER_END || (line.length() > NUMBER_END && line.charAt(NUMBER_END) != ' '))
			return -1;
		for (int i = NUMBER; i < NUMBER_END; i++) {
			if (!Character.isDigit(line.charAt(i)))
				return -1;
		}
		// Leading zeros are allowed: "000012" gives 12.
		return Integer.parseInt(line.substring(NUMBER, NUMBER_END));
	}

	/**
	 * A comment has '*' or '/' in the indicator area.
	 */
	@Override
	public boolean isCommentLine(String line) {
		// INDICATOR is column 23 (source column 7). A line that ends before it is not a comment.
		return number(line) >= 0 && line.length() > INDICATOR
				&& (line.charAt(INDICATOR) == '*' || line.charAt(INDICATOR) == '/');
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
