package com.ca.intertest.tools;

/**
 * Kind of resource a debug file stands for. The names equal the stored item_type strings.
 */
public enum FileType {
	/**
	 * Renaming a constant changes the item_type string it must equal.
	 */
	PROGID, TERMID, TRANID
}
