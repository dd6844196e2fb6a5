package com.ca.intertest.wizards;

import com.ca.intertest.common.Logger;
import com.ca.intertest.ui.lister.ListerEditor;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;

public class CICSLineBreakpointWizard extends AbstractBreakpointWizard
{
	
	 static String cacopyright =  "Copyright \u00a9 2016 CA" ;
	
   /** Does a Conditional Breakpoint already exist on this line? */
   private boolean cbpExists = false;
   /** Does an Unconditional Breakpoint already exist on this line? */
   private boolean ubpExists = false;
   
	/**
	 * Line CICS breakpoints offer the unconditional and conditional pages.
	 */
	public CICSLineBreakpointWizard(ListerEditor editor, Object object)
	{
		super(editor, object);

		setBreakpointpages(new AbstractBreakpointPage[]{               	                        
	                        new UnconditionalBreakpointPage(this),
	                        new ConditionalBreakpointPage(this)
	                        });
		// Determine whether conditional or unconditional breakpoint already exists on this line
		setMarkersExist();
	}
	
	/**
	 * Marks which breakpoint kinds are already enabled on this statement. A statement number of
	 * zero also matches markers that lack one.
	 */
	private void setMarkersExist()
	{
		for (IMarker mrkr : getMarkers())
		{
			try
			{
	   		// A missing BREAKPOINT_ENABLED counts as disabled.
	   		boolean enabled = mrkr.getAttribute("BREAKPOINT_ENABLED", false);
	   		Integer mrkrStmt = mrkr.getAttribute("stmtNumber", 0);
	   		// Enabled for this statement?
	   		if (enabled && mrkrStmt.equals(stmtNumber))
	   		{
	   			String type = mrkr.getType();
	   			if (type.equals("com.ca.intertest.breakpoint.conditional"))
	   			{
	   				cbpExists = true;
	   			}
	   			else if (type.equals("com.ca.intertest.breakpoint.unconditional"))
	   			{
	   				ubpExists = true;
	   			}
	   		} // End if enabled
			} 
			catch (CoreException e)
   		{
   			Logger.loggit(e);
   		}
		}// End for markers
	}

	/**
	 * @return the cbpExists
	 */
	public final boolean isCbpExists()
	{
		return cbpExists;
	}

	/**
	 * @return the ubpExists
	 */
	public final boolean isUbpExists()
	{
		return ubpExists;
	}
	
	
} // end class
