/*
 * Builds a wizard page of check boxes for a debug file: one for monitoring, one per marker in the
 * file's marker group, and, for language 32 files, one for data monitoring. Every box click sets
 * the shared changed flag and asks the container to refresh its buttons. isPageComplete returns
 * that flag through validatePage, so the wizard can finish only after something is toggled. The
 * boxes only record choices; doFinish later copies them onto the markers and the file and saves
 * the group. createControl must run before validatePage or doFinish, because it fills the group,
 * session and button fields they read.
 */
package com.ca.intertest.wizards;

import com.ca.intertest.common.Messages;
import com.ca.intertest.debug.IDebugMarker;
import com.ca.intertest.debug.debugFile;
import com.ca.intertest.debug.debugMarkerGroup;
import com.ca.intertest.debug.debugSession;

import java.util.ArrayList;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.PlatformUI;

public class BatchConfigPage extends WizardPage implements Listener {
	static String cacopyright = "Copyright © 2016 Example Vendor";
	private debugMarkerGroup group = null;
	/**
	 * Filled in createControl in the group's marker order; each button carries its marker as
	 * widget data so doFinish can map the box back to it.
	 */
	private ArrayList<Button> markerButtons = new ArrayList<Button>();
	private Button monitor = null;
	/**
	 * Null unless the file's language is 32, which is why validatePage and doFinish test it for
	 * null before use.
	 */
	private Button datamonitor;
	/**
	 * Set by any box click and never reset; validatePage returns it, so it alone decides whether
	 * the page is complete.
	 */
	private boolean changed = false;
	IResource resource;
	debugFile item;
	String title;
	debugSession session;
	private SelectionListener selectionlistener;
	protected BatchConfigWizard wizard;
	private final String CONTEXT_HELP_ID = "com.ca.intertest.batchConfigPage";

	public BatchConfigPage(String pageName) {
		super(pageName);
	}

	public BatchConfigPage(String pageName, String title, ImageDescriptor titleImage) {
		super(pageName, title, titleImage);
	}

	public void createControl(Composite parent) {
		// The page reads everything from its owning wizard, so it only works inside a
		// BatchConfigWizard; the cast fails anywhere else.
		wizard = (BatchConfigWizard) getWizard();
		item = wizard.getDebugfile();
		group = item.getMarkergroup();
		session = item.getSession();
		// Shared by the monitor and data-monitor boxes; a click only marks the page changed and
		// refreshes the wizard buttons.
		selectionlistener = new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				if (e.getSource() instanceof Button) {
					changed = true;
					wizard.getContainer().updateButtons();
				}
			}
		};
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.horizontalSpacing = 4;
		layout.verticalSpacing = 4;
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(SWT.LEFT, GridData.FILL, true, true));
		monitor = new Button(composite, SWT.CHECK);
		monitor.setSelection(item.isMonitor());
		monitor.setText(Messages.BatchConfigPage_1);
		monitor.setToolTipText(Messages.BatchConfigPage_2);
		monitor.addSelectionListener(selectionlistener);
		// While a batch session is debugging with monitoring on, the box is locked, so monitoring
		// cannot be turned off from this page.
		if (session.isBatch() && session.isDebugging() && monitor.getSelection()) {
			monitor.setEnabled(false);
		}
		String format = Messages.BatchConfigPage_3;
		String rbpTooltip = Messages.BatchConfigPage_4;
		for (IDebugMarker marker : group.getChildren()) {
			boolean enable = true;
			// markers with command 64 are shown only for language 32 files
			if (marker.getCommandID() == 64 && item instanceof debugFile && item.getLanguage() != 32)
				continue;
			Button button = new Button(composite, SWT.CHECK);
			button.setText(String.format(format, marker.toString()));
			button.setToolTipText(String.format(rbpTooltip, marker.toString()));
			button.setSelection(marker.isEnabled());
			// The marker stored here is read back in doFinish to apply the box state.
			button.setData(marker);
			button.setEnabled(enable);
			markerButtons.add(button);
			button.addSelectionListener(new SelectionListener() {
				public void widgetDefaultSelected(SelectionEvent e) {
				}

				public void widgetSelected(SelectionEvent e) {
					// The marker is updated and persisted only when doFinish applies the box
					// states and saves the group.
					changed = true;
					wizard.getContainer().updateButtons();
				}
			});
		}
		if (item.getLanguage() == 32) {
			datamonitor = new Button(composite, SWT.CHECK);
			datamonitor.setSelection(item.isDataMonitor());
			datamonitor.setText(Messages.BatchConfigPage_5);
			datamonitor.setToolTipText(Messages.BatchConfigPage_6);
			datamonitor.setSelection(item.isDataMonitor());
			datamonitor.addSelectionListener(selectionlistener);
		}
		parent.setSize(parent.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		setControl(composite);
		// Starts incomplete because nothing has changed yet; the same call also shows the
		// data-monitor warning if it applies.
		setPageComplete(validatePage());
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, CONTEXT_HELP_ID);

	}

	/**
	 * Clears old messages, then warns when data monitoring is checked but the session has no
	 * statement trace. The warning never blocks completion, which depends only on changed.
	 */
	protected boolean validatePage() {
		setErrorMessage(null);
		setMessage(null, WizardPage.WARNING);
		if (!session.isStatementTrace()) {
			if (datamonitor != null) {
				if (datamonitor.getSelection()) {
					setMessage(Messages.BatchConfigPage_7, WizardPage.WARNING);
				}
			}
		}
		return changed;
	}

	/**
	 * Writes only the markers whose state differs from their box, then has the group clean up,
	 * check for changes and save, and finally copies the monitor choices to the file. It always
	 * returns true, so the wizard always closes.
	 */
	public boolean doFinish() {
		for (Button button : markerButtons) {
			IDebugMarker marker = (IDebugMarker) button.getData();
			if (marker.isEnabled() != button.getSelection())
				marker.setEnabled(button.getSelection());
		}
		// These three group calls run even when no marker state changed.
		group.cleanEnable();
		group.checkChanged();
		group.save();
		if (monitor != null) {
			item.setMonitor(monitor.getSelection());
		}
		if (datamonitor != null) {
			item.setDataMonitor(datamonitor.getSelection());
		}
		return true;
	}

	public void handleEvent(Event event) {
	}

	/**
	 * Called each time the container refreshes its buttons, so the warning message is refreshed
	 * along with completeness.
	 */
	@Override
	public boolean isPageComplete() {
		return validatePage();
	}
}
