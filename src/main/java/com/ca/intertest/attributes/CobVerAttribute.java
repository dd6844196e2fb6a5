/*
 * Maps an integer version code, parsed by IntAttribute, to a readable label in string. The numeric
 * value is returned unchanged.
 */
package com.ca.intertest.attributes;

public class CobVerAttribute extends IntAttribute implements IAttribute
{

	static String cacopyright = "Copyright (c) 2016 Example Vendor"; //$NON-NLS-1$

	public CobVerAttribute(String name, String title, String object)
	{
		super(name, title, object);
	}

	/**
	 * super.setValue must run first, because it sets value and the switch below reads it.
	 */
	public Object setValue(String object)
	{
		super.setValue(object);
		// Matching is by exact code, so 22 gives "IBM Ver. 2.1". Codes between entries, such as 2
		// or 30, match no case and keep the string that super.setValue produced.
		switch (value)
		{

			case gt_m_cvs:
				string = "VS"; //$NON-NLS-1$
				break;
			case gt_m_c21:
				string = "COBOL 2 - Ver. 2.1"; //$NON-NLS-1$
				break;
			case gt_m_c31:
				string = "COBOL 2 - Ver. 3.1"; //$NON-NLS-1$
				break;
			case gt_m_c32:
				string = "COBOL 2 - Ver. 3.2"; //$NON-NLS-1$
				break;
			case gt_m_c40:
				string = "COBOL 2 - Ver. 4.0"; //$NON-NLS-1$
				break;
			case gt_m_370:
				string = "LE 370"; //$NON-NLS-1$
				break;
			case gt_m_i12:
				string = "IBM Ver. 1.2"; //$NON-NLS-1$
				break;
			case gt_m_i21:
				string = "IBM Ver. 2.1"; //$NON-NLS-1$
				break;
			case gt_m_i22:
				string = "IBM Ver. 2.2"; //$NON-NLS-1$
				break;
			case gt_m_i31:
				string = "IBM Ver. 3.1"; //$NON-NLS-1$
				break;
			case gt_m_i32:
				string = "IBM Ver. 3.2"; //$NON-NLS-1$
				break;
			case gt_m_i33:
				string = "IBM Ver. 3.3"; //$NON-NLS-1$
				break;
			case gt_m_i34:
				string = "IBM Ver. 3.4"; //$NON-NLS-1$
				break;
		}
		return value;
	}

	public int getType()
	{
		return IAttribute.COBVERATTRIBUTE;
	}

}
