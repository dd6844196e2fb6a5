/*
 * Supplies the ruler context menu with a counts reset action bound to the ruler's editor and ruler
 * information.
 */
package com.ca.intertest.ui.actions;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.source.IVerticalRulerInfo;
import org.eclipse.ui.texteditor.AbstractRulerActionDelegate;
import org.eclipse.ui.texteditor.ITextEditor;

public class CountsResetActionDelegate extends AbstractRulerActionDelegate 
{
	static String cacopyright = "Copyright \u00a9 2016 Example Corp"; 

	/**
	 * Creates action.
	 */
	protected IAction createAction(ITextEditor editor, IVerticalRulerInfo rulerInfo) {
		// The editor and ruler are passed through unchanged; the action checks their types itself.
		return new CountsResetAction(editor, rulerInfo);
	}

}
