/*
 * Mutable holder for one displayed array element: its subscript label, its character and hex
 * renderings, its byte offset within the array, and a cloned Variable positioned on that element.
 * Each field is public and also has a setter and a getter.
 */
package com.ca.intertest.dialogs;

import com.ca.intertest.common.Variable;

/**
 * Holds data for one row in a table containing an array's elements
 *
 */
public class ArrayRow
{
	public String cellIndexes;
	public String charValue;
	public String hexValue;
	/**
	 * Byte offset of the element from the array start; getRowVarByCell finds rows by matching this
	 * value.
	 */
	public int location;
	public Variable cloneVar;

	public ArrayRow(String cell, String chr, String hex, int loc, Variable var) {
		cellIndexes = cell;
		charValue = chr;
		hexValue = hex;
		location = loc;
		cloneVar = var;
	}

	public void setCellIndexes(String cell) {
		cellIndexes = cell;
	}

	public void setCharValue(String chr) {
		charValue = chr;
	}

	public void setHexValue(String hex) {
		hexValue = hex;
	}

	public void setLocation(int loc) {
		location = loc;
	}

	public void setCloneVar(Variable var) {
		cloneVar = var;
	}

	public String getCellIndexes() {
		return cellIndexes;    		
	}

	public String getCharValue() {
		return charValue;    		
	}

	public String getHexValue() {
		return hexValue;    		
	}

	public int getLocation() {
		return location;
	}

	public Variable getCloneVar() {
		return cloneVar;
	}
}
