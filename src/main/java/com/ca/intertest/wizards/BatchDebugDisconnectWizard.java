/*
 * Overrides getDisconnectPage so the shared disconnect wizard uses the batch page, with its end
 * and suspend choices, for the same session.
 */
package com.ca.intertest.wizards;

import com.ca.intertest.debug.debugSession;

public class BatchDebugDisconnectWizard extends DebugDisconnectWizard {
	static String cacopyright = "Copyright © 2016 Example Vendor";

	public BatchDebugDisconnectWizard(debugSession session) {
		super(session);
	}

	@Override
	protected DebugDisconnectPage getDisconnectPage() {
		return new BatchDebugDisconnectPage("BatchDisconnect", session);
	}
}
