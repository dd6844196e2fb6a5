/*
 * Base class for the code-labelling attributes. It parses text as a base-16 Integer and sets
 * string to its lowercase hex form.
 */
package com.ca.intertest.attributes;

public class HexAttribute extends StringAttribute implements IAttribute {

	protected Integer value;

	public Object getValue() {
		return value;
	}

	public HexAttribute(String name, String title, String object) {
		super(name, title, object);
	}

	public Object setValue(String object) {
		super.setValue(object);
		try {
			// For example, "1A" gives 26 and string "1a". Null or non-hex text throws here and
			// falls back to 0.
			value = Integer.valueOf(object, 16);
		} catch (NumberFormatException e) {
			value = 0;
		}
		rawvalue = object;
		string = Integer.toHexString(value);
		return value;
	}

	public int getType() {
		return HEXATTRIBUTE;
	}
}
