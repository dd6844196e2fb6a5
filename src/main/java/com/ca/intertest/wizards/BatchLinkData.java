/*
 * Serves a list of batch link rows to a JFace structured viewer as an array. The list is set
 * through setRowlist, or taken from the viewer input when that input is itself a BatchLinkData;
 * input-change and property-change events are ignored.
 */
package com.ca.intertest.wizards;

import java.util.ArrayList;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class BatchLinkData implements IStructuredContentProvider, IPropertyChangeListener {

    static String cacopyright = "Copyright (c) 2016 Example Vendor";

    private BatchLinkRow[] rows;
    private ArrayList<BatchLinkRow> rowlist = null;

    @Override
    public Object[] getElements(Object inputElement) {
        // Adopts the input's list by reference, so later edits to that list show up on the
        // viewer's next refresh.
        if ((inputElement instanceof BatchLinkData)) {
            BatchLinkData rowData = (BatchLinkData) inputElement;
            rowlist = rowData.rowlist;
        }
        // A null or empty list yields an empty array rather than null, so the viewer simply shows
        // no rows.
        if (rowlist == null) {
            return new BatchLinkRow[0];
        }
        int rowCnt = rowlist.size();
        if (rowCnt < 1) {
            return new BatchLinkRow[0];
        }
        // Copies the rows in list order into a fresh array on each call and keeps the last result
        // in rows.
        rows = new BatchLinkRow[rowCnt];
        int idx = 0;
        for (BatchLinkRow rw : rowlist) {
            rows[idx] = rw;
            idx++;
        }
        if (rows == null) {
            return new BatchLinkRow[0];
        }
        return rows;
    }

    @Override
    public void dispose() {}

    public ArrayList<BatchLinkRow> getRowlist() {
        return rowlist;
    }

    public void setRowlist(ArrayList<BatchLinkRow> rl) {
        this.rowlist = rl;
    }

    @Override
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {}

    @Override
    public void propertyChange(PropertyChangeEvent event) {}

}
