/*
 * Wraps a debug file in a one-page wizard; the page reads the file through getDebugfile and
 * applies the user's choices on Finish.
 */
package com.ca.intertest.wizards;

import com.ca.intertest.IntertestPlugin;
import com.ca.intertest.common.Messages;
import com.ca.intertest.debug.debugFile;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.graphics.Image;

public class BatchConfigWizard extends Wizard {
	static String cacopyright = "Copyright © 2016 Example Vendor";
	protected debugFile debugfile;
	private BatchConfigPage page;

	public BatchConfigWizard(debugFile debugfile) {
		this.debugfile = debugfile;
		setWindowTitle(Messages.BatchConfigWizard_0);
	}

	@Override
	public void addPages() {
		String name = debugfile.getTitle();
		// The page is kept in a field so performFinish can delegate to it, which requires addPages
		// to have run first.
		page = new BatchConfigPage("BATCH", Messages.BatchConfigWizard_1 + name, null);
		addPage(page);
	}

	public boolean performFinish() {
		return page.doFinish();
	}

	public debugFile getDebugfile() {
		return debugfile;
	}
	
	public Image getDefaultPageImage() {
		// Uses the registered batch icon when the plugin's image registry has a descriptor for it,
		// and the wizard's default image otherwise.
		ImageDescriptor newimage = IntertestPlugin.getDefault().getImageRegistry().getDescriptor("BATCH_ICON_32"); //$NON-NLS-1$
		if (newimage != null) {
			return IntertestPlugin.getDefault().getImageRegistry().get("BATCH_ICON_32");
		}
		return super.getDefaultPageImage();
	}

}
