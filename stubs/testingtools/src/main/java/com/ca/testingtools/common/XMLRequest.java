/*
 * Replacement for the outside package com.ca.testingtools, written from the plug-in's callers.
 */
package com.ca.testingtools.common;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Base64;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * The XML reply of the server:
 * <pre>
 * &lt;reply errorLevel="0" errorMessage=""&gt;
 *   &lt;command name="value" .../&gt;          reply parameters (optional)
 *   &lt;attachment&gt;base64&lt;/attachment&gt;   attached file (optional)
 *   ...                                  anything else the command answers
 * &lt;/reply&gt;
 * </pre>
 */
public class XMLRequest {

	private final byte[] body;
	private final Element root;
	private int errorLevel;
	private String errorMessage;
	private File attachedFile;

	public XMLRequest(byte[] body) throws TTException {
		this.body = body;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(body));
			root = doc.getDocumentElement();
		} catch (ParserConfigurationException | SAXException | IOException e) {
			throw new TTException("Reply is not XML: " + e.getMessage(), e);
		}
		String level = root.getAttribute("errorLevel");
		errorLevel = level.isEmpty() ? 0 : Integer.parseInt(level.trim());
		errorMessage = root.getAttribute("errorMessage");
	}

	public int getErrorLevel() {
		return errorLevel;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setStatus(int errorLevel, String errorMessage) {
		this.errorLevel = errorLevel;
		this.errorMessage = errorMessage;
	}

	/**
	 * @return the <code>command</code> element of the reply, whose attributes are the reply's
	 *         parameters, or null
	 */
	public Element getCommand() {
		return child("command");
	}

	/**
	 * The attachment is written to a temporary file on the first call; the caller deletes it.
	 *
	 * @return the file, or null when the reply has no attachment
	 */
	public File getAttachedFile() throws TTException {
		Element attachment = child("attachment");
		if (attachedFile == null && attachment != null) {
			try {
				attachedFile = File.createTempFile("TTreply", ".attachment");
				Files.write(attachedFile.toPath(),
						Base64.getMimeDecoder().decode(attachment.getTextContent()));
			} catch (IOException e) {
				throw new TTException(e.getMessage(), e);
			}
		}
		return attachedFile;
	}

	/**
	 * @return the whole reply as it came from the server
	 */
	public InputStream toInputStream() {
		return new ByteArrayInputStream(body);
	}

	private Element child(String name) {
		for (Node node = root.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element && name.equals(node.getNodeName())) {
				return (Element) node;
			}
		}
		return null;
	}
}
