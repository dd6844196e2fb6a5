package com.ca.intertest.wizards;

import com.ca.intertest.common.Messages;
import com.ca.intertest.debug.debugSession;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;

/**
 * Class representing disconnection wizard page
 */
public abstract class DebugDisconnectPage extends WizardPage {

	static String cacopyright = "Copyright © 2016 Example Corp";
	
	/** The session for this page */
	protected debugSession				session;
	/** The listener for widget selection */
	protected SelectionListener			selectionlistener;
	
	/**
	 * Instantiates a new disconnect page
	 * @param pageName The name of the page
	 * @param session The session for page
	 */
	public DebugDisconnectPage(String pageName, debugSession session) {
		super(pageName);

		this.session = session;

		// session must be non-null, because its name is formatted into the title.
		setTitle(String.format(Messages.DebugDisconnectPage_0, session.getName()));

		// Subclasses attach this listener to their controls. Any selection refreshes the buttons,
		// so page completeness is re-checked. Default selection is ignored.
		this.selectionlistener = new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				(DebugDisconnectPage.this.getWizard()).getContainer().updateButtons();
			}
		};
	}
	
	/**
	 * Creates the page controls
	 * @see WizardPage#createControl(Composite)
	 */
	public abstract void createControl(Composite parent);
	
	/**
	 * Perform the actions for finishing wizard
	 */
	public abstract boolean doFinish();
}
