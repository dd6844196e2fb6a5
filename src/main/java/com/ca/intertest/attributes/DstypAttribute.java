/*
 * Follows the same scheme as the other HexAttribute subclasses. It parses a hex code and swaps
 * string for a storage or level label when the code equals a gtp_ constant. The parsed Integer is
 * returned either way.
 */
package com.ca.intertest.attributes;

public class DstypAttribute extends HexAttribute implements IAttribute
{
	public DstypAttribute(String name, String title, String object)
	{
		super(name, title, object);
	}

	/**
	 * Null or non-hex input reaches the switch as 0, which has no case, so string stays "0".
	 */
	public Object setValue(String object)
	{
		super.setValue(object);
		// Input "F0" parses to 240 and becomes INDEX NAME, and "3" becomes LEVEL 88. "30", which
		// is 48, matches no case and stays "30".
		switch (value)
		{
			case gtp_lulc:
				string = "LEVEL UNDER LOCAL STORAGE"; //$NON-NLS-1$
				break;
			case gtp_lufd:
				string = "LEVEL UNDER FILE DEFINITION"; //$NON-NLS-1$
				break;
			case gtp_88:
				string = "LEVEL 88"; //$NON-NLS-1$
				break;
			case gtp_stat:
				string = "PL/I STATIC"; //$NON-NLS-1$
				break;
			case gtp_auto:
				string = "PL/I AUTOMATIC"; //$NON-NLS-1$
				break;
			case gtp_base:
				string = "PL/I BASED"; //$NON-NLS-1$
				break;
			case gtp_cont:
				string = "PL/I CONTROL"; //$NON-NLS-1$
				break;
			case gtp_asm:
				string = "ASSEMBLER"; //$NON-NLS-1$
				break;
			case gtp_lusd:
				string = "LEVEL UNDER SORT DEFINITION"; //$NON-NLS-1$
				break;
			case gtp_lucd:
				string = "LEVEL UNDER COMM DEF"; //$NON-NLS-1$
				break;
			case gtp_ldws:
				string = "LEVEL IN WORKING STORAGE"; //$NON-NLS-1$
				break;
			case gtp_ldil:
				string = "LEVEL IN LINKAGE SECTION"; //$NON-NLS-1$
				break;
			case gtp_ldrd:
				string = "LEVEL IN RECORD DEFN."; //$NON-NLS-1$
				break;
			case gtp_fd:
				string = "FILE DEFINITION ENTRY"; //$NON-NLS-1$
				break;
			case gtp_sd:
				string = "SORT DEFINITION ENTRY"; //$NON-NLS-1$
				break;
			case gtp_cd:
				string = "COMMUNICATION DEFINITION ENTRY"; //$NON-NLS-1$
				break;
			case gtp_sreg:
				string = "SPECIAL-REGISTER"; //$NON-NLS-1$
				break;
			case gtp_rd:
				string = "RECORD DEFINITION"; //$NON-NLS-1$
				break;
			case gtp_in:
				string = "INDEX NAME"; //$NON-NLS-1$
				break;
		}
		return value;
	}

	public int getType()
	{
		return DSTYPATTRIBUTE;
	}
}
