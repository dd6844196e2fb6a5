package com.ca.intertest.ui.actions;

import com.ca.intertest.ui.lister.ListerEditor;

import org.eclipse.jface.action.IMenuListener;

/**
 * Context menu action that is connected to a lister editor
 *
 */
public interface IContextMenuAction extends IMenuListener {
	
	/**
	 * called to give us the listereditor so we have something to get the 
	 * selections from
	 */
	public void connectLister(ListerEditor editor);

	/**
	 * This is what gets displayed in the menu
	 */
	public String getContextMenuText();
}
