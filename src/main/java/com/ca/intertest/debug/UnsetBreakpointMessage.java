/*
 * Breakpoint-removal request built from a workspace marker: the program comes from the marker's
 * resource and the attributes are copied from the marker. The subtype is then forced to 0 and
 * stop-after is cleared.
 */
package com.ca.intertest.debug;

import com.ca.intertest.common.decorator;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

public class UnsetBreakpointMessage extends
		com.ca.intertest.tools.UnsetBreakpointMessage {
	
	String cacopyright = "Copyright © 2016 Example Corp"; //$NON-NLS-1$

	public UnsetBreakpointMessage() {
		super();
	}

	public UnsetBreakpointMessage(IMarker marker) throws CoreException {
		this();
		IResource res = marker.getResource();
		this.setProgram(decorator.getShortName(res));
		BreakpointMessageFactory.setAttributes(this, marker);
		// Assigned after setAttributes, so any subtype or stop flag copied from the marker is
		// overridden.
		this.submessageID = 0;
		setStopAfter(false);
	}

	public UnsetBreakpointMessage(BreakpointMarker marker) throws CoreException {
		this(marker.getMarker());
		this.breakpointID = marker.getBreakpointID();
	}

	@Override
	public boolean equals(Object object) {
		if (object instanceof BreakpointMarker){
			BreakpointMarker bpMarker = (BreakpointMarker) object;
			try {
				if (bpMarker.getType().equals("com.ca.intertest.breakpoint.watch")) return false; //$NON-NLS-1$
				return false;
			} catch (CoreException e) {
				return false;
			}
		} else { 
			// Objects other than BreakpointMarker fall back to the inherited comparison.
			return super.equals(object);
		}
	}

}
