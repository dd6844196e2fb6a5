package com.ca.intertest.wizards;

import com.ca.intertest.common.Messages;
import com.ca.intertest.debug.UnconditionalBreakpointMessage;
import com.ca.intertest.tools.BreakpointMessage;

import org.eclipse.swt.widgets.Composite;

/**
 * Wizard page for setting an unconditional breakpoint
 */
public  class UnconditionalBreakpointPage extends AbstractBreakpointPage {
	static String cacopyright = "Copyright \u00a9 2016 Acme";
	public final static String PAGE_NAME = "Unconditional"; //$NON-NLS-1$
    
    /**
     * Constructor
     * @param wizard the owning breakpoint wizard
     */
    public UnconditionalBreakpointPage(AbstractBreakpointWizard wizard)
    {
    	// The id passed here matches the string returned by getMarkerType.
    	super(wizard, PAGE_NAME, "com.ca.intertest.breakpoint.unconditional");
    }
    
    /**
     * Get the internal name for this page
     */
    @Override
    public String getName()
    {
    	return PAGE_NAME;
    }
    
    /**
     * Provide the controls for optional attributes of the breakpoint
     */
    @Override
    protected void setOptions(Composite parent)
    {
    	// Nothing on this page
    }

    /**
     * Collect the breakpoint information to be used when adding the marker
     * @return the message to be stored with the marker
     */
    @Override
    public BreakpointMessage performFinish() 
    {
    	// Save the information required
    	attributes.put("all_sections", false);
    	// Sub type 2 marks an unconditional breakpoint; the variable page uses 0.
    	attributes.put("sub_type", 2);
    	attributes.put("message", getMarkerMessage(Messages.BreakpointProperties_unconditional_bp));
    	// The returned message carries no data; the details travel in the attributes map.
    	return new UnconditionalBreakpointMessage();
    }
    
    /**
     * Get the marker type to be set on the Intertest problem marker
     * @return the marker type
     */
    @Override
    public String getMarkerType()
    {
    	return "com.ca.intertest.breakpoint.unconditional";
    }
	
	/**
	 * Load the previous information that relates to this marker
	 */
	@Override
	public void preLoad() 
	{
	    // Preload the common fields
	    preLoadOptions();
	}
}
