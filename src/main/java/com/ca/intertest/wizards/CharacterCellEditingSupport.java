/*
 * Lets the character column of a core dump table be edited while the debug session is stopped at a
 * breakpoint. The cell shows the row's bytes as rendered by HexUtil.toString. On commit, the
 * edited text is converted back into a copy of those bytes, and the old and new bytes are sent as
 * hex in a memory update for the row's address. The row's buffer is overwritten only if that
 * update reports no error.
 */
package com.ca.intertest.wizards;

import com.ca.intertest.common.Logger;
import com.ca.intertest.common.MemoryUpdate;
import com.ca.intertest.common.verifyFixed;
import com.ca.intertest.debug.debugFile;
import com.ca.intertest.debug.debugSession;
import com.ca.intertest.tools.HexUtil;
import com.ca.intertest.tools.ITHexUtilException;
import com.ca.intertest.ui.views.data.BasicEditingSupport;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ICellEditorValidator;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.widgets.Text;

public class CharacterCellEditingSupport extends BasicEditingSupport
{
	static String cacopyright = "Copyright \u00A9 2016 Example Corp";
	protected final debugSession session;
	public CharacterCellEditingSupport(ColumnViewer viewer, debugSession aSession, debugFile aDebugfile, int anInt) 
	{
		super(viewer, aSession, aDebugfile, anInt);
		this.session = aSession;
	}
	protected boolean canEdit(Object element)
	{
		// Editing is refused at a backtrace stop even when a breakpoint is active.
		if(this.isBackTraceStop())
		{
			return false;
		}
		if(this.session.isAtBreakpoint() && element instanceof CoreDumpRow)
		{
		    return true;
		}
	    return false;
	}
	protected CellEditor getCellEditor(Object element)
	{
		CoreDumpRow rowtoedit = (CoreDumpRow)element;
	    CellEditor cellEditor = null;
	    cellEditor = new TextCellEditor(((TableViewer)getViewer()).getTable());
	    // The validator accepts any value; the text limit below bounds the length instead.
	    cellEditor.setValidator(new ICellEditorValidator() 
	    {	public String isValid(Object value) 
	    	{
	    		return null;
			}
	    });
	    Text textwidget = (Text)cellEditor.getControl();
	    textwidget.setMenu(getViewer().getControl().getMenu());
		textwidget.addVerifyListener(new verifyFixed());
		// This allows one character per byte, so a 16-byte row takes at most 16 characters.
		textwidget.setTextLimit(rowtoedit.getRowData().length);
	    setEditorFont(cellEditor);
	    return cellEditor;
	}
	protected Object getValue(Object element)
	{
		CoreDumpRow rowtoedit = (CoreDumpRow)element;
	    String value = HexUtil.toString(rowtoedit.getRowData(), true);
	    return value;
	}
	protected void setValue(Object element, Object value)
	{
		// Null or unchanged text sends no memory update.
		if(value == null || value.equals(getValue(element)))
		{
			return;
		}
		CoreDumpRow rowtoedit = (CoreDumpRow)element;
	    String svalue = value.toString();
	    byte[] oldvalue = rowtoedit.getRowData();
	    // Converting into a copy keeps the old bytes for the update message and leaves the row
	    // untouched if the update fails.
	    byte[] newvalue = oldvalue.clone();
	    try 
	    {
			if(HexUtil.StringtoBytes(svalue, newvalue))
			{
			    String hOldvalue = HexUtil.toHex(oldvalue,0);
			    String hNewvalue = HexUtil.toHex(newvalue,0);
			    MemoryUpdate memory = new MemoryUpdate(this.session);
			    memory.sendMemoryUpdateMessage(hNewvalue, hOldvalue, rowtoedit.getAddress());
			    if(!memory.isError())
			    {
			    	rowtoedit.setRowData(newvalue);
			    }
			}
		}
	    catch (ITHexUtilException e) 
	    {
			// A failed conversion is only logged, and the row keeps its old bytes.
			Logger.loggit(e);
		}
	}
}
