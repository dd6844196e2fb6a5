/*
 * Shows the lister editor's statement tree in the Outline view and links each node back to its
 * line in the editor's document. The constructor takes the scan source and debug file from the
 * editor and starts listening to that file. createControl then wires the viewer, its providers, a
 * context menu and double-click handling. The content provider takes its root from
 * editor.getTree() whenever the viewer input changes. Selecting a node highlights its line,
 * double-clicking shows that line's source text in a dialog, and an outline property change on the
 * file refreshes the tree until dispose removes the listener.
 */
package com.ca.intertest.ui.views.outline;

import com.ca.intertest.attributes.Attribute;
import com.ca.intertest.common.ITreeView;
import com.ca.intertest.common.Messages;
import com.ca.intertest.common.TreeObject;
import com.ca.intertest.debug.Debug;
import com.ca.intertest.debug.debugFile;
import com.ca.intertest.tools.HexUtil;
import com.ca.intertest.tools.IScanSource;
import com.ca.intertest.ui.lister.ListerEditor;

import java.util.HashMap;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DefaultPositionUpdater;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IPositionUpdater;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.part.ShowInContext;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.views.contentoutline.ContentOutlinePage;

/**
 * Serves as the outline page and as the listener for property changes fired by the editor's debug
 * file.
 */
public class OutlinePage extends ContentOutlinePage implements ITreeView, IPropertyChangeListener
{
    static String     cacopyright       = "Copyright (c) 2016 Example Corp";          //$NON-NLS-1$

    /**
     * Supplies the document, tree root and selection target for every line lookup in this page.
     */
    private ListerEditor editor;
    /**
     * Input kept until the viewer exists, so setInput may be called before or after createControl.
     */
    private Object           input;
    private IDocumentProvider provider;
    /**
     * Gives the column offset and width of the source field within each listing line, used to
     * clamp selections and extracted text.
     */
    private IScanSource scansource;
    private TreeViewer        viewer;
    /**
     * Created lazily by the first setAttribute with a non-null value, so getAttributes returns
     * null until then.
     */
    private HashMap<String, String> attributes;
    private Action showlineAction;
    /**
     * Debug resource for the editor's resource; the constructor registers this page on it and
     * dispose unregisters it.
     */
    private final debugFile file;
    /**
     * Read once when the class loads; Boolean.parseBoolean returns false when the debug option is
     * unset, so by default only the source columns are selected.
     */
    private static final boolean useFullLine = Boolean.parseBoolean(Platform.getDebugOption("com.ca.intertest/option/fullline")); //$NON-NLS-1$

    public OutlinePage(IDocumentProvider listerDocumentProvider, ListerEditor listerEditor)
    {
        super();
        this.provider = listerDocumentProvider;
        this.editor = listerEditor;
        // Taken here once and reused by every selection and by the show-line action.
        this.scansource = editor.getScansource();
        editor.getOutline();
        this.file = (debugFile) Debug.getInstance().getResource(editor.getResource());
        // Registered before any control exists, so propertyChange must not be delivered until
        // createControl has set viewer.
        file.addPropertyChangeListener(this);
    }

    @Override
    public void createControl(Composite parent)
    {
        super.createControl(parent);
        // Providers are set on the viewer before any input is applied, because setting the input
        // triggers inputChanged, which fills the tree.
        viewer = getTreeViewer();
        viewer.setContentProvider(new ContentProvider());

        viewer.setLabelProvider(new outlineLabelProvider());
        viewer.addSelectionChangedListener(this);
        // Publishes the tree's selection to the workbench site instead of this page's own
        // selection.
        getSite().setSelectionProvider(viewer);
        // makeActions must run before hookDoubleClickAction, whose listener reads showlineAction.
        makeActions();
        registerContextMenu();
        hookDoubleClickAction();
        // Applies input that setInput stored before the viewer existed.
        if (input != null)
        {
            viewer.setInput(input);
        }
    }

    public HashMap<String, String> getAttributes()
    {
        return this.attributes;
    }

    public ListerEditor getEditor()
    {
        return editor;
    }

    @Override
    public TreeViewer getTreeViewer()
    {
        return super.getTreeViewer();
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.views.contentoutline.ContentOutlinePage#selectionChanged(org.eclipse.jface.viewers.SelectionChangedEvent)
     */
    @Override
    public void selectionChanged(SelectionChangedEvent event)
    {
        ISelection selection = event.getSelection();
        // Assumes a structured selection whose first element, if any, is a TreeObject.
        TreeObject ta = (TreeObject) ((IStructuredSelection) selection).getFirstElement();
        if (ta != null)
        {
            int line = (Integer) Attribute.getValue("linenumber", ta); //$NON-NLS-1$
            if (line == 0)
            {
                line = getStatementOwner(ta);
            }
            if (line > 0)
            {
                line--;
                try
                {
                    
                    IRegion region = editor.getDocument().getLineInformation(line);
                    if (useFullLine)
                    {
                        editor.setHighlightRange(region.getOffset(), region.getLength(), true);
                    }
                    else
                    {
                        // Selects only the source field. Example: line length 80, offset 8, source
                        // length 72 gives width 72 and no clamping. With line length 50, width is
                        // 42, so the selection starts at line offset plus 8 and spans 42
                        // characters.
                        int srcStart = scansource.getSourceOffset();
                        int sourceWidth = scansource.getSourceLength();
                        int width = region.getLength() - srcStart;
                        if (sourceWidth > width)
                            sourceWidth = width;
                        editor.selectAndReveal(region.getOffset() + srcStart, sourceWidth);
                    }
                }
                catch (BadLocationException e)
                {
                }
            }
        }
        else
        {
            // Only an empty selection is passed on to the superclass.
            super.selectionChanged(event);
        }
    }

    /**
     * Sets/Updates an attribute
     * @param name
     * @param value
     */
    public void setAttribute(String name, String value)
    {
        // A null value removes the key rather than storing null.
        if (value == null)
        {
            unsetAttribute(name);
        }
        else
        {
            if (attributes == null)
            {
                attributes = new HashMap<String, String>();
            }
            attributes.put(name, value);
        }
    }

    public void setInput(Object editorInput)
    {
        input = editorInput;
        if (viewer != null)
        {
            viewer.setInput(editorInput);
        }
    }

    /**
     * Remove an attribute.
     * @param name
     */
    protected void unsetAttribute(String name)
    {
        if (attributes != null)
        {
            attributes.remove(name);
        }
    }

    /**
     * Try to get the parent of this statement, that has a valid line number
     * @param ta
     * @return
     */
    private int getStatementOwner(TreeObject ta)
    {
        TreeObject parent = ta.getParent();
        if (parent == null)
        {
            return 0;
        }
        int line = (Integer) Attribute.getValue("linenumber", parent); //$NON-NLS-1$
        if (line == 0)
        {
            return getStatementOwner(parent);
        }
        return line;
    }

    private void hookDoubleClickAction()
    {
        viewer.addDoubleClickListener(new IDoubleClickListener()
        {
            public void doubleClick(DoubleClickEvent event)
            {
                // A double-click runs the same action as the context command, and only while it is
                // enabled.
                if (showlineAction.isEnabled())
                {
                    showlineAction.run();
                }
            }
        });
    }

    private void makeActions()
    {
        showlineAction = new Action()
        {
            @Override
            public synchronized void run()
            {
                IStructuredSelection selection = (IStructuredSelection) viewer.getSelection();
                Object obj = selection.getFirstElement();
                if (obj instanceof TreeObject)
                {
                    TreeObject ta = (TreeObject) obj;
                    // The same ancestor fallback and 1-based to 0-based conversion as
                    // selectionChanged are used here.
                    int linenumber = (Integer) Attribute.getValue("linenumber", ta); //$NON-NLS-1$
                    if (linenumber == 0)
                    {
                        linenumber = getStatementOwner(ta);
                    }
                    if (linenumber > 0)
                    {
                        // Statements with a sub number above 0 show a fixed message in place of
                        // the line's source text.
                        int sub = (Integer) Attribute.getValue("statement_sub_number", ta); //$NON-NLS-1$
                        linenumber--;
                        try
                        {

                            IRegion region = editor.getDocument().getLineInformation(linenumber);
                            int srcStart = scansource.getSourceOffset();
                            int sourceWidth = scansource.getSourceLength();
                            // The width is clamped the same way as in selectionChanged, so the get
                            // call stays within the line when it is shorter than the source field.
                            int width = region.getLength() - srcStart;
                            if (sourceWidth > width)
                                sourceWidth = width;
                            String linetxt = sub > 0 ? Messages.OutlinePage_NoSource : editor.getDocument().get(region.getOffset() + srcStart, sourceWidth);
                            MessageDialog.openInformation(getSite().getShell(), "Source Text", HexUtil.Squeeze(linetxt)); //$NON-NLS-1$
                        }
                        catch (BadLocationException e)
                        {
                        }
                    }
                }
            }
        };
        showlineAction.setText(Messages.OutlinePage_showline);
    }

    private void registerContextMenu()
    {
        // The separators give other contributions named groups to join once the menu is registered
        // with the site below.
        MenuManager menuMgr = new MenuManager("#PopupMenu"); //$NON-NLS-1$
        menuMgr.add(new Separator("org.eclipse.ui.views.ContentOutline")); //$NON-NLS-1$
        menuMgr.add(new Separator("additions")); //$NON-NLS-1$
        Menu menu = menuMgr.createContextMenu(getControl());
        getControl().setMenu(menu);

        getSite().registerContextMenu("org.eclipse.ui.views.ContentOutline", menuMgr, viewer); //$NON-NLS-1$

    }

    /**
     * Labels each TreeObject with its name and leaves other elements to the default LabelProvider
     * text.
     */
    public class outlineLabelProvider extends LabelProvider
    {
        @Override
        public String getText(Object obj)
        {
            if (obj instanceof TreeObject)
            {
                return ((TreeObject) obj).getName();
            }
            else
            {
                return super.getText(obj);
            }
        }
    }

    protected class ContentProvider implements ITreeContentProvider
    {
        protected static final String  OUTLINE_ELEMENTS = "__outline_elements";           //$NON-NLS-1$

        /**
         * Keeps positions in the outline category current as the document is edited; it is added
         * to the document in fillTree.
         */
        protected IPositionUpdater     positionUpdater  = new DefaultPositionUpdater(OUTLINE_ELEMENTS);
        /**
         * Set only by fillTree; while it is null, getElements returns an empty array because
         * getChildren rejects null.
         */
        private TreeObject root = null;

        /*
         * Disposes the content provider @see
         * org.eclipse.jface.viewers.IContentProvider#dispose()
         */
        public void dispose()
        {

        }

        /*
         * Returns the children of a tree element @see
         * org.eclipse.jface.viewers.ITreeContentProvider#getChildren(java.lang.Object)
         */
        public Object[] getChildren(Object element)
        {
            if (element instanceof TreeObject)
            {
                TreeObject value = (TreeObject) element;
                return value.getChildren();
            }
            else
            {
                return new Object[0];
            }
        }

        /*
         * returns all children of the root element @see
         * org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang .Object)
         */
        public Object[] getElements(Object element)
        {
            // The argument is ignored; the top-level elements are always the children of the
            // editor's tree root, so the root itself is never shown.
            return getChildren(root);
        }

        /*
         * @see
         * org.eclipse.jface.viewers.ITreeContentProvider#getParent(java.lang.Object)
         */
        public Object getParent(Object element)
        {
            if (element instanceof TreeObject)
            {
                TreeObject value = (TreeObject) element;
                // The root has no parent within this tree, so the walk up from any node stops
                // here.
                if (value.equals(root))
                {
                    return null;
                }
                return value.getParent();
            }
            else
            {
                return null;
            }
        }

        /*
         * returns whether the element has children @see
         * org.eclipse.jface.viewers.ITreeContentProvider#hasChildren(java.lang.Object)
         */
        public boolean hasChildren(Object element)
        {
            if (element instanceof TreeObject)
            {
                return ((TreeObject) element).hasChildren();
            }
            return false;
        }

        /*
         * Fills the tree from the new input's document @see
         * org.eclipse.jface.viewers.IContentProvider#inputChanged(org
         * .eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
         */
        public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
        {
            if (newInput != null)
            {
                // Reached both on first input and on every later change, so the root is re-read
                // from the editor each time.
                fillTree(provider.getDocument(newInput));
            }
        }

        /**
         * reads document tree
         * @param document
         */
        private void fillTree(IDocument document)
        {
            if (document != null)
            {
               
                document.addPositionCategory(OUTLINE_ELEMENTS); // adds the position category for outline elements
                document.addPositionUpdater(positionUpdater); // keeps the positions updated

                // The document is used only to register the position category and updater; the
                // tree content comes from the editor.
                root = editor.getTree();
            }
        }

    }

    public boolean show(ShowInContext context)
    {

        // Declines every Show In request, so this page never reveals an element from a
        // ShowInContext.
        return false;
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.util.IPropertyChangeListener#propertyChange(org.eclipse.jface.util.PropertyChangeEvent)
     */
    @Override
    public void propertyChange(PropertyChangeEvent event)
    {
        // Responds only to the outline property fired by this page's own debug file.
        if (file.equals(event.getSource()) && "com.ca.intertest.property.outline".equals(event.getProperty())) //$NON-NLS-1$
        {
            Display display = getSite().getShell().getDisplay();
            // syncExec runs the refresh on the UI thread and blocks the caller until it finishes.
            display.syncExec(new Runnable()
            {
                public void run()
                {
                    viewer.refresh();
                }
            });
        }
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.part.Page#dispose()
     */
    @Override
    public void dispose()
    {
        // Unregisters first, so events fired during or after disposal do not refresh a disposed
        // viewer.
        file.removePropertyChangeListener(this);
        super.dispose();
    }

}
