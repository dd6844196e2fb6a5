package com.ca.intertest.debug;

import com.ca.intertest.common.Logger;
import com.ca.intertest.tools.HexUtil;
import com.ca.intertest.tools.ITException;

public class SetBacktraceMessage
                extends
                com.ca.intertest.tools.SetBacktraceMessage {
    static
    String cacopyright = "Copyright © 2016 Example Vendor"; //$NON-NLS-1$

    // No default scope for this class - must use alternate constructor
    public SetBacktraceMessage(IDebug resource, String action) {
        super();
        debugSession session;
        debugFile file;
        if (resource instanceof debugFile) {
            file = (debugFile)resource;
            session = file.getSession();
            setProgram(file.getName());
        } else {
            file = null;
            session = (debugSession)resource;
        }
        if (session.isCICS()) {
            setUserID(HexUtil.spaceFill(
                            ((debugCICSSession)session).getUserID(), 8));
            setTermID(HexUtil.spaceFill(
                            ((debugCICSSession)session).getTermID(), 4));
        }
        /*
         * Set the submessage id depending on whether this is statement trace
         * or data monitor and whether it is being turned on or off.
         */
        try {
            // The submessage ID is 4 or 8 for statement trace on or off, and 1 or 2 for data
            // monitor on or off; any other action leaves it unset.
            if (action.equals("back_trace")) { //$NON-NLS-1$
                setSubmessageID(resource.isStatementTrace() ? (short)4
                                : (short)8);
            } else if (action.equals("data_monitor")) { //$NON-NLS-1$
                setSubmessageID(resource.isDataMonitor() ? (short)1
                                : (short)2);
            }
        } catch (ITException e) {
            Logger.loggit(e);
        }
    }
}
