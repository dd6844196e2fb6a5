/*
 * Turns a hex-parsed version code into a display label by overriding only string. The value
 * returned stays the parsed Integer.
 */
package com.ca.intertest.attributes;

public class AsmVerAttribute extends HexAttribute implements IAttribute
{

	String cacopyright = "Copyright (c) 2016 Example Vendor"; //$NON-NLS-1$

	public AsmVerAttribute(String name, String title, String object)
	{
		super(name, title, object);
	}

	public Object setValue(String object)
	{
		// Codes 0, 1 and 2 get labels, so "2" gives HIGH LEVEL. Any other code keeps the hex text.
		super.setValue(object);		switch (value)
		{

		case gt_m_ono:
			string = "IFOX"; //$NON-NLS-1$
			break;
		case gt_m_ovs:
			string = "ASMH"; //$NON-NLS-1$
			break;
		case gt_m_smv:
			string = "HIGH LEVEL"; //$NON-NLS-1$
			break;

		}
		return value;
	}

	public int getType()
	{
		return ASMVERATTRIBUTE;
	}

}
