/*
 * Decodes message buffers by message ID into this package's request-side message classes: IDs 1 to
 * 4, 18, 26, 35 and 36 are handled here, and any other ID goes to the tools-level CVMI.
 * CICSQueueBreakpoints builds its requests with it through setMessages, addMessage and size.
 */
package com.ca.intertest.debug;

import com.ca.intertest.tools.DebugMessage;
import com.ca.intertest.tools.ITException;

import java.nio.ByteBuffer;

public class CVMI extends com.ca.intertest.tools.CVMI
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
	 *        Module: CVMI() 
	 *          Desc: Constructor
	 *
	 ******************************************************************
	*/
	public CVMI()
	{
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
		short messageID = DebugMessage.getMessageID(message);
		/*
		***************************************************************
		*                Process inbound message
		***************************************************************
		*/
		switch (messageID)
		{
		// IDs 1 to 4 are the unconditional, conditional, variable and request breakpoint messages.
		// Each is created empty and filled from the buffer by extractMessage.
		case 1:
			return new UnconditionalBreakpointMessage().extractMessage(message);

		case 2:
			return new ConditionalBreakpointMessage().extractMessage(message);

		case 3:
			return new VariableBreakpointMessage().extractMessage(message);

		case 4:
			return new RequestBreakpointMessage().extractMessage(message);

		// The cases are not in numeric order, but each ID appears only once, so the order of cases
		// changes nothing.
		case 26:
			return new InitMessage().extractMessage(message);

		case 18:
			return new MonitorMessage().extractMessage(message);

		case 35:
			return new SignonMessage().extractMessage(message);
		
		case 36:
			return new ExecutionCountsMessage().extractMessage(message);
			
		// Any ID not listed above, for example 41, is decoded by the tools-level CVMI.
		default:
			return super.buildMessage(message);
		}
	}
}
