/*
 * Probes a server's service target once when constructed, recording in active and statusText
 * whether connecting succeeded. shutDown later reconnects to send one request message, but only if
 * that probe succeeded; the synchronized getters read the state the constructor set.
 */
package com.ca.intertest.server;

import com.ca.intertest.common.Logger;
import com.ca.intertest.common.Messages;
import com.ca.intertest.debug.CVMI;
import com.ca.intertest.tools.HexUtil;
import com.ca.intertest.tools.ServerRequestMessage;

/**
 * <p>ServiceConnection - a connection to the server's service target</p>
 */
public class ServiceConnection extends Connection {
    
static String cacopyright = "Copyright (c) 2016 Example Vendor";		//$NON-NLS-1$

private boolean active = false;

private String statusText = Messages.ServiceConnection_1;

/**
 * Probes the service by connecting and disconnecting once
 */
public ServiceConnection(final ServerElement server) {
    super(server, "service"); //$NON-NLS-1$
    try {
        connect(false);
    // Set only after connect returns without throwing; if the following disconnect throws, the
    // catch clears it again and overwrites the status text.
    active = true;
    statusText = Messages.ServiceConnection_2;
        disconnect(false);
    } catch (Exception e) {
    active = false;
        Logger.loggit(4, getErrorMessage(), e);
        statusText = Messages.ServiceConnection_3 + HexUtil.getErrorText(e);
    }
}

public void shutDown() {
    if (active) {
        try {
            connect(false);
            // Sends only when the inherited connected flag shows the reconnect took; any failure
            // is logged rather than thrown.
            if (connected) {
                CVMI cvmi = new CVMI();
                cvmi.addMessage(new ServerRequestMessage((short) 1));
                processRaw(cvmi);
                disconnect(false);
            }
        } catch (Exception e) {
            Logger.loggit(e);
        }
    }
}

public synchronized boolean isActive() {
    return active;
}

public synchronized String getStatusText() {
    return statusText;
}

}
