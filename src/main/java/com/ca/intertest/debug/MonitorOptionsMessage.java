package com.ca.intertest.debug;

import com.ca.intertest.common.Logger;
import com.ca.intertest.tools.ITException;

/**
 * This message class translates a Marker representing a monitor option to a
 * monitor options message.
 */
public class MonitorOptionsMessage
                extends
                com.ca.intertest.tools.MonitorOptionsMessage {
    static String cacopyright = "Copyright © 2016 Example Vendor"; //$NON-NLS-1$

    /**
     * Create an empty Set Monitor Options message.
     * Monitor option messages are built from the marker.
     */
    public MonitorOptionsMessage() {
        super(true);
    }

    /**
     * Create a Monitor Options message from the marker.
     * 
     * @param marker
     */
    public MonitorOptionsMessage(BreakpointMarker marker) {
        // The debug file is looked up from the marker's resource and cast without a check, so the
        // marker must belong to a registered debugFile.
        this();
        Debug debug = Debug.getInstance();
        debugFile debugitem = ((debugFile)debug.getResource(marker.getResource()));
        setFiletype(debugitem.getFiletype());
        // A marker with no option attribute gives -1; parameter 1 defaults to an empty string,
        // while parameter 2 may stay null.
        Integer key = marker.getAttribute("monitor_option", -1); //$NON-NLS-1$
        String parameter1 = marker.getAttribute("monitor_option_parm1", ""); //$NON-NLS-1$ //$NON-NLS-2$
        String parameter2 = marker.getAttribute("monitor_option_parm2", null); //$NON-NLS-1$
        setParameter1(parameter1);
        setParameter2(parameter2);
        setProgram(debugitem.getName()); // program to monitor
        setEnabled(marker.getAttribute(
                "BREAKPOINT_ENABLED", true)); //$NON-NLS-1$
        // An option ID that the superclass rejects is only logged, so the message is still built
        // with the earlier fields set.
        try {
            setSubmessageID(key);
        } catch (ITException e) {
            Logger.loggit(e);
        }
        // Keeps the marker so postbreakpoints can find it again when the response arrives.
        setObject(marker);
    }
}
