/*
 * Drives an on/off toggle for the register page book. The toggle is enabled, and shows the book's
 * isARegs flag, only while the current page is an AbstractDataViewPage whose debug item belongs to
 * a batch session. Running the action writes the checked state back through setARegs on the
 * pagebook that init stored.
 */
package com.ca.intertest.ui.actions;

import com.ca.intertest.debug.IDebug;
import com.ca.intertest.debug.debugSession;
import com.ca.intertest.ui.views.data.AbstractDataViewPage;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.part.IPage;

public class ARegistersAction extends AbstractRegistersAction implements IViewActionDelegate
{
    public void selectionChanged(IAction action, ISelection selection)
    {
        IPage ipage = pagebook.getCurrentPage();
        boolean enabled = false;
        if (ipage instanceof AbstractDataViewPage == true)
        {
            AbstractDataViewPage page = (AbstractDataViewPage)ipage;
            IDebug debugitem = page.getDebugitem();
            debugSession session = debugitem == null ? null : debugitem.getSession();
            // A null debug item, a null session or a non-batch session leaves the action disabled
            // and unchecked.
            if (session != null && session.isBatch())
            {
                enabled = true;
                action.setChecked(pagebook.isARegs());
            }
            else
                action.setChecked(false);
        }
        action.setEnabled(enabled);
    }

    public void run(IAction action)
    {
        pagebook.setARegs(action.isChecked());
    }

}
