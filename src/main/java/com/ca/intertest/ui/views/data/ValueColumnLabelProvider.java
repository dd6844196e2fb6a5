/*
 * Supplies the value-column text for a data tree in a fixed order: a placeholder for memory
 * expressions, then the keyword marker, then, at a breakpoint, the variable's display value or a
 * non-variable marker, and otherwise a not-available marker.
 */
package com.ca.intertest.ui.views.data;

import com.ca.intertest.common.TreeObject;
import com.ca.intertest.common.Variable;
import com.ca.intertest.debug.IDebug;
import com.ca.intertest.tools.HexUtil;

public class ValueColumnLabelProvider extends AbstractColumnLabelProvider {

	static String cacopyright = "Copyright \u00a9 2016 Example Corp";

	public ValueColumnLabelProvider(IDebug debugitem) {
		super(debugitem);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getText(Object element) {
		
		if (isExpression((TreeObject) element)) {

			return "(Memory Expression)";			// This comes ahead of the next check because a keyword 
													// can be created from a memory expression.
		}

		if (isKeyWord((TreeObject) element)) {

			return Variable.KEYWORD;
		}

		if (session.isAtBreakpoint()) {
			if (element instanceof Variable) {
				try {

					return ((Variable) element).getDisplayValue();

				} catch (Exception e) {

					// A failure while formatting the value becomes error text in the cell, so the
					// viewer never receives the exception.
					return HexUtil.getErrorText(e);					
				}
			}

			return Variable.NOT_VARIABLE;
		}

		return Variable.NOT_AVAILABLE;
	}
	
}
