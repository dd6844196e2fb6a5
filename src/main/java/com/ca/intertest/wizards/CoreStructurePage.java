/*
 * Wizard page that shows one structure from a debug file as a tree with four editable columns,
 * backed by a CoreStructureContentProvider built over the file's debug resource. initStructure
 * must run first: it looks up the debug item, file and session for the editor's resource, and
 * createControl hands those same objects to each column's label provider and editing support.
 * Double-clicking a row runs a ChangeStructureItemAction bound to this page. Both Back and Next
 * lead to the wizard's dump page.
 */
package com.ca.intertest.wizards;

import com.ca.intertest.common.Messages;
import com.ca.intertest.common.TreeObject;
import com.ca.intertest.debug.Debug;
import com.ca.intertest.debug.IDebug;
import com.ca.intertest.debug.debugFile;
import com.ca.intertest.debug.debugSession;
import com.ca.intertest.ui.actions.ChangeStructureItemAction;
import com.ca.intertest.ui.lister.ListerEditor;
import com.ca.intertest.ui.views.data.AbstractDataViewPageBook;
import com.ca.intertest.ui.views.data.BasicEditingSupport;
import com.ca.intertest.ui.views.data.HexValueColumnLabelProvider;
import com.ca.intertest.ui.views.data.HexValueEditingSupport;
import com.ca.intertest.ui.views.data.PropertyColumnLabelProvider;
import com.ca.intertest.ui.views.data.ValueColumnLabelProvider;
import com.ca.intertest.ui.views.data.ValueEditingSupport;
import com.ca.intertest.ui.views.data.VariableColumnLabelProvider;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.jface.viewers.FocusCellOwnerDrawHighlighter;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.TreeViewerEditor;
import org.eclipse.jface.viewers.TreeViewerFocusCellManager;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.PlatformUI;

public class CoreStructurePage extends WizardPage implements Listener {
	static String cacopyright = "Copyright © 2016 Example Corp";

    /**
     * Public and written only through setStructureTreeObject; this class keeps it for its getter
     * and never reads it otherwise.
     */
    public TreeObject	treeobject;
    private ListerEditor editor;
	
	private static final Debug debug = Debug.getInstance();
	private debugSession	session;
	private debugFile		debugfile;
	private IDebug			debugitem;

	public TreeViewer 		viewer;	
    private CoreStructureContentProvider treeContent;
	/**
	 * Read from the debug file's store under "gt_m_lang" in initStructure; this class only hands
	 * it out through getLang.
	 */
	private int 			lang;
	/**
	 * Pixel widths, computed on the first createControl and reused on later calls to the same page
	 * instance.
	 */
	private int[]			widths = null;
	/**
	 * Column widths counted in characters, one per column in order; createControl turns them into
	 * pixels.
	 */
	private static final int column_width[] = {10, 15, 15, 20};

    private final String CONTEXT_HELP_ID = "com.ca.intertest.coreStructurePage";


    public CoreStructurePage(String pageName) {
		super(pageName);
	}

    /**
     * The debug item and the debug file are both looked up from the editor's resource, while the
     * session comes from that resource's project. A null editor or resource fails here.
     */
    public void initStructure(ListerEditor lsteditor) {
        this.editor = lsteditor;
      	debugitem = debug.getResource(editor.getResource());
    	session = (debugSession) debug.getResource(editor.getResource().getProject());
    	debugfile = (debugFile) debug.getResource(editor.getResource());
    	lang = debugfile.getStore().getHex("gt_m_lang");

    	// The description is chosen once, at init; it does not change if the stop state changes
    	// later.
    	if (isBackTraceStop())
	        setDescription(Messages.CoreStructurePage_0);
    	else
            setDescription(" ");
     }

	public void createControl(Composite parent) {
		Tree	   tree;
		int[]      styles;
		int        columnIndex;
		Composite  composite;
        String[]   labels;
        GC         gc;
		TreeViewerColumn column;
		
        composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(1, false));
		
		viewer = new TreeViewer(composite, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL
										| SWT.FULL_SELECTION | SWT.BORDER);
		tree = viewer.getTree();
		tree.setLayoutData(new GridData(GridData.FILL_HORIZONTAL
												   | GridData.GRAB_HORIZONTAL
												   | GridData.FILL_VERTICAL
												   | GridData.GRAB_VERTICAL));
	
		TreeViewerFocusCellManager mgr = new TreeViewerFocusCellManager(viewer, 
				new FocusCellOwnerDrawHighlighter(viewer));
		ColumnViewerEditorActivationStrategy actSupport = new ColumnViewerEditorActivationStrategy(
				viewer) {
			protected boolean isEditorActivationEvent(
										ColumnViewerEditorActivationEvent event) {
					// Editing starts only for these event types. A key press starts editing only
					// on Enter or space.
					if ( event.eventType == ColumnViewerEditorActivationEvent.TRAVERSAL
						|| event.eventType == ColumnViewerEditorActivationEvent.MOUSE_CLICK_SELECTION
						|| (event.eventType == ColumnViewerEditorActivationEvent.KEY_PRESSED && (event.keyCode == SWT.CR || event.character == ' '))
						|| (event.eventType == ColumnViewerEditorActivationEvent.PROGRAMMATIC)
				) {
					return true;
				}
				return false;
			}
		};
		
		TreeViewerEditor.create(viewer, mgr, actSupport, 58);
		
		tree.setFont(JFaceResources.getTextFont());
	
		labels = AbstractDataViewPageBook.labels;
		styles = AbstractDataViewPageBook.styles;
	
		// Each width is the character count times the width of 'W' in the tree's font, times 1.2.
		// For example, with 'W' 8 pixels wide, column 0 is 10 * 8 * 1.2 = 96 pixels and column 3
		// is 20 * 8 * 1.2 = 192.
		if (widths == null) {								   
			gc = new GC(tree);		    // column widths are based on the width of 'W'
			gc.setFont(tree.getFont());
			int CHAR_WIDTH = gc.getCharWidth('W');
			gc.dispose();
			widths = new int[column_width.length];
			for (int j = 0; j < column_width.length; j++)
					widths[j] = (int) (column_width[j] * CHAR_WIDTH * 1.2);
		}	
		// widths has four entries, so labels may hold at most four columns; a fifth would index
		// past widths. styles must be at least as long as labels.
		for (columnIndex = 0; columnIndex < labels.length; columnIndex++) {
		    column = new TreeViewerColumn(viewer, styles[columnIndex]);
		    switch (columnIndex) {
		        case 0:
		            column.setLabelProvider(new VariableColumnLabelProvider(debugitem));
		            column.setEditingSupport(new BasicEditingSupport(viewer, session, debugfile, columnIndex));
		            break;
		        case 1:
		            column.setLabelProvider(new ValueColumnLabelProvider(debugitem));
		            column.setEditingSupport(new ValueEditingSupport(viewer, session, debugfile, columnIndex));
		            break;
		        case 2:
		            column.setLabelProvider(new HexValueColumnLabelProvider(debugitem));
		            column.setEditingSupport(new HexValueEditingSupport(viewer, session, debugfile, columnIndex));
		            break;
		        case 3:
		            column.setLabelProvider(new PropertyColumnLabelProvider(debugitem));
		            column.setEditingSupport(new BasicEditingSupport(viewer, session, debugfile, columnIndex));
		            break;
		    }
			
			column.getColumn().setWidth(widths[columnIndex]);
			column.getColumn().setText(labels[columnIndex]);
			column.getColumn().setResizable(true);
			// Tags each column with its own creation index under the "column_width" key.
			column.getColumn().setData( "column_width", new Integer(columnIndex));
			column.getColumn().setMoveable(true);		
		}
		
		tree.setHeaderVisible(true);
		tree.setLinesVisible(true);	
	
        // The same provider object serves as both content provider and viewer input.
        treeContent = new CoreStructureContentProvider(getDebugitem().getResource(), this);
		viewer.setContentProvider(treeContent);
		viewer.setColumnProperties(labels);
        viewer.setInput(treeContent);
        // Everything is expanded at once, so every nested field is visible without clicking.
        viewer.expandAll();
		hookDoubleClickAction();
	
		setControl(composite);

    	PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, CONTEXT_HELP_ID);
	}

	/**
	 * The action is given this page through init before it is registered, so it can reach the
	 * viewer and the debug objects through the getters.
	 */
	protected void hookDoubleClickAction() {
        ChangeStructureItemAction change = new ChangeStructureItemAction();
        change.init(this);
	
		viewer.addDoubleClickListener(change);
	}

	public IDebug getDebugitem() {
		return debugitem;
	}

    public TreeViewer getTreeViewer() {
        return viewer;
    }

	public debugSession getSession() {
		return session;
	}
	
	public ListerEditor getEditor() {
		return editor;
	}

	public int getLang() {
		return lang;
	}
	
	public void setStructureTreeObject(TreeObject tree) {
        treeobject = tree;
	}

	public TreeObject getStructureTreeObject() {
		return treeobject;
	}

	/**
	 * A widget event only asks the container to recheck button states; the event itself is not
	 * inspected.
	 */
	public void handleEvent(Event event) {
        getWizard().getContainer().updateButtons();
    }

    /**
     * The dump page is found by its name, so the wizard must hold a page registered under
     * dumppageName.
     */
    public IWizardPage getPreviousPage() {
        return  (getWizard()).getPage(IMemoryWizard.dumppageName);
    }

    public void refreshViewer() {
        viewer.refresh();
        viewer.expandAll();
	}
	
	/**
	 * Next is always enabled, but it leads back to the dump page, the same page as Back.
	 */
	public boolean canFlipToNextPage() {	
		return true;
	}
	public IWizardPage getNextPage() {
	   return getPreviousPage();
	}

	/**
	 * Asks the session whether the debug file is stopped in back-trace mode; session is null until
	 * initStructure has run.
	 */
	public boolean isBackTraceStop() {
		boolean retval;
		
		retval = session.isBackTraceStop(debugfile);

        return retval;
	}

}
