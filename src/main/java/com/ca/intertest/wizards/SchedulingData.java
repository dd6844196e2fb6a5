package com.ca.intertest.wizards;

import com.ca.intertest.common.Logger;
import com.ca.intertest.common.Messages;
import com.ca.intertest.debug.CVMI;
import com.ca.intertest.debug.CVMO;
import com.ca.intertest.server.BatchConnection;
import com.ca.intertest.server.FileServer;
import com.ca.intertest.tools.DebugMessage;
import com.ca.intertest.tools.HexUtil;
import com.ca.intertest.tools.SchedulingRequestMessage;
import com.ca.intertest.tools.SchedulingReturnMessage;
import com.ca.intertest.tools.SchedulingUpdateMessage;
import com.ca.intertest.tools.StatusMessage;
import com.ca.testingtools.common.TTException;

import java.util.ArrayList;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Maintain the data model for the scheduling page table.
 * 
 * Each row carries an edit flag.
 * If a row is added, the edit flag is set to ADD.
 * If a row is changed, the row is replaced and the edit flag is set to CHANGE, unless it is still flagged ADD.
 * If a row is deleted by the operator, the edit flag is set to DELETE and the row is hidden from the table.
 * Rows fetched from the batch server carry the NEWROW flag.
 * 
 * sendUpdateRequest sends all rows with an edit flag below NEWROW to the batch server.
 * 
 * sendFetchRequest loads the list of scheduling rows from the batch server.
 */
public class SchedulingData implements IStructuredContentProvider, IPropertyChangeListener
{

	static String cacopyright = "Copyright (c) 2016 Example Corp";

    // edit flag values; the flag is sent to the server as the function code
    static int DELETE  = 1 * 4 ;
    /**
     * ADD is 0, so the order is ADD 0, DELETE 4, CHANGE 8, NEWROW 12; every flag below NEWROW
     * marks a row the operator edited and that must be sent.
     */
    static int ADD     = 0 * 4 ;
    static int CHANGE  = 2 * 4 ;
    static int NEWROW  = 3 * 4 ;
    
	/**
	 * Holds the last array built by getElements; it is rebuilt on each call and only reflects rows
	 * not flagged DELETE.
	 */
	private SchedulingRow[] rows;
	// the list of scheduling data row objects
	private ArrayList<SchedulingRow> rowlist;   
	// the debug session interface
	private CVMI cvmi;
	// parent shell for error messages  
	private Shell shell;
	// returned error status message
	private String statusMsg = ""; //$NON-NLS-1$
	// returned error status return code
	private int statusRc = 0;

	
	/**
	 * Constructor
	 */
	public SchedulingData() {
		this.rowlist = null;		
	}


    @Override
	public Object[] getElements(Object inputElement) {
    	
    	// init the working vector and pass it the the presentation viewer
    	
        if (inputElement instanceof SchedulingData) {
        	SchedulingData rowData = (SchedulingData)inputElement;
        	// When the viewer input is another SchedulingData, its row list is shared, not copied,
        	// so edits through either object affect both.
        	this.rowlist = rowData.rowlist;
        }
        
        // no data, nothing to do...
        if(this.rowlist == null) {
        	return new SchedulingRow[0];
        }
        
        // count the rows that are not deleted
		int rowCnt = this.rowlist.size();
		// Deleted rows stay in the list until the server confirms them, so they are counted out
		// here to size the visible array.
		for (SchedulingRow rw : this.rowlist) {
			if(rw.getEditflag() == DELETE) {
				rowCnt--;
			}
		}
		// An empty list and a list where every row is flagged DELETE both give an empty array
		// rather than null.
		if(rowCnt < 1) {
			return new SchedulingRow[0];
		}
		
		
		// copy the rows that are not deleted into a working array
		this.rows = new SchedulingRow[rowCnt];
		// Reused as the write index for the copy, so it must restart at zero; the first loop
		// already counted exactly the slots filled here.
		rowCnt = 0;
		for (SchedulingRow rw : this.rowlist) {
			if(rw.getEditflag() != DELETE) {
				rows[rowCnt] = rw;
				rowCnt++;
			}
		}
	
		if(this.rows == null) {
			return new SchedulingRow[0];	    	
	    }
	    return this.rows;
    }
    
    
    @Override
	public void dispose() {
    }

    
    /**
     * Entry point to add a row to the list.
     * Set the edit flag and save the data
     * 
     * @param row
     */
	public boolean addRow(SchedulingRow row) {
		row.setEditflag(ADD);
		if (this.rowlist == null) {
			this.rowlist = new ArrayList<SchedulingRow>();
		}
		this.rowlist.add(row);
		return true;
	}
	
	
	/**
	 * Entry point to modify a row in the list.
	 * Replace the old row with the new one and set its edit flag
	 * 
	 * @param oldrow
	 * @param newrow
	 */
	public boolean updateRow(SchedulingRow oldrow, SchedulingRow newrow) {
		// Throws NullPointerException if no row was ever added or fetched, since rowlist starts
		// null.
		boolean result = false;
		int rcnt = 0;
		for (SchedulingRow rw : this.rowlist) {
			if(rw.equals(oldrow)) {
				// The new row takes the old row's position, keeping table order; only the first
				// row equal to oldrow is replaced.
				int flag = (rw.getEditflag() == ADD) ? ADD : CHANGE;
				rw = newrow;
				rw.setEditflag(flag);
				this.rowlist.set(rcnt, rw);
				return true;
			}
			rcnt++;
		}
		return result;
	}

	
	/*
	 * Entry point to delete a row from the list.
	 * The row stays in the list and is flagged as deleted
	 */
	public boolean deleteRow(SchedulingRow oldrow) {
		boolean result = false;
		int rcnt = 0;
		for (SchedulingRow rw : this.rowlist) {
			if(rw.equals(oldrow)) {
				// The row is flagged in place rather than removed so the next update request still
				// sends it with the DELETE function code.
				rw.setEditflag(DELETE);
				this.rowlist.set(rcnt, rw);
				return true;
			}
			rcnt++;
		}
		return result;
	}
	

	/*
	 * Entry point to remove a row from the list.
	 */
	public boolean removeRow(SchedulingRow oldrow) {
		boolean result = false;
		// Removing inside the for-each is only safe because the method returns straight after;
		// continuing the loop would throw ConcurrentModificationException.
		for (SchedulingRow rw : this.rowlist) {
			if(rw.equals(oldrow)) {
				this.rowlist.remove(rw);
				return true;
			}
		}
		return result;
	}
	

	
	@Override
	public void propertyChange(PropertyChangeEvent event) {
	}
	
	public ArrayList<SchedulingRow> getRowlist() {
		return rowlist;
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}
		 
	
	
	/**
	 * send an update request to the batch server from the list of rows that were updated,
	 * deleted or added by the operator.
	 */
	public boolean sendUpdateRequest(Shell shell, boolean db2, FileServer server) {
		boolean sentFetchCmd = false;
		
		if (server == null) {
			return false;
		}
		try {
			if (!server.isEnabled(false)) {
				server.reportCavhconfError(false);
				return(false);		
			}
		} catch (TTException e) {
			server.reportCavhconfError(false, e);
			return(false);
		}
		this.shell = shell;
		int updateCnt = 0;
		// With a null rowlist this throws before any connection is made; a list with no edited
		// rows returns false without connecting.
		for (SchedulingRow rw : this.rowlist) {
			if(rw.getEditflag() < NEWROW ) {
				updateCnt++;
			}
		}
		if(updateCnt == 0) {
			return false;
		}
		
		// connect to the batch server
   		BatchConnection connection = new BatchConnection(server);
		SchedulingUpdateMessage msg = null;
    	CVMO cvmo = null;
        try {
    		connection.connect(false);     	
	  		if(connection.getErrorLevel() == 0) {
	   			// build an update message for each edited row
	      		cvmi = new CVMI();
	      		for (SchedulingRow rw : this.rowlist) {
	      				if(rw.getEditflag() < NEWROW ) {
	      					msg = new SchedulingUpdateMessage();
	      					// The flag value goes to the server unchanged as a single byte, for
	      					// example CHANGE 8 becomes function byte 8.
	      					msg.setFunc((byte) Integer.parseInt((Integer.toString(rw.getEditflag())) ));
	      					msg.setCharslot(rw.getSeqno());
	      					msg.setJobname(rw.getJobname());
	      					msg.setProgram(rw.getProgram());
	      					msg.setDatabase(db2 ? "D" : "I");
	      					msg.setOnetime(rw.isOneTime() ? "Y" : "N");
	      					msg.setUserid(server.getUser());
	      					msg.setImsUserId(rw.getImsUserId());
	      					msg.setImsTransaction(rw.getImsTransaction());
	      					byte b = HexUtil.HextoBytes("00")[0]; //$NON-NLS-1$
	      					msg.setLast(b);
	      					cvmi.addMessage(msg);
	      				}
	      			}
	      		// send the list to the batch server
	      		cvmo = connection.process(cvmi);
	      	} else {
    			this.statusMsg = connection.getErrorMessage();
    			this.statusRc = connection.getErrorLevel();
    		}
	  		// disconnect from the batch server
	      	connection.disconnect();
	        // if anything was received and updated, process the return valuers
	      	if(cvmo != null) {
	      		// A true result means the reply carried scheduling rows, which then replace the
	      		// whole list and clear all edit flags to NEWROW.
	      		sentFetchCmd = processCVMO(cvmo);
	      	}
       	} catch (Exception e) {
    		Logger.loggit(e);
   			this.statusMsg = e.getMessage();
   			this.statusRc = 32;
       	}
       	return sentFetchCmd;
	}
	

	/**
	 * request the scheduling rows from the batch server and load them into the list.
	 */
	public boolean sendFetchRequest(Shell shell, boolean db2, FileServer server, boolean msgFlag) {
		if (server == null) {
			return false;
		}
		try {
			if (!server.isEnabled(false)) {
				if(msgFlag) {
					server.reportCavhconfError(false);
				}
				return(false);		
			}
		} catch (TTException e) {
			if(msgFlag) {
				server.reportCavhconfError(false, e);
			}
			return(false);
   		}
    	boolean isFetched = false;
		this.shell = shell;
   		
   		BatchConnection connection = new BatchConnection(server);
   		SchedulingRequestMessage msg = null;
    	CVMO cvmo = null;
    	
        try {
    		// Same connect, send, disconnect sequence as sendUpdateRequest; msgFlag only
    		// suppresses the configuration error dialogs.
    		connection.connect(false);     	
	  		if(connection.getErrorLevel() == 0) {
	   			// build the request message
	      		cvmi = new CVMI();
				msg = new SchedulingRequestMessage();
				msg.setDatabase(db2 ? "D" : "I");
				// send the request to the batch server
				cvmi.addMessage(msg);
	      		cvmo = connection.process(cvmi);
	      	} else {
    			this.statusMsg = connection.getErrorMessage();
    			this.statusRc = connection.getErrorLevel();
    		}
	  		// disconnect from the batch server
	      	connection.disconnect();
	        // if anything was received and updated, process the return valuers
	      	if(cvmo != null) {
	      		isFetched = processCVMO(cvmo);
	      	}
       	} catch (Exception e) {
    		Logger.loggit(e);
   			this.statusMsg = e.getMessage();
   			this.statusRc = 32;
       	}
       	return isFetched;
	}
	
	
	
	/**
	 * Process messages returned from the batch server if a transaction
	 * was successful. Load all rows into the scheduling data list
	 */
	protected boolean processCVMO(CVMO cvmo) 
    {
		ArrayList<SchedulingRow> tempList;
    	tempList = new ArrayList<SchedulingRow>();
	    int count = 0;
	    // Status is reset so a reply with no status message leaves return code 0.
	    this.statusRc = 0;

	    for (DebugMessage message : cvmo.getMessages()) {
			switch(message.getMessageID()) {
			case 46:
				// Each row-list message starts a fresh list, so when several arrive only the last
				// one is kept.
				tempList = new ArrayList<SchedulingRow>();
				// get the job data from the server
				SchedulingReturnMessage scmsg = (SchedulingReturnMessage)message;
				// build the data array or recreate it..
				count = scmsg.getCount();
				ArrayList<String> database = new ArrayList<String>(count);
				ArrayList<String> onetime = new ArrayList<String>(count);
				ArrayList<String> jobname = new ArrayList<String>(count);
				ArrayList<String> program = new ArrayList<String>(count);
				ArrayList<String> charslot = new ArrayList<String>(count);
				ArrayList<String> userId = new ArrayList<String>(count);
				ArrayList<String> transaction = new ArrayList<String>(count);

				database = scmsg.getDatabase();
				onetime = scmsg.getOnetime();
				jobname = scmsg.getJobname();
				program = scmsg.getPrograms();
				charslot = scmsg.getCharslot();
				userId = scmsg.getUserId();
				transaction = scmsg.getTransaction();
				// load the data into the object
				for(int rowIndex = 0; rowIndex < count; rowIndex++) {
					
					boolean bOnetime;
					// Any value other than "Y" means not one-time, and any database code other
					// than "I" is shown as DB2.
					if (onetime.get(rowIndex).equals("Y")) { //$NON-NLS-1$
						bOnetime = true;
					} else {
						bOnetime = false;
					}
					
					String sDatabase;
					if (database.get(rowIndex).equals("I"))    { //$NON-NLS-1$
						sDatabase = "IMS";  //$NON-NLS-1$
					} else {
						sDatabase = "DB2";  //$NON-NLS-1$
					}
					
					SchedulingRow rw = new SchedulingRow(charslot.get(rowIndex),
								                         jobname.get(rowIndex),
								                         program.get(rowIndex),
							                      bOnetime,
							                      sDatabase,
							                      userId.get(rowIndex),
							                      transaction.get(rowIndex),
							                      NEWROW);
					tempList.add(rw);
				}
				break;

			case 18:
				// get the status return message data from the server
				StatusMessage smsg = (StatusMessage)message;
				this.statusRc = smsg.getStatus();
				this.statusMsg = smsg.getMessage();
				break;	
			default:
				// An unexpected message id sets return code 32 with a generic message but does not
				// stop processing later messages.
				this.shell = Display.getDefault().getActiveShell();
				this.statusMsg = String.format(Messages.SchedulingData_14);
				this.statusRc = 32;				
				break;
			}
		}
		
		// move the temp list in place
		if(count > 0) {
			this.rowlist = tempList;
			return true;
		}
		return false;
	}
	
	public String getStatusMsg() {
		return statusMsg;
	}
	
	public int getStatusRc() {
		return statusRc;
	}
	
}
