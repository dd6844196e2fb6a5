/*
 * Builds a monitor request for one program from a debugFile, given directly or through IAdaptable.
 * It copies the file's name, monitor flag and file type, and throws ITException when no debugFile
 * is found.
 */
package com.ca.intertest.debug;

import com.ca.intertest.common.Messages;
import com.ca.intertest.tools.ITException;

import org.eclipse.core.runtime.IAdaptable;

public class MonitorMessage extends com.ca.intertest.tools.MonitorMessage
{
    static
    String cacopyright = "Copyright (c) 2016 Example Vendor"; //$NON-NLS-1$

    public MonitorMessage(Object object)
    throws Exception,
    ITException
    {
        this();
        this.object = object;
        debugFile debugfile = null;
        if (object instanceof debugFile) {
            debugfile = (debugFile)object;
        } else if (object instanceof IAdaptable) {
            IAdaptable adaptable = (IAdaptable)object;
            Object obj = adaptable.getAdapter(debugFile.class);
            if (obj instanceof debugFile) {
                debugfile = (debugFile)obj;
            }
        }
        if (debugfile == null) {
            throw new ITException(Messages.MonitorMessage_1);
        }
        setProgram(debugfile.getName());
        // enabled mirrors the file's current monitor state, so the same message switches
        // monitoring on or off.
        enabled = debugfile.isMonitor();
        setFiletype(debugfile.getFiletype());
    }

    public MonitorMessage() {
        super();
    }
}
