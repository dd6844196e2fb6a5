/*
 * Builds the initialization message for a debug session, taking the session directly or through
 * IAdaptable and throwing ITException when neither yields one. CICS sessions get project type 1
 * plus user and terminal IDs. Other sessions get project type 2 plus JCL, PL/I, force-ASM and
 * Endevor settings read from the session's property store. The constructor then records the local
 * host address, the session UID and the plugin's server port. getDebugsession can later recover
 * the session from the Debug registry using that UID.
 */
package com.ca.intertest.debug;

import com.ca.intertest.IntertestPlugin;
import com.ca.intertest.common.Messages;
import com.ca.intertest.common.ResourceProperty;
import com.ca.intertest.tools.FileName;
import com.ca.intertest.tools.HexUtil;
import com.ca.intertest.tools.IDebugMessage;
import com.ca.intertest.tools.ITException;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.eclipse.core.runtime.IAdaptable;

public class InitMessage extends com.ca.intertest.tools.InitMessage
implements
    IDebugMessage
{
    static
    String cacopyright = "Copyright (c) 2016 Example Vendor"; //$NON-NLS-1$

    /** Debug session for this message */
    debugSession            debugsession;

    /**
     * Captured once, when the object is created, and used only to look up a session by ID in
     * getDebugsession.
     */
    Debug                   debug = Debug.getInstance();

    public InitMessage(Object object)
    throws Exception,
    ITException
    {
        this();
        this.object = object;
        // An IAdaptable is asked for a debugSession adapter; any result that is not a debugSession
        // leaves the field null.
        if (object instanceof debugSession) {
            debugsession = (debugSession)object;
        } else if (object instanceof IAdaptable) {
            IAdaptable adaptable = (IAdaptable)object;
            Object obj = adaptable.getAdapter(debugSession.class);
            if (obj instanceof debugSession) {
                debugsession = (debugSession)obj;
            }
        }
        if (debugsession == null) {
            throw new ITException(Messages.InitMessage_1);
        }
        ResourceProperty store = debugsession.getStore();
        if (debugsession.isCICS()) {
            setProjecttype((short)1);
            // The user ID is passed to HexUtil.spaceFill with width 8 and the terminal ID with
            // width 4; the casts rely on isCICS() implying a debugCICSSession.
            setUserid(HexUtil.spaceFill(((debugCICSSession)debugsession).getUserID(),8));
            setTermid(HexUtil.spaceFill(((debugCICSSession)debugsession).getTermID(),4));
        }
        else {
            setProjecttype((short)2);
            String dsn = store.getString("settingsConvertDSN"); // $NON-NLS-1$
            // A null or empty DSN leaves the JCL file unset.
            if (dsn != null && dsn.length() > 0) {
                FileName fn = new FileName((byte)1, dsn);
                setJCLFile(fn);
            }
            setPLI(store.getBoolean("PL/I")); //$NON-NLS-1$
            setForceASM(store.getBoolean("settingsForceASM")); //$NON-NLS-1$
            setEndevorFile(store.getString("protsymEndevor")); //$NON-NLS-1$
        }
        InetAddress inetaddress = null;
        byte[] ipadd = null;
        try {
            inetaddress = InetAddress.getLocalHost();
            ipadd = inetaddress.getAddress();
        } catch (UnknownHostException e) {
            // If the local host cannot be resolved, a four-byte zero address is sent instead.
            ipadd = new byte[4];  // IPv4 default
        }
        // Set the iptype to IP4 if this is IP4
        if (ipadd.length == IPAddress.length) {
            // The length test runs before the next line replaces IPAddress, so it compares the new
            // address against the inherited array's length.
            iptype = 19;
        }
        IPAddress = ipadd;
        sessionID = debugsession.getUID();
        port = IntertestPlugin.getDefault().getServerPort();
    }
    public InitMessage() {
        super();
    }

    /**
     * @return the debugsession
     */
    public synchronized debugSession getDebugsession() {
        if (debugsession == null) { // Check to see if session was serialized
            // The session is looked up by the stored sessionID; synchronized so the check and
            // assignment are not interleaved with setDebugsession.
            debugsession = debug.getSession(Integer.valueOf(sessionID));
        }
        return debugsession;
    }
    /**
     * @param debugsession the debugsession to set
     */
    public synchronized void setDebugsession(debugSession debugsession) {
        this.debugsession = debugsession;
    }

}
