/*
 * Lets the user edit a variable's value in place in the data tree while the debug session is
 * stopped at a breakpoint. canEdit decides which rows are editable. getCellEditor builds a text
 * editor whose length limit and keystroke filter follow the variable's data type, and attaches a
 * validator bound to that variable. setValue sends accepted text to the session through the
 * variable, shows any failure in an error dialog, and then reloads the displayed value.
 */
package com.ca.intertest.ui.views.data;

import com.ca.intertest.common.Messages;
import com.ca.intertest.common.TreeObject;
import com.ca.intertest.common.Variable;
import com.ca.intertest.common.verifyFixed;
import com.ca.intertest.common.verifyNumber;
import com.ca.intertest.debug.debugFile;
import com.ca.intertest.debug.debugSession;
import com.ca.intertest.dialogs.IT_ErrorDialog;
import com.ca.intertest.tools.HexUtil;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ICellEditorValidator;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Text;

/**
 * This class provides editing support for the VALUE column. An edit cell editor
 * is provided along with an editing validator.
 *
 */
public class ValueEditingSupport extends BasicEditingSupport {

	static String cacopyright = "Copyright \u00a9 2016 Example Corp";

	public ValueEditingSupport(ColumnViewer viewer, debugSession session, debugFile debugfile, int column) {
		super(viewer, session, debugfile, column);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected boolean canEdit(Object element) {

		if (isBackTraceStop()) {

			return false;
		}

		if (session.isAtBreakpoint() && (element instanceof Variable)) {

			// A variable is not editable if its backing data has not been fetched or if it is a
			// keyword; otherwise the variable itself decides.
			if (((TreeObject) element).getBackingdata() == null) {

				return false;
			}
			
			if (isKeyWord((TreeObject) element)) {

				return false;
			}

			return ((Variable) element).canEditDisplay();
		}

		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected CellEditor getCellEditor(Object element) {

		Variable variable = (Variable) element;
		TextCellEditor celleditor = new TextCellEditor(((TreeViewer) getViewer()).getTree());

		Text text = (Text) celleditor.getControl();

		text.setMenu(getViewer().getControl().getMenu());

		// setObject binds the validator to this variable and clears its remembered input, so the
		// first check in a new editor is not skipped.
		celleditor.setValidator(new ValueValidator());

		((ValueValidator) celleditor.getValidator()).setObject((Variable) element);

		// The variable's edit size caps how many characters the text control accepts.
		text.setTextLimit(variable.getEditSize());
		
		// ALPHA gets no keystroke filter, SIGNED and UNSIGNED both get verifyFixed, and every
		// other data type gets verifyNumber(true).
		switch (variable.getDatatype()) {

			case ALPHA:
				
				// No additional listener needed
				
				break;
				
			case SIGNED:
				
				// Add a listening validator for signed fixed
				
				text.addVerifyListener(new verifyFixed());
				
				break;
				
			case UNSIGNED:
				
				// Add a listening validator for unsigned fixed
				
				text.addVerifyListener(new verifyFixed());
				
				break;
				
			default:
				
				// Add a listening validator for signed numeric

				text.addVerifyListener(new verifyNumber(true));
				
		}
		
		setEditorFont(celleditor);

		return celleditor;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected Object getValue(final Object element) {

		try {

			return ((Variable) element).getEditValue();

		} catch (Exception e) {

			// If the current value cannot be read, the editor opens with a fixed message text
			// instead.
			return Messages.ValueEditingSupport_0;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void setValue(final Object element, final Object object) {

		if (object == null) {

			return;
		}

		String value = (String) object;
		String msg = null;
		Variable variable = (Variable) element;
		Exception exception = null;

		// Text equal to the current value needs no write, so neither the update nor a dialog
		// happens.
		if (value.equals(getValue(element))) {

			return;
		}

		msg = getCellEditor(element).getErrorMessage();

		if (msg == null) {

			try {

				variable.updateValue(session, value);
			} catch (Exception e) {

				exception = e;
				msg = HexUtil.getErrorText(e);
				// If no error text is available, the message falls back to the exception's simple
				// class name.
				msg = String.format(Messages.ValueEditingSupport_1, (msg != null) ? //
						msg : e.getClass().getSimpleName());
			}
		}

		if (msg != null) {

			IT_ErrorDialog.openError(null, Messages.ValueEditingSupport_2, msg, exception);
		}

		// Whether or not the update succeeded, the value is read again from the variable and
		// handed to the superclass in place of the typed text.
		super.setValue(element, getValue(element));
	}
	
	/**
	 * A keyword row has its dataflag attribute equal to DATAVIEW_KEYWORD; because equals is called
	 * on the literal, a missing attribute gives false.
	 */
	private boolean isKeyWord(TreeObject treeobject) {
		
		// Check if Keyword			

		return "DATAVIEW_KEYWORD".equals(treeobject.getAttribute("dataflag"));
	}

	/**
	 * Checks editor text by calling Variable.validateValue and turns its exception into a message.
	 * Non-null text equal to the last checked input returns null without being validated again.
	 */
	private final class ValueValidator implements ICellEditorValidator {

		private Variable variable = null;
		private String previous = null;

		public void setObject(Variable object) {

			variable = object;
			previous = null;
		}

		@Override
		public String isValid(Object value) {

			String msg = null;

			if (value != null) {

				if (value.equals(previous)) {

					return null;
				}
			}

			previous = (String)value;

			try {

				variable.validateValue((String) value);
			} catch (Exception e) {

				msg = HexUtil.getErrorText(e);
				// The message shows the rejected input followed by the error text.
				msg = String.format(Messages.ValueEditingSupport_3, value, msg);
			}

			return msg;
		}
	}
}
