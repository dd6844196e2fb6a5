package com.ca.intertest.wizards;

import com.ca.intertest.IntertestPlugin;
import com.ca.intertest.common.Logger;
import com.ca.intertest.common.Messages;
import com.ca.intertest.common.ResourceProperty;
import com.ca.intertest.debug.debugMarkerGroup;
import com.ca.intertest.debug.debugSession;
import com.ca.intertest.server.FileServer;
import com.ca.intertest.server.ServerElement;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;

/**
 * Works on a copy of the session store's attributes; the store changes only in performFinish.
 */
public abstract class AbstractSettingsWizard extends Wizard {

	static String cacopyright = "Copyright © 2016 Example Software"; //$NON-NLS-1$

	/** The session. */
	protected debugSession session = null;
	/** The settings. */
	protected HashMap<String, String> settings;

	/** The submit request status. */
	protected boolean submit = false;

	/** The debug server. */
	protected ServerElement debugServer = null;

	/** The file server. */
	protected FileServer fileServer = null;

	/**
	 * Instantiates a new abstract settings wizard.
	 * 
	 * @param session
	 *            the session
	 * @param submit
	 *            the submit request status
	 */
	@SuppressWarnings("nls")
	public AbstractSettingsWizard(final debugSession session, final boolean submit) {

		this.session = session;
		this.submit = submit;

		// Setup the wizard
		setWindowTitle(Messages.AbstractSettingsWizard_0);
		// The session must be set before this, since refreshAttributes reads its store.
		refreshAttributes();

		// Get the server info
		fileServer = session.getFileServer();
		debugServer = session.getDebugServer();
	}

	/**
	 * Refresh attributes.
	 */
	@SuppressWarnings("nls")
	public void refreshAttributes() {

		// Get all the session attributes and copy them to the settings.
		// The settings are modified and committed to the resource store
		// when performFinish() is called.
		final HashMap<String, String> attrs = session.getStore().getAttributes();

		// The map is reused on refresh, so callers holding it see the new contents.
		if (settings == null) {
			settings = new HashMap<String, String>(attrs.size());
		} else {
			settings.clear();
		}
		settings.putAll(attrs);
	}

	/**
	 * Adds the pages.
	 */
	@Override
	public abstract void addPages();

	/**
	 * Creates the page controls.
	 * 
	 * @param pageContainer
	 *            the page container
	 */
	@Override
	public void createPageControls(final Composite pageContainer) {
		super.createPageControls(pageContainer);
	}

	/**
	 * Gets this.session.
	 * 
	 * @return session
	 */
	public debugSession getSession() {
		return session;
	}

	/**
	 * Checks if this is a submit request.
	 * 
	 * @return this.submit
	 */
	public boolean isSubmit() {
		return submit;
	}

	/**
	 * buttonPressed.
	 * 
	 * @param buttonID
	 *            the button ID
	 */
	public void buttonPressed(final int buttonID) {
		// Nothing to do by default
	}

	/**
	 * performCancel.
	 * 
	 * @return true, if successful
	 */
	@Override
	public boolean performCancel() {
		return super.performCancel();
	}

	/**
	 * performFinish(). Save anything that is set and/or changed.
	 */
	@Override
	public boolean performFinish() {

		// Save the values of the starting page into the settings
		((AbstractSettingsPage) getStartingPage()).saveSettings();

		// Copy the changed settings to the store
		final ResourceProperty store = session.getStore();
		for (final Map.Entry<String, String> item : settings.entrySet()) {

			// compute the new value - null or not
			final String key = item.getKey();
			final String oldvalue = store.getString(key);
			final String newvalue = item.getValue();
			// Unchanged values are skipped so only real changes reach the store and trigger the
			// side effects below.
			if ((oldvalue != null) && oldvalue.equals(newvalue)) {
				continue;
			}

			store.setValue(key, newvalue);

			if (key.equals("back_trace")) { //$NON-NLS-1$
				try {
					// Turn on the ability to set a trace on all statements
					session.addStatementTrace(session, true);
				} catch (final Exception e) {
					// Do nothing
				}

			} else if (key.equals("data_monitor")) { //$NON-NLS-1$

				// The data monitor is turned on only when back_trace is also true in the new
				// settings.
				final String backtrace = settings.get("back_trace"); //$NON-NLS-1$

				if (Boolean.parseBoolean(backtrace)) {
					try {
						// Turn on the data monitor
						session.addDataMonitor(session, true);
					} catch (final Exception e) {
						// Do nothing
					}
				}

			}
		}

		// Mark this resource with the new server(s).
		session.setFileServer(fileServer);
		session.setDebugServer(debugServer);

		// A missing step_after reads as null, which parses to false.
		final String stepafter = settings.get("step_after");//$NON-NLS-1$
		session.setAfter(Boolean.parseBoolean(stepafter));

		// Now go ahead and really save them
		store.save();

		try {
			// Posting to the session happens after saving; a failure is logged and finish still
			// succeeds.
			session.post(null);
		} catch (final Exception e) {
			Logger.loggit(e);
		}

		return true;
	}

	/**
	 * Contains.
	 * 
	 * @param key
	 *            the key
	 * @return true iff contains
	 */
	public boolean containsKey(final String key) {
		return settings.containsKey(key);
	}

	/**
	 * Gets the.
	 * 
	 * @param key
	 *            the key
	 * @return String
	 */
	public String get(final String key) {
		// Missing keys return "" rather than null so callers can parse without a null check.
		if (settings.containsKey(key)) {
			return settings.get(key);
		}

		return "";
	}

	/**
	 * Put.
	 * 
	 * @param key
	 *            the key
	 * @param value
	 *            the value
	 * @return String
	 */
	public String put(final String key, final String value) {
		return settings.put(key, value);
	}

	/**
	 * getMarkergroup().
	 * 
	 * @return debugMarkerGroup
	 */
	public debugMarkerGroup getMarkergroup() {
		return session.getMarkergroup();
	}

	/**
	 * Gets the server.
	 * 
	 * @return ServerElement
	 */
	public ServerElement getDebugServer() {
		return debugServer;
	}

	/**
	 * Gets the fileServer.
	 * 
	 * @return FileServer
	 */
	public FileServer getFileServer() {
		return fileServer;
	}

	/**
	 * Sets the debugServer.
	 * 
	 * @param debugServer
	 *            the debug server
	 */
	public void setDebugServer(final ServerElement debugServer) {
		this.debugServer = debugServer;
	}

	/**
	 * Sets the fileServer.
	 * 
	 * @param fileServer
	 *            the file server
	 */
	public void setFileServer(final FileServer fileServer) {
		this.fileServer = fileServer;
	}

	/**
	 * performSubmit.
	 * 
	 * @return true iff perform submit is OK
	 */
	public boolean performSubmit() {

		boolean ok = true;
		// Finish runs only when every page can submit and finishing is allowed; the result is then
		// checked against the pages again.
		if (canSubmit() && canFinish()) {
			ok = performFinish();
		}
		if (ok) {
			return this.canSubmit();
		}

		return false;
	}

	/**
	 * canSubmit.
	 * 
	 * @return true iff can submit
	 */
	public boolean canSubmit() {

		for (final IWizardPage page : getPages()) {
			// Every page must be an AbstractSettingsPage.
			if (!((AbstractSettingsPage) page).canSubmit()) {
				return false;
			}
		}
		return true;

	}

	/**
	 * Gets the default page image.
	 * 
	 * @return specific image or default OS image
	 */
	@SuppressWarnings("nls")
	@Override
	public Image getDefaultPageImage() {

		final ImageDescriptor newimage = IntertestPlugin.getDefault().getImageRegistry()
				.getDescriptor("BANNER_ICON_BREAKPOINT");

		if (newimage != null) {
			// The registry's shared image is returned; the registry disposes it.
			return IntertestPlugin.getDefault().getImageRegistry().get("BANNER_ICON_BREAKPOINT");
		}

		return super.getDefaultPageImage();
	}

}
