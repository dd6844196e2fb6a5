/*
 * Loads keyword lists for several languages from a reservedwords.xml entry in the plugin bundle
 * and answers membership queries against them. The constructor parses the file as an XML memento
 * and splits the words attribute of the COBOL, ASM_MACHINE, ASSEMBLER and PLI elements on commas
 * into HashMap key sets. containsWord picks one of these maps by group constant and does an exact,
 * case-sensitive key lookup. Failing to locate or parse the file is reported as an ITException.
 */
package com.ca.intertest.ui.lister.util;

import com.ca.intertest.IntertestPlugin;
import com.ca.intertest.common.Messages;
import com.ca.intertest.tools.ITException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.HashMap;

import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.XMLMemento;
import org.osgi.framework.Bundle;

/**
 * A Reserved Word provider is used to perform lookups. The words are in XML
 * files. But the search approach is table lookup.
 * 
 */
public class ReservedWordProvider implements IWordProvider {

	/** Copyright string */
	static final String cacopyright = "Copyright \u00A9 2016 Example Corp"; // $NON-NLS-1$

	/** The key words for languages are hashed and stored against null values. */
	private HashMap<String, Object> cobolWords = new HashMap<String, Object>();
	private HashMap<String, Object> asmMachWords = new HashMap<String, Object>();
	private HashMap<String, Object> asmWords = new HashMap<String, Object>();
	private HashMap<String, Object> pliWords = new HashMap<String, Object>();

	public ReservedWordProvider() throws ITException {
		XMLMemento memento = null;
		String[] words = null;
		Bundle bundle = null;
		URL urlEntry = null;
		InputStreamReader urlReader = null;
		InputStream urlStream = null;

		// locate and open the reserved words file in the bundle
		try {
			// Each step from bundle to entry to stream throws an ITException with its own message,
			// so the caller can tell which step failed.
			bundle = IntertestPlugin.getDefault().getBundle();
			if (bundle == null) {
				throw new ITException(Messages.ReservedWordProvider_0);
			}
			urlEntry = bundle.getEntry("reservedwords.xml");
			if (urlEntry == null) {
				throw new ITException(Messages.ReservedWordProvider_2);
			}
			urlStream = urlEntry.openStream();
			if (urlStream == null) {
				throw new ITException(Messages.ReservedWordProvider_3);
			}
		} catch (final IOException e) {
			// An IOException from openStream becomes an ITException that keeps only a message; the
			// ITExceptions thrown above are not IOExceptions, so they pass through unchanged.
			throw new ITException(Messages.ReservedWordProvider_4);
		}

		// Create the reader and the XMLMemento
		urlReader = new InputStreamReader(urlStream);
		if (urlReader == null) {
			throw new ITException(Messages.ReservedWordProvider_5);
		}

		try {
			// Parse failures are likewise reported as an ITException.
			memento = XMLMemento.createReadRoot(urlReader);
		} catch (final WorkbenchException e) {
			throw new ITException(Messages.ReservedWordProvider_6);
		}

		// COBOL details
		words = memento.getChild(IWordProvider.COBOL_ELEMENT_NAME)
				.getString(IWordProvider.ATTRIBUTE_NAME)
				.split(IWordProvider.ATTRIBUTE_DELIMITER);
		// Each token is trimmed before it is stored, so an attribute of "ADD, MOVE ,PERFORM"
		// yields the keys ADD, MOVE and PERFORM; the queried word is not trimmed, so " ADD" does
		// not match.
		for (int i = 0; i < words.length; i++) {
			this.cobolWords.put(words[i].trim(), null);
		}
		words = null;

		// ASM_MACHINE Details
		words = memento.getChild(IWordProvider.ASM_MACHINE_ELEMENT_NAME)
				.getString(IWordProvider.ATTRIBUTE_NAME)
				.split(IWordProvider.ATTRIBUTE_DELIMITER);
		for (int i = 0; i < words.length; i++) {
			this.asmMachWords.put(words[i].trim(), null);
		}
		words = null;

		// ASM Details
		words = memento.getChild(IWordProvider.ASM_ELEMENT_NAME)
				.getString(IWordProvider.ATTRIBUTE_NAME)
				.split(IWordProvider.ATTRIBUTE_DELIMITER);
		for (int i = 0; i < words.length; i++) {
			this.asmWords.put(words[i].trim(), null);
		}
		words = null;

		// PLI Details
		words = memento.getChild(IWordProvider.PLI_ELEMENT_NAME)
				.getString(IWordProvider.ATTRIBUTE_NAME)
				.split(IWordProvider.ATTRIBUTE_DELIMITER);
		for (int i = 0; i < words.length; i++) {
			this.pliWords.put(words[i].trim(), null);
		}		
	}

	/**
	 * Only the COBOL, ASM, ASM machine and PLI group values select a table; any other value
	 * returns false.
	 */
	public boolean containsWord(String word, int wordGroup) {
		boolean b = false;
		switch (wordGroup) {
		case (COBOL_RESERVED_WORDS):
			if (this.cobolWords.containsKey(word)) {
				b = true;
			}
			break;
		case (ASM_RESERVED_WORDS):
			if (this.asmWords.containsKey(word)) {
				b = true;
			}
			break;
		case (ASM_MACHINE_WORDS):
			if (this.asmMachWords.containsKey(word)) {
				b = true;
			}
			break;
		case (PLI_RESERVED_WORDS):
			if (this.pliWords.containsKey(word)) {
				b = true;
			}
			break;
		default:
			b = false;
			break;
		}
		return b;
	}
}
