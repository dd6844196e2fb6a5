/*
 * Unconditional breakpoint request built from a workspace marker, with the program taken from the
 * marker's resource and the other fields from its attributes. It compares equal to a
 * BreakpointMarker by type, subtype and location.
 */
package com.ca.intertest.debug;

import com.ca.intertest.common.decorator;
import com.ca.intertest.tools.IUnconditionalBreakpointMessage;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

public class UnconditionalBreakpointMessage extends
		com.ca.intertest.tools.UnconditionalBreakpointMessage implements
		IUnconditionalBreakpointMessage {
	
	String cacopyright = "Copyright © 2016 Example Corp"; //$NON-NLS-1$
	
	public UnconditionalBreakpointMessage(IMarker marker) throws CoreException{
		this();
		IResource res = marker.getResource();
		this.setProgram(decorator.getShortName(res));
		BreakpointMessageFactory.setAttributes(this, marker);
	}
	
	public UnconditionalBreakpointMessage(BreakpointMarker marker) throws CoreException{
		this(marker.getMarker());
		this.breakpointID = marker.getBreakpointID();
	}
	
	public UnconditionalBreakpointMessage() {
		super();
	}

	@Override
	public boolean equals(Object object) {
		if (object instanceof BreakpointMarker){
			BreakpointMarker marker = (BreakpointMarker) object;
			try {
				if (!marker.getType().equals("com.ca.intertest.breakpoint.unconditional")) //$NON-NLS-1$
					return false;
				// A missing sub_type reads as -1, which no case in the switch matches, so such a
				// marker never compares equal.
				int subtype = Integer.valueOf(marker.getAttribute("sub_type", -1)); //$NON-NLS-1$
				if (subtype != this.getSubmessageID()) return false;
				// Reached only after type and subtype agree: 2 compares statement numbers (a
				// missing one reads as -2), 3 compares paragraph labels (a missing one reads as
				// empty), and 1 matches whatever the location.
				switch (subtype){
				case 2: // at statement
					int statement = Integer.valueOf(marker.getAttribute("stmtNumber",-2)); //$NON-NLS-1$
					if (statement == this.getStatement())
						return true;
					else
						return false;
				case 3: // at paragraph
					String para = marker.getAttribute("label",""); //$NON-NLS-1$ //$NON-NLS-2$
					return para.equals(this.getParagraph());
				case 1: // at every line
					return true;
				default:
						return false;
				}
			} catch (CoreException e) {
				return false;
			}
		} else {
			return super.equals(object);
		}
	}
		
}
