/*
 * Turns a text flag into a Boolean. It accepts "true" or "yes" in any case, or a nonzero hex
 * number. Everything else, null included, gives false.
 */
package com.ca.intertest.attributes;

public class BooleanAttribute extends StringAttribute implements IAttribute 
{
	static String cacopyright = "Copyright (c) 2016 Example Vendor"; //$NON-NLS-1$

	private Boolean value;

	public BooleanAttribute(String name, String title, String object)
	{
		super(name, title, object);
	}

	public Object setValue(String object)
	{
		super.setValue(object);
		value = Boolean.valueOf(object);
		if (!value)
		{
			value = ( (object != null) && object.equalsIgnoreCase("yes") ); //$NON-NLS-1$
			if (!value)
			{
				try
				{
					// The text is parsed as hex, so "10" is 16 and counts as true. Non-numeric or
					// null text throws here, the exception is ignored and value stays false.
					Integer j = Integer.valueOf(object, 16);
					if (j.intValue() != 0)
						value = Boolean.TRUE;
					else
					{
						j = Integer.valueOf(object);
						if (j.intValue() != 0)
							value = Boolean.TRUE;
					}
				}
				catch (NumberFormatException e)
				{
					// Ignore exception
				}
			}
		}
		rawvalue = object;
		// Because value is never null at this point, string always ends as "true" or "false".
		string = value.toString();
		return value;
	}

	public int getType()
	{
		return BOOLEANATTRIBUTE;
	}

}
