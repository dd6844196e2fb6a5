package com.ca.intertest.attributes;

import java.math.BigDecimal;

/**
 * Decimal attribute; invalid input becomes 0.
 */
public class DecimalAttribute extends StringAttribute implements IAttribute 
{
	protected BigDecimal value;

	public DecimalAttribute(String name, String title, String object)
	{
		super(name, title, object);
	}

	public Object setValue(String object) 
	{
		super.setValue(object);
		try
		{
			// A null input makes BigDecimal throw NullPointerException, which this catch does not
			// handle.
			value = (new BigDecimal(object));
		}
		catch (NumberFormatException e)
		{
			value = (new BigDecimal(0));
		}
		rawvalue = object;
		// toPlainString avoids exponent form: "1E+3" becomes "1000".
		string = value.toPlainString();
		return value;
	}

	public Object getValue()
	{
		return value;
	}

	public int getType()
	{
		return DECIMALATTRIBUTE;
	}

}
