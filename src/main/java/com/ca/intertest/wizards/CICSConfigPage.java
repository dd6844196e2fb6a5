/*
 * Builds a wizard page of tabs for one debug file's monitoring settings and writes them back when
 * the wizard finishes. createControl takes the file from the CICSConfigWizard and wraps it in a
 * MonitorOptions object. It then builds the main, protect, replace and special tabs, each loading
 * initial values from that object by option number, and adds a system tab when a debug option is
 * on. Every edit listener sets the shared changed flag and asks the container to update its
 * buttons. doFinish, which needs createControl to have run, copies the controls back by option
 * number, saves them and updates a breakpoint marker.
 */
package com.ca.intertest.wizards;

import com.ca.intertest.common.Messages;
import com.ca.intertest.common.MonitorOptions;
import com.ca.intertest.common.OptionRecord;
import com.ca.intertest.common.verifyDigit;
import com.ca.intertest.common.verifytoUpperCase;
import com.ca.intertest.debug.Debug;
import com.ca.intertest.debug.IDebugMarker;
import com.ca.intertest.debug.debugFile;
import com.ca.intertest.debug.debugMarker;
import com.ca.intertest.debug.debugMarkerGroup;
import com.ca.intertest.dialogs.CICSConfigDialog;
import com.ca.intertest.tools.HexUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.FocusListener;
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
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ContainerCheckedTreeViewer;

public class CICSConfigPage extends  WizardPage implements Listener {
	 static String cacopyright = "Copyright \u00a9 2016 Example Software";
	/**
	 * Read once when the class loads; parseBoolean turns a missing debug option (null) into false,
	 * so the system tab appears only when the option reads true.
	 */
	private static final boolean mon_system =Boolean.parseBoolean(Platform.getDebugOption("com.ca.intertest/option/sysmonitor"));
	/**
	 * Also false unless its debug option reads true; while false, the trace box is disabled for
	 * submodules.
	 */
	private static final boolean statementtrace =Boolean.parseBoolean(Platform.getDebugOption("com.ca.intertest/option/statementtrace"));
	protected short submessageID = 0;
	protected String subText = EMPTY;
	protected String parameter1 = EMPTY;
	protected String parameter2 = EMPTY;
	protected boolean enable = true;
	private static final String EMPTY = ""; //$NON-NLS-1$
	private Group mainGroup;
	 	private Button monitor=null;
	    private Button count=null;
	    private Button trace;
	    private Button datamonitor;
	    private Group protectGroup;
		private Table tableProtect;
		private TableColumn columnProtect;
		private TableViewer tab_viewerProtect;
		private Button addProtect;
		private Button delProtect;
		private Group replaceGroup;
		private Table tableReplace;
		private TableColumn columnReplace;
		private TableViewer tab_viewerReplace;
		private Button addReplace;
		private Button delReplace;
		private Group specialGroup;
		private Button  nupCheckbox;
		private Button  rntCheckbox;
		private Button  ushCheckbox;
		private Text   ictText;
		private Text   folText;
		private Text   musText;
		private Text   mxsText;
		private Text   mxrText;
		private Text   tonText;
		/**
		 * State of the all-paragraphs breakpoint found when the page was built; doFinish compares
		 * the box against it to decide whether to touch the marker.
		 */
		private boolean  isAllParagraphs;
		/**
		 * The enabled marker with sub_type 1 found by isAllParagraphBP, or null; doFinish rewrites
		 * it or creates a new one in its place.
		 */
		private IMarker marker;
		private final String CONTEXT_HELP_ID = "com.ca.intertest.cicsConfigPage"; 
		private Group 	systemGroup;
		protected CICSConfigWizard wizard;
		protected Group rbpGroup;
	     protected debugMarkerGroup	markerGroup;
		 protected ContainerCheckedTreeViewer  viewer;
		 protected FocusListener  focuslistener; 
		 protected SelectionListener selectionlistener;
		 protected ModifyListener modifylistener;
		 /**
		  * Set by every edit listener and never cleared here; validatePage returns it, so the page
		  * is complete only after the user changes something.
		  */
		 private boolean changed=false;
	/**
	 * MonitorRecord - one row of the protect or replace table
	 */
	public class MonitorRecord {
		/**
		 * Option number the row is saved under in doFinish: 1 to 6 for protect rows, 8 to 11 for
		 * replace rows.
		 */
		public short submessageID;
		/**
		 * Text for the first column; loaded rows take it from the local ProtectType or ReplaceType
		 * array, new rows from the dialog.
		 */
		public String type;
		public String parm1;
		public String parm2;
	}

	  /**
	   * Scratch fields reused by the add handlers, the loaders and MonitorContentProvider; records
	   * is reassigned on every toArray call.
	   */
	  protected MonitorRecord rec = null;
	  protected MonitorRecord[] records = null;
	  /**
	   * Rows behind the protect and replace tables; each list is created by its create...Group
	   * method, so doFinish depends on createControl having run.
	   */
	  protected ArrayList<MonitorRecord> prot_rec=null;
	  protected ArrayList<MonitorRecord> repl_rec=null;
	  /**
	   * Static, so every instance of the page shares it; it tells MonitorContentProvider which
	   * list to return and is set true by the replace add button and false by the protect add
	   * button.
	   */
	  protected static  boolean repalcereq;
	  /**
	   * Column indices read by MonitorLabelProvider; they also index labels, styles and
	   * Column_width, which must stay the same length.
	   */
	  public final static int MON_TYPE = 0;
	  public final static int MON_PARM1 = 1;
	  public final static int MON_PARM2 = 2;
	
	  final static String[] labels = { Messages.CICSConfigPage_4, Messages.CICSConfigPage_5, Messages.CICSConfigPage_6 };
	
	  final static int[] styles = { SWT.LEFT, SWT.LEFT, SWT.LEFT }; // column
																				// alignment

	  final static int[] Column_width = { 150, 80, 80 };
	  
	  private debugFile item;
	  /**
	   * Option store for item, made in createControl; the create...Group methods read it by option
	   * number and doFinish writes it back and saves it.
	   */
	  private MonitorOptions settings;
	  /**
	   * Scratch array refilled by each getOption read.
	   */
	  private OptionRecord[] results;
	  /**
	   * Null when item is not a program, so each use checks for null first.
	   */
	  private Button allParagraphs;
	  
	    
	
	public CICSConfigPage(String pageName) {
		super(pageName);
	}
	
	public CICSConfigPage(String pageName, String title,
			ImageDescriptor titleImage) {
		super(pageName, title, titleImage);
		

	}
	
	@Override
	public void createControl(Composite parent) {
		// The cast needs the page to sit inside a CICSConfigWizard. item and settings are set
		// before the tab builders run, since each of them reads from one or both.
		wizard = (CICSConfigWizard) getWizard();
		item = wizard.getDebugfile();
		settings = new MonitorOptions(item);
		// Also fills the marker field that doFinish uses later.
		isAllParagraphs=isAllParagraphBP();
		 // Shared by check boxes and several text fields; it acts only when the source is a
		 // Button, so for Text fields the modify listeners mark the change instead.
		 selectionlistener = new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (e.getSource() instanceof Button) {
					changed = true;
					 wizard.getContainer().updateButtons();
				}
				
					
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				
			}
		};
		 	
		Composite composite = new Composite(parent, SWT.NONE);
		  GridLayout gridLayout = new GridLayout(1, true);
		composite.setLayout(gridLayout);
		final CTabFolder folder = new CTabFolder(composite, SWT.BORDER | SWT.TOP | SWT.SINGLE);
		folder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		  folder.setSimple(false);
		  folder.setToolTipText(Messages.CICSConfigPage_7);
		  folder.setSingle(false);
		  folder.setUnselectedImageVisible(true);
		  folder.setUnselectedCloseVisible(false); 
		  folder.setMinimizeVisible(false);
		  folder.setMaximizeVisible(false);
		//Create item 1
		final CTabItem maintab= new CTabItem(folder, SWT.NULL);
		maintab.setToolTipText(Messages.CICSConfigPage_8);
	     maintab.setText(Messages.CICSConfigPage_9);
	      Composite pagecomposite = new Composite(folder, SWT.NULL);
	      gridLayout = new GridLayout(1, true);
	      pagecomposite.setLayout(gridLayout);
	      maintab.setControl(pagecomposite);
	      // Must run after selectionlistener is assigned above, since the main tab's check boxes
	      // attach that listener.
	      createMainGroup(pagecomposite);
		//Create item 2
	      final CTabItem protecttab= new CTabItem(folder, SWT.NULL);
	      protecttab.setToolTipText(Messages.CICSConfigPage_10);
	      protecttab.setText(Messages.CICSConfigPage_11);
	      pagecomposite = new Composite(folder, SWT.NULL);
	      gridLayout = new GridLayout(2, false);
	      pagecomposite.setLayout(gridLayout);
	      protecttab.setControl(pagecomposite);
	      createProtectGroup(pagecomposite);
		//Create item 3
	      final CTabItem replacetab= new CTabItem(folder, SWT.NULL);
	      replacetab.setToolTipText(Messages.CICSConfigPage_12);
	      replacetab.setText(Messages.CICSConfigPage_13);
	      pagecomposite = new Composite(folder, SWT.NULL);
	      gridLayout = new GridLayout(2, false);
	      pagecomposite.setLayout(gridLayout);
	      replacetab.setControl(pagecomposite);
	      createReplaceGroup(pagecomposite);
		 //Create item 4
	      final CTabItem specialtab= new CTabItem(folder, SWT.NULL);
	      specialtab.setToolTipText(Messages.CICSConfigPage_14);
	      specialtab.setText(Messages.CICSConfigPage_15);
	      pagecomposite = new Composite(folder, SWT.NULL);
	      gridLayout = new GridLayout(1, true);
	      pagecomposite.setLayout(gridLayout);
	      specialtab.setControl(pagecomposite);
	      createSpecialGroup(pagecomposite);
		//Create item 5
	      if(mon_system)  {
	      	// Built only when the sysmonitor debug option is true; the tab holds fixed labels
	      	// only.
	      	final CTabItem systemtab= new CTabItem(folder, SWT.NULL);
	    	systemtab.setToolTipText(Messages.CICSConfigPage_16);
	      	systemtab.setText(Messages.CICSConfigPage_17);
	      	pagecomposite = new Composite(folder, SWT.NULL);
	      	gridLayout = new GridLayout(1, true);
	      	pagecomposite.setLayout(gridLayout);
	      	systemtab.setControl(pagecomposite);
	      	createSystemGroup(pagecomposite);
	      }
		// Opens on the main tab.
		folder.setSelection(0);
		setControl(parent);
		// changed is still false here, so the page starts incomplete.
		setPageComplete(validatePage());
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, CONTEXT_HELP_ID); 

	}
	
	/**
	 * Clears error and warning text on each call and reports only the changed flag; isPageComplete
	 * calls it, so each updateButtons call runs it again.
	 */
	protected boolean validatePage() {
		setErrorMessage(null);

		setMessage(null, IMessageProvider.WARNING);
		return changed ;
	}
	
	
	/**
	 * Returns true on every path; a CoreException while writing the marker is caught inside, so it
	 * does not stop the method from returning true.
	 */
	public boolean doFinish() {
		MonitorRecord rec1  = null;
		OptionRecord opt_rec = null;
		OptionRecord[] opt_rec1= null;
		ArrayList<OptionRecord> opt_01 =new ArrayList<OptionRecord>();
		ArrayList<OptionRecord> opt_02 =new ArrayList<OptionRecord>();
		ArrayList<OptionRecord> opt_03 =new ArrayList<OptionRecord>();
		ArrayList<OptionRecord> opt_04 =new ArrayList<OptionRecord>();
		ArrayList<OptionRecord> opt_05 =new ArrayList<OptionRecord>();
		ArrayList<OptionRecord> opt_06 =new ArrayList<OptionRecord>();
		ArrayList<OptionRecord> opt_07 =new ArrayList<OptionRecord>();
		ArrayList<OptionRecord> opt_08 =new ArrayList<OptionRecord>();
		ArrayList<OptionRecord> opt_09 =new ArrayList<OptionRecord>();
		ArrayList<OptionRecord> opt_10 =new ArrayList<OptionRecord>();
		// These calls run in this order on the marker group shared with the breakpoint tree, whose
		// check listener has already set each clicked marker's enabled flag.
		markerGroup.cleanEnable();
		markerGroup.checkChanged();
		markerGroup.save();
		item.setMonitor(monitor.getSelection());
		item.setExecutionCount(count.getSelection());
		item.setStatementTrace(trace.getSelection());
		// datamonitor exists only for language code 32, so it is skipped for other files.
		if (datamonitor!=null)
		    item.setDataMonitor(datamonitor.getSelection());
		// This int shadows the count check box field from here on; the box was read just above, so
		// later uses of count in this method mean a number of rows.
		int count = prot_rec.size();
		// Sorts protect rows into one list per option number 1 to 6; a row with any other number
		// is not saved. Each putOption below replaces that option's list, so rows deleted in the
		// table drop out of the settings.
		for (int i=0 ; i < count; i++) {
			rec1 = prot_rec.get(i);
			opt_rec = new OptionRecord (rec1.submessageID ,rec1.parm1,rec1.parm2);
		    if ( rec1.submessageID == 1) 	    opt_01.add(opt_rec);
		    if ( rec1.submessageID == 2) 	    opt_02.add(opt_rec);
		    if ( rec1.submessageID == 3) 	    opt_03.add(opt_rec);
		    if ( rec1.submessageID == 4) 	    opt_04.add(opt_rec);
		    if ( rec1.submessageID == 5) 	    opt_05.add(opt_rec);
		    if ( rec1.submessageID == 6) 	    opt_06.add(opt_rec);
		  
		  
		}
		settings.putOption(1, opt_01);
		settings.putOption(2, opt_02);
		settings.putOption(3, opt_03);
		settings.putOption(4, opt_04);
		settings.putOption(5, opt_05);
		settings.putOption(6, opt_06);
		// Same for replace rows with options 8 to 11; option 7 is not filled from the table but
		// from tonText below.
		count = repl_rec.size();
		for (int i=0 ; i < count; i++) {
			rec1 = repl_rec.get(i);
			opt_rec = new OptionRecord (rec1.submessageID ,rec1.parm1,rec1.parm2);
		    if ( rec1.submessageID == 8) 	    opt_07.add(opt_rec);
		    if ( rec1.submessageID == 9) 	    opt_08.add(opt_rec);
		    if ( rec1.submessageID == 10) 	    opt_09.add(opt_rec);
		    if ( rec1.submessageID == 11) 	    opt_10.add(opt_rec);
		      
		}
		settings.putOption(8, opt_07);
		settings.putOption(9, opt_08);
		settings.putOption(10, opt_09);
		settings.putOption(11, opt_10);
	    // One one-element array is reused for each single-value option: slot 0 is reset to null,
	    // filled only when the control has a value, then passed to putOption. An unchecked box or
	    // empty field therefore passes an array holding null.
	    opt_rec1 = new OptionRecord[1];
	    opt_rec1[0]=null;
		if (nupCheckbox.getSelection ())
			opt_rec1[0] =  new OptionRecord (12,"ON",null); //$NON-NLS-1$
		settings.putOption(12, opt_rec1);
		opt_rec1[0]=null;
	    if (rntCheckbox.getSelection ())
			opt_rec1[0] =  new OptionRecord (13,"ON",null); //$NON-NLS-1$
	    settings.putOption(13, opt_rec1);
	    opt_rec1[0]=null;
	    if (ushCheckbox.getSelection ())
			opt_rec1[0] =  new OptionRecord (18,"ON",null); //$NON-NLS-1$
		settings.putOption(18, opt_rec1);
		opt_rec1[0]=null;
		// ict and fol are stored whenever non-empty; mus, mxs, mxr and ton go through valuedParm,
		// which also drops zero.
		String parm = ictText.getText();
		if (parm.length() >0 )
			opt_rec1[0] =  new OptionRecord (19,parm,null);
		settings.putOption(19, opt_rec1);
		opt_rec1[0]=null;
		parm = folText.getText();
		if (parm.length() >0 )
			opt_rec1[0] =  new OptionRecord (14,parm,null);
		settings.putOption(14, opt_rec1);
		opt_rec1[0]=null;
		parm = musText.getText();
		if (valuedParm(parm)) 
			opt_rec1[0] =  new OptionRecord (15,parm,null);
		settings.putOption(15, opt_rec1);
		opt_rec1[0]=null;
		parm = mxsText.getText();
		if (valuedParm(parm)) 
			opt_rec1[0] =  new OptionRecord (16,parm,null);
		settings.putOption(16, opt_rec1);
		opt_rec1[0]=null;
		parm = mxrText.getText();
		if (valuedParm(parm)) 
			opt_rec1[0] =  new OptionRecord (17,parm,null);
		settings.putOption(17, opt_rec1);
		opt_rec1[0]=null;
		parm = tonText.getText();
		if (valuedParm(parm)) 
			opt_rec1[0] =  new OptionRecord (7,parm,null);
		settings.putOption(7, opt_rec1);
		// Writes every option put above in one call.
		settings.save();
		//Save All paragraph breakpoint "store  if change"
		if (allParagraphs!=null)
			if( isAllParagraphs != allParagraphs.getSelection()) {
				// Reached only for a program whose all-paragraphs box differs from its state at
				// load time. E.g. loaded unchecked and now checked writes an enabled marker;
				// loaded checked and now unchecked rewrites the kept marker with
				// BREAKPOINT_ENABLED false.
				try {
					Map<String,Object> attributes;
					if (marker!=null)
						attributes = marker.getAttributes();
					else
						attributes = new HashMap<String,Object>();
					// An existing marker's attributes are the starting map, so attributes not set
					// here carry over into setAttributes.
					attributes.put("programid", item.getName());
					attributes.put("CICS", item.getSession().isCICS());
					attributes.put("all_sections", true);
					attributes.put("sub_type", 1);
					attributes.put(IMarker.MESSAGE, allParagraphs.getText());
					attributes.put("BREAKPOINT_ENABLED", allParagraphs.getSelection());
					final Map<String , Object> attrs =attributes;
					 // Creation and attribute change run as one workspace operation; AVOID_UPDATE
					 // lets the workspace defer resource change notifications until it ends.
					 IWorkspaceRunnable r = new IWorkspaceRunnable() {
							public void run(IProgressMonitor m) throws CoreException {
								// Assigns the field, so a later doFinish on the same page rewrites
								// this marker instead of creating another.
								if (marker==null )
							        marker =item.getResource().createMarker("com.ca.intertest.breakpoint.unconditional");
						          marker.setAttributes(attrs);
						          
							}
						};
				     item.getResource().getWorkspace().run(r, null, IWorkspace.AVOID_UPDATE, null);
				} catch (CoreException e) {
				}
		     
		  }
		return true;
	}
	
	 /**
	  * Decides whether a numeric text field is worth storing: empty text is not.
	  */
	 private boolean valuedParm(String parm) {
		 
		 
		if (parm.length() >0 ) {
			
			try {
				// Non-numbers count as values, e.g. "ABC" returns true, while "0" or "000" parse
				// to zero and return false; digits too long for int also land in the catch and
				// count.
				int number = Integer.parseInt(parm);
				if(number!=0)
				    return true;
				    else
					return false;
			} catch(NumberFormatException e) {
				return true;
			}
			
		} else
			return false;
		
	}
	/**
	 * Creates the main tab with the monitoring options and the breakpoint view
   	 *
   	 * @param pagecomposite the parent composite
   	 */  

     protected void createMainGroup(Composite pagecomposite) {
	    // Initial states of monitor, count and trace come from item; the widgets are fields
	    // because doFinish reads them.
	    mainGroup =new Group(pagecomposite, SWT.NONE);
		mainGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true,1,1));
		mainGroup.setLayout(new GridLayout(1, false));
		mainGroup.setText(Messages.CICSConfigPage_22);
		monitor   = new Button(mainGroup,SWT.CHECK);
		monitor.setSelection(item.isMonitor());
		monitor.setText(Messages.CICSConfigPage_23);
		monitor.addSelectionListener(selectionlistener);
		

		count   = new Button(mainGroup,SWT.CHECK);
		count.setText(Messages.CICSConfigPage_24);
		count.setSelection(item.isExecutionCount());
		count.addSelectionListener(selectionlistener);
		// The all-paragraphs box exists only for programs; its label and tooltip fill the
		// placeholder in each message with a word chosen by language code 16, 128 or any other.
		if (item.isProgram()) {
			String format = Messages.CICSConfigPage_25;
			String rbpTooltip = Messages.CICSConfigPage_26;
			allParagraphs= new Button(mainGroup,SWT.CHECK);
			String word;
			switch (item.getLanguage()) {
			case 16:
				word=Messages.CICSConfigPage_27;
				break;
			case 128:
				word=Messages.CICSConfigPage_28;
				break;
			default: word = Messages.CICSConfigPage_29;
			}
			allParagraphs.setText(String.format(format,word));
			allParagraphs.setToolTipText(String.format(rbpTooltip, word));
			// Checked from the marker search done in createControl, not from item.
			allParagraphs.setSelection(isAllParagraphs);
			allParagraphs.addSelectionListener(selectionlistener);
		} else
			allParagraphs=null;
		trace = new  Button (mainGroup, SWT.CHECK);
		trace.setText(Messages.CICSConfigPage_30);
		trace.setSelection(item.isStatementTrace());
		// Trace has its own listener because it also enables or disables datamonitor to follow its
		// own check state.
		trace.addSelectionListener(new SelectionListener() {
		
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (datamonitor!=null)
				    datamonitor.setEnabled(trace.getSelection());
				changed=true;
				 wizard.getContainer().updateButtons();
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				
				
			}
		});		if (!statementtrace)
			trace.setEnabled(!item.isSubModule());
			
		// Only language code 32 gets the data monitor box; for others datamonitor is null and
		// later uses check for it. Just above, trace is disabled for submodules unless the
		// statementtrace option is on.
		if (item.getLanguage()==32) {
		  datamonitor = new Button (mainGroup, SWT.CHECK);
		  datamonitor.setText(Messages.CICSConfigPage_31);
		  // computeSize gives the trace box plus label, textExtent only the label, so their
		  // difference is about the check mark's width. E.g. 120 minus 100 pixels times .9 gives
		  // an indent of 18, placing datamonitor under trace's text.
		  GC gc = new GC(trace);
		  Point size  = trace.computeSize(-1, -1);
		  trace.setSize(size);
		  Point textsize= gc.textExtent(trace.getText());
		  GridData data =  new GridData(256, SWT.NONE, true, false);
		  data.horizontalIndent =(int)((size.x-textsize.x)*.9);
	      datamonitor.setLayoutData(data);
	      datamonitor.setSelection(item.isDataMonitor());
	      // Starts enabled only when trace is both checked and enabled; the non-short-circuit &
	      // evaluates both sides.
	      datamonitor.setEnabled((trace.getSelection())&trace.isEnabled());
	      datamonitor.addSelectionListener(selectionlistener);
		} else 
			datamonitor=null;
		
		// Runs last so the breakpoint tree sits below the check boxes in mainGroup.
		createBreakpointsView(mainGroup);

	}
	
	

   /**
    * Builds the replace table with add and delete buttons, then loads rows for options 8 to 11
    * from settings. The buttons go on pagecomposite, whose two-column grid puts them side by side
    * under the group, which spans both columns.
    */
   protected void createReplaceGroup(Composite pagecomposite) {
	//Labels
		final String[] ReplaceType = { Messages.CICSConfigPage_32, Messages.CICSConfigPage_33, Messages.CICSConfigPage_34, Messages.CICSConfigPage_35, Messages.CICSConfigPage_36 };
	   replaceGroup=new Group(pagecomposite, SWT.NONE);
	   replaceGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 5));
	   replaceGroup.setLayout(new GridLayout(1, false));
	   replaceGroup.setText(Messages.CICSConfigPage_37);
	   tableReplace = new Table(replaceGroup, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
	   tableReplace.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// One column per entry of labels, taking alignment and width from the arrays at the same
		// index; setData stores that index on the column.
		for (int i = 0; i < labels.length; i++) {
			columnReplace = new TableColumn(tableReplace, styles[i]);
			columnReplace.setText(labels[i]);
			columnReplace.setMoveable(true);
			columnReplace.setResizable(true);
			columnReplace.setData(Integer.valueOf(i));
			columnReplace.setWidth(Column_width[i]);

		}
		tableReplace.setHeaderVisible(true);
		tableReplace.setLinesVisible(true);
		tab_viewerReplace = new TableViewer(tableReplace);
		tab_viewerReplace.setContentProvider(new MonitorContentProvider());
		tab_viewerReplace.setLabelProvider(new MonitorLabelProvider());
		// A double click only enables delete and sets the current selection again with reveal on.
		tab_viewerReplace.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {

				delReplace.setEnabled(true);
				ISelection sel = tab_viewerReplace.getSelection();
				tab_viewerReplace.setSelection(sel, true);

			}
		});
		// The rows themselves are loaded into repl_rec further down and then added to the viewer
		// directly.
		tab_viewerReplace.setInput(repl_rec);
		tab_viewerReplace.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				if (event.getSelection().isEmpty())
					delReplace.setEnabled(false);
				else
					delReplace.setEnabled(true);
			}
		});
		addReplace= new Button(pagecomposite, SWT.NONE);
		addReplace.setLayoutData(new GridData(SWT.LEFT, SWT.NONE, false, false, 1, 1));
		addReplace.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Set before the dialog opens so MonitorContentProvider serves repl_rec while this
				// table is updated.
				repalcereq=true;
				Shell shell = getShell();
				CICSConfigDialog dialog = new CICSConfigDialog (shell,item);
				dialog.init (true);
				dialog.create();
				if(dialog.open() == Window.OK) {
					changed=true;
					 wizard.getContainer().updateButtons();
					rec = new MonitorRecord();
					// The dialog index is offset to option numbers from 8, and 12 folds back to
					// 11: index 4 gives 12, stored as 11, the same number index 3 gets.
					rec.submessageID  =(short) (dialog.getIDX()+8);
					if (rec.submessageID == 12)
						rec.submessageID = 11;
					rec.type  = dialog.getIDText();
					rec.parm1 = dialog.getPrm1Txt();
					rec.parm2 = dialog.getPrm2Txt();
					// Appended to both the list and the table, so the two keep the same order.
					repl_rec.add(repl_rec.size(),rec);
					tab_viewerReplace.insert(rec, -1);
				
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				
			}
		});
		addReplace.setText(Messages.CICSConfigPage_38);
		 delReplace= new Button(pagecomposite, SWT.NONE);
		 delReplace.setEnabled(false);
		 delReplace.setLayoutData(new GridData(SWT.LEFT, SWT.NONE, false, false, 1, 1));
		 delReplace.addSelectionListener(new SelectionListener() {
	
			@Override
			public void widgetSelected(SelectionEvent e) {
				// ArrayList.remove uses equals, which MonitorRecord does not override, so only the
				// selected object itself is removed.
				MonitorRecord rec = (MonitorRecord) ((IStructuredSelection) tab_viewerReplace.getSelection()).getFirstElement();
				if (rec != null)
					repl_rec.remove(rec);
				delReplace.setEnabled(false);
				tab_viewerReplace.refresh();
				repl_rec.toArray(records = new MonitorRecord[repl_rec.size()]);
				tab_viewerReplace.add(records);
				changed=true;
				 wizard.getContainer().updateButtons();
			}
	
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {

			}
		});
		delReplace.setText(Messages.CICSConfigPage_39);
		
		// Options 8 to 11 are read in order, so loaded rows appear grouped by option number.
		repl_rec = new  ArrayList<MonitorRecord>();
		for (int idx=8 ; idx<12;idx++) {
    		results=settings.getOption(idx);
		    for (int i = 0 ; i< results.length ; i++) {
		    	rec = new MonitorRecord(); 
		    	rec.submessageID=(short) idx;
		    	rec.parm1=results[i].getParameter1();
		    	rec.parm2=results[i].getParameter2();
		    	// ReplaceType[idx-8] picks the label; for option 11 a first parameter starting
		    	// with X switches to the fifth label, idx-7 = 4, matching the add handler where
		    	// index 4 is stored as 11.
		    	rec.type = ReplaceType[idx-8];
		    	if (rec.submessageID == 11 && rec.parm1.charAt(0) == 'X')
		    		rec.type= ReplaceType[idx-7];
		    	repl_rec.add(repl_rec.size(),rec);
		    }
		}
		repl_rec .toArray(records = new MonitorRecord[repl_rec.size()]);
		tab_viewerReplace.add(records);
		
	}
	/**
	 * Same layout as the replace tab, for options 1 to 6: ProtectType[idx-1] labels each loaded
	 * row, and the dialog index plus one gives a new row's option number, so index 0 maps to
	 * option 1.
	 */
	protected void createProtectGroup(Composite pagecomposite) {
		
		final String[] ProtectType = { Messages.CICSConfigPage_40, Messages.CICSConfigPage_41, Messages.CICSConfigPage_42, Messages.CICSConfigPage_43, Messages.CICSConfigPage_44, Messages.CICSConfigPage_45 };
		   protectGroup=new Group(pagecomposite, SWT.NONE);
		   protectGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 5));
		   protectGroup.setLayout(new GridLayout(1, false));
		   protectGroup.setText(Messages.CICSConfigPage_46);
		   tableProtect = new Table(protectGroup, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
		   tableProtect.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			for (int i = 0; i < labels.length; i++) {
				columnProtect = new TableColumn(tableProtect, styles[i]);
				columnProtect.setText(labels[i]);
				columnProtect.setMoveable(true);
				columnProtect.setResizable(true);
				columnProtect.setData(Integer.valueOf(i));
				columnProtect.setWidth(Column_width[i]);

			}
			tableProtect.setHeaderVisible(true);
			tableProtect.setLinesVisible(true);
			tab_viewerProtect = new TableViewer(tableProtect);
			tab_viewerProtect.setContentProvider(new MonitorContentProvider());
			tab_viewerProtect.setLabelProvider(new MonitorLabelProvider());
			tab_viewerProtect.setInput(prot_rec);
			tab_viewerProtect.addSelectionChangedListener(new ISelectionChangedListener() {
				public void selectionChanged(SelectionChangedEvent event) {
					if (event.getSelection().isEmpty())
						delProtect.setEnabled(false);
					else
						delProtect.setEnabled(true);
				}
			});
			addProtect= new Button(pagecomposite, SWT.NONE);
			addProtect.setLayoutData(new GridData(SWT.LEFT, SWT.NONE, false, false, 1, 1));
			addProtect.addSelectionListener(new SelectionListener() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					// Cleared so MonitorContentProvider serves prot_rec while this table is
					// updated.
					repalcereq=false;
					Shell shell = getShell();
					CICSConfigDialog dialog = new CICSConfigDialog (shell,item);
					
					dialog.create();
					dialog.init (false);
					dialog.create();
					if(dialog.open() == Window.OK) {
						rec = new MonitorRecord();
						rec.submessageID  = (short)(dialog.getIDX()+1);
						rec.type =dialog.getIDText();
						rec.parm1 =dialog.getPrm1Txt();
						rec.parm2 =dialog.getPrm2Txt();
						prot_rec.add(prot_rec.size(),rec);
						tab_viewerProtect.insert(rec, -1);
						changed=true;
						 wizard.getContainer().updateButtons();
				     }
				}

				@Override
				public void widgetDefaultSelected(SelectionEvent e) {
					
				}
			});
			addProtect.setText(Messages.CICSConfigPage_47);
			 delProtect= new Button(pagecomposite, SWT.NONE);
			 delProtect.setEnabled(false);
			 delProtect.setLayoutData(new GridData(SWT.LEFT, SWT.NONE, false, false, 1, 1));
			 delProtect.addSelectionListener(new SelectionListener() {
		
				@Override
				public void widgetSelected(SelectionEvent e) {
					MonitorRecord rec = (MonitorRecord) ((IStructuredSelection) tab_viewerProtect.getSelection()).getFirstElement();
					if (rec != null)
						prot_rec.remove(rec);
					delProtect.setEnabled(false);
					tab_viewerProtect.refresh();
					prot_rec.toArray(records = new MonitorRecord[prot_rec.size()]);
					tab_viewerProtect.add(records);
					changed=true;
					 wizard.getContainer().updateButtons();
				}
		
				@Override
				public void widgetDefaultSelected(SelectionEvent e) {
					
				}
			});
			delProtect.setText(Messages.CICSConfigPage_48);
			// Created after the listeners, but before any of them can fire, since they run only on
			// user action.
			prot_rec = new  ArrayList<MonitorRecord>();
			
			for (int idx=1 ; idx<7;idx++) {
	    		results=settings.getOption(idx);
			    for (int i = 0 ; i< results.length ; i++) {
			    	rec = new MonitorRecord(); 
			    	rec.submessageID=(short) idx;
			    	rec.type = ProtectType[idx-1];
			    	rec.parm1=results[i].getParameter1();
			    	rec.parm2=results[i].getParameter2();
			    	prot_rec.add(prot_rec.size(),rec);
			    }
			}
			prot_rec.toArray(records=new MonitorRecord[prot_rec.size()]);
			tab_viewerProtect.add(records);
			
	}
	
	 /**
	  * Builds three check boxes and six text fields in a two-column grid; each control is filled
	  * from settings before its modify listener is attached, so loading never sets changed.
	  */
	 protected void createSpecialGroup(Composite pagecomposite) {
		 specialGroup = new Group(pagecomposite, SWT.NONE);
		 specialGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		 specialGroup.setLayout(new GridLayout(2,false));
		 specialGroup.setText(Messages.CICSConfigPage_49);
		
		 nupCheckbox = new Button(specialGroup, SWT.CHECK);
		 nupCheckbox.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false,2,1));
		 nupCheckbox.setText(Messages.CICSConfigPage_50);
		 // A box is checked when its option has any record at all; the stored value is not read.
		 // doFinish writes "ON" back for a checked box.
		 results = settings.getOption(12);
		 if (results.length>0)
			 nupCheckbox.setSelection(true);
		 nupCheckbox.addSelectionListener(selectionlistener);	
	     rntCheckbox = new Button(specialGroup, SWT.CHECK);
	     rntCheckbox.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false,2,1));
		 rntCheckbox.setText(Messages.CICSConfigPage_51);
		 results = settings.getOption(13);
		 if (results.length>0)
			 rntCheckbox.setSelection(true);
		 rntCheckbox.addSelectionListener(selectionlistener);	
		 ushCheckbox = new Button(specialGroup, SWT.CHECK);
		 ushCheckbox.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false,2,1));
		 ushCheckbox.setText(Messages.CICSConfigPage_52);
		 results = settings.getOption(18);
		 if (results.length>0)
			 ushCheckbox.setSelection(true);
		 ushCheckbox.addSelectionListener(selectionlistener);	
		 Label ictlabel = new Label(specialGroup,SWT.NONE);
		 ictlabel.setLayoutData(new GridData(SWT.FILL, SWT.NONE, false, false));
		 ictlabel.setText(Messages.CICSConfigPage_53);
		 ictText = new Text(specialGroup, SWT.BORDER);
		 ictText.setLayoutData(new GridData(SWT.LEFT, SWT.NONE, false, false));
		 // A text field shows only the first record's first parameter.
		 results = settings.getOption(19);
		 if (results.length>0)
			 ictText.setText(results[0].getParameter1());
		 // The verify listener goes on before the text is rewritten below, so that rewrite also
		 // passes through it.
		 ictText.addVerifyListener(new verifyDigit(false));
		 ictText.setTextLimit(5);
		 // Pads the text to 8 with HexUtil.spaceFill and trims it again, still before the modify
		 // listener is added.
		 String parmstr = HexUtil.spaceFill(ictText.getText() , 8);
		 ictText.setText(parmstr.trim());
		 ictText.addModifyListener(new ModifyListener() {
			
			@Override
			public void modifyText(ModifyEvent e) {
				changed=true;
				 wizard.getContainer().updateButtons();
				
			}
		});
		 
		 Label follabel = new Label(specialGroup,SWT.NONE);
		 follabel.setLayoutData(new GridData(SWT.FILL, SWT.NONE, false, false));
		 follabel.setText(Messages.CICSConfigPage_54);
		 folText = new Text(specialGroup, SWT.BORDER);
		 folText.setLayoutData(new GridData(SWT.LEFT, SWT.NONE, false, false));
		 results = settings.getOption(14);
		 if (results.length>0)
			 folText.setText(results[0].getParameter1());
		 folText.addVerifyListener(new verifytoUpperCase());
		 // selectionlistener ignores Text sources, so here and on the fields below it never sets
		 // changed; the modify listener does that.
		 folText.addSelectionListener(selectionlistener);
		 folText.setTextLimit(8);
 
  			parmstr = HexUtil.spaceFill(folText.getText() , 8);
 		
			 folText.setText(parmstr.trim());
 		
		 folText.addModifyListener(new ModifyListener() {
			
			@Override
			public void modifyText(ModifyEvent e) {
				changed=true;
				 wizard.getContainer().updateButtons();
				
			}
		});
		 
		 Label muslabel = new Label(specialGroup,SWT.NONE);
		 muslabel.setLayoutData(new GridData(SWT.FILL, SWT.NONE, false, false));
		 muslabel.setText(Messages.CICSConfigPage_55);
		 musText = new Text(specialGroup, SWT.BORDER);
		 musText.setLayoutData(new GridData(SWT.LEFT, SWT.NONE, false, false));
		 results = settings.getOption(15);
		 if (results.length>0)
			 musText.setText(results[0].getParameter1());
		 // Limits are 5 for mus, 7 for mxs and mxr and 4 for ton; doFinish saves these only
		 // through valuedParm, so a zero is not stored.
		 musText.addVerifyListener(new verifyDigit(false));
		 musText.addSelectionListener(selectionlistener);
		 musText.setTextLimit(5);
		 musText.addModifyListener(new ModifyListener() {
			
			@Override
			public void modifyText(ModifyEvent e) {
				changed=true;
				 wizard.getContainer().updateButtons();
				
			}
		});

		 Label mxslabel = new Label(specialGroup,SWT.NONE);
		 mxslabel.setLayoutData(new GridData(SWT.FILL, SWT.NONE, false, false));
		 mxslabel.setText(Messages.CICSConfigPage_56);
		 mxsText = new Text(specialGroup, SWT.BORDER);
		 mxsText.setLayoutData(new GridData(SWT.LEFT, SWT.NONE, false, false));
		 results = settings.getOption(16);
		 if (results.length>0)
			 mxsText.setText(results[0].getParameter1());
		 mxsText.addVerifyListener(new verifyDigit(false));
		 mxsText.addSelectionListener(selectionlistener);
		 mxsText.setTextLimit(7);
		 mxsText.addModifyListener(new ModifyListener() {
			
			@Override
			public void modifyText(ModifyEvent e) {
				changed=true;
				 wizard.getContainer().updateButtons();
				
			}
		});
		 Label mxrlabel = new Label(specialGroup,SWT.NONE);
		 mxrlabel.setLayoutData(new GridData(SWT.FILL, SWT.NONE, false, false));
		 mxrlabel.setText(Messages.CICSConfigPage_57);
		 mxrText = new Text(specialGroup, SWT.BORDER);
		 mxrText.setLayoutData(new GridData(SWT.LEFT, SWT.NONE, false, false));
		 results = settings.getOption(17);
		 if (results.length>0)
			 mxrText.setText(results[0].getParameter1());
		 mxrText.addVerifyListener(new verifyDigit(false));
		 mxrText.addSelectionListener(selectionlistener);
		 mxrText.setTextLimit(7);
		 mxrText.addModifyListener(new ModifyListener() {
			
			@Override
			public void modifyText(ModifyEvent e) {
				changed=true;
				 wizard.getContainer().updateButtons();
				
			}
		});
		 Label tonlabel = new Label(specialGroup,SWT.NONE);
		 tonlabel.setLayoutData(new GridData(SWT.FILL, SWT.NONE, false, false));
		 tonlabel.setText(Messages.CICSConfigPage_58);
		 tonText = new Text(specialGroup, SWT.BORDER);
		 tonText.setLayoutData(new GridData(SWT.LEFT, SWT.NONE, false, false));
		 results = settings.getOption(7);
		 if (results.length>0)
			 tonText.setText(results[0].getParameter1());
		 // Upper-case verify listener as on fol; the value is saved as option 7 when valuedParm
		 // accepts it.
		 tonText.addVerifyListener(new verifytoUpperCase());
		 tonText.addSelectionListener(selectionlistener);
		 tonText.setTextLimit(4);
		 tonText.addModifyListener(new ModifyListener() {
			
			@Override
			public void modifyText(ModifyEvent e) {
				changed=true;
				 wizard.getContainer().updateButtons();
				
			}
		});
	}
	 
	 /**
	  * Fills a three-column grid with fixed labels, one row per entry: a name, a placeholder for
	  * on or off, and a message, a time placeholder or a blank. Nothing here reads settings, and
	  * doFinish reads nothing from this tab.
	  */
	 protected void createSystemGroup(Composite pagecomposite) {
		   systemGroup=new Group(pagecomposite, SWT.NONE);
		   systemGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true,1,1));
		   systemGroup.setLayout(new GridLayout(3, false));
		   systemGroup.setText(Messages.CICSConfigPage_59);
		   Label txtlabel = new Label(systemGroup,SWT.NONE);
		   txtlabel.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false,1,1));
		   txtlabel.setText(Messages.CICSConfigPage_60);
		   Label txton_off = new Label(systemGroup,SWT.NONE);
		   txton_off.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false,1,1));
		   txton_off.setText(Messages.CICSConfigPage_61);
		   Label txtterm = new Label(systemGroup,SWT.NONE);
		   txtterm.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false,1,1));
		   txtterm.setText(Messages.CICSConfigPage_62);
		   
		   Label abplabel = new Label(systemGroup,SWT.NONE);
		   abplabel.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false,1,1));
		   abplabel.setText(Messages.CICSConfigPage_63);
		   Label abpon_off = new Label(systemGroup,SWT.NONE);
		   abpon_off.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false,1,1));
		   abpon_off.setText("___"); //$NON-NLS-1$
		   Label abpterm = new Label(systemGroup,SWT.NONE);
		   abpterm.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false,1,1));
		   abpterm.setText(Messages.CICSConfigPage_65);

		   Label gloglabel = new Label(systemGroup,SWT.NONE);
		   gloglabel.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false,1,1));
		   gloglabel.setText(Messages.CICSConfigPage_66);
		   Label glogon_off = new Label(systemGroup,SWT.NONE);
		   glogon_off.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false,1,1));
		   glogon_off.setText("___"); //$NON-NLS-1$
		   Label glogtdque = new Label(systemGroup,SWT.NONE);
		   glogtdque.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false,1,1));
		   glogtdque.setText(Messages.CICSConfigPage_68);

		   Label catlabel = new Label(systemGroup,SWT.NONE);
		   catlabel.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false,1,1));
		   catlabel.setText(Messages.CICSConfigPage_69);
		   Label caton_off = new Label(systemGroup,SWT.NONE);
		   caton_off.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false,1,1));
		   caton_off.setText("___"); //$NON-NLS-1$
		   Label catdummy = new Label(systemGroup,SWT.NONE);
		   catdummy.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false,1,1));
		   catdummy.setText(" ");

		   Label syslabel = new Label(systemGroup,SWT.NONE);
		   syslabel.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false,1,1));
		   syslabel.setText(Messages.CICSConfigPage_72);
		   Label syson_off = new Label(systemGroup,SWT.NONE);
		   syson_off.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false,1,1));
		   syson_off.setText("___"); //$NON-NLS-1$
		   Label sysdummy = new Label(systemGroup,SWT.NONE);
		   sysdummy.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false,1,1));
		   sysdummy.setText(" ");

		   Label dmplabel = new Label(systemGroup,SWT.NONE);
		   dmplabel.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false,1,1));
		   dmplabel.setText(Messages.CICSConfigPage_75);
		   Label dmpon_off = new Label(systemGroup,SWT.NONE);
		   dmpon_off.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false,1,1));
		   dmpon_off.setText("___"); //$NON-NLS-1$
		   Label dmpdummy = new Label(systemGroup,SWT.NONE);
		   dmpdummy.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false,1,1));
		   dmpdummy.setText(" ");

		   Label ckptlabel = new Label(systemGroup,SWT.NONE);
		   ckptlabel.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false,1,1));
		   ckptlabel.setText(Messages.CICSConfigPage_78);
		   Label ckpton_off = new Label(systemGroup,SWT.NONE);
		   ckpton_off.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false,1,1));
		   ckpton_off.setText("___"); //$NON-NLS-1$
		   Label ckpttime = new Label(systemGroup,SWT.NONE);
		   ckpttime.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false,1,1));
		   ckpttime.setText("HH:MM"); //$NON-NLS-1$
		   
		   Label prgelabel = new Label(systemGroup,SWT.NONE);
		   prgelabel.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false,1,1));
		   prgelabel.setText(Messages.CICSConfigPage_81);
		   Label prgeon_off = new Label(systemGroup,SWT.NONE);
		   prgeon_off.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false,1,1));
		   prgeon_off.setText("___"); //$NON-NLS-1$
		   Label prgetime = new Label(systemGroup,SWT.NONE);
		   prgetime.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false,1,1));
		   prgetime.setText("HH:MM"); //$NON-NLS-1$

	}
	
	 @Override
	 public void handleEvent(Event event) {
	 }
	   
	 
	 /**
	    * 
	    * Creates the viewer container to display the breakpoints
	    * 
	    * @param composite the parent composite
	    */  
	
	 protected void createBreakpointsView(final Composite composite) {
	  // markerGroup comes from item and is the object doFinish saves, so check changes made here
	  // stay in it until Finish.
	  markerGroup = item.getMarkergroup();
	   rbpGroup= new Group(composite, SWT.NONE);
	   rbpGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true,2,1));
	   rbpGroup.setLayout(new GridLayout(2,false));
	   rbpGroup.setText(Messages.CICSConfigPage_84);
	   // ContainerCheckedTreeViewer derives parent check and gray states from the children.
	   viewer= new ContainerCheckedTreeViewer(rbpGroup, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
	   GridData gridData= new GridData(SWT.FILL, SWT.FILL, true, true, 2, 5);
	   Control control;
		control = viewer.getControl();
		control.setLayoutData(gridData);
		viewer.setContentProvider(new ITreeContentProvider() {

			@Override
			public void dispose() {
				
			}

			@Override
			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
				// Runs when setInput below hands in the resource; the tree is refreshed and check
				// marks are restored from the markers' enabled flags.
				if (newInput != null) {
					viewer.refresh();
					setRBPChecked ();
				}
				
			}

			@Override
			public Object[] getElements(Object inputElement) {
				 // skip single-child group levels
				 IDebugMarker[] children = markerGroup.getChildren();
				  // The input element is not used; roots always come from markerGroup. E.g. a
				  // group whose only child is a group holding three markers shows those three
				  // markers at the top level.
				  while (children.length ==1 && children[0] instanceof debugMarkerGroup) {
					  children = ((debugMarkerGroup)children[0]).getChildren();
				  }
				  return children;
			}

			@Override
			public Object[] getChildren(Object parent) {
				if (parent instanceof debugMarkerGroup)
					return ((debugMarkerGroup)parent).getChildren();
				else
					return new Object[0];
				
			}

			@Override
			public Object getParent(Object child) {
				// debugFile is tested first, then any IDebugMarker; other elements have no parent.
				if (child instanceof debugFile)
					return ((debugFile)child).getParent();
					if (child instanceof IDebugMarker)
						return ((IDebugMarker)child).getParent();
					return null;
			}

			@Override
			public boolean hasChildren(Object parent) {
				// hasChildren also accepts Debug objects, while getChildren expands only
				// debugMarkerGroup.
				if (parent instanceof Debug)
					return ((Debug)parent).hasChildren();
				if (parent instanceof debugMarkerGroup)
					return ((debugMarkerGroup)parent).hasChildren();
				return false;
			}
		});
		viewer.setSorter(new ViewerSorter() {
			@Override
			public int category(Object element) {
				// Markers of type 2 get category 1 and all else 0, so ViewerSorter places type-2
				// markers after the rest.
				int cat =0;
				if (element instanceof IDebugMarker)	    
					if (((IDebugMarker)element).getType() == 2) cat++;	
				return cat;
			}
			
			@Override
			public int compare(Viewer viewer, Object e1, Object e2) {
				// For two debugMarker elements the order comes only from compareTo; categories are
				// consulted only through super.compare for other pairs.
				if (e1 instanceof debugMarker && e2 instanceof debugMarker)
					return ((debugMarker)e1).compareTo((debugMarker)e2);
				else  
				    return super.compare(viewer, e1, e2);
			}
		});
		viewer.addCheckStateListener(new ICheckStateListener() {
			
			@Override
			public void checkStateChanged(CheckStateChangedEvent event) {
				// Only the clicked element's enabled flag is updated, and only if it is an
				// IDebugMarker; changed is set either way.
				Object element = event.getElement();
				if (element instanceof IDebugMarker)
					((IDebugMarker)element).setEnabled(event.getChecked());
				changed=true;
				 wizard.getContainer().updateButtons();
				
			}
		});
		// setInput triggers inputChanged, which already restores check marks; the call after it
		// does so again, then only the first level is expanded.
		viewer.setInput(item.getResource());
		setRBPChecked ();
		viewer.expandToLevel(1);
		Button expandAll = new Button(rbpGroup, SWT.NONE);
		expandAll.setLayoutData(new GridData(SWT.LEFT, SWT.NONE, false, false, 1, 1));
		expandAll.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				viewer.expandAll();
					
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			
				
			}
		});
		expandAll.setText(Messages.CICSConfigPage_85);
		Button collapseAll = new Button(rbpGroup, SWT.NONE);
		collapseAll.setLayoutData(new GridData(SWT.LEFT, SWT.NONE, false, false, 1, 1));
		collapseAll.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				viewer.collapseAll();
					
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			
				
			}
		});
		collapseAll.setText(Messages.CICSConfigPage_86);
	 }
	 
	 /**
	  * With no enabled markers every item is unchecked; otherwise exactly the enabled markers are
	  * checked, since setCheckedElements unchecks the rest.
	  */
	 private void setRBPChecked () {
         
		 ArrayList<IDebugMarker> checked = markerGroup.getEnabled();
		  
		  if (checked.size()>0) 
			  viewer.setCheckedElements(checked.toArray());
	      else 
		      viewer.setAllChecked(false);
		 

	 }
	
	 /**
	  * Maps the three columns to type, parm1 and parm2 of a MonitorRecord; any other column index
	  * returns a message string. No images are given and no listeners are kept.
	  */
	 private class MonitorLabelProvider implements ITableLabelProvider {             
	
			public Image getColumnImage(Object element, int columnIndex) {
				return null;
			}
			public String getColumnText(Object element, int columnIndex) {
				MonitorRecord item = (MonitorRecord)element; 		 
				  switch (columnIndex){
					  case MON_TYPE:
							return item.type;
					  case MON_PARM1:
						    return item.parm1;
					  case MON_PARM2:
					    	return item.parm2;				  
					default :
						return Messages.CICSConfigPage_87;
				}
				
			}
			public void addListener(ILabelProviderListener listener) {}
			public void dispose() {}
			public boolean isLabelProperty(Object element, String property) { return false; }
			public void removeListener(ILabelProviderListener listener) {}
			
			}
	 
	 
	 /**
	  * Both tables use this provider, and it ignores its input: the static repalcereq flag picks
	  * repl_rec when true and prot_rec when false, giving an empty array when that list is null.
	  * The result is also left in the shared records field.
	  */
	 private final class MonitorContentProvider implements
				IStructuredContentProvider {
			public Object[] getElements(Object inputElement) {
				if (repalcereq) {
				if (repl_rec==null)
					return new MonitorRecord[0];
				repl_rec.toArray(records = new MonitorRecord[repl_rec.size()]);
				} else {
					if (prot_rec==null)
						return new MonitorRecord[0];
					prot_rec.toArray(records = new MonitorRecord[prot_rec.size()]);
				}
				return records;
			}
			
			public void dispose() { }
			public void inputChanged(Viewer viewer, Object oldInput,
					Object newInput) {
			}
		}
	
	/**
	 * Delegates to validatePage, so each query from the container also clears the page's messages.
	 */
	@Override
	public boolean isPageComplete() {
		return validatePage();
	}
		/**
		 * Looks only at breakpoint markers on the file's own resource, subtypes included, and
		 * keeps the first that is enabled with sub_type 1. A disabled sub_type 1 marker is not
		 * kept, and a CoreException gives false; both leave marker null.
		 */
		private boolean isAllParagraphBP () {
			try {
			    IMarker[] markers = item.getResource().findMarkers("com.ca.intertest.breakpoint", true, IResource.DEPTH_ZERO);
			    for (IMarker element : markers) {
					boolean enabled = element.getAttribute("BREAKPOINT_ENABLED", false);
					if (enabled) {
						int found = element.getAttribute("sub_type", 0);
						if (found == 1) {
							marker = element;
							return true;
						}
					}
				}
			} catch (CoreException e) {}
			marker=null;
			return false;
		}
		
 }
