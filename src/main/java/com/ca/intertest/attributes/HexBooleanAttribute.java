/*
 * Reads the text as hex through HexAttribute and turns it into a Boolean that is true for any
 * nonzero value, so "0" gives false and "ff" gives true.
 */
package com.ca.intertest.attributes;

public class HexBooleanAttribute extends HexAttribute implements IAttribute 
{
	private Boolean value;

	public HexBooleanAttribute(String name, String title, String object)
	{
		super(name, title, object);
	}

	public Object setValue(String object)
	{
		Integer j = (Integer) super.setValue(object) ;
		value = (j.intValue() != 0);
		string = value.toString();
		return value;
	}

	public int getType()
	{
		return HEXBOOLEANATTRIBUTE;
	}

}
