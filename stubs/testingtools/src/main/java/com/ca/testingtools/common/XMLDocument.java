/*
 * Replacement for the outside package com.ca.testingtools, written from the plug-in's callers.
 */
package com.ca.testingtools.common;

import java.io.ByteArrayOutputStream;

import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * An XML document sent as the body of a request.
 */
public class XMLDocument {

	private final Document document;

	public XMLDocument(Document document) {
		this.document = document;
	}

	/**
	 * @return the document as UTF-8 text
	 */
	public byte[] toByteArray() throws TTException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			TransformerFactory.newInstance().newTransformer()
					.transform(new DOMSource(document), new StreamResult(out));
		} catch (TransformerException e) {
			throw new TTException(e.getMessage(), e);
		}
		return out.toByteArray();
	}
}
