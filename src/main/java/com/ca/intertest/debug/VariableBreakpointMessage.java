/*
 * Variable breakpoint request built from a workspace marker, taking the program from the marker's
 * resource and the remaining fields from its attributes; a BreakpointMarker wrapper also supplies
 * the breakpoint ID.
 */
package com.ca.intertest.debug;

import com.ca.intertest.common.decorator;
import com.ca.intertest.tools.IVariableBreakpointMessage;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

public class VariableBreakpointMessage extends
		com.ca.intertest.tools.VariableBreakpointMessage implements
		IVariableBreakpointMessage {
	
	String cacopyright = "Copyright © 2016 Example Corp"; //$NON-NLS-1$
	
	public VariableBreakpointMessage(BreakpointMarker marker) throws CoreException {
		// Runs the IMarker constructor first, then adds the ID that only the wrapper holds.
		this(marker.getMarker());
		this.breakpointID = marker.getBreakpointID();
	}

	public VariableBreakpointMessage(IMarker marker) throws CoreException{
		this();
		IResource res = marker.getResource();
		this.setProgram(decorator.getShortName(res));
		BreakpointMessageFactory.setAttributes(this, marker);
	}

	public VariableBreakpointMessage() {
		super();
	}


	@Override
	public boolean equals(Object object) {
		if (object instanceof BreakpointMarker){
			BreakpointMarker marker = (BreakpointMarker) object;
			try {
				if (marker.getType().equals("com.ca.intertest.breakpoint.watch")) return false; //$NON-NLS-1$
				return false;
			} catch (CoreException e) {
				return false;
			}
		} else {
			// Objects other than BreakpointMarker use the inherited comparison.
			return super.equals(object);
		}
	}

}
