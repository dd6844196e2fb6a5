package com.ca.intertest.tools;

/**
 * Fills a member element of a program's metadata from its listing: the symbols, the statement
 * tree, the statement/line cross-reference and the line range of the source.
 */
public interface IParseSource {

	/**
	 * Adds the metadata to the member element. With no listing lines the result is still valid:
	 * an empty symbol table and no statements.
	 */
	void populateXML();

	/**
	 * Drops the listing lines and tables the parser holds.
	 */
	void dispose();
}
