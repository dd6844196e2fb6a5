/*
 * Shows the enabled breakpoint markers of one lister editor's resource in a sortable table whose
 * columns can be moved and resized, inside a page book view. One page exists per editor, and
 * setPagebook must run before createControl, because createControl, reSize and the column
 * listeners read and write the book's shared column order, widths and sort state. createControl
 * resolves the editor's debug file and session, builds one column per book label, and registers a
 * PropertyListener on the session store, the session and the file, so that breakpoint, user or
 * terminal changes refresh the table. dispose removes those three registrations. Rows come from
 * ViewContentProvider and their order from ViewSorter.
 */
package com.ca.intertest.ui.views.breakpoint;

import com.ca.intertest.IntertestPlugin;
import com.ca.intertest.common.IT_TreeItem;
import com.ca.intertest.common.Logger;
import com.ca.intertest.common.TreeType;
import com.ca.intertest.debug.BreakpointMarker;
import com.ca.intertest.debug.Debug;
import com.ca.intertest.debug.IDebugMarker;
import com.ca.intertest.debug.debugFile;
import com.ca.intertest.debug.debugSession;
import com.ca.intertest.ui.actions.ConfigureBPPropertiesAction;
import com.ca.intertest.ui.actions.ConfigureBreakpointAction;
import com.ca.intertest.ui.actions.GlobalBreakpointAction;
import com.ca.intertest.ui.lister.ListerEditor;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.jface.window.ToolTip;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.part.IContributedContentsView;
import org.eclipse.ui.part.IPageBookViewPage;
import org.eclipse.ui.part.Page;

public class BreakpointPage extends Page implements IPageBookViewPage, IAdaptable {
	static String cacopyright="Copyright (c) 2016 Sample Vendor";
	/**
	 * Loaded once by the static block below; it stays null when the plugin registry has no
	 * WARNING_ICON descriptor, so callers of getWarningimage must allow for null.
	 */
	private static Image warningimage;
	private TableViewer viewer;
	private GlobalBreakpointAction action;
	/**
	 * An input set before the viewer exists is held here and applied by createControl; while it is
	 * null the editor's resource is used as input.
	 */
	private Object input;
	/**
	 * createControl dereferences the editor, so a page built with a null editor cannot create its
	 * control.
	 */
	private ListerEditor editor = null;
	private Debug debug;
	private debugSession debugsession;
	private PropertyListener listener;
	private debugFile debugfile;
	private Table table;
	/**
	 * Pads statement numbers to six digits, e.g. 42 formats as "000042".
	 */
	public static final DecimalFormat stmtformat = new DecimalFormat("000000");
	/**
	 * Owner of the column layout and sort state shared by all pages; it is null until setPagebook
	 * is called.
	 */
	private BreakpointPageBook pagebook;
	private Control control;

	static {
		ImageDescriptor newimage = IntertestPlugin.getDefault().getImageRegistry()
				.getDescriptor("WARNING_ICON");
		if (newimage != null) {
			warningimage = newimage.createImage(true);
		} else {
			warningimage = null;
		}
	}

	public BreakpointPage(ListerEditor listerEditor) {
		debug = Debug.getInstance();
		if (listerEditor != null) {
			editor = listerEditor;
		}
	}

	public void createControl(Composite parent) {
		// The debug file gives the session whose store, events and batch flag this page relies on;
		// the listener exists before any registration below.
		debugfile = (debugFile) debug.getResource(editor.getResource());
		listener = new PropertyListener();
		debugsession = debugfile.getSession();
		debugsession.getStore().addPropertyChangeListener(listener);
		table = new Table(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
		// Clicking the current sort column cycles its direction UP, DOWN, NONE, and clicking any
		// other column makes it the sort column ascending; e.g. three clicks on the Statement
		// header give UP, then DOWN, then no sort, with -1 stored as the book's sort column.
		Listener sortListener = new Listener() {
			public void handleEvent(Event e) {
				// determine new sort column and direction
				TableColumn sortColumn = table.getSortColumn();
				TableColumn currentColumn = (TableColumn) e.widget;
				int dir = table.getSortDirection();
				if (sortColumn == currentColumn) {
					switch (dir) {
					case SWT.UP:
						dir = SWT.DOWN;
						break;
					case SWT.DOWN:
						dir = SWT.NONE;
						// The table keeps its sort column, but direction NONE makes ViewSorter
						// skip the column comparison; nulling this only makes the book record -1.
						currentColumn = null;
						break;
					default:
						dir = SWT.UP;
						break;
					}
				} else {
					table.setSortColumn(currentColumn);
					dir = SWT.UP;
				}
				table.setSortDirection(dir);
				// Stored in the book so reSize can restore the same sort on this or any other
				// page.
				pagebook.setSortdirection(table.getSortDirection());
				pagebook.setSortcolumn(currentColumn == null ? -1 : (Integer) currentColumn.getData());
				viewer.refresh();
			}
		};
		viewer = new TableViewer(table);
		for (int i = 0; i < BreakpointPageBook.labels.length; i++) {
			TableViewerColumn column = new TableViewerColumn(viewer, BreakpointPageBook.styles[i]);
			column.getColumn().setText(BreakpointPageBook.labels[i]);
			column.getColumn().setMoveable(true);
			column.getColumn().setResizable(true);
			// The logical column id travels with the column, so listeners and the sorter find the
			// right width slot and label provider even after the user reorders columns.
			column.getColumn().setData(new Integer(i));
			column.getColumn().addListener(SWT.Selection, sortListener);
			column.setLabelProvider(new Breakpointlabelprovider(i, debugfile, editor));
			column.getColumn().addControlListener(new ControlListener() {
				public void controlMoved(ControlEvent e) {
					if (viewer != null) {
						Table table = viewer.getTable();
						if (!table.isDisposed()) {
							// Saves the whole visual order array; reSize feeds it back through
							// setColumnOrder.
							pagebook.setOrder(table.getColumnOrder());
						}
					}
				}

				public void controlResized(ControlEvent e) {
					TableColumn column = (TableColumn) e.getSource();
					if (!column.isDisposed()) {
						Integer id = (Integer) column.getData();
						if (debugsession.isBatch()
								&& (id == BreakpointPageBook.BKPT_TERMID || id == BreakpointPageBook.BKPT_USER)) {
							// hidden user and terminal columns keep their saved width in batch sessions
						} else {
							// Writes straight into the book's live width array, so the new width
							// is saved and shared without a setter.
							pagebook.getWidth()[id] = column.getWidth();
						}
					}
				}
			});
		}
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		control = this.viewer.getControl();
		ColumnViewerToolTipSupport.enableFor(viewer, ToolTip.NO_RECREATE);
		viewer.setContentProvider(new ViewContentProvider());
		viewer.setSorter(new ViewSorter());
		hookContextMenu();
		hookDoubleClickAction();
		// reSize runs after the input is set so that a restored sort triggers its refresh against
		// real content.
		if (input == null) {
			viewer.setInput(editor.getResource());
		} else {
			viewer.setInput(input);
		}
		reSize();
		// With the store registration above, the same listener now hears the store, the session
		// and the file; dispose must remove all three.
		debugsession.addPropertyChangeListener(listener);
		debugfile.addPropertyChangeListener(listener);
		getSite().setSelectionProvider(viewer);
	}

	public void dispose() {
		// The guard makes a second dispose, or one before createControl, skip removal; nulling the
		// listener marks removal as done.
		if (listener != null && debugsession != null) {
			debugsession.getStore().removePropertyChangeListener(listener);
			debugsession.removePropertyChangeListener(listener);
			debugfile.removePropertyChangeListener(listener);
			listener = null;
		}
		super.dispose();
	}

	/**
	 * Implementation of IAdaptable interface.
	 * 
	 * Returns an IContributedContentsView that names the attached editor as
	 * the contributing part.
	 */
	public Object getAdapter(Class adapter) {
		if (adapter == IContributedContentsView.class) {
			return new IContributedContentsView() {
				public IWorkbenchPart getContributingPart() {
					return editor;
				}
			};
		}
		// Any adapter type other than IContributedContentsView gets null.
		return null;
	}

	/**
	 * Returns the main SWT control associated with this page. The main control
	 * is used by the page book view to activate the page.
	 * 
	 * @return the main control, or <code>null</code> if a control has not been
	 *         created yet
	 */
	public Control getControl() {
		return control;
	}

	/**
	 * Implementation of IPage interface.
	 * <p>
	 * Sets focus to the main control, if there is one, and clears the
	 * viewer selection.
	 */
	public void setFocus() {
		if (control != null) {
			control.setFocus();
			viewer.setSelection(new ISelection() {
				public boolean isEmpty() {
					return true;
				}
			});
		}
	}

	/**
	 * Before createControl the input is only stored; createControl applies it.
	 */
	public void setInput(Object input) {
		this.input = input;
		if (viewer != null) {
			viewer.setInput(input);
		}
	}

	/**
	 * Reapplies the book's column order, widths and sort to this table, e.g. after another page
	 * changed them.
	 */
	public void reSize() {
		if (table != null && !table.isDisposed()) {
			table.setColumnOrder(pagebook.getOrder());
			for (TableColumn column : table.getColumns()) {
				Integer colid = (Integer) column.getData();
				column.setWidth(pagebook.getWidth()[colid]);
			}
			if (debugsession.isBatch()) {
				// Column ids equal creation indices because columns are built in id order, so
				// getColumn finds the user and terminal columns whatever the visual order; width 0
				// hides them in batch sessions.
				for (int index : new int[] { BreakpointPageBook.BKPT_TERMID, BreakpointPageBook.BKPT_USER }) {
					table.getColumn(index).setWidth(0);
				}
			}

			TableColumn column = null;
			// A stored sort column of -1 makes getColumn throw IllegalArgumentException, leaving
			// column null, which clears the table's sort column.
			try {
				column = table.getColumn(pagebook.getSortcolumn());
			} catch (IllegalArgumentException e) {
			}
			int direction = pagebook.getSortdirection();
			// Refresh only when the sort column or direction actually changed, to avoid resorting
			// on every resize.
			if (table.getSortColumn() != column) {
				table.setSortColumn(column);
				table.setSortDirection(direction);
				viewer.refresh();
			} else if (direction != table.getSortDirection()) {
				table.setSortDirection(direction);
				viewer.refresh();
			}
		}
	}

	private void hookContextMenu() {
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		menuMgr.add(new Separator("com.ca.intertest.ui.views.breakpoint"));
		// Other plug-ins can contribute there actions here
		menuMgr.add(new Separator("additions"));
		Menu menu = menuMgr.createContextMenu(control);
		control.setMenu(menu);
		// Registering under this id with the viewer as selection provider lets other plug-ins add
		// actions at the "additions" separator.
		getSite().registerContextMenu("com.ca.intertest.ui.views.breakpoint", menuMgr, viewer);
	}

	private void hookDoubleClickAction() {
		// Both actions are added as double-click listeners, so each double-click notifies both of
		// them with the same event.
		ConfigureBPPropertiesAction listener = new ConfigureBPPropertiesAction();
		listener.init(this);
		viewer.addDoubleClickListener(listener);
		ConfigureBreakpointAction configlistener = new ConfigureBreakpointAction();
		configlistener.init(this);
		viewer.addDoubleClickListener(configlistener);
	}

	public BreakpointPageBook getPagebook() {
		return pagebook;
	}

	public ListerEditor getEditor() {
		return editor;
	}

	/**
	 * Listener that refreshes the table when breakpoints, the user or the
	 * terminal of the session change.
	 * 
	 */
	private class PropertyListener implements IPropertyChangeListener {
		public void propertyChange(PropertyChangeEvent event) {
			boolean go = false;
			IMarker marker = null;
			String property = event.getProperty();
			Object oldvalue = event.getOldValue();
			Object newvalue = event.getNewValue();
			// Remote breakpoint changes and changes to the session's user or terminal refresh the
			// table no matter which object sent them.
			if (property.equals("com.ca.intertest.breakpoint.rbp")) {
				go = true;
			} else if (property.equals("userid") || property.equals("termid")) {
				go = true;
			} else {
				// Any other property counts only when it comes from this page's debug file or from
				// a breakpoint marker on its resource; events from other sources return without
				// refreshing.
				Object source = event.getSource();
				if (source instanceof debugFile) {
					debugFile source1 = (debugFile) source;
					if (debugfile.equals(source1)) {
						marker = null;
						go = true;
					} else {
						return;
					}
				} else if (source instanceof BreakpointMarker) {
					BreakpointMarker source1 = (BreakpointMarker) source;
					marker = source1.getMarker();
					if (debugfile.getResource().equals(marker.getResource())) {
						go = true;
					} else {
						return;
					}
				} else {
					return;
				}
				// Both branches that reach this check have already set go, so the marker test here
				// does not change whether the table refreshes.
				if (oldvalue != null && oldvalue.equals(newvalue) && (oldvalue instanceof IMarker)) {
					marker = (IMarker) oldvalue;
					if (!marker.getAttribute("BREAKPOINT_ENABLED", true)) {
						marker = null;
						go = true;
					}
				} else {
					marker = null;
				}
			}
			if (go || (marker != null)) {
				Control control = viewer.getControl();
				if (!control.isDisposed()) {
					// syncExec runs the refresh on the display's UI thread and blocks the
					// notifying thread until it finishes.
					control.getDisplay().syncExec(new Runnable() {
						public void run() {
							viewer.refresh();
						}
					});
				}
			}
		}
	}

	/**
	 * The TableContentProvider class provides all the objects that are to be
	 * placed in the table: the enabled breakpoint markers of the input resource
	 *
	 */
	private class ViewContentProvider implements IStructuredContentProvider {
		public void inputChanged(Viewer v, Object oldInput, Object newInput) {
			// Refreshes only for a non-null input; clearing the input leaves the current rows
			// until the next refresh.
			if (newInput != null) {
				v.refresh();
			}
		}

		public void dispose() {
		}

		/**
		 * Accepts either an array or a single object, takes the resource from the first element
		 * (directly, or from an IDebugMarker), and returns breakpoint markers of that resource and
		 * its subtypes that sit on the resource itself. A marker without BREAKPOINT_ENABLED counts
		 * as disabled, so a resource with three breakpoints, one disabled and one lacking the
		 * attribute, yields one row. A null, unrecognized or nonexistent resource yields an empty
		 * array.
		 */
		public Object[] getElements(Object parent) {
			Object[] elements = new Object[0];
			IResource res = null;
			if (parent != null) {
				if (parent instanceof Object[]) {
					elements = (Object[]) parent;
				} else {
					elements = new Object[1];
					elements[0] = parent;
				}
				if (elements.length > 0) {
					if (elements[0] instanceof IResource) {
						res = (IResource) elements[0];
					} else if (elements[0] instanceof IDebugMarker) {
						res = ((IDebugMarker) elements[0]).getResource();
					}
				}
			}
			if (res != null) {
				if (res.exists()) {
					ArrayList<Object> objects = new ArrayList<Object>();
					try {
						for (IMarker element : res.findMarkers("com.ca.intertest.breakpoint", true,
								IResource.DEPTH_ZERO)) {
							boolean enabled = element.getAttribute("BREAKPOINT_ENABLED", false);
							if (enabled) {
								objects.add(element);
							}
						}
					} catch (CoreException e) {
						// After a find failure the error is logged and an empty list is returned
						// rather than an exception.
						Logger.loggit(e);
					}
					return objects.toArray();
				}
			}
			elements = new Object[0];
			return elements;
		}
	}

	/**
	 * 
	 * The class provides the sorting functionality for the table. Rows are
	 * sorted by the selected sort column if there is one, then by marker
	 * category and then by statement number.
	 */
	public class ViewSorter extends ViewerSorter {
		public ViewSorter() {
		}

		@Override
		public boolean isSorterProperty(Object element, String property) {
			return super.isSorterProperty(element, property);
		}

		@Override
		public int category(Object element) {
			// Tree items of marker type are unwrapped first; remote breakpoints rank 1, other
			// breakpoint subtypes 6, and anything else or a failed type lookup -1, so
			// non-breakpoint elements sort first.
			IMarker marker = null;
			if (element instanceof IT_TreeItem) {
				if (((IT_TreeItem) element).getType() == TreeType.MARKER) {
					element = ((IT_TreeItem) element).getObj();
				}
			}
			if (element instanceof IMarker) {
				marker = (IMarker) element;
				try {
					String type;
					if (marker.isSubtypeOf("com.ca.intertest.breakpoint")) {
						type = marker.getType();
						if (type.equals("com.ca.intertest.breakpoint.rbp")) {
							return 1;
						} else {
							return 6;
						}
					}
				} catch (CoreException e) {
				}
			}
			return -1;
		}

		@Override
		public int compare(Viewer viewer, Object e1, Object e2) {
			// Direction 0 is SWT.NONE, in which case the column text comparison is skipped
			// entirely.
			int result = 0, direction = 0, colid = 0;
			if (e1 instanceof IT_TreeItem) {
				if (((IT_TreeItem) e1).getType() == TreeType.MARKER) {
					e1 = ((IT_TreeItem) e1).getObj();
				}
			}
			if (e2 instanceof IT_TreeItem) {
				if (((IT_TreeItem) e2).getType() == TreeType.MARKER) {
					e2 = ((IT_TreeItem) e2).getObj();
				}
			}
			Table table = ((TableViewer) viewer).getTable();
			TableColumn column = table.getSortColumn();
			direction = table.getSortDirection();
			Breakpointlabelprovider provider;
			if (direction != 0) {
				if (column != null) {
					colid = (Integer) column.getData();
					// The column id is also the creation index, so this gets the provider of the
					// logical column even after the columns are reordered.
					provider = (Breakpointlabelprovider) ((TableViewer) viewer).getLabelProvider(colid);
					String c1 = provider.getText(e1);
					String c2 = provider.getText(e2);
					// Plain string comparison, so numeric text sorts lexically, e.g. "10" before
					// "9", unless the label pads it.
					result = c1.compareTo(c2);
					if (result != 0) {
						// Descending order negates the result; ties fall through to category, then
						// statement number.
						return (direction == SWT.UP) ? result : 0 - result;
					}
				}
			}
			int cat1 = category(e1);
			int cat2 = category(e2);
			if (cat1 != cat2) {
				return cat1 - cat2;
			}
			// Markers.
			if (e1 instanceof IMarker) {
				if (e2 instanceof IMarker) {
					// A missing stmtNumber counts as 0, so such markers sort before numbered ones
					// in the same category.
					int e1i = ((IMarker) e1).getAttribute("stmtNumber", 0);
					int e2i = ((IMarker) e2).getAttribute("stmtNumber", 0);
					if (e1i != e2i) {
						return (e1i - e2i);
					}
				}
			}
			return super.compare(viewer, e1, e2);
		}
	}

	/**
	 * Must run before createControl; doCreatePage calls it just before creating the control.
	 */
	public void setPagebook(BreakpointPageBook pagebook, GlobalBreakpointAction action) {
		this.pagebook = pagebook;
		this.action = action;
	}

	public static Image getWarningimage() {
		return warningimage;
	}

	public void makeContributions(IMenuManager menuManager, IToolBarManager toolBarManager,
			IStatusLineManager statusLineManager) {
		// Puts the book's shared global breakpoint action on the toolbar after an additions group.
		toolBarManager.add(new Separator("additions"));
		toolBarManager.add(action);
	}

}
