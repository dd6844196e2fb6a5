/*
 * Base type for actions that also listen to viewer selection changes; it adds no behaviour.
 */
package com.ca.intertest.ui.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelectionChangedListener;

abstract public class ActionSet extends Action implements ISelectionChangedListener
{
    static String cacopyright = "Copyright (c) 2016 Example Corp";
}
