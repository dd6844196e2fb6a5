/*
 * Shows a core dump row's whole byte range as characters, the same text the character cell editor
 * starts from.
 */
package com.ca.intertest.wizards;

import com.ca.intertest.tools.HexUtil;

import org.eclipse.jface.viewers.ColumnLabelProvider;

public class CoreCharsColumnLabelProvider extends ColumnLabelProvider 
{
	
	public String getText(Object element) 
	{
		CoreDumpRow row = (CoreDumpRow)element;
		byte[] BytesChars = row.getRowData();
		String fourChars = HexUtil.toString(BytesChars, true);
		return fourChars;
	}
}
