/*
 * Builds a conditional breakpoint message from an Eclipse marker, or from a BreakpointMarker
 * wrapper that also supplies the host breakpoint ID. Its equals matches a BreakpointMarker by
 * marker type, sub-type and statement number; any other object is compared by the superclass
 * equals.
 */
package com.ca.intertest.debug;

import com.ca.intertest.common.decorator;
import com.ca.intertest.tools.IConditionalBreakpointMessage;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

public class ConditionalBreakpointMessage extends com.ca.intertest.tools.ConditionalBreakpointMessage
implements IConditionalBreakpointMessage 
{
	/*
	********************************************************************
	*                Module specification 
	********************************************************************
	*/
	String cacopyright = "Copyright \u00a9 2016 Example Vendor";
	/**
	 *******************************************************************
	 *
	 *        Module: ConditionalBreakpointMessage()
	 *          Desc: constructor
	 *         Input: marker -- marker
	 *        Output:
	 *
	 *******************************************************************
	 */
	public ConditionalBreakpointMessage(IMarker marker) throws CoreException
	{
		// this() runs the base constructor first. The program comes from the resource's short
		// name, the other fields come from BreakpointMessageFactory.setAttributes, and the "CICS"
		// attribute sets the CICS flag.
		this();
		IResource res = marker.getResource();
		setProgram(decorator.getShortName(res));
		BreakpointMessageFactory.setAttributes(this, marker);
		setIsCICS(marker.getAttribute("CICS")); //$NON-NLS-1$
	}	
	/**
	 *******************************************************************
	 *
	 *        Module: ConditionalBreakpointMessage()
	 *          Desc: constructor
	 *         Input: marker - marker to set. 
	 *		  
	 *        Output:
	 *******************************************************************
	 */
	public ConditionalBreakpointMessage(BreakpointMarker marker) throws CoreException
	{
		this(marker.getMarker());
		// Copies the host-assigned ID, which buildMessages uses to choose between sending and
		// skipping.
		breakpointID = marker.getBreakpointID();
	}
	/**
	 *******************************************************************
	 *
	 *        Module: ConditionalBreakpointMessage()
	 *          Desc: constructor
	 *         
	 *        Output:
	 *******************************************************************
	 */
	public ConditionalBreakpointMessage()
	{
		super();
	}
   /**
	 *******************************************************************
	 *
	 *    @see java.lang.Object#equals(java.lang.Object)
	 *
	 *******************************************************************
	 */
	@Override
	public boolean equals(Object object)
	{
		/*
		***************************************************************
		*                Determine how to proceed
		***************************************************************
		*/
		if (object instanceof BreakpointMarker)
		{
			BreakpointMarker marker = (BreakpointMarker)object;
			try
			{
				// Markers whose type is not exactly the conditional breakpoint type never match.
				if (!marker.getType().equals("com.ca.intertest.breakpoint.conditional")) //$NON-NLS-1$
					return false;
				// A missing sub_type reads as -1 and a missing stmtNumber as -2, so such a marker
				// matches only a message holding those same values.
				int subtype = Integer.valueOf(marker.getAttribute("sub_type", -1)); //$NON-NLS-1$
				if (subtype != getSubmessageID())
					return false;
				switch (subtype)
				{
				// Sub-type 1 never matches a marker.
				case 1:
					/*
					**************************************************
					*   Compare verb -- which one?
					**************************************************
					*/
					return false;
					
				case 2:
					// For example, sub_type 2 with stmtNumber 120 matches a message whose
					// submessage ID is 2 and whose statement is 120.
					int statement = Integer.valueOf(marker.getAttribute("stmtNumber", -2)); //$NON-NLS-1$
					if (statement == getStatement())
						return true;
					break;
					
				default:
					return false;
				}
				return false;
			}
			catch (CoreException e)
			{
				// A CoreException while reading the marker counts as no match.
				return false;
			}
				
		}
		return super.equals(object);
	}
}
