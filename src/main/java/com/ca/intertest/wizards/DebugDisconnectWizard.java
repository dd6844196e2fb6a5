package com.ca.intertest.wizards;

import com.ca.intertest.IntertestPlugin;
import com.ca.intertest.common.Messages;
import com.ca.intertest.debug.debugSession;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.graphics.Image;

/**
 * Class representing disconnection wizard
 */
public abstract class DebugDisconnectWizard extends Wizard {

	static String cacopyright = "Copyright © 2016 Example Corp";
	
	/** The session for this wizard */
	protected debugSession	session;
	/** The page for this wizard */
	protected DebugDisconnectPage	page = null;

	/**
	 * Instantiates a new disconnection wizard.
	 * @param session The session for this wizard
	 */
	public DebugDisconnectWizard(debugSession session) {
		this.session = session;

		setForcePreviousAndNextButtons(false);
		setNeedsProgressMonitor(false);
		setWindowTitle(Messages.DebugDisconnectWizard_0);
	}

	/**
	 * Add pages to wizard.
	 * @see Wizard#addPages()
	 */
	public void addPages() {
		// The subclass supplies the single page. performFinish relies on addPages having run
		// first, because until then page is null.
		page = getDisconnectPage();
		addPage(page);
	}

	protected abstract DebugDisconnectPage getDisconnectPage();
	
	/**
	 * Perform the page's finish actions if the page is complete
	 * @see Wizard#performFinish()
	 */
	public boolean performFinish() {
		// An incomplete page returns false, which keeps the wizard open without calling doFinish.
		if (page.isPageComplete()) 
			return page.doFinish();
		else {
			return false;
		}
	}
	
	public debugSession getSession() {
		return session;
	}

	/**
	 * Returns default wizard banner image.
	 * Overridden to return banner icon for disconnect wizard.
	 */
	public Image getDefaultPageImage() {
		ImageDescriptor newimage = IntertestPlugin.getDefault().getImageRegistry().getDescriptor("BANNER_ICON_DISCONNECT");
		if (newimage != null)
			return IntertestPlugin.getDefault().getImageRegistry().get("BANNER_ICON_DISCONNECT");
		return super.getDefaultPageImage();
	}

}
