package com.ca.intertest.ui.views.data;

import com.ca.intertest.common.ITreeView;
import com.ca.intertest.common.MemoryUpdateTable;
import com.ca.intertest.common.Outline;
import com.ca.intertest.common.TreeObject;
import com.ca.intertest.debug.Debug;
import com.ca.intertest.debug.IDebug;
import com.ca.intertest.debug.debugFile;
import com.ca.intertest.debug.debugSession;
import com.ca.intertest.tools.HexUtil;
import com.ca.intertest.tools.MFAddress;
import com.ca.intertest.ui.actions.ChangeKeepItemAction;
import com.ca.intertest.ui.lister.ListerEditor;

import java.nio.ByteBuffer;
import java.util.ArrayList;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.FocusCellOwnerDrawHighlighter;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.TreeViewerEditor;
import org.eclipse.jface.viewers.TreeViewerFocusCellManager;
import org.eclipse.jface.window.ToolTip;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.ui.contexts.IContextService;
import org.eclipse.ui.part.IPageBookViewPage;
import org.eclipse.ui.part.IPageSite;
import org.eclipse.ui.part.Page;
import org.eclipse.ui.texteditor.IDocumentProvider;

/**
 * This is the super class for DataViewPage which displays data values from the
 * debugged program.
 * 
 **/
public abstract class AbstractDataViewPage extends Page implements IPageBookViewPage, IAdaptable, ITreeView {

    /** The copyright notice. */
    static String cacopyright = "Copyright © 2016 Example Vendor"; //$NON-NLS-1$

    /** Shared debug instance. */
    protected static final Debug debug = Debug.getInstance();

    /** program language from editor. */
    protected int lang;

    /** Session for debug item being displayed. */
    protected debugSession session;

    /** File for debug item being displayed. */
    protected debugFile debugfile;

    /** The viewer's control. */
    protected Control control;

    /** Item being displayed. */
    protected IDebug debugitem;

    /** The editor. */
    protected ListerEditor editor = null;

    /** The contentprovider. */
    protected ViewData contentprovider = null;

    /** The kept objects. */
    protected final ArrayList<TreeObject> keptObjects = new ArrayList<TreeObject>();

    /** Unique key for this page. */
    protected final String UniqueKey = Integer.toString(hashCode());

    /** level at which the top level variables start. */
    protected static final int LEVEL1_VARIABLES = 1;

    /** Outline for this lister. */
    protected Outline outline;

    /** The pagebook. */
    protected AbstractDataViewPageBook pagebook;

    /** The viewer. */
    TreeViewer viewer;

    /**
     * The constructor.
     * 
     * @param listerDocumentProvider the lister document provider
     * @param listerEditor the lister editor containing the program
     * @param pgmlang the language for the program being displayed
     */
    public AbstractDataViewPage(IDocumentProvider listerDocumentProvider, ListerEditor listerEditor, int pgmlang) {
        this();

        editor = listerEditor;
        outline = listerEditor.getOutline();
        debugitem = debug.getResource(editor.getResource());
        // Assumes the project resource resolves to a debugSession; any other result throws
        // ClassCastException.
        session = (debugSession) debug.getResource(editor.getResource().getProject());
        debugfile = session.getFile(editor.getResource());
        lang = pgmlang;
    }

    protected AbstractDataViewPage() {
    }
    
    /**
     * While performing updateVariables could have written memory to IO area.
     * This will allow the IO Area to be updated
     * 
     * @param updateTable the memory updates that were performed
     */
    public void checkRefresh(ArrayList<MemoryUpdateTable> updateTable) {
        for (MemoryUpdateTable tab : updateTable) {
            if (tab.getSuccessFlag()) {
                // Only successful updates fire a "MEMORY_UPDATE" event, with the update entry as
                // both source and new value.
                debugitem.firePropertyChangeListeners(new PropertyChangeEvent(tab,
                        "MEMORY_UPDATE", null, tab)); //$NON-NLS-1$
            }
        }
    }

    protected abstract ViewData getcontentProvider();

    @Override
    public void createControl(Composite parent) {
        viewer = new TreeViewer(parent, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
        Tree tree = viewer.getTree();

        ColumnViewerToolTipSupport.enableFor(viewer, ToolTip.NO_RECREATE);
        TreeViewerFocusCellManager mgr = new TreeViewerFocusCellManager(viewer, new FocusCellOwnerDrawHighlighter(
                viewer));
        ColumnViewerEditorActivationStrategy actSupport = new ColumnViewerEditorActivationStrategy(viewer) {
            @Override
            protected boolean isEditorActivationEvent(ColumnViewerEditorActivationEvent event) {
                // Editing starts on traversal, double-click, Enter or space, or when started from
                // code; a single click does not open an editor.
                if (event.eventType == ColumnViewerEditorActivationEvent.TRAVERSAL
                        || event.eventType == ColumnViewerEditorActivationEvent.MOUSE_DOUBLE_CLICK_SELECTION
                        || (event.eventType == ColumnViewerEditorActivationEvent.KEY_PRESSED && (event.keyCode == SWT.CR || event.character == ' '))
                        || event.eventType == ColumnViewerEditorActivationEvent.PROGRAMMATIC)
                    return true;
                return false;
            }
        };
        TreeViewerEditor.create(viewer, mgr, actSupport, ColumnViewerEditor.TABBING_HORIZONTAL
                | ColumnViewerEditor.TABBING_VERTICAL | ColumnViewerEditor.KEYBOARD_ACTIVATION
                | ColumnViewerEditor.TABBING_CYCLE_IN_ROW);

        String[] labels = AbstractDataViewPageBook.labels;
        int[] styles = AbstractDataViewPageBook.styles;
        for (int columnIndex = 0; columnIndex < labels.length; columnIndex++) {
            TreeViewerColumn column = new TreeViewerColumn(viewer, styles[columnIndex]);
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
            // Columns past index 3 get no label or editing support of their own.
            default:
                break;
            }
            column.getColumn().setText(labels[columnIndex]);
            column.getColumn().setResizable(true);
            // The column's original index is kept as data so resize and reSize map it to the same
            // width slot even after the user reorders columns.
            column.getColumn().setData("column_width", new Integer(columnIndex)); //$NON-NLS-1$
            column.getColumn().setMoveable(true);
            column.getColumn().addControlListener(new ControlListener() {

                @Override
                public void controlMoved(ControlEvent e) {
                    if (viewer != null) {
                        Tree table = viewer.getTree();
                        if (!table.isDisposed()) {
                            // A moved column records the tree's current visual order in the
                            // pagebook, which is shared by every page and persisted by it.
                            pagebook.setOrder(table.getColumnOrder());
                        }
                    }
                }

                @Override
                public void controlResized(ControlEvent e) {
                    TreeColumn column = (TreeColumn) e.getSource();
                    if (!column.isDisposed()) {
                        Integer id = (Integer) column.getData("column_width"); //$NON-NLS-1$
                        // The index stored on the column selects the width slot, so the pagebook
                        // width array must have at least as many entries as there are labels.
                        pagebook.getWidth()[id.intValue()] = column.getWidth();
                    }
                }

            });
        }

        tree.setFont(JFaceResources.getTextFont());

        tree.setHeaderVisible(true);
        tree.setLinesVisible(true);

        // The content provider is set after the columns exist so the first fill already has label
        // providers for every column.
        viewer.setContentProvider(getcontentProvider());
        viewer.setColumnProperties(labels);

        control = viewer.getControl();
        hookContextMenu();
        hookDoubleClickAction();
        getSite().setSelectionProvider(viewer);
        // Activates the batch or the CICS key context depending on the session type.
        activateContext();
    }

    protected void activateContext() {
        IContextService contextService = getSite().getService(IContextService.class);
        if (session.isBatch()) {
            contextService.activateContext("com.ca.intertest.context.batch"); //$NON-NLS-1$
        } else {
            contextService.activateContext("com.ca.intertest.context.cics"); //$NON-NLS-1$
        }
    }

    public Object getAdapter(Class adapter) {
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.part.IPageBookViewPage#getControl()
     */
    public Control getControl() {
        return control;
    }

    /**
     * Gets the outline.
     * 
     * @return the outline
     */
    public Outline getOutline() {
        return outline;
    }

    /**
     * Gets the pagebook.
     * 
     * @return the pagebook
     */
    public AbstractDataViewPageBook getPagebook() {
        return pagebook;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ca.intertest.common.ITreeView#getTreeViewer()
     */
    @Override
    public TreeViewer getTreeViewer() {
        return viewer;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.part.IPageBookViewPage#init(org.eclipse.ui.part.
     * IPageSite)
     */
    public void init(IPageSite pageSite) {
        super.init(pageSite);
    }

    /**
     * Apply the pagebook's column order and column widths to the tree.
     */
    public void reSize() {
        if (viewer != null) {
            Tree tr = viewer.getTree();
            if (tr != null && !tr.isDisposed()) {
                // setColumnOrder needs a permutation of every column index, so the pagebook order
                // must match the tree's column count.
                tr.setColumnOrder(pagebook.getOrder());
                for (TreeColumn column : tr.getColumns()) {
                    Integer colid = (Integer) column.getData("column_width"); //$NON-NLS-1$
                    column.setWidth(pagebook.getWidth()[colid.intValue()]);
                }
            }
        }

    }

    /**
     * Adds the object.
     * 
     * @param item the item
     * @return true, if successful
     */
    public boolean addObject(TreeObject item) {
        // Duplicates by equals are rejected and reported as false.
        if (!keptObjects.contains(item)) {
            return keptObjects.add(item);
        } else {
            return false;
        }
    }

    /**
     * Set focus to the viewer.
     */
    public void setFocus() {
        if (control != null) {
            // Clears the selection before taking focus so no row stays selected.
            viewer.setSelection(new StructuredSelection());
            control.setFocus();
        }
    }

    /**
     * Sets the pagebook.
     * 
     * @param pagebook the pagebook
     */
    public void setPagebook(AbstractDataViewPageBook pagebook) {
        this.pagebook = pagebook;
    }

    /**
     * Apply a memory update to the backing data of the tree object.
     * 
     * @param tab the updated IO variable
     * @param startAddr start address of storage being displayed
     * @param lth length of storage being displayed
     * @param treeobject the base object for storage being examined
     * @return true, if successful
     */
    protected boolean ApplyUpdate(MemoryUpdateTable tab, MFAddress startAddr, int lth, TreeObject treeobject) {
        MFAddress addrz = startAddr.add(lth);
        MFAddress celladdr = tab.getCelladdr();
        String hexcell = tab.getHexcell();
        // Applies only when the cell address is at or after the start and before start plus
        // length; otherwise nothing is changed and false is returned.
        if (celladdr.compareTo(startAddr) >= 0 && addrz.compareTo(celladdr) > 0) {
            // update our bytes with new value
            byte[] ebytes = new byte[hexcell.length() / 2];
            HexUtil.HextoBytes(hexcell, ebytes);
            ByteBuffer bb = treeobject.getBackingdata();
            // The byte offset into the backing buffer is the cell address minus the start; for a
            // cell 8 bytes past the start, writing begins at position 8.
            int offset = (int) celladdr.subtract(startAddr);
            bb.position(offset);
            bb.put(ebytes, 0, Math.min(ebytes.length, bb.remaining()));
            treeobject.setBackingdata(bb);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Hook context menu.
     */
    protected void hookContextMenu() {
        MenuManager menuMgr = new MenuManager("#PopupMenu"); //$NON-NLS-1$
        String[] contextIDs = getContextList();
        // With no context list the view ID becomes the only menu group and registration ID.
        if (contextIDs == null || contextIDs.length == 0)
            contextIDs = new String[] { getViewID() };
        String[] idsForGroups = contextIDs;
        for (String item : idsForGroups) {
            menuMgr.add(new GroupMarker(item));
        }
        // The "additions" separator after the groups gives contributed actions their standard
        // place.
        menuMgr.add(new Separator("additions")); //$NON-NLS-1$
        Menu menu = menuMgr.createContextMenu(control);
        control.setMenu(menu);
        IPageSite site = getSite();
        String[] idsForRegistration = contextIDs;
        for (String item : idsForRegistration) {
            // One menu manager is registered under each ID so contributions for any of them appear
            // in the same popup.
            site.registerContextMenu(item, menuMgr, viewer);
        }
    }

    protected abstract String getViewID();

    protected abstract String[] getContextList();

    /**
     * Hook double click action.
     */
    protected void hookDoubleClickAction() {
        ChangeKeepItemAction change = new ChangeKeepItemAction();
        change.init(this);
        viewer.addDoubleClickListener(change);

    }

    /**
     * Gets the editor.
     * 
     * @return the editor
     */
    public ListerEditor getEditor() {
        return editor;
    }

    /**
     * Gets the lang.
     * 
     * @return the lang
     */
    public int getLang() {
        return lang;
    }

    public debugSession getSession() {
        return session;
    }

    public IDebug getDebugitem() {
        return debugitem;
    }

    @Override
    public void dispose() {
        if (viewer != null) {
            IContentProvider provider = viewer.getContentProvider();
            if (provider != null) {
                // The content provider is disposed explicitly before the control, then the
                // selection provider is cleared so the site stops referring to this viewer.
                provider.dispose();
            }
            viewer.getControl().dispose();
        }
        getSite().setSelectionProvider(null);
        super.dispose();
    }

    public boolean isBackTraceStop() {
        return session.isBackTraceStop(debugfile);
    }

    public TreeViewer getViewer() {
        return viewer;
    }

}
