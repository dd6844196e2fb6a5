/*
 * A JFace tree content provider that keeps its own model of IT_TreeItem nodes under a private root
 * and feeds it to the view's TreeViewer. Each debug session becomes a node with three tag
 * children: a status node, then MONITORED and UNMONITORED nodes that hold one program node per
 * debug file. getElements syncs the root with the sessions held by Debug.getInstance(), and add
 * and remove change the model first and then update the viewer synchronously on the display
 * thread. Each session node gets a debugListener, which hands its events to a Debugeventrunner on
 * the UI thread to update the status line and refresh or select nodes.
 */
package com.ca.intertest.ui.views.debugtree;

import com.ca.intertest.common.IT_TreeItem;
import com.ca.intertest.common.TreeType;
import com.ca.intertest.debug.CVMO;
import com.ca.intertest.debug.Debug;
import com.ca.intertest.debug.DebugTalker;
import com.ca.intertest.debug.IDebug;
import com.ca.intertest.debug.IDebugListener;
import com.ca.intertest.debug.debugEvent;
import com.ca.intertest.debug.debugFile;
import com.ca.intertest.debug.debugSession;
import com.ca.intertest.tools.BreakMessage;
import com.ca.intertest.tools.DSECT;
import com.ca.intertest.tools.DebugMessage;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IActionBars;

public class DebugTreeContentProvider implements ITreeContentProvider
{

	/**
	 * The view supplies the TreeViewer, the property change listener attached to sessions and
	 * stores, and the view site whose status line shows break text.
	 */
	private DebugTreeView	view;

	public DebugTreeContentProvider(DebugTreeView view)
	{
		this();
		this.view = view;
	}

	private DebugTreeContentProvider()
	{

	}

	@Override
	public void dispose()
	{
		// Only sessions that Debug currently reports are detached, and only their session-level
		// listener is removed.
		for (debugSession session : Debug.getInstance().getSessions())
		{
			session.removePropertyChangeListener(view.getPropertyChangeListener());
		}
	}

	@Override
	public Object[] getChildren(Object element)
	{
		// Model nodes give their own children, and an element that is itself a content provider is
		// asked about itself; anything else is a leaf.
		if (element instanceof IT_TreeItem)
		{
			IT_TreeItem treeitem = (IT_TreeItem) element;
			IT_TreeItem[] list = treeitem.getChildren();
			return list;
		}
		if (element instanceof ITreeContentProvider)
		{
			return ((ITreeContentProvider) element).getChildren(element);
		}

		return new Object[0];
	}

	/**
	 * The search starts from the top-level SWT items that already exist in the widget, not from
	 * the private root. It checks each item's node, then walks that node's model children
	 * depth-first. It returns null for a null object or a disposed tree.
	 */
	public IT_TreeItem findObject(Object object)
	{
		if (object == null)
			return null;
		IT_TreeItem result = null;

		Tree tree = view.getTreeViewer().getTree();
		if (tree.isDisposed())
			return result;

		TreeItem[] list = view.getTreeViewer().getTree().getItems();
		for (TreeItem item : list)
		{
			Object o = item.getData();
			if (o instanceof IT_TreeItem)
			{
				IT_TreeItem treeitem = (IT_TreeItem) o;
				if (treeitem.getObj().equals(object))
				{
					result = (IT_TreeItem) o;
					break;
				}
				for (IT_TreeItem treeitem1 : treeitem.getChildren())
				{
					result = findObject(treeitem1, object);
					if (result != null)
						return result;
				}
			}
		}
		return result;
	}

	/**
	 * Pre-order search: the node is checked before its children, and the first match wins. The
	 * object must be non-null, since equals is called on it.
	 */
	public IT_TreeItem findObject(IT_TreeItem treeitem, Object object)
	{
		if (object.equals(treeitem.getObj()))
			return treeitem;
		IT_TreeItem result;
		for (IT_TreeItem treeitem2 : treeitem.getChildren())
		{
			result = findObject(treeitem2, object);
			if (result != null)
				return result;
		}
		return null;
	}

	/**
	 * Post-order search: children are searched before the node itself, so a matching descendant
	 * wins over a matching ancestor. It matches on getName, not on getObj.
	 */
	public IT_TreeItem findItemName(IT_TreeItem treeitem, String name)
	{
		IT_TreeItem result;
		for (IT_TreeItem treeitem2 : treeitem.getChildren())
		{
			result = findItemName(treeitem2, name);
			if (result != null)
				return result;
		}
		if (name.equals(treeitem.getName()))
			return treeitem;
		return null;
	}

	public void add(Object parent, Object element)
	{
		final IT_TreeItem insertparent;
		final Object insertobject;
		// An element that is already in the tree is ignored.
		IT_TreeItem treeitem = findObject(element);
		if (treeitem != null)
			return;

		if (element instanceof debugSession)
		{
			// setParent(null) makes a session node report no parent, which matches its top-level
			// place in the viewer. A null insertparent later triggers a full refresh instead of
			// viewer.add.
			insertobject = treeitem = newSession((debugSession) element);
			root.addChild(treeitem);
			treeitem.setParent(null);
			insertparent = null;
		}
		else if (element instanceof debugFile)
		{
			debugFile debugfile = (debugFile) element;
			debugfile.getStore().addPropertyChangeListener(view.getPropertyChangeListener());
			boolean monitor = debugfile.isMonitor();
			IT_TreeItem insertobject1;
			debugSession session = (debugSession) debugfile.getParent();
			IT_TreeItem tree = null;
			treeitem = findObject(session);
			if (treeitem != null)
			{
				String childname;
				// Tag nodes store their label string as the object, so the wanted tag is found by
				// comparing that string with getObj.
				if (monitor)
					childname = "MONITORED";
				else
					childname = "UNMONITORED";
				for (IT_TreeItem item : treeitem.getChildren())
				{
					if (childname.equals(item.getObj()))
					{
						tree = item;
						break;
					}
				}
			}
			// If the session node or the tag is missing, no node is made and the viewer is left
			// alone, though the store listener is already attached.
			if (tree != null)
			{
				IT_TreeItem file = new IT_TreeItem(TreeType.PROGRAM, debugfile);
				tree.addChild(file);

				insertparent = tree;
				insertobject1 = file;
			}
			else
			{
				insertparent = null;
				insertobject1 = null;
			}
			insertobject = insertobject1;
		}
		else
		{
			insertparent = null;
			insertobject = null;
		}
		if (insertobject != null)
		{
			// syncExec blocks the caller until the UI thread has applied the change, so add
			// returns only after the viewer is updated.
			view.getTreeViewer().getControl().getDisplay().syncExec(new Runnable()
			{

				@Override
				public void run()
				{
					TreeViewer viewer = view.getTreeViewer();
					if (insertparent == null)
					{
						// full refresh, keeping the current expansion state
						Object[] elements = viewer.getExpandedElements();
						// Both the expanded elements and the expanded paths are captured before
						// the refresh and restored after it.
						TreePath paths[] = viewer.getExpandedTreePaths();
						viewer.refresh();
						viewer.setExpandedElements(elements);
						viewer.setExpandedTreePaths(paths);
					}
					else
						viewer.add(insertparent, insertobject);

					// The new node is expanded one level, then selected and revealed.
					viewer.expandToLevel(insertobject, 1);
					viewer.setSelection(new StructuredSelection(insertobject), true);
				}
			});
		}
	}

	public void remove(Object element)
	{
		// Unknown elements are ignored. A node whose parent is null is a session node, so it is
		// taken out of root.
		IT_TreeItem treeitem = findObject(element);
		if (treeitem == null)
			return;

		Object item = treeitem.getObj();
		if (item instanceof IDebug)
		{
			((IDebug) item).getStore().removePropertyChangeListener(view.getPropertyChangeListener());
		}

		IT_TreeItem parent = treeitem.getParent();
		if (parent != null)
			parent.removeChild(treeitem);
		else
			root.removeChild(treeitem);

		view.getTreeViewer().getControl().getDisplay().syncExec(new Runnable()
		{

			@Override
			public void run()
			{
				view.getTreeViewer().remove(treeitem);
			}
		});
	}

	/**
	 * The child order is STATUS, MONITORED, UNMONITORED. Debugeventrunner relies on index 0 being
	 * the status node. Every file store and the session get the view's listener.
	 */
	private IT_TreeItem newSession(debugSession session)
	{
		IT_TreeItem treeitem = new IT_TreeItem(TreeType.SESSION, session);
		IT_TreeItem newtree = new IT_TreeItem(TreeType.TAG, DebugTreeView.STATUS, DebugTreeView.STATUS_TEXT);
		treeitem.addChild(newtree);

		newtree = new IT_TreeItem(TreeType.TAG, "MONITORED", DebugTreeView.PROGRAMS_TEXT);
		treeitem.addChild(newtree);

		for (debugFile debugfile : session.getMonitored(true))
		{
			debugfile.getStore().addPropertyChangeListener(view.getPropertyChangeListener());

			IT_TreeItem file = new IT_TreeItem(TreeType.PROGRAM, debugfile);
			newtree.addChild(file);
		}

		newtree = new IT_TreeItem(TreeType.TAG, "UNMONITORED", DebugTreeView.UNMONITORED_TEXT);
		treeitem.addChild(newtree);

		for (debugFile debugfile : session.getMonitored(false))
		{
			debugfile.getStore().addPropertyChangeListener(view.getPropertyChangeListener());

			IT_TreeItem file = new IT_TreeItem(TreeType.PROGRAM, debugfile);
			newtree.addChild(file);
		}

		// Each call adds another debugListener, so callers only build nodes for sessions not yet
		// under root.
		session.addDebugListener(new debugListener(session, treeitem));
		session.addPropertyChangeListener(view.getPropertyChangeListener());
		session.getStore().addPropertyChangeListener(view.getPropertyChangeListener());
		return treeitem;
	}

	/**
	 * Binds one session to its session node. Events are handed to the UI thread with syncExec and
	 * are dropped when the viewer is null or its control is disposed.
	 */
	public class debugListener implements IDebugListener
	{
		private debugSession	session;
		private IT_TreeItem		treeitem;

		public debugListener(debugSession session, IT_TreeItem treeitem)
		{
			this.session = session;
			this.treeitem = treeitem;
		}

		@Override
		public void debugEventOccured(final debugEvent event)
		{
			if (view.getTreeViewer() != null)
			{
				Control control = view.getTreeViewer().getControl();
				if (!control.isDisposed())
				{
					// A fresh runner for each event keeps the fields set by init tied to that one
					// event.
					Debugeventrunner runner = new Debugeventrunner();
					runner.init(event, session, treeitem);
					control.getDisplay().syncExec(runner);
				}
			}
		}
	}

	/**
	 * init must be called before run, because run dereferences the event, the session and the
	 * session node.
	 */
	private final class Debugeventrunner implements Runnable
	{
		private debugEvent					event	= null;
		private final TreeViewer	viewer;
		private debugSession				session;
		private IT_TreeItem					treeitem;


		private Debugeventrunner()
		{
			viewer = view.getTreeViewer();
			session = null;
			treeitem = null;
		}

		public void init(debugEvent event, debugSession session, IT_TreeItem treeitem)
		{
			this.event = event;
			this.session = session;
			this.treeitem = treeitem;
		}

		@Override
		public void run()
		{
			IActionBars bars = view.getViewSite().getActionBars();
			IStatusLineManager statusLine = bars.getStatusLineManager();
			// The break text is shown for every event, even when the source turns out not to be a
			// DSECT.
			statusLine.setMessage(session.getBreakText());

			Object obj = event.getSource();
			if (!(obj instanceof DSECT))
				return;
			DSECT dsect = (DSECT) obj;
			// For CVMO sources, message 1 is treated as a BreakMessage and selects the node of the
			// file named by its program id, and message 4 selects the session node. After each
			// message, the session node and its parent are refreshed and the view takes focus.
			if (dsect instanceof CVMO)
			{
				for (DebugMessage message : dsect.getMessages())
				{
					IT_TreeItem item = null;

					switch (message.getMessageID())
					{
					case 1:
						BreakMessage breakmessage = (BreakMessage) message;
						String progid = breakmessage.getProgram();
						debugFile debugfile = session.getFile(progid);
						item = findObject(debugfile);
						if (item != null)
						{
							viewer.refresh(treeitem.getParent(), true);
						}
						break;
					case 4:
						item = findObject(session);
						break;
					}

					if (item != null)
					{
						IStructuredSelection sel = new StructuredSelection(item);
						// The selection is cleared first, so the new selection is applied from an
						// empty state even if the item was already selected.
						viewer.setSelection(null);
						viewer.setSelection(sel, true);
					}
					IT_TreeItem parent = treeitem.getParent();
					if (parent != null)
						viewer.refresh(parent, true);
					viewer.refresh(treeitem);
					view.setFocus();
				}
				return;
			}
			// For other DSECTs, the listed IDs refresh the talker's file node and the session's
			// status node. ID 26 selects the status node.
			for (DebugMessage message : dsect.getMessages())
			{
				int msgID = message.getMessageID();
				switch (msgID)
				{
				case 4:
				case 9:
				case 10:
				case 11:
				case 12:
				case 15:
				case 17:
				case 32:
					IT_TreeItem item0 = null;
					DebugTalker talker = event.getTalker();
					if (talker != null)
					{
						item0 = findObject(talker.getDebugfile());
						if (item0 != null)
						{
							viewer.refresh(item0, true);

							// also refresh the session's status node
							item0 = findObject(session);
							// item0 now holds the session node, and getChildren()[0] is the STATUS
							// tag built by newSession.
							IT_TreeItem[] child = item0.getChildren();
							viewer.refresh(child[0], true);
						}
					}
					break;
				case 26:
					item0 = findObject(session);
					if (item0 != null)
					{
						// The lookup only confirms the session is still shown. The selection uses
						// the listener's own session node.
						IT_TreeItem[] child = treeitem.getChildren();
						IStructuredSelection sel = new StructuredSelection(child[0]);
						viewer.setSelection(sel, true);
					}
					break;
				}
			}
		}

	}

	/**
	 * This tag node is never given to the viewer. Its children are the session nodes that
	 * getElements returns.
	 */
	private IT_TreeItem	root	= new IT_TreeItem(TreeType.TAG, "Root");;

	@Override
	public Object[] getElements(Object inputElement)
	{
		// findObject(root, session) checks the root and every descendant, so a session already in
		// the model is not added again.
		for (debugSession session : Debug.getInstance().getSessions())
		{
			if (session.getResource().isAccessible())
			{
				IT_TreeItem item = findObject(root, session);
				if (item == null)
				{
					IT_TreeItem child = newSession(session);
					root.addChild(child);

					child.setParent(null);
				}
			}
		}
		// A second pass drops session nodes whose resource is null or no longer accessible, so a
		// closed project disappears on the next refresh.
		for (IT_TreeItem item : root.getChildren())
		{
			debugSession session = (debugSession) item.getObj();
			IResource project = session.getResource();
			if (project == null || !project.isAccessible())
				root.removeChild(item);
		}
		return root.getChildren();
	}

	@Override
	public Object getParent(Object element)
	{
		// Same delegation rule as getChildren.
		if (element instanceof ITreeContentProvider)
			return ((ITreeContentProvider) element).getParent(element);

		if (element instanceof IT_TreeItem)
			return ((IT_TreeItem) element).getParent();
		return null;
	}

	@Override
	public boolean hasChildren(Object element)
	{
		if (element instanceof ITreeContentProvider)
		{
			return ((ITreeContentProvider) element).hasChildren(element);
		}
		else if (element instanceof IT_TreeItem)
		{
			IT_TreeItem treeitem = (IT_TreeItem) element;
			return treeitem.hasChildren();
		}
		return false;
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
	{
	}

}
