package com.ca.intertest.tools;

import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The metadata XML of a program listing, as a DOM:
 * {@code <metadata><getfile dsn=".." name=".."><member name=".." ...>symbols, statements, line
 * numbers</member></getfile></metadata>}. The document holds elements and attributes only: the
 * readers take every child node of an element for an Element, so whitespace text and comments are
 * dropped when a file is read, and nothing is indented when one is written.
 */
public class XMLFile {

	private static final String ROOT = "metadata"; //$NON-NLS-1$
	private static final String MEMBER = "member"; //$NON-NLS-1$

	private final Document document;
	private Element command;

	/**
	 * A new, empty document.
	 */
	public XMLFile() {
		try {
			// A parser configuration failure becomes an unchecked exception, so this constructor
			// declares none.
			document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		// Every new document starts with the root element; setCommand and newMember add their
		// elements under it.
		document.appendChild(document.createElement(ROOT));
	}

	/**
	 * Reads a document. The stream is not closed.
	 *
	 * @throws ITException when the stream is no well-formed XML
	 */
	public XMLFile(InputStream in) throws ITException {
		try {
			document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
		} catch (Exception e) {
			throw new ITException(e);
		}
		strip(document.getDocumentElement());
	}

	/** drops the child nodes that are neither elements nor text holding more than whitespace */
	private static void strip(Node node) {
		Node child = node.getFirstChild();
		while (child != null) {
			// The next sibling is taken before child may be removed, because a removed node no
			// longer has siblings.
			Node next = child.getNextSibling();
			// Text with visible content, processing instructions and other node types are kept;
			// only elements are searched further down.
			if (child.getNodeType() == Node.ELEMENT_NODE)
				strip(child);
			else if (child.getNodeType() == Node.COMMENT_NODE
					|| (child.getNodeType() == Node.TEXT_NODE && child.getNodeValue().trim().length() == 0))
				node.removeChild(child);
			child = next;
		}
	}

	/**
	 * Adds the command element, the parent of the members that follow.
	 *
	 * @param name the command, e.g. "getfile"
	 * @return the command element
	 */
	public Element setCommand(String name) {
		// Each call appends a new command. Later members go under the newest one, and earlier
		// commands keep their members.
		command = document.createElement(name);
		document.getDocumentElement().appendChild(command);
		return command;
	}

	/**
	 * Adds a member element under the command (under the root when there is none).
	 *
	 * @return the member element
	 */
	public Element newMember(String name) {
		Element member = document.createElement(MEMBER);
		member.setAttribute("name", name); //$NON-NLS-1$
		(command != null ? command : document.getDocumentElement()).appendChild(member);
		return member;
	}

	public void setDsn(Element member, String dsn) {
		member.setAttribute("dsn", dsn); //$NON-NLS-1$
	}

	public void setName(Element member, String name) {
		member.setAttribute("name", name); //$NON-NLS-1$
	}

	/**
	 * Sets the "time" attribute to "yyyy/MM/dd HH:mm:ss" (GMT); a null time leaves it as it is.
	 */
	public void setTimeStamp(Element member, Calendar time) {
		if (time == null)
			return;
		// A fresh SimpleDateFormat on each call, so no instance is shared between threads. With
		// GMT, the same instant gives the same stamp whatever the local time zone.
		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss"); //$NON-NLS-1$
		format.setTimeZone(TimeZone.getTimeZone("GMT")); //$NON-NLS-1$
		member.setAttribute("time", format.format(time.getTime())); //$NON-NLS-1$
	}

	/**
	 * @return the first member element of the document, null if there is none
	 */
	public Element getFirstMember() {
		// Searches the whole document in document order, so a member under the root counts as well
		// as one under a command.
		NodeList members = document.getElementsByTagName(MEMBER);
		return members.getLength() == 0 ? null : (Element) members.item(0);
	}

	/**
	 * @return the member's "records" attribute (the number of listing lines), 0 when it has none
	 */
	public int getRecordCount(Element member) {
		try {
			// A missing attribute reads as "", which fails to parse and gives 0, as does "12x". "
			// 12 " gives 12, and "-5" gives -5.
			return Integer.parseInt(member.getAttribute("records").trim()); //$NON-NLS-1$
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Writes the document, unindented, and flushes the writer without closing it.
	 *
	 * @throws IOException when the document cannot be written
	 */
	public void toFile(Writer out) throws IOException {
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "no"); //$NON-NLS-1$
			transformer.transform(new DOMSource(document), new StreamResult(out));
		} catch (TransformerException e) {
			throw new IOException(e);
		}
		// Flushed after the transform so the text reaches the underlying stream while the writer
		// stays open.
		out.flush();
	}
}
