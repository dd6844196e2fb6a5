package com.ca.intertest.wizards;

import com.ca.intertest.common.Logger;
import com.ca.intertest.common.Messages;
import com.ca.intertest.debug.CVMI;
import com.ca.intertest.debug.CVMO;
import com.ca.intertest.debug.StatusMessage;
import com.ca.intertest.dialogs.SchedulingChangeDialog;
import com.ca.intertest.dialogs.SchedulingDatasetDialog;
import com.ca.intertest.server.BatchConnection;
import com.ca.intertest.server.FileServer;
import com.ca.intertest.server.ServerList;
import com.ca.intertest.tools.DebugMessage;
import com.ca.intertest.tools.SchedulingTransferMessage;
import com.ca.testingtools.common.TTException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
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
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.PlatformUI;

/**
 * The <code>SchedulingPage</code> class represents the entry point View of the
 * scheduler. Here the user must select the active Intertest server and specify
 * whether DB2 or IMS scheduling is desired. The results of scheduling queries
 * (status codes and error messages) or database requests (resultant schedule
 * tables) are displayed on this view.<br>
 * <br>
 *
 * In addition to the combo for the active servers, the following groups of
 * controls are provided:
 * <ul>
 * <li>DB2 or IMS radio buttons for choosing the database target. This
 * establishes the subsequent database requests as DB2, or IMS.</li>
 * <li>Insert, Delete, Change Edit buttons, to provide the basic Add, Delete and
 * Edit functionality for the scheduling tables currently displayed in the
 * dialog.</li>
 * <li>Export, Import Button to transfer schedule tables to or from a dataset</li>
 * <li>A Table display using a TableViewer for the Schedule data. This may be
 * used to select entries to be deleted/edited, or it may be double clicked on
 * to get an Edit dialog for a single row.</li>
 * </ul>
 *
 */
public class SchedulingPage extends WizardPage implements SelectionListener,
		ModifyListener {
	static String cacopyright = "Copyright \u00a9 2016 Example Vendor";

	static final String EMPTY_MSG = "NO MATCHING SCHEDULE";

	// Request Types for Update Request
	static final int DELETE = 4, ADD = 0, CHANGE = 8, NEWROW = 12;
	/**
	 * Sent as the transfer submessage ID, so the values must match what the server expects.
	 */
	static final short IMPORT = 0, EXPORT = 1;

	private static final int SCROLL_LINES = 5; // The initial height of the table in lines

	private static int pbLth = 80;
	static final String COL_WIDTH = "column_width";

	private Combo servers;
	private ArrayList<FileServer> serverlist;
	private FileServer server = null;

	// Instance data

	private String dsn = "";
	private String member = "";
	private String filetype = "";

	// Instance variables holding dialog settings
	private final static String MRU_DATABASE = "MRU_DATABASE";
	private final static String SOURCE = "SOURCE";
	private final static String MEMBER = "MEMBER";
	private final static String FILETYPE = "settingsDSNType";

	private SchedulingWizard wizard;
	private IDialogSettings settings;

	private Action doubleClickAction;

	/* SWT Fields */
	private Group group;

	private GridData gridData;

	private Button db2RadioButton;
	private Button imsRadioButton;
	private boolean isDB2 = true;
	private boolean isEmpty = true;
	private boolean	autoRefresh = false;

	private Button insertPush;
	private Button deletePush;
	private Button changePush;
	private Button importPush;
	private Button exportPush;

	private SchedulingData rowData;

	private TableViewer tableViewer;
	private Table table;

	private final String CONTEXT_HELP_ID = "com.ca.intertest.schedulingPage";
	// SWT Fields

	private final int JOBNAME = 0, PROGRAM = 1, ONETIME = 2, DATABASE = 3,
			USERID = 4, TRANSACTION = 5; // table column indexes

	protected int[] order = new int[] { 0, 1, 2, 3, 4, 5 }; // list of column
															// index's

	// column width (in characters)
	protected int[] COLUMN_WIDTHS = new int[] { 15, 15, 10, 20, 15, 15 };
	protected int width[] = null;

	// column identification
	private final String JOBNAME_COLUMN = Messages.SchedulingPage_5;
	private final String PROGRAM_COLUMN = Messages.SchedulingPage_6;
	private final String ONETIME_COLUMN = Messages.SchedulingPage_7;
	private final String DATABASE_COLUMN = Messages.SchedulingPage_8;
	private final String USERID_COLUMN = Messages.SchedulingPage_95;
	private final String TRANSACTION_COLUMN = Messages.SchedulingPage_96;
	private String columnNames[] = new String[] { JOBNAME_COLUMN, PROGRAM_COLUMN,
			ONETIME_COLUMN, DATABASE_COLUMN, USERID_COLUMN, TRANSACTION_COLUMN };

	/**
	 * Class constructor
	 */
	protected SchedulingPage(String pageName) {
		super(pageName);
	}

	/**
	 * Builds the page display structures for the current selection. This
	 * method also sizes the table columns and fills in the ScheduleData
	 * instance from the current database, if possible.<br>
	 * <br>
	 * This method is invoked from the wizard after this class's constructor is
	 * instantiated. The incoming parameter is the Composite established by
	 * the main Shell of the scheduler wizard.
	 *
	 */
	public void createControl(Composite parent) {
		wizard = (SchedulingWizard) getWizard();
		settings = wizard.getDialogSettings();
		isDB2 = settings.getBoolean(MRU_DATABASE);

		Composite control = new Composite(parent, SWT.NONE);
		setControl(control);
		// Column pixel widths must exist before createTable reads width[]; checkWidth fills them
		// from the character width of this composite's font.
		checkWidth(control);

		GridLayout gridLayout = new GridLayout(1, true);
		control.setLayout(gridLayout);
		serverlist = ServerList.getInstance().getFileServers();

		/* Set up the serverList and database groups */
		createServersGroup(control); // servers - top
		createTypeGroup(control); // DB2, IMS - 2nd
		createButtonsGroup(control); // Insert, Delete, Edit, Import, Export -
										// 3rd
		createTable(control); // final table
		createColumnSorter(); // provide sorting columns function

		servers.forceFocus();
		servers.addSelectionListener(this);
		setTitle(Messages.SchedulingPage_9);
		// Register context sensitive help
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, CONTEXT_HELP_ID);

	}

	/**
	 * Builds the server combo with the selected server for this request.
	 * 
	 * @param parent
	 *            The parent composite
	 */
	private void createServersGroup(Composite parent) {
		group = new Group(parent, SWT.SHADOW_ETCHED_IN);
		group.setLayout(new GridLayout(1, true));
		group.setText(Messages.SchedulingPage_10);
		{
			servers = new Combo(group, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.BORDER);
			int defaultIndex = -1;
			int availableIndex = -1;
			int numAvailable = 0;
			for (FileServer item : serverlist) {
				servers.add(item.getName());
				if (item.getStatusText().equalsIgnoreCase("Available")) {
					numAvailable++;
					if (item.isDefaultserver()) {
						defaultIndex = servers.indexOf(item.getName());
					} else {
						// Only the first available server that is not the default is remembered;
						// later ones are counted but not stored.
						if (numAvailable == 1) {
							availableIndex = servers.indexOf(item.getName());
						}
					}
				}
			}
			// select initial server
			if (defaultIndex >= 0) {
				servers.select((defaultIndex));
				autoRefresh = true;
			} else if (servers.getItemCount() == 1) {
				servers.select(0);
				autoRefresh = true;
				// Makes the sole server the default so later pages find it through the server
				// list.
				ServerList.getInstance().getServer(servers.getItem(0)).setDefaultserver(true);
			} else if (numAvailable == 1) {
				servers.select((availableIndex));
				autoRefresh = true;
			} else {
				servers.select((-1));
				autoRefresh = false;
			}

		}
	}

	/**
	 * Builds the Button group with DB2/IMS radio buttons. This specifies the
	 * server type desired for this request.
	 * 
	 * @param parent
	 *            The parent composite
	 */
	private void createTypeGroup(Composite parent) {
		group = new Group(parent, SWT.SHADOW_ETCHED_IN);
		group.setLayout(new GridLayout(2, true));
		group.setText(Messages.SchedulingPage_11);
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		group.setLayoutData(gridData);
		{
			db2RadioButton = new Button(group, SWT.RADIO);
			db2RadioButton.setText(Messages.SchedulingPage_12);
			db2RadioButton.setSelection(isDB2);
			db2RadioButton.setEnabled(false);
			gridData = new GridData(SWT.FILL, GridData.CENTER, true, false, 1, 1);
			gridData.widthHint = 80;
			db2RadioButton.setLayoutData(gridData);
			db2RadioButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// Only a real switch from IMS triggers a new fetch; a fresh SchedulingData
					// drops the rows of the other database.
					if (!isDB2) {
						isDB2 = true;
						setTitle(Messages.SchedulingPage_13);
						setDescription(" "); //$NON-NLS-1$
						rowData = new SchedulingData();
						doFetchRequest(true);
					}
				}
				// Widget selected method concluded.
			});
			// DB2 Radio button setup concluded.
		}
		{
			imsRadioButton = new Button(group, SWT.RADIO);
			imsRadioButton.setText(Messages.SchedulingPage_15);
			imsRadioButton.setSelection(!isDB2);
			imsRadioButton.setEnabled(false);
			gridData = new GridData(SWT.FILL, GridData.CENTER, true, false, 1, 1);
			gridData.widthHint = 80;
			imsRadioButton.setLayoutData(gridData);
			imsRadioButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// Only a real switch from DB2 triggers a new fetch with an empty data set.
					if (isDB2) {
						isDB2 = false;
						setTitle(Messages.SchedulingPage_16);
						setDescription(" "); //$NON-NLS-1$
						rowData = new SchedulingData();
						doFetchRequest(true);
					}
				}
				// Widget selected method concluded.
			});
			// IMS Radio button setup concluded.
		}

		// The radio buttons start disabled and are enabled here only when a server was
		// preselected; otherwise widgetSelected enables them once the user picks a server.
		if (autoRefresh) {	
			db2RadioButton.setEnabled(true);
			imsRadioButton.setEnabled(true);
		}

	}

	/**
	 * Builds the Button group for request push buttons.
	 * 
	 * @param parent
	 *            The parent composite
	 */
	private void createButtonsGroup(Composite parent) {
		group = new Group(parent, SWT.NONE);
		group.setText(Messages.SchedulingPage_18);
		GridLayout groupLayout = new GridLayout(5, false);
		group.setLayout(groupLayout);

		gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		group.setLayoutData(gridData);
		{
			insertPush = new Button(group, SWT.PUSH);
			gridData = new GridData(SWT.FILL, SWT.NONE, true, false);
			gridData.widthHint = pbLth;

			insertPush.setLayoutData(gridData);
			insertPush.setText(Messages.SchedulingPage_19);
			insertPush.setEnabled(false);
			insertPush.setToolTipText(Messages.SchedulingPage_20);
			insertPush.addSelectionListener(new SelectionListener() {
				public void widgetDefaultSelected(SelectionEvent e) {
				}

				/*
				 * Insert a row of data into the database. (Add data to the
				 * displayed list, then send the updated list to the server.)
				 */
				public void widgetSelected(SelectionEvent e) {
					setErrorMessage(null);
					setDescription(" ");
					doInsertRequest();
				}
			}); // Insert row concluded.
		}
		{
			deletePush = new Button(group, SWT.PUSH);
			gridData = new GridData(SWT.FILL, SWT.NONE, true, false);
			gridData.widthHint = pbLth;

			deletePush.setLayoutData(gridData);
			deletePush.setText(Messages.SchedulingPage_22);
			deletePush.setEnabled(false);
			deletePush.setToolTipText(Messages.SchedulingPage_23);
			deletePush.addSelectionListener(new SelectionListener() {
				public void widgetDefaultSelected(SelectionEvent e) {
				}

				/*
				 * Delete the selected rows of data from the database. (Remove
				 * data from the displayed list, then send the updated list to
				 * the server.)
				 */
				public void widgetSelected(SelectionEvent e) {
					setErrorMessage(null);
					setDescription(" ");
					doDeleteRequest();
				}
			}); // Delete row concluded.
		}
		{
			changePush = new Button(group, SWT.PUSH);
			gridData = new GridData(SWT.FILL, SWT.NONE, true, false);
			gridData.widthHint = pbLth;

			changePush.setLayoutData(gridData);
			changePush.setText(Messages.SchedulingPage_25);
			changePush.setEnabled(false);
			changePush.setToolTipText(Messages.SchedulingPage_26);
			changePush.addSelectionListener(new SelectionListener() {
				public void widgetDefaultSelected(SelectionEvent e) {
				}

				/*
				 * Change selected rows of data in the database. (Update data in
				 * the displayed list, then send the updated list to the
				 * server.)
				 */
				public void widgetSelected(SelectionEvent e) {
					setErrorMessage(null);
					setDescription(" ");
					doChangeRequest();
				}
			}); // Change row concluded.
		}
		{
			importPush = new Button(group, SWT.PUSH);
			gridData = new GridData(SWT.FILL, SWT.NONE, true, false);
			gridData.widthHint = pbLth;

			importPush.setLayoutData(gridData);
			importPush.setText(Messages.SchedulingPage_28);
			importPush.setEnabled(false);
			importPush.setToolTipText(Messages.SchedulingPage_29);
			importPush.addSelectionListener(new SelectionListener() {
				public void widgetDefaultSelected(SelectionEvent e) {
				}

				/*
				 * Import schedule tables using a dataset or member.
				 */
				public void widgetSelected(SelectionEvent e) {
					setErrorMessage(null);
					setDescription(" ");
					doTransferRequest(IMPORT);
				}
			}); // Import row concluded.
		}
		{
			exportPush = new Button(group, SWT.PUSH);
			gridData = new GridData(SWT.FILL, SWT.NONE, true, false);
			gridData.widthHint = pbLth;

			exportPush.setLayoutData(gridData);
			exportPush.setText(Messages.SchedulingPage_31);
			exportPush.setEnabled(false);
			exportPush.setToolTipText(Messages.SchedulingPage_32);
			exportPush.addSelectionListener(new SelectionListener() {
				public void widgetDefaultSelected(SelectionEvent e) {
				}

				/*
				 * Export schedule tables using a dataset or member.
				 */
				public void widgetSelected(SelectionEvent e) {
					setErrorMessage(null);
					setDescription(" ");
					doTransferRequest(EXPORT);
				}
			}); // Export row concluded.
		}
	}

	/**
	 * Builds the table to hold the schedule data and provides the basic data
	 * manipulation events.
	 * 
	 * @param parent
	 *            The parent composite
	 */
	private void createTable(Composite parent) {
		tableViewer = new TableViewer(parent, SWT.MULTI | SWT.H_SCROLL
				| SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);
		// Create the table header information
		table = tableViewer.getTable();
		// set column alignment
		int[] styles = { SWT.LEFT, SWT.LEFT, SWT.LEFT, SWT.LEFT, SWT.LEFT, SWT.LEFT, SWT.LEFT };

		for (int columnIndex = 0; columnIndex < columnNames.length; columnIndex++) {
			TableViewerColumn column = new TableViewerColumn(tableViewer, styles[columnIndex]);
			switch (columnIndex) {
			case JOBNAME: // JobName

				column.setLabelProvider(new ColumnLabelProvider() {
					@Override
					public String getText(Object element) {
						SchedulingRow row = (SchedulingRow) element;
						return row.getJobname();
					}
				});

				column.getColumn().setWidth(width[JOBNAME]);
				break;
			case PROGRAM: // Program
				column.setLabelProvider(new ColumnLabelProvider() {
					@Override
					public String getText(Object element) {
						SchedulingRow row = (SchedulingRow) element;
						return row.getProgram();
					}
				});

				column.getColumn().setWidth(width[PROGRAM]);
				break;
			case ONETIME: // One Time
				column.setLabelProvider(new ColumnLabelProvider() {
					@Override
					public String getText(Object element) {
						SchedulingRow row = (SchedulingRow) element;
						boolean enable = row.isOneTime();
						return enable ? "Yes" : "";
					}
				});

				column.getColumn().setWidth(width[ONETIME]);
				break;
			case DATABASE: // Database
				column.setLabelProvider(new ColumnLabelProvider() {
					@Override
					public String getText(Object element) {
						SchedulingRow row = (SchedulingRow) element;
						return row.getDatabase();
					}
				});

				column.getColumn().setWidth(width[3]);
				break;
			case USERID: // IMS UserID
				column.setLabelProvider(new ColumnLabelProvider() {
					@Override
					public String getText(Object element) {
						SchedulingRow row = (SchedulingRow) element;
						return row.getImsUserId();
					}
				});

				column.getColumn().setWidth(width[4]);
				break;
			case TRANSACTION: // IMS Transaction
				column.setLabelProvider(new ColumnLabelProvider() {
					@Override
					public String getText(Object element) {
						SchedulingRow row = (SchedulingRow) element;
						return row.getImsTransaction();
					}
				});

				column.getColumn().setWidth(width[5]);
				break;
			default:
				break;
			}
			column.getColumn().setText(columnNames[columnIndex]);
			column.getColumn().setResizable(true);
			// The original column index is kept on each column so reSize can look up its width
			// after the order is applied.
			column.getColumn().setData(COL_WIDTH, new Integer(columnIndex));

			// order of the columns can't be changed
			column.getColumn().setMoveable(false);
		}

		// Set table to various layouts
		gridData = new GridData(GridData.FILL_BOTH);
		gridData.grabExcessVerticalSpace = true;
		gridData.grabExcessHorizontalSpace = false;

		table.setLayoutData(gridData);

		// Make the table look like a tradition table
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		table.setFont(JFaceResources.getTextFont());
		final Control control = tableViewer.getControl();
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 2);

		// Determine default height of table - as the height of
		// 5 lines of text.
		GC gc = new GC(control);
		int height = gc.stringExtent("W").y; //$NON-NLS-1$
		gc.dispose();
		final Point size = control.computeSize(SWT.DEFAULT, height * SCROLL_LINES);
		control.setSize(size);
		gd.heightHint = size.y;
		control.setLayoutData(gd);

		rowData = new SchedulingData();
		tableViewer.setContentProvider(rowData);
		tableViewer.setColumnProperties(columnNames);
		setControl(tableViewer.getControl());

		// Set up Actions
		makeActions();
		hookDoubleClickAction();
		tableViewer.setInput(rowData);
	}

	/**
	 * Hooks the double-click action into the table viewer.
	 */
	private void hookDoubleClickAction() {
		tableViewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				doubleClickAction.run();
			}
		});
	}

	private void makeActions() {

		doubleClickAction = new Action() {
			@Override
			public void run() {
				boolean goFlag = false;
				ISelection selection = tableViewer.getSelection();
				Object obj = ((IStructuredSelection) selection)
						.getFirstElement();
				if (obj instanceof SchedulingRow) {
					SchedulingRow rw = (SchedulingRow) obj;
					ArrayList<SchedulingRow> changeList = new ArrayList<SchedulingRow>();
					changeList.add(rw);
					SchedulingChangeDialog dialog = new SchedulingChangeDialog(
							getShell());
					dialog.init(changeList, rw.getDatabase());
					dialog.create();
					int rc = dialog.open();
					if (rc == Window.CANCEL) {
						return;
					}
					ArrayList<SchedulingRow> newList = new ArrayList<SchedulingRow>();
					newList = dialog.getRowList();
					if (newList != null) {
						// newList is paired with changeList by index, so the dialog must return
						// the rows in the same order and no more rows than it was given, or get(i)
						// fails.
						for (int i = 0; i < newList.size(); i++) {
							boolean result = rowData.updateRow(
									changeList.get(i), newList.get(i));
							if (result) {
								goFlag = true;
							}
						}
					}
				}
				if (!goFlag) {
					SchedulingPage.this.setDescription(Messages.SchedulingPage_38);
				} else {
					boolean b = rowData.sendUpdateRequest(getShell(), isDB2,
							server);
					// Same status rule as the other update requests: zero or below and 24 and
					// above are treated as applied, 1 to 23 as failure.
					if (b
							&& (rowData.getStatusRc() <= 0 || rowData
									.getStatusRc() >= 24)) {
						// set message
						if (rowData.getStatusRc() >= 24) {
							String description = Messages.SchedulingPage_41
									+ Messages.SchedulingPage_58;
							if (rowData.getStatusRc() == 28) {
								description += "  "
										+ Messages.SchedulingPage_59;
							}
							setErrorMessage(null);
							SchedulingPage.this.setDescription(description);
						} else {
							setErrorMessage(null);
							SchedulingPage.this.setDescription(Messages.SchedulingPage_41);
						}
					} else {
						String msg = fixRc(rowData.getStatusRc(),
								rowData.getStatusMsg());
						setErrorMessage(String.format(
								Messages.SchedulingPage_39, msg));
					}
					tableViewer.setInput(rowData);
					sortOnColumn(table.getSortColumn()); // sort based upon
															// current
				}

			}
		};
	}

	public void reSize() {
		if (tableViewer != null) {
			Table tab = tableViewer.getTable();
			if (tab != null && !tab.isDisposed()) {
				tab.setColumnOrder(order);
				for (TableColumn column : tab.getColumns()) {
					int colid = ((Integer) column.getData(COL_WIDTH))
							.intValue();
					column.setWidth(width[colid]);
				}
			}
		}
	}

	/*
	 * Request the complete set of schedule data from the server. (Replace all
	 * the data in the displayed list so that it reflects the current database.)
	 */
	private void doFetchRequest(boolean msgFlag) {
		// Clearing the current rows first keeps a failed fetch from showing the previous server's
		// or database's data.
		if (rowData.getRowlist() != null) {
			rowData.getRowlist().clear();
		}
		boolean refresh = rowData.sendFetchRequest(getShell(), isDB2, server, msgFlag);
		if (refresh) {
			if (msgFlag) {
				String text = String.format(Messages.SchedulingPage_42,
						isDB2 ? Messages.SchedulingPage_43 : Messages.SchedulingPage_44);
				setErrorMessage(null);
				setDescription(text);
			}
			tableViewer.setInput(rowData);
			insertPush.setEnabled(true);
			deletePush.setEnabled(true);
			changePush.setEnabled(true);
			exportPush.setEnabled(true);
			importPush.setEnabled(true);
		} else {
			tableViewer.setInput(rowData);
			insertPush.setEnabled(true);
			deletePush.setEnabled(false);
			changePush.setEnabled(false);
			exportPush.setEnabled(true);
			importPush.setEnabled(true);
			// indexOf must be greater than zero, so a status message that begins with the empty
			// marker does not count as empty. isEmpty is only updated on the failure path and
			// keeps its last value otherwise.
			isEmpty = rowData.getStatusMsg().indexOf(EMPTY_MSG) > 0;
			String msg = fixRc(rowData.getStatusRc(), rowData.getStatusMsg());
			String text = String.format(Messages.SchedulingPage_45,
						isDB2 ? Messages.SchedulingPage_43 : Messages.SchedulingPage_44, msg);
			if (msgFlag) {
				setErrorMessage(null);
			}
			setDescription(text);
		}
	}

	/*
	 * Insert new rows of data into the database. (Add the data to the
	 * displayed list, then send the updated list to the server.)
	 */
	private void doInsertRequest() {
		boolean result;
		boolean goFlag = false;
		int hitCnt = 0;
		String db = isDB2 ? Messages.SchedulingPage_43 : Messages.SchedulingPage_44;
		SchedulingChangeDialog dialog = new SchedulingChangeDialog(getShell());
		dialog.init(null, db);
		dialog.create();
		int rc = dialog.open();
		if (rc == Window.CANCEL) {
			return;
		}

		// Process the user provided entries.
		ArrayList<SchedulingRow> newList = new ArrayList<SchedulingRow>();
		newList = dialog.getRowList();
		if (newList != null) {
			for (int i = 0; i < newList.size(); i++) {
				result = rowData.addRow(newList.get(i));
				if (result) {
					goFlag = true;
					++hitCnt;
				}
			}
		}

		// Check the action in progress - with status
		if (!goFlag) {
			String sMsg = Messages.SchedulingPage_51;
			setDescription(sMsg);
		} else {
			boolean b = rowData.sendUpdateRequest(getShell(), isDB2, server);
			// A status of zero or below, or 24 and above, counts as success with the rows applied;
			// 24 and above adds a note, and 28 adds a second one. Status 1 to 23, or a false
			// return, is reported as an error and the table is refetched.
			if (b && (rowData.getStatusRc() <= 0 || rowData.getStatusRc() >= 24)) {
				String sRow = hitCnt == 1 ? Messages.SchedulingPage_54 : Messages.SchedulingPage_55;
				String sMsg = String.format(Messages.SchedulingPage_56, hitCnt,
						sRow);

				// check errors
				if (rowData.getStatusRc() >= 24) {
					sMsg += Messages.SchedulingPage_58;
				}
				if (rowData.getStatusRc() == 28) {
					sMsg += "  " + Messages.SchedulingPage_59;
				}
				setErrorMessage(null);
				setDescription(sMsg);
				deletePush.setEnabled(true);
				changePush.setEnabled(true);
				tableViewer.setInput(rowData);
				sortOnColumn(table.getSortColumn()); // sort the
														// viewer
			} else {
				String msg = fixRc(rowData.getStatusRc(),
						rowData.getStatusMsg());
				setErrorMessage(String.format(Messages.SchedulingPage_52, msg));
				doFetchRequest(false);
			}
		}
	}

	/*
	 * Delete the selected rows of data from the database. (Remove the data from
	 * the displayed list, then send the updated list to the server.)
	 */
	private void doDeleteRequest() {
		boolean rc;
		int hitCnt = 0;
		ISelection selection = tableViewer.getSelection();
		Object[] objs = ((IStructuredSelection) selection).toArray();
		int cnt = objs.length;
		if (cnt > 0) {
			for (int i = 0; i < cnt; i++) {
				Object obj = objs[i];
				if (obj instanceof SchedulingRow) {
					SchedulingRow rw = (SchedulingRow) obj;
					rc = rowData.deleteRow(rw);
					if (rc) {
						++hitCnt;
					}
				}
			}
		}

		// Check the action in progress- with status
		if (hitCnt > 0) {
			boolean b = rowData.sendUpdateRequest(getShell(), isDB2, server);
			if (b && (rowData.getStatusRc() <= 0 || rowData.getStatusRc() >= 24)) {
				String sRow = hitCnt == 1 ? Messages.SchedulingPage_54 : Messages.SchedulingPage_55;
				String sMsg = String.format(Messages.SchedulingPage_61,
						hitCnt, sRow);
				if (rowData.getStatusRc() >= 24) {
					sMsg += Messages.SchedulingPage_58;
				}
				if (rowData.getStatusRc() == 28) {
					sMsg += "  " + Messages.SchedulingPage_59;
				}
				setErrorMessage(null);
				setDescription(sMsg);
				tableViewer.setInput(rowData);
				sortOnColumn(table.getSortColumn()); // sort the
														// viewer
			} else {
				String msg = fixRc(rowData.getStatusRc(),
						rowData.getStatusMsg());
				setErrorMessage(String.format(Messages.SchedulingPage_57, msg));
				isEmpty = false;
				doFetchRequest(false);
				// isEmpty was just set by the refetch, so this replaces the error with a
				// description when the delete left nothing on the server.
				if (isEmpty) {
					String sMsg = Messages.SchedulingPage_94;
					setErrorMessage(null);
					setDescription(sMsg);
				}
			}
			// remove the rows from the display
			for (int i = 0; i < cnt; i++) {
				Object obj = objs[i];
				if (obj instanceof SchedulingRow) {
					SchedulingRow rw = (SchedulingRow) obj;
					rowData.removeRow(rw);
				}
			}
		} else {
			String sMsg = Messages.SchedulingPage_62;
			setDescription(sMsg);
		}

		return;
	}

	/*
	 * This routine carries out editing changes to the schedule table.
	 */
	private void doChangeRequest() {
		boolean goFlag = false;
		ArrayList<SchedulingRow> changeList = null;
		String database = isDB2 ? Messages.SchedulingPage_43 : Messages.SchedulingPage_44;
		int hitCnt = 0;

		// Obtain Selected Rows for editing and store in reference array
		ISelection selection = tableViewer.getSelection();
		Object[] objs = ((IStructuredSelection) selection).toArray();
		int cnt = objs.length;
		if (cnt > 0) {
			changeList = new ArrayList<SchedulingRow>();
			for (int i = 0; i < cnt; i++) {
				Object obj = objs[i];
				if (obj instanceof SchedulingRow) {
					SchedulingRow rw = (SchedulingRow) obj;
					changeList.add(rw);
					hitCnt++;
				}
			}
		}

		// now display editable list of rows and update the list with provided
		// data.
		if (hitCnt > 0) {
			SchedulingChangeDialog dialog = new SchedulingChangeDialog(
					getShell());
			dialog.init(changeList, database);
			dialog.create();
			int rc = dialog.open();
			if (rc == Window.CANCEL) {
				return;
			}

			// Process the user provided entries back to our main table.
			ArrayList<SchedulingRow> newList = new ArrayList<SchedulingRow>();
			newList = dialog.getRowList();
			if (newList != null) {
				// Rows are matched to the selected rows by position; the dialog's list must keep
				// the selection order and must not be longer than changeList.
				for (int i = 0; i < newList.size(); i++) {
					boolean result = rowData.updateRow(changeList.get(i),
							newList.get(i));
					if (result) {
						goFlag = true;
					}
				}
			}
		}

		// Check the action in progress - with status
		if (!goFlag) {
			String sMsg = Messages.SchedulingPage_66;
			setDescription(sMsg);
		} else {
			boolean b = rowData.sendUpdateRequest(getShell(), isDB2, server);
			if (b && (rowData.getStatusRc() <= 0 || rowData.getStatusRc() >= 24)) {
				String sRow = hitCnt == 1 ? Messages.SchedulingPage_69
						: Messages.SchedulingPage_70;
				String sMsg = String.format(Messages.SchedulingPage_71,
						hitCnt, sRow);
				if (rowData.getStatusRc() >= 24) {
					sMsg += Messages.SchedulingPage_58;
				}
				if (rowData.getStatusRc() == 28) {
					sMsg += "  " + Messages.SchedulingPage_59;
				}
				setErrorMessage(null);
				setDescription(sMsg);
				tableViewer.setInput(rowData);
				sortOnColumn(table.getSortColumn());
			} else {
				String msg = fixRc(rowData.getStatusRc(),
						rowData.getStatusMsg());
				setErrorMessage(String.format(Messages.SchedulingPage_67, msg));
				doFetchRequest(false);
			}
		}
	}

	/*
	 * Ask the user for a dataset and member, then send an import or export
	 * request (depending on flag) for the schedule tables to the server.
	 */
	private void doTransferRequest(short flag) {
		String process = flag == IMPORT ? Messages.SchedulingPage_73
				: Messages.SchedulingPage_74;
		String name = settings.get(SOURCE);
		String mem = settings.get(MEMBER);
		String ftype = settings.get(FILETYPE);

		// Ask the user for the file or member name.
		SchedulingDatasetDialog dialog = new SchedulingDatasetDialog(getShell());
		dialog.init(name, mem, ftype, process);
		dialog.create();
		int rc = dialog.open();
		if (rc == Window.CANCEL) {
			return;
		}
		dsn = dialog.getDSN();
		member = dialog.getMember();
		filetype = dialog.getFiletype();

		// Send the user provide file name to the server
		if (dsn.length() > 0) {
			// Remember the last selected DSN in the dialog settings
			putSettings();
			boolean result = sendTransferRequest(flag, dsn, member);
			if (result) {
				doFetchRequest(false);
			}
		} else {
			String sMsg = Messages.SchedulingPage_75 + process;
			setErrorMessage(sMsg);
		}
	}

	/*
	 * Send the file transfer request to the server. The dataset name and
	 * member are passed in a SchedulingTransferMessage within the CVMI.
	 */
	private boolean sendTransferRequest(short flag, String file, String member) {
		// Without a selected server nothing is sent and the caller does not refetch.
		if (server == null) return false;

		try {
			if (!server.isEnabled(false)) {
				server.reportCavhconfError(false);
				return false;
			}
		} catch (TTException e) {
			server.reportCavhconfError(false, e);
			return false;
		}

		boolean result = false;

		BatchConnection connection = new BatchConnection(server);
		SchedulingTransferMessage msg = null;
		CVMI cvmi;
		CVMO cvmo = null;

		try {
			connection.connect(false);
			if (connection.getErrorLevel() == 0) {
				// build request
				cvmi = new CVMI();
				msg = new SchedulingTransferMessage();
				msg.setSubmessageID(flag);
				msg.setDSName(file);
				msg.setMember(member);
				// An empty member marks a sequential dataset, otherwise a partitioned one.
				msg.setDstype((member.length() == 0) ? "S" : "P");
				cvmi.addMessage(msg);
				cvmo = connection.process(cvmi);
			} else {
				String text = String.format(Messages.SchedulingPage_78, connection.getErrorLevel(),
						connection.getErrorMessage());
				setErrorMessage(text);
			}
			// Disconnect runs when connect succeeds or reports an error level; an exception skips
			// it.
			connection.disconnect();
			if (cvmo != null) {
				result = processCVMO(cvmo, flag); // Process request
													// results.
			}
		} catch (Exception e) {
			Logger.loggit(e);
			String text = String.format(Messages.SchedulingPage_79, e.getMessage());
			setErrorMessage(text);
		}
		return result;
	}

	/*
	 * Process request results sent from the server. The error return code is
	 * included here as each message is read.
	 */
	protected boolean processCVMO(CVMO cvmo, short flag) {
		String process = flag == IMPORT ? Messages.SchedulingPage_80
				:  Messages.SchedulingPage_81;
		String msg;
		String text;
		int rc;
		int rcode = 0;
		// check errors
		for (DebugMessage message: cvmo.getMessages()) {
			switch (message.getMessageID()) {
			// Only status messages are expected; any other message type sets failure code 32.
			case 18: // status message
				StatusMessage smsg = (StatusMessage) message;

				// check errors
				rc = smsg.getStatus();
				// Status 24 and above is shown as a description, not an error, and does not change
				// rcode, so the transfer still counts as successful.
				if (rc >= 24) {
					text = Messages.SchedulingPage_68
							+ Messages.SchedulingPage_58;
					if (rc == 28) {
						text += "  " + Messages.SchedulingPage_59;
					}
					setDescription(text);
				} else if (rc > 0) {
					rcode = rc;
					msg = String.format(Messages.SchedulingPage_83,
							fixRc(smsg.getStatus(), smsg.getMessage()));
					text = String.format(Messages.SchedulingPage_82, process, msg);
					setErrorMessage(text);
				} else {
					msg = String.format(Messages.SchedulingPage_85,
							fixRc(smsg.getStatus(), smsg.getMessage()));
					text = String.format(Messages.SchedulingPage_82, process, msg);
					setDescription(text);
				}
				break;
			default:
				text = String.format(Messages.SchedulingPage_82, process, Messages.SchedulingPage_87);
				rcode = 32;
				setErrorMessage(text);
				break;
			}
		}
		if (rcode == 0) {
			return true;
		}

		// return failure to caller
		return false;
	}

	/**
	 * Controls whether the Finish button is enabled. The only required entry on
	 * the scheduler menu is the server.<br>
	 * <br>
	 *
	 */
	@Override
	public boolean isPageComplete() {
		// Clear any messages on the Scheduler Panel.
		setErrorMessage(null);

		// The first completeness check after an automatic server selection performs the initial
		// fetch; autoRefresh is cleared so later checks do not refetch.
		if (autoRefresh) {
			// The combo index is used directly as an index into serverlist; both are filled in the
			// same order in createServersGroup, so the two must stay aligned.
			server = serverlist.get(servers.getSelectionIndex());
			doFetchRequest(true);
			autoRefresh = false;
		}

		// If no servers, return false and set error
		if (servers.getItemCount() < 1) {
			setErrorMessage(Messages.SchedulingPage_88);
			return false;
		}

		// Require server to be selected
		if (servers.getSelectionIndex() < 0) {
			setErrorMessage(Messages.SchedulingPage_89);
			return false;
		}
		return super.isPageComplete();
	}

	/**
	 * Prepares SchedulingPage for finishing.<br>
	 * <br>
	 * This triggers the final processing of the scheduler wizard.
	 */
	public boolean finishPage() {
		// Remember the last selected DSN in the dialog settings
		putSettings();
		return true;
	}

	/**
	 * Store user data into the dialog settings
	 */
	public void putSettings() {
		settings.put(SOURCE, dsn);
		settings.put(MEMBER, member);
		settings.put(FILETYPE, filetype);
		// The database choice is read from the radio button, so it is saved as currently
		// displayed.
		settings.put(MRU_DATABASE, db2RadioButton.getSelection());
	}

	/**
	 * Updates the wizard buttons when a text has been changed.
	 */
	public void modifyText(ModifyEvent e) {
		wizard.getContainer().updateButtons();
	}

	public void widgetDefaultSelected(SelectionEvent event) {
	}

	/**
	 * Gets called when the user moves focus or selects in the Scheduling
	 * servers list box.<br>
	 * <br>
	 */
	public void widgetSelected(SelectionEvent event) {
		// Only the server combo is registered with this listener; other widgets still update the
		// wizard buttons.
		if (servers.equals(event.widget)) {
			importPush.setEnabled(true);
			insertPush.setEnabled(true);
			db2RadioButton.setEnabled(true);
			imsRadioButton.setEnabled(true);
			// Relies on combo items and serverlist sharing one order. A read-only combo only fires
			// this after a real choice, so the index is not -1 here.
			server = serverlist.get(servers.getSelectionIndex());
			doFetchRequest(true);
			if (isDB2) {
				db2RadioButton.setSelection(true);
				imsRadioButton.setSelection(false);
				setTitle(Messages.SchedulingPage_90);
			} else {
				db2RadioButton.setSelection(false);
				imsRadioButton.setSelection(true);
				setTitle(Messages.SchedulingPage_91);
			}
		}
		getWizard().getContainer().updateButtons();
	}

	/**
	 * Overrides the WizardPage method by providing a no-op. This method is
	 * called to clean up the page's resources. No action is required here.
	 */
	public void dispose() {
	}

	private void checkWidth(Composite parent) {
		// Widths are computed once; with a null parent width stays null and createTable would fail
		// on width[].
		if (width == null) {
			if (parent != null) {
				GC gc = new GC(parent);
				gc.setFont(parent.getFont());
				// Each width is characters times the width of 'W'; for example 15 characters at 7
				// pixels gives 105 pixels.
				int CHAR_WIDTH = gc.getCharWidth('W');
				gc.dispose();
				width = new int[COLUMN_WIDTHS.length];
				for (int j = 0; j < COLUMN_WIDTHS.length; j++) {
					width[j] = COLUMN_WIDTHS[j] * CHAR_WIDTH;
				}
			}
		}
	}

	/**
	 * Returns msg unchanged only when "RC" is followed by two characters that parse as an integer;
	 * otherwise formats rc in front of msg. For example "UPDATE FAILED RC08" is kept, while "RC"
	 * at the end of the text, "RC x" or a message without "RC" gets the caller's rc added. Only
	 * the first "RC" in msg is examined.
	 */
	private String fixRc(int rc, String msg) {
		// Calculate RC
		int ptr = msg.indexOf("RC");
		if (ptr < 0) {
			// add our RC
			return String.format(Messages.SchedulingPage_92, String.valueOf(rc), msg);
		} else {
			// see if 2-digit code followed string
			ptr += 2;
			// Needs at least two characters after "RC"; substring would otherwise throw, so a
			// short tail falls back to the caller's rc.
			if (msg.length() < ptr + 2) { // not enough room for rc text
				return String.format(Messages.SchedulingPage_92, String.valueOf(rc), msg);
			} else { // keep msg if a number follows, otherwise add our rc
				try {
					// The parse result is discarded; it only tests that the two characters form a
					// number. A sign such as "-1" also parses and keeps msg.
					Integer.parseInt(msg.substring(ptr, ptr + 2));
					return msg;
				} catch (Exception e) {
					return String.format(Messages.SchedulingPage_92, String.valueOf(rc), msg);
				}
			}
		}
	}

	// creates the column sorter
	private void createColumnSorter() {
		if (tableViewer != null) {
			Table tab = tableViewer.getTable();
			if (tab != null && !tab.isDisposed()) {
				TableColumn[] columns = tab.getColumns();

				for (TableColumn column : columns) {
					column.addSelectionListener(new SelectionAdapter() {
						@Override
						public void widgetSelected(SelectionEvent e) {
							TableColumn col = (TableColumn) e.widget;
							Table t = col.getParent();

							// if column clicked is same as current,
							// change table direction, otherwise
							// establish new sort column
							if (col.equals(t.getSortColumn())) {
								// Clicking the current sort column toggles the direction; a new
								// column always starts ascending.
								t.setSortDirection(t.getSortDirection() == SWT.UP ? SWT.DOWN
										: SWT.UP);
							} else {
								t.setSortColumn(col);
								t.setSortDirection(SWT.UP);
							}

							// sort based upon the column
							sortOnColumn(col);
						}
					});
				}
			}
		}
	}

	// sorts the rows based upon the sort column header clicked
	private void sortOnColumn(TableColumn column) {
		if (column != null) {
			String columnName = column.getText();
			// Sorting matches the visible header text, so these literals must equal the localized
			// column titles or clicking the header does not reorder.
			if (columnName.equalsIgnoreCase("Job Name")) {
				Collections.sort(rowData.getRowlist(),
						new Comparator<SchedulingRow>() {
							public int compare(SchedulingRow r1,
									SchedulingRow r2) {
								return (r1.getJobname()
										.compareToIgnoreCase(r2.getJobname()));
							}
						});
			} else if (columnName.equalsIgnoreCase("Program")) {
				Collections.sort(rowData.getRowlist(),
						new Comparator<SchedulingRow>() {
							public int compare(SchedulingRow r1,
									SchedulingRow r2) {
								return (r1.getProgram()
										.compareToIgnoreCase(r2.getProgram()));
							}
						});
			} else if (columnName.equalsIgnoreCase("One Time")) {
				Collections.sort(rowData.getRowlist(),
						new Comparator<SchedulingRow>() {
							public int compare(SchedulingRow r1,
									SchedulingRow r2) {
								String ot1 = "N";
								String ot2 = "N";
								if (r1.isOneTime()) {
									ot1 = "Y";
								}
								if (r2.isOneTime()) {
									ot2 = "Y";
								}
								return (ot1.compareToIgnoreCase(ot2));
							}
						});
			} else if (columnName.equalsIgnoreCase("Database")) {
				Collections.sort(rowData.getRowlist(),
						new Comparator<SchedulingRow>() {
							public int compare(SchedulingRow r1,
									SchedulingRow r2) {
								return (r1.getDatabase().compareToIgnoreCase(r2
										.getDatabase()));
							}
						});
			} else if (columnName.equalsIgnoreCase("User ID")) {
				Collections.sort(rowData.getRowlist(),
						new Comparator<SchedulingRow>() {
							public int compare(SchedulingRow r1,
									SchedulingRow r2) {
								return (r1.getImsUserId()
										.compareToIgnoreCase(r2.getImsUserId()));
							}
						});
			} else if (columnName.equalsIgnoreCase("Transaction")) {
				Collections.sort(rowData.getRowlist(),
						new Comparator<SchedulingRow>() {
							public int compare(SchedulingRow r1,
									SchedulingRow r2) {
								return (r1.getImsTransaction()
										.compareToIgnoreCase(r2
												.getImsTransaction()));
							}
						});
			}

			// Sorting is always ascending; a descending direction is produced by reversing the
			// sorted list.
			if (table != null && !table.isDisposed()
					&& table.getSortDirection() == SWT.DOWN) {
				Collections.reverse(rowData.getRowlist());
			}

			if (tableViewer != null) {
				tableViewer.refresh();
			}
		}
	}

}
