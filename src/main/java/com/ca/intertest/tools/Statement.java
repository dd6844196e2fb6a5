package com.ca.intertest.tools;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A node of a program's statement tree, read from the "statement" elements of its metadata:
 * {@code <statement type="VERB" statementnumber="12" linenumber="57" lastline="57" offset="0001A4"/>}.
 * A statement spans the 1-based listing lines line..lastline. The root is a NOOP that holds the
 * statements of the program as its children.
 */
public class Statement {

	/** an empty tree: it finds nothing */
	public static final Statement nullStatement = new Statement(StatementType.NOOP, 0, 0, 0);

	private final StatementType type;
	private final int statement;
	private final int line;
	private final int lastline;
	/** object-code offset in the program, -1 when the statement has none */
	private long offset = -1;
	private final List<Statement> children = new ArrayList<Statement>();

	/**
	 * Builds the tree rooted at a "statement" element.
	 */
	public Statement(Element element) {
		// A missing type makes a NOOP. A type name not in StatementType makes valueOf throw
		// IllegalArgumentException.
		type = element.hasAttribute("type") ? StatementType.valueOf(element.getAttribute("type")) : StatementType.NOOP; //$NON-NLS-1$ //$NON-NLS-2$
		statement = number(element, "statementnumber"); //$NON-NLS-1$
		line = number(element, "linenumber"); //$NON-NLS-1$
		// Without lastline, the statement spans just its first line.
		lastline = element.hasAttribute("lastline") ? number(element, "lastline") : line; //$NON-NLS-1$ //$NON-NLS-2$
		if (element.hasAttribute("offset")) //$NON-NLS-1$
			offset = Long.parseLong(element.getAttribute("offset"), 16); //$NON-NLS-1$
		// Only direct child elements named "statement" are taken. Text, comments and other
		// elements are skipped, and each child builds its own subtree.
		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element && "statement".equals(child.getNodeName())) //$NON-NLS-1$
				children.add(new Statement((Element) child));
		}
	}

	/**
	 * @param type      the kind of statement
	 * @param statement the compiler's statement number
	 * @param line      the first listing line (1-based)
	 * @param lastline  the last listing line
	 */
	public Statement(StatementType type, int statement, int line, int lastline) {
		this.type = type;
		this.statement = statement;
		this.line = line;
		this.lastline = lastline;
	}

	private static int number(Element element, String name) {
		String value = element.getAttribute(name);
		// getAttribute returns an empty string for a missing attribute, which becomes 0 here. Any
		// other non-numeric text throws NumberFormatException.
		return value.length() == 0 ? 0 : Integer.parseInt(value);
	}

	public StatementType getType() {
		return type;
	}

	public int getStatement() {
		return statement;
	}

	public int getLine() {
		return line;
	}

	public int getLastline() {
		return lastline;
	}

	/**
	 * @param filter the type wanted, null for all
	 * @return every statement below this one, at any depth, of the type wanted, in tree order
	 */
	public Statement[] getChildren(StatementType filter) {
		List<Statement> list = new ArrayList<Statement>();
		collect(filter, list);
		return list.toArray(new Statement[list.size()]);
	}

	private void collect(StatementType filter, List<Statement> list) {
		for (Statement child : children) {
			if (filter == null || child.type == filter)
				list.add(child);
			// A child is listed before its own children, so the result is depth-first pre-order.
			child.collect(filter, list);
		}
	}

	/**
	 * @return the first statement below this one whose lines hold the listing line, null if none
	 */
	public Statement hasLinenumber(int linenumber) {
		// The first match in tree order wins, so a parent whose lines enclose a child's line is
		// returned instead of that child.
		for (Statement child : getChildren(null)) {
			if (child.line <= linenumber && linenumber <= child.lastline)
				return child;
		}
		return null;
	}

	/**
	 * @return the first statement below this one with the statement number, null if none
	 */
	public Statement hasStatement(int number) {
		for (Statement child : getChildren(null)) {
			if (child.statement == number)
				return child;
		}
		return null;
	}

	/**
	 * @param offset a big-endian program offset (a call trace gives 4 bytes)
	 * @param filter the type wanted
	 * @return the statement of that type with the highest object-code offset not above offset,
	 *         null if none
	 */
	public Statement hasOffset(byte[] offset, StatementType filter) {
		long target = 0;
		for (byte b : offset)
			target = target << 8 | (b & 0xFF);
		Statement found = null;
		for (Statement child : getChildren(filter)) {
			// Statements with no offset (-1) are skipped. Only a strictly higher offset replaces
			// the current one, so on a tie the first in tree order is kept.
			if (child.offset >= 0 && child.offset <= target && (found == null || child.offset > found.offset))
				found = child;
		}
		return found;
	}
}
