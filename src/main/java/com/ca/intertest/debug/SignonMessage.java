package com.ca.intertest.debug;

import com.ca.intertest.server.CICSServer;
import com.ca.intertest.tools.ITException;

public class SignonMessage
                extends
                com.ca.intertest.tools.SignonMessage {
    static final String cacopyright = "Copyright © 2016 Example Vendor"; //$NON-NLS-1$

    public SignonMessage() {
        super();
    }

    /**
     * Build a signon message from a server.
     * @param server
     * @throws ITException
     */
    public SignonMessage(CICSServer server)
        throws ITException {
        this();
        // When security is off, empty credentials are sent instead of leaving them unset.
        if (server.isSecurityEnabled()) {
            setUserid(server.getLogonUser());
            setPassword(server.getPassword());
        } else {
            setUserid(""); //$NON-NLS-1$
            setPassword(""); //$NON-NLS-1$
        }
    }

    /**
     * Build a simple signon to avoid that dialog
     * @param userid
     * @param password
     */
    public SignonMessage(String userid, String password) {
        // Encryption 0 is passed on as the submessage ID.
        this(userid, password, (short)0);
    }
    
    /**
     * Build a simple signon to avoid that dialog
     * @param userid
     * @param password
     * @param encryption
     */
    public SignonMessage(String userid, String password, short encryption) {
        this();
        setUserid(userid);
        setPassword(password);
        // The ITException from setSubmessageID is swallowed, so an encryption value it rejects
        // leaves the submessage ID at its default.
        try {
            setSubmessageID(encryption);
        } catch (ITException e) {
            // can be ignored
        }
    }

}
