package com.ca.intertest.tools;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The work shared by parseCOBOL, parsePLI and parseASM: from the listing lines and the server's
 * variables, labels and verbs (given by BuildListing, see there for their format) it adds to the
 * member element
 * <ul>
 * <li>the attributes records (listing lines), firststatement and laststatement (the 1-based lines
 * of the first and last source line, 0 when there is none);</li>
 * <li>{@code <symbols>}: the language's structure lines (pgmstructure), the variables nested by
 * level and the labels (pgmlabel), at the top level in line order, each with its upper-case name,
 * statementnumber and linenumber (0 when the statement is not in the listing);</li>
 * <li>{@code <statement>}: a NOOP root holding one VERB, LABEL or VARIABLE statement per listed
 * statement number, in that order of precedence, each on the one line that carries its number, a
 * VERB with its hex object-code offset;</li>
 * <li>{@code <linenumbers>}: a {@code <line statementnumber linenumber/>} for each statement's
 * first listing line.</li>
 * </ul>
 */
abstract class ParseSource implements IParseSource {

	protected final Element member;
	protected final Document document;

	protected List<String> listing = new ArrayList<String>();
	protected List<Map<String, String>> variables = new ArrayList<Map<String, String>>();
	protected List<String[]> labels = new ArrayList<String[]>();
	protected List<String[]> verbs = new ArrayList<String[]>();

	/** statement number to its first listing line */
	private final Map<Integer, Integer> lines = new LinkedHashMap<Integer, Integer>();

	protected ParseSource(XMLFile xml, Element member) {
		this.member = member;
		this.document = member.getOwnerDocument();
	}

	/**
	 * @param listing   the listing lines as BuildListing writes them
	 * @param variables one map of attributes per data item, in definition order
	 * @param labels    name and statement number per label
	 * @param verbs     statement number and hex offset per verb
	 */
	void setInput(List<String> listing, List<Map<String, String>> variables, List<String[]> labels,
			List<String[]> verbs) {
		this.listing = listing;
		this.variables = variables;
		this.labels = labels;
		this.verbs = verbs;
	}

	/**
	 * @return the statement or line number of a source line, -1 for any other line
	 */
	protected abstract int number(String line);

	/**
	 * Adds the language's pgmstructure elements, if any, to the top-level list.
	 */
	protected void structures(List<Element> top) {
	}

	/**
	 * Lets the language complete a variable's attributes.
	 */
	protected void variable(Element element) {
	}

	@Override
	public void populateXML() {
		int first = 0;
		int last = 0;
		for (int i = 0; i < listing.size(); i++) {
			int number = number(listing.get(i));
			if (number < 0)
				continue;
			// first and last are 1-based listing lines, so 0 can stand for none.
			if (first == 0)
				first = i + 1;
			last = i + 1;
			// A statement spanning several lines keeps its first line. The LinkedHashMap keeps
			// listing order for the linenumbers element.
			if (!lines.containsKey(number))
				lines.put(number, i + 1);
		}
		member.setAttribute("records", Integer.toString(listing.size())); //$NON-NLS-1$
		member.setAttribute("firststatement", Integer.toString(first)); //$NON-NLS-1$
		member.setAttribute("laststatement", Integer.toString(last)); //$NON-NLS-1$

		// statements by number: a verb, else a label, else a variable
		Map<Integer, Element> statements = new TreeMap<Integer, Element>();
		// Verbs go in first, and statement() never replaces an existing entry, which gives verbs
		// precedence over labels and labels over variables.
		for (String[] verb : verbs) {
			Element stmt = statement(statements, StatementType.VERB, verb[0]);
			// When a statement number has several verbs, the first one's offset is kept.
			if (stmt != null && !stmt.hasAttribute("offset")) //$NON-NLS-1$
				stmt.setAttribute("offset", verb[1].toUpperCase()); //$NON-NLS-1$
		}

		List<Element> top = new ArrayList<Element>();
		// Structure elements go in before labels and variables, so the stable sort keeps them
		// first on a shared line. They must carry linenumber, or lineOf throws
		// NumberFormatException.
		structures(top);
		for (String[] label : labels) {
			Map<String, String> attributes = new LinkedHashMap<String, String>();
			attributes.put("name", label[0]); //$NON-NLS-1$
			attributes.put("statementnumber", label[1]); //$NON-NLS-1$
			top.add(symbol("pgmlabel", attributes)); //$NON-NLS-1$
			statement(statements, StatementType.LABEL, label[1]);
		}
		Deque<Element> parents = new ArrayDeque<Element>();
		for (Map<String, String> attributes : variables) {
			Element element = symbol("variables", attributes); //$NON-NLS-1$
			variable(element);
			statement(statements, StatementType.VARIABLE, element.getAttribute("statementnumber")); //$NON-NLS-1$
			// an item nests under the nearest item before it with a lower level: a COBOL 88
			// under the item before it
			int level = level(element);
			// Example: levels 01, 05, 10, 05 put the second 05 under the 01, after popping the 10
			// and the first 05.
			while (!parents.isEmpty() && level(parents.peek()) >= level)
				parents.pop();
			if (parents.isEmpty())
				top.add(element);
			else
				parents.peek().appendChild(element);
			parents.push(element);
		}

		// the top level in line order; the sort is stable, so a structure line stays before the
		// symbols defined on it
		Collections.sort(top, (a, b) -> Integer.compare(lineOf(a), lineOf(b)));
		Element symbols = document.createElement("symbols"); //$NON-NLS-1$
		for (Element element : top)
			symbols.appendChild(element);
		member.appendChild(symbols);

		Element root = document.createElement("statement"); //$NON-NLS-1$
		root.setAttribute("type", StatementType.NOOP.name()); //$NON-NLS-1$
		root.setAttribute("statementnumber", "0"); //$NON-NLS-1$ //$NON-NLS-2$
		root.setAttribute("linenumber", "0"); //$NON-NLS-1$ //$NON-NLS-2$
		root.setAttribute("lastline", "0"); //$NON-NLS-1$ //$NON-NLS-2$
		List<Element> sorted = new ArrayList<Element>(statements.values());
		// The TreeMap orders by statement number. This re-sorts by listing line, which differs
		// wherever numbers do not rise with the lines.
		Collections.sort(sorted, (a, b) -> Integer.compare(lineOf(a), lineOf(b)));
		for (Element stmt : sorted)
			root.appendChild(stmt);
		member.appendChild(root);

		Element linenumbers = document.createElement("linenumbers"); //$NON-NLS-1$
		for (Map.Entry<Integer, Integer> entry : lines.entrySet()) {
			Element line = document.createElement("line"); //$NON-NLS-1$
			line.setAttribute("statementnumber", entry.getKey().toString()); //$NON-NLS-1$
			line.setAttribute("linenumber", entry.getValue().toString()); //$NON-NLS-1$
			linenumbers.appendChild(line);
		}
		member.appendChild(linenumbers);
	}

	/**
	 * @return the listing line of a statement number, 0 when the listing does not hold it
	 */
	protected int line(int statement) {
		Integer line = lines.get(statement);
		return line == null ? 0 : line.intValue();
	}

	/**
	 * @return a symbol element with the attributes, its name in upper case and its linenumber
	 */
	protected Element symbol(String tag, Map<String, String> attributes) {
		Element element = document.createElement(tag);
		for (Map.Entry<String, String> attribute : attributes.entrySet())
			element.setAttribute(attribute.getKey(), attribute.getValue());
		element.setAttribute("name", element.getAttribute("name").toUpperCase()); //$NON-NLS-1$ //$NON-NLS-2$
		// A symbol with no statementnumber is looked up as statement 0.
		element.setAttribute("linenumber", Integer.toString(line(number(element)))); //$NON-NLS-1$
		return element;
	}

	/**
	 * Adds a statement of the type for the number unless the number has one already or is not in
	 * the listing.
	 *
	 * @return the statement of that number, null when the listing does not hold it
	 */
	private Element statement(Map<Integer, Element> statements, StatementType type, String number) {
		// Every label, verb and variable must carry a numeric statement number; an empty one
		// throws NumberFormatException here.
		int stmt = Integer.parseInt(number.trim());
		int line = line(stmt);
		// A statement outside the listing gets no element, and its symbol keeps linenumber 0.
		if (line == 0)
			return null;
		Element element = statements.get(stmt);
		if (element == null) {
			element = document.createElement("statement"); //$NON-NLS-1$
			element.setAttribute("type", type.name()); //$NON-NLS-1$
			element.setAttribute("statementnumber", Integer.toString(stmt)); //$NON-NLS-1$
			element.setAttribute("linenumber", Integer.toString(line)); //$NON-NLS-1$
			element.setAttribute("lastline", Integer.toString(line)); //$NON-NLS-1$
			statements.put(stmt, element);
		}
		return element;
	}

	private static int number(Element element) {
		String number = element.getAttribute("statementnumber").trim(); //$NON-NLS-1$
		return number.length() == 0 ? 0 : Integer.parseInt(number);
	}

	private static int lineOf(Element element) {
		return Integer.parseInt(element.getAttribute("linenumber")); //$NON-NLS-1$
	}

	/** COBOL's 66 and 77 items stand alone like a level-1 item */
	private static int level(Element element) {
		// Every variable must carry a numeric level attribute.
		int level = Integer.parseInt(element.getAttribute("level").trim()); //$NON-NLS-1$
		// Mapped to 1, they pop every open parent and go to the top level.
		return level == 66 || level == 77 ? 1 : level;
	}

	@Override
	public void dispose() {
		// Empty lists rather than null, so a later populateXML finds empty input instead of
		// throwing.
		listing = new ArrayList<String>();
		variables = new ArrayList<Map<String, String>>();
		labels = new ArrayList<String[]>();
		verbs = new ArrayList<String[]>();
		lines.clear();
	}
}
