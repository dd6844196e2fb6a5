package com.ca.intertest.ui.views.data;

import com.ca.intertest.debug.debugFile;
import com.ca.intertest.debug.debugSession;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Control;

/**
 * BasicEditingSupport is a basic edit support for a cell in a TableViewer.
 * Allows for future override in subclasses that may provide more functionality.
 */

public class BasicEditingSupport extends EditingSupport{

	static final String cacopyright="Copyright © 2016 Example Vendor";

	protected debugSession session;
	protected debugFile debugfile;
	/**
	 * Column index used to find this column's label provider for getValue.
	 */
	protected int columnIndex;

	public BasicEditingSupport(ColumnViewer viewer, debugSession session, debugFile debugfile, int columnIndex) {
		super(viewer);
		this.session = session;
		this.debugfile = debugfile;
		this.columnIndex = columnIndex;
	}

	/**
	 * Checks whether the cell can be edited (default is not editable)
	 *@param element the row
	 *@return whether the cell is editable
	 */
	@Override
	protected boolean canEdit(Object element) {
		return false;
	}

	/**
	 * Returns the editor (defaulted to null).
	 *@param element the row
	 *@return a null CellEditor <code>getCellEditor</code>
	 */
	@Override
	protected CellEditor getCellEditor(Object element) {
		return null;
	}

	/**
	 * Returns the value for this cell
	 * @param element The row
	 * @return the value (as an Object) for the element (row)
	 */
	@Override
	protected Object getValue(Object element) {
		ColumnLabelProvider provider = (ColumnLabelProvider) getViewer().getLabelProvider(columnIndex);
		// Falls back to toString when the column has no label provider.
		return provider==null?element.toString():provider.getText(element);
	}

	/**
	 * Sets the value for this cell; only refreshes the row in the viewer.
	 * @param element The row
	 * @param value The value
	 */
	@Override
	protected void setValue(Object element, Object value) {

		//TODO Implement writing to memory

		getViewer().update(element, null);
	}

	/**
	 * Sets the cell's font
	 * @param editor The cell editor
	 */
	protected void setEditorFont(CellEditor editor){

		if(editor==null){ return; }

		Control editControl = editor.getControl();
		Control viewerControl = getViewer().getControl();
		FontData[] fontdata = viewerControl.getFont().getFontData();
		// A new Font is created each time and is disposed with the edit control.
		final Font font = new Font(viewerControl.getDisplay(), fontdata);
		editControl.setFont(font);
		editControl.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				font.dispose();
			}
		});

	}

	/**
	 * Check for a DATAMONITOR trap stop
	 * @return true if stopped by a DATAMONITOR
	 */
	public boolean isBackTraceStop() {

		if(!debugfile.isDataMonitor())
			return false;

		// Only a data-monitor debug file with break type 11 counts as a trace stop.
		if( session.getTalker().getBreakType()==11) // type 11 indicates Datamonitor trap stop
			return true;

		return false;
	}
}
