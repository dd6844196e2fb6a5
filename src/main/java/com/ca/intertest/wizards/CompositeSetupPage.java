/*
 * Presents a wizard page on which the user picks which CSECTs of a load module to monitor, edits
 * their monitor names and languages, and hands the chosen set to the debug server. createControl
 * connects, requests the composite list for the file and builds search, filter and checkbox-table
 * widgets over it; isPageComplete validates the checked rows by writing error text into their
 * comment column. finish sends a monitor or composite request, synchronizes symbolics for each
 * checked CSECT, then runs Symbolics to set up per-CSECT debug files and switches monitoring off
 * for session files of the same prefix that were not matched. Three lists are shared throughout:
 * csects holds every row in link order, monCsects the checked rows, and filteredCsects the rows
 * currently shown.
 */
package com.ca.intertest.wizards;

import com.ca.intertest.common.Logger;
import com.ca.intertest.common.Messages;
import com.ca.intertest.common.ResourceProperty;
import com.ca.intertest.common.verifytoUpperCase;
import com.ca.intertest.debug.CVMI;
import com.ca.intertest.debug.CVMO;
import com.ca.intertest.debug.InitMessage;
import com.ca.intertest.debug.MonitorMessage;
import com.ca.intertest.debug.SignonMessage;
import com.ca.intertest.debug.debugFile;
import com.ca.intertest.debug.debugSession;
import com.ca.intertest.dialogs.MRUCombo;
import com.ca.intertest.server.CICSConnection;
import com.ca.intertest.server.CICSServer;
import com.ca.intertest.server.Connection;
import com.ca.intertest.tools.CSect;
import com.ca.intertest.tools.CompositeErrorMessage;
import com.ca.intertest.tools.CompositeListMessage;
import com.ca.intertest.tools.DebugMessage;
import com.ca.intertest.tools.GetCompositeMessage;
import com.ca.intertest.tools.ITException;
import com.ca.intertest.tools.StatusMessage;
import com.ca.intertest.tools.SynchSymbolicMessage;
import com.ca.intertest.tools.SynchronizeMessage;
import com.ca.intertest.ui.views.data.BasicEditingSupport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.jface.viewers.FocusCellOwnerDrawHighlighter;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TableViewerEditor;
import org.eclipse.jface.viewers.TableViewerFocusCellManager;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * setFile must be called before createControl, because control creation reads the file's session,
 * name and debug server at once. The page keeps its own settings section named after the class,
 * holding the column order, column widths and the last search text; cancel and a successful finish
 * both write it back.
 */
public class CompositeSetupPage extends WizardPage {
	  
	static String cacopyright="Copyright © 2016 Example Corp";
	
	/**
	 * STANDARD is set by isPageComplete whenever the list is too short or a checked row carries an
	 * error; PRELOADED is set by setCsects when a list is handed in.
	 */
	public enum CompositeType {
		STANDARD,
		PRELOADED}
	
	  /**
	   * Runs under BusyIndicator.showWhile at the end of finish and reads the page's csects, file,
	   * session, oldsymsynch and post fields. The existing list is shared with finish: every debug
	   * file this runnable matches is removed from it, so the loop in finish switches off
	   * monitoring only for the files left over.
	   */
	  private final class Symbolics implements Runnable {
		  private final ArrayList<debugFile> existing;
		  private CompositeSetupPage page;
		    private Symbolics(ArrayList<debugFile> existing, CompositeSetupPage s) {
		      this.existing = existing;
		      this.page=s;
		    }
		    public void run() {
		      // With no rows nothing is done, not even marking the load module file as monitored.
		      if (csects.size()>0) {
		        CSect csect;
		        // first stays true only while looking at the first row, which may keep the bare
		        // module name as its program id; every later row gets module_monitorname, e.g.
		        // module PAYROLL with monitor name SUB1 gives PAYROLL_SUB1.
		        boolean first=true;
		        String module=file.getName();
		        page.setMessage(Messages.CompositeSetupPage_0);
		        // Walks every row of csects, checked or not, in link order.
		        for (Iterator i = csects.iterator(); i.hasNext();) {
		          csect=(CSect)i.next();
		          String monitored=csect.getMonitorName().trim();
		          // A row with a blank monitor name gets no debug file; if it is the first row,
		          // first is cleared so no later row can claim the bare module name.
		          if (monitored.length()==0) {
		            if (first)
		              first=false;
		            continue;
		          }
		          debugFile csectfile=null;
		          String progid;
		          if (first && module.equalsIgnoreCase(monitored))
		            progid=monitored;
		          else
		            progid=module+"_"+monitored;
		          // With the oldsymsynch option the file is refreshed from the DSN, date and time
		          // that getsynchroInfo stored in the CSECT during finish; otherwise the session's
		          // existing file for the program id is looked up. A null result leaves the row
		          // without store values or monitors.
		          if (oldsymsynch)
		            csectfile=session.refreshFile(progid, csect.getDSN(), true, false, true, csect.getDate(), csect.getTime());
		          else
		            csectfile=session.getFile(progid);
		          if (csectfile!=null) {
		            // The CSECT name, DD name, length and offset are recorded in the file's
		            // property store under fixed keys.
		            csectfile.getStore().setValue("csect", csect.getCSECTName());
		            csectfile.getStore().setValue("csect_ddname", csect.getDDName());
		            csectfile.getStore().setValue("csect_length", csect.getLength());
		            csectfile.getStore().setValue("csect_offset", csect.getOffset());
		            //add the breakpoints, execution count, statement trace and data monitors the stored options ask for
	                try {
	                	session.addBreakpoints(csectfile);
	                	ResourceProperty store=csectfile.getStore();
	                	if (store.getBoolean("execution_count")) {
	                		session.addExecutionCount(csectfile,true,(short)1);
	                	}
	                	// The data monitor is added only when statement trace is on as well;
	                	// data_monitor alone adds nothing.
	                	if (store.getBoolean("back_trace")) {
                			session.addStatementTrace(csectfile, true);
                			if (store.getBoolean("data_monitor")) {
                				session.addDataMonitor(csectfile, true);
                			}
	                	}
                		// A matched file is taken out of existing, marking it as still monitored
                		// so finish leaves it switched on.
                		int ix = existing.indexOf(csectfile); 
                		if (ix >= 0) existing.remove(ix);
	                }

	                catch (Exception e) {
	                  // A failure for one CSECT is logged and the loop goes on with the next row.
	                  Logger.loggit(e);
	                }
	              }
	              first=false;
	            }
	            // After all rows the load module file itself is set to monitored.
	            file.setMonitor(true,false);
	            // post comes from setPost; only then is the session posted, and a failure there is
	            // only logged.
	            if (post) {
	              try {
	              	session.post(null);
	              }
	              catch (Exception e) {
	                Logger.loggit(e);
	              }
	            }
	          }
	      }
	  };
	/**
	 * Keys inside this page's dialog-settings section for the saved column count, column order and
	 * column widths.
	 */
	private static final String COL_COUNT="column_count";  //$NON-NLS-1$
	private static final String COL_ORDER="column_order";  //$NON-NLS-1$
	private static final String COL_WIDTH="column_width";  //$NON-NLS-1$
	/**
	 * Column indices: they must agree with the order of labels, styles, COLUMN_WIDTHS and filters,
	 * and with the switch cases in the label provider, EditColumn, performCsectFilter and
	 * doClickSearchButton.
	 */
	private static final int CSECT=0;
	private static final String CSECT_TITLE=Messages.CompositeSetupPage_5;
	private static final int MONITORNAME=1;
	private static final String MONITORNAME_TITLE=Messages.CompositeSetupPage_6;
	private static final int OFFSET=2;
	private static final String OFFSET_TITLE=Messages.CompositeSetupPage_7;
	private static final int LENGTH=3;
	private static final String LENGTH_TITLE=Messages.CompositeSetupPage_8;
	private static final int LANGUAGE=4;
	private static final String LANGUAGE_TITLE=Messages.CompositeSetupPage_9;
	private static final int COMMENT=5;
	private static final String COMMENT_TITLE=Messages.CompositeSetupPage_10;
	private static final int[] styles = {
		SWT.LEFT, //CSECT
		SWT.LEFT, //MONITORNAME
		SWT.LEFT, //OFFSET
		SWT.LEFT, //LENGTH
		SWT.LEFT, //LANGUAGE
		SWT.LEFT, //COMMENT
	};
	
	/**
	 * Column widths in characters; each is multiplied by the pixel width of 'W' for the filter
	 * boxes, the table columns and checkWidth, and the filter box text limits are taken from these
	 * counts too.
	 */
	private static final int[] COLUMN_WIDTHS = { 8, 8, 6, 6, 5, 20 };
	private static final String[] labels = {
		CSECT_TITLE,
		MONITORNAME_TITLE,
		OFFSET_TITLE,
		LENGTH_TITLE,
		LANGUAGE_TITLE,
		COMMENT_TITLE};
	private CICSConnection connection;
	/**
	 * Every row of the composite list in link order, as returned by the server; index 0 is flagged
	 * as the main program. It is null until a list arrives, which isPageComplete treats as
	 * incomplete.
	 */
	private ArrayList<CSect> csects;
	private debugFile file;
	private debugSession session;
	/**
	 * Column order, replaced by the saved order in restoreWidgetValues and by the table's order in
	 * saveWidgetValues.
	 */
	private int[] order = { 0,1,2,3,4,5};
	private CICSServer server;
	/**
	 * After restoreWidgetValues this points at the section named after the class, not at the
	 * wizard's root settings.
	 */
	private IDialogSettings settings=null;
	private Table table;
	private CheckboxTableViewer viewer;
	private CompositeType type;
	/**
	 * Both messages are built once in createControl and put at the head of each request this page
	 * sends.
	 */
	private SignonMessage signon;
	private InitMessage initmessage;
	private SynchSymbolicMessage synchsymbol=null;
	private boolean post=false;
	private boolean oldsymsynch=false; //debug option: refresh the symbolics of each monitored CSECT with refreshFile
	private Shell shell;
	private IStructuredContentProvider rowData;
	
	// Composites for each section of the wizard GUI
	Group searchGroup;
	Composite tableGroup;
	Group filterGroup;
	Composite filterButtonGroup;
	
	// Search components
	private String searchText;
	private MRUCombo searchList;
	/**
	 * The rows the table shows: a fresh copy of csects narrowed by the column filters and
	 * reordered by sorting. Search positions and scroll indices refer to this list, not to csects.
	 */
	private ArrayList<CSect> filteredCsects;
	private Button searchButton;
	private Button filterButton;
	private Button resetButton;
	private Button selectAllButton;
	private Button deselectAllButton;
	/**
	 * One filter box per column, indexed like labels.
	 */
	private Text[] filters;
	private Label numRowsLabel;
	/**
	 * The checked rows, kept in step with the checkboxes by the listeners and sent to the server
	 * by finish; isPageComplete validates only these.
	 */
	ArrayList<CSect> monCsects;
	
	// Misc. flags and stores
	private boolean isComplete;
	/**
	 * Set by isMultiCsectAsmProgram when the row before a '+' row is unchecked or has no monitor
	 * name; it makes isPageComplete reset the filter so that row can be shown.
	 */
	private boolean isMultiCsectSupportProblem;
	/**
	 * True while any filter text cannot be used; isPageComplete refuses completion until a filter
	 * run or reset clears it.
	 */
	private boolean isFilterProblem;
	/**
	 * Set by buildRegular when another composite wizard has taken over, and by getsynchroInfo when
	 * a symbolic-check request fails so checkForSymbolics sends it once more. While true,
	 * isPageComplete returns false and createControl sets no control.
	 */
	private boolean tryingAgain=false;	
	/**
	 * When true, isPageComplete first clears the two '+' related comments (CompositeSetupPage_25
	 * and _26) so they are recomputed from the current checks; editing a monitor name, filtering
	 * and resetting turn it off until the next validation sets it again.
	 */
	private boolean resetComments=true;
	/**
	 * Row in filteredCsects and column of the last search hit or selection; the next search starts
	 * one column after it, and columnIndex -1 means start at the first column. The label provider
	 * and EditColumn declare their own columnIndex fields that hide this one.
	 */
	private int selectionIndex=0;
	private int columnIndex=-1;
	/**
	 * Row to scroll to after validation; -1 while no erroneous row has been found.
	 */
	private int topIndex=0;
	private TableViewerColumn[] tableViewerColumns;
	/**
	 * isSymbolicCheck switches getsynchroInfo from synchronizing to only checking for symbolics;
	 * symbolicCheckPassed carries the check's result back to checkForSymbolics.
	 */
	private boolean isSymbolicCheck = false;
	private boolean symbolicCheckPassed = false;

	private static final String CONTEXT_HELP_ID="com.ca.intertest.compositesetup";
	/**
	 * Pixel width per column, loaded from settings or computed by checkWidth; null until one of
	 * them runs.
	 */
	private int[] width=null;

	/**
	 * The oldsymsynch flag comes from the platform debug option; Boolean.parseBoolean gives false
	 * when the option is absent, so Symbolics uses refreshFile only when it is set to true.
	 */
	protected CompositeSetupPage(String pageName) {
		super(pageName);
		synchsymbol=null;
		post=false;
		oldsymsynch=Boolean.parseBoolean(Platform.getDebugOption("com.ca.intertest/option/oldsymsynch"));  //$NON-NLS-1$
		monCsects=new ArrayList<CSect>();
	}

	/**
	 * Saving settings here keeps the column layout and search history even when the wizard is
	 * cancelled.
	 */
	public boolean cancel() {
		saveWidgetValues();
		return true;
	}
	
	/**
	 * Counts checked rows whose stored monitor name equals data exactly, case included; unchecked
	 * rows do not count. Two checked rows named SUB1 give 2, which addMonitorName treats as a
	 * duplicate. Null or empty data gives 0.
	 */
	public int countNames(String data) {
		if (data==null || data.length()==0)return 0;
		int count=0;
		for (int i=0; i<csects.size(); i++) {
			CSect c = csects.get(i);
			if(monCsects.contains(c) && c.getMonitorName().equals(data)) {
				count++;
			}
		}
		return count;
	}

	public void createControl(Composite parent) {
		initializeDialogUnits(parent);
		shell=parent.getShell();
		Composite composite = new Composite(parent, SWT.NONE);
	    composite.setLayout(new GridLayout());
	    composite.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_FILL
	            | GridData.HORIZONTAL_ALIGN_FILL));
	    composite.setSize(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
	    composite.setFont(parent.getFont());
	    // Saved column widths are restored before checkWidth, so computed widths are used only
	    // when none were saved.
	    restoreWidgetValues();			
		checkWidth(parent);
	    PlatformUI.getWorkbench().getHelpSystem()
        .setHelp(parent,CONTEXT_HELP_ID );
		// The server comes from the file's session; setFile must have run before this point.
		server=(CICSServer)file.getSession().getDebugServer();
		connection=new CICSConnection(server,session);
		connection.setFile(file);
		try { 
			signon=new SignonMessage(server);
			initmessage=new InitMessage(session);
			// Any exception while asking for the list or building widgets is logged and leaves
			// viewer null, which selects the fallback text below.
			buildRegular(composite);
		} 
		catch (Exception e) {
			Logger.loggit(e);
			viewer=null; //just to make sure
		}
		// When tryingAgain is set, a separate composite wizard for the main program was opened
		// from buildRegular and this page sets no control of its own.
		if (!tryingAgain) {
			if (viewer==null) {
				StyledText text=new StyledText(parent,SWT.NONE);
				text.setText(Messages.CompositeSetupPage_11);
				setControl(text);
			}
			else {
				setControl(viewer.getControl());
			}
		}
	}

	/**
	 * Sends one request of signon, init and a composite request for the file's name, then builds
	 * the table from the first composite list in the reply. On a connection error it may instead
	 * hand over to another wizard or throw, which createControl turns into the fallback text.
	 */
	private void buildRegular(Composite parent) throws Exception {
		CVMO cvmo=new CVMO();
		CVMI cvmi;
		connection.connect(false);
		String fileName=file.getName();
		if (connection.getErrorLevel()==0) {
			cvmi=new CVMI();
			cvmi.addMessage(signon);
			cvmi.addMessage(initmessage);
			cvmi.addMessage(new GetCompositeMessage(fileName));
			cvmo=connection.process(cvmi);			
		}	
		if (connection.getErrorLevel()!=0) {
			// rc starts at 1, the value of Window.CANCEL, so any error reply without the
			// composite-failed status ends in the ITException below. Only a failed composite
			// request for a program that passes the symbolics check offers NewItemWizard; OK there
			// opens a fresh composite wizard for the program name the user chose.
			String mainProgramName = "";
			int rc=1;
			for (DebugMessage msg:cvmo.getMessages()) {
				switch (msg.getMessageID()) {
				case 18: // status message
					String status=((StatusMessage) msg).getMessage();				
					if (status.equalsIgnoreCase("COMPOSITE REQUEST FAILED")) {  //$NON-NLS-1$
						CSect cs = new CSect();
						cs.setMonitorName(fileName);
						checkForSymbolics(cs);
						if (symbolicCheckPassed) {
							NewItemWizard wizard=new NewItemWizard(true);
							wizard.init(session);
							IntertestWizardDialog dialog=new IntertestWizardDialog(shell,wizard);
							dialog.create();
							rc=dialog.open();
							if (rc==Window.OK) {
								mainProgramName=wizard.getProgramName();
							}
						} else {	
							rc=1;		
						}
					}
					break;
				default:				
					break;
				}
				// Once a program name has been obtained, the remaining reply messages are not
				// looked at.
				if (mainProgramName.length()>0) {
					break;
				}
			}
			
			if (rc==Window.CANCEL) {
				tryingAgain=false;
				throw new ITException(String.format(Messages.CompositeSetupPage_12, connection.getErrorLevel(), connection.getErrorMessage()));
			}
			if (rc==Window.OK) {
				tryingAgain=true;
				setComposite(mainProgramName);
				return;
			}
		}
		
		CVMO nextcvmo=null;
		// Only the first composite list message in the reply is used; the labelled break leaves
		// the loop after it.
		compositeList:
		for (DebugMessage msg:cvmo.getMessages()) {
			switch (msg.getMessageID()) {
			case 41: // composite list message
				csects = ((CompositeListMessage)msg).getCSects();	
				// An empty list builds no table, so viewer stays null and createControl shows the
				// fallback text.
				if (csects.size()>0) {
						setAllEdit(true);
						// The first row is the main program, and only it gets a symbolics check
						// here; other named rows are checked only when their monitor name is
						// edited.
						csects.get(0).setMainProgram(true);
						for (CSect cs:csects) {
							// A row with a blank monitor name gets the same CompositeSetupPage_17
							// comment as a failed symbolics check. Only rows whose comment is
							// still empty start out checked, so blank rows and a main program
							// without symbolics are left out of monCsects.
							if (cs.getMonitorName().trim().length()==0)
							{
								cs.setComment(String.format(Messages.CompositeSetupPage_17));
							}
							else
							{
								if (cs.isMainProgram()) {
									checkForSymbolics(cs);
								}
							}
							if (cs.getComment().equals("")) //$NON-NLS-1$
							{
								monCsects.add(cs);
							}
						}
						buildTable(parent);
					}
				break compositeList;
			}
		}
		
		if (nextcvmo!=null) {
			cvmo=nextcvmo;
			nextCompositeList:
			for (DebugMessage msg:cvmo.getMessages()) {
				switch (msg.getMessageID()) {
				case 41: // composite list message
					csects = ((CompositeListMessage)msg).getCSects();	
					if (csects.size()>0) {
						if (synchsymbol!=null) {
							CSect csect=csects.get(0);
							csect.setDDName(synchsymbol.getDDName());
							csect.setDSN(synchsymbol.getDSN());
							csect.setDate(synchsymbol.getDate());
							csect.setTime(synchsymbol.getTime());
						}
						setAllEdit(true);
						buildTable(parent);
					}
					break nextCompositeList;
				}
			}
		}
		connection.disconnect();
	}

	/**
	 * Loops sending the selection until no composite error reply remains. A single checked main
	 * program is sent as a monitor request for the file; any other non-empty selection goes as a
	 * composite request in link order; with none, only signon and init are sent. Any failure
	 * returns false, which keeps the wizard open on this page.
	 */
	public boolean finish() {
		setMessage(Messages.CompositeSetupPage_13);
		CVMO cvmo=null;
		boolean more=true;
		GetCompositeMessage composite=null;
		while (more) {
			CVMI cvmi=new CVMI();
			try {
				connection.connect(false);
				try {
					cvmi.addMessage(signon);
					cvmi.addMessage(initmessage);
					if (monCsects.size()==1 && monCsects.get(0).isMainProgram()) {
						final MonitorMessage monMsg = new MonitorMessage(file);
						monMsg.setEnabled(true);
						cvmi.addMessage(monMsg);
					}
					else if (monCsects.size()>0)
						{
							composite = new GetCompositeMessage(file.getName());
							sortCsectsByLinkOrder(monCsects);
							composite.setCSects (monCsects);
							composite.setSubmessageID((short) 1);
							cvmi.addMessage(composite);
						}
				} 
				catch (ITException e) {
					return false;
				}
				
				if (cvmi.getLastMessage().getMessageID()==40) {
					//composite request: process it and reset the monitor names.
					cvmo=connection.processComposite(cvmi);	
					connection.resetMonitorNames();
				} else {
					cvmo=connection.process(cvmi);
				}
				
				// A non-zero error level is shown to the user and the page stays open.
				if (cvmo.getErrorLevel()!=0){
					Connection.displayError(cvmo, Messages.CompositeSetupPage_14);
					return false;
				}
			
				// Each composite error reply names a CSECT. Submessages 1 and 2 write an
				// explanation into that row's comment and return false so the user can correct it;
				// a CSECT not found in csects also returns false. With any other submessage more
				// stays true and the request is sent again after disconnecting.
				more=false;
				for (DebugMessage message:cvmo.getMessages()) {
					if (message.getMessageID()==42) { // composite error message
						more=true;
						connection.disconnect(false);
						CompositeErrorMessage msg=(CompositeErrorMessage)message;
						String prog=msg.getCSECT();
						CSect csect=getCSect(prog);
						if (csect==null) {
							getContainer().updateButtons();
							return false;
						}
						switch (msg.getSubmessageID()) {
						case 0x0001:
							csect.setComment(String.format(Messages.CompositeSetupPage_15));
							viewer.refresh(csect,true);
							getContainer().updateButtons();
							return false;
						case 0x0002:
							csect.setComment(String.format(Messages.CompositeSetupPage_16));
							viewer.refresh(csect,true);
							getContainer().updateButtons();
							return false;
						}
					}
				}
			} 
			catch (Exception e) {
				Logger.loggit(e);
				return false;
			}
		}
		setMessage(Messages.CompositeSetupPage_34);
		connection.disconnect(false);
		setMessage(Messages.CompositeSetupPage_19);
		// Every session child whose name starts with the file's prefix is a candidate for having
		// monitoring switched off; Symbolics removes the ones it still matches.
		String prefix=file.getPrefix();
		ArrayList<debugFile> existing=new ArrayList<debugFile>();
		debugFile item=null;
		for (Object obj:(session).getChildren()) {
			item=(debugFile)obj;
			if (item.getName().startsWith(prefix)) {
				existing.add(item);
			}
		}
		setMessage(Messages.CompositeSetupPage_20);
		// Checked rows with a real monitor name are synchronized first, which records DSN, date
		// and time in each CSECT; '+' rows and blank names are skipped.
		for (CSect item2:monCsects) {
			if (item2.getMonitorName().trim().length()>0 &&
				!item2.getMonitorName().trim().equals("+")) //$NON-NLS-1$
			{
				//get synch info for link program
				getsynchroInfo(item2);
			}
		}
		// BusyIndicator.showWhile runs the work on the calling UI thread with a busy cursor, so by
		// the next line existing holds only unmatched files.
		Symbolics runit=new Symbolics(existing,this);
		BusyIndicator.showWhile(getShell().getDisplay(), runit);
		//the existing programs that are no longer monitored get their monitoring switched off.
		for (Iterator i=existing.iterator();i.hasNext();) {
			item=(debugFile)i.next();
			item.setMonitor(false,false);
		}
		saveWidgetValues();		
		return true;
	}
	
	/**
	 * Sends one synchronize-symbolics request for a CSECT. In check mode (isSymbolicCheck,
	 * submessage 4) it only sets symbolicCheckPassed; otherwise (submessage 5) it refreshes the
	 * session file when exactly one exact entry comes back, copies its DSN and the reply's date
	 * and time into the CSECT and marks the CSECT synchronized. A CSECT already marked
	 * synchronized is not sent again.
	 */
	private void getsynchroInfo(CSect csect)
    {
        if(csect.isSymbolSynched())
            return;
        csect.setSymbolSynched(false);
        CVMO cvmo = null;
        CVMI cvmi = new CVMI();      
        String loadmodule=file.getName();
        try
        {
            connection.connect(false);           
            String progname;
            try
            {
                cvmi.addMessage(signon);
                SynchSymbolicMessage syncRequest = new SynchSymbolicMessage();
                if (isSymbolicCheck) {
                	syncRequest.setSubmessageID((short)4);
                } else {
                	syncRequest.setSubmessageID((short)5);
                }
                
                progname=csect.getMonitorName().trim();
                if (progname==null || progname.equals("")) {
                	//doesn't have a valid program name
                	symbolicCheckPassed = false;
                    return;
                }
                // Program id rule shared with Symbolics: a monitor name equal to the load module
                // name, ignoring case, is sent as it is, any other becomes module_name, e.g. SUB1
                // in module PAYROLL gives PAYROLL_SUB1.
                if (!progname.equalsIgnoreCase(loadmodule))
                    progname=loadmodule+"_"+progname; //$NON-NLS-1$
                syncRequest.setProgram(progname);
                cvmi.addMessage(syncRequest);
            }
            catch(ITException e)
            {
                return;
            }
            cvmo = connection.process(cvmi);
            // In check mode an error level sets tryingAgain so checkForSymbolics repeats the
            // request once; in synchronize mode the error is shown to the user.
            if(cvmo.getErrorLevel() != 0)
            {
            	if (isSymbolicCheck) {
            		tryingAgain = true;
            		symbolicCheckPassed = false;
            	} else {
            		Connection.displayError(cvmo, Messages.CompositeSetupPage_35);
            	}
            	return;
            }
            for(DebugMessage message : cvmo.getMessages())
            {
                // Only synchronize messages count; others in the reply are skipped.
                if(message.getMessageID() != 45) // synchronize message
                    continue;
                SynchronizeMessage synchmsg = (SynchronizeMessage)message;
                String msg=String.format(Messages.CompositeSetupPage_37, synchmsg.getProgram(), session.getName());
                Logger.loggit(0,msg);
                // Check mode passes at the first entry with a non-blank DSN, scanning in order; it
                // fails on an empty list, on an entry whose DSN equals the CompositeSetupPage_18
                // text before any passing entry, or when every DSN is blank.
                if (isSymbolicCheck) {
                	if (synchmsg.getProtsyms().size() == 0 ) {
                		symbolicCheckPassed = false;
                		return;
                	} else {
            			for (SynchronizeMessage.SynchProtsym prot : synchmsg.getProtsyms()) {
                			if (prot.getDSN().equals(Messages.CompositeSetupPage_18)) {
                        		symbolicCheckPassed = false;
                        		return;
                			}
            				if (prot.getDSN().trim().length()>0) {
            					symbolicCheckPassed = true;
            					return;
            				}
                		}
                	}
            		symbolicCheckPassed = false;
            		return;
                } else {
                	// With zero or several entries, or an inexact one, nothing is refreshed, but
                	// the CSECT is still marked synchronized; the break means only the first
                	// synchronize message is used.
                	if (synchmsg.getProtsyms().size() == 1)
                	{
                		SynchronizeMessage.SynchProtsym prot = synchmsg.getProtsyms().get(0);
                		if (prot.isExact()) {
                        	session.refreshFile(progname, prot.getDSN(),true, false, false, prot.getDate(),prot.getTime(), "CompositeSetupPage"); //$NON-NLS-1$
                        	csect.setDSN(prot.getDSN());
                    		csect.setDate(synchmsg.getDate());
                    		csect.setTime(synchmsg.getTime());
                		}
            		}
            		csect.setSymbolSynched(true);
                	break;
                }
            }
        }
        catch(Exception e)
        {
            Logger.loggit(e);
            return;
        }
        connection.disconnect(false);
    }
	
	public debugFile getFile() {
	    return file;
	}
	
	/**
	 * Validates by writing error text into row comments: any checked row left with a non-empty
	 * comment blocks completion, the first such row is selected and scrolled to, and an error
	 * message is shown. It runs on every updateButtons call, so the checks repeat after each edit,
	 * check, filter or search.
	 */
	@Override
	public boolean isPageComplete() {
		if (tryingAgain) return false;
		// Fewer than two rows is not a composite; the page warns, sets the type to STANDARD and
		// stays incomplete. csects is still null when no list was received.
		if (csects==null || csects.size()<2)
		{
			type=CompositeType.STANDARD;
			setMessage(Messages.CompositeSetupPage_22,IMessageProvider.WARNING);
			return false;
		}
		else
		{
			if (isFilterProblem) {
				return false;
			}
			isComplete = true;
			isMultiCsectSupportProblem = false;
			topIndex = -1;
			for (int i = 0; i < csects.size(); i++) {
				CSect element = csects.get(i);
				if (resetComments && 
						(element.getComment().equals(Messages.CompositeSetupPage_25) ||
						element.getComment().equals(Messages.CompositeSetupPage_26))) {
					element.setComment("");
				}
				// Only checked rows are validated, in this order: an existing comment such as a
				// duplicate name or missing symbolics already blocks; a blank name gets
				// CompositeSetupPage_39; a '+' row needs a valid predecessor chain; an unknown
				// language '?' gets CompositeSetupPage_38.
				if (monCsects.contains(element)) {
					if (!element.getComment().equals("")) {
						isComplete = false;
					} else if (element.getMonitorName().trim().length() <= 0) {
						element.setComment(String.format(Messages.CompositeSetupPage_39));
					} else if (element.getMonitorName().trim().equals("+")) {
						// A '+' row whose chain back does not end in a checked, named assembler
						// row gets CompositeSetupPage_25; a problem found on the predecessor
						// itself also blocks completion.
						if (!isMultiCsectAsmProgram(i)) {
							element.setComment(String.format(Messages.CompositeSetupPage_25));
						}
						if (isMultiCsectSupportProblem) {
							isComplete = false;
						}
					} else if (element.getLanguage() == '?') {
						element.setComment(String.format(Messages.CompositeSetupPage_38));
					}
					if (element.getComment().length() > 0) {
						type=CompositeType.STANDARD;
						setMessage(String.format(Messages.CompositeSetupPage_23),IMessageProvider.ERROR);
						viewer.refresh(true);
						viewer.setSelection(new StructuredSelection(element), true);
						isComplete = false;
						// topIndex records only the first erroneous row: its position in
						// filteredCsects when it is shown, else its position in csects.
						if (topIndex == -1) {
							if (filteredCsects.contains(element)) {
								topIndex = filteredCsects.indexOf(element);
							} else {
								topIndex = i;
							}
						}
					}
				}
			}
			viewer.refresh(true);
			resetComments = true;
			if (isComplete == false) {
				// A '+' problem may point at a row hidden by the filter, so the filter is reset;
				// after the reset filteredCsects is csects in link order, so topIndex, a csects
				// index set by isMultiCsectAsmProgram, points at the right row.
				if (isMultiCsectSupportProblem) {
					doClickResetButton();
				}				
				if (topIndex >= 0) {
					viewer.getTable().setTopIndex(topIndex);
					viewer.refresh();
				}
				
				return false;
			}
			else
			{
				setMessage(Messages.CompositeSetupPage_24,IMessageProvider.NONE);
				// With all checked rows valid, the WizardPage's own completion flag decides.
				return super.isPageComplete();
			}
		}
	}

	/**
	 * Also takes the session from the file, which createControl and the editors use.
	 */
	public void setFile(debugFile _file) {
		file = _file;
		session=file.getSession();
	}
	
	/**
	 * Builds the widgets top to bottom: search group, spacer, filter group with a row of labels
	 * over a row of text boxes plus the filter and reset buttons, the checkbox table, the select
	 * and deselect buttons and the row count. performCsectFilter must come after the filter boxes
	 * and viewer exist, and the column sorters after the columns.
	 */
	private void buildTable(Composite parent) {
		if (settings==null)
			restoreWidgetValues();
		
		searchText = settings.get("composite"); //$NON-NLS-1$
		if (searchText == null) searchText = ""; //$NON-NLS-1$
		searchGroup = new Group(parent, SWT.SHADOW_ETCHED_IN);
		searchGroup.setText("Search"); //$NON-NLS-1$
		searchGroup.setLayout(new GridLayout(2,false));
		GridData gridData = new GridData(GridData.BEGINNING, GridData.CENTER, false, false, 1, 1);
		searchGroup.setLayoutData(gridData);
		searchList=new MRUCombo(searchGroup, SWT.DROP_DOWN|SWT.BORDER, "COMPOSITE");  //$NON-NLS-1$
		Combo searchCombo = searchList.getCombo();
		gridData = (GridData)searchCombo.getLayoutData();
		
		// The combo is at least 20 characters wide and widens to its longest saved entry, but
		// typed text is limited to 20 characters.
		int searchWidth = Math.max(searchCombo.getText().length(), 20);
		for (String item:searchCombo.getItems()) {
			searchWidth = Math.max(searchWidth, item.length());
		}
		int wHint = convertWidthInCharsToPixels(searchWidth);
		gridData.widthHint = wHint;
		gridData.minimumWidth = wHint;
		searchCombo.setSize(searchCombo.computeSize(searchWidth, SWT.DEFAULT));
		searchCombo.setTextLimit(20);
		
		searchCombo.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				
			}
			
		});
		
		
		// Return in the combo runs the search instead of the wizard's default button; doit=false
		// stops the traversal. Detail 4 is the same return traversal the filter boxes handle.
		searchCombo.addTraverseListener(new TraverseListener() {

			@Override
			public void keyTraversed(TraverseEvent e) {
				if (e.detail == 4) {
					e.doit = false;
					doClickSearchButton();
					searchButton.setFocus();
				}
			}
			
		});
		
		searchButton = new Button(searchGroup, SWT.PUSH);
		searchButton.setText("Search"); //$NON-NLS-1$
		gridData = new GridData(SWT.BEGINNING);
		searchButton.setLayoutData(gridData);
		searchButton.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				doClickSearchButton();
				searchButton.setFocus();
			}
			
		});
		
		createSpacer(parent);
		filterGroup = new Group(parent, SWT.NONE);
		filterGroup.setText("Filter"); //$NON-NLS-1$
		filterGroup.setLayout(new GridLayout(6,false));
		gridData = new GridData(GridData.FILL, GridData.CENTER, false, false, 1, 1);
		filterGroup.setLayoutData(gridData);
		Label filterLabel;
		for (int i = 0; i < labels.length; i++) {
			filterLabel = new Label (filterGroup, SWT.CENTER);
			filterLabel.setText(labels[i]);
		}
		
		// The width of 'W' serves as the widest character when turning character counts into
		// pixels; the GC is disposed in finally even if measuring fails.
		GC gc = new GC (parent);
		final int charwidth;
		try {
			charwidth = gc.getCharWidth ('W');
		} finally {
			gc.dispose();
		}
		Text filterTextbox;
		filters = new Text[labels.length];
		for (int i = 0; i < labels.length; i++) {
			filterTextbox = new Text (filterGroup, SWT.NONE);
			gridData = new GridData(SWT.BEGINNING);
			gridData.widthHint = charwidth * COLUMN_WIDTHS[i];
			filterTextbox.setLayoutData(gridData);
			// Offset and length boxes allow two characters more than the column width, e.g. 6 + 2
			// = 8; the comment box takes Text.LIMIT and the others exactly the column width.
			if (i == 2 || i == 3) {
				filterTextbox.setTextLimit(COLUMN_WIDTHS[i]+2);
			} else if (i == 5) {
				filterTextbox.setTextLimit(Text.LIMIT);
			} else {
				filterTextbox.setTextLimit(COLUMN_WIDTHS[i]);
			}
			// "*" means the column is not filtered; performCsectFilter also puts it back when a
			// box is left blank.
			filterTextbox.setText("*"); //$NON-NLS-1$
			
			// Add a ENTER key listener to the text box. When ENTER is pressed do the filter.
			filterTextbox.addTraverseListener( new TraverseListener () {

				@Override
				public void keyTraversed(TraverseEvent e) {
					if (e.detail == 4) { // 4 is SWT.TRAVERSE_RETURN
						e.doit = false;
						doClickFilterButton();
					}
				}
				
			});
			filters[i] = filterTextbox;
		}

		filterButtonGroup = new Composite(filterGroup, SWT.NONE);
		filterButtonGroup.setLayout(new GridLayout(2,false));
		gridData = new GridData(GridData.FILL, GridData.CENTER, false, false, 1, 1);
		filterButtonGroup.setLayoutData(gridData);
		filterButton = new Button(filterButtonGroup, SWT.PUSH);
		filterButton.setText("Filter"); //$NON-NLS-1$
		gridData = new GridData(SWT.BEGINNING);
		filterButton.setLayoutData(gridData);
		filterButton.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetDefaultSelected(SelectionEvent arg0) {
			}

			@Override
			public void widgetSelected(SelectionEvent arg0) {
				doClickFilterButton();
			}
			
		});
		
		resetButton = new Button(filterButtonGroup, SWT.PUSH);
		resetButton.setText("Reset"); //$NON-NLS-1$
		gridData = new GridData(SWT.LEFT);
		resetButton.setLayoutData(gridData);
		resetButton.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetDefaultSelected(SelectionEvent arg0) {
			}

			@Override
			public void widgetSelected(SelectionEvent arg0) {
				
				doClickResetButton();
				getWizard().getContainer().updateButtons();
				
			}

		});
		
		Table table = new Table(parent, SWT.CHECK | SWT.FULL_SELECTION | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
		GridData data = new GridData( GridData.FILL_BOTH );
		table.setLayoutData( data );
		table.setFont( parent.getFont() );

		viewer = new CheckboxTableViewer( table );

		// Keeps monCsects in step with the checkboxes and keeps the duplicate-name comments
		// current. Unchecking also clears the row's own comment unless it is the
		// CompositeSetupPage_17 symbolics message, which has to survive. updateButtons makes the
		// wizard call isPageComplete, which revalidates.
		viewer.addCheckStateListener(new ICheckStateListener() {
			
			@Override
			public void checkStateChanged(CheckStateChangedEvent event) {
				resetComments=true;
				if (event.getChecked()){
					if (!monCsects.contains(event.getElement())){ 
						monCsects.add((CSect)event.getElement());
					}
					addMonitorName(((CSect)event.getElement()).getMonitorName().trim());
				}
				else if(!event.getChecked()){
					if (monCsects.contains(event.getElement())){
						monCsects.remove(event.getElement());
					}
					subtractMonitorName(((CSect)event.getElement()).getMonitorName().trim());
					if (!((CSect)event.getElement()).getComment().equals(Messages.CompositeSetupPage_17))
						((CSect)event.getElement()).setComment("");
				}
				getWizard().getContainer().updateButtons();
			}

		});
		
		// Remembers which shown row is selected so the next search starts there. The row is found
		// by comparing each row's toString with the selection's text minus its brackets; for a
		// single selection that text is [row]. No match leaves selectionIndex at 0.
		viewer.addSelectionChangedListener(new ISelectionChangedListener() {

			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				selectionIndex = 0;
				columnIndex = -1;
				ISelection selection = event.getSelection();
			    if ( ! selection.isEmpty() ) {
			        for (int i=0; i< filteredCsects.size();i++)
			        {
			        	String selectionString = selection.toString();
			        	selectionString = selectionString.substring(1, selectionString.length()-1);	//remove the [ and ]
			        	if (filteredCsects.get(i).toString().equals(selectionString))
			        	{
			        		selectionIndex=i;
			        		break;
			        	}
			        }
			      }
				
			}
		
		});		
		
		Composite buttongroup = new Composite (parent, SWT.NONE);
		GridLayout buttonlayout = new GridLayout( 3, false);
		buttongroup.setLayout( buttonlayout );
		
		selectAllButton = new Button( buttongroup, SWT.PUSH );
		selectAllButton.setText( Messages.ImportListingPage_30 );
		selectAllButton.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetDefaultSelected(SelectionEvent arg0) {
				
			}

			// Only rows that pass the current filter are checked; hidden rows keep their state.
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				for (int i=0 ; i<filteredCsects.size(); i++) {
					viewer.setChecked(filteredCsects.get(i), true);
					if (!monCsects.contains(filteredCsects.get(i)))
						monCsects.add(filteredCsects.get(i));
					addMonitorName(filteredCsects.get(i).getMonitorName());
				}
				getWizard().getContainer().updateButtons();
			}
					
		});

		deselectAllButton = new Button( buttongroup, SWT.PUSH );
		deselectAllButton.setText( Messages.ImportListingPage_31 );
		deselectAllButton.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetDefaultSelected(SelectionEvent arg0) {
				
			}

			@Override
			public void widgetSelected(SelectionEvent arg0) {
				// Deselect likewise affects only shown rows, and clears their comments except the
				// symbolics message.
				for (int i=0 ; i<filteredCsects.size(); i++) {
					viewer.setChecked(filteredCsects.get(i), false);
					if (monCsects.contains(filteredCsects.get(i)))
						monCsects.remove(filteredCsects.get(i));
					subtractMonitorName(filteredCsects.get(i).getMonitorName());
					if (!filteredCsects.get(i).getComment().equals(Messages.CompositeSetupPage_17))
						filteredCsects.get(i).setComment("");
				}
				getWizard().getContainer().updateButtons();
			}
					
		});
		
		Composite rowInfoGroup = new Composite(parent, SWT.NONE);
		rowInfoGroup.setLayout(new GridLayout(1,false));
		gridData = new GridData(SWT.RIGHT, GridData.CENTER, false, false, 1, 1);
		numRowsLabel = new Label(rowInfoGroup, SWT.RIGHT);
		// Shows the total number of rows at first; filter and reset later show the filtered count.
		numRowsLabel.setText("Number of rows: " + csects.size()); //$NON-NLS-1$
			
		// The viewer's input is the filteredCsects list itself, so getElements returns its current
		// contents on each refresh.
		rowData = new IStructuredContentProvider(){

			@Override
			public void dispose() {	
			}

			@Override
			public Object[] getElements(Object inputElement) {
				return ((ArrayList<CSect>) inputElement).toArray();
			}

			@Override
			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			}
		};
		

		viewer.setContentProvider(rowData);
		viewer.setColumnProperties(labels);
		
		TableViewerFocusCellManager mgr = new TableViewerFocusCellManager(viewer,
				  new FocusCellOwnerDrawHighlighter(viewer));
		
		// Editors open on keyboard traversal, a click on a selected cell, Enter or space, or a
		// programmatic editElement call, which the search relies on.
		ColumnViewerEditorActivationStrategy actSupport = new ColumnViewerEditorActivationStrategy(viewer)
		{
			@Override
			protected boolean isEditorActivationEvent(ColumnViewerEditorActivationEvent event)
			{
			if (event.eventType == ColumnViewerEditorActivationEvent.TRAVERSAL
				||event.eventType == ColumnViewerEditorActivationEvent.MOUSE_CLICK_SELECTION
				||(event.eventType == ColumnViewerEditorActivationEvent.KEY_PRESSED && (event.keyCode == '\r' || event.character == ' '))
				||event.eventType == ColumnViewerEditorActivationEvent.PROGRAMMATIC)
			{
			return true;
			} 
			else
			{
			return false;
				
			}
			}
		};

		int featrues = ColumnViewerEditor.TABBING_HORIZONTAL
				| ColumnViewerEditor.TABBING_VERTICAL
				| ColumnViewerEditor.KEYBOARD_ACTIVATION
				| ColumnViewerEditor.TABBING_CYCLE_IN_ROW;

		// Tab moves between editable cells across columns and rows and wraps within a row.
		TableViewerEditor.create(viewer, mgr, actSupport, featrues);

		tableViewerColumns = new TableViewerColumn[styles.length];
		int index;

		// Extra pixels added to each column's character width; the first column gets 18, the rest
		// 13.
		int[] widthOffsets = {18, 13, 13, 13, 13, 13};

		for (index = 0; index < styles.length; index++) {
			final TableViewerColumn viewercolumn = new TableViewerColumn(viewer, styles[index]);
			// Each column starts with an EditColumn without makeEditable, so the user can edit
			// only the monitor name and language; the search swaps in an editable one briefly.
			viewercolumn.setEditingSupport(new EditColumn(viewer, session, file, index));
			viewercolumn.setLabelProvider(new CompositeColumnLabelPRovider(index));
			final TableColumn column = viewercolumn.getColumn();
			column.setText(labels[index]);
			if (index == 5){ //The comment column is resizable
				column.setResizable(true);
			}
			else 
				column.setResizable(false);
			column.setWidth( charwidth * COLUMN_WIDTHS[index] + widthOffsets[index] );
			column.setMoveable(false);
			tableViewerColumns[index] = viewercolumn;
		}

		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		
		//filter the composite list for the first time and enable the table
		//to the user.
		performCsectFilter();
		
		createColumnSorter();
	}
	
	/*
	 * Implements the table column sorter, which allows the user to toggle between ascending
	 * and descending sort of the table columns. 
	 */
	private void createColumnSorter()
	{
		// Clicking the current sort column flips its direction; clicking another column makes it
		// the sort column, ascending. Does nothing when the table was never built or is disposed.
		if (viewer == null)
			return;
		table = viewer.getTable();
		if ((table == null) || table.isDisposed())
			return;
  
        TableColumn[] columns = table.getColumns();
        for (TableColumn column : columns)
                column.addSelectionListener(new SelectionAdapter()
                {
                        public void widgetSelected(SelectionEvent e) 
                        {
                        	TableColumn col = (TableColumn)e.widget;
                            Table t = col.getParent();
                            if (col.equals(t.getSortColumn()))
                        	{
                            	t.setSortDirection(t.getSortDirection() == SWT.UP? SWT.DOWN:SWT.UP);
                        	}
                        	else
                        	{
                        		t.setSortColumn(col);
                        		t.setSortDirection(SWT.UP);
                        	}
                            sortOnColumn(col);                   
                        }
                });
	}
	
	/*
	 * Determines which column of the table should be sorted and sorts the filtered 
	 * composite list (the list of Csects that is displayed to the user). 
	 */
	private void sortOnColumn(TableColumn column)
	{
		if (column != null)
		{
			// The column is picked by its header text; each comparator sorts by that column first
			// and then by the other columns in a fixed order. All values are compared as
			// case-insensitive strings, so hex offset 1A0 sorts before 20 although it is larger.
			String columnName = column.getText();
			if (columnName.equalsIgnoreCase("Link Name"))
			{
				Collections.sort(filteredCsects, new Comparator<CSect>() {
					public int compare(CSect r1, CSect r2) {
						int result;
						result = r1.getCSECTName().compareToIgnoreCase(r2.getCSECTName());
						if (result == 0)
							result = r1.getMonitorName().compareToIgnoreCase(r2.getMonitorName());
						if (result == 0)
							result = r1.getLanguageText().compareToIgnoreCase(r2.getLanguageText());
						if (result == 0)
							result = r1.getOffset().compareToIgnoreCase(r2.getOffset());
						if (result == 0)
							result = r1.getLength().compareToIgnoreCase(r2.getLength());
						if (result == 0)
							result = r1.getComment().compareToIgnoreCase(r2.getComment());
						return result;
					}
				});
			}
			else if (columnName.equalsIgnoreCase("Monitor Name"))
			{
				Collections.sort(filteredCsects, new Comparator<CSect>() {
					public int compare(CSect r1, CSect r2) {
						int result;
						result = r1.getMonitorName().compareToIgnoreCase(r2.getMonitorName());
						if (result == 0)
							result = r1.getCSECTName().compareToIgnoreCase(r2.getCSECTName());
						if (result == 0)
							result = r1.getLanguageText().compareToIgnoreCase(r2.getLanguageText());
						if (result == 0)
							result = r1.getOffset().compareToIgnoreCase(r2.getOffset());
						if (result == 0)
							result = r1.getLength().compareToIgnoreCase(r2.getLength());
						if (result == 0)
							result = r1.getComment().compareToIgnoreCase(r2.getComment());
						return result;
					}
				});
			}
			else if (columnName.equalsIgnoreCase("Offset"))
			{
				Collections.sort(filteredCsects, new Comparator<CSect>() {
					public int compare(CSect r1, CSect r2) {
						int result;
						result = r1.getOffset().compareToIgnoreCase(r2.getOffset());
						if (result == 0)
							result = r1.getCSECTName().compareToIgnoreCase(r2.getCSECTName());
						if (result == 0)
							result = r1.getMonitorName().compareToIgnoreCase(r2.getMonitorName());
						if (result == 0)
							result = r1.getLanguageText().compareToIgnoreCase(r2.getLanguageText());
						if (result == 0)
							result = r1.getLength().compareToIgnoreCase(r2.getLength());
						if (result == 0)
							result = r1.getComment().compareToIgnoreCase(r2.getComment());
						return result;
					}
				});
			}
			else if (columnName.equalsIgnoreCase("Length"))
			{
				Collections.sort(filteredCsects, new Comparator<CSect>() {
					public int compare(CSect r1, CSect r2) {
						int result;
						result = r1.getLength().compareToIgnoreCase(r2.getLength());
						if (result == 0)
							result = r1.getCSECTName().compareToIgnoreCase(r2.getCSECTName());
						if (result == 0)
							result = r1.getMonitorName().compareToIgnoreCase(r2.getMonitorName());
						if (result == 0)
							result = r1.getLanguageText().compareToIgnoreCase(r2.getLanguageText());
						if (result == 0)
							result = r1.getOffset().compareToIgnoreCase(r2.getOffset());
						if (result == 0)
							result = r1.getComment().compareToIgnoreCase(r2.getComment());
						return result;
					}
				});
			}
			else if (columnName.equalsIgnoreCase("Language"))
			{
				Collections.sort(filteredCsects, new Comparator<CSect>() {
					public int compare(CSect r1, CSect r2) {
						int result;
						result = r1.getLanguageText().compareToIgnoreCase(r2.getLanguageText());
						if (result == 0)
							result = r1.getCSECTName().compareToIgnoreCase(r2.getCSECTName());
						if (result == 0)
							result = r1.getMonitorName().compareToIgnoreCase(r2.getMonitorName());
						if (result == 0)
							result = r1.getOffset().compareToIgnoreCase(r2.getOffset());
						if (result == 0)
							result = r1.getLength().compareToIgnoreCase(r2.getLength());
						if (result == 0)
							result = r1.getComment().compareToIgnoreCase(r2.getComment());
						return result;
					}
				});
			}
			else if (columnName.equalsIgnoreCase("Comment"))
			{
				Collections.sort(filteredCsects, new Comparator<CSect>() {
					public int compare(CSect r1, CSect r2) {
						int result;
						result = r1.getComment().compareToIgnoreCase(r2.getComment());
						if (result == 0)
							result = r1.getCSECTName().compareToIgnoreCase(r2.getCSECTName());
						if (result == 0)
							result = r1.getMonitorName().compareToIgnoreCase(r2.getMonitorName());
						if (result == 0)
							result = r1.getLanguageText().compareToIgnoreCase(r2.getLanguageText());
						if (result == 0)
							result = r1.getOffset().compareToIgnoreCase(r2.getOffset());
						if (result == 0)
							result = r1.getLength().compareToIgnoreCase(r2.getLength());
						return result;
					}
				});
			}
			// Descending order is produced by sorting ascending and reversing the whole list.
			if (table != null && !table.isDisposed() && table.getSortDirection() == SWT.DOWN)
				Collections.reverse(filteredCsects);
			if (viewer != null)
				viewer.refresh();
		}
	}
	
	/**
	 * Exact, case-sensitive match on the CSECT name over all rows, shown or not; null when none
	 * matches, which finish treats as a failure.
	 */
	private CSect getCSect(String prog) {
		for (Iterator i=csects.iterator();i.hasNext();) {
			CSect csect=(CSect)i.next();
			if (csect.getCSECTName().equals(prog)) 
				return csect;
		}
		return null;
	}
	
	/**
	 * Narrows settings to the section named after the class, creating it on first use. Saved order
	 * and widths are applied only when the saved column count equals the current count of 6;
	 * Integer.valueOf throws on a non-numeric count. Without a saved count it returns before
	 * setting the default empty search value, a case buildTable also covers.
	 */
	private void restoreWidgetValues() {
		if (settings==null) {
			settings = getDialogSettings();
		}
		if (settings != null) {
			String name = getClass().getSimpleName();
			settings = settings.getSection(name);
			if (settings == null) {
				settings = getDialogSettings().addNewSection (name);
			}
			String result=settings.get(COL_COUNT);	
			if (result==null) return;
			Integer count;
			count=Integer.valueOf(result);
			if (count==null) count=order.length;
			if (count==order.length) {
				String strings[] = settings.getArray (COL_ORDER);
				if (strings != null) {
					order = new int [strings.length];
					for (int i = 0; i < strings.length; i++) {
						order [i] = Integer.parseInt (strings [i]);
					}
				}
				strings=settings.getArray(COL_WIDTH);
				if (strings != null) {
					width=new int [strings.length];
					for (int i=0; i<strings.length; i++) {
						width[i]=Integer.parseInt(strings[i]);
					}
				}
			}
			if (settings.get("composite")==null) {
				settings.put("composite", ""); //$NON-NLS-1$ //$NON-NLS-2$
				}
		}
	}

	/**
	 * Needs both the settings section and the table; before the table exists it saves nothing.
	 * Stores the table's current column order and widths, the MRU list and the selected search
	 * text.
	 */
	private void saveWidgetValues() {
		if (settings == null) {
			restoreWidgetValues ();
		}
		if (settings == null || table == null) return;
		
		order = table.getColumnOrder();
		settings.put(COL_COUNT, order.length);
		String [] strings = new String [order.length];
		for (int i = 0; i < order.length; i++) {
			strings [i] = Integer.toString (order [i]);
		}
		settings.put (COL_ORDER, strings);
		strings=new String[order.length];
		for (int i=0;i<width.length;i++) {
			strings[i]=Integer.toString(table.getColumn(i).getWidth());
		}
		settings.put(COL_WIDTH, strings); 
		searchList.save();
		settings.put("composite", searchList.getSelected()); //$NON-NLS-1$
	}

	/**
	 * Saves the MRU list and the selected value, then puts the combo's current text at the top of
	 * its item list.
	 */
	private void saveSearchValue() {
		if (settings == null) {
			restoreWidgetValues ();
		}
		if (settings == null || searchList == null) return;
		searchList.save();
		settings.put("composite", searchList.getSelected()); //$NON-NLS-1$
		searchList.getCombo().add(searchList.getCombo().getText().trim(), 0);
		
	}

	/**
	 * Marks every row as editable; buildRegular calls it before building the table.
	 */
	private void setAllEdit(boolean set) {
		for (Iterator i=csects.iterator();i.hasNext();) {
			((CSect)i.next()).setEdit(set);
		}
	}

	/**
	 * Sets the edit flag on the given row and every row before it, e.g. the row at index 2 updates
	 * rows 2, 1 and 0; a row not in csects is ignored.
	 */
	private void setRestEdit(boolean isEdit, CSect csect) {
		int ix=csects.indexOf(csect);
		if (ix!=-1) {
			for (;ix>=0;--ix) {
				CSect cs=csects.get(ix);
				cs.setEdit(isEdit);
			}
		}
		else
			return;
	}

	/**
	 * Maps the column index to the matching CSect getter; an unknown index falls back to the
	 * default label text.
	 */
	public class CompositeColumnLabelPRovider extends
			ColumnLabelProvider {
		
		/**
		 * Hides the page's columnIndex field of the same name.
		 */
		int columnIndex;
		
		public CompositeColumnLabelPRovider(int index) {
			columnIndex=index;
		}
		@Override
		public String getText(Object element) {
			CSect csect=(CSect)element;
			switch (columnIndex) {
			case MONITORNAME:
				return csect.getMonitorName();
			case CSECT:
				return csect.getCSECTName();
			case LANGUAGE:
				return csect.getLanguageText();
			case OFFSET:
				return csect.getOffset();
			case LENGTH:
				return csect.getLength();
			case COMMENT:
				return csect.getComment();
			}		
			return super.getText(element);
		}
	}
	
	/**
	 * Monitor name and language are always editable; the CSECT name, offset, length and comment
	 * only when makeEditable is set, which doClickSearchButton does just for its call to
	 * editElement.
	 */
	public class EditColumn extends
			BasicEditingSupport {
		
		/**
		 * Hides the page's columnIndex field; here it is the column being edited.
		 */
		protected int columnIndex;
		protected boolean makeEditable=false;
		public EditColumn(ColumnViewer dispmgr,debugSession session1,debugFile _file,int index) {
					super(dispmgr,session1,_file,index);
					columnIndex=index;	
		}
		
		public EditColumn(ColumnViewer dispmgr,debugSession session1,debugFile _file,int index, boolean editable) {
			super(dispmgr,session1,_file,index);
			columnIndex=index;
			makeEditable=editable;
	}
		
		@Override
		protected boolean canEdit(Object element) {
			switch (columnIndex) {
			case CSECT:
			case OFFSET:
			case LENGTH:
			case COMMENT:
				if (makeEditable)
					return true;
				else
					return false;
			case MONITORNAME:
				return true;
			case LANGUAGE:
				return true;
			}
			return false;
		}

		/**
		 * Monitor name and language use text editors with the verifytoUpperCase verify listener,
		 * limited to 8 and 5 characters; the other columns get a plain text editor only when
		 * makeEditable is set and otherwise null, which leaves the cell read-only.
		 */
		@Override
		protected CellEditor getCellEditor(Object element) {

			TextCellEditor celleditor=null;
			Text text=null;
			
			switch (columnIndex) {
			case MONITORNAME:
				celleditor = new TextCellEditor((Composite)CompositeSetupPage.this.viewer.getTable()); 
				text=(Text)celleditor.getControl();
				text.addVerifyListener(new verifytoUpperCase());
				text.setTextLimit(8);
				text.setToolTipText(Messages.CompositeSetupPage_41);
				break; 
			case LANGUAGE:
				celleditor = new TextCellEditor((Composite)CompositeSetupPage.this.viewer.getTable());
				text=(Text)celleditor.getControl();
				text.addVerifyListener(new verifytoUpperCase());
				text.setTextLimit(5);
				text.setToolTipText(Messages.CompositeSetupPage_42);
				break; 
			case CSECT:
			case OFFSET:		
			case LENGTH:
			case COMMENT:
				if (makeEditable)
				{
					celleditor = new TextCellEditor((Composite)CompositeSetupPage.this.viewer.getTable());
					text=(Text)celleditor.getControl();
				}
				break;
			}
			if (text!=null) {
				// The editor's text box uses the same context menu as the table.
				text.setMenu(getViewer().getControl().getMenu());
			}
			if (celleditor!=null) {
				setEditorFont(celleditor);
			}			
			return celleditor;
		}
		@Override
		protected Object getValue(Object element) {

			switch (columnIndex) {
			case CSECT:
				return ((CSect)element).getCSECTName();
			case MONITORNAME:
				return ((CSect)element).getMonitorName();
			case LANGUAGE:
				return ((CSect)element).getLanguageText();
			case OFFSET:
				return ((CSect)element).getOffset();
			case LENGTH:
				return ((CSect)element).getLength();
			case COMMENT:
				return ((CSect)element).getComment();
			}
			return null;
		}
			
		/**
		 * Only monitor name and language are stored; other columns return without refreshing. A
		 * new monitor name is trimmed and clears the row's comment, then the duplicate bookkeeping
		 * runs and the symbolics check for any name except '+'. Example: checked rows A named SUB1
		 * and B named SUB2; renaming B to SUB1 finds no checked SUB2 left, then marks both rows
		 * with the duplicate comment.
		 */
		@Override
		protected void setValue(Object element, Object value) {
			String data=value.toString().trim();
			switch (columnIndex) {
			case MONITORNAME:
					String oldMonitorName = ((CSect) element).getMonitorName();					
					resetComments = false;
					((CSect)element).setMonitorName(data);
					((CSect)element).setComment("");
					subtractMonitorName(oldMonitorName);
					addMonitorName(data);
					if (!data.equals("+")) {
						checkForSymbolics(((CSect)element));
					}
						
				break;
			case LANGUAGE:
				// Only the unknown-language comment is cleared here; the language is stored
				// untrimmed from the raw value.
				if (((CSect)element).getComment().equals(Messages.CompositeSetupPage_38)) {
					((CSect)element).setComment("");
				}
				((CSect)element).setLanguage(value.toString());
				break;
			default:
				return;
			}
			CompositeSetupPage.this.viewer.refresh(element, true);
			getContainer().updateButtons();
		}
	}

	public CompositeType getType() {
		return type;
	}

	public void setType(CompositeType type) {
		this.type = type;
	}

	/**
	 * A null list is ignored; a non-null one marks the type PRELOADED.
	 */
	public void setCsects(ArrayList<CSect> csects) {
		if (csects!=null) {
			this.csects=csects;
			type=CompositeType.PRELOADED;
		}
	}

	public boolean isPost() {
		return post;
	}

	public void setPost(boolean _post) {
		post = _post;
	}
	
	
	/**
	 * Computes pixel widths only when none were restored, e.g. a 'W' of 9 pixels makes the comment
	 * column 20 × 9 = 180 pixels.
	 */
	private void checkWidth(Composite parent) {
		if (width==null && parent!=null) {
			GC gc=new GC(parent);
			gc.setFont(parent.getFont());
			int charWidth=gc.getCharWidth('W');
			gc.dispose();
			width=new int[COLUMN_WIDTHS.length];
			for (int j=0; j<COLUMN_WIDTHS.length;j++) {
				width[j]=COLUMN_WIDTHS[j]*charWidth;
			}
		}
	 }
	
	/**
	 * An empty label that takes one cell of the parent's grid as spacing.
	 */
	protected void createSpacer(Composite page) {
		Label spacer= new Label(page, SWT.NONE);
		GridData data= new GridData();
		data.horizontalAlignment= GridData.FILL;
		data.verticalAlignment= GridData.BEGINNING;
		spacer.setLayoutData(data);
	}
	
	// Filters the complete list of CSects by each column filter entered by 
	// the user.
	private void performCsectFilter() {
		// filteredCsects is rebuilt from all of csects on every run, so filters never narrow an
		// already narrowed list; the same list object is reused, so the viewer input and other
		// references to it stay valid.
		if (filteredCsects==null) {
			filteredCsects = new ArrayList<CSect>(csects.size());
		} else {
			filteredCsects.clear();
		}
		for (CSect cs : csects) {
			filteredCsects.add(cs);
		}
	
		String columnFilter;
		isFilterProblem = false;
		for (int i=0; i<filters.length; i++) {
			// Filter text is uppercased and trimmed; a blank box is reset to "*" so it shows that
			// the column is not filtered.
			columnFilter = filters[i].getText().toUpperCase().trim();
			if (columnFilter.equals(" ") || columnFilter.equals("")) {
				columnFilter="*"; //$NON-NLS-1$
				filters[i].setText(columnFilter);
			}
			if (columnFilter.equals("*")) {
				continue;  // nothing to do
			}
			
			boolean isNumericFilter = false;
			char numericFilter = columnFilter.charAt(0);
			Pattern pattern = null;
			// Offset and length also take a numeric test: a leading <, > or = followed by a hex
			// value, e.g. "<100" keeps rows below 0x100.
			if ((i == 2 || i == 3) && (numericFilter == '<' || numericFilter == '>' || numericFilter == '=')) {
					isNumericFilter = true;
					columnFilter = columnFilter.substring(1).trim();		
			} else {
				// Other filters become a regex: * turns into .*, % into . and + into [^\s]; all
				// other characters pass through, so regex metacharacters keep their meaning. j
				// skips the inserted token, e.g. AB%* becomes AB..* after two replacements.
				for (int j=0; j<columnFilter.length(); j++) {
					String token = "";
					if (columnFilter.charAt(j) == '*') {
						token = ".*";
					} else if (columnFilter.charAt(j) == '%') {
						token = ".";
					} else if (columnFilter.charAt(j) == '+') {
						token = "[^\\s]";
					}
					
					if (!token.isEmpty()) {
						String temp = columnFilter.substring(0, j);
						temp = temp.concat(token);
						temp = temp.concat(columnFilter.substring(j+1));
						columnFilter = temp;
						j = j + token.length() - 1;
					}
				}
				try {
					pattern = Pattern.compile(columnFilter);
				} catch (Exception e) {
					// A pattern that fails to compile reports an error, sets isFilterProblem and
					// leaves that column unfiltered.
					setMessage(String.format(Messages.CompositeSetupPage_21),IMessageProvider.ERROR);
					isFilterProblem = true;
				}
			}
			if (!isNumericFilter && pattern == null) {
				continue;  // invalid filter, already reported
			}
			
			String columnString;
			int intFilter, intString;
			
			// Walks backwards so remove(j) never shifts a row not yet visited.
			for (int j=filteredCsects.size()-1; j>=0; j--) {

				columnString="";
				switch (i) {
				case 0:
					columnString = filteredCsects.get(j).getCSECTName();
					break;
				case 1:
					columnString = filteredCsects.get(j).getMonitorName();
					break;
				case 2:
					columnString = filteredCsects.get(j).getOffset();
					break;
				case 3:
					columnString = filteredCsects.get(j).getLength();
					break;
				case 4:
					columnString = filteredCsects.get(j).getLanguageText();
					break;
				case 5:
					columnString = filteredCsects.get(j).getComment();
					break;
				}
				// Values are uppercased and trimmed before testing, and matches() needs the whole
				// value to match, so AB keeps only rows whose value is exactly AB while AB* keeps
				// all that start with it.
				columnString = columnString.toUpperCase().trim();
				
				if (isNumericFilter) {
					try {
						// Both sides are read as hex; with "<100" a row at FF stays (256 > 255)
						// and a row at 100 goes. A value that does not parse flags a filter
						// problem and leaves the row in place.
						intFilter = Integer.valueOf(columnFilter, 16);
						intString = Integer.valueOf(columnString, 16);
						if (numericFilter == '<' && intFilter <= intString) {
							filteredCsects.remove(j);
						} else if (numericFilter == '>' && intFilter >= intString) {
							filteredCsects.remove(j);
						} else if (numericFilter == '=' && intFilter != intString) {
							filteredCsects.remove(j);
						}
					} catch (Exception e) {
						setMessage(String.format(Messages.CompositeSetupPage_21),IMessageProvider.ERROR);
						isFilterProblem = true;
					}
				} else {
					Matcher matcher = pattern.matcher(columnString);
					boolean isMatch = matcher.matches();
					if (!isMatch) {
						filteredCsects.remove(j);
					}
				}
			}
		}
		
		
		// Check marks are reapplied from monCsects after the input changes, since monCsects holds
		// check state apart from what the filter shows.
		viewer.setInput(filteredCsects);
		for (CSect cs : filteredCsects) {
			if (monCsects.contains(cs)) {
				viewer.setChecked(cs, true);
			}
		}
		viewer.refresh();
	}

	/**
	 * Sorts by each row's position in csects, which restores link order; finish sends the checked
	 * rows in this order.
	 */
	private void sortCsectsByLinkOrder(ArrayList<CSect> unsortedCsects) {
		
		Collections.sort(unsortedCsects, new Comparator<CSect> () {
			public int compare(CSect c1, CSect c2) {
				int ix1 = csects.indexOf(c1);
				int ix2 = csects.indexOf(c2);
				return ix1 - ix2;
			}
		});
	}

	/**
	 * Tells whether a '+' row at index ix continues an assembler program: it walks back through
	 * consecutive '+' rows to the first named row, which must be checked and have language 'A'.
	 * Index 0 has nothing before it and gives false. An unchecked or blank predecessor gets its
	 * own comment and sets isMultiCsectSupportProblem and topIndex, yet returns true. Example: row
	 * 3 checked with language A, rows 4 and 5 '+'; for 5 it recurses to 4, finds row 3 valid,
	 * returns true.
	 */
	private boolean isMultiCsectAsmProgram(int ix) {
		
		resetComments = true;
		boolean isMultiCsectProgram = true;
		if (ix <= 0) return false;
		
		CSect element = csects.get(ix-1);

		if (viewer.getChecked(element) == false) {
			element.setComment(String.format(Messages.CompositeSetupPage_26));
			isMultiCsectSupportProblem = true;
			topIndex = ix-1;
		} else if (element.getMonitorName().equals("")) {
			element.setComment(String.format(Messages.CompositeSetupPage_39));
			isMultiCsectSupportProblem = true;
			topIndex = ix-1;			
		} else if (element.getMonitorName().equals("+")) {
			// do the recursive call
			isMultiCsectProgram = isMultiCsectAsmProgram(ix-1);
		} else if (element.getLanguage() != 'A') {
			isMultiCsectProgram = false;
		}
		
		return isMultiCsectProgram;
	}
	
	/**
	 * Restores the full list in link order with every filter at "*", clears the sort indicator and
	 * search text, scrolls to the top and resets the search cursor and filter error. resetComments
	 * is left off, so the next validation keeps the current '+' comments.
	 */
	private void doClickResetButton() {
		searchList.getCombo().setText(""); //$NON-NLS-1$
		for (int i=0; i<filters.length; i++) {
			filters[i].setText("*"); //$NON-NLS-1$
		}
		performCsectFilter();
		sortCsectsByLinkOrder(filteredCsects);
		table.setSortColumn(null);	
		viewer.getTable().setTopIndex(0);
		viewer.refresh();
		resetComments = false;
		numRowsLabel.setText("Number of rows: " + filteredCsects.size());	 //$NON-NLS-1$
		selectionIndex = 0;
		columnIndex = -1;
		isFilterProblem=false;
	}

	/**
	 * Refiltering rebuilds the list in csects order, so an active sort column is applied again
	 * afterwards.
	 */
	private void doClickFilterButton() {	
		performCsectFilter();
		if (table != null && table.getSortColumn() != null)
			sortOnColumn(table.getSortColumn());
		viewer.refresh();
		resetComments = false;
		numRowsLabel.setText("Number of rows: " + filteredCsects.size());	 //$NON-NLS-1$
		getWizard().getContainer().updateButtons();
	}
	
	/**
	 * Finds the next cell that contains the search text, moving across the columns of a row and
	 * then down the rows of filteredCsects, wrapping to the top. The search text is uppercased but
	 * cell values are compared as stored. A hit selects and scrolls to the row and opens an editor
	 * on the cell; read-only columns get an editable EditColumn just for that call.
	 */
	private void doClickSearchButton() {
		String searchString = searchList.getCombo().getText().toUpperCase().trim();
		if (searchString == null || searchString.equals("")) return; //$NON-NLS-1$
				
		saveSearchValue();
		getWizard().getContainer().updateButtons();
		boolean searchFound = false;
		boolean stopSearching = false;

		if (filteredCsects.isEmpty()) {
			setMessage(String.format(Messages.CompositeSetupPage_27), IMessageProvider.INFORMATION);
			return;
		}
		// A filter may have shrunk the list below the remembered row, so the search then starts
		// over at the first cell.
		if (selectionIndex >= filteredCsects.size()) {
			selectionIndex = 0;
			columnIndex = -1;
		}
		int i = selectionIndex;
		// The search starts one column after the last hit, e.g. after a hit in row 2 column 1 it
		// resumes at row 2 column 2.
		int j = columnIndex+1;
		if (j >= labels.length)
		{
			j = 0;
		}
		// every cell is checked at most once, so a search without a hit always ends
		int cellsLeft = filteredCsects.size() * labels.length;
		
		// Each pass tests one cell; on a miss it moves to the next column while cells remain and
		// the start cell has not come round again. When the column runs past the last one, the
		// test is skipped and the code below moves on to the next row.
		while (true) {
			if (j < labels.length) {
				String columnString = "";
				switch (j) {
				case 0:
					columnString = filteredCsects.get(i).getCSECTName();
					break;
				case 1:
					columnString = filteredCsects.get(i).getMonitorName();
					break;
				case 2:
					columnString = filteredCsects.get(i).getOffset();
					break;
				case 3:
					columnString = filteredCsects.get(i).getLength();
					break;
				case 4:
					columnString = filteredCsects.get(i).getLanguageText();
					break;
				case 5:
					columnString = filteredCsects.get(i).getComment();
					break;
				}
				// A plain substring test; the length check only rules out cells shorter than the
				// search text.
				if (columnString.length() >= searchString.length() && columnString.contains(searchString)) {
					viewer.setSelection(new StructuredSelection(filteredCsects.get(i)),true);
					viewer.getTable().setTopIndex(i);
					TableViewerColumn column = tableViewerColumns[j];
					
					switch (j) {
						case CSECT:
						case OFFSET:
						case LENGTH:
						case COMMENT:
							column.setEditingSupport(new EditColumn(viewer, session, file, j, true));								
							viewer.editElement(filteredCsects.get(i), j);
							column.setEditingSupport(new EditColumn(viewer, session, file, j, false));
							break;
						case MONITORNAME:
						case LANGUAGE:		
							viewer.editElement(filteredCsects.get(i), j);
							break;
					}
					viewer.refresh();
					selectionIndex = i;
					columnIndex = j;
					searchFound = true;
				} else if ((i != selectionIndex || j != columnIndex) && --cellsLeft > 0) {
					// not yet back at the cell the search started from
					j++;
					continue;
				} else {
					stopSearching = true;
				}
			}
			if (searchFound) {
				break;
			}
			// go on with the first column of the next row, wrapping to the top
			if (i+1 == filteredCsects.size()) {
				i = -1;
			}
			i++;
			j = 0;
			if (stopSearching) {
				break;
			}
		}
		
		if (!searchFound) {
			setMessage(String.format(Messages.CompositeSetupPage_27), IMessageProvider.INFORMATION);
		}
	}
	
	/**
	 * Opens a separate STANDARD composite wizard for the named program, without a parent shell,
	 * and returns the dialog's result.
	 */
	private int setComposite(String prog) {
		debugFile file=session.getFile(prog);
		CompositeSetupWizard wizard=new CompositeSetupWizard(file, CompositeSetupPage.CompositeType.STANDARD,null,true);
		IntertestWizardDialog dialog = new IntertestWizardDialog(null,wizard);
		dialog.create();
		return dialog.open();
	}
	
	/**
	 * Called after a row has stopped using the name: once exactly one checked row still uses it,
	 * the duplicate comments for that name are cleared on all rows except the symbolics message,
	 * and '+' is exempt. Example: of three checked rows named SUB1, unchecking one leaves two and
	 * nothing changes; unchecking another leaves one and the comments are cleared.
	 */
	private void subtractMonitorName(String name) {
		if ((countNames(name)==1) && (!name.equals("+"))) {
			for (CSect cs : csects) {
				if (cs.getMonitorName().equals(name) && 
					!cs.getComment().equals(Messages.CompositeSetupPage_17)) {
					cs.setComment("");
				}
			}
		}
	}
	
	/**
	 * When two or more checked rows share a name other than '+', each of them gets the duplicate
	 * comment CompositeSetupPage_28 unless it carries the symbolics message.
	 */
	private void addMonitorName(String name) {
		if (!(name.equals("+")) &&
			(countNames(name)) > 1) {
			for (CSect cs : csects) {
				if (monCsects.contains(cs) && cs.getMonitorName().equals(name) &&
					!cs.getComment().equals(Messages.CompositeSetupPage_17)) {
					cs.setComment(String.format(Messages.CompositeSetupPage_28));
				} 
			}
		}
	}
	
	/**
	 * Runs getsynchroInfo in check mode; if the request itself failed, tryingAgain is set and it
	 * is sent once more, after which tryingAgain is cleared. A row that does not pass gets the
	 * CompositeSetupPage_17 comment, which in buildRegular keeps it out of the initially checked
	 * rows and which the duplicate and uncheck logic leaves alone.
	 */
	private void checkForSymbolics( CSect cs) {
		isSymbolicCheck = true;
		symbolicCheckPassed = false;
		getsynchroInfo(cs);
		if (tryingAgain) {
			getsynchroInfo(cs);
			tryingAgain = false;
		}
		isSymbolicCheck = false;
		if (symbolicCheckPassed == false) {
			cs.setComment(String.format(Messages.CompositeSetupPage_17));
		}
	}
}
