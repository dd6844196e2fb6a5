/*
 * Creates the register view page: a tree viewer with one register-name column and four hex cell
 * columns, fed by RegisterViewData. The cell labels and edits go through RegisterViewRow, which
 * turns a leaf node and a cell index into bytes, text and target addresses. An edit updates the
 * node first, sends the changed words to the debug session through MemoryUpdate, and restores the
 * old bytes if any send reports an error. Column resizes are copied into the page book's width
 * array. reSize sets the input again until the content provider is refreshed.
 */
package com.ca.intertest.ui.views.data;

import com.ca.intertest.common.MemoryUpdate;
import com.ca.intertest.common.TreeObject;
import com.ca.intertest.common.verifyHexFixed;
import com.ca.intertest.debug.debugFile;
import com.ca.intertest.debug.debugSession;
import com.ca.intertest.tools.HexUtil;
import com.ca.intertest.ui.lister.ListerEditor;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.jface.viewers.FocusCellOwnerDrawHighlighter;
import org.eclipse.jface.viewers.ICellEditorValidator;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.TreeViewerEditor;
import org.eclipse.jface.viewers.TreeViewerFocusCellManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.ui.texteditor.IDocumentProvider;

public class RegisterViewPage extends AbstractDataViewPage {
	
    static String cacopyright = "Copyright (c) 2016 Sample Vendor";
    
	private static final String EMPTY = " ";

	public static final int EXPAND_LEVEL = 1; // expand every page to this

	/**
	 * The constructor.
	 */
	public RegisterViewPage(IDocumentProvider docp, ListerEditor editor, int language) {

		super(docp, editor, language);
	}

	protected RegisterViewPage() {
		super();
	}

	@Override
	protected String getViewID() {
		return "com.ca.intertest.ui.views.registerview";
	}

	@Override
	public ViewData getcontentProvider() {

		// The content provider is created lazily, once, on the first call. That first call needs a
		// debug item with a resource.
		if (contentprovider == null) {
			contentprovider = new RegisterViewData(getDebugitem().getResource(), this);
		}

		return contentprovider;

	}

	/**
	 * This is a callback that will allow us to create the viewer and initialize
	 * it.
	 */
	@Override
	public void createControl(Composite parent) {

		viewer = new TreeViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL
				| SWT.BORDER | SWT.FULL_SELECTION);

		Tree tree = viewer.getTree();
		tree.setFont(JFaceResources.getTextFont());

		TreeViewerFocusCellManager focusCellManager = new TreeViewerFocusCellManager(
				viewer, new FocusCellOwnerDrawHighlighter(viewer));

		// An editor opens on a double-click selection, or on a click selection event that carries
		// Enter or a space.
		ColumnViewerEditorActivationStrategy actSupport = new ColumnViewerEditorActivationStrategy(
				viewer) {
			protected boolean isEditorActivationEvent(
					ColumnViewerEditorActivationEvent event) {
				return event.eventType == ColumnViewerEditorActivationEvent.MOUSE_DOUBLE_CLICK_SELECTION
						|| (event.eventType == ColumnViewerEditorActivationEvent.MOUSE_CLICK_SELECTION && ((event.keyCode == SWT.CR) || (event.character == ' ')));
			}
		};

		// Tab moves between cells both across and down, cycling within a row, and the keyboard can
		// activate editors.
		TreeViewerEditor.create(viewer, focusCellManager, actSupport,
				ColumnViewerEditor.TABBING_HORIZONTAL
						| ColumnViewerEditor.TABBING_VERTICAL
						| ColumnViewerEditor.TABBING_CYCLE_IN_ROW
						| ColumnViewerEditor.KEYBOARD_ACTIVATION);

		// Column 0 shows register names, and columns 1 to 4 show hex cells 0 to 3. The widths
		// values are passed to TreeViewerColumn as its SWT style argument.
		String columnnames[] = { "Registers", EMPTY, EMPTY, EMPTY, EMPTY };
		int widths[] = { 16385, 16384, 16384, 16384, 16384 };

		for (int colIX = 0; colIX < columnnames.length; colIX++) {

			TreeViewerColumn column = new TreeViewerColumn(viewer, widths[colIX]);

			switch (colIX) {

			case 0:
				column.setLabelProvider(new RegisterTextColumnLabelProvider(colIX));
				column.setEditingSupport(new BasicEditingSupport(viewer, session, debugfile, colIX));
				break;				
			default: //  is only a hexedit field
				column.setLabelProvider(new HexCellsColumnLabelProvider(colIX));
				column.setEditingSupport(new HexCellsEditingSupport(viewer, session, debugfile, colIX));
				break;
			}

			column.getColumn().setText(columnnames[colIX]);

			column.getColumn().setResizable(true);

			// The column index is stored under this key so the resize listener knows which slot of
			// the page book's width array to update.
			column.getColumn().setData("column_width", new Integer(colIX));

			column.getColumn().setMoveable(false);

			// Selection events on the column header are vetoed.
			column.getColumn().addSelectionListener(new SelectionListener() {

				public void widgetDefaultSelected(SelectionEvent sevent) {
					// stop selection of the column header
					sevent.doit = false; 
				}

				public void widgetSelected(SelectionEvent sevent) {
					// stop selection of the column header
					sevent.doit = false; 
				}
			});

			column.getColumn().addControlListener(new ControlListener() {

				public void controlMoved(ControlEvent cevent) {
				}

				public void controlResized(ControlEvent cevent) {
					// set current page's width[] array based on user changes

					TreeColumn column = (TreeColumn) cevent.getSource(); 

					if (column.isDisposed())
						return;

					Integer data = (Integer) column.getData("column_width"); 
					// The page book's width array needs at least five slots, one per column.
					pagebook.getWidth()[data.intValue()] = column.getWidth();

				}

			});

		}

		tree.setHeaderVisible(true);
		tree.setLinesVisible(true);

		// -1 means all levels, so every node expands when new input is set.
		viewer.setAutoExpandLevel(-1); 
		viewer.setContentProvider(getcontentProvider());
		viewer.setColumnProperties(columnnames); // corresponds to the order of
													// columns

		reSize();


		
		control = viewer.getControl();

		hookContextMenu();

		hookDoubleClickAction();

		viewer.setInput(getSite()); // must come after the label provider is
									// set...

		// explicitly set the selection provider
		getSite().setSelectionProvider(viewer);
		activateContext();

		// The view also expands to EXPAND_LEVEL explicitly once the controls are set up.
		viewer.expandToLevel(EXPAND_LEVEL);
	}

	/**
	 * The resize listeners write into this page book's width array, so it must be set before any
	 * column is resized.
	 */
	public void setPagebook(RegisterViewPageBook pagebook) {
		this.pagebook = pagebook;
	}

	/*
	 * Label provider for the register name column
	 */
	public class RegisterTextColumnLabelProvider extends ColumnLabelProvider {

		int idx;

		public RegisterTextColumnLabelProvider(int colIX) {
			idx = colIX;
		}

		@Override
		public String getText(Object obj) {
			// Nodes show their name; any other element shows a blank.
			if (obj instanceof TreeObject) {
				TreeObject tree = ((TreeObject) obj);
				return tree.getName();

			} else {
				return EMPTY;
			}
		}
	}

	/*
	 * Editing support based upon a hex text field adapted for a specific cell
	 * in a register row
	 */
	public class HexCellsEditingSupport extends BasicEditingSupport {

		protected final int cellIX;

		public HexCellsEditingSupport(ColumnViewer viewer, debugSession session, debugFile debugfile, int colIX) {
			
			super(viewer, session, debugfile, colIX);
			// Column 1 maps to cell 0, and column 4 maps to cell 3.
			cellIX = colIX - 1;
		}

		/* 
		 * (non-Javadoc)
		 * @see com.ca.intertest.ui.views.data.BasicEditingSupport#canEdit(java.lang.Object)
		 */
		protected boolean canEdit(Object element) {
							
			// Editing is refused at a backtrace stop, in batch sessions unless the language is 16,
			// when the file is not monitored, and whenever the session is not at a breakpoint.
			// Group nodes and PSW are never editable; other leaves defer to
			// RegisterViewRow.canEditDisplay.
			if (isBackTraceStop()) {
				return false;
			}
			
			if (session.isBatch() && debugfile.getLanguage() != 16){
				return false;
			}

            if(!debugfile.isMonitor())
                return false;
        
            // only editable at break point
			if (session.isAtBreakpoint() && element instanceof TreeObject) {

				TreeObject tree = ((TreeObject) element); 
				
				if (tree.hasChildren()){
				    return false;
				}
				
				if (tree.getName().equals("PSW"))
				    return false;
				
				return new RegisterViewRow(tree).canEditDisplay(cellIX);
			}
			
			return false;

		}

		/*
		 * Setup edit field as per element cell
		 */
		@Override
		protected CellEditor getCellEditor(Object element) {
			TextCellEditor celleditor = new TextCellEditor(RegisterViewPage.this.viewer.getTree());
			RegisterViewPage.this.viewer.getControl().getMenu();
			// The validator accepts any value. Input is limited to hex by verifyHexFixed and to
			// the current display length by the text limit, so an edit cannot lengthen the value.
			celleditor.setValidator(new ICellEditorValidator() {
				public String isValid(Object value) {
					return null;
				}
			});

			Text text = (Text) celleditor.getControl();
			// The cell's text field reuses the viewer's context menu.
			text.setMenu(RegisterViewPage.this.viewer.getControl().getMenu());

			text.addVerifyListener(new verifyHexFixed());
			text.setTextLimit(getValue(element).toString().length());

			setEditorFont(celleditor);
			return celleditor;

		}

		/*
		 * Get the value based upon the element
		 * @see com.ca.intertest.ui.views.data.BasicEditingSupport#getValue(java.lang.Object)
		 */
		@Override
		protected Object getValue(Object element) {
			return new RegisterViewRow((TreeObject) element).getCellString(cellIX);
		}

		/*
		 * Set the value into element
		 * @see com.ca.intertest.ui.views.data.BasicEditingSupport#setValue(java.lang.Object, java.lang.Object)
		 */
		@Override
		protected void setValue(Object element, Object value) {

			// A null or unchanged value sends nothing.
			if (value == null || value.equals(getValue(element)))
				return;

			TreeObject treeobject = (TreeObject) element;
			
			RegisterViewRow row = new RegisterViewRow(treeobject);
		
			// The old bytes are captured before the node is overwritten, so they can be compared
			// word by word and restored on error.
			byte[] oldvalue = row.getCellData(cellIX);

			byte[] newvalue = HexUtil.HextoBytes(value.toString());

			// The node is updated first; the error check at the end undoes this if the target
			// rejects a send.
			row.setCellData(newvalue, cellIX); // update the TreeObject

			MemoryUpdate memory = new MemoryUpdate(session);

			// Indicates a floating point or access register (4 bytes)
			if (oldvalue.length == 4) { 

				memory.sendMemoryUpdateMessage(
											    HexUtil.toHex(newvalue, 0),
											    HexUtil.toHex(oldvalue, 0), 
											    row.getCellAddress(cellIX, 0, session));

			} else if (oldvalue.length == 8) { // Indicates it is a doubleword
			    
			    // An 8-byte cell displays as two 8-digit words joined by one separator character,
			    // so "0000000A 0000000B" gives the high word "0000000A" and the low word
			    // "0000000B". The old hex has no separator and is split at 8. The low word is sent
			    // first, and the high word is skipped if that send failed.
			    String lowNewValue=((String)value).substring(9); //9 to 17 digits
                String highNewValue=((String)value).substring(0,8); //0 - 8
                
                String lowOldValue=HexUtil.toHex(oldvalue, 0).substring(8); //8 - 16 digits
                String highOldValue=HexUtil.toHex(oldvalue, 0).substring(0, 8); //0 - 8 digits
               
                if(!lowOldValue.equals(lowNewValue))
                    memory.sendMemoryUpdateMessage(lowNewValue, lowOldValue,  row.getCellAddress(cellIX, 1, session));
                if(!memory.isError()){
                    if(!highOldValue.equals(highNewValue))
                        memory.sendMemoryUpdateMessage(highNewValue,highOldValue, row.getCellAddress(cellIX, 2, session));
	            }
			} else { // a vector register row (16 bytes), sent as four words

			    // A 16-byte cell displays as four 8-digit words with separators at positions 8, 17
			    // and 26, while the old hex is split every 8 digits. Words are sent in order, each
			    // only if it changed and only while no earlier send has failed.
			    String newValue1=((String)value).substring(0,8);
			    String newValue2=((String)value).substring(9, 17);
			    String newValue3=((String)value).substring(18, 26);
			    String newValue4=((String)value).substring(27);
			    
			    String oldValue1=HexUtil.toHex(oldvalue, 0).substring(0, 8);
			    String oldValue2=HexUtil.toHex(oldvalue, 0).substring(8,16);
			    String oldValue3=HexUtil.toHex(oldvalue, 0).substring(16, 24);
			    String oldValue4=HexUtil.toHex(oldvalue, 0).substring(24);
			    
			    if(!oldValue1.equals(newValue1))
			            memory.sendMemoryUpdateMessage(newValue1, oldValue1,  row.getCellAddress(cellIX, 11, session));
			     if(!memory.isError()){
			         if(!oldValue2.equals(newValue2))   
			                memory.sendMemoryUpdateMessage(newValue2,oldValue2,row.getCellAddress(cellIX, 12, session));
			    }
                if(!memory.isError()){
                    if(!oldValue3.equals(newValue3))
                        memory.sendMemoryUpdateMessage(newValue3,oldValue3,row.getCellAddress(cellIX, 13, session));
                }
                 if(!memory.isError()){
                     if(!oldValue4.equals(newValue4))
                         memory.sendMemoryUpdateMessage(newValue4, oldValue4, row.getCellAddress(cellIX, 14, session));	
                }
			}

			// On any send error the node gets its old bytes back, so the display matches the
			// target again.
			if (memory.isError()){
				row.setCellData(oldvalue, cellIX);			
			}
		}
	}

	public class HexCellsColumnLabelProvider extends ColumnLabelProvider {

		private int cellIX;

		public HexCellsColumnLabelProvider(int colIX) {			
			cellIX = colIX - 1;		
			} 
		
			public String getText(Object obj) {
			if (obj instanceof TreeObject) {
			    TreeObject tree = ((TreeObject) obj);
				// Group nodes (those with children) show blank cells, and leaf rows are formatted
				// by RegisterViewRow.
				if (!tree.hasChildren()){
					RegisterViewRow row = new RegisterViewRow((TreeObject) obj);
				    return row.getCellString(cellIX);		               }
			
			}
			return EMPTY;
		}
	}

	protected String[] getContextList() {
        // Contexts activated for this page: the view ID plus the CICS and BATCH contexts.
        return new String[] {"com.ca.intertest.ui.views.registerview", "CICS", "BATCH"};
    }
	
	public void reSize() {
	    
		super.reSize();
	
		if (viewer != null) {
		    

			// Ensures contentprovider is set before isRefreshed is called on it.
			getcontentProvider();

			if (!contentprovider.isRefreshed())
				viewer.setInput(getSite());
		}
	
	}
	
}
