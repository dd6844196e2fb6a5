/*
 * Tests how the COBOL, assembler and PL/I listing scanners tell code lines from comment lines and
 * from headings, messages and blank lines. The helper check takes one code line, one comment line
 * and any number of lines that must count as neither, and checks that getSourceSegment cuts those
 * last lines at the scanner's source offset. The PL/I test runs check again after setScantype(1)
 * switches it to the second layout.
 */
package com.ca.intertest.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/**
 * The comment/code decisions of the scanners on lines of each listing layout (as BuildListing
 * writes them: no ASA byte).
 */
public class ScanSourceTest {

	/**
	 * A comment line must pass isExecuteCode as well as isCommentLine, so the comment line is
	 * checked against both calls.
	 */
	private static void check(IScanSource scanner, String code, String comment, String... others) {
		assertTrue(scanner.isExecuteCode(code));
		assertFalse(scanner.isCommentLine(code));
		assertTrue(scanner.isExecuteCode(comment));
		assertTrue(scanner.isCommentLine(comment));
		for (String other : others) {
			assertFalse(other, scanner.isExecuteCode(other));
			assertFalse(other, scanner.isCommentLine(other));
			// A line no longer than the offset must give an empty segment, as the empty line in
			// the COBOL case does.
			assertEquals(other.length() <= scanner.getSourceOffset() ? "" : other.substring(scanner.getSourceOffset()), //$NON-NLS-1$
					scanner.getSourceSegment(other));
		}
	}

	@Test
	public void cobol() {
		IScanSource scanner = new scanCOBOL("");
		check(scanner, "  000012                    MOVE 'HELLO' TO WS-NAME",
				"  000003               * SAMPLE PROGRAM",
				"  LineID  PL SL  ----+-*A-1-B--+----2",
				" * Statistics for COBOL program HELLOCOB:",
				"==000012==> IGYPS2121-S \"X\" was not defined",
				"");
		assertTrue(scanner.isCommentLine("  000004               /"));
		assertTrue(scanner.isExecuteCode("  000005"));
		// The prefix is 17 characters (2 spaces, 6 digits, 9 spaces), and the text after it must
		// come back with its leading blanks kept.
		assertEquals("           MOVE 'HELLO' TO WS-NAME", scanner.getSourceSegment("  000012         " + "           MOVE 'HELLO' TO WS-NAME"));
		// Words are upper-cased ("move" gives "MOVE"), and the quoted literal stays one token.
		assertEquals(Arrays.asList("MOVE", "'HELLO'", "TO", "WS-NAME"), scanner.getStringTokens("move 'HELLO' TO WS-NAME"));
	}

	@Test
	public void assembler() {
		IScanSource scanner = new scanASM("");
		check(scanner, "000004 4111 0001            00001     5          LA    1,1(,1)",
				"                                      2 *        SAMPLE PROGRAM",
				"  Loc  Object Code    Addr1 Addr2  Stmt  Source Statement",
				"00000E 0000",
				"    No Statements Flagged in this Assembly");
		assertTrue(scanner.isCommentLine("                                     12+.* MACRO COMMENT"));
		// The segment starts at the label after the statement number, with the object code and
		// address columns dropped.
		assertEquals("LOOP     BR    14", scanner.getSourceSegment("00000C 07FE                           7 LOOP     BR    14"));
	}

	@Test
	public void pliLayouts() {
		scanPLI scanner = new scanPLI("");
		check(scanner, "       7.0  1       COUNT = COUNT + 1;",
				"       1.0        /* SAMPLE PROGRAM */",
				" Line.File LV NT",
				" No messages of severity W and above were produced for this compilation.");
		scanner.setScantype(1);
		check(scanner, "     12   1  1 COUNT = COUNT + 1;",
				"     11   1  1 /* A COMMENT */",
				"   STMT LEV NT",
				"                  + 1;");
		// layout 1 prints comments between statements without a statement number
		assertTrue(scanner.isCommentLine("                /* BETWEEN */"));
		// The qualified name stays one token, and the equals sign is a token of its own.
		assertEquals(Arrays.asList("REC.NAME", "=", "'A'"), scanner.getStringTokens("rec.name = 'A'"));
	}
}
