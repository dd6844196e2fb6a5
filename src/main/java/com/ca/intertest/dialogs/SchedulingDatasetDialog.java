/*
 * Collects a data set name and, for a partitioned data set, a member name for a scheduling
 * process. Call init() before the dialog is created, because configureShell and createDSNGroup
 * read process, dsn, member and isPDS to build the title, the group labels, the starting combo
 * selections and the radio state. The two radio listeners keep isPDS and filetype in step, and
 * they enable or clear the member combo. okPressed reads both combos and runs verifyInput, which
 * rejects an empty DSN, or an empty member for a PDS. Only when that passes are both combos saved
 * and the dialog closed, after which callers read getDSN, getMember and getFiletype.
 */
package com.ca.intertest.dialogs;

import com.ca.intertest.common.Messages;
import com.ca.intertest.common.TextUtil;
import com.ca.intertest.common.verifyDSN;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog asking for the data set (and member, for a PDS) used by a scheduling process.
 */
public class SchedulingDatasetDialog extends IntertestDialog {
	static String cacopyright = "Copyright (c) 2016 Example Vendor"; //$NON-NLS-1$

	private static final String EMPTY = ""; //$NON-NLS-1$
	private String process = EMPTY;
	private String member = EMPTY;
	private String dsn = EMPTY;
	/**
	 * One-letter type code: "P" for partitioned, "S" for sequential. init, the radio listeners,
	 * verifyInput and cancelPressed all keep it in step with isPDS.
	 */
	private String filetype = "P";  //$NON-NLS-1$
	private MRUCombo SourceDSN;
	private MRUCombo SourceMember;
	private Button pdsRadioButton;
	private Button seqRadioButton;

	/**
	 * Decides whether the member combo is enabled, whether a member is required, and whether
	 * getMember returns one.
	 */
	private boolean isPDS = true;

	/**
	 * Constructor SchedulingDatasetDialog(parent)
	 * 
	 * @param parentShell
	 * 
	 */
	public SchedulingDatasetDialog(Shell parentShell) {
		super(parentShell);
	}

	/**
	 * Constructor SchedulingDatasetDialog(parent)
	 * 
	 * @param parentShell
	 * 
	 */
	public SchedulingDatasetDialog(IShellProvider parentShell) {
		super(parentShell);

	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		// process comes from init; if init has not run when the shell is configured, the title
		// uses the empty default.
		newShell.setText(Messages.SchedulingDatasetDialog_5 + process + Messages.SchedulingDatasetDialog_6);
	}

	/**
	 * filetype is taken only if it is non-null and exactly one character; otherwise the earlier
	 * value (default "P") stays. Any value other than "P", such as "S" or "X", makes isPDS false.
	 */
	public void init(String dsn, String member, String filetype, String process) {
		CONTEXT_ID = "schedulingPage";  //$NON-NLS-1$
		this.dsn = dsn;
		this.member = member;
		if(filetype != null && filetype.length() == 1)
			this.filetype = filetype;
		this.process = process;
		if (this.filetype.equals("P")) { //$NON-NLS-1$
			this.isPDS = true;
		} else {
			this.isPDS = false;
		}

	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		// The cast assumes the inherited dialog area uses a GridLayout; any other layout would
		// throw ClassCastException here.
		GridLayout layout = (GridLayout) composite.getLayout();
		layout.numColumns = 2;
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, true, true));
		createDSNGroup(composite);
		// Must follow createDSNGroup, because SourceMember is only created there; it makes the
		// combo's enabled state match the radio state set by init.
		if (isPDS) {
			SourceMember.getCombo().setEnabled(true);
		} else {
			SourceMember.getCombo().setEnabled(false);
		}
		return composite;
	}

	private void createDSNGroup(Composite parent) {
		Group source = new Group(parent, SWT.SHADOW_ETCHED_IN);
		// Four equal columns: each label takes one and each combo spans three, and the file type
		// group spans all four.
		source.setLayout(new GridLayout(4, true));
		source.setText(Messages.SchedulingDatasetDialog_9+ process);

		Label DSNLabel = new Label(source, SWT.NULL);
		DSNLabel.setText("DSN"); //$NON-NLS-1$
		GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING); // LEFT
		gridData.horizontalSpan = 1;
		DSNLabel.setLayoutData(gridData);

		SourceDSN = new MRUCombo(source, SWT.DROP_DOWN, "SOURCE");  //$NON-NLS-1$
		SourceDSN.getCombo().setTextLimit(44);
		Combo combo = SourceDSN.getCombo();
		TextUtil.setWidth(combo, 20, 44);
		combo.addVerifyListener(new verifyDSN());
		int index;
		String name;
		name = this.dsn;
		// A null name, or a name that is not among the combo items, gives index -1; SWT ignores an
		// out-of-range select, so nothing is selected. For example, dsn "A.B" missing from the
		// list leaves the combo unselected.
		if (name == null) {
			index = -1;
		} else {
			index = combo.indexOf(name);
		}
		combo.select(index);
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		gridData.horizontalSpan = 3;
		combo.setLayoutData(gridData);

		Label MemberLabel = new Label(source, SWT.NULL);
		MemberLabel.setText(Messages.SchedulingDatasetDialog_11);
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		gridData.horizontalSpan = 1;
		MemberLabel.setLayoutData(gridData);
		
		SourceMember = new MRUCombo(source, SWT.DROP_DOWN, "Name");
		// Member names are limited to 8 characters, against 44 for the DSN.
		SourceMember.getCombo().setTextLimit(8);
		combo = SourceMember.getCombo();
		TextUtil.setWidth(combo, 6, 8);
		combo.addVerifyListener(new verifyDSN());
		
		name = this.member;
		if (name == null) {
			index = -1;
		} else {
			index = combo.indexOf(name);
		}
		combo.select(index);

		gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		gridData.horizontalSpan = 3;
		combo.setLayoutData(gridData);

		// Nested inside the source group, so with its span of 4 it takes a full row below the
		// member row.
		createFiletypeGroup(source);
		source.setSize(source.computeSize(SWT.DEFAULT, SWT.DEFAULT));
	}

	// group to determine the type of the file allocated; partitioned, or sequential
	private void createFiletypeGroup(Composite parent) {
		Group type = new Group(parent, SWT.SHADOW_ETCHED_IN);
		GridLayout layout = new GridLayout(2, false);
		GridData gridData = new GridData();
		gridData.horizontalSpan = 4;
		type.setLayout(layout);
		type.setLayoutData(gridData);

		type.setText(Messages.SchedulingDatasetDialog_12 + process);

		pdsRadioButton = new Button(type, SWT.RADIO);
		pdsRadioButton.setText("PDS");
		pdsRadioButton.setSelection(isPDS);
		gridData = new GridData(SWT.FILL, GridData.CENTER, true, false, 1, 1);
		pdsRadioButton.setLayoutData(gridData);
		pdsRadioButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Acts only when switching from sequential to partitioned; if PDS is already the
				// state, the event changes nothing.
				if (isPDS == false) {
					isPDS = true;
					filetype = "P"; //$NON-NLS-1$
					SourceMember.getCombo().setEnabled(true);
				}
			}
		});

		seqRadioButton = new Button(type, SWT.RADIO);
		seqRadioButton.setText(Messages.SchedulingDatasetDialog_15);
		seqRadioButton.setSelection(!isPDS);
		gridData = new GridData(SWT.FILL, GridData.CENTER, true, false, 1, 1);
		seqRadioButton.setLayoutData(gridData);
		seqRadioButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (isPDS == true) {
					isPDS = false;
					filetype = "S"; //$NON-NLS-1$
					SourceMember.getCombo().setEnabled(false);
					// Clears the member text so a sequential data set carries no stale member;
					// getMember also returns empty in this state.
					SourceMember.getCombo().setText(EMPTY);
				}
			}
		});

		type.setSize(type.computeSize(SWT.DEFAULT, SWT.DEFAULT));
	}

	
	/*
	 * @see org.eclipse.jface.dialogs.Dialog#okPressed()
	 * Takes the entered data set and member, validates them and, if valid,
	 * saves the recently used entries and closes the dialog.
	 */
	@Override
	protected void okPressed() {
		// Reads both combos first so that verifyInput checks what is currently entered; on failure
		// the dialog stays open and these values are kept.
		dsn = SourceDSN.getSelected();
		member = SourceMember.getSelected();
		boolean rc = verifyInput();
		if(rc) {
			// The combos are saved only after validation passes, so rejected entries are not
			// stored.
			SourceDSN.save();
			SourceMember.save();
			super.okPressed();
		}
	}
	
	@Override
	protected void cancelPressed() {
		// Cancel has been done.
		// wipe out any changes
		member = EMPTY;
		// After cancel, getDSN and getMember return empty strings; filetype is reset from isPDS as
		// it stood when the dialog was cancelled.
		dsn = EMPTY;
		filetype = isPDS ? "P" : "S";
		super.cancelPressed();
	}
	
	/*
	 * verifyInput method Checks that a DSN was entered and, for a PDS, that a
	 * member name was entered as well. Shows an error dialog otherwise.
	 * @return boolean value
	 */
	private boolean verifyInput() {
		// Verify DSN Name
		String text;	
		filetype = isPDS ? "P" : "S"; //$NON-NLS-1$ //$NON-NLS-2$
		// Null combo values become empty strings so the length checks below cannot throw.
		if (dsn == null) {
			dsn = EMPTY;
		}
		if (member == null) {
			member = EMPTY;
		}
		if (dsn.length() == 0) {
			text = Messages.SchedulingDatasetDialog_26;
			MessageDialog.openError(getShell(), Messages.SchedulingDatasetDialog_27, text);
			return false;
		}
		// Example: a sequential data set with DSN "X" and no member passes; a PDS with the same
		// input fails here with the second error.
		if (isPDS && member.length() == 0) {
			text = Messages.SchedulingDatasetDialog_28;
			MessageDialog.openError(getShell(), Messages.SchedulingDatasetDialog_29, text);
			return false;
		}
		return true;
	}

	public String getMember() {
		// For a sequential data set this returns empty, whatever member is stored.
		return isPDS ? member : EMPTY;
	}

	public String getDSN() {
		return dsn;
	}

	public String getFiletype() {
		return filetype;
	}

	
}
