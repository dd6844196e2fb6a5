/*
 * Supplies the ruler action with a RulerConfigureBPaction bound to the given text editor and its
 * vertical ruler info.
 */
package com.ca.intertest.ui.actions;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.source.IVerticalRulerInfo;
import org.eclipse.ui.texteditor.AbstractRulerActionDelegate;
import org.eclipse.ui.texteditor.ITextEditor;

public class ConfigureBPActionDelegate extends AbstractRulerActionDelegate {
	
	protected IAction createAction(ITextEditor editor, IVerticalRulerInfo rulerInfo) {
		return new RulerConfigureBPaction(editor, rulerInfo);
	}
}
