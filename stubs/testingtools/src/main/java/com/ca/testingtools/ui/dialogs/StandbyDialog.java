/*
 * Replacement for the outside package com.ca.testingtools, written from the plug-in's callers.
 */
package com.ca.testingtools.ui.dialogs;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * A non-modal "please wait" window showing a message; open() returns at once and the caller
 * closes it when the work is done.
 */
public class StandbyDialog extends Window {

	private final String message;

	public StandbyDialog(Shell parent, String message) {
		super(parent);
		this.message = message;
		setBlockOnOpen(false);
		setShellStyle(SWT.TITLE | SWT.BORDER | SWT.MODELESS);
	}

	@Override
	protected Control createContents(Composite parent) {
		parent.setLayout(new FillLayout());
		Label label = new Label(parent, SWT.WRAP);
		label.setText(message);
		return label;
	}

	/**
	 * Shows the window and paints it now, since the caller may block the display thread
	 * while it waits.
	 */
	@Override
	public int open() {
		int result = super.open();
		getShell().update();
		return result;
	}
}
