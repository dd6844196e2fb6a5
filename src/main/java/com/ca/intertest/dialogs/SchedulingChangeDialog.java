/*
 * Edits Scheduling Table rows in a form with jobname, program, a one-time flag, a read-only
 * database field and, for the IMS database, user ID and transaction fields. init decides the mode:
 * a null list starts Insert mode with blank fields, and a given list starts Change mode showing
 * its first row. Each More press saves the form as a new SchedulingRow in newList, then shows the
 * next source row or clears the form. Done saves the form and closes, and Quit drops the collected
 * rows. The caller reads the result with getRowList, which returns null after a cancel.
 */
package com.ca.intertest.dialogs;

import com.ca.intertest.common.Messages;
import com.ca.intertest.common.verifytoUpperCase;
import com.ca.intertest.wizards.SchedulingRow;

import java.util.ArrayList;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * SchedulingChangeDialog is used to change rows of the Scheduling Table
 * or to add new Scheduling Table rows.
 * 
 */
public class SchedulingChangeDialog extends IntertestDialog {

	static String cacopyright = "Copyright (c) 2016 Example Corp";

	private static final String EMPTY = "";
	static String INSERT = "Insert";
	static String CHANGE = "Change";

	/**
	 * DONE and QUIT share the values JFace uses for OK and Cancel, 0 and 1, and buttonPressed
	 * routes all three ids explicitly.
	 */
	private final int IDB_MORE = 1024;
	private final int IDB_DONE = 0; 
	private final int IDB_QUIT = 1;

	private Text jobnameText;
	private Text programText;
	private Text databaseText;
	private Text userIdText;
	private Text transactionText;
	private Button onetimeCheckbox;

	/**
	 * Values of the row being edited; okPressed and morePressed refresh them from the widgets
	 * before building a row.
	 */
	private String seqno = "";
	private String jobname = "";
	private String program = "";
	private boolean onetime = true;
	private String database = "";
	private String imsUserId = "";
	private String imsTransaction = "";

	/**
	 * rowList holds the rows passed to init; newList collects the rows built from the form and is
	 * what getRowList returns.
	 */
	private ArrayList<SchedulingRow>rowList;
	private ArrayList<SchedulingRow>newList;
	private SchedulingRow row;

	private String mode = "";
	/**
	 * ptr is the index of the source row on screen; rowCnt is the size of the list given to init,
	 * or 0 in Insert mode.
	 */
	private int ptr = 0;
	private int rowCnt = 0;

	public SchedulingChangeDialog(Shell parentShell) {
		super(parentShell);
	}

	public SchedulingChangeDialog(IShellProvider parentShell) {
		super(parentShell);
	}
	
    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        // mode is appended to the title, so init must be called before the dialog is opened.
        newShell.setText(Messages.SchedulingChangeDialog_8 + mode);	
    }

	public void init(ArrayList<SchedulingRow>rowLst, String database) {
		CONTEXT_ID = "schedulingPage";
		// A non-null list must hold at least one row, since row 0 is read at once and its values
		// fill the form first.
		if (rowLst == null) {
			rowList	= new ArrayList<SchedulingRow>();
			seqno = EMPTY;
			jobname = EMPTY;
			program = EMPTY;
			onetime = true;
			this.database = database;
			imsUserId = EMPTY;
			imsTransaction = EMPTY;
			mode = "Insert";
		} else {
			rowList = rowLst;
			rowCnt = rowList.size();
			row = rowList.get(0);
			seqno = row.getSeqno();
			jobname = row.getJobname();
			program = row.getProgram();
			onetime = row.isOneTime();
			this.database = row.getDatabase();
			imsUserId = row.getImsUserId();
			imsTransaction = row.getImsTransaction();
			mode = "Change";
		}
		// newList is created fresh on every init, so rows from an earlier run are not carried
		// over.
		newList = new ArrayList<SchedulingRow>();
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		GridLayout layout = (GridLayout) composite.getLayout();
		layout.horizontalSpacing = 4;
		layout.verticalSpacing = 4;
		layout.numColumns = 2;
		layout.makeColumnsEqualWidth = false;
		composite.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING
				| GridData.GRAB_HORIZONTAL | GridData.VERTICAL_ALIGN_FILL
				| GridData.GRAB_VERTICAL));

		Label jobnameLabel = new Label(composite, SWT.RIGHT);
		jobnameLabel.setText(Messages.SchedulingChangeDialog_15);
		GridData gridData = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
		jobnameLabel.setLayoutData(gridData);

		jobnameText = new Text(composite, SWT.SINGLE | SWT.BORDER);
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		int charwidth;
		// The width of 'W' is measured once and reused for every field. With 9-pixel glyphs, an
		// 8-character field gets a 72-pixel hint, matching its text limit. The GC is disposed in
		// finally because it holds a native resource.
		GC gc = new GC(jobnameText);
		try {
			charwidth = gc.getCharWidth('W');
		} finally {
			gc.dispose();
		}
		gridData.widthHint = charwidth * 8;
		jobnameText.setLayoutData(gridData);

		jobnameText.setText(jobname);
		jobnameText.setTextLimit(8);
		jobnameText.addVerifyListener(new verifytoUpperCase());

		// -------------------------------------------------

		Label programLabel = new Label(composite, SWT.RIGHT);
		programLabel.setText(Messages.SchedulingChangeDialog_16);
		gridData = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
		programLabel.setLayoutData(gridData);

		programText = new Text(composite, SWT.SINGLE | SWT.BORDER);
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		gridData.widthHint = charwidth * 8;
		programText.setLayoutData(gridData);

		programText.setText(program);
		programText.setTextLimit(8);
		programText.addVerifyListener(new verifytoUpperCase());

		Shell shell = composite.getShell();
		// The minimum size is raised to 300 below when the two IMS rows are added.
		shell.setMinimumSize(430, 240);

		// -------------------------------------------------
		// IMS only
		if (database.equals("IMS")) {
			// Blank IMS values are shown as "*".
			if (imsUserId.equals(EMPTY)) imsUserId = "*";
			if (imsTransaction.equals(EMPTY)) imsTransaction = "*";
			Label userIdLabel = new Label(composite, SWT.RIGHT);
			userIdLabel.setText("User ID");
			gridData = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
			userIdLabel.setLayoutData(gridData);

			userIdText = new Text(composite, SWT.SINGLE | SWT.BORDER);
			gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
			gridData.widthHint = charwidth * 8;
			userIdText.setLayoutData(gridData);

			userIdText.setText(imsUserId);
			userIdText.setTextLimit(8);
			userIdText.addVerifyListener(new verifytoUpperCase());

			// -------------------------------------------------

			Label transactionLabel = new Label(composite, SWT.RIGHT);
			transactionLabel.setText("Transaction");
			gridData = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
			transactionLabel.setLayoutData(gridData);

			transactionText = new Text(composite, SWT.SINGLE | SWT.BORDER);
			gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
			gridData.widthHint = charwidth * 8;
			transactionText.setLayoutData(gridData);

			transactionText.setText(imsTransaction);
			transactionText.setTextLimit(8);
			transactionText.addVerifyListener(new verifytoUpperCase());

			shell.setMinimumSize(430, 300);
		}

		// -------------------------------------------------

		Label databaseLabel = new Label(composite, SWT.RIGHT);
		databaseLabel.setText(Messages.SchedulingChangeDialog_17);
		gridData = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
		databaseLabel.setLayoutData(gridData);

		// The database is display-only and sized for three characters.
		databaseText = new Text(composite, SWT.READ_ONLY);
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		gridData.widthHint = charwidth * 3;
		databaseText.setLayoutData(gridData);

		databaseText.setText(database);
		databaseText.setTextLimit(3);
		databaseText.addVerifyListener(new verifytoUpperCase());
		databaseText.setEnabled(true);

		// -------------------------------------------------

		onetimeCheckbox = new Button(composite, SWT.CHECK);
		onetimeCheckbox.setText(Messages.SchedulingChangeDialog_18);
		onetimeCheckbox.setSelection(onetime);
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		gridData.horizontalIndent = 10;
		// The checkbox spans both columns, so it sits on its own row.
		gridData.horizontalSpan = 2;
		onetimeCheckbox.setLayoutData(gridData);

		return composite;
	}
	
	/**
	 * Handles More, reading the form the same way okPressed does. Blank or space-led IMS values
	 * become "*", and outside IMS both values are cleared.
	 */
	protected void morePressed()
	{
		jobname = jobnameText.getText();
		program = programText.getText();
		if (database.equals("IMS")) {
			imsUserId = userIdText.getText();
			imsTransaction = transactionText.getText();
			if (imsUserId.equals(EMPTY) || imsUserId.charAt(0) == ' ') imsUserId = "*";
			if (imsTransaction.equals(EMPTY) || imsTransaction.charAt(0) == ' ') imsTransaction = "*";
		} else {
			imsUserId = EMPTY;
			imsTransaction = EMPTY;
		}
		// If jobname and program are both empty, the dialog closes without adding a row. A jobname
		// without a program shows a warning and keeps the dialog open.
		if (program.length() == 0 && jobname.length() == 0) {
			super.okPressed();
		} else if (program.length() == 0) {
			doProgramBlank();
		} else {
			onetime = onetimeCheckbox.getSelection();
			row = new SchedulingRow(seqno, jobname, program, onetime, database, imsUserId, imsTransaction, 0);
			newList.add(row);
			
			// Change-mode trace with three rows: ptr starts at 0 with More on and Done off. The
			// first More saves row 0 and shows row 1. The second saves row 1 and sets ptr to 2,
			// which is rowCnt-1, so More is disabled, Done enabled, and the last row is finished
			// with Done.
			ptr++;
			if (rowCnt > 0) {
				if (ptr == rowCnt-1) {
					getButton(IDB_MORE).setEnabled(false);
					getButton(IDB_DONE).setEnabled(true);
				}
				
				// If the advance passes the last source row, the dialog closes with the rows
				// collected so far.
				if (ptr == rowCnt) {
					super.okPressed();
				} else {
					row = rowList.get(ptr);
					seqno = row.getSeqno();
					jobnameText.setText(row.getJobname());
					programText.setText(row.getProgram());
					onetimeCheckbox.setSelection(row.isOneTime());
					if (database.equals("IMS")) {
						// The next row's IMS values are loaded into the text fields; an empty value is shown as "*".
						imsUserId = row.getImsUserId();
						imsTransaction = row.getImsTransaction();
						if (imsUserId.equals(EMPTY)) imsUserId = "*";
						if (imsTransaction.equals(EMPTY)) imsTransaction = "*";
						userIdText.setText(imsUserId);
						transactionText.setText(imsTransaction);
					} else {
						imsUserId = " ";
						imsTransaction = " ";
					}
				}
			} else {
				// Insert a new row
				jobnameText.setText(EMPTY);
				programText.setText(EMPTY);
				// The checkbox keeps the value just saved, so consecutive inserts reuse the last
				// one-time choice.
				onetimeCheckbox.setSelection(onetime);
				// the IMS fields exist only for an IMS database
				if (database.equals("IMS")) {
					userIdText.setText("*");
					transactionText.setText("*");
				}
			}
			// Focus returns to the jobname field for the next row.
			jobnameText.setFocus();
		}
	}
	
	/**
	 * Done uses the same reading and checks as morePressed, but closes the dialog once the row is
	 * added.
	 */
	@Override
	protected void okPressed() {
		jobname = jobnameText.getText();
		program = programText.getText();
		if (database.equals("IMS")) {
			imsUserId = userIdText.getText();
			imsTransaction = transactionText.getText();
			if (imsUserId.equals(EMPTY) || imsUserId.charAt(0) == ' ') imsUserId = "*";
			if (imsTransaction.equals(EMPTY) || imsTransaction.charAt(0) == ' ') imsTransaction = "*";
		} else {
			imsUserId = EMPTY;
			imsTransaction = EMPTY;
		}
		if (program.length() == 0 && jobname.length() == 0) {
			super.okPressed();
		} else if (program.length() == 0) {
			doProgramBlank();
		} else {
			onetime = onetimeCheckbox.getSelection();
			row = new SchedulingRow(seqno, jobname, program, onetime, database, imsUserId, imsTransaction, 0);
			newList.add(row);
			super.okPressed();
		}
	}
	
	@Override
	protected void cancelPressed() {
		// Clearing newList makes getRowList return null after Quit, which also discards rows
		// already saved with More.
		newList = null;
		super.cancelPressed();
	}
	
	/**
	 * Warns that the program is required and puts focus in the program field; the dialog stays
	 * open.
	 */
	protected void doProgramBlank() {
		String sMsg = Messages.SchedulingChangeDialog_21;

		MessageDialog.openWarning(getShell(), Messages.SchedulingChangeDialog_22 + mode + Messages.SchedulingChangeDialog_23,
				sMsg);
		
		programText.setFocus();    	
	}
	
	public ArrayList<SchedulingRow> getRowList() {
		return newList;
	}
	
	@Override
    protected void buttonPressed(int buttonId) {
        switch (buttonId) {
        case IDB_DONE:
			okPressed();
			break;
        case IDB_QUIT:
			cancelPressed();
			break;
        case IDB_MORE:
			morePressed();
			break;
        default:
            // do not handle any other button
            super.buttonPressed(buttonId);
            break;
        }
    }
    
	/**
	 * None of the three buttons is the default. With one row only Done is enabled, and with
	 * several rows only More is enabled until the last row. In Insert mode both are enabled, and
	 * More keeps adding rows until Done or an empty form closes the dialog.
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDB_MORE, Messages.SchedulingChangeDialog_4, false);
		createButton(parent, IDB_DONE, Messages.SchedulingChangeDialog_5, false);
		createButton(parent, IDB_QUIT, Messages.SchedulingChangeDialog_6, false);
		if (rowCnt == 1) {
			getButton(IDB_MORE).setEnabled(false);
			getButton(IDB_DONE).setEnabled(true);
		} else if (rowCnt > 0) {
			getButton(IDB_MORE).setEnabled(true);
			getButton(IDB_DONE).setEnabled(false);
		} else {
			getButton(IDB_MORE).setEnabled(true);
			getButton(IDB_DONE).setEnabled(true);
		}
	}

}
