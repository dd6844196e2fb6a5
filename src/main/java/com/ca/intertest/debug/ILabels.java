package com.ca.intertest.debug;

/**
 * Gives the resource type of an element, such as FILE.
 */
public interface ILabels {
	static String  cacopyright = "Copyright (c) 2016 Example Corp";
	/**
	 * The resource type.
	 *
	 * @return the resource type (FILE, etc).
	 */
	public int getType();
}
