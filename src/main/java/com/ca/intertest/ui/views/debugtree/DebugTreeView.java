/*
 * Shows debug sessions, their programs, and grouping and status tags as a tree, and keeps that
 * tree in step with the debug model. createPartControl builds the TreeViewer with the content
 * provider, label provider and sorter. It adds drag and drop, double-click actions and a context
 * menu, then registers one shared property-change listener with the Debug singleton and the server
 * list; dispose removes those registrations again. The property listener and the per-session
 * debugListener get model events on any thread and replay them on the UI thread with syncExec.
 * There they add, remove, refresh or select tree items found through the content provider. show
 * lets other parts reveal a debug file in this tree.
 */
package com.ca.intertest.ui.views.debugtree;

import com.ca.intertest.IntertestPlugin;
import com.ca.intertest.common.DragDebugFile;
import com.ca.intertest.common.DropDebugFile;
import com.ca.intertest.common.IT_TreeItem;
import com.ca.intertest.common.ITreeView;
import com.ca.intertest.common.Messages;
import com.ca.intertest.common.TreeType;
import com.ca.intertest.common.decorator;
import com.ca.intertest.debug.Debug;
import com.ca.intertest.debug.DebugTalker;
import com.ca.intertest.debug.IDebug;
import com.ca.intertest.debug.IDebugListener;
import com.ca.intertest.debug.debugEvent;
import com.ca.intertest.debug.debugFile;
import com.ca.intertest.debug.debugSession;
import com.ca.intertest.server.ServerElement;
import com.ca.intertest.server.ServerList;
import com.ca.intertest.tools.BreakMessage;
import com.ca.intertest.tools.CVMO;
import com.ca.intertest.tools.DSECT;
import com.ca.intertest.tools.DebugMessage;
import com.ca.intertest.ui.actions.BrowseAction;
import com.ca.intertest.ui.actions.ConfigureBreakpointAction;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.IShowInTarget;
import org.eclipse.ui.part.ResourceTransfer;
import org.eclipse.ui.part.ShowInContext;
import org.eclipse.ui.part.ViewPart;

/**
 * Workbench view showing the debug sessions and their programs as a tree.
 */

public class DebugTreeView extends ViewPart implements IShowInTarget, ITreeView {
    static String cacopyright = "Copyright (c) 2016 Example Corp";

    /**
     * Tag objects used for the grouping and status items in the tree.
     */
    public static final String PROGRAMS = "MONITORED";
    /**
     * Tag object matched against IT_TreeItem.getObj with equals; getImage maps a TAG item holding
     * it to the unmonitored icon, just as PROGRAMS maps to the monitored icon.
     */
    public static final String UNMONITORED = "UNMONITORED";
    /**
     * STATUS comes from Messages, so the equals checks against it in getText and NameSorter match
     * whatever string that message key resolves to.
     */
    public static final String STATUS = Messages.DebugTreeView_0;

    /**
     * Display texts that go with the PROGRAMS, UNMONITORED and STATUS tag objects.
     */
    public static final String PROGRAMS_TEXT = Messages.DebugTreeView_monitored;
    public static final String UNMONITORED_TEXT = Messages.DebugTreeView_unmonitored;
    public static final String STATUS_TEXT = Messages.DebugTreeView_1;

    /**
     * Help context id attached to the tree control at the end of createPartControl.
     */
    private static final String CONTEXT_HELP_ID = "com.ca.intertest.debugview";

    /**
     * Shared Debug model; the view's property listener is added to it in createPartControl and
     * removed in dispose, and show and dispose also query it.
     */
    private final Debug debug = Debug.getInstance();

    /*
	 * Referal Actions that actually run as a result of the double click event.
	 */
    private BrowseAction doubleClickBrowseAction;
    /**
     * Both double-click actions are created in makeActions and are added as listeners to every
     * double click, so each action decides for itself whether the clicked element concerns it.
     */
    private ConfigureBreakpointAction doubleClickConfigureAction;
    /**
     * One listener instance serves the Debug model and the server list. dispose also removes it
     * from every session, so whatever is registered elsewhere through getPropertyChangeListener
     * must be this same object.
     */
    protected IPropertyChangeListener propertychangelistener;
    private TreeViewer viewer;

    /**
     * This is a callback that will allow us to create the viewer and initialize
     * it.
     */
    public void createPartControl(Composite parent) {
        // SWT.MULTI allows several items to be selected at once; the scroll flags give the tree
        // both scroll bars.
        viewer = new TreeViewer(parent, SWT.H_SCROLL | SWT.V_SCROLL | SWT.MULTI);

        // The provider is built before the listener because the listener keeps a direct reference
        // to it for add, remove and findObject calls.
        final DebugTreeContentProvider provider = new DebugTreeContentProvider(this);
        propertychangelistener = new propertyChangeListener(viewer, provider);
        viewer.setContentProvider(provider);
        viewer.setLabelProvider(new DebugTreeLabelProvider());
        // Hash lookup lets the viewer map model elements to widgets quickly, which the many
        // refresh(element) calls in the listeners depend on.
        viewer.setUseHashlookup(true);
        viewer.setSorter(new NameSorter());
        // The view site becomes the root input, so the content provider derives the whole tree
        // from it.
        viewer.setInput(getViewSite());

        /*
         * Setup support for dragging and dropping debug files as resources.
         */
        int operations = DND.DROP_COPY | DND.DROP_MOVE;
        // Only workbench resources are transferred, so dragged and dropped items travel as
        // IResource objects in copy or move operations.
        Transfer[] transferTypes = new Transfer[] { ResourceTransfer.getInstance() };
        viewer.addDragSupport(operations, transferTypes, new DragDebugFile(viewer));
        viewer.addDropSupport(operations, transferTypes, new DropDebugFile(viewer));

        // Expand at least down the first level
        viewer.expandToLevel(1);

        // Set the listener for selections.
        this.getSite().setSelectionProvider(viewer);

        // Create the double click actions and the context menu
        makeActions();
        // makeActions must run before this call; otherwise null actions would be handed to
        // addDoubleClickListener.
        hookDoubleClickAction();
        registerContextMenu();

        // Set listener for changes
        debug.addPropertyChangeListener(propertychangelistener);
        // Model listeners are registered last, so no event can reach the listener before the
        // viewer, its provider and its actions are fully set up.
        ServerList.getInstance().addPropertyChangeListener(propertychangelistener);

        // Set help context
        PlatformUI.getWorkbench().getHelpSystem().setHelp(viewer.getControl(), CONTEXT_HELP_ID);

    }

    /**
     * Called when this view is closed. Provides an opportunity to clean
     * up/release items such as listeners or SWT resources allocated in the view.
     */
    @Override
    public void dispose() {
        // Sessions may hold the shared listener; it is detached from each one first so no session
        // event reaches a viewer that is being torn down.
        for (debugSession item : debug.getSessions()) {
            item.removePropertyChangeListener(propertychangelistener);
        }

        IContentProvider provider = viewer.getContentProvider();
        if (provider != null) {
            // The content provider is disposed before the control, while the viewer still refers
            // to it.
            provider.dispose();
        }
        // Clearing the selection provider stops the site from asking a disposed viewer for its
        // selection.
        this.getSite().setSelectionProvider(null);

        debug.removePropertyChangeListener(propertychangelistener);
        ServerList.getInstance().removePropertyChangeListener(propertychangelistener);

        // The control is disposed before super.dispose, after every listener that could touch it
        // has been removed.
        viewer.getControl().dispose();

        super.dispose();
    }

    /**
     *
     * @return TreeViewer associated with this view
     */
    @Override
    public TreeViewer getTreeViewer() {
        return viewer;
    }

    /**
     * Registers a context menu for the debug tree viewer
     */
    private void registerContextMenu() {
        // Create menu manager.
        MenuManager menuMgr = new MenuManager("#PopupMenu");
        // The two named separators are contribution groups that extension menu items can target,
        // and "additions" is the standard group for other contributions.
        menuMgr.add(new Separator("com.ca.intertest.viewcontribution.debugfile"));
        menuMgr.add(new Separator("com.ca.intertest.viewcontribution.debugall"));
        menuMgr.add(new Separator("additions"));

        // Set the menu for the tree.
        Menu menu = menuMgr.createContextMenu(viewer.getControl());
        // The menu is attached to the tree control so a right click anywhere in the tree opens it.
        viewer.getControl().setMenu(menu);

        // Register menu for extension
        this.getSite().registerContextMenu(menuMgr, viewer);
    }

    /**
     * Adds listeners to the TreeViewer to respond to double click
     * events.
     */
    private void hookDoubleClickAction() {
        // Both actions listen independently; a double click runs the listener code of both, in
        // this order.
        viewer.addDoubleClickListener(doubleClickBrowseAction);
        viewer.addDoubleClickListener(doubleClickConfigureAction);
    }

    private void makeActions() {
        doubleClickBrowseAction = new BrowseAction();
        // Both actions are bound to this view part through the site, so they can reach its viewer
        // and selection.
        doubleClickBrowseAction.init((IViewPart) getSite().getPart());
        doubleClickConfigureAction = new ConfigureBreakpointAction();
        doubleClickConfigureAction.init((IViewPart) getSite().getPart());
    }

    /**
     * Always returns false; source and target are not looked at.
     */
    public boolean run(Object source, Object target) {
        return false;
    }

    /**
     * Passing the focus request to the viewer's control.
     */
    @Override
    public void setFocus() {
        viewer.getControl().setFocus();
    }

    /**
     * Resolves the context to a debug file and selects its tree item. If the input is not a
     * debugFile, the first element of a structured selection is used instead, and an IFile there
     * is mapped to its debug resource through Debug.getResource. The method returns true only when
     * the content provider finds a tree item; otherwise the view shows nothing and returns false.
     */
    @Override
    public boolean show(ShowInContext context) {
        Object input = context.getInput();

        if (!(input instanceof debugFile)) {
            ISelection sel = context.getSelection();
            if (sel instanceof IStructuredSelection) {
                input = ((IStructuredSelection) sel).getFirstElement();
                if (input instanceof IFile) {
                    input = debug.getResource((IResource) input);
                }
            }
        }

        // The IFile check also admits the value Debug.getResource returned, or the plain IFile
        // when no structured selection replaced the input.
        if (input instanceof debugFile || input instanceof IFile) {
            DebugTreeContentProvider provider = (DebugTreeContentProvider) viewer.getContentProvider();
            IT_TreeItem object = provider.findObject(input);

            if (object != null) {
                Object obj = object;
                final IStructuredSelection sel = new StructuredSelection(obj);
                // Display.getCurrent is null off the UI thread, so the selection is then run
                // synchronously on the tree's display; on the UI thread it is set directly. The
                // true argument scrolls the item into view.
                if (Display.getCurrent() == null) {
                    viewer.getControl().getDisplay().syncExec(new Runnable() {
                        @Override
                        public void run() {
                            viewer.setSelection(sel, true);
                        }
                    });
                } else {
                    viewer.setSelection(sel, true);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Receives debug events for one session. session is the session whose breakpoint state is
     * checked, and treeitem is the session's tree item that gets refreshed. Each event is replayed
     * on the UI thread.
     */
    public class debugListener implements IDebugListener {
        /**
         * One runner is reused for every event. init stores the event just before syncExec, and
         * syncExec blocks until run ends, so run sees the event it was set up for.
         */
        Debugeventrunner runner = new Debugeventrunner();
        private debugSession session;
        private IT_TreeItem treeitem;

        public debugListener(debugSession session, IT_TreeItem item) {
            this.session = session;
            this.treeitem = item;
        }

        @Override
        public void debugEventOccured(debugEvent event) {
            // Events that arrive before the viewer exists or after its control is disposed are
            // dropped.
            if (viewer != null) {
                Control control = viewer.getControl();
                if (!control.isDisposed()) {
                    runner.init(event);
                    control.getDisplay().syncExec(runner);
                }
            }
        }

        private final class Debugeventrunner implements Runnable {
            private debugEvent event = null;

            public void init(debugEvent event) {
                this.event = event;
            }

            public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
            }

            /**
             * Nothing happens unless the session is stopped at a breakpoint. Then the status line
             * shows the break text, and only DSECT event sources are processed further. A CVMO
             * source drives refresh and selection through its messages. Any other DSECT only
             * refreshes the program tree item of the event's talker, and only for selected message
             * IDs.
             */
            @Override
            public void run() {
                if (!session.isAtBreakpoint()) {
                    return;
                }

                IActionBars bars = getViewSite().getActionBars();
                IStatusLineManager statusLine = bars.getStatusLineManager();
                statusLine.setMessage(session.getBreakText());

                Object obj = event.getSource();
                if (!(obj instanceof DSECT)) {
                    return;
                }

                DSECT dsect = (DSECT) obj;
                if (dsect instanceof CVMO) {

                    // For message ID 1 the message is cast to BreakMessage, and its program id is
                    // looked up in the session to find the program's tree item. For message ID 4
                    // the session's own tree item is selected instead. In both cases the session
                    // item's parent tag and the session item are refreshed first, so the selected
                    // item is up to date.
                    DebugTreeContentProvider provider = (DebugTreeContentProvider) viewer.getContentProvider();
                    for (DebugMessage msg : dsect.getMessages()) {
                        if (msg.getMessageID() == 1) {
                            // The cast through Object accepts only a message whose runtime class
                            // is BreakMessage; any other class throws ClassCastException here.
                            BreakMessage breakmessage = (BreakMessage) (Object) msg;
                            String progid = breakmessage.getProgram();
                            debugFile debugfile = session.getFile(progid);
                            IT_TreeItem item = provider.findObject(debugfile);
                            if (item != null) {
                                // refresh(parent, true) also updates labels, so the parent's text
                                // and icons change as well as its children.
                                viewer.refresh(treeitem.getParent(), true);/* Tag is refreshed */
                                viewer.refresh(treeitem); /* Debug session gets refreshed */
                                IStructuredSelection sel = new StructuredSelection(item);
                                viewer.setSelection(sel, true);
                            }
                        } else if (msg.getMessageID() == 4) {
                            IT_TreeItem item = provider.findObject(session);
                            if (item != null) {
                                viewer.refresh(treeitem.getParent(), true);/* Tag is refreshed */
                                viewer.refresh(treeitem); /* Debug session gets refreshed */
                                IStructuredSelection sel = new StructuredSelection(item);
                                viewer.setSelection(sel, true);
                            }
                        }
                    }
                    // A CVMO source never reaches the generic message handling below.
                    return;
                }

                DebugMessage[] msgs = dsect.getMessages();
                for (DebugMessage msg : msgs) {
                    // IDs 4, 11, 12, 15 and 17 share one path. When the event has no talker,
                    // control falls through to default and nothing is refreshed for that message.
                    switch (msg.getMessageID()) {
                    case 4:
                    case 11:
                    case 12:
                    case 15:
                    case 17:
                        DebugTalker talker = null;
                        IT_TreeItem item = null;
                        talker = event.getTalker();
                        if (talker != null) {
                            DebugTreeContentProvider provider = (DebugTreeContentProvider) viewer.getContentProvider();
                            // The talker's debug file is mapped to its tree item, and only that
                            // item is refreshed with label updates. A file with no item is
                            // skipped.
                            item = provider.findObject(talker.getDebugfile());
                            if (item != null) {
                                viewer.refresh(item, true);
                            }
                            break;
                        }
                    default:
                        break;
                    }
                }
            }
        }
    }

    /**
     * The label provider class provides simple labels for displaying debug
     * files in an SWT Tree. See the ILabelProvider interface for a description of
     * what this class does. This implementation provides both text and icons.
     *
     */
    private class DebugTreeLabelProvider extends LabelProvider implements ILabelProvider {
        /**
         * The decorator and both tag icons are created once per label provider and released in
         * dispose.
         */
        final decorator dec = new decorator(true);
        final Image monitoredImage = IntertestPlugin.getDefault().getImageRegistry()
                .getDescriptor("MONITORED_ICON").createImage(true);
        final Image unmonitoredImage = IntertestPlugin.getDefault().getImageRegistry()
                .getDescriptor("UNMONITORED_ICON").createImage(true);

        /** Returns the image for the label of the given element. */
        @Override
        public Image getImage(Object element) {
            // Returns a decorated resource image for SESSION and PROGRAM items, a fixed icon for
            // the PROGRAMS and UNMONITORED tags, and null for any other tag. Items without a
            // resource also get null. Elements that are not tree items get the workbench's generic
            // element image.
            IResource res = null;
            Image image = null;

            if (element instanceof IT_TreeItem) {
                IT_TreeItem titem = (IT_TreeItem) element;
                Object obj = titem.getObj();
                switch (titem.getType()) {
                case SESSION:
                    res = ((debugSession) obj).getResource();
                    break;
                case PROGRAM:
                    res = ((debugFile) obj).getResource();
                    break;
                case TAG:
                    if (PROGRAMS.equals(titem.getObj())) {
                        return monitoredImage;
                    }
                    if (UNMONITORED.equals(titem.getObj())) {
                        return unmonitoredImage;
                    }
                    return null;
                default:
                    break;
                }
                // No resource means no image
                if (res != null) {
                    // The decorator builds the image from the resource alone, since no base image
                    // is passed.
                    image = dec.decorateImage(null, res);
                }
                return image;
            }
            return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_ELEMENT);
        }

        /** Returns the label text for the given element. */

        @Override
        public String getText(Object element) {
            // Session items show their title followed by the server name in parentheses when a
            // debug server is set; title T and server S give "T (S)". Program items show their
            // IDebug title. A STATUS tag shows its own text unless its parent session is
            // debugging: then it shows the break text at a breakpoint, and the generic status
            // message otherwise. Other tags use toString.
            String text = null;

            if (element instanceof IT_TreeItem) {
                IT_TreeItem titem = (IT_TreeItem) element;
                Object obj = titem.getObj();
                switch (titem.getType()) {
                case SESSION:
                    debugSession session = (debugSession) obj;
                    text = session.getTitle();
                    ServerElement server = session.getDebugServer();
                    if (server != null) {
                        text += String.format(" (%s)", server.getName());
                    }
                    break;
                case PROGRAM:
                    text = ((IDebug) obj).getTitle();
                    break;
                case TAG:
                    if (STATUS.equals(titem.getObj())) {
                        text = titem.toString();
                        IT_TreeItem parent = titem.getParent();
                        if (parent != null) {
                            // obj and session are reused here for the status tag's parent session;
                            // the earlier values are no longer needed.
                            obj = parent.getObj();
                            if (obj instanceof debugSession) {
                                session = (debugSession) obj;
                                if (session.isDebugging()) {
                                    if (session.isAtBreakpoint()) {
                                        text = session.getBreakText();
                                    } else {
                                        text = Messages.DebugTreeView_status;
                                    } // end if/else atbreakpoint
                                } // end if isdebugging
                            } // end if parent = session
                        } // end if parent != null
                    } else {
                        text = titem.toString();
                    }
                    break;
                default:
                    break;
                }
                return text;
            }
            // Non-tree elements fall back to toString, so a null element throws
            // NullPointerException.
            return element.toString();
        }

        @Override
        public boolean isLabelProperty(Object element, String property) {
            return super.isLabelProperty(element, property);
        }

        @Override
        public void dispose() {
            // Releases the decorator and both icon images created by this provider; the shared
            // image from getImage belongs to the workbench and is not disposed.
            if (dec != null) {
                dec.dispose();
            }
            if (monitoredImage != null) {
                monitoredImage.dispose();
            }
            if (unmonitoredImage != null) {
                unmonitoredImage.dispose();
            }
            super.dispose();
        }
    }

    /**
     * Exposes the shared listener so that other code can register it with objects such as
     * sessions; dispose expects to find it on every session.
     */
    public IPropertyChangeListener getPropertyChangeListener() {
        return propertychangelistener;
    }

    /**
     * Updates the tree when debug files, sessions or servers change.
     */
    private class propertyChangeListener implements IPropertyChangeListener {
        private final DebugTreeContentProvider provider;
        /**
         * The same viewer the view holds, kept here so the listener stays usable without going
         * through the view.
         */
        private TreeViewer viewer;

        public propertyChangeListener(TreeViewer viewer, DebugTreeContentProvider provider) {
            this.provider = provider;
            this.viewer = viewer;
        }

        /**
         * Dispatches on property name and source type, and runs each change on the UI thread with
         * syncExec. Events are dropped when the control is disposed, the event or provider is
         * null, or no display can be found.
         */
        @Override
        public void propertyChange(final PropertyChangeEvent event) {

            /* disposed viewer (maybe) but not included in deallocation of listeners */
            if (viewer == null || viewer.getControl().isDisposed()) {
                return;
            }

            if (event == null || this.provider == null) {
                return;
            }

            Display display = viewer.getControl().getDisplay();
            if (display == null) {
                display = Display.getCurrent();
            }
            if (display == null) {
                return;
            }
            final String property = event.getProperty();
            final Object source = event.getSource();
            // For the debug property, old and new values must be IDebug or null. null to X adds X,
            // X to null removes X, and X to Y refreshes Y. The session is filled in only for a
            // debugFile; any other new value is added with a null session.
            if ("com.ca.intertest.ui.views.debug".equals(property)) {
                final Object oldValue = event.getOldValue();
                final Object newValue = event.getNewValue();

                /* ignore values that are not debug objects */
                if (oldValue != null && !(oldValue instanceof IDebug)) {
                    return;
                }
                if (newValue != null && !(newValue instanceof IDebug)) {
                    return;
                }

                display.syncExec(new Runnable() {
                    @Override
                    public void run() {
                        if (newValue == null) {
                            provider.remove(oldValue); /* unmonitor */
                        } else {
                            debugSession session = null;
                            if (newValue instanceof debugFile) {
                                session = ((IDebug) newValue).getSession();
                            }
                            if (oldValue == null) {
                                provider.add(session, newValue); /* add */
                            } else {
                                viewer.refresh(newValue, true); /* refresh */
                            }
                        }
                    }
                });
            } else if (source instanceof IFile) { /* session change */
                // The IFile is mapped to its debug resource and cast to debugFile; files with no
                // debug resource are ignored.
                final debugFile file = (debugFile) Debug.getInstance().getResource((IResource) source);
                if (file == null) {
                    return;
                }

                if ("monitor_pgm".equals(property)) {
                    display.syncExec(new Runnable() {
                        @Override
                        public void run() {
                            debugSession session = file.getSession();
                            // The file is removed and added again under its session, then the
                            // session subtree is refreshed, so the provider places the file anew.
                            provider.remove(file);
                            provider.add(session, file);
                            viewer.refresh(session, true);
                        }
                    });
                } else if ("gt_m_lang".equals(property)) {
                    display.syncExec(new Runnable() {
                        @Override
                        public void run() {
                            // The file's tree item is refreshed when found; otherwise the event's
                            // IFile source itself is passed to refresh.
                            Object object = provider.findObject(file);
                            viewer.refresh(object == null ? source : object, true);
                        }
                    });
                }
            } else if (source instanceof ServerElement) { // Server name change
                if ("Name".equals(property)) {
                    display.syncExec(new Runnable() {
                        @Override
                        public void run() {
                            ServerElement server = (ServerElement) source;
                            // Each session using the renamed server gets a label refresh, since
                            // its label includes the server name; a full refresh follows to update
                            // the rest of the tree.
                            for (debugSession session : Debug.getInstance().getSessions()) {
                                if (server.equals(session.getDebugServer())) {
                                    Object object = provider.findObject(session);
                                    if (object != null) {
                                        viewer.refresh(object, true);
                                    }
                                }
                            }
                            viewer.refresh();
                        }
                    });
                }
            } else if (source instanceof debugSession) {
                if ("com.ca.intertest.project".equals(property)) {

                    display.syncExec(new Runnable() {
                        @Override
                        public void run() {
                            // Refreshes the session's tree item when the provider knows it,
                            // otherwise the session object itself.
                            Object object = provider.findObject(source);
                            viewer.refresh(object == null ? source : object, true);
                        }
                    });
                }
            }
        }
    }

    /**
     * Sorts tree items by type, then puts the status and monitored items first
     * and sorts programs by name.
     */
    private class NameSorter extends ViewerSorter {
        /**
         * The category is the TreeType ordinal, so items sort first by their position in the
         * TreeType declaration; other elements use the default category.
         */
        @Override
        public int category(Object obj) {
            if (obj instanceof IT_TreeItem) {
                IT_TreeItem item = (IT_TreeItem) obj;
                return item.getType().ordinal();
            }
            return super.category(obj);
        }

        @Override
        public int compare(Viewer viewer, Object e1, Object e2) {
            int cat1 = category(e1);
            int cat2 = category(e2);
            // Subtracting ordinals cannot overflow, because both are small non-negative enum
            // positions.
            if (cat1 != cat2) {
                return (cat1 - cat2);
            }
            if (e1 instanceof IT_TreeItem && e2 instanceof IT_TreeItem) {
                IT_TreeItem title1 = (IT_TreeItem) e1;
                IT_TreeItem title2 = (IT_TreeItem) e2;
                // Within one category the STATUS tag sorts before everything and the PROGRAMS tag
                // next. Two PROGRAM items then compare by toString, so "ABC" sorts before "XYZ".
                // Anything else falls back to the default label comparison.
                if (title1.getObj().equals(STATUS)) { // Make status always first
                    return -1;
                }
                if (title2.getObj().equals(STATUS)) { // Make status always first
                    return 1;
                }
                // Make monitored programs appear first
                if (title1.getObj().equals(PROGRAMS)) {
                    return -1;
                }
                if (title2.getObj().equals(PROGRAMS)) {
                    return 1;
                } // Sort alpha by program
                if (title1.getType().equals(title2.getType()) && title1.getType() == TreeType.PROGRAM) {
                    return title1.toString().compareTo(title2.toString()); // sort by program name within same type
                }
            }
            return super.compare(viewer, e1, e2);
        }
    }
}
