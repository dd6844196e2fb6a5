/*
 * Ruler action delegate that returns a new RulerBreakpointAction for the editor and its vertical
 * ruler whenever the ruler framework asks for the action.
 */
package com.ca.intertest.ui.actions;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.source.IVerticalRulerInfo;
import org.eclipse.ui.texteditor.AbstractRulerActionDelegate;
import org.eclipse.ui.texteditor.ITextEditor;

public class BreakpointActionDelegate extends AbstractRulerActionDelegate
{
    protected IAction createAction(ITextEditor editor, IVerticalRulerInfo rulerInfo)
    {
        return new RulerBreakpointAction(editor, rulerInfo);
    }
}
