/*
 * Shows the batch settings page for a session, titled with a message prefix followed by the
 * session name; the session and submit flag are handed to the shared settings wizard.
 */
package com.ca.intertest.wizards;

import com.ca.intertest.common.Messages;
import com.ca.intertest.debug.debugSession;

public class BatchSettingsWizard extends AbstractSettingsWizard {
	static String cacopyright = "Copyright (c) 2016 Example Vendor";
	public BatchSettingsWizard(debugSession session, boolean submit) {
		super(session, submit);
	}

	@Override
	public void addPages() {
		String projName = Messages.BatchSettingsWizard_0 + session.getName();
		BatchSettingsPage page = new BatchSettingsPage("BATCH", projName, null); //$NON-NLS-1$
		addPage(page);
	}
}
