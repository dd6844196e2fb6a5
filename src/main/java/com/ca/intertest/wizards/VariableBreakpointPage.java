package com.ca.intertest.wizards;

import com.ca.intertest.common.Messages;
import com.ca.intertest.common.TextUtil;
import com.ca.intertest.common.verifyDigit;
import com.ca.intertest.debug.VariableBreakpointMessage;
import com.ca.intertest.tools.BreakpointMessage;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 ***************************************  
 * Provide wizard pages that allow for the setting of a variable breakpoint
 ***************************************  
 */
public  class VariableBreakpointPage extends AbstractBreakpointPage {
	static String cacopyright = "Copyright \u00a9 2016 Acme";
	public final static String PAGE_NAME = Messages.VariableBreakpointPage_0;
	
    // Controls on the page
    private Combo     vbpDataname; 
    /**
     * These two fields exist only when the wizard is CICS; every use is guarded by isCICS.
     */
    private Text      textVbpLength;
    private Text      textVbpOffset;
	
    /**
     * Constructor
     * @param wizard the owning breakpoint wizard
     */
    public VariableBreakpointPage(AbstractBreakpointWizard wizard)
    {
    	super(wizard, PAGE_NAME, "com.ca.intertest.breakpoint.watch");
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
		Group vbpGroup = new Group(parent, SWT.NONE);
		vbpGroup.setLayout(new GridLayout(2, false));
		vbpGroup.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		
		// Variable name
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, false, false);
		gridData.verticalAlignment = SWT.CENTER;
        gridData.horizontalAlignment = SWT.END;
		Label labelVbpArea = new Label(vbpGroup, SWT.NONE);
		labelVbpArea.setLayoutData(gridData);
		labelVbpArea.setText(Messages.VariableBreakpointPage_1);
		
		// Variable to be the left item of the comparison (ltdyn)
		vbpDataname = new Combo(vbpGroup, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		vbpDataname.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		vbpDataname.setItems(getLeftItems());
		// Preselects the entry matchItem finds among the same left items.
		vbpDataname.select(matchItem(getLeftItems()));
		
	    // Optional additional fields
		if (wizard.isCICS()) 
		{
			Composite cicsGroup = new Composite(vbpGroup, SWT.NONE);
			gridData = new GridData(SWT.FILL, SWT.NONE, true, false, 2, 1);
			gridData.horizontalAlignment = SWT.END;
			cicsGroup.setLayoutData(gridData);
			cicsGroup.setLayout(new GridLayout(4, false));
			
			// Override length
			Label labelVbpLength = new Label(cicsGroup, SWT.NONE);
			gridData = new GridData(SWT.FILL, SWT.NONE, false, false);
			gridData.verticalAlignment = SWT.CENTER;
			gridData.horizontalAlignment = SWT.END;
			labelVbpLength.setLayoutData(gridData);
			labelVbpLength.setText(Messages.VariableBreakpointPage_2);
			
			gridData = new GridData(SWT.FILL, SWT.NONE, false, false);
	        gridData.horizontalAlignment = SWT.END;
			textVbpLength = new Text(cicsGroup, SWT.BORDER);
			textVbpLength.setLayoutData(gridData);
			textVbpLength.setTextLimit(10);
			textVbpLength.setText(""); //$NON-NLS-1$
			// Length accepts digits only while typing; the offset field has no such filter and is
			// checked in isPageComplete instead.
			textVbpLength.addVerifyListener(new verifyDigit(false));
			TextUtil.setWidth(textVbpLength, 4, 4);
			
			// Offset
			Label labelVbpOffset = new Label(cicsGroup, SWT.NONE);
			labelVbpOffset.setLayoutData(new GridData(SWT.FILL, SWT.NONE, false, false));
			labelVbpOffset.setText(Messages.VariableBreakpointPage_4);
			gridData = new GridData(SWT.FILL, SWT.NONE, false, false);
	        gridData.horizontalAlignment = SWT.END;
	        gridData.verticalAlignment = SWT.CENTER;
	        labelVbpOffset.setLayoutData(gridData);
	        
	        gridData = new GridData(SWT.FILL, SWT.NONE, false, false);
	        gridData.horizontalAlignment = SWT.END;
			textVbpOffset = new Text(cicsGroup, SWT.BORDER);
			textVbpOffset.setLayoutData(gridData);
			textVbpOffset.setTextLimit(20);
			textVbpOffset.setText(""); //$NON-NLS-1$
			TextUtil.setWidth(textVbpOffset, 6, 6);
		}
    }

    /**
     * Set any fixed options on the wizard page
     */
    @Override
    protected void setFixedOptions(Composite options)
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
    	String var = null;
    	// A selected item wins; otherwise the typed text is used as the variable name.
    	int ix = vbpDataname.getSelectionIndex();
    	if (ix >= 0)
    	    var = vbpDataname.getItem(ix);
    	else
    		var = vbpDataname.getText();
    	
    	// Save the information required
    	attributes.put("left_variable",  var);
    	attributes.put("left_type", new Integer(1));
    	attributes.put("left_value_len", getVariableLength(var));
    	
    	// Collect the CICS-only information
    	if (wizard.isCICS()) 
    	{
    		// Specified length
    		String len = textVbpLength.getText();
    		// Cleared first so a value left from an earlier load does not survive an empty or
    		// unparsable field.
    		attributes.put("left_length_override", null);
    		if (len != null && len.length() > 0) 
    		{
    			try 
    			{
    				Integer iLen = Integer.valueOf(len);
    				// A non-numeric entry leaves the override null rather than failing the finish.
    				attributes.put("left_length_override", iLen);
    			}
    			catch (NumberFormatException e) 
    			{
    			}
    		}
    		
    		// Specified Offset
    		String off = textVbpOffset.getText();
    		// Same reset rule as the length, so an empty offset stores null.
    		attributes.put("left_offset", null);
    		if (off != null && off.length() > 0) 
    		{
    			try 
    			{
    				Integer iLen = Integer.valueOf(off);
    				attributes.put("left_offset", iLen);
    			}
    			catch (NumberFormatException e) 
    			{
    			}
    		}
    	}
    	
    	// Save the remaining information
    	attributes.put("sub_type", 0);
    	attributes.put("message", getMarkerMessage(Messages.BreakpointProperties_variable_bp));
    	return new VariableBreakpointMessage();
    }
    
    /**
     * Get the marker type to be set on the Intertest problem marker
     * @return the marker type
     */
    @Override
    public String getMarkerType()
    {
    	return "com.ca.intertest.breakpoint.watch";
    }

    /**
     * Control when the page can be completed
     * @return whether the page is complete
     */
    @Override
    public boolean isPageComplete() 
    {
    	// Force a selection of the variable being used
    	int ix = vbpDataname.getSelectionIndex();
    	if (ix < 0) 
    	{
    		// Make sure what has been entered is from the list
    		String text = vbpDataname.getText().toUpperCase();
    		// Typed names are matched in upper case, so lower-case input still finds a listed
    		// entry.
    		ix = vbpDataname.indexOf(text);
    		if (ix < 0) 
    		{
    			setErrorMessage(Messages.VariableBreakpointPage_6);
    			return false;
    		}
    		
    		// Force the selection of the requested item
    		vbpDataname.select(ix);
    	}
    	
    	// Only allow numerics for the CICS-only fields
    	if (wizard.isCICS()) 
    	{
    		String text = textVbpLength.getText();
    		if (text.length() > 0) 
    		{
    			try 
    			{
    				// Parsed only to validate; values outside int range fail here as well as
    				// non-digits.
    				Integer.parseInt(text);
    			}
    			catch (NumberFormatException e) 
    			{
    				setErrorMessage(Messages.VariableBreakpointPage_7);
    				return false;
    			}
    		}
    		
    		text = textVbpOffset.getText();
    		if (text.length() > 0) 
    		{
    			try 
    			{
    				Integer.parseInt(text);
    			}
    			catch (NumberFormatException e) 
    			{
    				setErrorMessage(Messages.VariableBreakpointPage_8);
    				return false;
    			}
    		}
    	}
    	
    	// Breakpoint attribute was collected - it is complete
    	return super.isPageComplete();
    }
	
	/**
	 * Load the previous information that relates to this marker
	 */
	@Override
	public void preLoad() 
	{
	    String varName = (String)attributes.get("left_variable");
	    if (varName == null)
	    	return;
	    
	    // A name no longer in the list gives index -1, leaving nothing selected.
	    vbpDataname.select(vbpDataname.indexOf(varName));
	    
	    // Load specified length, if any
	    if (wizard.isCICS()) 
	    {
	    	Integer len = (Integer)attributes.get("left_length_override");
	    	// Zero or negative stored values leave the field empty, since they are never shown.
	    	if (len != null && len.intValue() > 0)
	    		textVbpLength.setText(len.toString());
	    	Integer off = (Integer)attributes.get("left_offset");
	    	if (off != null && off.intValue() > 0)
	    		textVbpOffset.setText(off.toString());
	    }
	    
	    // Preload the common fields
	    preLoadOptions();
	}

	/**
	 * No common options to preload on this page
	 */
	@Override
	public void preLoadOptions()
	{
	}
}
