/*
 * Provides a wizard page for choosing a file server and a dataset name, fetching that dataset's
 * member list over a FileConnection, and showing the members in a checkbox table so the user can
 * pick which to import. The refresh button runs loadList, which fills memberslist. The table's
 * content provider reads memberslist, and changing the server or dataset name clears it.
 * isPageComplete runs on each button update: it validates the choices and sets the server and
 * debug session fields, which finish then hands to loadListings together with the checked members.
 * Dialog settings keep the override, monitor, server and protsym choices between runs; they are
 * seeded before any widget reads them and written back on finish or cancel.
 */
package com.ca.intertest.wizards;

import com.ca.intertest.attributes.Attribute;
import com.ca.intertest.common.IConstants;
import com.ca.intertest.common.Logger;
import com.ca.intertest.common.Member;
import com.ca.intertest.common.Messages;
import com.ca.intertest.common.verifyDSN;
import com.ca.intertest.debug.Debug;
import com.ca.intertest.debug.debugSession;
import com.ca.intertest.dialogs.IT_ErrorDialog;
import com.ca.intertest.dialogs.MRUCombo;
import com.ca.intertest.server.FileConnection;
import com.ca.intertest.server.FileServer;
import com.ca.intertest.server.ServerElement;
import com.ca.intertest.server.ServerList;
import com.ca.intertest.tools.CVMO;
import com.ca.intertest.attributes.CalendarAttribute;
import com.ca.intertest.tools.DebugMessage;
import com.ca.intertest.tools.HexUtil;
import com.ca.intertest.attributes.IAttribute;
import com.ca.intertest.tools.ITException;
import com.ca.intertest.tools.MemberInfo;
import com.ca.intertest.tools.ProtsymMessage;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.WizardResourceImportPage;

public class ImportListingPage extends WizardResourceImportPage implements Listener {
	
	/** Logger instance for this class
	 */
	protected Logger log = Logger.getLogger(this.getClass().getName());
	
	static String							cacopyright	= "Copyright (c) 2016 Acme";
	
	private static final int			SCROLL_LINES		= 5;
	
	/**
	 * Backing list for the table. loadList replaces its contents, the server and dataset listeners
	 * clear it, and isPageComplete treats an empty list as "nothing loaded".
	 */
	ArrayList<Member>				memberslist;
	/**
	 * Created lazily by loadList and reused while the selected server stays the same; released in
	 * dispose.
	 */
	private FileConnection		connection			= null;
	private CheckboxTableViewer viewer;
	private MRUCombo				protlist;
	private Combo					serverid;
	private Button					refresh;
	private Button					selectall;
	private Button					deselectall;
	private Button					overridecheck;
	private Button					monitorall;
	/**
	 * Last known dataset name; the dataset combo listener compares against it to decide whether
	 * the loaded members are stale.
	 */
	private String					DSN;
	/**
	 * Current file server, set by the server combo listener and by isPageComplete, and passed to
	 * loadListings in finish.
	 */
	private FileServer 				server;
	/**
	 * Debug session for the target project, set only by isPageComplete; finish uses whatever value
	 * it holds at that point.
	 */
	private debugSession			session;
	
	/**
	 * Fetched lazily from getDialogSettings by restoreWidgetValues; the widget-building methods
	 * call that first when it is still null.
	 */
	IDialogSettings				settings				= null;
	Composite					servergroup;
	
	private final String				CONTEXT_HELP_ID			= "com.ca.intertest.importListingPage";
	
	private static final int			MEMBER_BASIC		= 0;
	
	/**
	 * Column indices; getColumnText switches on them and the order array lists them, so they must
	 * stay 0..3 in the same order as labels.
	 */
	private static final int			MEMBER_NAME				= MEMBER_BASIC;
	private static final int			MEMBER_LANG				= MEMBER_BASIC + 1;
	private static final int			MEMBER_TIME				= MEMBER_BASIC + 2;
	private static final int			MEMBER_DESC				= MEMBER_BASIC + 3;
	
	/**
	 * labels, styles, order and COLUMN_WIDTHS are indexed in parallel by column, four entries
	 * each; adding a column means extending all four.
	 */
	private static final String[]	labels				= { Messages.ImportListingPage_2, Messages.ImportListingPage_3,
	Messages.ImportListingPage_4, Messages.ImportListingPage_5 };
	
	private static final int[]		styles				= {
		SWT.LEFT,
		SWT.LEFT,
		SWT.LEFT,
		SWT.LEFT
	};
	
	private static final int[]		order					= {
		MEMBER_NAME,
		MEMBER_LANG,
		MEMBER_TIME,
		MEMBER_DESC
	};
	
	/**
	 * Widths in characters, multiplied by the pixel width of 'W' when the columns are built; for
	 * example, 10 columns of a 7-pixel 'W' give 70 pixels.
	 */
	private static final	int[]	COLUMN_WIDTHS	= {
		10,
		8,
		14,
		25,
	};
	
	
	public ImportListingPage(String name, IStructuredSelection selection) throws ITException{
		super(name, selection);
		setTitle(Messages.ImportListingPage_6);
	}
	
	public void createControl(final Composite parent) {
		super.createControl(parent);
		setTitle(Messages.ImportListingPage_7);
		setDescription(Messages.ImportListingPage_8);	
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, CONTEXT_HELP_ID);
	}
	
	/**
	 * Seeds defaults only for keys that are absent, so later get and getBoolean calls always find
	 * a value; the widgets read these values themselves when they are created.
	 */
	protected void restoreWidgetValues() {
		if (settings == null) {
			settings = this.getDialogSettings();
		}
		if (settings != null) {
			if (settings.get("override") == null) {
				settings.put("override", false);
			}
			if (settings.get("server") == null) {
				settings.put("server", "");
			}
			if (settings.get("protsym") == null) {
				settings.put("protsym", "");
			}
			if (settings.get("monitor") == null) {
				settings.put("monitor", false);
			}
		}
	}
	
	/**
	 * Needs the widgets to exist. protlist.save stores the combo history before its current
	 * selection is recorded under protsym.
	 */
	protected void saveWidgetValues() {
		if (settings == null) {
			restoreWidgetValues();
		}
		if (settings != null) {
			settings.put("override", overridecheck.getSelection());
			settings.put("monitor", monitorall.getSelection());
			settings.put("server", serverid.getText());
			protlist.save();
			settings.put("protsym", protlist.getSelected());
		}
	}
	
	/**
	 * No file or folder trees are used; the member table replaces the resource selection.
	 */
	protected ITreeContentProvider getFileProvider() {
		return null;
	}
	
	protected ITreeContentProvider getFolderProvider() {
		return null;
	}

    /**
     * Error dialog that also shows the throwable's details; the overload below shows only the
     * message.
     */
    private void ErrorMessage(
			String message,
			Throwable detail)
	{
		IT_ErrorDialog.openError(this.getShell(), this.getWizard().getWindowTitle(), message, detail);
	}

    private void ErrorMessage(
			String message)
	{
		MessageDialog.openError(this.getShell(), this.getWizard().getWindowTitle(), message);
	}
	
	/**
	 * Returns true only when the container runs the loader to completion without an exception. The
	 * run is forked and cancellable, so loadListings gets copies of the checked elements and
	 * options taken on the UI thread beforehand.
	 */
	public boolean finish() {
		Object[] files = viewer.getCheckedElements();
		boolean result = false;
		// Settings are saved before the run, so the user's choices persist even if the import
		// fails.
		saveWidgetValues();
		loadListings loader = new loadListings(files, session, overridecheck.getSelection(),
				monitorall.getSelection(), viewer, server);
		try {
			IWizardContainer container = this.getContainer();
			if (container != null) {
				container.run(true, true, loader);
				result = true;
			} else {
				result = false;
			}
		} catch (InvocationTargetException e) {
			Logger.loggit(e);
			ErrorMessage(HexUtil.getErrorText(e.getCause()), e);
		} catch (InterruptedException e) {
			Logger.loggit(e);
			ErrorMessage(HexUtil.getErrorText(e), e);
		} catch (Error e) {
			Logger.loggit(e.getCause());
			ErrorMessage(HexUtil.getErrorText(e), e);
		}
		return result;
	}
	
	/**
	 * The dataset name always comes from the MRU combo's selection, not from the DSN field.
	 */
	private String getDSN() {
		return protlist.getSelected();
	}

	protected void createSourceGroup(final Composite parent) {
		if (settings == null) {
			restoreWidgetValues();
		}
		// A fresh list is created on every page build; the content provider and listeners refer to
		// this field, not to a captured copy.
		memberslist = new ArrayList<Member>();
		DSN = settings.get("protsym");
		if (DSN == null) {
			DSN = "";
		}
		String lastserver = settings.get("server");
		servergroup = new Composite(parent, SWT.NULL);
		// Server pick: the server whose name matches the last saved one wins; otherwise the last
		// server flagged as default; otherwise index 0. Example: servers A(default), B, C(default)
		// and a saved name "B" select index 1; a saved name "X" selects C at index 2.
		int iselect = -1;
		int idefault = 0;
		int i = 0;
		GridLayout serverlayout = new GridLayout(3, false);
		servergroup.setLayout(serverlayout);
		Label label = new Label(servergroup, SWT.RIGHT);
		label.setText(Messages.ImportListingPage_26);

		serverid = new Combo(servergroup, SWT.SINGLE | SWT.DROP_DOWN | SWT.READ_ONLY | SWT.BORDER);
		for (FileServer server : ServerList.getInstance().getFileServers()) {
			String id = server.getName();
			serverid.add(id, i);
			if (id.equals(lastserver)) {
				iselect = i;
			} else {
				if (server.isDefaultserver()) {
					idefault = i;
				}
			}
			i++;
		}
		serverid.select(iselect < 0 ? idefault : iselect);
		GridData data = new GridData();
		data.grabExcessHorizontalSpace = false;
		data.horizontalSpan = 2;
		data.horizontalAlignment = GridData.BEGINNING;
		serverid.setLayoutData(data);
		// Switching to a different server makes the loaded members stale, so the list is cleared;
		// updateButtons then reruns isPageComplete.
		serverid.addModifyListener(new ModifyListener(){

			public void modifyText(ModifyEvent e) {
				FileServer newServer = ServerList.getInstance().getFileServer(serverid.getText());
				if (server == null || !server.equals(newServer)) {
			    	server = newServer;
					if (memberslist.size() > 0) {
						memberslist.clear();
					}
				}
				viewer.refresh();
				getWizard().getContainer().updateButtons();
			}});
		
		label = new Label(servergroup, SWT.RIGHT);
		label.setText(Messages.ImportListingPage_27);
		
		// MRU combo whose history is kept under the key PROTSYM.
		protlist = new MRUCombo(servergroup, SWT.DROP_DOWN | SWT.SINGLE | SWT.BORDER, "PROTSYM");
		Combo combo = protlist.getCombo();
		GridData griddata = (GridData) combo.getLayoutData();
		// Width is at least 44 characters and widens to the longest history item, while typed text
		// is capped at 44. For example, a 50-character history entry gives a 50-character-wide
		// box.
		int width = Math.max(combo.getText().length(), 44);
		for (String item : combo.getItems()) {
			width = Math.max(width, item.length());
		}
		griddata.widthHint = convertWidthInCharsToPixels(width);
		griddata.minimumWidth = convertWidthInCharsToPixels(width);
		combo.setSize(combo.computeSize(width, SWT.DEFAULT));
		combo.setTextLimit(44);
		combo.addVerifyListener(new verifyDSN());
		combo.addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent e) {
				String newDsn = combo.getText();
				// The list is also cleared when the previous name was empty, so members are never
				// shown against a name that was not used to load them.
				if (DSN == null || DSN.length() == 0 || !newDsn.equals(DSN)) {
					DSN = newDsn;
					if (memberslist.size() > 0) {
						memberslist.clear();
					}
				}
				viewer.refresh();
				getWizard().getContainer().updateButtons();
			}});
		
		refresh = new Button(servergroup, SWT.PUSH);
		refresh.setText(Messages.ImportListingPage_28);
		
		
		// loadList is run without forking because it reads the combos and refreshes the viewer,
		// and SWT widgets may be touched only on the UI thread; the run is not cancellable.
		refresh.addSelectionListener(new SelectionListener(){
			public void widgetSelected(SelectionEvent e) {
				loadList loader = new loadList();
				try {
					getContainer().run(false, false, loader);
				} catch (InvocationTargetException ex) {
					Logger.loggit(ex);
					ErrorMessage(HexUtil.getErrorText(ex.getCause()), ex);
				} catch (InterruptedException ex) {
				}
				getWizard().getContainer().updateButtons();
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}});
		

		createSpacer(parent);

		Table table = new Table(parent, SWT.CHECK | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		// The graphics context is disposed right after measuring, because it holds a native
		// resource.
		GC gc = new GC(table);
		int charwidth = gc.getCharWidth('W');
		gc.dispose();
		TableColumn tc;
		for (i = 0; i < labels.length; i++) {
			tc = new TableColumn(table, styles[i]);
			tc.setText(labels[i]);
			tc.setWidth(COLUMN_WIDTHS[i] * charwidth);
			tc.setMoveable(true);
			tc.setResizable(true);
		}
		data = new GridData(GridData.FILL_BOTH);
		table.setLayoutData(data);
		table.setFont(parent.getFont());
		table.setColumnOrder(order);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		viewer = new CheckboxTableViewer(table);
		viewer.setSorter(new ViewSorter());
		viewer.setContentProvider(new ViewContentProvider());
		viewer.setLabelProvider(new ViewLabelProvider());
		// The input is a placeholder; the content provider ignores it and always returns
		// memberslist.
		viewer.setInput(new Object());
		viewer.addCheckStateListener(new ICheckStateListener(){
			// Checking a row that is part of a multi-selection applies the state to the whole selection
			public void checkStateChanged(CheckStateChangedEvent event) {
				// Elements are matched by identity. The whole selection follows the new state only
				// when the clicked row is in it and more than one row is selected.
				IStructuredSelection selected = (IStructuredSelection) viewer.getSelection();
				boolean checked = event.getChecked();
				Object checkit = event.getElement();
				Object[] list = selected.toArray();
				boolean found = false;
				for (Object element : list) {
					if (element == checkit) {
						found = true;
						break;
					}
				}
				if (found && list.length > 1) {
					for (Object element : list) {
						viewer.setChecked(element, checked);
					}
				}
				getWizard().getContainer().updateButtons();
			}});

		Control control = viewer.getControl();
		layoutTopControl(control);
		
		// Height hint covers SCROLL_LINES text lines; for example, a 15-pixel line height gives 75
		// pixels.
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 2);
		gc = new GC(control);
		int height = gc.stringExtent("W").y;
		gc.dispose();
		Point size = control.computeSize(SWT.DEFAULT, height * SCROLL_LINES);
		control.setSize(size);
		gridData.heightHint = size.y;
		control.setLayoutData(gridData);

		Composite buttongroup = new Composite(parent, SWT.NULL);
		GridLayout buttonlayout = new GridLayout(3, false);
		buttongroup.setLayout(buttonlayout);
		
		selectall = new Button(buttongroup, SWT.PUSH);
		selectall.setText(Messages.ImportListingPage_30);
		selectall.addSelectionListener(new SelectionListener(){
			public void widgetSelected(SelectionEvent e) {
				viewer.setAllChecked(true);
				getWizard().getContainer().updateButtons();
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}});

		deselectall = new Button(buttongroup, SWT.PUSH);
		deselectall.setText(Messages.ImportListingPage_31);
		deselectall.addSelectionListener(new SelectionListener(){
			public void widgetSelected(SelectionEvent e) {
				viewer.setAllChecked(false);
				getWizard().getContainer().updateButtons();
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
			
		});
		Point parentSize = parent.getSize();
		parent.setSize(parentSize);
	}

	public class ViewContentProvider implements IStructuredContentProvider {
		public void dispose() {
		}

		public void inputChanged(Viewer v, Object oldInput, Object newInput) {
		}

		/**
		 * Returns a fresh array snapshot, so the viewer sees changes to memberslist only after
		 * refresh.
		 */
		public Object[] getElements(Object parent) {
			return memberslist.toArray();
		}
		
	}
	
	public class ViewSorter extends ViewerSorter{
		/*
		 * (non-Javadoc)
		 * @see org.eclipse.jface.viewers.ViewerSorter#compare(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
		 */
		
		public int compare(
				Viewer viewer,
				Object e1,
				Object e2)
		{
			Member member1 = (Member) e1;
			Member member2 = (Member) e2;

			// Case-sensitive ordering by member name; for example, "ABC" sorts before "abc".
			return member1.getName().compareTo(member2.getName());
		}
	}
	/**
	 * IDialogSettings.getInt throws NumberFormatException when the key is absent, which is what
	 * triggers the fallback size.
	 */
	private void layoutTopControl(Control control) {
		GridData spec = new GridData(GridData.FILL_BOTH);

		// Without a stored dialog position, fall back to a fixed initial size
		try {
			this.getDialogSettings().getInt("DIALOG_X_ORIGIN");
		}
		catch (NumberFormatException e) {
			spec.widthHint = 300;
			spec.heightHint = 250;
		}
		control.setLayoutData(spec);
	}
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.dialogs.WizardResourceImportPage#getContainerFullPath()
	 */
	
	protected IPath getContainerFullPath() {
		return super.getContainerFullPath();
	}
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.dialogs.WizardResourceImportPage#setupSelectionsBasedOnSelectedTypes()
	 */
	
	protected void setupSelectionsBasedOnSelectedTypes() {
		super.setupSelectionsBasedOnSelectedTypes();
	}
	/*
	 * @see org.eclipse.ui.dialogs.WizardResourceImportPage#displayErrorDialog(java.lang.String)
	 */
	
	protected void displayErrorDialog(String message) {
		super.displayErrorDialog(message);
	}
	
	/**
	 * The user may only pick an existing container, not type a new one.
	 */
	protected boolean allowNewContainerName() {
		return false;
	}
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.dialogs.WizardResourceImportPage#createOptionsGroupButtons(org.eclipse.swt.widgets.Group)
	 */
	
	protected void createOptionsGroupButtons(Group optionsGroup) {
		if (settings == null) {
			restoreWidgetValues();
		}
		GridLayout layout = new GridLayout(2, false);
		optionsGroup.setLayout(layout);
		overridecheck = new Button(optionsGroup, SWT.CHECK );
		overridecheck.setSelection(settings.getBoolean("override"));
		overridecheck.setText(Messages.ImportListingPage_34);
		
		monitorall = new Button(optionsGroup, SWT.CHECK );
		
		monitorall.setSelection(settings.getBoolean("monitor"));
		monitorall.setText(Messages.ImportListingPage_36);
	}

	
	public class ViewLabelProvider extends LabelProvider implements ITableLabelProvider{
		/**
		 * Attribute instances act as formatters that turn a member's raw attribute strings into
		 * display text.
		 */
		IAttribute					member_name	= Attribute.getInstance("name", "");
		IAttribute					member_lang	= Attribute.getInstance("gt_m_lang", "");
		CalendarAttribute 			member_time	= (CalendarAttribute) Attribute.getInstance("time", "");
		IAttribute 					member_xa	= Attribute.getInstance("gt_m_xa", "0");
		IAttribute 					member_version	= Attribute.getInstance("version", "");
		IAttribute 					member_cobol = Attribute.getInstance("gt_m_cty", "");
		IAttribute 					member_asm = Attribute.getInstance("gt_m_avr", "");
		IAttribute 					member_pl1 = Attribute.getInstance("gt_m_plc", "");
		
		/**
		 * index is the table column index, matching the MEMBER_* constants.
		 */
		public String getColumnText(Object obj, int index) {
			Member member = (Member) obj;
			String text = "";
			Integer lang;
			String value;
			switch (index) {
			case MEMBER_NAME: {
				text = member_name.toString(member.getAttribute("name"));
				break;
			}
			case MEMBER_LANG:{
				text = member_lang.toString(member.getAttribute("gt_m_lang"));
				break;
			}
			case MEMBER_TIME:
				// The time column shows the raw attribute string without formatting.
				text = member.getAttribute("time");
				break;
			case MEMBER_DESC:
				// The parsed language code selects which attribute describes the member. For any
				// code other than 16, 32 or 128 the text stays empty before the XA suffix.
				lang = (Integer) member_lang.setValue(member.getAttribute("gt_m_lang"));
				switch (lang){
				case 16: 	//Assembler
					value = member.getAttribute("gt_m_avr");
					// A missing assembler or PL/1 attribute shows a fixed message instead of a
					// formatted value.
					if (value == null) {
						text = Messages.ImportListingPage_56;
					} else {
						text = member_asm.toString(value);
					}
					break;
				case 32: 	//	Cobol
					text = member_cobol.toString(member.getAttribute("gt_m_cty"));
					break;
				case 128: 	//	PL/1
					value = member.getAttribute("gt_m_plc");
					if (value == null) {
						text = Messages.ImportListingPage_56;
					} else {
						text = member_pl1.toString(value);
					}
					break;
				}
				// The XA attribute defaults to "0"; when it parses true, " XA" is appended. For
				// example, code 32 with XA true gives the COBOL text followed by " XA".
				Boolean xa = (Boolean) member_xa.setValue(member.getAttribute("gt_m_xa"));
				if (xa) {
					text += " XA";
				}
				break;
			
			}
			return text;
		}
		public Image getColumnImage(Object obj, int index) {
			return null;
		}
		/**
		 * Every row uses the same shared workbench element icon.
		 */
		public Image getImage(Object obj) {
			return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_ELEMENT);
		}
	}

	
	/**
	 * Loads the member list of the chosen dataset from the selected server into memberslist. It
	 * touches widgets, so it must run on the UI thread.
	 */
	private class loadList implements IRunnableWithProgress{
		
		public loadList() {
		}
		/*
		 * (non-Javadoc)
		 * @see org.eclipse.jface.operation.IRunnableWithProgress#run(org.eclipse.core.runtime.IProgressMonitor)
		 */
		
		public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
			monitor.beginTask(Messages.ImportListingPage_59, IProgressMonitor.UNKNOWN);
			// A negative index means no server is selected, and nothing is fetched then.
			int sel = serverid.getSelectionIndex();
				String DSN = getDSN();
			DebugMessage message = null;
			ServerElement element = ServerList.getInstance().getServer(serverid.getText());
			if (sel >= 0) {
				if (DSN != null && DSN.length() > 0) {
					if (connection == null) {
						connection = new FileConnection(element);
					} else {
						// A connection to a different server is disposed and replaced, so it is
						// never reused across servers.
						if (!connection.getServer().equals(element)) {
							connection.dispose();
                            connection = new FileConnection(element);
						}
					}
					try {
						connection.connect(true);
						CVMO cvmo = connection.getMembers(DSN);
						if (cvmo == null) {
							ErrorMessage(Messages.ImportListingPage_60);
						} else {
							try {
								message = cvmo.getMessage(1);
								// Only a first message with ID 28 is read as a ProtsymMessage
								// carrying members, and its members replace the list. Any other ID
								// is reported with the connection's error text.
								if (message.getMessageID() == 28) {
									memberslist.clear();
									for (MemberInfo member : ((ProtsymMessage) message).getMembers()) {
										memberslist.add(new Member((ProtsymMessage) message, member));
									}
									// Disconnect happens only on the success path.
									connection.disconnect();
								} else {
									String text = String.format(Messages.ImportListingPage_61, DSN, IConstants.LINEFEED, connection.getErrorText());
									ErrorMessage(text);
								}
							} catch (Exception e) {
								Logger.loggit(e);
							}
						}
					} catch (Exception e) {
						Logger.loggit(e);
						ErrorMessage(Messages.ImportListingPage_62 + IConstants.LINEFEED + connection.getErrorText(), e);
					}
				}
			}
			// The viewer and buttons are refreshed on every path, including when nothing was
			// fetched.
			monitor.done();
			viewer.refresh();
			getWizard().getContainer().updateButtons();
		}
	}

	/**
	 * Always valid here; the real checks live in isPageComplete.
	 */
	protected boolean validateSourceGroup() {
		return true;
	}

	public boolean cancel() {
		// Cancelling also saves the choices, so they are kept for the next run.
		saveWidgetValues();
		return true;
	}
	
	public void dispose(){
		if (connection != null){
			connection.dispose();
		}
		super.dispose();
	}

	/**
	 *	Return whether or not the receiver should allow the user to finish the wizard.
	 *
	 *	@return boolean
	 */
	
	public boolean isPageComplete() {
		setErrorMessage(null);	// should not initially have error message
		int count = 0;
		// The buttons are re-enabled first so each failing branch below disables only the ones
		// that do not apply.
		if (refresh.isEnabled() == false) {
			refresh.setEnabled(true);
			selectall.setEnabled(true);
			deselectall.setEnabled(true);
		}
		if (this.isCurrentPage()) {
			DSN = getDSN();
			if (DSN == null || DSN.length() == 0) {
				setErrorMessage(Messages.ImportListingPage_63);
				refresh.setEnabled(false);
				selectall.setEnabled(false);
				deselectall.setEnabled(false);
				return false;
			} else {
				// The server is re-resolved from the combo text on every check, so finish always
				// gets the currently shown server.
				server = ServerList.getInstance().getFileServer(serverid.getText());
				if (memberslist == null || memberslist.size() == 0) {
					setErrorMessage(Messages.ImportListingPage_64);
					selectall.setEnabled(false);
					deselectall.setEnabled(false);
					return false;
				} else {
					selectall.setEnabled(memberslist.size() > 0);
					count = viewer.getCheckedElements().length;
					if (count < 1) {
						deselectall.setEnabled(false);
						setErrorMessage(Messages.ImportListingPage_65);
						return false;
					} else {
						deselectall.setEnabled(true);
						IContainer container = this.getSpecifiedContainer();
						IProject target = container == null ? null : container.getProject();
						if (target == null) {
							setErrorMessage(Messages.ImportListingPage_66);
							return false;
						} else {
							// The same message is used for a missing project and a missing
							// session.
							session = Debug.getInstance().getSession(target);
							if (session == null) {
								setErrorMessage(Messages.ImportListingPage_66);
								return false;
							}
						}
					}
				}
			}
		} else {
			return false;
		}
		// All local checks passed, so the superclass decides the final result.
		return super.isPageComplete();
	}
}
