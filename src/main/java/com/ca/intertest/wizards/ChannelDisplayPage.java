package com.ca.intertest.wizards;

import com.ca.intertest.common.Messages;
import com.ca.intertest.common.TreeObject;
import com.ca.intertest.common.decorator;
import com.ca.intertest.ui.lister.ListerEditor;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;

/**
 * Wizard page listing the channels and containers of the program.
 */
public class ChannelDisplayPage extends WizardPage  {
	static String cacopyright = "Copyright (c) 2016 Example Vendor";

	// IDs for the Wizard buttons
	public static final int PrePageID = 1024;
	public static final int DumpID = 1025;

	// Control for viewing the memory -
	// holds the channel:container:data
	private TreeViewer viewer;

    // points to the editor
    private ListerEditor editor;
    
    private IResource resource;

  	// Action run on double-click
	private Action doubleClickAction;

	private static final String COL_WIDTH = "column_width";

	// Initial column widths, in characters
	private static final int [] COLUMN_WIDTHS =          {24,    5,    7,     7,        28};
	// Initial column widths, in pixels
	private int [] width = null;

	private ChannelData channel;

	private String cmd = ""; //$NON-NLS-1$
	
	private final String CONTEXT_HELP_ID = "com.ca.intertest.channelDisplayPage"; //$NON-NLS-1$

	/**
	 * Constructor for ChannelDisplayPage.
	 * @param pageName
	 */
	public ChannelDisplayPage(String pageName) {
		super(pageName);
	}
	
	public void init(ListerEditor lsteditor)
	{
		editor = lsteditor;
		resource = lsteditor.getResource();
	}

	/**
	 * Standard create control.
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(Composite)
	 */
	public void createControl(Composite parent) 
	{
		// set up column widths
		checkWidth(parent);

		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		composite.setLayout(layout);

		viewer = new TreeViewer(composite, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
		GridData data = new GridData(GridData.FILL_BOTH);
		int fWidth = 80;
		int fHeight = 16;
		data.widthHint = convertWidthInCharsToPixels(fWidth);
		data.heightHint = convertHeightInCharsToPixels(fHeight);
		Tree tree = viewer.getTree();
		tree.setLayoutData(data);

		tree.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e)
			{
			    TreeItem item = (TreeItem)e.item;
			    // Stores the dump command for the selected row so that canFlipToNextPage and
			    // getNextPage can use it.
			    cmd = getCmd((TreeObject)item.getData());
                getContainer().updateButtons();
			}
            public void widgetDefaultSelected(SelectionEvent e)
            {
                TreeItem item = (TreeItem)e.item;
                cmd = getCmd((TreeObject)item.getData());
                getContainer().updateButtons();
            }
		});
		
		// Based on the content provider, the viewer would get add'l columns. 
		// However, the column configuration will vary with different providers,
		// so it is probably better to do it here.
		
		String [] columnNames =            {Messages.ChannelDisplayPage_4,    Messages.ChannelDisplayPage_5,    Messages.ChannelDisplayPage_6,   Messages.ChannelDisplayPage_7,  Messages.ChannelDisplayPage_8};

		int [] columnWidth =                               {SWT.LEFT | SWT.DRAG,      SWT.LEFT,     SWT.LEFT,    SWT.LEFT,   SWT.LEFT}; 

		for( int columnIndex = 0; columnIndex < columnNames.length; columnIndex++ ) {
			TreeViewerColumn column = new TreeViewerColumn(viewer, columnWidth[columnIndex] );
			
			// Set the column label provider
			 switch( columnIndex ) {
		        default:
		            column.setLabelProvider( new ContainerColumnLabelProvider( columnIndex ) );
			 }

			column.getColumn().setText( columnNames[ columnIndex ] );
			column.getColumn().setResizable(true);
			// The column index is stored on the widget so the resize listener knows which width
			// entry to update.
			column.getColumn().setData(COL_WIDTH, new Integer(columnIndex));
			column.getColumn().setMoveable(false);
			column.getColumn().setWidth(width[columnIndex]);
			
			// listener on resize keeps the pixel widths up to date
			column.getColumn().addControlListener(new ControlListener() {
				public void controlMoved(ControlEvent e) {
					return;
				}
				public void controlResized(ControlEvent e) {
					TreeColumn column = (TreeColumn)e.getSource();
					if (!column.isDisposed())
					{
						Integer id = (Integer)column.getData(COL_WIDTH);
						// Keeps the pixel width for each column up to date while this page
						// instance exists.
						width[id.intValue()]= column.getWidth();
					}
				}}
			);        
		}
		
		tree.setHeaderVisible(true);
		tree.setLinesVisible(true);
		// Level 2 shows channels and their containers; segment rows stay collapsed.
		viewer.setAutoExpandLevel(2);

		channel = new ChannelData(resource, editor);
		viewer.setContentProvider(channel);
	    viewer.setColumnProperties( columnNames );
		makeActions();
		hookDoubleClickAction();
		// Setting the input calls getElements, which sends the CHANNEL request to the program.
		viewer.setInput(channel);			
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent,CONTEXT_HELP_ID);
		
		setControl(composite);
	}

	private void checkWidth(Composite parent) {
		if (width == null)
		{
			if (parent != null)
			{
				GC gc = new GC(parent);
				gc.setFont(parent.getFont());
				// 'W' is taken as the widest character, so columns fit their character counts.
				int CHAR_WIDTH = gc.getCharWidth('W');
				gc.dispose();
	
				width = new int [COLUMN_WIDTHS.length];
	
				// Convert Column Width Array from Chars to Pixels
				for (int j=0; j < COLUMN_WIDTHS.length;j++)
				{
					width[j] = COLUMN_WIDTHS[j] * CHAR_WIDTH;
				}
			}
		}
	}

	/**
	 * Runs the double-click action when an item in the tree is double-clicked.
	 */
	private void hookDoubleClickAction() {
		viewer.addDoubleClickListener(new IDoubleClickListener()
		{
			public void doubleClick(DoubleClickEvent event) 
			{
				doubleClickAction.run();
			}
		});
	}
	
	private void makeActions() {
		doubleClickAction = new Action() {
			public void run() {

				ISelection selection = viewer.getSelection(); 
				IStructuredSelection structuredSelection = (IStructuredSelection)selection;
				Object obj = structuredSelection.getFirstElement();
				if (obj instanceof TreeObject) {
				    TreeObject tree = (TreeObject) obj;
				    cmd = getCmd(tree);

					// get the container and have it display the page
					MemoryWizardDialog container = (MemoryWizardDialog)getContainer();
					if (cmd.length() > 0)
						container.buttonPressed(ChannelDisplayPage.DumpID);
				}
			}
		};
	}
	
	/**
	 * Returns the completed command for displaying the container content
	 * @return  String the command.
	 */
	public String getCmd(TreeObject treeobject)
	{
		// Gives "/address/00000000/00000000/length/". A row with no length attribute gives an
		// empty command.
		String length = treeobject.getAttribute("length");
		if (length.length() == 0)
			return ""; //$NON-NLS-1$
		String s = "/" + treeobject.getAddress().getAddrString() + "/00000000/00000000/" + length + "/";
		return s;
	}
	
	/**
	 * Returns the program id for this channel.
	 * @return  String the program id.
	 */
	public String getProgid()
	{
	    return decorator.getShortName(resource);
	}

	/**
     * Event handler for the buttons and field changes.
     */
    public void handleEvent(Event event)
    {
        getWizard().getContainer().updateButtons();
    }
    
    /**
     * Returns the CoreDumpPage, initialized with the selected command.
     */
    public IWizardPage getNextPage()
    {
    	// The dump page is set up with the chosen command each time it is asked for.
    	CoreDumpPage dumpPage = (CoreDumpPage)getWizard().getPage(IMemoryWizard.dumppageName);
    	dumpPage.initCmd(editor, cmd, false);
    	return dumpPage;
    }

	/**
	 * Inner class to define the column label provider
	 */
	public class ContainerColumnLabelProvider extends ColumnLabelProvider 
	{
	    private int cellIX;
	    
		public ContainerColumnLabelProvider( int columnIndex ) {
	        cellIX = columnIndex;
	    }
		public String getText( Object element ) {
		    if (element instanceof TreeObject)
		    {
		    	TreeObject tree = (TreeObject)element;
		    	// Channel rows, at level 1, show only their name in column 0; every other cell is
		    	// blank.
		    	if (!tree.getAttribute("level").equals("1"))
		    	{
				    switch( cellIX ) {
					
					case 0 : 
						return tree.getName();
					case 1 :
						// The three leading spaces shift the "*" or blank marker inside its
						// column.
						String currMarker = "   " + tree.getAttribute("curr");
						return currMarker;
					case 2 :
						return tree.getAttribute("cpgid");
					case 3 : 
						return tree.getAttribute("length");
					case 4 :
						return tree.getAttribute("data");
					}
		    	}
		    	// process level 1
		    	else if (cellIX == 0)
		    		return tree.getName();
		    }
		    return " ";
		}
	}
	
	/**
     * Determines if the page is complete - the page is complete
     * when there are channels to display.
     * @return boolean  true if page is complete.
     */
    public boolean isPageComplete() {
    	boolean b = (channel != null);
    	if (b)
    	{
    		 // Calling getElements here can send the CHANNEL request the first time.
    		 b = channel.getElements(null).length > 0;
    	}
    	if (!b) {
    		setErrorMessage(Messages.ChannelDisplayPage_21);
    	}
    	else {
    		setErrorMessage(null);
    	}
    	return b;
    } 
    
    /**
     * Override for canFlipToNextPage.  The page can flip when it is
     * complete and a command has been selected.
     * @return boolean  true if can flip.
     */
    public boolean canFlipToNextPage() {
    	if (isPageComplete()) {
    		// Only a selected or double-clicked row sets cmd, so the page cannot move on until one
    		// is chosen.
    		if (cmd.length() > 0)
    			return true;
    		else
    			return false;
    	}
    	else {
    		return false;
    	}
   }

}
