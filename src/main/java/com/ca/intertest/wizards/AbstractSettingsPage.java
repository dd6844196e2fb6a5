package com.ca.intertest.wizards;

import com.ca.intertest.common.Messages;
import com.ca.intertest.debug.debugSession;
import com.ca.intertest.server.FileServer;
import com.ca.intertest.server.ServerList;

import java.util.ArrayList;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;

/**
 * Base for settings pages: subclasses call startCreateControl first and endCreateControl last in
 * createControl, and supply the CICS, setup and option parts.
 */
public abstract class AbstractSettingsPage extends WizardPage {

	static String cacopyright = "Copyright (c) 2016 Example Software"; //$NON-NLS-1$
	/** The wizard. */
	protected AbstractSettingsWizard wizard;
	/** current session. */
	protected debugSession session;

	/** The currentServer. */
	protected FileServer currentServer;
	/** The serverCombo. */
	protected Combo serverCombo;
	/** The serverList. */
	protected ArrayList<FileServer> serverList;

	/** Don't show checkbox. */
	protected Button dontShowMe;
	/** The step after checkbox. */
	protected Button stepAfter = null;

	/** FocusListener. */
	protected FocusListener focuslistener;
	/** SelectionListener. */
	protected SelectionListener selectionlistener;
	/** ModifyListener. */
	protected ModifyListener modifylistener;
	/** The changed flag. */
	protected boolean changed = false;

	/**
	 * Constructor for generic pages. Only accepts the name.
	 *
	 * @param pageName
	 *            the page name
	 */
	public AbstractSettingsPage(final String pageName) {
		super(pageName);
	}

	/**
	 * Constructor for generic pages. Accepts the name, title, and image descriptor.
	 *
	 * @param pageName
	 *            the page name
	 * @param title
	 *            the title
	 * @param titleImage
	 *            the title image
	 */
	public AbstractSettingsPage(final String pageName, final String title, final ImageDescriptor titleImage) {
		super(pageName, title, titleImage);
	}

	/**
	 * Called first from the implementing createControl() method to initialize the fields in this base class.
	 *
	 * @param parent
	 *            the parent
	 * @return the composite
	 */
	protected Composite startCreateControl(final Composite parent) {

		initializeDialogUnits(parent);

		// The wizard must be an AbstractSettingsWizard; its session and settings back every
		// control on the page.
		wizard = (AbstractSettingsWizard) getWizard();
		session = wizard.getSession();

		focuslistener = new FocusListener() {

			@Override
			public void focusGained(final FocusEvent e) {
				// Do nothing
			}

			@Override
			public void focusLost(final FocusEvent e) {
				// Losing focus refreshes the buttons so Finish reflects text typed into the server
				// combo.
				wizard.getContainer().updateButtons();
			}

		};

		selectionlistener = new SelectionListener() {

			@Override
			public void widgetDefaultSelected(final SelectionEvent e) {
				// Do nothing

			}

			@Override
			public void widgetSelected(final SelectionEvent e) {

				// Only buttons and combos mark the page changed; every selection still refreshes
				// the buttons.
				if (e.getSource() instanceof Button) {
					changed = true;
				} else if (e.getSource() instanceof Combo) {
					changed = true;
				}

				wizard.getContainer().updateButtons();

			}

		};

		modifylistener = new ModifyListener() {

			@Override
			public void modifyText(final ModifyEvent e) {
				changed = true;
				wizard.getContainer().updateButtons();
			}

		};

		final Composite composite = new Composite(parent, SWT.NULL);

		final GridLayout gridLayout = new GridLayout(1, true);
		composite.setLayout(gridLayout);

		// The file server group is created before the CICS group, which sets their order on the
		// page.
		createFileServerList(composite);

		createCICSServerList(composite);

		return composite;
	}

	/**
	 * Called at the very end of the implementing createControl() method to complete the page initialization.
	 *
	 * @param parent
	 *            the parent
	 */
	protected void endCreateControl(final Composite parent) {
		// Sizing to preferred size lets an enclosing ScrolledComposite know how far to scroll.
		parent.setSize(parent.computeSize(SWT.DEFAULT, SWT.DEFAULT));

		final Composite comp = parent.getParent();
		// When wrapped in a ScrolledComposite the scroller must be the page control, or the
		// scroller is not shown.
		if (comp instanceof ScrolledComposite) {
			setControl(comp);
		} else {
			setControl(parent);
		}
		// validatePage always returns true; its messages are warnings only, so the page is never
		// blocked here.
		setPageComplete(validatePage());
	}

	/**
	 * setOptions - creates the options group with the show-wizard and step after checkboxes.
	 *
	 * @param composite
	 *            the composite
	 */
	protected void setOptions(final Composite composite) {
		final Group optionsGroup = new Group(composite, SWT.NONE);
		optionsGroup.setLayout(new GridLayout(1, false));
		final GridData grData = new GridData(SWT.FILL, 0, true, true, 1, 2);
		optionsGroup.setLayoutData(grData);
		optionsGroup.setText(Messages.AbstractSettingsPage_0);

		dontShowMe = new Button(optionsGroup, SWT.CHECK);
		// 256 is SWT.FILL, so the checkbox fills horizontally.
		dontShowMe.setLayoutData(new GridData(256, 0, true, false));
		dontShowMe.setText(Messages.AbstractSettingsPage_1);
		// A missing key comes back as "" from wizard.get, which parses to false.
		dontShowMe.setSelection(Boolean.parseBoolean(wizard.get("settingsShowWizard"))); //$NON-NLS-1$
		dontShowMe.addSelectionListener(selectionlistener);
		dontShowMe.setToolTipText(Messages.AbstractSettingsPage_2);

		stepAfter = new Button(optionsGroup, SWT.CHECK);
		stepAfter.setLayoutData(new GridData(256, 0, true, false));
		stepAfter.setText(Messages.AbstractSettingsPage_3);
		stepAfter.setSelection(Boolean.parseBoolean(wizard.get("step_after")));//$NON-NLS-1$
		stepAfter.addSelectionListener(selectionlistener);
		stepAfter.setToolTipText(Messages.AbstractSettingsPage_4);

		setOptionalButtons(optionsGroup);

	}

	/**
	 * Creates Setting items.
	 *
	 * @param parent
	 *            the parent
	 */
	protected abstract void createSettings(Composite parent);

	/**
	 * Adds buttons in this class.
	 *
	 * @param composite
	 *            the composite
	 */
	protected abstract void setOptionalButtons(Composite composite);

	/**
	 * Creates the file server list.
	 *
	 * @param composite
	 *            the composite
	 */
	protected void createFileServerList(final Composite composite) {
		getServerList();

		final Group serverGroup = new Group(composite, SWT.NONE);
		serverGroup.setLayout(new GridLayout());

		final GridData griddata = new GridData(SWT.FILL, 0, true, false);
		serverGroup.setLayoutData(griddata);

		serverGroup.setText(Messages.AbstractSettingsPage_5);

		serverCombo = new Combo(serverGroup, SWT.BORDER | SWT.READ_ONLY | SWT.DROP_DOWN);
		serverCombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		// Add the servers to the combo
		for (final FileServer server : serverList) {
			serverCombo.add(server.getName());
		}

		// If the current server is null or not in the list, ix is -1 and select leaves nothing
		// selected.
		final int ix = serverList.indexOf(currentServer);
		serverCombo.select(ix);

		serverCombo.addSelectionListener(selectionlistener);
		serverCombo.addFocusListener(focuslistener);

	}

	/**
	 * Gets the current file server and the list of file servers.
	 */
	private void getServerList() {
		currentServer = wizard.getFileServer();
		serverList = ServerList.getInstance().getFileServers();
	}

	/**
	 * Creates the CICS server group - left to the various implementations.
	 *
	 * @param composite
	 *            the composite
	 */
	protected abstract void createCICSServerList(Composite composite);

	/**
	 * Checks if this page is for CICS.
	 *
	 * @return boolean
	 */
	protected abstract boolean isCICS();

	/**
	 * Checks if this page is for batch.
	 *
	 * @return boolean
	 */
	protected abstract boolean isBatch();

	/**
	 * Called by performFinish() to save the server selection, the base options (step after and "Show me the
	 * wizard") and the setup group.
	 */
	void saveSettings() {

		wizard.put("settingsShowWizard", Boolean.toString(dontShowMe.getSelection())); //$NON-NLS-1$
		wizard.put("step_after", Boolean.toString(stepAfter.getSelection()));//$NON-NLS-1$

		final int index = serverCombo.getSelectionIndex();
		if (index >= 0) {
			// Combo items were added in serverList order, so the combo index maps directly to the
			// list.
			currentServer = serverList.get(index);
		} else {
			currentServer = null;
		}

		wizard.setFileServer(currentServer);
		// The chosen file server is also stored as the debug server.
		wizard.setDebugServer(currentServer);

		saveSetupGroup();

		// Cleared last so a failure while saving leaves the page marked changed.
		changed = false;
	}

	/**
	 * Saves info from the setup group.
	 */
	public abstract void saveSetupGroup();

	/**
	 * validatePage.
	 *
	 * @return true, if successful
	 */
	protected boolean validatePage() {
		setErrorMessage(null);

		if (serverCombo.getItemCount() < 1) {
			setMessage(Messages.AbstractSettingsPage_6, IMessageProvider.WARNING);
			return true;
		} else if ((serverCombo.getSelectionIndex() < 0) || (serverCombo.getText().length() < 1)) {
			setMessage(Messages.AbstractSettingsPage_7, IMessageProvider.WARNING);
			return true;
		} else {
			setMessage(null, IMessageProvider.WARNING);
			return true;
		}

	}

	/**
	 * validateSubmit.
	 *
	 * @return true, if successful
	 */
	protected boolean validateSubmit() {
		// Unlike validatePage, submitting is refused without a selected server.
		if (serverCombo.getItemCount() < 1) {
			setErrorMessage(Messages.AbstractSettingsPage_8);
			return false;
		}

		if ((serverCombo.getSelectionIndex() < 0) || (serverCombo.getText().length() < 1)) {
			setErrorMessage(Messages.AbstractSettingsPage_7);
			serverCombo.setFocus();
			return false;
		}

		setErrorMessage(null);
		return true;

	}

	/**
	 * Handle event.
	 *
	 * @param event
	 *            the event
	 */
	public void handleEvent(final Event event) {
		changed = true;
		getContainer().updateButtons();
	}

	/**
	 * canSubmit.
	 *
	 * @return true, if successful
	 */
	public boolean canSubmit() {
		return validateSubmit();
	}

}
