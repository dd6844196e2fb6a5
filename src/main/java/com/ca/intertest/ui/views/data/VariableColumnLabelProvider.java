package com.ca.intertest.ui.views.data;

import com.ca.intertest.common.Outline;
import com.ca.intertest.common.TreeObject;
import com.ca.intertest.debug.IDebug;
import com.ca.intertest.debug.debugFile;

/**
 * Column labels provider for the variable column of the AbstractDataViewPage.
 */
public class VariableColumnLabelProvider extends AbstractColumnLabelProvider {
	private Outline outline;

	public VariableColumnLabelProvider(IDebug debugitem) {
		super(debugitem);

		if (debugitem instanceof debugFile) {
			outline = ((debugFile) debugitem).getOutline();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getText(Object element) {

		TreeObject treeobject = (TreeObject) element;

		String keyword = treeobject.getKeyword();
		String name = treeobject.getAlternateName();
		
		// If the object is an expression, use the keyword instead of the alternate name.
		// There could be embedded blanks.
		
		boolean isExpr = "CORE_EXPRESSION".equals(treeobject.getAttribute("dataflag"));
		
		// Expressions may hold embedded blanks, so their keyword is shown instead of the alternate
		// name.
		if (isExpr) {

			name = keyword; 
		}

		// Falls back to the plain name when neither keyword nor alternate name gives any text.
		if ((name == null) || (name.length() == 0)) {

			name = treeobject.getName();
		}

		return name;
	}
	
	@Override
	public String getToolTipText(Object element) {
		
		// Only a debugFile has an outline; other debug items use the default tooltip.
		if (outline != null) {
			
			return outline.getQualifiedName((TreeObject) element);
		}
		
		return super.getToolTipText(element);
	}
}
