/*
 * Edits the hex cells of a CoreDumpRow in a table and sends each change to the target as a memory
 * update through the session. The column index is shifted by two to get the row's cell index.
 * Editing is allowed only when the file is not at a back-trace stop, the session is at a
 * breakpoint and the row permits that cell.
 */
package com.ca.intertest.wizards;

import com.ca.intertest.common.MemoryUpdate;
import com.ca.intertest.common.verifyHexFixed;
import com.ca.intertest.debug.debugFile;
import com.ca.intertest.debug.debugSession;
import com.ca.intertest.tools.HexUtil;
import com.ca.intertest.ui.views.data.BasicEditingSupport;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ICellEditorValidator;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.widgets.Text;

public class HexCellsEditingSupport extends BasicEditingSupport {
	static String cacopyright = "Copyright © 2016 Example Corp";

    protected final int	        cellIX;
    protected final debugSession session;

	public HexCellsEditingSupport(ColumnViewer viewer, debugSession sess, debugFile debugfile, int columnIndex) {
	    super(viewer, sess, debugfile, columnIndex);

        this.session = sess;
	    // The first two columns are not hex cells, so column 2 maps to cell 0, column 3 to cell 1,
	    // and so on.
	    this.cellIX = columnIndex - 2;
	}
	
	/**
	 * Determines if this cell can be edited; yes if target is stopped
	 * @see BasicEditingSupport#canEdit(Object)
	 */
	protected boolean canEdit(Object element) {
		// Back-trace stops block editing even when the session is at a breakpoint.
		if (this.isBackTraceStop())
			return false;
		else {
		    if (this.session.isAtBreakpoint() && element instanceof CoreDumpRow)
		        return ((CoreDumpRow) element).canEditDisplay(this.cellIX);
		    else
		        return false;
		}
	}

	/**
	 * Create a text cell editor to use for this cell
	 * @see BasicEditingSupport#getCellEditor(Object)
	 */
	protected CellEditor getCellEditor(Object element) {
        TextCellEditor        celleditor;
        ICellEditorValidator  celleditorvalidator;
        Text           text;
        
    		// The viewer must be a TableViewer, or this cast throws.
    		celleditor = new TextCellEditor(((TableViewer) getViewer()).getTable());
        celleditorvalidator = new ICellEditorValidator() {
            public String isValid(Object value) {
    	        return null;
            }
        };
        celleditor.setValidator(celleditorvalidator);
        text = (Text) celleditor.getControl();
        text.setMenu(getViewer().getControl().getMenu());
        text.addVerifyListener(new verifyHexFixed());
		// The input is limited to the length of the current hex text, so a cell cannot grow. The
		// verify listener restricts what may be typed.
		text.setTextLimit(getValue(element).toString().length());
		this.setEditorFont(celleditor);
		return celleditor;
    }

	/**
	 * Get the value for this cell
	 */
	protected Object getValue(Object element) {
	    return HexUtil.toHex(((CoreDumpRow)element).getCellData(this.cellIX), 4);
	}

	/**
	 * Update the new value for this cell by sending a memory update message
	 */
    protected void setValue(Object element, Object value) {
		byte[] newvalue;
		byte[] oldvalue;
		String sNewvalue;
		String sOldvalue;
		CoreDumpRow row;
		MemoryUpdate memory;

		// Nothing happens if the value is null or matches the shown hex text.
		if (value != null && !value.equals(getValue(element))) {
		    row = (CoreDumpRow) element;
            oldvalue = row.getCellData(this.cellIX);
            newvalue = HexUtil.HextoBytes(value.toString());
			
			memory = new MemoryUpdate(this.session);
			sOldvalue = HexUtil.toHex(oldvalue, 0);
			sNewvalue = HexUtil.toHex(newvalue, 0);
			// The byte values are compared again after both sides are converted to hex. A new text
			// that encodes the same bytes sends no update.
			if (!sNewvalue.equals(sOldvalue)) {
				memory.sendMemoryUpdateMessage(sNewvalue, sOldvalue, row.getCellAddress(this.cellIX));
			}
		}
	}
	
}
