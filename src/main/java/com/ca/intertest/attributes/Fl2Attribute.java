/*
 * Labels a hex flag byte by exact match against the single-bit gt_ constants 8, 16, 32, 64 and
 * 128. The returned value stays the parsed Integer.
 */
package com.ca.intertest.attributes;

public class Fl2Attribute extends HexAttribute implements IAttribute
{
	static String cacopyright = "Copyright (c) 2016 Example Vendor"; //$NON-NLS-1$

	public Fl2Attribute(String name, String title, String object)
	{
		super(name, title, object);
	}

	public Object setValue(String object)
	{
		super.setValue(object);
		// Combined bits get no label. "18" parses to 24, which is gt_redef plus gt_odepo, so
		// string stays "18".
		switch (value)
		{
			case gt_redef:
				string = "REDEFINE"; //$NON-NLS-1$
				break;
			case gt_odepo:
				string = "DEPENDING ON FLAG"; //$NON-NLS-1$
				break;
			case gt_ndxby:
				string = "INDEXED BY FLAG"; //$NON-NLS-1$
				break;
			case gt_rena2:
				string = "RENAMES NAME2"; //$NON-NLS-1$
				break;
			case gt_rena1:
				string = "RENAMES NAME1"; //$NON-NLS-1$
				break;
		}
		return value;
	}

	public int getType()
	{
		return IAttribute.FL2ATTRIBUTE;
	}

}
