/*
 * Wraps a single SelectSymbolicPage in a wizard for a debug session and the SynchronizeMessage
 * whose entries the operator chooses from. addPages hands the message to the page before adding
 * it, so the page has its data when its controls are built. performFinish always returns true, and
 * the chosen entry is read back through getProtsym, which forwards to the page.
 */
package com.ca.intertest.wizards;

import com.ca.intertest.IntertestPlugin;
import com.ca.intertest.common.Messages;
import com.ca.intertest.debug.debugSession;
import com.ca.intertest.tools.SynchronizeMessage;

import java.util.ArrayList;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.graphics.Image;

public class SelectSymbolicWizard extends Wizard { 
	static String cacopyright = "Copyright \u00a9 2016 Example Corp";
	
	private debugSession session;
	private ArrayList <SynchronizeMessage.SynchProtsym> protsyms;	
	private SelectSymbolicPage page;
	private SynchronizeMessage msg;
	public SelectSymbolicWizard(debugSession session,SynchronizeMessage msg) {
		super();
		setForcePreviousAndNextButtons(false);
		setWindowTitle("Select Symbolic");
		setNeedsProgressMonitor(false);
		this.session = session;
		this.msg = msg;
	}
	
	/**
	 * Accepts without checking; Finish is enabled only once the page reports itself complete.
	 */
	public boolean performFinish() {
		return true;
	}

	@Override
	public void addPages() {
		super.addPages();
		page = new SelectSymbolicPage(Messages.SelectSymbolicWizard_1);
		// init must come before addPage because the page's createControl reads the message.
		page.init(msg);
		addPage(page);
	}
	
	public debugSession getSession(){
		return session;
	}
	
	public void setSession(debugSession session){
		this.session = session;
	}
	
	/**
	 * Forwards to the page created in addPages, so call it only after the pages have been added.
	 */
	public SynchronizeMessage.SynchProtsym getProtsym() {
		return page.getProtsym();
	}
	
	public ArrayList <SynchronizeMessage.SynchProtsym> getProtsyms(){
		return protsyms;
	}
	
	
	 @Override
	 public Image getDefaultPageImage()     
	 {        
		 // Uses the plugin's registered banner image when a descriptor exists under this key, and
		 // otherwise the wizard's default page image.
		 ImageDescriptor newimage = IntertestPlugin.getDefault().getImageRegistry().getDescriptor("BANNER_ICON_SELECT_SYMBOLIC"); //$NON-NLS-1$
		 if (newimage != null)     
		 {       
			 // The registry's shared image is returned; the registry disposes it.
			 return IntertestPlugin.getDefault().getImageRegistry().get("BANNER_ICON_SELECT_SYMBOLIC");           
		 }        
		 return super.getDefaultPageImage();  
	 }

}
