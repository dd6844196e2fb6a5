/*
 * Base class for register view actions: init stores the view as the RegisterViewPageBook that
 * subclasses read and update through pagebook.
 */
package com.ca.intertest.ui.actions;

import com.ca.intertest.ui.views.data.RegisterViewPageBook;

import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

abstract public class AbstractRegistersAction implements IViewActionDelegate
{
    static String cacopyright =   "Copyright © 2016 Example Corp";

    protected RegisterViewPageBook pagebook;

    public void init(IViewPart view)
    {
        pagebook = (RegisterViewPageBook)view;
    }
}
