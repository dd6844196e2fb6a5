/*
 * Decodes reply buffers by message ID. ID 1 becomes a tools-level BreakMessage, ID 18 becomes this
 * package's StatusMessage, and every other ID is left to the tools-level CVMO. The same IDs decode
 * differently in CVMI, so the direction of a message decides its type.
 */
package com.ca.intertest.debug;

import com.ca.intertest.tools.BreakMessage;
import com.ca.intertest.tools.DebugMessage;
import com.ca.intertest.tools.ITException;

import java.nio.ByteBuffer;

public class CVMO extends com.ca.intertest.tools.CVMO
{
	/**
	******************************************************************* 
	*                Module specification 
	*******************************************************************
	*/
	static String cacopyright = "Copyright \u00a9 2016 Example Vendor";
 	
	/**
	 ******************************************************************
	 *
	 *        Module: CVMO() 
	 *          Desc: Constructor
	 *         Input: message 
	 *
	 ******************************************************************
	*/
	public CVMO(ByteBuffer message)
	{
		// Passes the raw reply buffer straight to the tools-level constructor.
		super(message);
	}	
	/**
	 ******************************************************************
	 *
	 *        Module: CVMO() 
	 *          Desc: Constructor
	 *         Input:  
	 *
	 ******************************************************************
	*/
	public CVMO()
	{
		// post() creates an empty reply this way as a starting value before any request has been
		// sent.
		super();
	}	
	/**
	 ******************************************************************
	 *
	 *        Module: buildMessage() 
	 *          Desc: build a message 
	 *         Input: message in in/out ByteBuffer
	 *        Output: message built
	 *        Throws: ITException
	 *
	 ******************************************************************
	*/
	@Override
	protected DebugMessage buildMessage(ByteBuffer message) throws ITException, Exception
	{
		/*
		***************************************************************
		*                Local Data
		***************************************************************
		*/
		DebugMessage msg = null;
		short messageID = DebugMessage.getMessageID(message);
		/*
		***************************************************************
		*                Process inbound message
		***************************************************************
		*/
		switch (messageID)
		{
		// In a reply, ID 1 is a break notification, whereas CVMI decodes ID 1 as an unconditional
		// breakpoint.
		case 1:	
			msg = new BreakMessage().extractMessage(message);
	        break;

        // In a reply, ID 18 is a status message rather than the MonitorMessage that CVMI builds
        // for ID 18.
        case 18:
    		msg = new StatusMessage().extractMessage(message);
        	break;
        	
		default:
			msg = super.buildMessage(message);
			break;
		}
		return msg;
	}
}
