package com.ca.intertest.ui.views.data;

import com.ca.intertest.attributes.Attribute;
import com.ca.intertest.common.TreeObject;
import com.ca.intertest.debug.IDebug;
import com.ca.intertest.debug.debugFile;
import com.ca.intertest.debug.debugSession;

import org.eclipse.jface.viewers.ColumnLabelProvider;

/**
 * The Class AbstractColumnLabelProvider is extended to provide LabelProvider
 * functions for displaying variable data.
 */
public abstract class AbstractColumnLabelProvider extends ColumnLabelProvider {

    /** The copyright notice. */
    static String cacopyright = "Copyright © 2016 Example Vendor"; //$NON-NLS-1$

    /** The debugitem. */
    protected final IDebug debugitem;

    /** The Debug session. */
    protected final debugSession session;

    /** The Program language for debugitem. */
    protected final int lang;

    /**
     * Instantiates a new data column label provider.
     * 
     * @param item the object for which the labels are to be created
     */
    public AbstractColumnLabelProvider(IDebug item) {
        debugitem = item;
        // The language attribute is unboxed directly, so a store without "gt_m_lang" throws a
        // NullPointerException here.
        lang = (Integer) Attribute.getValue("gt_m_lang", debugitem.getStore()); //$NON-NLS-1$
        if (debugitem instanceof debugSession) {
            session = (debugSession) debugitem;
        } else {
            // Any item that is not a session is cast to debugFile; another IDebug type throws
            // ClassCastException.
            session = ((debugFile) debugitem).getSession();
        }
    }

    protected boolean isExpression(TreeObject treeobject) {
        return "CORE_EXPRESSION".equals( //$NON-NLS-1$
            treeobject.getAttribute("dataflag")); //$NON-NLS-1$
    }

    protected boolean isKeyWord(TreeObject treeobject) {
        return "DATAVIEW_KEYWORD".equals( //$NON-NLS-1$
            treeobject.getAttribute("dataflag")); //$NON-NLS-1$
    }

    @Override
    abstract public String getText(Object element);

}
