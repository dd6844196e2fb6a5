/*
 * Builds small expression trees through a lazily created shared instance. Each getTree call makes
 * a fresh "root" node; for CORE_EXPRESSION it returns a new child tagged with dataflag, otherwise
 * the bare root.
 */
package com.ca.intertest.common;

public class Expressions {
	static String cacopyright = "Copyright © 2016 Sample Vendor";
	private TreeObject parent;
	private TreeObject child;

	static Expressions expressions = null;

	/**
	 * Overwrites parent and child on every call, so earlier trees are not kept in these fields.
	 */
	private TreeObject _getTree(String name, String type) {
		parent = new TreeObject("root", "root");
		if (type.equals("CORE_EXPRESSION")) {
			child = new TreeObject(name, type);
			child.setAttribute("dataflag", "CORE_EXPRESSION");
			parent.addChild(child);
			return child;
		} else {
			return parent;
		}

	}

	public static Expressions getInstance() {
		if (Expressions.expressions == null) {
			Expressions.expressions = new Expressions();
		}
		return Expressions.expressions;
	}

	public static TreeObject getTree(String name, String type) {
		return getInstance()._getTree(name, type);
	}

}
