package com.ca.intertest.tools;

/**
 * The kind of a listing statement in the statement tree of a program's metadata.
 */
public enum StatementType {
	/** not a place to stop: the root of the tree, or a statement of no other kind */
	NOOP,
	/** an executable statement; it carries its object-code offset */
	VERB,
	/** a paragraph, section, procedure or instruction label */
	LABEL,
	/** the definition of a data item */
	VARIABLE
}
