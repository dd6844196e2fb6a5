/*
 * Pairs an editable drop-down with a named MRUList. The constructor loads the stored names as
 * items in list order, getSelected returns the chosen or typed value, and save adds that value
 * back to the list.
 */
package com.ca.intertest.dialogs;

import com.ca.intertest.common.MRUList;
import com.ca.intertest.common.TextUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

/**
 * Most Recently Used combo - combines a combo with an MRUList
 * it is used for selecting or inputting new data.  If Data is
 * selected it is sent back to the MRU list on save.
 *
 */
public class MRUCombo {
	
	static String cacopyright = "Copyright \u00a9 2016 Example Corp"; 
	
	private Combo combo;
	private MRUList mru;
	
	public MRUCombo(Composite parent,int style,String mruname) {
        combo = new Combo(parent,SWT.DROP_DOWN | style);
        GridData data = new GridData();
        mru = new MRUList(mruname);
        for (String name : mru.GetNames()) {
        	combo.add(name);
        }
        // Keeps at least one item in the combo when the list is empty; select(-1) then leaves
        // nothing selected.
        if (combo.getItemCount() == 0) combo.add("");
        TextUtil.setWidth(combo,1);
        combo.select(-1);
        data.grabExcessHorizontalSpace = false;
  	    data.horizontalAlignment = GridData.BEGINNING;
        combo.setLayoutData(data);
    }
	
	public MRUCombo(Composite parent,String mruname) {
        this(parent,0,mruname);
	}
	
	public int setSelection(String string) {
		String[] names = mru.GetNames();
		// Searches the MRU names, not the combo items, so the returned index matches only while
		// the combo still holds the names in the order they were loaded.
		for (int i=0; i<names.length; i++) {
			if (names[i].equals(string)) {
				combo.select(i);
				return i;
			}
		}
		return -1;
	}

	public String getSelected() {
		String name;
		int index = combo.getSelectionIndex();
		if (index < 0)
			name = combo.getText().trim();
		else
			name = combo.getItem(index).trim();
        // The value is trimmed, so "  ABC " gives "ABC" and blank input gives null.
        return (name.length() == 0)?null:name;
	}

	public boolean save() {
		String name = getSelected();
		// Blank input is not stored.
		if (name == null) return false;
		mru.add(name);
		return true;
	}

	public Combo getCombo() {
		return combo;
	}

	public MRUList getMru() {
		return mru;
	}
}
