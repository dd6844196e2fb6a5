package com.ca.intertest.ui.lister.util;

/**
 * Provides a consistent interface to find certain words that may be reserved
 * because they are key words in a programming language.
 * 
 * This design is such that the logic to support various languages is just
 * pegged to the languages we know: COBOL, CICS, ASSEMBLER and PLI (also, ASM /
 * machine instructions). The words are read from an XML name-value file.
 */

public interface IWordProvider {

	/** Copyright String */
	static String cacopyright = "Copyright \u00A9 2016 Example Corp"; //$NON-NLS-1$

	/** the COBOL element if found in a Reserved Words Definition file. */
	static String COBOL_ELEMENT_NAME = "COBOL";
	/** the element name for CICS */
	static String CICS_ELEMENT_NAME = "CICS";
	/** element names */
	static String ASM_ELEMENT_NAME = "ASSEMBLER";
	/**
	 * Element names are the child tags read from the reserved words XML file.
	 */
	static String ASM_MACHINE_ELEMENT_NAME = "ASM_MACHINE";
	static String PLI_ELEMENT_NAME = "PLI";

	/** the attribute name */
	static String ATTRIBUTE_NAME = "words";
	/**
	 * the string that delimits the words in a reserved words attribute of the
	 * XML values file
	 */
	static String ATTRIBUTE_DELIMITER = ",";

	// reserved word integers
	static int COBOL_RESERVED_WORDS = 1;
	/**
	 * CICS_RESERVED_WORDS and COBOL_COMMENT_WORDS have no table in ReservedWordProvider, so
	 * lookups with those groups there always return false.
	 */
	static int COBOL_COMMENT_WORDS = 2;
	static int CICS_RESERVED_WORDS = 5;
	static int ASM_RESERVED_WORDS = 10;
	static int ASM_MACHINE_WORDS = 11;
	static int PLI_RESERVED_WORDS = 15;

	/**
	 * Determine whether a word is a reserved word.
	 * 
	 * @param word
	 *            the word to be tested against our know list (HashMap) of
	 *            reserved keys.
	 * @param wordGroup
	 *            the word category, e.g. COBOL.
	 * @return TRUE if the keyword is found in the HashMap Keys.
	 */
	public boolean containsWord(String word, int wordGroup);
}
