package com.ca.intertest.debug;

import java.util.EventObject;

/**
 * The source is the CVMI or CVMO that was sent or received. The talker may be null, as for the
 * terminate event built by suspendSession.
 */
public class debugEvent extends java.util.EventObject {
	static String cacopyright = "Copyright (c) 2016 Example Vendor"; //$NON-NLS-1$

	private static final long serialVersionUID = 2671274162319549741L;

	/** talker - the DebugTalker where the event occurred (may be null) */
	private DebugTalker talker;
	
	/**
	 * Create an event for the given source and talker.
	 * 
	 * @param object Object
	 * @param talker DebugTalker
	 */
	public debugEvent(Object object, DebugTalker talker) {
		super(object);
		this.talker = talker;
	}
	
	/**
	 * Return the Talker that raised the event.
	 * @return DebugTalker talker or null
	 */
	public DebugTalker getTalker() { 
		return this.talker;
	}

}
