/*
 * Stand-in for the remote debug server, written from the plug-in's side of the protocol.
 */
package com.ca.intertest.stubs.server;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.ca.intertest.tools.MFAddress;

/**
 * Stand-in for the remote debug server, written from the plug-in's side of the protocol: the CICS
 * system areas of the simulated region or of one of its tasks, as the keyword tables of the
 * plug-in's bundle describe them (keywords.xml and keyword_metadata, CICS 65): each keyword of the
 * type (task: held per task, system: held once for the region) with a DSECT is an area of the
 * DSECT's length, laid out one after the other from the given address, zero at first. A keyword
 * that selects a field of a DSECT another keyword has (RESP of the EIB) is that keyword's area.
 */
class Areas {

	final long at;
	final byte[] memory;
	/** the offset and length of each keyword's area */
	private final Map<String, int[]> areas = new LinkedHashMap<>();

	Areas(String type, long at) {
		this.at = at;
		Map<String, int[]> dsects = new LinkedHashMap<>();
		int size = 0;
		try {
			NodeList keywords = read("keywords.xml").getElementsByTagName("keyword"); //$NON-NLS-1$ //$NON-NLS-2$
			for (int i = 0; i < keywords.getLength(); i++) {
				Element keyword = (Element) keywords.item(i);
				Element list = (Element) keyword.getParentNode();
				if (!"cics".equals(list.getAttribute("type")) || !"65".equals(list.getAttribute("version")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
						|| !type.equals(keyword.getAttribute("type")) || keyword.getAttribute("DSECT").isEmpty()) { //$NON-NLS-1$ //$NON-NLS-2$
					continue;
				}
				String dsect = keyword.getAttribute("member") + "/" + keyword.getAttribute("DSECT"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				int[] area = dsects.get(dsect);
				if (area == null) {
					area = new int[] { size, length(keyword.getAttribute("member"), keyword.getAttribute("DSECT")) }; //$NON-NLS-1$ //$NON-NLS-2$
					dsects.put(dsect, area);
					size += area[1];
				}
				areas.put(keyword.getAttribute("name"), area); //$NON-NLS-1$
			}
		} catch (Exception e) {
			throw new IllegalStateException("The bundle's keyword tables can't be read", e); //$NON-NLS-1$
		}
		memory = new byte[size];
	}

	/** The length of the level-1 variable DSECT in keyword_metadata/member.xml. */
	private static int length(String member, String dsect) throws Exception {
		NodeList variables = read("keyword_metadata/" + member + ".xml").getElementsByTagName("variables"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		for (int i = 0; i < variables.getLength(); i++) {
			Element variable = (Element) variables.item(i);
			if (dsect.equals(variable.getAttribute("name")) && "1".equals(variable.getAttribute("level"))) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				return Integer.parseInt(variable.getAttribute("length")); //$NON-NLS-1$
			}
		}
		throw new IllegalArgumentException("No DSECT " + dsect + " in " + member); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private static Document read(String name) throws Exception {
		try (InputStream in = MFAddress.class.getClassLoader().getResourceAsStream(name)) {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
		}
	}

	/** @return the offset of the keyword's area in memory, -1 when it has none here */
	int offset(String keyword) {
		int[] area = areas.get(keyword.trim().toUpperCase());
		return area == null ? -1 : area[0];
	}

	/** @return the length of the keyword's area */
	int length(String keyword) {
		return areas.get(keyword.trim().toUpperCase())[1];
	}

	/** @return the offset of the address in memory, -1 when it is outside */
	int offset(MFAddress address) {
		long offset = address == null ? -1 : address.getLow() - at;
		return offset < 0 || offset >= memory.length ? -1 : (int) offset;
	}
}
