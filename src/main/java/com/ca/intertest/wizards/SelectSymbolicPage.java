/*
 * Shows the symbolic entries carried by a SynchronizeMessage in a single-selection table and lets
 * the operator pick one. init stores the message and must run before createControl. createControl
 * builds a heading label with the message's program and timestamp, then either a three-column
 * table of entries or, when there are none, a notice label. Clicking a row, or the preselection of
 * the first exact or MATCH entry, stores that entry in protsym, and isPageComplete is true only
 * once protsym is set. Column widths are counted in characters and scaled to pixels by checkWidth.
 */
package com.ca.intertest.wizards;

import com.ca.intertest.common.Messages;
import com.ca.intertest.tools.HexUtil;
import com.ca.intertest.tools.SynchronizeMessage;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.PlatformUI;

/**
 * A wizard page for unique symbolic matching
 */

public class SelectSymbolicPage extends WizardPage {
	
	static String cacopyright = "Copyright \u00a9 2016 Example Corp";
	
	// Number of table columns
	private static final int COL_SIZE = 3;

	//Constants for associated fields
	public static final int DSN = 0;
	/**
	 * Column indexes; the label provider's switch and the width, title, style and order arrays are
	 * all indexed by these values.
	 */
	public static final int TIMESTAMP = 1;
	public static final int COMMENT = 2;

	
	//Title for columns 
	public static final String DSN_TITLE = Messages.SelectSymbolicPage_0;
	/**
	 * Header texts come from Messages; COMMENT_TITLE is empty, so the third column shows no header
	 * text.
	 */
	public static final String TIMESTAMP_TITLE = Messages.SelectSymbolicPage_1; 
	public static final String COMMENT_TITLE = ""; //$NON-NLS-1$
	
	//Initial size of column - scaled for character size
	private int [] width = {DSN_TITLE.length(),TIMESTAMP_TITLE.length(),COMMENT_TITLE.length()};
 
    /**
     * Widths in characters, static and so shared by every instance; each constructor writes 12, 15
     * and 10 into it before checkWidth converts them to pixels.
     */
    private static final int [] COLUMN_WIDTHS = new int[COL_SIZE];
    
	// Height of table to display
    private static final int SCROLL_LINES = 5;
    
    // Context help id
    private static final String CONTEXT_HELP_ID = "com.ca.intertest.selectsymbolic"; //$NON-NLS-1$

	/**
	 * titles and styles are static as well; both constructors refill them with the same values, so
	 * a second page leaves them unchanged.
	 */
	static private String [] titles = new String [COL_SIZE];
	private final static int [] styles = new int [COL_SIZE];
	/**
	 * Identity permutation 0, 1, 2 passed to setColumnOrder, so the columns keep their creation
	 * order.
	 */
	private int [] order;
	private SynchronizeMessage msg;
	private TableViewer viewer;
	/**
	 * The operator's current choice; it stays null until a row is clicked or preselected.
	 */
	private SynchronizeMessage.SynchProtsym protsym;
	
	/**
	 * constructor
	 * @param pageName
	 */
	public SelectSymbolicPage(String pageName)  {
		super(pageName);
		// Both constructors perform the same setup; this one passes only the page name to
		// WizardPage.
		COLUMN_WIDTHS[DSN] = 12;
		COLUMN_WIDTHS[TIMESTAMP] = 15;
		COLUMN_WIDTHS[COMMENT] = 10;
		
		titles[DSN] = DSN_TITLE;
		titles[TIMESTAMP] = TIMESTAMP_TITLE;
		titles[COMMENT] = COMMENT_TITLE;
		
		for(int i =0; i < styles.length; i ++) { 
			styles[i] = SWT.LEFT; 
		}
		order = new int[COL_SIZE];
		for(int i = 0; i < order.length; i ++) 
			order[i] = i;
	}
	
	/**
	 * constructor
	 * @param pageName
	 * @param title
	 * @param titleImage
	 */
	public SelectSymbolicPage(String pageName, String title,ImageDescriptor titleImage) {
		// Same setup as the one-argument constructor, with title and image also handed to
		// WizardPage.
		super(pageName,title,titleImage);
		COLUMN_WIDTHS[DSN] = 12;
		COLUMN_WIDTHS[TIMESTAMP] = 15;
		COLUMN_WIDTHS[COMMENT] = 10;
		
		titles[DSN] = DSN_TITLE;
		titles[TIMESTAMP] = TIMESTAMP_TITLE;
		titles[COMMENT] = COMMENT_TITLE;
		
		for(int i =0; i < styles.length; i ++) { 
			styles[i] = SWT.LEFT;
		}
		order = new int[COL_SIZE];
		for(int i = 0; i < order.length; i ++) 
			order[i] = i;
	}
	
	/**
	 * Create any user interface controls for the wizard page.
	 */
	public void createControl(Composite parent) {
		String format = Messages.SelectSymbolicPage_3;
	    
		// inherit default container font
		initializeDialogUnits(parent);

		Composite composite =  new Composite(parent, 0);	
		composite.setLayout(new GridLayout());
		composite.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_FILL | GridData.HORIZONTAL_ALIGN_FILL));
		// The size is computed here before any children exist and computed again once the table or
		// notice label has been added.
		composite.setSize(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		composite.setFont(parent.getFont());
		// Must run before the columns are created below, because until then width still holds the
		// title lengths rather than pixel widths.
		checkWidth(composite);
		
		Label label = new Label(composite,SWT.NONE);
		// msg is dereferenced here, so init must already have supplied a message; the format
		// receives the program name and the timestamp string built from the message's date and
		// time.
		String text = String.format(format,msg.getProgram(),HexUtil.TimeStampString(msg.getDate(), msg.getTime()));
		label.setText(text);
		
		// The table is built only when the message has at least one entry; otherwise the else
		// branch shows a notice instead.
		if ( msg.getProtsyms().size() != 0 ) {
			viewer = new TableViewer(composite,SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
			Table table = viewer.getTable();
			
			table.addSelectionListener(new SelectionListener() {
				public void widgetDefaultSelected(SelectionEvent e) {
				}

				public void widgetSelected(SelectionEvent e) {
					// The item's data is the element the viewer bound to that row, so it is a
					// SynchProtsym; updateButtons makes the container query isPageComplete again,
					// enabling Finish.
					protsym = (SynchronizeMessage.SynchProtsym)e.item.getData();
					getContainer().updateButtons();
				}
			});	
			//The label provider converts the symbolic entries
			//into strings for display in the table
			viewer.setLabelProvider(new ITableLabelProvider() {
				/* (non-Javadoc)
				 * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnImage(java.lang.Object, int)
				 */
				public Image getColumnImage(Object element, int columnIndex) {
					return null;
				}

				/* (non-Javadoc)
				 * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnText(java.lang.Object, int)
				 */
				public String getColumnText(Object element, int columnIndex) {
					SynchronizeMessage.SynchProtsym protsym;
					protsym = (SynchronizeMessage.SynchProtsym) element;
					// The column index matches the DSN, TIMESTAMP and COMMENT constants; any other
					// index yields null.
					switch (columnIndex) {
					case DSN:
						return protsym.getDSN();
					case TIMESTAMP:
						return HexUtil.TimeStampString(protsym.getDate(), protsym.getTime());
					case COMMENT:
						return protsym.getMessage();
					}
					return null;
				}

				/* (non-Javadoc)
				 * @see org.eclipse.jface.viewers.IBaseLabelProvider#addListener(org.eclipse.jface.viewers.ILabelProviderListener)
				 */
				public void addListener(ILabelProviderListener listener) {	
				}

				/* (non-Javadoc)
				 * @see org.eclipse.jface.viewers.IBaseLabelProvider#dispose()
				 */
				public void dispose() {
				}

				/* (non-Javadoc)
				 * @see org.eclipse.jface.viewers.IBaseLabelProvider#isLabelProperty(java.lang.Object, java.lang.String)
				 */
				public boolean isLabelProperty(Object element, String property) {
					return false;
				}

				/* (non-Javadoc)
				 * @see org.eclipse.jface.viewers.IBaseLabelProvider#removeListener(org.eclipse.jface.viewers.ILabelProviderListener)
				 */
				public void removeListener(ILabelProviderListener listener) {
				}
			});
			// Create the columns setting the label, width and alignment
			for(int i = 0; i< titles.length; i++){
				TableColumn column = new TableColumn(table,styles[i]);
				column.setText(titles[i]);
				// Already in pixels, because checkWidth ran earlier in this method.
				int pixels = width[i];
				column.setWidth(pixels);
		
				column.setMoveable(false);
				column.setResizable(true);		
			}
			
			table.setColumnOrder(order);
			table.setHeaderVisible(true);
			table.setLinesVisible(true);
			
			// The table fills and grows in both directions inside the grid.
			GridData gridData = new GridData(GridData.FILL, GridData.FILL, true, true);
			table.setLayoutData(gridData);
			
			viewer.setContentProvider(new IStructuredContentProvider(){

				/* (non-Javadoc)
				 * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
				 */
				public Object[] getElements(Object inputElement) {
						// Receives the msg passed to setInput below and turns its entry list into
						// the row array.
						return ((SynchronizeMessage)inputElement).getProtsyms().toArray();
				}

				/* (non-Javadoc)
				 * @see org.eclipse.jface.viewers.IContentProvider#dispose()
				 */
				public void dispose() {
				}

				/* (non-Javadoc)
				 * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
				 */
				public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
				}
			});
			
			viewer.setInput(msg);
			
			// The height of five text lines converted to pixels serves as the height hint, with
			// the width left at its default.
			int tableheight = convertHeightInCharsToPixels(SCROLL_LINES);		    
			table.setSize(table.computeSize(SWT.DEFAULT, tableheight, true));
			
			/* preselect the first exact or matching entry */
			for(SynchronizeMessage.SynchProtsym item : msg.getProtsyms()) {
				// Only the first exact or MATCH entry is chosen; protsym is assigned directly, so
				// the page can complete without a click. If nothing matches, protsym stays null
				// until the operator selects a row.
				if(item.isExact()  || item.getMessage().equals("MATCH")){ //$NON-NLS-1$
					viewer.setSelection(new StructuredSelection(item),true);
					protsym = item;
					break;
				}
			}
			// Focus goes to the table so the keyboard can move the selection at once.
			viewer.getControl().setFocus();
		} else {
			// With no entries there is no viewer and protsym stays null, so isPageComplete remains
			// false for this page.
			label = new Label(composite,1);
			label.setText(Messages.SelectSymbolicPage_4);
		}
		composite.setSize(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		
		setControl(composite);
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, CONTEXT_HELP_ID);
		// Refreshes the buttons so a preselected entry enables Finish straight away.
		getContainer().updateButtons();	
	}

	/**
	 * Scale the column widths to the width of a character in the parent's font.
	 * @param parent
	 */
	private void checkWidth(Composite parent) {
		// The GC measures text in the composite's font and holds a platform resource, which is
		// released at the end of this method.
		GC gc = new GC(parent);
		gc.setFont(parent.getFont());
		// One 'W' in pixels is the unit for every column; for example, at 8 pixels the widths
		// become 96, 120 and 80.
		int charwidth = gc.getCharWidth('W');
		int widthcount = width.length;
		for (int i = 0; i < widthcount; i++) {
			width[i] = COLUMN_WIDTHS[i] * charwidth;
		}                  
		gc.dispose();	
	}

	public SynchronizeMessage.SynchProtsym getProtsym() {
		return protsym;
	}

	/**
	 * Must be called before createControl; SelectSymbolicWizard does this in addPages.
	 */
	public void init(SynchronizeMessage msg) {
		this.msg = msg;
	}
	
	@Override
	public boolean isPageComplete()  {
		// Completion depends only on whether an entry has been chosen.
		if (getProtsym() != null) {
			return true;
		}
		return false;
	}
}
