/*
 * Base dialog that opens modal and resizable, registers context help under com.ca.intertest plus
 * the subclass's CONTEXT_ID, and keeps saved bounds in a settings section named after the concrete
 * class. Saved size and location are restored only while the subclass's class file in the plug-in
 * bundle keeps the byte length recorded in that section. A changed length is stored anew and turns
 * restoring off.
 */
package com.ca.intertest.dialogs;

import com.ca.intertest.IntertestPlugin;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.Bundle;

/**
 * Base class for all IntertestDialogs providing setup of the IntertestSystem HelpSystem.
 */

public abstract class IntertestDialog extends TrayDialog {
	
	static String cacopyright = "Copyright (c) 2016 Example Corp";
	
	private	IDialogSettings dialogSettings = null;
	/**
	 * Stays true until this instance's first bounds-strategy call, so the class file is measured
	 * at most once per instance.
	 */
	private boolean			first		   = true;
	
	private static final int BUF_SIZE = 4096;
	
	private final static Bundle bundle   = IntertestPlugin.getDefault().getBundle();
	/**
	 * Set by subclasses before the dialog area is built, for example in an init method.
	 */
	protected String 			CONTEXT_ID 		  = "";
	private int					boundsStrategy    = -1;
	
	public IntertestDialog(Shell parentShell) {
		super(parentShell);
		dialogSettings = getSettings();
		int style = SWT.TITLE | SWT.CLOSE | SWT.MIN | SWT.RESIZE;
		setShellStyle(style | SWT.APPLICATION_MODAL);
		
	}
	
	public IntertestDialog(IShellProvider parentShell) {
		super(parentShell);
		dialogSettings = getSettings();
		int style = SWT.TITLE | SWT.CLOSE | SWT.MIN | SWT.RESIZE;
		setShellStyle(style | SWT.APPLICATION_MODAL);
	}
		
    @Override
	protected Control createDialogArea(Composite parent) {
    	String	CONTEXT_HELP_ID;
    	
    	Composite composite = (Composite) super.createDialogArea(parent);        
    	
    	CONTEXT_HELP_ID = "com.ca.intertest." + CONTEXT_ID;
        PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, CONTEXT_HELP_ID);
    	
        return composite;
	}
	
	/**
	 * Points JFace bounds persistence at the subclass's own section.
	 */
	protected IDialogSettings getDialogBoundsSettings() {
		if (dialogSettings != null)
			return dialogSettings;
		else
			return super.getDialogBoundsSettings();
	}

	/**
	 * @return the dialogSettings
	 */
	public IDialogSettings getDialogSettings() {
		return dialogSettings;
	}

	/**
	 * @param dialogSettings the dialogSettings to set
	 */
	public void setDialogSettings(IDialogSettings dialogSettings) {
		this.dialogSettings = dialogSettings;
	}

	/**
	 * Looks up, or creates on first use, the plug-in settings section named by the concrete
	 * class's simple name.
	 */
	private IDialogSettings getSettings() {
		String 				name;
		IDialogSettings     workbenchdsettings;

		if (dialogSettings == null) {
			name = this.getClass().getSimpleName();
			workbenchdsettings = IntertestPlugin.getDefault().getDialogSettings();
			dialogSettings = workbenchdsettings.getSection(name);
			if (dialogSettings == null) {
				dialogSettings = workbenchdsettings.addNewSection(name);
				
			}
		}
		return dialogSettings;

	}
    
    /**
     * Recomputes only on an instance's first call or when no length is stored; later calls return
     * the cached value.
     */
    @Override
    protected int getDialogBoundsStrategy() {

    	long			oldlength;
    	long			len;
    	byte[]			buf;
    	int				readcount;
    	String          name;
    	String          urlname;
    	URL				url;
    	
    	
    	getSettings();
    	oldlength = 0L;
    	try {
			// A missing key cannot be parsed, so it counts as 0, meaning no recorded class.
			oldlength = dialogSettings.getLong("class_length");
		} catch (NumberFormatException e) {
			oldlength = 0;
		}
    	// Assume new class if class_length is 0 or if it is the first Call to this method for an instance of this object.
        if (oldlength == 0 || first) {
        	first = false;
        	// Default action from superclass if we cannot find the file.
        	boundsStrategy = super.getDialogBoundsStrategy();
        	
        	name = this.getClass().getName();
        	urlname = name.replace('.', '/') + ".class";
        	// The class file is looked up at its package path inside the bundle, then again under
        	// bin/.
        	url = bundle.getEntry(urlname);
        	if (url == null) {
        		urlname = "bin/" + urlname;
        		url = bundle.getEntry(urlname);
        	}
        	if (url != null) {
        		try (InputStream stream = url.openStream()) {
					buf    = new byte[BUF_SIZE];
					// Starting at 1 cancels the -1 added by the final read, so len ends as the
					// byte count: 5000 bytes read as 4096 and 904 give 1 + 4096 + 904 - 1 = 5000.
					len    = 1;
					readcount = 0;
					while (readcount != -1) {
						readcount = stream.read(buf, 0, BUF_SIZE);
						len += readcount;
					}
					if (len != oldlength) {
						dialogSettings.put("class_length", len);
						// Class file changed since the bounds were saved, so do not restore them
						boundsStrategy = 0;
					}
					
				} catch (IOException e) {
					// Leave as defaults from superclass.
				}
        	}
        }
        return boundsStrategy;
    }       
    
}
