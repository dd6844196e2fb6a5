/*
 * Labels the address columns of a core dump row. Column 0 shows the row's absolute address, and
 * any other column shows its hex offset with leading zeros blanked.
 */
package com.ca.intertest.wizards;

import com.ca.intertest.tools.HexUtil;

import org.eclipse.jface.viewers.ColumnLabelProvider;

public class CoreAddrColumnLabelProvider extends ColumnLabelProvider 
{
	int idx;
	public CoreAddrColumnLabelProvider(int columnIndex) 
	{
		this.idx = columnIndex;
	}

	public String getText(Object element) 
	{
		CoreDumpRow row = (CoreDumpRow)element;
		int offset = row.getOffset();
		
		if(this.idx == 0)
		{
			return row.getAddress().getLowString();
		}
		else
		{
			return this.leftZeroTrim(HexUtil.toHex(offset));
		}
	}
	public String leftZeroTrim(String str)
	{
		String ch;
		String s = "        ";
		String setstring = "";
		String retstring = "";
		for(int i = 0;i<str.length();i++)
		{
			ch = str.substring(i, i+1);
			if(!ch.equals("0") || i == str.length()-1)
			{
				// Example: "00000010" stops at i=6 and yields four spaces plus "10". An all-zero
				// string keeps its last digit, and an empty string returns empty.
				setstring = s.substring(0, Math.max(i - 2, 0));
                setstring+= str.substring(i, str.length());
                retstring = setstring;
                i = str.length();
			}
		}
		return retstring;
	}
}
