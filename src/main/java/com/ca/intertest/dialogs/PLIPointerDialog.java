/*
 * Asks which pointer variable locates a PL/I based structure and, if the pointer is dimensioned,
 * for its subscripts. init must be called before the dialog opens, because it supplies the
 * candidate pointers and the based object's name for the group title. The editable combo lists the
 * sorted keys whose objects are PLIVariable, and picking one records its TreeObject. okPressed
 * then has verifySelection check the subscripts against the pointer's gt_dmax attributes; if the
 * check fails, it shows errMsg in a warning and keeps the dialog open.
 */
package com.ca.intertest.dialogs;

import com.ca.intertest.attributes.Attribute;
import com.ca.intertest.common.Messages;
import com.ca.intertest.common.PLIVariable;
import com.ca.intertest.common.TreeObject;
import com.ca.intertest.common.verifytoUpperCase;

import java.util.Arrays;
import java.util.HashMap;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**********************************************
 * PLI Pointer Dialog
 * 
 * Asks for the pointing variable of a PLI based structure,
 * and for its subscripts when the pointer is dimensioned.
 * 
 **********************************************/

public class PLIPointerDialog extends IntertestDialog {

	static String cacopyright = "Copyright (c) 2016 Example Corp";

	final static String NULL_STRING = "";
	private String title = Messages.PLIPointerDialog_title;
	private Combo pointerCombo;
	private TreeObject pointerObject;
	private String pointerName = "";
	private String subtitle;
	private HashMap<String, TreeObject> pointerObjects;
	/**
	 * The combo items follow the order of this sorted array but skip entries that are not
	 * PLIVariable, so combo indices need not match positions in keys.
	 */
	private Object[] keys;
	private Text subscriptText;
	private String subscripts = "";
	private String errMsg = "";

	public PLIPointerDialog(Shell parentShell) {
		super(parentShell);
	}

	public PLIPointerDialog(IShellProvider parentShell) {
		super(parentShell);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(title);
	}

	/**
	 * Must run before createDialogArea, which reads pointerObjects and subtitle; basedObject is
	 * used only for its name.
	 */
	public void init(HashMap<String, TreeObject> ptrObjects, TreeObject basedObject) {
		CONTEXT_ID = "watchdataview";
		pointerObjects = ptrObjects;
		subtitle = String.format(Messages.PLIPointerDialog_subtitle, basedObject.getName());
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		GridLayout layout = (GridLayout) composite.getLayout();
		layout.numColumns = 1;
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, true, true));
		createPointerGroup(composite);
		return composite;
	}

	private void createPointerGroup(Composite parent) {
		Group source = new Group(parent, SWT.SHADOW_ETCHED_IN);
		// Two equal-width columns, each row holding a label and its input: one row for the pointer
		// and one for the subscripts.
		source.setLayout(new GridLayout(2, true));
		source.setText(subtitle);

		final Label pointerLabel = new Label(source, SWT.NONE);
		pointerLabel.setText(Messages.PLIPointerDialog_pointerLabel); 
		GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		gridData.horizontalSpan = 1;
		pointerLabel.setLayoutData(gridData);

		// Has no READ_ONLY style, so the user can also type a pointer name that is not in the
		// list.
		pointerCombo = new Combo(source, SWT.DROP_DOWN | SWT.V_SCROLL);
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		gridData.horizontalSpan = 1;
		pointerCombo.setTextLimit(40);
		pointerCombo.setToolTipText((Messages.PLIPointerDialog_pointerComboToolTip)); 
		gridData.grabExcessHorizontalSpace = false;

		keys = pointerObjects.keySet().toArray();
		Arrays.sort(keys);
		for (final Object key : keys) {
			TreeObject tree = pointerObjects.get(key);
			if (tree instanceof PLIVariable) {
				pointerCombo.add(key.toString());
			}
		}
		pointerCombo.setLayoutData(gridData);
		pointerCombo.addSelectionListener(new SelectionListener() {

			@Override 
			public void widgetDefaultSelected(SelectionEvent e) {}

			@Override
			public void widgetSelected(SelectionEvent e) {
				int ptr = pointerCombo.getSelectionIndex();
				// the combo holds only the PLIVariable keys, so look up by item text
				pointerObject = pointerObjects.get(pointerCombo.getItem(ptr));
			}

		});

		final Label subscriptLabel = new Label(source, SWT.NONE);
		subscriptLabel.setText(Messages.PLIPointerDialog_subscriptLabel); 
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		gridData.widthHint = 120;
		gridData.horizontalSpan = 1;
		subscriptLabel.setLayoutData(gridData);

		subscriptText = new Text(source, SWT.BORDER);
		subscriptText.setText(NULL_STRING);
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		gridData.horizontalSpan = 1;
		gridData.widthHint = 120;
		subscriptText.setTextLimit(60);
		subscriptText.setToolTipText(Messages.PLIPointerDialog_subscriptTextToolTip);
		subscriptText.setLayoutData(gridData);
		subscriptText.addVerifyListener(new verifytoUpperCase());
	}

	@Override
	protected void okPressed() {
		// Stored before verification, so getSubscripts holds the upper-cased text even when
		// validation fails and the dialog stays open.
		subscripts = subscriptText.getText().toUpperCase();
		if (verifySelection()) super.okPressed();
		else 
			MessageDialog.openWarning(null, title, errMsg);
	}

	private boolean verifySelection() {
		// If no pointer was picked from the list, any non-empty typed name is accepted,
		// upper-cased, without a subscript check.
		if (pointerObject == null) {
			if (pointerCombo.getText().length() > 0) {
				pointerName = pointerCombo.getText().toUpperCase();
				return true;
			}
			else {
				errMsg = String.format(Messages.PLIPointerDialog_errMsg1);
				return false;
			}
		}
		pointerName = pointerCombo.getText().toUpperCase();

		// A non-zero gt_dmax1 marks the pointer as dimensioned; the dimension count is then found
		// by scanning gt_dmax1 to gt_dmax6 for the first zero.
		if ((Integer) Attribute.getValue("gt_dmax1", pointerObject) > 0) {		 //$NON-NLS-1$
			int dmax = 7;
			for (int i=1; i < 7; i++) {
				String str = String.valueOf(i);
				int dmaxvalue = (Integer) Attribute.getValue("gt_dmax"+ str, pointerObject); //$NON-NLS-1$
				// dmax becomes the number of non-zero bounds before the first zero, and setting i
				// to 7 ends the loop. For example, gt_dmax1=10, gt_dmax2=5 and gt_dmax3=0 give
				// dmax 2. If none of the six is zero, dmax stays 7.
				if (dmaxvalue == 0) {
					dmax = i - 1;
					i = 7;
				}
			}
			// errMsg is set before the checks, so it is ready for either false return; the message
			// that includes the count is used when more than one dimension is expected.
			errMsg = String.format(Messages.PLIPointerDialog_errMsg2, pointerObject.getName());
			if (dmax > 1) errMsg = String.format(Messages.PLIPointerDialog_errMsg3, pointerObject.getName(), dmax);
			if (subscripts.length() == 0) return false;
			String[] subs = subscripts.split(","); //$NON-NLS-1$
			// At least dmax comma-separated parts are needed. With dmax 2, "1,2" passes and "1"
			// fails, and so does "1,", because split drops trailing empty strings.
			if (subs.length < dmax) return false;
		}
		errMsg = "";	//$NON-NLS-1$
		return true;
	}

	@Override
	protected void cancelPressed() {
		// Only the picked object is cleared on cancel; pointerName and subscripts keep whatever
		// earlier OK attempts set.
		pointerObject = null;
		super.cancelPressed();
	}

	public String getPLIPointer() {
		return pointerName;
	}

	public String getSubscripts() {
		return subscripts;
	}

}
