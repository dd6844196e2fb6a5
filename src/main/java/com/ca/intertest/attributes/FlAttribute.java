/*
 * Labels a hex flag byte when it equals one of the eight single-bit gt_ constants, 1 through 128.
 * setValue still returns the parsed Integer.
 */
package com.ca.intertest.attributes;

public class FlAttribute extends HexAttribute implements IAttribute
{
	public FlAttribute(String name, String title, String object)
	{
		super(name, title, object);
	}

	public Object setValue(String object)
	{
		super.setValue(object);
		// Only exact matches get a label. "40" is 64 and gives PARA NAME OR ASSM LABEL, while "A"
		// is 10, two bits set, and keeps the hex text "a".
		switch (value)
		{

			case gt_flblx:
				string = "CELL FOR EXTERNAL WKS BLX"; //$NON-NLS-1$
				break;
			case gt_flp88:
				string = "CELL FOR 88 LEVEL"; //$NON-NLS-1$
				break;
			case gt_flpsbl:
				string = "CELL FOR SBL ITEM"; //$NON-NLS-1$
				break;
			case gt_flpoccur:
				string = "CELL HAS OCCURS"; //$NON-NLS-1$
				break;
			case gt_flpvlc:
				string = "CELL FOR VAR LEN"; //$NON-NLS-1$
				break;
			case gt_dsctb:
				string = "DSECT BEGIN"; //$NON-NLS-1$
				break;
			case gt_flparg:
				string = "PARA NAME OR ASSM LABEL"; //$NON-NLS-1$
				break;
			case gt_bl:
				string = "1 = BL/BLW/BLX  0=BLL BLX"; //$NON-NLS-1$
				break;
		}
		return value;
	}

	public int getType()
	{
		return FLATTRIBUTE;
	}
}
