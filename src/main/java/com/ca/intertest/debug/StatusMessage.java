/*
 * Adds constructors over the shared status message and a logging helper. logStatus writes each
 * non-blank, trimmed text line of a status message as its own log entry. Each entry holds an
 * optional origin key, the status, the sequence number and, when nonzero, the request sequence
 * number. An exception is attached only for status 9 or higher.
 */
package com.ca.intertest.debug;

import com.ca.intertest.common.IConstants;
import com.ca.intertest.common.Logger;
import com.ca.intertest.common.Messages;
import com.ca.intertest.tools.IStatusMessage;

import java.nio.ByteBuffer;
import java.util.Formatter;

public class StatusMessage
                extends
                com.ca.intertest.tools.StatusMessage implements IStatusMessage {
    static String cacopyright = "Copyright © 2016 Example Vendor"; //$NON-NLS-1$

    /**
     * Constructs a new status message read from the buffer.
     * 
     * @param buffer
     */
    public StatusMessage(ByteBuffer buffer)
                    throws Exception {
        super(buffer);
    }

    public StatusMessage(short status, String message) {
        super(status, message);
    }

    public StatusMessage(Throwable e) {
        super(e);
    }

    /**
     * Create an empty status message.
     */
    public StatusMessage() {
        super();
    }
    
    /**
     * format1 takes the sequence number and text; format2 also takes the request number, and the
     * request number decides which one is used.
     */
    final static String format1 = Messages.StatusMessage_0;

    final static String format2 = Messages.StatusMessage_1;

    /**
     * Log the message contents and exception.
     * 
     * @param message
     * @param key
     * @param exception
     */
    public static void logStatus(IStatusMessage message, String key, Exception exception) {
        int requestno = message.getRequestseqno();
        for (String text : message.getMessages()) {
            text = text.trim();
            if (text.length() > 0) {
                // This return stops the whole loop, so no line after the stack-trace marker is
                // logged.
                if (text.equals("<<-- STACK_TRACE -->>")) {  // $NON-NLS-1$
                    return; // not much use in this
                }
                // A fresh Formatter is made for each line, so every log entry starts empty.
                Formatter fmt = new Formatter();
                if (key != null) { // show origin of message
                    fmt.format(Messages.StatusMessage_2, key, IConstants.LINEFEED);
                }
                fmt.format(Messages.StatusMessage_3, message.getStatus());
                if (requestno == 0) {
                    fmt.format(format1, message.getSequencenumber(), text);
                } else {
                    fmt.format(format2, message.getSequencenumber(),
                                    requestno, text);
                }
                // For example, status 8 is logged without the exception even when one is passed;
                // status 9 includes it.
                if (exception != null
                                && message.getStatus() >= 9) {
                    Logger.loggit(message.getStatus(), fmt.toString(), exception);
                } else {
                    Logger.loggit(message.getStatus(), fmt.toString());
                }
            }
        }
    }
}
