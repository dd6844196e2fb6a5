/*
 * Parses a "yyyy/MM/dd HH:mm:ss" GMT timestamp into a Calendar and rewrites string in that same
 * pattern. On bad input, value falls back to the current GMT time.
 */
package com.ca.intertest.attributes;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class CalendarAttribute extends StringAttribute implements IAttribute 
{
	static String cacopyright = "Copyright (c) 2016 Example Vendor"; //$NON-NLS-1$

	/**
	 * One formatter is shared by every instance, and its GMT zone is set once in the static block
	 * below.
	 */
	private static final SimpleDateFormat df = new SimpleDateFormat("yyyy'/'MM'/'dd HH:mm:ss"); //$NON-NLS-1$
	static
	{
		df.setTimeZone(TimeZone.getTimeZone("GMT")); //$NON-NLS-1$
	}
	protected Calendar value;

	public CalendarAttribute(String name, String title, String object)
	{
		super(name, title, object);
	}

	public Object setValue(String object) 
	{
		super.setValue(object);
		value = (Calendar.getInstance(TimeZone.getTimeZone("GMT"))); //$NON-NLS-1$
		try
		{
			Date d = df.parse(object);
			value.setTime(d);
			d = value.getTime();
			// The parsed instant is formatted back, so lenient overflow such as month 13 shows up
			// rolled into the next year.
			string = df.format(d);
		}
		catch (ParseException e)
		{
			// string is left as super.setValue set it.
			value = (Calendar.getInstance(TimeZone.getTimeZone("GMT"))); //$NON-NLS-1$
		}
		catch (Exception e)
		{
		}
		return value;
	}

	public int getType()
	{
		return CALENDARATTRIBUTE;
	}

}
