package com.ca.intertest.common;

/**
 * One monitor option as the server keeps it: the option number and its two parameters.
 */
public class OptionRecord {
	/**
	 * Set only in the constructor and given no setters, so a record never changes after it is
	 * built.
	 */
	private int option;
	private String parameter1;
	private String parameter2;

	public OptionRecord(int option, String parameter1, String parameter2) {
		this.option = option;
		this.parameter1 = parameter1;
		this.parameter2 = parameter2;
	}

	public int getOption() {
		return option;
	}

	public String getParameter1() {
		return parameter1;
	}

	public String getParameter2() {
		return parameter2;
	}
}
