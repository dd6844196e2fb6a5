/*
 * Replacement for the outside package com.ca.testingtools, written from the plug-in's callers.
 */
package com.ca.testingtools.common;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The server configuration request (command <code>conf</code>) and the reading of its reply.
 * Request: <code>&lt;cavhuapi&gt;&lt;pint/&gt;&lt;/cavhuapi&gt;</code>; the reply holds
 * <code>&lt;pint intci="true|false" intbt="true|false"/&gt;</code>.
 */
public class XMLCavhuapi {

	private XMLCavhuapi() {
	}

	public static XMLDocument generatePintRequest() throws TTException {
		Document doc;
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		} catch (ParserConfigurationException e) {
			throw new TTException(e.getMessage(), e);
		}
		Element root = doc.createElement("cavhuapi");
		root.appendChild(doc.createElement("pint"));
		doc.appendChild(root);
		return new XMLDocument(doc);
	}

	/**
	 * A reply without a <code>pint</code> element enables neither runtime.
	 */
	public static Cavhconf parseCavhuapiResponse(Document reply) {
		NodeList list = reply.getElementsByTagName("pint");
		if (list.getLength() == 0) {
			return new Cavhconf(false, false);
		}
		Element pint = (Element) list.item(0);
		return new Cavhconf(Boolean.parseBoolean(pint.getAttribute("intci")),
				Boolean.parseBoolean(pint.getAttribute("intbt")));
	}
}
