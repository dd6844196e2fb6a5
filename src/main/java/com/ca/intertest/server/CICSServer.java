/*
 * Server entry that reports itself as CICS, so Connection sends its traffic over the raw socket
 * and login skips it; it also keeps a saved security flag.
 */
package com.ca.intertest.server;

import org.eclipse.ui.IMemento;

public class CICSServer extends ServerElement {
	static String cacopyright = "Copyright \u00a9 2016 Example Corp";
	private boolean securityEnabled = false;
	
	public CICSServer(final IMemento state) { 
		super(state);
		// Boolean.valueOf gives false when CICS_SECURITY is absent; changed is cleared so loading
		// does not count as an edit.
		securityEnabled = Boolean.valueOf(state.getString("CICS_SECURITY"));
		changed = false;
	}
	
	public CICSServer(final String name, final String host, final int port) {
        super(name, host, port, null);
   		changed = false;
	}
	public boolean isSecurityEnabled() {
		return securityEnabled;
	}
	public void setSecurityEnabled(boolean securityEnabled) {
		if (this.securityEnabled != securityEnabled) {
			this.securityEnabled = securityEnabled;
			changed = true;
		}
	}
	@Override
	public
	boolean isCICS_server() {
		return true;
	}
}
