/*
 * Extends WizardDialog so that a wizard's window bounds are kept in the wizard's own
 * dialog-settings section and are discarded when a page class has changed. The constructor finds
 * or creates that section. getDialogBoundsSettings hands the section to JFace.
 * getDialogBoundsStrategy compares each page's class-file length with a value saved in a per-page
 * subsection and turns off bounds restoring on a mismatch. The other overrides only delegate.
 */
package com.ca.intertest.wizards;

import com.ca.intertest.IntertestPlugin;
import com.ca.intertest.common.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;
import org.osgi.framework.Bundle;

/**
 * A WizardDialog which supports a settings mechanism,
 * and which resets the saved bounds if the size of a page class has changed
 *
 */
public class IntertestWizardDialog extends WizardDialog {
	static String cacopyright="Copyright © 2016 CA";
	private IDialogSettings dialogSettings = null;
	/**
	 * True until the first getDialogBoundsStrategy call ends; that call measures every page's
	 * class file, and later calls measure only pages with no stored length.
	 */
	private boolean first = true;
	private static final Bundle bundle = IntertestPlugin.getDefault().getBundle();
	private static final int BUF_SIZE = 4096;
	/**
	 * Holds the JFace strategy, or 0 after a length mismatch.
	 */
	private int boundsStrategy = -1;
	
	public IntertestWizardDialog(Shell parentShell, IWizard newWizard) {
		super(parentShell, newWizard);
		// Only Wizard has setDialogSettings, so for other IWizard types dialogSettings stays null
		// and bounds fall back to the superclass settings.
		if (newWizard instanceof Wizard) {
			Wizard wizard = (Wizard)newWizard;
			dialogSettings = wizard.getDialogSettings();
			if (dialogSettings == null) {
				String name = newWizard.getClass().getSimpleName();
				IDialogSettings workbenchSettings = IntertestPlugin.getDefault().getDialogSettings();
				dialogSettings = workbenchSettings.getSection(name);
				if (dialogSettings == null) {
					dialogSettings = workbenchSettings.addNewSection(name);
				}
				wizard.setDialogSettings(dialogSettings);
			}
		}

	}
	
	@Override
	protected IDialogSettings getDialogBoundsSettings() {
		if (dialogSettings != null) {
			return dialogSettings;
		}
		return super.getDialogBoundsSettings();
	}
	
	@Override
	public Button getButton(int id) {
		return super.getButton(id);
	}
	
	@Override
	public void finishPressed() {
		super.finishPressed();
	}

	@Override
	protected void initializeBounds() {
		super.initializeBounds();
	}
	@Override
	protected int getDialogBoundsStrategy() {
		long oldlength = 0;
		boundsStrategy = super.getDialogBoundsStrategy();
		IWizard wizard = this.getWizard();
		byte[] buf = new byte[BUF_SIZE];
		for (IWizardPage page: wizard.getPages()) {
			Class<?> pageclass = page.getClass();
			String shortname = pageclass.getSimpleName();
			IDialogSettings programsettings = dialogSettings.getSection(shortname);
			if (programsettings == null) {
				programsettings = dialogSettings.addNewSection(shortname);
			}
			try {
				// A missing or non-numeric stored length counts as 0, which forces the class file
				// to be measured.
				oldlength = programsettings.getLong("class_length");
			}catch(NumberFormatException e) {
				oldlength = 0;
			}
			if (first || oldlength == 0) {
				String name = pageclass.getName();
				String urlname = name.replace('.', '/') + ".class";
				URL url = bundle.getEntry(urlname);
				// Looks up the class file at the bundle root first, then under a bin/ prefix.
				if (url == null) {
					urlname = "bin/" + urlname;
					url = bundle.getEntry(urlname);
				}
				if (url != null) {
					try (InputStream stream = url.openStream()) {
						int readcount = 0;
						long length = 1;   // the final read adds -1
						// For a 5000-byte file read as 4096, then 904, then -1, the length is
						// 1+4096+904-1 = 5000.
						while (readcount != -1) {
							readcount = stream.read(buf, 0, BUF_SIZE);
							length += readcount;
						}
						// The new length is stored before the break, so the next dialog finds it
						// unchanged and restores bounds again; pages after the mismatch are not
						// checked on this call.
						if (length != oldlength) {
							programsettings.put("class_length", length);
							// do not restore the saved bounds
							boundsStrategy = 0;
							// leave now, because it's all-or nothing.  No reason to rewrite all classes
							break;
						}
					} catch (IOException e) {
						Logger.loggit(e);
					}
				} else {
					Logger.loggit(0,String.format("could not locate %1$s in %2$s",urlname,bundle.toString()));
				}
			}
		}
		first = false;
		return boundsStrategy;
	}
	
	@Override
	public void setButtonLayoutData(Button button) {
		super.setButtonLayoutData(button);
	}
}
