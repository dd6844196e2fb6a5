/*
 * Shows one four-byte cell of a core dump row as hex.
 */
package com.ca.intertest.wizards;

import com.ca.intertest.tools.HexUtil;

import org.eclipse.jface.viewers.ColumnLabelProvider;

public class CoreCellsColumnLabelProvider extends ColumnLabelProvider 
{
	private int		cellIX;
	
	public CoreCellsColumnLabelProvider(int columnIndex) 
	{
		// Column indices are shifted by CELL_IX_OFFSET (2), so column 2 reads cell 0 and column 5
		// reads cell 3.
		this.cellIX = columnIndex - CoreDumpRow.CELL_IX_OFFSET;
	}
	
	public String getText(Object element) 
	{
		CoreDumpRow row = (CoreDumpRow)element;
		byte[] fourBytes = row.getCellData(this.cellIX);
		String fourChars = HexUtil.toHex(fourBytes);
		return fourChars;
	}
}
