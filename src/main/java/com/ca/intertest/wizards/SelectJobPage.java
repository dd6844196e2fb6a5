/*
 * Lists the jobs waiting in a chosen server's queue and hands the selected job to a batch debug
 * session. createControl builds a server combo, a seven-column job table and a session combo.
 * Choosing a server calls refreshQueue, which sends a ListQueueMessage over a new BatchConnection
 * and parses each fixed-width entry into a BatchLinkRow held by rowData. isPageComplete
 * re-validates the page on every call, and on its first call it runs the refresh for a server that
 * createServersGroup picked automatically. submitJob, which is public and not called within this
 * class, resolves or creates the session, stores the job's token and file server on it, and sends
 * the submit request together with monitor and dataset messages.
 */
package com.ca.intertest.wizards;

import com.ca.intertest.IntertestPlugin;
import com.ca.intertest.common.Logger;
import com.ca.intertest.common.Messages;
import com.ca.intertest.common.ResourceProperty;
import com.ca.intertest.debug.CVMI;
import com.ca.intertest.debug.CVMO;
import com.ca.intertest.debug.Debug;
import com.ca.intertest.debug.MonitorMessage;
import com.ca.intertest.debug.StatusMessage;
import com.ca.intertest.debug.debugBatchSession;
import com.ca.intertest.debug.debugEvent;
import com.ca.intertest.debug.debugFile;
import com.ca.intertest.debug.debugSession;
import com.ca.intertest.server.BatchConnection;
import com.ca.intertest.server.FileServer;
import com.ca.intertest.server.ServerList;
import com.ca.intertest.tools.BlsEnqMessage;
import com.ca.intertest.tools.DebugMessage;
import com.ca.intertest.tools.GDSNMessage;
import com.ca.intertest.tools.HexUtil;
import com.ca.intertest.tools.ListQueueMessage;
import com.ca.intertest.tools.QueueListMessage;
import com.ca.testingtools.common.TTException;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

/**
 * A wizard page that allows the user to select a job from a server's queue
 * and associate the job with a batch session.
 * Contains a list of servers, a table of the jobs queued on the selected server,
 * and a list of batch sessions that are available to associate the job with.
 * If no existing session is chosen, the Project Creation wizard is launched
 * to create one.
 *
 * @see SelectJobWizard
 * 
 */
public class SelectJobPage extends WizardPage implements SelectionListener, ISelectionChangedListener {
	
	static String cacopyright = "Copyright © 2016 Example Vendor";

	/**
	 * Entry 0 is a fixed message meaning "create a new session"; entry n (n >= 1) corresponds to
	 * sessions.get(n - 1).
	 */
	private Combo sessionslist;

	/**
	 * Kept in the same order as sessionslist but shifted by one, because the combo has the extra
	 * first entry.
	 */
	private ArrayList<debugBatchSession> sessions;

	private Combo servers;

	/**
	 * Read once in createControl; createServersGroup fills the combo from it and findCorrectServer
	 * scans it for a matching host.
	 */
	private ArrayList<FileServer> serverlist;

	
	// Error message from supporting job in a queue.
	private String errorText = null;

	// The server that was successfully communicated with
	// Otherwise null
	private FileServer server = null;

	/**
	 * Source of the sessions offered in the session combo, and used to find the session for a
	 * newly created project.
	 */
	private Debug debug = Debug.getInstance();

	// Help ID for this dialog
	private final String CONTEXT_HELP_ID = "com.ca.intertest.selectJobPage"; //$NON-NLS-1$
	/**
	 * Set in createControl; its container is asked to update the buttons whenever the job
	 * selection changes.
	 */
	private SelectJobWizard wizard;
	private IDialogSettings settings;



	  private TableViewer tableViewer;
	  private Table table;
	  private Group group;
	  private GridData gridData;
	  /**
	   * Acts as both content provider and input of the table; validation, sorting and refreshQueue
	   * all read or replace its row list.
	   */
	  private BatchLinkData rowData;
	  
	  // Flag used to refresh the table automatically the first time the page is checked.
	  private boolean autoRefresh = false;
	  /**
	   * Holds the status text produced during the automatic first refresh, in place of a dialog;
	   * isPageComplete shows it as the error, and a new server selection clears it.
	   */
	  private String autoRefreshError = null;
	  
	  /**
	   * Set by selectionChanged from the table selection, and cleared by submitJob when
	   * getSelectedJob yields no usable job.
	   */
	  private boolean isJobSelected = false;
	  
		/**
		 * Number of text lines that the table's height hint is sized for in createTable.
		 */
		private static final int SCROLL_LINES = 5;

		/**
		 * Key under which each TableColumn stores its own index, so reSize can map a column back
		 * to its entry in width.
		 */
		static final String COL_WIDTH = "column_width";
		
		// The following fields hold indexes into the columnNames array.
		private final int JOBNAME		= 0;
		private final int STEPNAME 		= 1;
		private final int PROGRAM 		= 2;
		private final int OWNER			= 3;
		private final int USERID		= 4;
		private final int TRANSACTION	= 5;
		private final int SYSID			= 6;

		/**
		 * Column order applied by reSize; it matches the creation order, so the columns display in
		 * index order.
		 */
		protected int[] order = new int[] { JOBNAME, STEPNAME, PROGRAM, OWNER, USERID, TRANSACTION, SYSID};
		/**
		 * Column widths in characters; checkWidth multiplies each one by the pixel width of 'W',
		 * so 15 characters at 8 pixels become 120 pixels.
		 */
		protected int[] COLUMN_WIDTHS = new int[] { 15, 15, 15, 15, 15, 15, 15 };
		/**
		 * Pixel widths, null until checkWidth runs; createTable and reSize both index into it, so
		 * checkWidth must run before either of them.
		 */
		protected int[] width = null;
		
		private final String JOBNAME_COLUMN = Messages.SchedulingPage_5;
		private final String STEPNAME_COLUMN = Messages.SelectJobPage_30;
		private final String PROGRAM_COLUMN = Messages.SchedulingPage_6;
		private final String OWNER_COLUMN = Messages.SelectJobPage_31;
		private final String USERID_COLUMN = Messages.SchedulingPage_95;
		private final String TRANSACTION_COLUMN = Messages.SchedulingPage_96;
		private final String SYSID_COLUMN = Messages.SelectJobPage_36;
			
		/**
		 * Header texts indexed by the column constants above; also given to the viewer as its
		 * column properties.
		 */
		private String[] columnNames = new String[] {
				JOBNAME_COLUMN, STEPNAME_COLUMN, PROGRAM_COLUMN, 
				OWNER_COLUMN, USERID_COLUMN, TRANSACTION_COLUMN,
				SYSID_COLUMN
		};


	/**
	 * Constructor - Creates a SelectJobPage with the given name.
	 * @param pageName
	 */
	protected SelectJobPage(String pageName) {
		super(pageName);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createControl(Composite parent) {

		// The page only works inside a SelectJobWizard; any other wizard makes this cast throw a
		// ClassCastException.
		wizard = (SelectJobWizard) getWizard();
		settings = wizard.getDialogSettings();
		
		Composite control = new Composite(parent, SWT.NONE);
		setControl(control);
		// Must run before createTable, which reads width; it measures the font of the new
		// composite.
		checkWidth(control);
		
		GridLayout gridLayout = new GridLayout(1, true);
		control.setLayout(gridLayout);
	    
		// Get the list of available servers.
		serverlist = ServerList.getInstance().getFileServers();
		
		// Create components for the GUI.
	    createServersGroup(control);
	    // The order of these calls matters: createColumnSorter needs the table columns to exist,
	    // and createServersGroup must run first because it decides autoRefresh.
	    createTable(control);
	    createColumnSorter();
	    createSessionGroup(control);
		servers.forceFocus();
		
		// Register for events.
		servers.addSelectionListener(this);
		// Both combos report to the same widgetSelected method; only a change on the server combo
		// triggers a queue refresh.
		sessionslist.addSelectionListener(this);
		
		// Add a title.
		setTitle(Messages.SelectJobPage_32);
		
		// Add some help.
	    PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, CONTEXT_HELP_ID);
	}

	/**
	 * Creates the drop-down list of queue servers, populated with servers
	 * from the list of available servers.
	 * @param parent
	 */
    private void createServersGroup(Composite parent) {
    	
        // Create a group 
        group = new Group(parent, SWT.SHADOW_ETCHED_IN);
        group.setLayout(new GridLayout(1, true));
        group.setText(Messages.SchedulingPage_10);

        // Every configured server is listed, whatever its status; only the auto-selection below
        // looks at availability.
        servers = new Combo(group, SWT.BORDER | SWT.DROP_DOWN | SWT.READ_ONLY );
        
        // Indexes stay -1 unless a matching server is found; numAvailable counts the servers whose
        // status text is "Available".
        int defaultIndex = -1;
        int availableIndex = -1;
        int numAvailable = 0;
        
       	// Load the comboboxes with strings.
       	for (FileServer item : serverlist) {
       		servers.add(item.getName());
       		// Only available servers can become the auto-selected default or the single-available
       		// choice.
       		if( item.getStatusText().equalsIgnoreCase("Available")) {
       			numAvailable++;
       			// availableIndex is recorded only when the first available server is not the
       			// default one; with A (available, default) and B (available), defaultIndex is 0
       			// and availableIndex stays -1.
       			if( item.isDefaultserver() ) {
       				defaultIndex = servers.indexOf(item.getName());
       			} else if( numAvailable == 1 ) {
       				availableIndex = servers.indexOf(item.getName());
       			}
       		}
       	}		
       	
       	// Order of preference: the available default server, then the only listed server whatever
       	// its status, then the only available server, and otherwise no selection.
       	if( defaultIndex >= 0 ) {
       		// Select default.
       		servers.select(defaultIndex);
       		autoRefresh = true;
       	} else if( servers.getItemCount() == 1) {
       		// Select the one we've got.
       		servers.select(0);
       		autoRefresh = true;
       		// The single listed server is also marked as the default on its ServerList entry, even
       		// if its status is not "Available".
       		ServerList.getInstance().getServer(servers.getItem(0)).setDefaultserver(true);
       	} else if( numAvailable == 1 ) {
       		// Select the only one we have.
       		servers.select(availableIndex);
       	    autoRefresh = true;
       	} else {
       		// Nothing is selected and autoRefresh stays false, so isPageComplete reports the
       		// missing selection instead of querying a server.
       		servers.select(-1);
       		autoRefresh = false;
       	}
    }

    private void createTable(Composite parent) {
    
    	// Multiple rows can be selected, but getSelectedJob only uses the first selected row.
    	tableViewer = new TableViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);

    	table = tableViewer.getTable();
        int[] styles = new int[] { SWT.LEFT, 
        						   SWT.LEFT, 
        		                   SWT.LEFT, 
        						   SWT.LEFT, 
		                           SWT.LEFT, 
		                           SWT.LEFT,
		                           SWT.LEFT
        };

    	// Each index is matched to its constant; every label provider casts the element to
    	// BatchLinkRow, so the content provider must supply only rows of that type.
    	for( int columnIndex = 0; columnIndex < columnNames.length; columnIndex++ ) {
            TableViewerColumn column = new TableViewerColumn(tableViewer, styles[columnIndex]);
	    	
            switch( columnIndex ) {
	    	
	    	case JOBNAME: // JOBNAME
	            column.setLabelProvider(new ColumnLabelProvider() {
	                  public String getText(Object element) {
	                    BatchLinkRow row = (BatchLinkRow) element;
	                    return row.getJobname();
	                  }
	            });
	            // Pixel widths come from width, which checkWidth filled before this method was
	            // called.
	            column.getColumn().setWidth(width[0]);
	    		break;

	    	case STEPNAME: // STEPNAME
	            column.setLabelProvider(new ColumnLabelProvider() {
		                  public String getText(Object element) {
		                    BatchLinkRow row = (BatchLinkRow) element;
		                    return row.getStepname();
		                  }
	            });
	            column.getColumn().setWidth(width[1]);
				break;

	    	case PROGRAM: // PROGRAM
	            column.setLabelProvider(new ColumnLabelProvider() {
		                  public String getText(Object element) {
		                    BatchLinkRow row = (BatchLinkRow) element;
		                    return row.getProgram();
		                  }
	            });
	            column.getColumn().setWidth(width[1]);
				break;

	    	case OWNER: // OWNER
	            column.setLabelProvider(new ColumnLabelProvider() {
		                  public String getText(Object element) {
		                    BatchLinkRow row = (BatchLinkRow) element;
		                    return row.getOwner();
		                  }
	            });
	            column.getColumn().setWidth(width[3]);
				break;

	    	case USERID: // USERID
	            column.setLabelProvider(new ColumnLabelProvider() {
		                  public String getText(Object element) {
		                    BatchLinkRow row = (BatchLinkRow) element;
		                    return row.getImsUserId();
		                  }
	            });
	            column.getColumn().setWidth(width[4]);
				break;

	    	case TRANSACTION: // TRANSACTION
	            column.setLabelProvider(new ColumnLabelProvider() {
		                  public String getText(Object element) {
		                    BatchLinkRow row = (BatchLinkRow) element;
		                    return row.getImsTransaction();
		                  }
	            });
	            column.getColumn().setWidth(width[5]);
				break;

	    	case SYSID: // SYSID
	            column.setLabelProvider(new ColumnLabelProvider() {
		                  public String getText(Object element) {
		                    BatchLinkRow row = (BatchLinkRow) element;
		                    return row.getSystemId();
		                  }
	            });
	            column.getColumn().setWidth(width[6]);
				break;
				
			default:
				break;
	    	}
	    	
	        column.getColumn().setText(columnNames[columnIndex]);
	        column.getColumn().setResizable(true);
	        // The stored index lets reSize look up this column's width later, whatever the display
	        // order.
	        column.getColumn().setData(COL_WIDTH, columnIndex);
	        // Columns cannot be dragged, so the display order stays the one applied by reSize.
	        column.getColumn().setMoveable(false);
    	}

		gridData = new GridData(GridData.FILL_BOTH);
		gridData.grabExcessVerticalSpace = true;
		gridData.grabExcessHorizontalSpace = false;
	    table.setLayoutData(gridData);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
	   	table.setFont(JFaceResources.getTextFont());

	   	Control control = tableViewer.getControl();
		// The viewer's control is the same Table widget, so this GridData replaces the one set
		// above; its height hint limits the table to SCROLL_LINES rows.
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 2);
		GC gc = new GC(control);
		// Height of one text line in the current font; at 15 pixels, the height passed to
		// computeSize is 15 * 5 = 75.
		int height = gc.stringExtent("W").y; //$NON-NLS-1$
		// The GC holds a native resource, so it is disposed as soon as the measurement is taken.
		gc.dispose();
		Point size = control.computeSize(SWT.DEFAULT, height * SCROLL_LINES);
		control.setSize(size);
		gridData.heightHint = size.y;
		control.setLayoutData(gridData);
		rowData = new BatchLinkData();
        // rowData supplies the rows both as content provider and as input, so refreshQueue only
        // needs to replace its row list and reset the input.
        tableViewer.setContentProvider(rowData);      
	    
	    tableViewer.setColumnProperties(columnNames);      
	    setControl(tableViewer.getControl());
	    
	    // Table selection changes drive isJobSelected and the wizard's button state through
	    // selectionChanged.
	    tableViewer.addSelectionChangedListener(this);
	    
	    tableViewer.setInput(rowData);
	 }

    /**
	 * Creates the drop-down list of available sessions.
	 * @param parent
	 */
    private void createSessionGroup(Composite parent) {
        
        // The group field is reused here, so after createControl it refers to the session group.
        group = new Group(parent, SWT.SHADOW_ETCHED_IN);
        group.setLayout(new GridLayout(1,true));
        group.setText(Messages.SelectJobPage_3);
        
         sessionslist = new Combo(group, SWT.READ_ONLY );
         gridData = new GridData(SWT.FILL, SWT.NONE, true, true);
         sessionslist.setLayoutData(gridData);
    
         // Get the list of available sessions.
         sessions = new ArrayList<debugBatchSession>();

         // Load the comboboxes with strings.
       	sessionslist.add(Messages.SelectJobPage_4);
       	// Only batch sessions that are not already debugging are offered; each one is appended to
       	// sessions in the same order as the combo, keeping the offset of one.
       	for( debugSession item : debug.getSessions() ) {
       		if( item.isBatch() && ! item.isDebugging() ) {
       			sessionslist.add(item.getName());
       			sessions.add( (debugBatchSession) item);
       		}	
       	}		
       	
       	// The first entry is the default.
       	sessionslist.select(0);
       	sessionslist.setSelection(new Point(0,1));
       	}
    
    // Causes the viewer to resize itself based on the column widths.
    public void reSize() {

    	// Returns quietly when createTable has not run yet or the table is gone.
    	if( tableViewer == null ) return;

    	Table tab = tableViewer.getTable();
    	if( tab == null || tab.isDisposed() ) return;

    	// Reapplies the fixed order, then restores each column's width through the index stored
    	// under COL_WIDTH; width must already be set.
    	tab.setColumnOrder(order);
    	for( TableColumn column : tab.getColumns() ) {
    		Integer colid = (Integer) column.getData(COL_WIDTH);
    		column.setWidth(width[colid.intValue()]);
    	}
    	
    	return;
    }

	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.IWizardPage#isPageComplete()
	 */
	@Override
	public boolean isPageComplete() {

		// Let's not get ahead of ourselves.
		for( int type : new int[] {IMessageProvider.ERROR, 
				IMessageProvider.WARNING,
				IMessageProvider.INFORMATION}) {
			// Clears every message kind first, so only the outcome of this pass is shown.
			setMessage( null, type);
		}
		
		// Are we coming here first time?
		if( autoRefresh ) {
			// Refresh the job queue 
			autoRefreshError = null;
			// On the first call after an automatic server selection the page runs the query
			// itself; autoRefresh is still true during refreshQueue, so status messages go into
			// autoRefreshError instead of dialogs. Clearing the flag afterwards makes later calls
			// only re-validate.
			refreshQueue();
			autoRefresh = false;
		}
		
		// The checks run in order, and the first one that fails sets the error and blocks
		// completion.
		if( servers.getItemCount() < 1 ) {
			setErrorMessage(Messages.SelectJobPage_5);
			return false;
		}
		
		if( servers.getSelectionIndex() == -1 ) {
			setErrorMessage(Messages.SelectJobPage_6);
			return false;
		}

		if( autoRefreshError != null ) {
			setErrorMessage(autoRefreshError);
			return false;
		}
		
		// A null or empty row list means the queue held no usable jobs.
		if( rowData.getRowlist() == null || rowData.getRowlist().size() < 1 ) { 
			setErrorMessage(Messages.SelectJobPage_7);
			return false;
		}
		
		// Check for a job selection.
		if( ! isJobSelected ) {
			setErrorMessage(Messages.SelectJobPage_8);
			return false;
		}
		
		// Enable session list.
		sessionslist.setEnabled(true);
		
		// A return of -1 means nothing is selected in the session combo.
		if(sessionslist.getSelectionIndex() == -1 ) {
			setErrorMessage(Messages.SelectJobPage_9);
			return false;
		}
		
		debugBatchSession session = getSelectedSession();
		
		// Entry 0 yields no session; the page is still complete, with a warning, and submitJob
		// then launches the project creation wizard.
		if( session == null ) {
			setMessage(Messages.SelectJobPage_10,
					IMessageProvider.WARNING );
			return true;
		}
			
		// A session with no monitored files, or with an empty dataset list below, only earns a
		// warning and still lets the page complete.
		if( session.getMonitored(true).size() < 1 ) {
			setMessage(Messages.SelectJobPage_11,
					IMessageProvider.WARNING );
			return true;
		}
		
		if( session.getProtsymlist().size() == 0 ) {
			setMessage(Messages.SelectJobPage_12,
					IMessageProvider.WARNING );
			return true;
		}
		
		// Reached only when a real session has both monitored files and datasets; WizardPage's own
		// completion flag decides the result.
		return super.isPageComplete();
	}
	
	// Returns the debugBatchSession associated with the selected session.
	private  debugBatchSession getSelectedSession() {
		int ix = sessionslist.getSelectionIndex();
		// Both -1 (no selection) and 0 (the "new session" entry) return null; an index of 2 maps
		// to sessions.get(1).
		if( ix <= 0 ) return null; // The first item has no session of its own.
   		return sessions.get(ix-1);
	}

	/**
	 * Obtains a list of supporting job from the IMS server's queue.
	 */
	private void refreshQueue() {
	
		// Does nothing when no server is selected.
		setErrorMessage(null);
		int ix = servers.getSelectionIndex();
		if( ix < 0 ) return;
		
		String name = servers.getItem(ix);
		// The looked-up server is stored in the field, and getSelectedJob, findCorrectServer and
		// submitJob all use it later.
		server = ServerList.getInstance().getFileServer(name);
		
		if (server == null) {
	     showError(Messages.SelectJobPage_13);
	     return;
		}
		
	   try {
	   	// A disabled server, or a failure while checking it, is reported through the server
	   	// object, and the table is left untouched.
	   	if( !server.isEnabled(false)) {
	   		server.reportCavhconfError(false);
	   		return;
	   	} 
	   } catch (TTException e) {
	   	server.reportCavhconfError(false,e);
	   	return;
	   }
		
	   // Old rows are cleared before the query, so a failed or empty query leaves an empty table.
	   if(rowData.getRowlist() != null)
		   rowData.getRowlist().clear();
		
       ListQueueMessage queue = new ListQueueMessage();

       setMessage(Messages.SelectJobPage_14,
    		   IMessageProvider.INFORMATION );

       // Each refresh uses a new connection and disconnects before it inspects the response.
       BatchConnection connection = new BatchConnection(server);
       try {
         // Must always reconnect with the server for each interaction.
         connection.connect(true);

         queue.setUserid(server.getUser());

         int status = 0;
         CVMO cvmo = null;
         CVMI cvmi = new CVMI();

         cvmi.addMessage(queue);
         setMessage(Messages.SelectJobPage_15,
        		 IMessageProvider.INFORMATION ); 
         cvmo = connection.process(cvmi);

         // The error level and text are captured before disconnecting; they are only shown when no
         // response came back.
         status = (short) connection.getErrorLevel();
         errorText = connection.getErrorMessage();
         connection.disconnect();

         if (cvmo == null) {
        	 showError(String.format(Messages.SelectJobPage_16, status, errorText));
           return;
         }

         ArrayList<BatchLinkRow> jobList = new ArrayList<BatchLinkRow>();
         
         // Check response message received.
         DebugMessage msg = cvmo.getMessage(1);
         // The reply is judged by the message at index 1: a StatusMessage is an error report, and
         // a QueueListMessage carries the queue entries.
         if (msg instanceof StatusMessage) {
           StatusMessage statusmsg = (StatusMessage) msg;
           status = statusmsg.getStatus();
           // A status below 8 is shown as a warning and 8 or more as an error, so status 4 warns
           // and status 12 errors. During the automatic refresh the text is stored instead of
           // shown.
           if (status < 8) {
           	if( autoRefresh )
           		autoRefreshError = statusmsg.getMessage();
           	else
           		showWarning(statusmsg.getMessage());
           } else {
        	   if( autoRefresh )
        		   autoRefreshError = Messages.SelectJobPage_17 + statusmsg.getMessage();
        	   else
        		   showError(Messages.SelectJobPage_17 + statusmsg.getMessage());
             
           }

         } else if (msg instanceof QueueListMessage ) {
           QueueListMessage queuelist = (QueueListMessage) msg;
           status = queuelist.getResult();

               errorText = Messages.SelectJobPage_18;
               String[] entrylist = queuelist.getEntries();
               for (String item : entrylist) {
                 // Entries are fixed-width: job name at 0-8, step name at 8-16, owner at 16-24,
                 // the session token at 24-48 (read by submitJob) and program at 48-56. An entry
                 // shorter than 56 characters throws, and the catch below turns that into an error
                 // dialog.
                 String jobname = item.substring(0, 8);
                 String stepname = item.substring( 8,16);
                 String owner = item.substring(16,24);
                 String program = item.substring(48,56);
                 String imsUsr = "        ";
                 String imsTrx = "        ";
                 String ipName = null;
                 String sysId = null;
                 
                 // Optional trailing fields depend on the length: a 90-character entry adds the
                 // user at 67-75 and the transaction at 75-83 but keeps ipName and sysId null,
                 // while an entry of 115 or more characters also carries them at 99-107 and
                 // 107-115.
                 if (item.length() >= 83) {
                   imsUsr = item.substring(67,75);
                   imsTrx = item.substring(75,83);
                   // If new format entry then ip port is not null.
                   if (item.length() >= 107) {
                     ipName = item.substring(99,107);
                     sysId = item.substring(107,115);
                   }
                 }
                 
									
                 // A field whose first byte is zero counts as empty and is replaced by eight
                 // blanks.
                 byte testForNullChars[] = imsUsr.getBytes();
                 if( imsUsr == null || testForNullChars[0] == 0)
									imsUsr = "        ";

                 testForNullChars = imsTrx.getBytes();
                 if( imsTrx == null || testForNullChars[0] == 0)
									imsTrx = "        ";
									
                 // A missing or empty host name falls back to the current server's host, so
                 // getSelectedJob then treats the row as belonging to this server.
                 if( ipName == null || ipName.getBytes()[0] == 0)
									ipName = server.getHostname();

                 if( sysId == null || sysId.getBytes()[0] == 0)
									sysId = "        ";

                 // The row keeps the whole raw entry, because submitJob later cuts the job name,
                 // step name and token out of it.
                 BatchLinkRow rw = new BatchLinkRow(jobname, stepname, program, owner, imsUsr,
														imsTrx, ipName, sysId, item);

                 jobList.add(rw);

               }

               // The row list is replaced only when entries exist; otherwise the list cleared
               // above stays in place.
               if (entrylist.length > 0)
            	 	 rowData.setRowlist(jobList);

           tableViewer.setInput(rowData);           
           // Reapplies the current header sort to the new rows; with no sort column set, nothing
           // is sorted.
           sortOnColumn(table.getSortColumn());
       

         } else {
        	 showError(Messages.SelectJobPage_20);
         }
       } catch (Exception e) {
         // Any exception, including substring failures on short entries, is logged and reported as
         // a single error.
         Logger.loggit(e);
         showError(Messages.SelectJobPage_21);
       }
       // Removes the progress message set at the start.
       setMessage(null,
           IMessageProvider.INFORMATION ); 
     }

	public boolean submitJob() {
		
		// getSelectedJob can replace the server field through findCorrectServer, so everything
		// below uses the server that matches the job's host.
		String selection = getSelectedJob();
		
		// No usable job also clears isJobSelected, so the page stays incomplete until a row is
		// selected again.
		if( selection == null) {
			isJobSelected = false;
			return false;
		}
		
		// Get the selected session.
		debugBatchSession session = null;
		// A missing selection (-1) is treated like entry 0, so a new session is created.
		int ix = sessionslist.getSelectionIndex();
		
		// Must create a session.
		if (ix < 0) ix = 0;
		
		if( ix == 0) {
			// Have the user define and create a project.
			// Launch the Project creation wizard.
			projectBatch wizard = new projectBatch();
			IWorkbench workbench = PlatformUI.getWorkbench();
			// The wizard's default project name is built from the job name (characters 0-8) and
			// the step name (characters 8-16).
			String jobname = selection.substring(0, 8);
			String stepname = selection.substring(8, 16);
			String name = String.format(Messages.SelectJobPage_22, jobname, stepname);
			wizard.init(workbench, server.getName(), name);
			Shell shell=workbench.getActiveWorkbenchWindow().getShell();
			IntertestWizardDialog dialog = new IntertestWizardDialog(shell, wizard);
			dialog.create();
			ProjectCreationPage page = (ProjectCreationPage) wizard.getPage(ProjectCreationPage.PAGE_NAME);
            	// Blocks until the dialog closes; a cancel returns false without changing any
            	// session.
            	int result = dialog.open();
			if( result != WizardDialog.OK ) return false;

        	// The page was fetched before open, and the project it created is read after the
        	// dialog closes; debug must by then hold a session for that project.
        	IProject project = page.getProject();
			
			// Should exist by this time.
			session = (debugBatchSession) debug.getSession(project);
		} else
			session = sessions.get(ix - 1);
		
		// It is important to set up the session token from the job.
		
		String sToken = selection.substring(24,48);
		
		// The 24 characters at offsets 24-48 of the entry are converted by HexUtil into the
		// session's token.
		session.setSToken(HexUtil.HextoBytes(sToken));
		// The session's file server is replaced when it has none or when its name differs,
		// ignoring case, from the server in use.
		if( session.getFileServer() == null ||
				! server.getName().equalsIgnoreCase(session.getFileServer().getName()))
			session.setFileServer(server);

		// Send submit job message, including monitor and protsym messages.

	  ListQueueMessage queue = new ListQueueMessage();

	  // A new connection is used for the submit, and it is disconnected on every return path
	  // below.
	  BatchConnection connection = new BatchConnection(server);
	  try {
        // Must always reconnect with the server for each interaction.
        connection.connect(true);

	    setMessage(Messages.SelectJobPage_23,
	    		IMessageProvider.INFORMATION); 

	    CVMI cvmi = new CVMI();
		
        // Set port of interest
		queue.setPort(IntertestPlugin.getDefault().getServerPort());

		// The request carries the session's UID, the server user and the whole raw entry as the
		// selection.
		queue.setUID(session.getUID());
        queue.setUserid(server.getUser());

	    queue.setSelection(selection);
	    ResourceProperty store = session.getStore();
	    errorText = null;

	    // Current session will be a PL/I.
	    if( store.getBoolean("PL/I") ) { //$NON-NLS-1$
	      // The PL/I setting on the session store chooses the sub-message ID of the queue message.
	      queue.setSubmessageID((short) 0x0001);
	    }
	    
		// Send GDSNMessage
		String endevorfile = store.getString("protsymEndevor"); //$NON-NLS-1$

        // Message order in the request is fixed: the queue message first, then one MonitorMessage
        // per monitored file, then one GDSNMessage per dataset.
        cvmi.addMessage(queue);

        for (debugFile file : session.getMonitored(true)) {
          cvmi.addMessage(new MonitorMessage(file));
        }

        for( String item : session.getProtsymlist()) {
        	GDSNMessage msg = new GDSNMessage();
		msg.setDSName(item);
               // Only the dataset equal to the store's protsymEndevor value gets a sub-message ID,
               // chosen by the settingsForceASM setting.
               if( item.equals(endevorfile)) {
        	// Is ASM specified.
        	if( store.getBoolean("settingsForceASM") ) //$NON-NLS-1$
        		msg.setSubmessageID((short) 0x0101);
        	else
        		msg.setSubmessageID((short) 0x0001);
               }
               cvmi.addMessage(msg);
      		}

        // Mark the session as debugging before processing the request.
        session.setDebug();
        // The session is marked as debugging before the request goes out; every failure path
        // undoes it, and while it holds, createSessionGroup no longer offers the session.
        CVMO cvmo = connection.process(cvmi);
        // A non-zero error level or a missing response counts as failure, shows the connection's
        // level and text, and resets the session.
        if( connection.getErrorLevel() != 0 ||
        	cvmo == null) {
             session.resetDebug();
          	showError(String.format(Messages.SelectJobPage_24, 
        			  connection.getErrorLevel(), connection.getErrorMessage()));  
           connection.disconnect();
           return false;
         }
        
        errorText = Messages.SelectJobPage_25;

        debugEvent event = new debugEvent(cvmi, null);
        // Listeners receive the request that was sent, not the server's response.
        session.fireDebugMessageListeners(event);


        connection.disconnect();
        
      } catch (Exception e) {
          Logger.loggit(e);
          // The reset only happens if setDebug was reached, since the exception may come earlier.
          if( session.isDebugging() )
              session.resetDebug();
          connection.disconnect();
          showError(Messages.SelectJobPage_26);
          return false;
        }
        

	  // Success means the request was sent and the error level was zero; the response content
	  // itself is not inspected.
	  return true;
	}
	 
	  /**
	   * Records the text in errorText as well as showing it in a modal dialog titled with the
	   * wizard's window title.
	   */
	  private void showError(String message) {
	    errorText = message;
	    MessageDialog.openError(getShell(), getWizard().getWindowTitle(), message);
	  }
	  
	  /**
	   * Same as showError, but with a warning dialog.
	   */
	  private void showWarning(String message) {
		    errorText = message;
		    MessageDialog.openWarning(getShell(), getWizard().getWindowTitle(), message);
	  }
	
	  /**
	   * Same as showError, but with an information dialog.
	   */
	  private void showInformation(String message) {
		    errorText = message;
		    MessageDialog.openInformation(getShell(), getWizard().getWindowTitle(), message);
	  }
	  
	  // Interface methods for handling click events in the Eclipse form.
	  public void widgetDefaultSelected(SelectionEvent event) {};
	  
	  // ----------------------------------------------
	  // Called when the combo box selection is changed
	  // ----------------------------------------------
	  public void widgetSelected (SelectionEvent event) {

	  	    // Only the server combo refreshes the queue, and by then autoRefresh is false, so
	  	    // problems appear as dialogs. Any combo change then lets the wizard re-evaluate its
	  	    // buttons.
	  	    if( servers.equals(event.widget) ) {
	  		    autoRefreshError = null;
	  		    refreshQueue();
	  	    }

	  	    (getWizard()).getContainer().updateButtons();
	  }

	  // Returns the selected job.
	  private String getSelectedJob() {
		  
		  String jobSelected = null;

		  // Only the first selected row is used, even though the table allows several.
		  ISelection selection = tableViewer.getSelection();
		  Object[] objs = ((IStructuredSelection) selection).toArray();
		  int cnt = objs.length;
		  if( cnt > 0 ) {
			  BatchLinkRow rw = (BatchLinkRow) objs[0];
		      jobSelected = rw.getSelection();
		      String ipName = rw.getIpName().trim();
		      String sysId = rw.getSystemId().trim();
		      
		      // Host names are compared by their resolved addresses; on a mismatch,
		      // findCorrectServer must switch to another server, or no job is returned.
		      if( ! sameIPaddress(server.getHostname(),ipName)) {
		    	  // The connection's ipname must match the specified server, or
		    	  // we are out of luck.
		    	  
		    	  boolean serverFound = findCorrectServer(ipName,sysId);
		    	  if( ! serverFound )
		    		  jobSelected = null;
		      }
              
		  }
		  
		  return jobSelected;
	  }

	  // Loop through the list of known servers, looking for this ipName.
	  // If not found, send an ENQ to the current server to obtain a port, then
	  // add this server to the list of servers.
	  private boolean findCorrectServer(String ipName, String sysId) {
		  
		  // Returns true once the server field points at a server for ipName, either an existing
		  // one or one created from the ENQ reply.
		  boolean serverFound = false; 
		  
		  // Try to find the correct server based on the ipname.
		  for( int i = 0; ! serverFound && i < serverlist.size(); i++) {
			  FileServer srvr = serverlist.get(i);
			  if( srvr.getStatusText().equalsIgnoreCase("Available") &&
					  sameIPaddress(srvr.getHostname(),ipName)) {
				  server = srvr; // Can carry on.
				  return true;
			  }
		  }
		  
		  if( !serverFound ) {
			  // There is no server configured that matches the ip address of the connection
			  // Look for it and add it.
              BlsEnqMessage enqMsg = new BlsEnqMessage();
              
              // The ENQ is sent through the current server, which may serve a different host than
              // the job's.
              BatchConnection connection = new BatchConnection(server);
              try {
                // Must always reconnect with the server for each interaction.
                connection.connect(true);

                setMessage("Finding Server",
				        		IMessageProvider.INFORMATION); 

                CVMI cvmi = new CVMI();
	    		enqMsg.setEnqId(null);
	    		
	    		// The job's host name is resolved to a numeric address for the ENQ; an
	    		// unresolvable name throws, and the catch below reports it.
	    		String ipAddr = InetAddress.getByName(ipName).getHostAddress();
	    		enqMsg.setLocalHost(ipAddr);
          	    errorText = null;

                cvmi.addMessage(enqMsg);
                CVMO cvmo = connection.process(cvmi);
                // Both a zero error level and a response are required before any reply message is
                // examined.
                if( connection.getErrorLevel() == 0 &&
                    	cvmo != null) {
	                   // We have an enq response;
	            	    errorText = Messages.SelectJobPage_34;
	            	    connection.disconnect();
	            	    
	            	    // Check for errors
	            	    int statusRc = 0;
	            	    String statusMsg = "";
	            	    // Every reply message is examined, so one reply can both show errors and
	            	    // register a server.
	            	    for( DebugMessage message : cvmo.getMessages()) {
                      switch(message.getMessageID()) {
	            	          
	            	          // The code treats ID 18 as a StatusMessage; its status and text are
	            	          // shown, and serverFound is left unchanged.
	            	          case 18:
                      	StatusMessage smsg = (StatusMessage) message;
	            	          statusRc = smsg.getStatus();
	            	          statusMsg = smsg.getMessage();
					    	         showError(String.format(Messages.SelectJobPage_33, sysId,statusRc,statusMsg));
	            	          break;
	            	          
	            	          // The code treats ID 51 as a BlsEnqMessage that carries the port for
	            	          // the new server.
	            	          case 51:
                      	BlsEnqMessage blsMsg = (BlsEnqMessage) message;

                        // We need to add a new server to the list, based on the port received from the server.
	            	          // If port is unavailable, try the plex port
                        String port = blsMsg.getPort();
                        // An empty port falls back to the sysplex port; a port that is not numeric
                        // throws in parseInt and is caught below.
                        if( port == null || port.trim().length() == 0) {
	            	        			port = blsMsg.getSysplexPort();
	            	        		}
	            	        		int portNum = Integer.parseInt(port);
	            	        		// The server name combines the system ID and the port, so
	            	        		// "SYSA" with port "4021" becomes "SYSA:4021".
	            	        		String serverName = sysId + ":" + port;  
	            	        		
	            	        		server = new FileServer(serverName,ipName,portNum);
	            	        		serverFound = true;
	            	        		
	            	        		// Remove if it's already there!
	            	        		for( FileServer item : serverlist) {
	            	        			if( serverName.equalsIgnoreCase(item.getName()))
	            	        				ServerList.getInstance().removeServerElement(item);
	            	        		}
	            	        		
	            	        		ServerList.getInstance().addServerElement(server);
                     	break;
	            	        	
	            	        // Any other message ID is reported as an error naming the system ID.
	            	        default:
	            	        	statusMsg = String.format(Messages.SelectJobPage_35,sysId);
	            	        	statusRc = 32;
	            	        	showError(statusMsg);
	            	        	break;
                     }
                    }
                    
	  		    	  // The result is true only if an ID 51 message was processed.
	  		    	  return serverFound;
	  		     }

				    // A failed connection or a missing reply shows an error and returns false.
				    showError(String.format(Messages.SelectJobPage_33,sysId));
            	    setMessage(null);
            	    connection.disconnect();
            	    return false;
              } catch (Exception e) {
                  // After an exception serverFound is still false, so the method returns false
                  // below.
                  Logger.loggit(e);
                  showError(Messages.SelectJobPage_26);
              }
		  }
		  
		  return serverFound;
	  }
	  
	  private boolean sameIPaddress(String host1, String host2) {
		  
		  try {
			String ip1 = InetAddress.getByName(host1).getHostAddress();
			String ip2 = InetAddress.getByName(host2).getHostAddress();
			if( ! ip1.equalsIgnoreCase(ip2))
				 return false;
		} catch (UnknownHostException e) {
			e.printStackTrace();
			return false;
		}

		return true;
	  }
	  
	  	private void checkWidth(Composite parent) {
	  		// Widths are computed only once; later calls, or a null parent, leave them as they
	  		// are.
	  		if( width !=  null || parent == null) return;

	  		// Set column widths.
	  		GC gc = new GC(parent);  		  
	  		gc.setFont(parent.getFont());
	  		// Uses the width of 'W' in the parent's font; at 8 pixels, a 15-character column
	  		// becomes 120 pixels.
	  		int CHAR_WIDTH = gc.getCharWidth('W');
	  		gc.dispose();
	  		width = new int[COLUMN_WIDTHS.length];
	  		for( int j = 0; j < COLUMN_WIDTHS.length; j++)
	  			width[j] = COLUMN_WIDTHS[j] * CHAR_WIDTH;
	  		return;
	    }

	    // Creates sorting for each column in the table.	    
	    private void createColumnSorter() {

	    	// Must do this after widgets have been created.
	    	if( tableViewer == null ) return;

	    	Table tab = tableViewer.getTable();
	    	if( tab == null || tab.isDisposed() ) return;

	    	// One listener serves all columns: clicking the current sort column flips its
	    	// direction, and clicking another column makes it the sort column, ascending.
	    	SelectionAdapter listener = new SelectionAdapter() {

	    	    			public void widgetSelected(SelectionEvent e) {

	    	    				TableColumn col = (TableColumn) e.widget;
	    	    				Table t = col.getParent();
	    	    				if( col.equals(t.getSortColumn())) {
	    	    					t.setSortDirection(t.getSortDirection() == SWT.UP ? SWT.DOWN : SWT.UP);
	    	    				} else {
	    	    					t.setSortColumn(col);
	    	    					t.setSortDirection(SWT.UP);
	    	    				}

	    	    				// Sort the table
	    	    				sortOnColumn(col);

	    	    				return;
	    	    			}
	    	    			
	    	    		}; 
	    	    		for( TableColumn column : tab.getColumns()) {
	    	    			column.addSelectionListener(listener);
	    	    		}
	    		}

	    // Update the table when a column is sorted.
	    private void sortOnColumn(TableColumn column) {

	    	// A null column, as passed when no header has been clicked, leaves the row order
	    	// alone.
	    	if( column == null ) return;

	    	String columnName = column.getText();

	    	// Columns are chosen by comparing the header text with fixed names, ignoring case; any
	    	// header text not matched below sorts by system ID.
	    	if( columnName.equalsIgnoreCase("Job Name")) {
	    		// Sorts rowData's list in place, ascending and ignoring case, so the viewer shows
	    		// the new order after its refresh.
	    		Collections.sort(rowData.getRowlist(), new Comparator<BatchLinkRow>() {

	    			public int compare(BatchLinkRow r1, BatchLinkRow r2) {

	    				return (r1.getJobname().compareToIgnoreCase(r2.getJobname()));
	    			}
	    		});

	    	} else if( columnName.equalsIgnoreCase("Step Name")) {
	    		Collections.sort(rowData.getRowlist(), new Comparator<BatchLinkRow>() {

	    			public int compare(BatchLinkRow r1, BatchLinkRow r2) {

	    				return (r1.getStepname().compareToIgnoreCase(r2.getStepname()));
	    			}
	    		});

	    	} else if( columnName.equalsIgnoreCase("Program")) {
	    		Collections.sort(rowData.getRowlist(), new Comparator<BatchLinkRow>() {

	    			public int compare(BatchLinkRow r1, BatchLinkRow r2) {

	    				return (r1.getProgram().compareToIgnoreCase(r2.getProgram()));
	    			}
	    		});

	    	} else if( columnName.equalsIgnoreCase("Owner")) {
	    		Collections.sort(rowData.getRowlist(), new Comparator<BatchLinkRow>() {

	    			public int compare(BatchLinkRow r1, BatchLinkRow r2) {

	    				return (r1.getOwner().compareToIgnoreCase(r2.getOwner()));
	    			}
	    		});

	    	} else if( columnName.equalsIgnoreCase("User ID")) {
	    		Collections.sort(rowData.getRowlist(), new Comparator<BatchLinkRow>() {

	    			public int compare(BatchLinkRow r1, BatchLinkRow r2) {

	    				return (r1.getImsUserId().compareToIgnoreCase(r2.getImsUserId()));
	    			}
	    		});

	    	} else if( columnName.equalsIgnoreCase("Transaction")) {
	    		Collections.sort(rowData.getRowlist(), new Comparator<BatchLinkRow>() {

	    			public int compare(BatchLinkRow r1, BatchLinkRow r2) {

	    				return (r1.getImsTransaction().compareToIgnoreCase(r2.getImsTransaction()));
	    			}
	    		});

	    	} else {
	    		Collections.sort(rowData.getRowlist(), new Comparator<BatchLinkRow>() {

	    			public int compare(BatchLinkRow r1, BatchLinkRow r2) {

	    				return (r1.getSystemId().compareToIgnoreCase(r2.getSystemId()));
	    			}
	    		});

	    	}

	    	// A descending sort is produced by reversing the ascending result.
	    	if( table != null && ! table.isDisposed()) {
	    		// Sort direction has changed.  If direction is now down, reverse sort order.
	    		if( table.getSortDirection() == SWT.DOWN )
	    			Collections.reverse(rowData.getRowlist());
	    	}

	    	// The viewer re-reads the reordered list so the table shows the new order.
	    	if( tableViewer != null )
	    		tableViewer.refresh();

	    }

		public void selectionChanged(SelectionChangedEvent event) {
			
			// The flag comes from the viewer's current selection rather than from the event, and
			// clearing the error lets isPageComplete set it again when the buttons are updated.
			if( ((IStructuredSelection) tableViewer.getSelection()).toArray().length > 0 ) {
				isJobSelected = true; 
			} else
				isJobSelected = false;

			setErrorMessage(null);
			((WizardDialog) wizard.getContainer()).updateButtons();
			
		}
}
