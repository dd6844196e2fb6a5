/*
 * Runs BuildListing on sample listing, verbs, labels and variables streams, then opens the zip it
 * writes and checks its "listing" text and "metadata" member. build stores both in the listing and
 * member fields, and symbol, line, xref and statements read them from there, so a test calls
 * build, or sets member itself, before using those helpers. line ties a symbol's linenumber both
 * to the listing text and to the linenumbers cross-reference. statements wraps the statement tree
 * for lookups by line, statement number and offset. Other tests cover ASA carriage control,
 * parsers run on an empty placeholder member, and how XMLFile reads text.
 */
package com.ca.intertest.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Builds the sample listings of stubs/listings and reads their metadata back the way
 * common/Outline does (every child node taken for an Element, the first "statement" element as
 * the statement tree, the linenumbers as the statement/line cross-reference).
 */
public class BuildListingTest {

	/**
	 * FileInputStream resolves this relative path against the working directory, so a sample is
	 * found at a name such as stubs/listings/HELLOCOB.listing.
	 */
	private static final String SAMPLES = "stubs/listings/";

	/**
	 * Lines of the built listing. The split uses limit -1, which keeps a trailing empty string, so
	 * a text ending in a newline gives one element more than it has lines.
	 */
	private List<String> listing;
	private Element member;

	/**
	 * The source XMLFile names a "getfile" command, a dataset and one member whose gt_m_lang sets
	 * the language of the listing. build() must return 0, and both zip entries are read inside the
	 * try while the ZipFile is still open.
	 */
	private void build(String name, String language) throws Exception {
		XMLFile source = new XMLFile();
		source.setCommand("getfile").setAttribute("dsn", "SAMPLE.LISTINGS");
		source.newMember(name).setAttribute("gt_m_lang", language);
		BuildListing build = new BuildListing(source, sample(name, "listing"), sample(name, "verbs"),
				sample(name, "labels"), sample(name, "variables"));
		assertEquals(0, build.build());
		try (ZipFile zip = new ZipFile(build.getZipfile())) {
			listing = Arrays.asList(new String(zip.getInputStream(zip.getEntry("listing")).readAllBytes()).split("\n", -1));
			member = new XMLFile(zip.getInputStream(zip.getEntry("metadata"))).getFirstMember();
		}
		// Outline casts every child node to Element, so a whitespace text node or a comment left
		// in the metadata would break it.
		assertElementsOnly(member);
	}

	private static InputStream sample(String name, String type) throws IOException {
		return new FileInputStream(SAMPLES + name + "." + type);
	}

	private static void assertElementsOnly(Node node) {
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
			assertTrue(child instanceof Element);
			assertElementsOnly(child);
		}
	}

	/** the symbol of that tag and name, anywhere under symbols */
	private Element symbol(String tag, String name) {
		// getElementsByTagName searches all descendants, so a nested symbol is found as well as a
		// top-level one. A missing name fails with that name as the message.
		NodeList list = ((Element) member.getElementsByTagName("symbols").item(0)).getElementsByTagName(tag);
		for (int i = 0; i < list.getLength(); i++) {
			if (((Element) list.item(i)).getAttribute("name").equals(name))
				return (Element) list.item(i);
		}
		throw new AssertionError(name);
	}

	/** the 1-based line of a symbol, checked against the listing text and the cross-reference */
	private int line(Element symbol, IScanSource scanner, String text) {
		// linenumber is 1-based, so its listing element is at line - 1. The symbol's
		// statementnumber must equal the one the cross-reference gives for that line.
		int line = Integer.parseInt(symbol.getAttribute("linenumber"));
		assertTrue(scanner.getSourceSegment(listing.get(line - 1)).contains(text));
		assertEquals(symbol.getAttribute("statementnumber"), xref(line));
		return line;
	}

	private String xref(int line) {
		// Each child is cast to Element, which holds because assertElementsOnly passed in build. A
		// line with no entry gives null.
		NodeList lines = member.getElementsByTagName("linenumbers").item(0).getChildNodes();
		for (int i = 0; i < lines.getLength(); i++) {
			Element entry = (Element) lines.item(i);
			if (entry.getAttribute("linenumber").equals(Integer.toString(line)))
				return entry.getAttribute("statementnumber");
		}
		return null;
	}

	private Statement statements() {
		return new Statement((Element) member.getElementsByTagName("statement").item(0));
	}

	@Test
	public void cobolSample() throws Exception {
		build("HELLOCOB", "20");
		scanCOBOL scanner = new scanCOBOL("");
		Element count = symbol("variables", "WS-COUNT");
		// WS-COUNT sits under WS-REC, WS-FIRST under WS-COUNT, and WS-TOTAL directly under
		// symbols.
		assertEquals("WS-REC", ((Element) count.getParentNode()).getAttribute("name"));
		assertEquals(count, symbol("variables", "WS-FIRST").getParentNode());
		assertEquals("symbols", symbol("variables", "WS-TOTAL").getParentNode().getNodeName());
		int line = line(count, scanner, "WS-COUNT");
		assertEquals(StatementType.VARIABLE, statements().hasLinenumber(line).getType());
		// the divisions are top-level symbols on their own lines
		assertEquals("symbols", symbol("pgmstructure", "DATA DIVISION").getParentNode().getNodeName());
		line(symbol("pgmstructure", "PROCEDURE DIVISION"), scanner, "PROCEDURE DIVISION");
		line(symbol("pgmlabel", "SUB-PARA"), scanner, "SUB-PARA.");
		// statement to line and back; offsets pick the verb at or below them
		Statement add = statements().hasStatement(14);
		assertEquals(StatementType.VERB, add.getType());
		assertTrue(listing.get(add.getLine() - 1).contains("ADD 1 TO WS-COUNT"));
		assertEquals(14, statements().hasLinenumber(add.getLine()).getStatement());
		assertEquals(14, statements().hasOffset(new byte[] { 0, 0, 3, (byte) 0xB7 }, StatementType.VERB).getStatement());
		// Offset 0x300 gives no statement, while 0x3B7 above picks statement 14.
		assertNull(statements().hasOffset(new byte[] { 0, 0, 3, 0 }, StatementType.VERB));
		assertEquals(5, statements().getChildren(StatementType.VERB).length);
		// the source runs from IDENTIFICATION DIVISION to the last DISPLAY
		assertTrue(listing.get(Integer.parseInt(member.getAttribute("firststatement")) - 1).contains("IDENTIFICATION"));
		assertTrue(listing.get(Integer.parseInt(member.getAttribute("laststatement")) - 1).contains("DISPLAY WS-NAME"));
		// records matches the number of lines: the text ends with a newline, so the split leaves
		// one empty element past the last line.
		assertEquals(listing.size() - 1, Integer.parseInt(member.getAttribute("records")));
	}

	@Test
	public void pliSample() throws Exception {
		build("HELLOPLI", "80");
		assertEquals("0", member.getAttribute("scantype"));
		scanPLI scanner = new scanPLI("");
		Element name = symbol("variables", "NAME");
		assertEquals("REC", ((Element) name.getParentNode()).getAttribute("name"));
		assertEquals("0", name.getAttribute("gt_pvltp"));
		line(name, scanner, "2 NAME");
		int sub = line(symbol("pgmlabel", "SUB"), scanner, "SUB: PROCEDURE");
		assertEquals(StatementType.LABEL, statements().hasLinenumber(sub).getType());
	}

	@Test
	public void asmSample() throws Exception {
		build("HELLOASM", "10");
		scanASM scanner = new scanASM("");
		line(symbol("variables", "COUNT"), scanner, "COUNT    DC");
		// LOOP labels a verb: the statement is the verb, with its offset
		Statement loop = statements().hasLinenumber(line(symbol("pgmlabel", "LOOP"), scanner, "LOOP"));
		assertEquals(StatementType.VERB, loop.getType());
		assertEquals(7, statements().hasOffset(new byte[] { 0, 0, 0, 0x0E }, StatementType.VERB).getStatement());
		// a line with no statement number of its own is in no statement
		int align = listing.indexOf("00000E 0000") + 1;
		assertNull(statements().hasLinenumber(align));
		assertNull(xref(align));
	}

	@Test
	public void asaControlBytesSpaceTheLines() throws Exception {
		XMLFile source = new XMLFile();
		source.newMember("ASA").setAttribute("gt_m_lang", "10");
		InputStream none = new ByteArrayInputStream(new byte[0]);
		// The first character of each line is its ASA control. Tracing the expected text: "1A"
		// gives A; "0B" gives one blank line, then B; "-C  " gives two blank lines, then C with
		// its trailing spaces cut; "+C" gives no line at all; " D" gives D; the empty line stays
		// an empty line. Verbs is null, and labels and variables are empty streams.
		BuildListing build = new BuildListing(source, new ByteArrayInputStream("1A\n0B\n-C  \n+C\n D\n\n".getBytes()),
				null, none, new ByteArrayInputStream(new byte[0]));
		assertEquals(0, build.build());
		try (ZipFile zip = new ZipFile(build.getZipfile())) {
			assertEquals("A\n\nB\n\n\nC\nD\n\n", new String(zip.getInputStream(zip.getEntry("listing")).readAllBytes()));
		}
	}

	/** common/DummyListing runs a parser on a member with no listing lines */
	@Test
	public void placeholderWithoutListingIsValid() throws Exception {
		for (String language : new String[] { "10", "20", "80" }) {
			XMLFile source = new XMLFile();
			source.setCommand("getfile");
			Element placeholder = source.newMember("DUMMY");
			placeholder.setAttribute("gt_m_lang", language);
			// Language "20" gets the COBOL parser, "80" the PL/I one, and any other code the
			// assembler one.
			IParseSource parser = language.equals("20") ? new parseCOBOL(source, placeholder)
					: language.equals("80") ? new parsePLI(source, placeholder) : new parseASM(source, placeholder);
			parser.populateXML();
			parser.dispose();
			// The member is written out with toFile and parsed again, so the checks below see its
			// serialized form.
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			Writer out = new OutputStreamWriter(bytes, StandardCharsets.UTF_8);
			source.toFile(out);
			// Setting the member field lets statements() read this member's tree.
			member = new XMLFile(new ByteArrayInputStream(bytes.toByteArray())).getFirstMember();
			assertElementsOnly(member);
			assertEquals(0, member.getElementsByTagName("symbols").item(0).getChildNodes().getLength());
			assertNull(statements().hasLinenumber(1));
			assertEquals("0", member.getAttribute("records"));
		}
	}

	@Test
	public void readingDropsWhitespaceAndRejectsBadXml() throws Exception {
		// The indentation text nodes and the comment are there on purpose, so that the checks
		// below can show they are dropped.
		String xml = "<metadata>\n  <getfile>\n    <member name=\"A\" records=\"7\">\n      <!-- note -->\n      <symbols/>\n    </member>\n  </getfile>\n</metadata>\n";
		XMLFile file = new XMLFile(new ByteArrayInputStream(xml.getBytes()));
		assertElementsOnly(file.getFirstMember().getOwnerDocument().getDocumentElement());
		assertEquals(7, file.getRecordCount(file.getFirstMember()));
		try {
			// An unclosed root element must raise ITException. Reaching the next line means it was
			// accepted, which fails the test.
			new XMLFile(new ByteArrayInputStream("<metadata>".getBytes()));
			throw new AssertionError();
		} catch (ITException e) {
			// expected
		}
	}
}
