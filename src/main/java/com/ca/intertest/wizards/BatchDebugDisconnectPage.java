/*
 * Offers two radio choices for leaving a batch debug session: end it or suspend it. Suspend is
 * available only while the session is stopped at a breakpoint; otherwise the end option gets
 * different text and is the only choice. doFinish acts on whichever choice is selected, and the
 * page counts as complete as soon as either one is chosen.
 */
package com.ca.intertest.wizards;

import com.ca.intertest.common.Messages;
import com.ca.intertest.debug.debugSession;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.PlatformUI;

public class BatchDebugDisconnectPage extends DebugDisconnectPage {
	static String cacopyright = "Copyright © 2016 Example Vendor";
	Button suspend;
	Button abend;
	private final String CONTEXT_HELP_ID = "com.ca.intertest.batchDebgDisconnectPage";

	public BatchDebugDisconnectPage(String pageName, debugSession session) {
		super(pageName, session);
	}

	@Override
	public boolean doFinish() {
		// Suspend is checked first, and since both radios sit in one group at most one is
		// selected. With nothing chosen this returns false, so the wizard stays open.
		if (suspend.getSelection()) {
			session.suspendSession();
			return true;
		}
		if (abend.isEnabled() && abend.getSelection()) {
			session.endSession();
			return true;
		}
		return false;
	}

	public boolean isPageComplete() {
		setErrorMessage(null);
		// With no choice made, an error message is shown and completeness falls back to the parent
		// page's rule.
		if (suspend.getSelection() || abend.getSelection()) {
			return true;
		}
		setErrorMessage(Messages.BatchDebugDisconnectPage_1);
		return super.isPageComplete();
	}

	@Override
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		composite.setLayout(layout);
		Group radiobuttons = new Group(composite, SWT.NONE);
		layout = new GridLayout(1, false);
		radiobuttons.setLayout(layout);
		radiobuttons.setText(Messages.BatchDebugDisconnectPage_2);
		abend = new Button(radiobuttons, SWT.RADIO);
		abend.setText(Messages.BatchDebugDisconnectPage_3);
		abend.setToolTipText(Messages.BatchDebugDisconnectPage_4);
		suspend = new Button(radiobuttons, SWT.RADIO);
		suspend.setText(Messages.BatchDebugDisconnectPage_5);
		suspend.setToolTipText(Messages.BatchDebugDisconnectPage_6);
		// Both radios start unselected; away from a breakpoint, suspend is cleared and disabled,
		// leaving the end choice as the only option.
		if (!session.isAtBreakpoint()) {
			abend.setEnabled(true);
			abend.setText(Messages.BatchDebugDisconnectPage_7);
			abend.setToolTipText(Messages.BatchDebugDisconnectPage_8);
			suspend.setSelection(false);
			suspend.setEnabled(false);
		}
		// The listener is inherited from the parent page and is added after the enabled states are
		// set.
		abend.addSelectionListener(selectionlistener);
		suspend.addSelectionListener(selectionlistener);
		composite.setSize(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		setControl(composite);
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, CONTEXT_HELP_ID);
	}

}
