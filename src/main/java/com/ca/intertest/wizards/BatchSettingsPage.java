/*
 * Builds a wizard page for batch debugging settings as three tabs: general options with
 * debug-marker check boxes, a PROTSYM dataset list, and JCL convert and edit fields. Each control
 * starts from a string read with wizard.get, and saveSetupGroup writes the values back with
 * wizard.put: booleans as "true" or "false", and the PROTSYM list as one sorted,
 * semicolon-terminated string. The list box is mirrored by protsymList, and the nested
 * BatchSettingsDialog checks a dataset name before the add and edit handlers accept it.
 * validatePage sets buttons and messages for whichever tab is selected, and isPageComplete and
 * canSubmit build on it and on validateSubmit. JCL conversion and editing both use the server
 * picked in the inherited serverCombo.
 */
package com.ca.intertest.wizards;

import com.ca.intertest.common.IConstants;
import com.ca.intertest.common.Messages;
import com.ca.intertest.common.TextUtil;
import com.ca.intertest.common.verifyDSN;
import com.ca.intertest.common.verifyPDS;
import com.ca.intertest.common.verifytoUpperCase;
import com.ca.intertest.debug.IDebugMarker;
import com.ca.intertest.debug.debugFile;
import com.ca.intertest.debug.debugMarkerGroup;
import com.ca.intertest.dialogs.ConvertJCL;
import com.ca.intertest.dialogs.EditBatchJCL;
import com.ca.intertest.dialogs.IntertestDialog;
import com.ca.intertest.dialogs.MRUCombo;
import com.ca.intertest.server.FileServer;
import com.ca.intertest.tools.FileName;

import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

//@formatter:off
/**********************************************************************
 * File:  BatchSettingsPage.java
 *
 * Description:
 *  
 *        The intertest Batch testing option selection page 
 *
 **********************************************************************/
public class BatchSettingsPage extends AbstractSettingsPage {
	
	static String cacopyright = "Copyright (c) 2016 Example Vendor"; //$NON-NLS-1$

	/**
	 * Label the protsymSet button shows when the selected list item already equals protsymEndevor.
	 * The button's handler compares its own text with SET_NDVR to decide whether to set or clear
	 * that field.
	 */
	protected final static String UNSET_NDVR = Messages.BatchSettingsPage_0;
	
	protected final static String SET_NDVR = Messages.BatchSettingsPage_1;
	
	private final String CONTEXT_HELP_ID = "com.ca.intertest.batchSettingsPage"; //$NON-NLS-1$


	private Group protsymGroup;
	/**
	 * Backing copy of the list box entries. The add, edit, delete and populate handlers keep it in
	 * step with the box, because the handlers check for duplicates and rebuild the sorted box from
	 * it.
	 */
	private ArrayList<String> protsymList;
	private List protsymListbox;
	private Text protsymEndevor;
	private Button protsymAdd;
	private Button protsymEdit;
	private Button protsymDelete;
 	private Button protsymSet;

	private Button convertJCL;
	private Text jclDataset;
	private Text jclStep;
	private Combo jclType;
	private Text jclSubDataset;
	private Button editJCL;
	private Button forceASM;
	private Button notifyEOJ;
	private Button count;
	private Button trace;
	private Button datamonitor;
	private Text proclibList;
	
	protected Button pl1;
	

	private Composite dsscomp;

	private CTabFolder folder;
	private CTabItem JCLtab;
	private CTabItem maintab;
	private CTabItem protsymtab;

	Button[] rbpbuttons;
	
	/**
	 * The order of these labels fixes the jclType combo indexes. Saving and converting look a type
	 * up by its label through IConstants.FileTypes, not by its index.
	 */
	private String[] dsnTypeLabels = 
		{
		Messages.FileTypePDS,
		Messages.FileTypePanvalet,
		Messages.FileTypeLibrarian 
		};
	/**
	 * Taken from the wizard in setOptionalButtons and saved in saveSetupGroup. Any code that
	 * reaches saveSetupGroup first would find it null.
	 */
	private debugMarkerGroup markerGroup;
	/**
	 * One check box per marker child, each with its IDebugMarker as widget data. The box states
	 * are applied to the markers only in saveSetupGroup.
	 */
	private ArrayList<Button> markerButtons = new ArrayList<Button>();
	
	/**
	 * 
	 * Instantiates a new batch settings page.
	 *
	 */
	public BatchSettingsPage(String pageName) {
		super(pageName);
	}

	/**
	 * 
	 * Instantiates a new batch settings page.
	 *
	 * @param pageName the page name
	 * @param title the title
	 * @param titleImage the title image
	 */
	public BatchSettingsPage(String pageName, String title,
			ImageDescriptor titleImage) {
		super(pageName, title, titleImage);
	}

	/**
	 * 
	 * Creates the Protsym dialog
	 *
	 * @param parent the parent
	 */
	protected void createProtsymGroup(Composite parent) {
		protsymGroup = new Group(parent, SWT.NONE);
		protsymGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL,true,true,1,1));
		GridLayout layout = new GridLayout(1,false);
		protsymGroup.setLayout(layout);
		//@formatter:on
		protsymGroup.setText(Messages.BatchSettingsPage_3);

		// the list box
		protsymListbox = new List(protsymGroup, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		GridData gridData = new GridData( SWT.FILL,SWT.FILL,true,true,2,0);
		protsymListbox.setLayoutData(gridData);
		protsymListbox.setToolTipText(Messages.BatchSettingsPage_4);

		// The stored list is one string of names separated by semicolons. An empty string leaves
		// protsymList empty.
		String protsymStore = wizard.get("protsym_list"); //$NON-NLS-1$

		protsymList = new ArrayList<String>();
		if (protsymStore.length() > 0) {
			// The regex treats a run of semicolons as one separator. For example, "A.B;;C.D; "
			// splits into "A.B", "C.D" and " ", and the last item is dropped after trimming.
			String[] list = protsymStore.split("[;]+"); //$NON-NLS-1$
			for (String item : list) {
				item = item.trim();	
				if (item.length() > 0)
					protsymList.add(item);
			}
		}

		// Only the array shown in the box is sorted, so protsymList keeps its stored order.
		String[] protsymarray = protsymList.toArray(new String[protsymList
				.size()]);
		Arrays.sort(protsymarray);
		protsymListbox.setItems(protsymarray);

		// switch the set/unset button text for the selected item
		protsymListbox.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			@Override
			public void widgetSelected(SelectionEvent e) {

				// Changes only the label of the set/unset button. The shared selectionlistener
				// added below runs separately, and a deselection (index -1) leaves the label as it
				// is.
				int ix = protsymListbox.getSelectionIndex();
				if (ix < 0) {
					return;
				}
				String dsn = protsymListbox.getItem(ix);
				// The comparison is exact and case-sensitive, so the label reads UNSET_NDVR only
				// when the selected item equals protsymEndevor character for character.
				if (dsn.equals(protsymEndevor.getText()))
					protsymSet.setText(UNSET_NDVR);
				else
					protsymSet.setText(SET_NDVR);
			}

		});

		protsymListbox.addSelectionListener(selectionlistener);
		protsymListbox.addFocusListener(focuslistener);

		// the endevor dataset and the force ASM option in the "dsscomp" composite
		dsscomp = new Composite(protsymGroup, SWT.NONE);
		dsscomp.setLayoutData(new GridData(SWT.LEFT, SWT.LEFT, true, false));
		dsscomp.setLayout(new GridLayout(2, false));

		Label label = new Label(dsscomp, SWT.NONE);
		//@formatter:off
		label.setText(Messages.BatchSettingsPage_6);
		//@formatter:on
		
		protsymEndevor = new Text(dsscomp, SWT.READ_ONLY);
		protsymEndevor.setLayoutData(new GridData(SWT.LEFT, 0, false, false,1,1));
		// Read-only field; only the protsymSet handler and the delete handler change it after this
		// point.
		protsymEndevor.setText(wizard.get("protsymEndevor").trim()); //$NON-NLS-1$
		
		GridData data = new GridData(SWT.LEFT, 0, true, false);
		data.horizontalIndent = 10;
		data.horizontalSpan = 2;
		forceASM = new Button(dsscomp,SWT.CHECK);
		forceASM.setLayoutData(data);
		//@formatter:off
		forceASM.setText(Messages.BatchSettingsPage_7);
		forceASM.setToolTipText(Messages.BatchSettingsPage_7);
		//@formatter:on
		forceASM.setSelection(Boolean.parseBoolean(wizard.get("settingsForceASM"))); //$NON-NLS-1$
		forceASM.addSelectionListener(selectionlistener);
		// validatePage repeats this test, and also hides dsscomp while protsymEndevor is empty.
		forceASM.setEnabled(protsymEndevor.getText().length() > 0);


		Composite comp = new Composite(protsymGroup, SWT.NONE);
		comp.setLayout(new GridLayout(5, false));

		protsymAdd = new Button(comp, SWT.PUSH);
		protsymAdd.setLayoutData(new GridData(SWT.FILL, 0, true, false));
		//@formatter:off
		protsymAdd.setText(Messages.BatchSettingsPage_9);
		//@formatter:on

		protsymAdd.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				// A null initial value gives an empty combo. getDSN returns the checked, trimmed
				// name only after OK has passed verifyDSN.
				BatchSettingsDialog input = new BatchSettingsDialog(
						getShell(), Messages.BatchSettingsPage_10, null);
				if (input.open() == InputDialog.OK) {
					String dsn = input.getDSN().trim();
					// The duplicate check is exact, so a name that differs only in case is added
					// as a separate entry.
					if (dsn.length() > 0
							&& protsymList.indexOf(dsn) == -1) {

						protsymList.add(dsn);
						String[] protsymarray = protsymList
								.toArray(new String[protsymList.size()]);
						Arrays.sort(protsymarray);
						protsymListbox.setItems(protsymarray);
						// After the box is rebuilt from the sorted array, indexOf finds the new
						// entry's position so that it stays selected.
						protsymListbox.select(protsymListbox.indexOf(dsn));
						protsymListbox.redraw();
						// Sends a blank Event to the inherited handleEvent so that the page is
						// checked again after the change.
						handleEvent(new Event());
					}
				}
			}
		});
		protsymAdd.addFocusListener(focuslistener);


		protsymEdit = new Button(comp, SWT.PUSH);
		protsymEdit.setLayoutData(new GridData(SWT.FILL, 0, true, false));
		//@formatter:off
		protsymEdit.setText(Messages.BatchSettingsPage_11);
		//@formatter:on
		protsymEdit.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			@Override
			public void widgetSelected(SelectionEvent e) {

				int ix = protsymListbox.getSelectionIndex();
				if (ix < 0) {
					//@formatter:off
					MessageDialog.openInformation(getShell(), 
							getWizard().getWindowTitle(),
							Messages.BatchSettingsPage_12);
					//@formatter:on
					return;
				}
				// Passed to the dialog as its initial text, and kept as old to find the same entry
				// in protsymList.
				String dsn = protsymListbox.getItem(ix);
				BatchSettingsDialog input = new BatchSettingsDialog(getShell(),
						Messages.BatchSettingsPage_13,
						dsn);
				if (input.open() == InputDialog.OK) {
					String old = dsn;
					dsn = input.getDSN();
					// The entry is stored in upper case in the box and in protsymList, and the box
					// is not sorted again here.
					protsymListbox.setItem(ix, dsn.toUpperCase());
					// keep the backing list in step with the list box
					int listIx = protsymList.indexOf(old);
					if (listIx >= 0) {
						protsymList.set(listIx, dsn.toUpperCase());
					}
					handleEvent(new Event());
				}
			}
		});
		protsymEdit.addFocusListener(focuslistener);

		protsymDelete = new Button(comp, SWT.PUSH);
		protsymDelete.setLayoutData(new GridData(SWT.FILL, 0, true, false));
		protsymDelete.setText(Messages.BatchSettingsPage_14);
		protsymDelete.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				// Nothing to do
			}

			@Override
			public void widgetSelected(SelectionEvent e) {

				int ix = protsymListbox.getSelectionIndex();
				if (ix < 0) {
					MessageDialog.openInformation(getShell(), 
							getWizard().getWindowTitle(),
							Messages.BatchSettingsPage_15);
					return;
				}
				String dsn = protsymListbox.getItem(ix);
				boolean ok = MessageDialog.openConfirm(getShell(), 
						getWizard().getWindowTitle(),
						Messages.BatchSettingsPage_16 + dsn);
				if (ok) {
					// If the deleted name is the one held in protsymEndevor, that field is cleared
					// so that it never points at a missing entry.
					String endv = protsymEndevor.getText();
					if (endv.equals(dsn)) {
						protsymEndevor.setText(""); //$NON-NLS-1$
					}
					// computeSize(-1, -1) uses SWT.DEFAULT for both hints, so the read-only field
					// shrinks or grows to fit its new text.
					protsymEndevor.setSize(protsymEndevor.computeSize(-1, -1));
					protsymListbox.remove(ix);
					// Because dsn is a String, this calls remove(Object), which takes out the
					// first equal element rather than an element at an index.
					protsymList.remove(dsn);
					protsymListbox.redraw();
					handleEvent(new Event());
				}
			}
		});
		protsymDelete.addFocusListener(focuslistener);

		Button protsymPopulate = new Button(comp, SWT.PUSH);
		protsymPopulate.setLayoutData(new GridData(SWT.FILL, 0, true, false));
		//@formatter:off
		protsymPopulate.setText(Messages.BatchSettingsPage_18);
		protsymPopulate.setToolTipText(Messages.BatchSettingsPage_19);
		//@formatter:on
		protsymPopulate.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				// Nothing to do
			}

			@Override
			public void widgetSelected(SelectionEvent e) {

				// Collects the "dsn" value from the store of each monitored debugFile. Values that
				// are null, blank or already present are skipped, so pressing the button again
				// adds nothing new.
				ArrayList<debugFile> files = 
					wizard.getSession().getMonitored(true);
				for (debugFile item : files) {
					String file = item.getStore().getString("dsn"); //$NON-NLS-1$
					if (file != null) {
						file = file.trim();
						if (file.length() > 0)
							if (!protsymList.contains(file)) {
							protsymList.add(file);
						}
					}
				}

				String[] protsymarray = protsymList.toArray(new String[protsymList
						.size()]);
				Arrays.sort(protsymarray);
				protsymListbox.setItems(protsymarray);
				// Checked here and again through handleEvent, so that the page state follows the
				// new entries.
				setPageComplete(validatePage());
				protsymListbox.redraw();
				handleEvent(new Event());

			}
		});

		protsymSet = new Button(comp, SWT.PUSH);
		protsymSet.setLayoutData(new GridData(SWT.FILL, 0, true, false));
		protsymSet.setText(SET_NDVR);

		protsymSet.setToolTipText(Messages.BatchSettingsPage_20);
		protsymSet.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				// Nothing to do
			}

			@Override
			public void widgetSelected(SelectionEvent e) {

				int ix = protsymListbox.getSelectionIndex();
				if (ix < 0) {
					//@formatter:off
					MessageDialog.openInformation(getShell(), 
							getWizard().getWindowTitle(),
							Messages.BatchSettingsPage_21);
					//@formatter:on
					return;
				}
				// The button text decides the direction. SET_NDVR copies the selected item into
				// protsymEndevor, and any other text clears that field.
				if (protsymSet.getText().equals(SET_NDVR)) {
					protsymEndevor.setText(protsymListbox.getItem(ix));
					protsymSet.setText(UNSET_NDVR);
				} else {
					protsymEndevor.setText(""); //$NON-NLS-1$
					protsymSet.setText(SET_NDVR);
				}
				// Caps the field at 44 characters, the same limit the dialog puts on its combo.
				// The resizes after it let the read-only field and its composite fit the new text.
				protsymEndevor.setTextLimit(44);
				protsymEndevor.setSize(protsymEndevor.computeSize(-1, -1));
				dsscomp.setSize(dsscomp.computeSize(-1, -1));

				setPageComplete(validatePage());
				handleEvent(new Event());

				// Marks the page as changed; isPageComplete returns this flag once validatePage
				// succeeds.
				changed = true;
			}
		});
		protsymSet.addFocusListener(focuslistener);
	}

	@Override
	protected void createCICSServerList(Composite parent) {
		// A batch page lists no CICS servers, so this override shows only a label with a zero-size
		// layout hint.
		Label label = new Label(parent, SWT.NONE);
		label.setLayoutData(new GridData(0, 0));
		//@formatter:off
		label.setText(Messages.BatchSettingsPage_23);
		//@formatter:on
	}

	@Override
	public void saveSetupGroup() {
		// Saves the list as shown in the box, not protsymList, so the edits made in the box are
		// what gets stored.
		wizard.put("protsym_list", buildProtsymList()); //$NON-NLS-1$
		wizard.put("protsymEndevor",protsymEndevor.getText()); //$NON-NLS-1$
		wizard.put("settingsBatchDSN", jclDataset.getText()); //$NON-NLS-1$
		wizard.put("settingsBatchStep", jclStep.getText()); //$NON-NLS-1$
		wizard.put("proclib_list", proclibList.getText()); //$NON-NLS-1$
		wizard.put("settingsConvertDSN", jclSubDataset.getText()); //$NON-NLS-1$
		wizard.put("settingsEditConverted", Boolean.toString(editJCL.getSelection())); //$NON-NLS-1$

		// The type is saved as the Byte looked up from the combo label. When nothing is selected,
		// result stays null and that null is passed to wizard.put.
		int index = jclType.getSelectionIndex();
		String result = null;
		if (index >= 0) {
			String sel = jclType.getItem(index);
			Byte type = IConstants.FileTypes.get(sel);
			result = type.toString();
		}
		wizard.put("settingsDSNType", result); //$NON-NLS-1$
		wizard.put("settingsNotifyEOJ", Boolean.toString(notifyEOJ.getSelection())); //$NON-NLS-1$
		// Checked for null because count is created only in setOptionalButtons.
		if (count != null) {
			wizard.put("execution_count", Boolean.toString(count.getSelection())); //$NON-NLS-1$
		}
		wizard.put("back_trace", Boolean.toString(trace.getSelection())); //$NON-NLS-1$
		wizard.put("data_monitor", Boolean.toString(datamonitor.getSelection())); //$NON-NLS-1$
		wizard.put("PL/I", Boolean.toString(pl1.getSelection())); //$NON-NLS-1$
		wizard.put("settingsForceASM", Boolean.toString(forceASM.getSelection())); //$NON-NLS-1$
		// add the debugMarker groups
		for (Button button : markerButtons) {
			// Each button carries its marker as widget data. setEnabled is called only when the
			// box state differs from the marker's current state.
			IDebugMarker marker = (IDebugMarker) button.getData();
			if (marker.isEnabled() != button.getSelection())
				marker.setEnabled(button.getSelection());
		}
		// Run after every marker has been updated, so that the group handles all the changes in
		// one pass.
		markerGroup.cleanEnable();
		markerGroup.checkChanged();
		markerGroup.save();
	}

	/**
	 * 
	 * Builds the protsym list from the entries displayed in SWT list control
	 *
	 */
	private String buildProtsymList() {
		String[] protsymItems = protsymListbox.getItems();
		Arrays.sort(protsymItems);
		String protsyms = ""; //$NON-NLS-1$
		String lastelement = ""; // avoid duplicates //$NON-NLS-1$
		// After sorting, equal names sit next to each other, so comparing each name with the last
		// one kept is enough to drop duplicates. For example, the items "B", "A", "A" give "A;B;",
		// and every name ends with a semicolon.
		for (String element: protsymItems) {
			element = element.trim();
			if (element.length() > 0 && !element.equals(lastelement)) {			
				protsyms += element + ";"; //$NON-NLS-1$
			    lastelement = element;
			}
		}
		return protsyms;
	}

	
	/**
	 * 
	 * Enable convert related fields.
	 *
	 * @param enable true, if successful
	 */
	private void enableConvGroup(boolean enable) {
		// The step, type and proclib fields follow the flag directly, but convertJCL also needs
		// the checks below.
		jclStep.setEnabled(enable);
		jclType.setEnabled(enable);
		proclibList.setEnabled(enable);

		if (enable) {
			// convertJCL is enabled only when a server is selected and jclSubDataset is not empty.
			// With enable false it is always disabled.
			boolean goodtogo = (serverCombo.getSelectionIndex() >= 0);
			if (goodtogo)
				goodtogo = (jclSubDataset.getText().length() > 0);
			convertJCL.setEnabled(goodtogo);
		} else
			convertJCL.setEnabled(enable);
	}

	/**
	 * 
	 * Enable edit related fields.
	 *
	 * @param enable
	 *            true, if successful
	 */
	private void enableSubmitGroup(boolean enable) {
		if (enable) {
			// Editing needs a server, so the button stays disabled while serverCombo has no
			// selection, even when enable is true.
			editJCL.setEnabled(serverCombo.getSelectionIndex() >= 0);
		} else {
			editJCL.setEnabled(enable);
		}
	}

	/**
	 * 
	 * Validate the page for completeness add a flag to complete otherwise the
	 * test of page complete is never issued
	 *
	 */
	@Override
	protected boolean validatePage() {

		// The protsym checks run only while that tab is selected. They update dsscomp visibility
		// and the three list buttons.
		if (protsymtab.equals(folder.getSelection())) {
			dsscomp.setVisible(protsymEndevor.getText().length() > 0);
			forceASM.setEnabled(protsymEndevor.getText().length() > 0);

			// With no selection the edit, delete and set buttons are disabled, and the method
			// returns changed without calling super.validatePage.
			if (protsymListbox.getSelectionIndex() < 0) {
				for (int i : new int[] { IMessageProvider.INFORMATION, IMessageProvider.NONE,
						IMessageProvider.WARNING }) {
					setMessage(null, i);
				}
				// Information, none and warning messages are cleared first, and a hint is shown
				// only when the list has at least one entry.
				if (protsymListbox.getItems().length > 0) {
					setMessage(Messages.BatchSettingsPage_27, 
							IMessageProvider.INFORMATION);
				}
				protsymEdit.setEnabled(false);
				protsymDelete.setEnabled(false);
				protsymSet.setEnabled(false);
				return changed;
			} else {
				protsymEdit.setEnabled(true);
				protsymDelete.setEnabled(true);
				protsymSet.setEnabled(true);
			}
		}

		// The JCL checks run only on that tab. An empty jclDataset disables conversion and returns
		// changed without calling super.validatePage.
		if (JCLtab.equals(folder.getSelection())) {
			if (jclDataset.getText().length() == 0) {
				enableConvGroup(false);
				setErrorMessage(null);
				setMessage(Messages.BatchSettingsPage_28,
						IMessageProvider.INFORMATION);
				return changed;
			}
			else
				enableConvGroup(true);

			// An empty jclSubDataset disables editing and returns early. Otherwise editing is
			// enabled, as long as a server is selected.
			if (jclSubDataset.getText().length() == 0) {
					setErrorMessage(null);
					enableSubmitGroup(false);
					String message = Messages.BatchSettingsPage_29;
					setMessage(message, IMessageProvider.INFORMATION);
				return changed;
				}
			else {

				if (jclSubDataset.getText().length() == 0) {
					enableSubmitGroup(false);
					String message = Messages.BatchSettingsPage_30;
					setErrorMessage(null);
					setMessage(message, IMessageProvider.INFORMATION);
				} else {
					enableSubmitGroup(true);
				}

			}
		}
		// Reached on the main tab, with a selected list item on the protsym tab, and once both JCL
		// datasets are filled on the JCL tab.
		return super.validatePage();
	}

	/**
	 * Dialog to enter a PROTSYM dataset name.
	 */
	class BatchSettingsDialog extends IntertestDialog {

		String title = null;
		/**
		 * Holds the initial name until verifyDSN succeeds, then holds the checked, trimmed name
		 * that getDSN returns.
		 */
		String dsn = null;

		MRUCombo protsym;
		Text errText;
		
		
		/**
		 * 
		 * Instantiates a new protsym dialog
		 *
		 * @param shell
		 *            the shell
		 * @param title
		 *            the title
		 * @param initial
		 *            initial text for rename
		 */
		protected BatchSettingsDialog(Shell shell, String title,
				String initial) {
			super(shell);
			this.title = title;
			this.dsn = initial;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * Method declared on Window.
		 */
		@Override
		protected void setShellStyle(int newShellStyle) {
			// The close, minimize, title and resize flags are added to whatever style the caller
			// asks for.
			int style = SWT.CLOSE | SWT.MIN | SWT.TITLE | SWT.RESIZE;
			super.setShellStyle(newShellStyle | style);
		}

		@Override
		protected void configureShell(Shell newShell) {
			super.configureShell(newShell);
			if (title != null) {
				newShell.setText(title);
			}
		}

		@Override
		protected Control createDialogArea(Composite parent) {

			Composite composite = (Composite) super.createDialogArea(parent);

			// The MRUCombo is created with the key "PROTSYM" and offers recent names; okPressed
			// saves the accepted name to it.
			protsym = new MRUCombo(composite, SWT.DROP_DOWN | SWT.BORDER,
					"PROTSYM"); //$NON-NLS-1$
			if (dsn != null) {
				protsym.setSelection(dsn);
			}
			// new verifyDSN() builds the imported verifyDSN class and is separate from the private
			// verifyDSN method below. That class checks each key press, and the method checks the
			// whole name when OK is pressed.
			protsym.getCombo().addVerifyListener(new verifyDSN());
			// A name longer than 44 characters cannot be typed, and the combo is sized to fit that
			// many.
			protsym.getCombo().setTextLimit(44);
			TextUtil.setWidth(protsym.getCombo(), 44);

			Composite dsnType = new Composite(composite, SWT.NONE);
			dsnType.setLayoutData(new GridData(GridData.FILL, 0,
					true, false));
			dsnType.setLayout(new GridLayout(3, true));

			errText = new Text(composite, SWT.READ_ONLY);
			GridData gridData = new GridData(GridData.FILL, 0, true, true);
			errText.setLayoutData(gridData);
			gridData.minimumWidth = 250;

			return composite;
		}

		public String getDSN() {
			return dsn;
		}

		private boolean verifyDSN() {

			// The checks run in order and stop at the first failure, whose message goes to
			// errText. Spaces, parentheses, a leading or trailing dot, an empty part, a part over
			// eight characters, and bad characters are all rejected.
			String dsn = protsym.getCombo().getText().trim();

			if (dsn.length() == 0) {
				setError(Messages.BatchSettingsPage_31);
				return false;
			}

			if (dsn.contains(" ")) { //$NON-NLS-1$
				setError(Messages.BatchSettingsPage_33);
				return false;
			}
			// no member names allowed
			if (dsn.contains("(") || dsn.contains(")")){ //$NON-NLS-1$ //$NON-NLS-2$
				setError(Messages.BatchSettingsPage_36);
				return false;
			}

			// dots at beginning or the end not allowed for ds-name part
			if(dsn.endsWith(".")) {  //$NON-NLS-1$
				setError(Messages.BatchSettingsPage_38);
				return false;
			} else if (dsn.startsWith(".")) { //$NON-NLS-1$
				setError(Messages.BatchSettingsPage_40);
				return false;
			}

			// Because leading and trailing dots were rejected above, an empty part here can only
			// come from two dots in a row, as in "A..B".
			String[] parts = dsn.split("[.]"); //$NON-NLS-1$

			for (String part : parts) {

				if (part.length() == 0) {
					setError(Messages.BatchSettingsPage_41);
					return false;
				}
				if (part.length() > 8) {
					setError(Messages.BatchSettingsPage_42);

					return false;
				}

				// Each part must start with a letter or '#', '@' or '$'. For example, "1ABC" fails
				// here, while "$ABC" passes.
				if (!Character.isLetter(part.charAt(0))
						&& part.charAt(0) != '#' && part.charAt(0) != '@'
						&& part.charAt(0) != '$') {
					setError(Messages.BatchSettingsPage_39);

					return false;
				}
				// Later characters may also be digits or '-'. For example, "AB-1" passes and
				// "AB_1" fails at the underscore.
				for (int j = 1; j < part.length(); j++) {
					if (!Character.isLetterOrDigit(part.charAt(j))
							&& part.charAt(j) != '#' && part.charAt(j) != '@'
							&& part.charAt(j) != '$' && part.charAt(j) != '-') {
						setError(Messages.BatchSettingsPage_43);
						

						return false;
					}
				}
			}

			// Stored only after every part has passed, so a failed check keeps the previous value.
			this.dsn = dsn;

			return true;
		}

		private void setError(String errorMsg) {
			errText.setText(errorMsg);
			errText.redraw();
			// Focus returns to the combo so the name can be corrected at once.
			protsym.getCombo().setFocus();
		}

		@Override
		protected void okPressed() {

			// If the check fails, the dialog stays open and nothing is saved. On success the name
			// is added to the combo's recent list before the dialog closes.
			if (verifyDSN()) {
				protsym.save();
				super.okPressed();
			}
		}
	}
	
	@Override
	protected void setOptionalButtons(Composite composite) {
		String format = Messages.BatchSettingsPage_44; 
		String rbpTooltip = Messages.BatchSettingsPage_45;

		// Adds one check box per child of the marker group, labelled through the message format,
		// with the marker's enabled state as the starting selection.
		markerGroup = wizard.getMarkergroup();
		for (IDebugMarker item : markerGroup.getChildren()) {
			Button button = new Button(composite, SWT.CHECK);
			button.setText(String.format(format, item.toString()));
			button.setToolTipText(String.format(rbpTooltip, item.toString()));
			button.setSelection(item.isEnabled());
			button.setData(item);
			markerButtons.add(button);
			button.addSelectionListener(new SelectionListener() {
				@Override
				public void widgetDefaultSelected(SelectionEvent e) {
				}
				@Override
				public void widgetSelected(SelectionEvent e) {
					// The marker is updated only when doFinish applies the box states.
					changed = true;
					// Only marks the page as changed and refreshes the wizard buttons; the marker
					// itself is not touched here.
					wizard.getContainer().updateButtons();
				}
			});
		}
		
		pl1 = new Button(composite, SWT.LEFT | SWT.CHECK);
		pl1.setText("Session will debug PL/I"); //$NON-NLS-1$
		pl1.setSelection(Boolean.parseBoolean(wizard.get("PL/I"))); //$NON-NLS-1$
		pl1.addSelectionListener(selectionlistener);

		count = new Button(composite, SWT.CHECK);
		//@formatter:off
		count.setText(Messages.BatchSettingsPage_46);
		count.setToolTipText(Messages.BatchSettingsPage_47);
		// An unset value (an empty string) leaves the box cleared, and any other value is read
		// with Boolean.parseBoolean.
		String countValue = wizard.get("execution_count"); //$NON-NLS-1$
		if (countValue.length() == 0) {
			count.setSelection(false);
		} else {
			count.setSelection(Boolean.parseBoolean(countValue));
		}
		count.addSelectionListener(selectionlistener);

		// Construct an stf back-trace
		trace = new Button(composite, SWT.CHECK);
		//@formatter:off
		trace.setText(Messages.BatchSettingsPage_48);
		trace.setToolTipText(Messages.BatchSettingsPage_49);

		String value = wizard.get("back_trace"); //$NON-NLS-1$
		if (value.length() == 0) {
			trace.setSelection(false);
		} else {
			trace.setSelection(Boolean.parseBoolean(value));
		}
		trace.addSelectionListener(selectionlistener);

		// Construct an stf data-monitor
		GC gc = new GC(trace);
		// The check box's full width is measured next to the width of its label text alone.
		Point size = trace.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		trace.setSize(size);
		Point textsize = gc.textExtent(trace.getText());
		gc.dispose();
		
		datamonitor = new Button(composite, SWT.CHECK);
		GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL, 0, true, false);
		data = new GridData(GridData.HORIZONTAL_ALIGN_FILL, 0, true, false);
		// The indent is 90% of the gap between the box's full width and its text width, which is
		// about the width of the check mark. For example, widths of 120 and 100 give an indent of
		// 18.
		data.horizontalIndent = (int) ((size.x - textsize.x)*.9);
		datamonitor.setLayoutData(data);
		datamonitor.setText(Messages.BatchSettingsPage_50);
		datamonitor.setToolTipText(Messages.BatchSettingsPage_51);
		value = wizard.get("data_monitor"); //$NON-NLS-1$
		if (value.length() == 0) {
			datamonitor.setSelection(false);
		} else {
			datamonitor.setSelection(Boolean.parseBoolean(value));
		}
		datamonitor.addSelectionListener(selectionlistener);
		// The box is built, loaded and saved, but stays hidden.
		datamonitor.setVisible(false);
		
		notifyEOJ = new Button(composite, SWT.CHECK);
		notifyEOJ.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL, 0, true, false));
		//@formatter:off
		notifyEOJ.setText(Messages.BatchSettingsPage_52);
		value = wizard.get("settingsNotifyEOJ"); //$NON-NLS-1$
		// Unlike the other options, end-of-job notification starts out selected when no value has
		// been stored.
		if (value.length() == 0) {
			notifyEOJ.setSelection(true);
		} else {
			notifyEOJ.setSelection(Boolean.parseBoolean(value));
		}
		notifyEOJ.setToolTipText(Messages.BatchSettingsPage_53);
		notifyEOJ.addSelectionListener(selectionlistener);
		//@formatter:on
		
	}

	@Override
	protected boolean isBatch() {
		// Fixed flags that tell the shared settings code this page is for batch and not for CICS.
		return true;
	}

	@Override
	protected boolean isCICS() {
		return false;
	}
	
	@Override
	protected void createSettings(Composite composite) {
	}


	@Override
	public void createControl(Composite parent) {

		// startCreateControl and endCreateControl come before and after building the tabs. The
		// shared layout is reduced to one column so the tab folder fills the width.
		Composite composite = startCreateControl(parent);
		
		GridLayout gridLayout = (GridLayout)composite.getLayout();
		gridLayout.numColumns = 1;

		// Tabs are added in this order: main, protsym, JCL. validatePage tells them apart by
		// comparing the selected item, not by index.
		folder = new CTabFolder(composite, SWT.BORDER | SWT.TOP | SWT.SINGLE);
		folder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		folder.setSimple(false);
		folder.setToolTipText(Messages.BatchSettingsPage_54);
		folder.setSingle(false);
		
		folder.setUnselectedImageVisible(true);
		folder.setUnselectedCloseVisible(false);
		folder.setMinimizeVisible(false);
		folder.setMaximizeVisible(false);
		
		folder.addSelectionListener(selectionlistener);

 		maintab = new CTabItem(folder, SWT.NONE);
		maintab.setToolTipText(Messages.BatchSettingsPage_55);
		//@formatter:off
		maintab.setText(Messages.BatchSettingsPage_56);
		//@formatter:on
		// assume BATCH mode
		Composite pagecomposite = new Composite(folder,0);
		gridLayout = new GridLayout(2,true);
		pagecomposite.setLayout(gridLayout);
		maintab.setControl(pagecomposite);
		// createSettings is empty on this page, so the main tab gets only what setOptions adds.
		createSettings(pagecomposite);

		setOptions(pagecomposite);
		
		/*
		 * The protsym group selection tab
		 */
		protsymtab = new CTabItem(folder,SWT.NONE);
		protsymtab.setToolTipText(Messages.BatchSettingsPage_57);
		protsymtab.setText(Messages.BatchSettingsPage_58);
		pagecomposite = new Composite(folder,0);
		gridLayout = new GridLayout(1,true);
		pagecomposite.setLayout(gridLayout);

		protsymtab.setControl(pagecomposite);
		// The protsym tab has to exist before validatePage runs, because validatePage compares
		// against protsymtab.
		createProtsymGroup(pagecomposite);

		/*
		 * The JCL tab
		 */
		JCLtab = new CTabItem(folder, SWT.NONE);
		//@formatter:off
		JCLtab.setText(Messages.BatchSettingsPage_59);
		JCLtab.setToolTipText(Messages.BatchSettingsPage_60);
		//@formatter:on

		pagecomposite = new Composite(folder,0);
		gridLayout = new GridLayout(2,false);
		pagecomposite.setLayout(gridLayout);
		
		JCLtab.setControl(pagecomposite);
		// Builds the fields that validatePage, saveSetupGroup and the convert and edit handlers
		// all read.
		creatJCLGroup(pagecomposite);
		
		// select the first tab
		folder.setSelection(0);

		endCreateControl(composite);
		
		// Links the page to the help context ID given in CONTEXT_HELP_ID.
		PlatformUI.getWorkbench().getHelpSystem()
				.setHelp(parent, CONTEXT_HELP_ID);		
	}

	/**
	 * @param pagecomposite
	 * the JCL tab 
	 */
	private void creatJCLGroup(Composite pagecomposite) {

		// first JCL group to convert
		Label label = new Label(pagecomposite,SWT.NONE);
		label.setLayoutData(new GridData(GridData.FILL,0,true,false,2,1));
		//@formatter:off
		label.setText(Messages.BatchSettingsPage_61);
		
		convertJCL = new Button(pagecomposite,SWT.PUSH);
		convertJCL.setText(Messages.BatchSettingsPage_62);
		convertJCL.setToolTipText(Messages.BatchSettingsPage_63);
		//@formatter:on
		convertJCL.setLayoutData(new GridData(SWT.RIGHT, 0, false, false,1,1));
		convertJCL.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Looks up the type byte from the selected label, in the same way as
				// saveSetupGroup.
				int index = jclType.getSelectionIndex();
				String result = null;
				if(index >= 0) {
					String sel = jclType.getItem(index);
					Byte type = IConstants.FileTypes.get(sel);
					result = type.toString();
				}

				// Sends the server, source dataset, step, proclib list, type and target dataset to
				// ConvertJCL, then runs process.
				ConvertJCL convert = new ConvertJCL(getSelectedServer(), 
						jclDataset.getText(), jclStep.getText(),
						proclibList.getText(),
						Byte.parseByte(result), jclSubDataset.getText());
				convert.process();
				// A nonzero status shows the converter's error text. Otherwise the dataset and
				// step it returns replace the fields, and changed is set only when they differ.
				if (convert.getStatus() != 0) {
					setErrorMessage(convert.getErrorText());
				} else {
					String value = convert.getBatchDSN();
					if (!value.equals(jclDataset.getText())) {
						jclDataset.setText(value);
						changed = true; // page changed
					}
					value = convert.getBatchStep();
					if (!value.equals(jclStep.getText())) {
						jclStep.setText(value);
						changed = true; // page changed
					}
					boolean readonly  = false;
					// When the target file type is 4, the editor opens read-only unless the wizard
					// is in submit mode. Any other type opens it for editing.
					if (convert.getTargetfile().getFiletype() == 4) {
						readonly = !wizard.isSubmit();
					}
					// Opens the converted JCL right after a successful conversion.
					editJCL(readonly);
					getContainer().updateButtons();
				}
			}
		});
		
		jclDataset = new Text(pagecomposite, SWT.BORDER);
		jclDataset.setLayoutData(new GridData(GridData.FILL, 0, true, false,1,1));
		jclDataset.setText(wizard.get("settingsBatchDSN")); //$NON-NLS-1$
		jclDataset.addVerifyListener(new verifyPDS());
		jclDataset.addSelectionListener(selectionlistener);
		jclDataset.addFocusListener(focuslistener);
		jclDataset.addModifyListener(modifylistener);
		//@formatter:off
		jclDataset.setToolTipText(Messages.BatchSettingsPage_64);
		//@formatter:on
		label = new Label(pagecomposite, SWT.NONE);
		//@formatter:off
		label.setLayoutData(new GridData(SWT.RIGHT, 0, false, false));
		label.setText(Messages.BatchSettingsPage_65);
		//@formatter:on
		jclType = new Combo(pagecomposite, SWT.READ_ONLY | SWT.BORDER | SWT.DROP_DOWN);
		jclType.setLayoutData(new GridData(SWT.LEFT, 0, true, false));
		jclType.setItems(dsnTypeLabels);
		//@formatter:off
		jclType.setToolTipText(Messages.BatchSettingsPage_66);
		//@formatter:on

		Byte type;
		// An unset or bad value makes Byte.valueOf throw, and the type falls back to 1. For
		// example, an empty string gives type 1.
		try {
			type = Byte.valueOf(wizard.get("settingsDSNType")); //$NON-NLS-1$
		} catch (NumberFormatException e1) {
			type = new Byte((byte) 1);
		}
		// The stored byte is mapped back to a label, and the matching combo index is selected. If
		// no label matches, the combo is left without a selection.
		String name = IConstants.FileTypesNames.get(type);
		for (int i = 0; i < dsnTypeLabels.length; i++) {
			if (dsnTypeLabels[i].equals(name)) {
				jclType.select(i);
				break;
			}
		}
		jclType.addSelectionListener(selectionlistener);
		jclType.addFocusListener(focuslistener);
		label = new Label(pagecomposite, SWT.NONE);
		//@formatter:off
		label.setLayoutData(new GridData(SWT.RIGHT, 0, false, false));
		label.setText(Messages.BatchSettingsPage_67);
		//@formatter:on
		jclStep = new Text(pagecomposite, SWT.BORDER);
		jclStep.setLayoutData(new GridData(GridData.FILL, 0, true, false));
		jclStep.setText(wizard.get("settingsBatchStep")); //$NON-NLS-1$
		jclStep.addVerifyListener(new verifytoUpperCase());
		jclStep.addSelectionListener(selectionlistener);
		jclStep.addFocusListener(focuslistener);
		jclStep.addModifyListener(modifylistener);
		jclStep.setToolTipText(Messages.BatchSettingsPage_68);

		label = new Label(pagecomposite, SWT.NONE);
		//@formatter:off
		label.setLayoutData(new GridData(SWT.RIGHT, 0, false, false));
		label.setText(Messages.BatchSettingsPage_69);
		//@formatter:on
		proclibList = new Text(pagecomposite, SWT.BORDER);
		proclibList.setLayoutData(new GridData(GridData.FILL, 0, true, false));
		proclibList.setText(wizard.get("proclib_list")); //$NON-NLS-1$
		proclibList.addVerifyListener(new verifytoUpperCase());
		proclibList.addSelectionListener(selectionlistener);
		proclibList.addFocusListener(focuslistener);
		proclibList.addModifyListener(modifylistener);
		proclibList.setToolTipText(Messages.BatchSettingsPage_70);

		label = new Label(pagecomposite, SWT.NONE);
		label.setLayoutData(new GridData(GridData.FILL, 0, true, false, 2, 1));
		//@formatter:off
		label.setText(Messages.BatchSettingsPage_71);
		//@formatter:on
		editJCL = new Button(pagecomposite, SWT.PUSH);
		//@formatter:off
		editJCL.setText(Messages.BatchSettingsPage_72);
		//@formatter:on
		editJCL.setLayoutData(new GridData(SWT.RIGHT, 0, false, false, 1, 1));
		editJCL.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				editJCL(false);
			}
		});
		
		jclSubDataset = new Text(pagecomposite, SWT.BORDER);
		//@formatter:off
		jclSubDataset.setToolTipText(Messages.BatchSettingsPage_73);
		//@formatter:on
		jclSubDataset.setLayoutData(new GridData(GridData.FILL, 0, true, false, 1, 1));
		jclSubDataset.setText(wizard.get("settingsConvertDSN")); //$NON-NLS-1$
		jclSubDataset.addVerifyListener(new verifyPDS());
		jclSubDataset.addSelectionListener(selectionlistener);
		jclSubDataset.addFocusListener(focuslistener);
		jclSubDataset.addModifyListener(modifylistener);

		
		// Sets the starting enable state of the convert fields from whether a source dataset is
		// already known.
		enableConvGroup(jclDataset.getText().length() > 0);
	}

	@Override
	public boolean isPageComplete() {
		// False whenever validation fails. Otherwise the page counts as complete only after some
		// setting has changed.
		return validatePage() ? changed : false;
	}

	@Override
	public boolean canSubmit() {
	    return validateSubmit();
	}
	
	@Override
	protected boolean validateSubmit() {
		// An empty target dataset blocks submit with an error, before the shared checks run.
		if (jclSubDataset.getText().length() == 0) {
			String message = Messages.BatchSettingsPage_74;
			setErrorMessage(message);
			return false;
		}
		if (super.validateSubmit()) {
			// When back-trace is off and any monitored file is a data monitor, a warning is shown,
			// but submit is still allowed.
			if (!trace.getSelection()) {
				boolean found = false;
				for (debugFile file : session.getMonitored(true)) {
					if (file.isDataMonitor()) {
						found = true;
						break;
					}
				}
				if (found) {
					String msg = Messages.BatchSettingsPage_75;
					setMessage(msg, IMessageProvider.WARNING);
				}
				return true;
			}
			return true;
		}
		return false;
	}

	/**
	 * @param readonly
	 */
	private void editJCL(boolean readonly) {
		// The target dataset is opened as FileName type 1, whatever type is selected in jclType.
		EditBatchJCL editjcl = new EditBatchJCL(getSelectedServer(),
 				new FileName((byte) 1,jclSubDataset.getText()));
		editjcl.setReadonly(readonly);
		editjcl.process();
		// A nonzero status shows the editor's error text; otherwise the wizard buttons are
		// refreshed.
		if (editjcl.getStatus() != 0) {
			setErrorMessage(editjcl.getErrorText());
		} else {
			getContainer().updateButtons();
		}
	}
	private FileServer getSelectedServer() {
		// serverList is indexed in step with serverCombo. With no selection this returns null, and
		// that null is passed on to the convert and edit calls.
		int index = serverCombo.getSelectionIndex();
		if (index >= 0) {
			return serverList.get(index);
		}
		return null;
	}	
}

//@formatter:on
