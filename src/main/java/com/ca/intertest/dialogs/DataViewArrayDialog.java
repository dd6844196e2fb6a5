/*
 * Shows an array variable from a debug session as a three-column table of cell indexes, character
 * value and hex value, built from the variable's backing byte buffer. One of the init overloads
 * must run before the dialog opens, because building the dialog area reads the variable and buffer
 * they store. Double-clicking a row opens a value dialog on that cell, and any hex string it
 * returns is written into the buffer at the row's offset, after which the rows are rebuilt. The
 * context menu records the selected cell as a workspace marker. After closing, callers can read
 * the edited buffer and whether any edit happened.
 */
package com.ca.intertest.dialogs;

import com.ca.intertest.attributes.Attribute;
import com.ca.intertest.common.Logger;
import com.ca.intertest.common.Messages;
import com.ca.intertest.common.Variable;
import com.ca.intertest.debug.Debug;
import com.ca.intertest.debug.debugFile;
import com.ca.intertest.debug.debugSession;
import com.ca.intertest.tools.HexUtil;
import com.ca.intertest.tools.MFAddress;
import com.ca.intertest.ui.lister.ListerEditor;
import com.ca.intertest.ui.views.data.AbstractDataViewPage;
import com.ca.intertest.wizards.CoreStructurePage;

import java.nio.ByteBuffer;
import java.util.HashMap;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

public class DataViewArrayDialog extends IntertestDialog {
	static String cacopyright = "Copyright (c) 2016 Example Vendor";

	private static final Debug debug = Debug.getInstance();
	
	private String title = Messages.DataViewArrayDialog_1;
		
	/**
	 * Buffer that edits are written into directly, at each row's byte offset; getBackingdata hands
	 * it back after the dialog closes.
	 */
	private ByteBuffer backingdata = null;
	private Variable variable;
	private String altname ;
	private String cellString;
	
	private int lang;
	/**
	 * Taken from the variable's "length" attribute; each edit decodes exactly this many bytes from
	 * the returned hex string.
	 */
	private int varLth;

	private Table table;
	private TableViewer viewer;
	private GridData gridData;
	private IResource resource;
	private ArrayRowList rowList;
	private Action doubleClickAction;
	private Action postArrayRow;
	
	private ListerEditor editor;
	/**
	 * Set once any edit returns a hex string and never reset, so it stays true for the life of the
	 * dialog.
	 */
	private boolean goUpdate = false;
	
	private debugSession session;	
	private MFAddress backingdataAddr;	
	private MenuManager menuMgr;	
	
	/**
	 * Id of the only button the dialog creates; buttonPressed maps it to cancel.
	 */
	protected   static final int IDB_CLOSE   = 1024;
	
	/**
	 * Created on first setAttribute and kept between save_occurrence calls, so every marker gets
	 * the entries left from earlier calls, with the four fixed keys overwritten each time.
	 */
	private HashMap<String, String> attributes;
	
	public DataViewArrayDialog(Shell parentShell) {
		super(parentShell);	
	}
	
	public DataViewArrayDialog(IShellProvider parentShell) {
		super(parentShell);	
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(title);
	}
		
	/**
	 * Copies language, session and editor from the data view page, then finishes setup in
	 * init_common.
	 */
	public void init(Variable var,AbstractDataViewPage pageparm) {
		
		lang		= pageparm.getLang();
		session 	= pageparm.getSession();	
		editor 		= pageparm.getEditor();
		variable 	= var;
		
		init_common();
	}

	public void init(Variable var,CoreStructurePage pageStructure) {
		
		lang		= pageStructure.getLang();
		session 	= pageStructure.getSession();		
		editor 		= pageStructure.getEditor();
		variable 	= var;
		
		init_common();
	}
	
	/**
	 * The length attribute is cast and unboxed to int, so a missing attribute throws
	 * NullPointerException here. The title is built now and shown by configureShell, so init must
	 * run before the shell is created for the variable name to appear.
	 */
	public void init_common(){
		
		CONTEXT_ID = "dataviewdialogs"; //$NON-NLS-1$
		
		debugFile debugfile = (debugFile) debug.getResource(editor.getResource());
		backingdata = variable.getBackingdata();
		backingdataAddr = variable.getBackingdataAddress();
		varLth = (Integer)Attribute.getValue("length",variable);
		
		resource = debugfile.getResource();	
		title = Messages.DataViewArrayDialog_3+variable.getName();
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		
		// The cast relies on the superclass returning a Composite that uses a GridLayout.
		Composite composite = (Composite) super.createDialogArea(parent);
		
		gridData = new GridData(GridData.FILL_BOTH);		
		gridData.heightHint = 800;
		gridData.widthHint = 900;
		composite.setLayoutData(gridData);

		GridLayout layout = (GridLayout)composite.getLayout();
		layout.horizontalSpacing = 4;
		layout.verticalSpacing = 4;

		composite.setLayout(layout);
		composite.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, true, true));
		
		createTable(composite);	
		createTableViewer();	

		composite.setSize(composite.computeSize(SWT.DEFAULT,SWT.DEFAULT));

		return composite;
	}

	private void createTable(Composite parent) {
	
		// SINGLE means the first element of a selection is the only selected row, which both
		// actions rely on.
		int style = SWT.SINGLE|SWT.FULL_SELECTION|SWT.HIDE_SELECTION|SWT.H_SCROLL|SWT.V_SCROLL|SWT.BORDER;
		
		table = new Table(parent, style);				
		
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL|
				GridData.VERTICAL_ALIGN_FILL);
		
		gridData.grabExcessVerticalSpace = true;
		gridData.grabExcessHorizontalSpace = false;
		gridData.horizontalSpan=3;
		table.setLayoutData(gridData);
		
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		table.setFont(JFaceResources.getTextFont());

		// Column positions 0, 1 and 2 must match the cases in ArrayLabelProvider.getColumnText.
		TableColumn indexColumn = new TableColumn(table, SWT.LEFT,0);
		indexColumn.setText(Messages.DataViewArrayDialog_4);
		indexColumn.setWidth(160);
		
		TableColumn valueColumn = new TableColumn(table, SWT.LEFT,1);
		valueColumn.setText(Messages.DataViewArrayDialog_5);
		valueColumn.setWidth(160);
		
		TableColumn hexColumn = new TableColumn(table, SWT.LEFT,2);
		hexColumn.setText(Messages.DataViewArrayDialog_6);
		hexColumn.setWidth(160);
	}

	private void createTableViewer() {
		
		// Rows are filled before setInput, which calls inputChanged and registers the content
		// provider as a listener on this list.
		rowList = new ArrayRowList();	
		
		rowList.initData(variable,backingdata,lang);
		viewer = new TableViewer(table);
		viewer.setContentProvider(new ArrayContentProvider());	
		viewer.setLabelProvider(new ArrayLabelProvider());
		viewer.setInput(rowList);
		// The actions and menu need the viewer, so they are built only after it exists.
		makeActions();
		hookDoubleClickAction();	
		hookContextMenu();
	}
	
	private void makeActions() {		
	
		doubleClickAction = new Action() {
		
			@Override
			public void run() {
				ISelection selection = viewer.getSelection();
				Object obj = ((IStructuredSelection)selection).getFirstElement();
				
				if(obj instanceof ArrayRow){
					
					ArrayRow elem = (ArrayRow)obj;
					
					Display display = Display.getDefault();
					// The value dialog gets a fresh top-level shell rather than this dialog's
					// shell.
					Shell	shell =  new Shell(display);				
														
					DataViewValueDialog dlgDVValue = new DataViewValueDialog(shell);
					
					MFAddress newAddr;				
					try {
						// The cell's absolute address is the buffer's base address plus the row's
						// byte offset; for example, a row at location 12 is read at base plus 12.
						// If add throws, the error is logged and ZERO_ADDR is used instead.
						newAddr = backingdataAddr.add(elem.getLocation());
					} catch (Exception e) {
						Logger.loggit(e);
						newAddr = MFAddress.ZERO_ADDR;
					}
					
					// The row's cloned variable is pointed at the cell address so the value dialog
					// shows only that cell.
					Variable cloneVariable = elem.getCloneVar();								
					cloneVariable.setAddress(newAddr);										
					
					dlgDVValue.initArray(cloneVariable,session,elem.getCellIndexes());
					
					dlgDVValue.open();
					
					// A null hex string is treated as no change, leaving the buffer, rows and
					// update flag untouched.
					String hexValue = null;
					hexValue = dlgDVValue.getCurHexString();
					
					if(hexValue != null){	
						goUpdate = true;
						byte[] bytes = new byte[varLth];
						HexUtil.HextoBytes(hexValue, bytes);
						
						// ByteBuffer.put writes varLth bytes starting at the row offset and throws
						// BufferOverflowException if fewer than varLth bytes remain after that
						// offset.
						backingdata.position(elem.getLocation());
						backingdata.put(bytes);
						
						// Every row is rebuilt from the changed buffer, so both the character and
						// hex columns show the new bytes after the refresh.
						rowList.initData(variable,backingdata,lang);
						viewer.refresh();	
					}					
				}
			}
		};		
	}
	
	private void hookDoubleClickAction() {
		viewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				doubleClickAction.run();
			}
		});
	}
	
	private void hookContextMenu() {
		menuMgr = new MenuManager("#PopupMenu"); //$NON-NLS-1$
		Menu menu = menuMgr.createContextMenu(viewer.getControl());
		viewer.getControl().setMenu(menu);
		
		postArrayRow = new Action() { 			
                public void run() {   
        			ISelection selection = viewer.getSelection();
        			Object obj = ((IStructuredSelection)selection).getFirstElement();
        			
        			if (obj instanceof ArrayRow){
                    	ArrayRow elem = (ArrayRow) obj;

                    	// Stored in fields because the runnable inside save_occurrence reads
                    	// cellString and altname rather than taking them as parameters.
                    	cellString = elem.getCellIndexes();
						altname = (variable.getName()+cellString);								                    			       		
    					save_occurrence();	
    					viewer.refresh();
        			}             
                }
            };
            
          postArrayRow.setText(Messages.DataViewArrayDialog_8);
          menuMgr.add(postArrayRow);
	}
	
	/**
	 * Does nothing when there is no resource. The attribute map is filled first, then a marker is
	 * created and given every map entry in one setAttributes call. The runnable is scoped to the
	 * project and run with AVOID_UPDATE, so resource change notifications are batched until it
	 * ends. A CoreException thrown inside the runnable is caught there, while one thrown by the
	 * workspace run is logged.
	 */
	public synchronized void save_occurrence() {			
		if(resource != null){			
			IWorkspaceRunnable r = new IWorkspaceRunnable() {
				public void run(IProgressMonitor m) throws CoreException {
					try {	
						setAttribute(  "altname",   altname ); //$NON-NLS-1$
						setAttribute(  "keeptype",  "DATAVIEW_VARFIABLE" ); //$NON-NLS-1$ //$NON-NLS-2$
						setAttribute(  "keyword", cellString); //$NON-NLS-1$
						setAttribute(  "name",    variable.getName() ); //$NON-NLS-1$
					
						IMarker marker = resource.createMarker( "com.ca.intertest.keep" ); //$NON-NLS-1$
	
						if ( marker != null && marker.exists() )					
							marker.setAttributes( attributes );
					} catch ( CoreException e ) {
					
					}
				}
			};
	
			try {
				resource.getWorkspace().run( r, resource.getProject(), IWorkspace.AVOID_UPDATE, null );
			} catch ( CoreException e ) {
				Logger.loggit(e);							
			}
		}
	}	
	
	/**
	 * A null value removes the key instead of storing null. For example, a null cellString drops
	 * any keyword left from an earlier save, so the marker does not get that old keyword.
	 */
	public void setAttribute( String key, String value ) {
		if ( value == null )
			unsetAttribute( key );
		else {
			if ( attributes == null )
				attributes = new HashMap<String, String>();
	
			attributes.put( key, value );
		}
	}
	
	protected void unsetAttribute( String key ) {
		if ( attributes != null )
			attributes.remove( key );
	}
		
	@Override
	protected void okPressed() {
		
		super.okPressed();
	}
	
	@Override
	protected void cancelPressed() {
		super.cancelPressed();
	}
	
	/**
	 * Close goes through cancelPressed, so the dialog's return code is the same whether or not
	 * cells were edited; getUpdateFlag reports edits.
	 */
	@Override
	protected void buttonPressed(int buttonId) {
		
		switch(buttonId){

	        case IDB_CLOSE:
	    		
	            super.cancelPressed();
	            break;
	            
	        default:           
	            super.buttonPressed(buttonId);
		}
	}
	
	@Override
	protected void createButtonsForButtonBar(Composite parent) {

		// Only a Close button is created; no OK or Cancel buttons appear.
		createButton(parent, IDB_CLOSE, Messages.DataViewArrayDialog_9, false);				
	}

	class ArrayContentProvider implements IStructuredContentProvider, IArrayRowListViewer {
		
		/**
		 * Moves the change listener from the old row list to the new one, so row events from the
		 * list reach this viewer.
		 */
		public void inputChanged(Viewer v, Object oldInput, Object newInput) {
			if (newInput != null) {
				((ArrayRowList)newInput).addChangeListener(this);
			}
			
			if (oldInput != null) {
				((ArrayRowList)oldInput).removeChangeListener(this);
			}			
		}
		
		public void dispose() {	
		}
		
		/**
		 * Ignores the parent argument and always lists the dialog's current rowList.
		 */
		public Object[] getElements(Object parent) {
			return rowList.getRows().toArray();
		}

		public void addRow(ArrayRow row) {
			viewer.add(row);
		}

		public void removeRow(ArrayRow row) {
			viewer.remove(row);
		}

		public void updateRow(ArrayRow row) {
			// Passing null properties relabels every column of the row.
			viewer.update(row, null);
		}
	}

	class ArrayLabelProvider extends LabelProvider implements ITableLabelProvider {
		
		/**
		 * Maps column 0 to the cell indexes, column 1 to the character value and column 2 to the
		 * hex value; any other index gets an empty string.
		 */
		public String getColumnText(Object obj, int index) {
			ArrayRow i = (ArrayRow) obj;
	
			switch(index) {
	
				case 0: return i.getCellIndexes();
				case 1: return i.getCharValue();
				case 2: return i.getHexValue();
				default: return "";		 //$NON-NLS-1$
			}		
		}
	
		public Image getColumnImage(Object obj, int index) {
			switch(index) {
				default: return null;
			}
		}
		
		public Image getImage(Object obj) {
			// Every row gets the same shared workbench element icon.
			return PlatformUI.getWorkbench().
			getSharedImages().getImage(ISharedImages.IMG_OBJ_ELEMENT);
		}
		
	}
	
	/**
	 * After edits, the buffer's position is left just past the last bytes written.
	 */
	public ByteBuffer getBackingdata(){
		return backingdata;
	}
	
	public boolean getUpdateFlag(){
		return goUpdate;
	}
}
