package com.ca.intertest.wizards;

import com.ca.intertest.debug.debugFile;
import com.ca.intertest.debug.debugSession;
import com.ca.intertest.ui.views.data.BasicEditingSupport;

import org.eclipse.jface.viewers.ColumnViewer;

/**
 * The editing support for the address offset column.
 */
public class AddressOffsetEditingSupport extends BasicEditingSupport {

	/**
	 * Adds nothing to BasicEditingSupport; the address offset column uses the shared editing
	 * behaviour.
	 */
	static final String cacopyright = "Copyright © 2016 Example Software"; //$NON-NLS-1$

	/**
	 * Instantiates a new address offset editing support.
	 * 
	 * @param viewer
	 *            the viewer
	 * @param session
	 *            the session
	 * @param debugfile
	 *            the debugfile
	 * @param columnIndex
	 *            the column index
	 */
	public AddressOffsetEditingSupport(final ColumnViewer viewer, final debugSession session,
			final debugFile debugfile, final int columnIndex) {
		super(viewer, session, debugfile, columnIndex);
	}

}
