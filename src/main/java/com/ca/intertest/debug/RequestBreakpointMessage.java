/*
 * Turns a request-breakpoint marker into a request message, taking the command code, type flags,
 * enabled state and, for subprograms, the program name from the marker and its debug resource.
 */
package com.ca.intertest.debug;

import com.ca.intertest.common.Messages;
import com.ca.intertest.tools.ITException;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;

public class RequestBreakpointMessage
                extends
                com.ca.intertest.tools.RequestBreakpointMessage {
    static
    String cacopyright = "Copyright © 2016 Example Vendor"; //$NON-NLS-1$

    public RequestBreakpointMessage(IMarker marker)
                    throws ITException {
        this();
        // The marker must carry a nonzero cmd attribute; a missing attribute defaults to 0 and is
        // rejected.
        short commandID = (short)marker.getAttribute("cmd", 0); //$NON-NLS-1$
        if (commandID == 0) {
            throw new ITException(Messages.RequestBreakpointMessage_0);
        }
        IResource res = marker.getResource();
        IDebug debugitem = Debug.getInstance().getResource(res);
        debugSession session = debugitem.getSession();
        if (session.isCICS()) {
            // Only bits 0x88 of rbp_type are kept, then 0x20 is added for a TRANID file or 0x40
            // for a TERMID file. For example, rbp_type 0xFF on a TERMID file gives 0x88 | 0x40 =
            // 0xC8.
            byte type = (byte)(marker.getAttribute("rbp_type", 0) & 0x88); //$NON-NLS-1$
            debugFile file = session.getFile(res);
            switch (file.getFiletype()) {
                case TRANID:
                    type |= 0x20;
                    break;
                case TERMID:
                    type |= 0x40;
                    break;
                default:
                    break;
            }
            setRbp_type(type);
        } else {
            // Batch sessions always use type 8, ignoring the marker's rbp_type.
            setRbp_type(8); // batch
        }
        setRbp_codes(new short[] {
            commandID
        }); // set the RBP code
        // A marker without the attribute produces a disabled request.
        enabled = marker.getAttribute(
                        "BREAKPOINT_ENABLED", false); //$NON-NLS-1$
        // If this request is against a subprogram instead of the 
        // program being debugged then add the program name.
        if (!debugitem.equals(session)) {
            // Reached only when the marker's resource resolves to something other than the session
            // itself.
            setProgram(debugitem.getName());
        }
    }

    public RequestBreakpointMessage(long ID) {
        super(ID);
    }

    public RequestBreakpointMessage() {
        super();
    }
    
    @Override
    public boolean equals(Object object) {
        return super.equals(object);
    }
}
