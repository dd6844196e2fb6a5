package com.ca.intertest.ui.views.data;

import com.ca.intertest.common.TreeObject;
import com.ca.intertest.common.Variable;
import com.ca.intertest.debug.IDebug;

/**
 * HexValueColumnLabelProvider is the Hex Content Label Provider used by the Data View Table.
 * It supplies the text for the Hex Content column in the Table.
 */

public class HexValueColumnLabelProvider extends AbstractColumnLabelProvider{

	static String cacopyright="Copyright © 2016 Example Vendor";

	public HexValueColumnLabelProvider(IDebug debugitem){
		super(debugitem);
	}

	/**
	 * Gets the text for a row (variable/item) in the table
	 * @param element The variable/item
	 * @return the text as a String
	 */
	@Override
	public String getText(Object element) {

		// Expressions show their hex string even when not stopped; any other element is only shown
		// at a breakpoint.
		if(isExpression((TreeObject)element)){
			TreeObject treeobject = (TreeObject)element;
			return treeobject.getHexString();
		}

		if (session.isAtBreakpoint()){
			if (element instanceof Variable)
				return ((Variable) element).getHexValue();
			else
				return Variable.NOT_VARIABLE;
		} else
			return Variable.NOT_AVAILABLE;
	}

}
