package com.ca.intertest.ui.views.server;

import com.ca.intertest.common.Logger;
import com.ca.intertest.common.Messages;
import com.ca.intertest.common.verifyDigit;
import com.ca.intertest.server.ServerElement;
import com.ca.intertest.server.ServerList;
import com.ca.intertest.ui.actions.UpdateServerAction;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

/**
 * Server view.
 * <p>
 * This view shows the list of InterTest Servers known to the workstation.
 * Double-clicking on a server brings up the "Update Server" page. Right-clicking on a
 * server brings up a context menu with associated functions related to the server.
 *
 */
public class ServerView extends ViewPart implements IPropertyChangeListener {
	final static String cacopyright = "Copyright \u00A9 2016 Example Corp"; //$NON-NLS-1$

	/**
	 * Short, Text (plain) description of this view used in the tooltip
	 */
	private static final String DESCRIPTION_TEXT = Messages.ServerView_0;

	/**
	 * The {@code VIEW_ID} defined in the {@code plugin.xml} file for this view
	 */
	public static final String ID = "com.ca.intertest.ui.views.serverview"; //$NON-NLS-1$

	/**
	 * Serverview's table viewer
	 */
	private TableViewer viewer;

	/**
	 * Server list which this view shows
	 */
	private ServerList servers;

	/**
	 * Column order information for the memento
	 */
	private static final String COL_ORDER = "column_order";
	private static final String COL_WIDTH = "column_width";
	private static final String COL_COUNT = "column_count";

	/**
	 * Columns
	 */
	private static final int SERVER_STATUS = 0;
	private static final int SERVER_NAME = 1;
	private static final int SERVER_HOST = 2;
	private static final int SERVER_PORT = 3;
	private static final int SERVER_USER = 4;
	private static final int SERVER_TYPE = 5;
	private static final int SERVER_DEFAULT = 6;

	/**
	 * Delay passed to a server's status check.
	 */
	private static final int DELAY_TIME = 50;

	/**
	 * This defines the headers for the list of servers. These are the
	 * column label
	 */
	private static final String labels[] = new String[] { Messages.ServerView_status,

			Messages.ServerView_name, Messages.ServerView_host, Messages.ServerView_port,
			Messages.ServerView_userid, Messages.ServerView_type, Messages.ServerView_default, };

	/**
	 * This defines the alignment styles for the server list columns
	 */
	private static final int styles[] = new int[] { SWT.CENTER, SWT.LEFT,
			SWT.LEFT, SWT.RIGHT, SWT.LEFT, SWT.LEFT, SWT.LEFT, };

	/**
	 * This defines the default column widths, in characters
	 */
	private static final int Column_width[] = { 10, 20, 20, 6, 8, 12, 6 };

	/**
	 * Column order
	 */
	private int[] order = { 0, SERVER_NAME, SERVER_HOST, SERVER_PORT,
			SERVER_USER, SERVER_TYPE, SERVER_DEFAULT };

	/**
	 * The Context Help page for this View
	 */
	private static final String CONTEXT_HELP_ID = "com.ca.intertest.serversview"; //$NON-NLS-1$

	/**
	 * Column widths
	 */
	private int[] width = null;

	/**
	 * Constructor
	 */
	public ServerView() {
		super();
	}

	/**
	 * This is a callback that will allow us to create the viewer and initialize
	 * it.
	 */
	@Override
	public void createPartControl(final Composite parent) {
		// Must run before the columns are built, since column widths come from width. Defaults are
		// the character counts in Column_width times the width of 'W' in the parent font; for
		// example, 20 characters at 7 pixels gives a 140 pixel column.
		checkWidth(parent);
		servers = ServerList.getInstance();

		/**
		 * Build the viewer
		 */
		viewer = new TableViewer(parent, SWT.MULTI | SWT.H_SCROLL
				| SWT.V_SCROLL | SWT.FULL_SELECTION);

		/**
		 * Build the columns
		 */
		final Table table = viewer.getTable();
		for (int i = 0; i < labels.length; i++) {
			final TableColumn column = new TableColumn(table, styles[i]);
			column.setText(labels[i]);
			// width is never null here because checkWidth ran first; init only replaces it when
			// the saved column count equals labels.length, so width[i] exists for each column i.
			column.setWidth(width[i]);
			column.setMoveable(true);
			column.setResizable(true);
		}
		// order must be a permutation of 0 through 6. A restored order of the wrong length or with
		// repeats is rejected by SWT.
		table.setColumnOrder(order);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);

		/**
		 * Attach the content provider and label provider to this viewer
		 */
		viewer.setContentProvider(new ViewContentProvider(servers));
		viewer.setLabelProvider(new ViewLabelProvider());
		viewer.setSorter(new NameSorter());

		/**
		 * Editor support
		 */
		final ICellModifier cellModifier = new ITCellmodifier();
		// Columns without an editor stay null, so status, type and default cannot be edited
		// inline, even though canModify accepts the default column.
		final CellEditor[] cellEditors = new CellEditor[table.getColumnCount()];

		cellEditors[SERVER_NAME] = new TextCellEditor(table);
		cellEditors[SERVER_PORT] = new TextCellEditor(table);
		final Text text = (Text) cellEditors[SERVER_PORT].getControl();
		// The port editor filters keystrokes through verifyDigit; modify still parses the text and
		// checks its range.
		text.addVerifyListener(new verifyDigit(false));
		cellEditors[SERVER_HOST] = new TextCellEditor(table);
		cellEditors[SERVER_USER] = new TextCellEditor(table);

		viewer.setCellEditors(cellEditors);
		viewer.setCellModifier(cellModifier);
		// The column properties are the labels themselves, so getColumn maps a property back to
		// its index by matching against labels.
		viewer.setColumnProperties(labels);

		viewer.setInput(servers);

		/**
		 * Viewer.
		 */
		getSite().setSelectionProvider(viewer);
		hookDoubleClickAction();
		registerContextMenu();
		/*
		 * set a more descriptive text
		 */
		setTitleToolTip(DESCRIPTION_TEXT);

		setContentDescription(DESCRIPTION_TEXT);

		// The view also listens to the list directly. Its propertyChange handles only Name and
		// StatusText events whose source is a ServerElement.
		servers.addPropertyChangeListener(this);

		PlatformUI.getWorkbench().getHelpSystem()
				.setHelp(viewer.getControl(), CONTEXT_HELP_ID);
	} // end createPartControl

	// ////////////////////////////////////////////////////////////
	/**
	 * Create a MenuManager for this view and use that to create the
	 * {@code ContextMenu}. The {@code ContextMenu} will dynamically be built
	 * based on the selection of the viewer.
	 */
	// ////////////////////////////////////////////////////////////
	private void registerContextMenu() {
		final MenuManager menuMgr = new MenuManager(
				"#PopupMenu");
		menuMgr.add(new Separator(
				"com.ca.intertest.viewcontribution.server"));
		menuMgr.add(new Separator(
				"com.ca.intertest.viewcontribution.serveradmin"));
		menuMgr.add(new Separator("additions"));
		final Menu menu = menuMgr.createContextMenu(viewer.getControl());
		viewer.getControl().setMenu(menu);
		getSite().registerContextMenu(menuMgr, viewer);

	} // end registerContextMenu

	// ////////////////////////////////////////////////////////////
	/**
	 * This method initializes the double click action. When double clicking on
	 * a server this method will delegate to the handler the invocation of the
	 * "Update Server" window.
	 */
	// ////////////////////////////////////////////////////////////
	private void hookDoubleClickAction() {
		final UpdateServerAction listener = new UpdateServerAction();
		listener.init(this);
		viewer.addDoubleClickListener(listener);
	} // end hookDoubleClickAction

	// ////////////////////////////////////////////////////////////
	/**
	 * Passing the focus request to the viewer's control.
	 */
	// ////////////////////////////////////////////////////////////
	@Override
	public void setFocus() {
		viewer.getControl().setFocus();
	}

	@Override
	public void saveState(IMemento memento) {
		Table table = viewer.getTable();
		// init compares this count against labels.length before it uses the saved order and
		// widths.
		memento.putInteger(COL_COUNT, table.getColumnCount());

		// ////////////////////////////////////////////////////////////
		// save the column order
		// ////////////////////////////////////////////////////////////
		StringBuilder colstring = new StringBuilder();
		for (int item : table.getColumnOrder()) {
			// The format is semicolon-separated integers, for example "0;1;2;3;4;5;6", which init
			// splits on ';'.
			colstring.append(String.format("%d;", item));
		}
		// ////////////////////////////////////////////////////////////
		// truncate the trailing ;
		// ////////////////////////////////////////////////////////////
		colstring.setLength(colstring.length() - 1);

		// ////////////////////////////////////////////////////////////
		// save it
		// ////////////////////////////////////////////////////////////
		memento.putString(COL_ORDER, colstring.toString());

		// ////////////////////////////////////////////////////////////
		// save the column widths
		// ////////////////////////////////////////////////////////////
		TableColumn[] columns = table.getColumns();
		colstring = new StringBuilder();
		for (TableColumn col : columns) {
			// Widths are stored in pixels, in creation order rather than display order, which
			// matches how createPartControl reapplies width[i] to column i.
			colstring.append(String.format("%d;", col.getWidth()));
		}
		// ////////////////////////////////////////////////////////////
		// truncate the trailing ;
		// ////////////////////////////////////////////////////////////
		colstring.setLength(colstring.length() - 1);

		// ////////////////////////////////////////////////////////////
		// save it
		// ////////////////////////////////////////////////////////////
		memento.putString(COL_WIDTH, colstring.toString());

		super.saveState(memento);
	}

	@Override
	public void init(IViewSite site, IMemento memento) throws PartInitException {
		if (memento != null) {
			Integer count = memento.getInteger(COL_COUNT);
			// ////////////////////////////////////////////////////////////
			// check the saved count against the label count, so that saved
			// column data is only used when it matches the columns we
			// currently have
			// ////////////////////////////////////////////////////////////
			if (count == null) {
				count = labels.length;
			}
			// Saved order and widths are applied only when the saved count equals the current
			// number of labels. A missing count is treated as a match, so a memento without
			// COL_COUNT still restores its order and widths.
			if (count == labels.length) {
				// ////////////////////////////////////////////////////////////
				// get table column ordering data, so this method can set it
				// ////////////////////////////////////////////////////////////
				String colstring = memento.getString(COL_ORDER);
				if (colstring != null) {
					// ////////////////////////////////////////////////////////////
					// translate from string to int.
					// ////////////////////////////////////////////////////////////
					String[] colorder = colstring.split(";"); //$NON-NLS-1$
					// The array length comes from the saved string, not from labels.length.
					// setColumnOrder later needs exactly one entry per column, each index
					// appearing once.
					order = new int[colorder.length];
					for (int i = 0; i < colorder.length; i++) {
						// A non-numeric entry throws NumberFormatException here, which is not
						// caught in this method.
						order[i] = Integer.parseInt(colorder[i]);

					}
				}

				// ////////////////////////////////////////////////////////////
				// get table column width data, so this method can set it
				// ////////////////////////////////////////////////////////////
				colstring = memento.getString(COL_WIDTH);
				if (colstring != null) {
					// ////////////////////////////////////////////////////////////
					// translate from string to int.
					// ////////////////////////////////////////////////////////////
					String[] colwidth = colstring.split(";"); //$NON-NLS-1$
					width = new int[colwidth.length];
					for (int i = 0; i < colwidth.length; i++) {
						width[i] = Integer.parseInt(colwidth[i]);
					}
				}
			}
		}
		super.init(site, memento);
	}

	// ////////////////////////////////////////////////////////////
	/**
	 * Server class modifier.
	 *
	 * This cell modifier implements the support for editing server details
	 * inline.
	 *
	 */
	// ////////////////////////////////////////////////////////////
	private final class ITCellmodifier implements ICellModifier {
		/**
		 * Constructor.
		 */
		public ITCellmodifier() {
			super();
		}

		/**
		 * Simple available / not available column test.
		 */
		public boolean canModify(final Object element, final String property) {
			// Find the index of the column
			final int columnIndex = getColumn(property);
			switch (columnIndex) {
			case SERVER_PORT:
			case SERVER_NAME:
			case SERVER_HOST:
			case SERVER_USER:
			case SERVER_DEFAULT:
				return true;
			case SERVER_STATUS:
			case SERVER_TYPE:
				return false;
			default:
				return false;
			}
		}

		/**
		 * Returns the value of the column as a string.
		 */
		public Object getValue(final Object element, final String property) {
			// Find the index of the column
			final int columnIndex = getColumn(property);

			switch (columnIndex) {
			case SERVER_NAME:
				return ((ServerElement) element).getName();
			case SERVER_HOST:
				return ((ServerElement) element).getHostname();
			case SERVER_PORT:
				return Integer.toString(((ServerElement) element).getPort());
			case SERVER_USER:
				return ((ServerElement) element).getUser();
			case SERVER_DEFAULT:
				return ((ServerElement) element).isDefaultserver() ? "Yes" : ""; //$NON-NLS-1$ //$NON-NLS-2$
			default:
				return element.toString();
			}
		}

		/**
		 * Applies the edited value to the server.
		 */
		public void modify(final Object element, final String property,
				final Object value) {
			// The element passed to modify is the TableItem, not the model object, so the
			// ServerElement is taken from its data.
			final ServerElement server = (ServerElement) ((TableItem) element)
					.getData();

			// trim to drop surrounding whitespace
			final String input = value.toString().trim();

			// Find the index of the column
			final int columnIndex = getColumn(property);

			switch (columnIndex) {
			case SERVER_HOST:
				if (input.length() != 0 && !input.equals(server.getHostname())) {
					server.setHostname(input);
					// A changed host, port or user starts a new status check; a name or default
					// change does not.
					server.checkStatus(DELAY_TIME);
				}
				break;
			case SERVER_PORT:
				if (input.length() != 0) {
					try {
						final int port = Integer.parseInt(input);
						// only accept a changed port in the valid range
						if (port != server.getPort() && port >= 0
								&& port <= 65535) {
							server.setPort(port);
							server.checkStatus(DELAY_TIME);
						}
					} catch (final NumberFormatException nfe) {
						Logger.loggit(nfe);
					}
				}
				break;
			case SERVER_NAME:

				if (input.length() != 0 && !input.equals(server.getName())) {
					server.setName(input);
				}
				break;
			case SERVER_USER:
				// Unlike the other text columns, an empty user is accepted and replaces the stored
				// one.
				if (!input.equals(server.getUser())) { // allow empty strings
					server.setUser(input);
					server.checkStatus(DELAY_TIME);
				}
				break;
			case SERVER_DEFAULT:
				// If the input is "yes", then set the server to the default server,
				// otherwise clear the default flag
				if (input.equalsIgnoreCase("Y") || input.equalsIgnoreCase("YES")) { //$NON-NLS-1$ //$NON-NLS-2$
					server.setDefaultserver(true);
				} else {
					server.setDefaultserver(false);
				}
				break;
			case SERVER_STATUS:
			case SERVER_TYPE:
			default:
				// not editable
				break;
			}
		}

		private int getColumn(final String property) {
			// The search returns the highest index whose label matches; -1 means no column matched
			// and falls to the default branches.
			for (int i = labels.length - 1; i > -1; i--) {
				if (labels[i].equals(property)) {
					return i;
				}
			}
			return -1;
		}

	}

	// ////////////////////////////////////////////////////////////
	/**
	 * Content model for the {@code ITServerView} {@code Viewer}. ServerList is
	 * a collection of ServerElement objects so we can delegate to it
	 */
	// ////////////////////////////////////////////////////////////
	class ViewContentProvider implements IStructuredContentProvider {
		/**
		 * Reference to the server list for this content provider
		 */
		private ServerList servers;

		/**
		 * Notification listener for server status changes.
		 */
		private IPropertyChangeListener changelistener;

		/**
		 * Constructor. Add ourselves to the chain of {@link IPropertyChangeListener} s for
		 * server status.
		 */
		public ViewContentProvider(final ServerList servers) {
			super();

			this.servers = servers;

			// ////////////////////////////////////////////////////////////
			// Build and set changeListener
			// ////////////////////////////////////////////////////////////
			changelistener = new IPropertyChangeListener() {
				@Override
				public void propertyChange(final PropertyChangeEvent event) {
					if (event == null) {
						return;
					}

					final String property = event.getProperty();

					// Events may come from non-UI threads, so every viewer update is marshalled
					// onto the display thread with syncExec, which blocks the caller until the
					// update finishes.
					final Display display = viewer.getControl().getDisplay();

					if (display.isDisposed()) {
						return;
					}

					if (property
							.equalsIgnoreCase(Messages.ServerView_Status)) {

						display.syncExec(new Runnable() {
							@Override
							public void run() {
								viewer.refresh(event.getSource());
							}
						});
					} else if (property.equals(ID)) {

						if ((event.getOldValue() != null)
								&& (event.getNewValue() == null)) {
							display.syncExec(new Runnable() {
								@Override
								public void run() {
									viewer.remove(event.getOldValue());
								}
							});
						}

						if ((event.getOldValue() == null)
								&& (event.getNewValue() != null)) {
							display.syncExec(new Runnable() {
								@Override
								public void run() {
									viewer.add(event.getNewValue());
									viewer.setSelection(new StructuredSelection(
											event.getNewValue()));
									viewer.getTable().showSelection();
								}
							});
						}

					} else { // any other changed value refreshes the source
						// Reference inequality is checked, not equals, and an event whose old
						// value is null is ignored.
						if ((event.getOldValue() != event.getNewValue())
								&& (event.getOldValue() != null)) {
							display.syncExec(new Runnable() {
								@Override
								public void run() {
									viewer.refresh(event.getSource());
								}
							});
						}
					}
				}
			};

			// The same listener is registered on the list and on each server present now. dispose
			// removes it from the servers that are present at disposal time.
			servers.addPropertyChangeListener(changelistener);

			for (ServerElement item : servers.getServerElements()) {
				// Add change listener for each of the servers, check the
				// server's
				// status

				item.addPropertyChangeListener(changelistener);
				// Every server gets a status check when the provider is built, that is, when the
				// view opens.
				item.checkStatus(DELAY_TIME);

			}
		}

		/**
		 * Not used.
		 */
		@Override
		public void inputChanged(final Viewer v, final Object oldInput,
				final Object newInput) {

		}

		/**
		 * Implementation {@code IStructuredContentProvider} method action
		 * dependent on the {@code PropertyChangeListener} listeners.
		 *
		 * Important: remove change listeners for cascading servers collection.
		 */
		@Override
		public void dispose() {
			// Remove from the list first, then from each server, mirroring how the listener was
			// registered in the constructor.
			servers.removeChangeListener(changelistener);

			// Remove each of the servers as a change listener
			for (ServerElement item : servers.getServerElements()) {
				item.removePropertyChangeListener(changelistener);
			} // end for
		}

		/**
		 * Implementation {@code IStructuredContentProvider} method. This
		 * delegates directly to {@code ServerList}.
		 */
		@Override
		public Object[] getElements(final Object parent) {
			// A fresh array is made on each call from the list's current elements.
			return servers.getServerElements().toArray();
		}

	} // end ViewContentProvider

	// ////////////////////////////////////////////////////////////
	/**
	 * Label support for the {@code Viewer} (server table).
	 *
	 * Any updates by the server class regarding properties of the Server are
	 * reflected in the displayed label when a property changes.
	 */
	// ////////////////////////////////////////////////////////////
	class ViewLabelProvider extends LabelProvider implements
			ITableLabelProvider {

		/**
		 * Colum text provider based on server list {@code Viewer} labels
		 *
		 * We trust the column count is legitimate (internal column count)
		 * because we're working over a fixed set of labels and there is no
		 * isLegalColumnIndex().
		 */
		public String getColumnText(final Object obj, final int index) {
			final ServerElement element = (ServerElement) obj;
			// The index is the model column index, not the display position, so moving columns
			// does not change which text appears in them.
			switch (index) {
			case SERVER_STATUS:
				return element.getStatusText();
			case SERVER_NAME:
				return element.getName();
			case SERVER_HOST:
				return element.getHostname();
			case SERVER_PORT:
				return Integer.toString(element.getPort());
			case SERVER_USER:
				return element.getUser();
			case SERVER_TYPE:
				return element.isCICS_server() ? Messages.ServerView_cics_region
						: Messages.ServerView_intertest_server;
			case SERVER_DEFAULT:
				return element.isDefaultserver() ? "Yes" : ""; 
			default:
				return ""; //$NON-NLS-1$
			}
		}

		/**
		 * Currently no column images are avaiable. Use server status display
		 * instead.
		 */
		@Override
		public Image getColumnImage(final Object obj, final int index) {
			return null;
		}

		/**
		 * Shared elements image for every row.
		 */
		@Override
		public Image getImage(final Object obj) {
			// Every row shows the same shared workbench image, whatever the server's state.
			return PlatformUI.getWorkbench().getSharedImages()
					.getImage(ISharedImages.IMG_OBJ_ELEMENT);
		}
	}

	// ////////////////////////////////////////////////////////////
	/**
	 * Sort the contents of the {@code Viewer} {@code ITServerView}
	 *
	 * Sort by Name.
	 */
	// ////////////////////////////////////////////////////////////
	class NameSorter extends ViewerSorter {
		/**
		 * {@inheritDoc}
		 */
		@Override
		public int compare(final Viewer viewer, final Object e1, final Object e2) {
			final ServerElement element1 = (ServerElement) e1;
			final ServerElement element2 = (ServerElement) e2;

			// The order is whatever ServerElement.compareTo defines; this sorter does no other
			// comparison.
			return element1.compareTo(element2);
		}
	}

	/**
	 * This getter method allows us to return the viewer for this View, so
	 * interested classes can work with it.
	 *
	 * @return viewer {@code TableViewer}
	 *
	 */
	public TableViewer getViewer() {
		return viewer;
	}

	/**
	 * Run width sizing logic one time before I need it.
	 */
	private void checkWidth(Control parent) {
		// Widths restored from the memento in init are kept; the defaults are computed only when
		// nothing was restored.
		if (width == null && parent != null) {
			GC gc = new GC(parent);
			gc.setFont(parent.getFont());
			// 'W' is one of the widest glyphs, so the default widths err on the wide side rather
			// than clipping text.
			int CHAR_WIDTH = gc.getCharWidth('W');
			// The GC holds a native graphics resource and is disposed as soon as the single
			// measurement is taken.
			gc.dispose();
			width = new int[Column_width.length];
			for (int j = 0; j < Column_width.length; j++) {
				width[j] = Column_width[j] * CHAR_WIDTH;
			}
		}
	}

	@Override
	public void dispose() {
		super.dispose();
	}

	/**
	 * Listen to property change events from the model data.
	 */
	@Override
	public void propertyChange(final PropertyChangeEvent event) {

		if (event == null) {
			return;
		}

		final IWorkbench workbench = PlatformUI.getWorkbench();

		final String property = event.getProperty();

		final Object source = event.getSource();

		if (source instanceof ServerElement
				&& "Name".equals(property)) {
			Display.getDefault().syncExec(new Runnable() {
				@Override
				public void run() {
					// The view may be closing or disposed by the time the runnable executes, so
					// state is checked again on the UI thread.
					if (workbench.isClosing() || viewer == null
							|| viewer.getControl().isDisposed()) {
						return;
					}
					// A rename can change the sort position under NameSorter, so the whole table
					// is refreshed rather than a single row. The renamed server is then reselected
					// and scrolled into view.
					viewer.refresh();
					viewer.setSelection(new StructuredSelection(source));
					viewer.getTable().showSelection();
				}
			});
		} else if (source instanceof ServerElement
				&& "StatusText".equals(property)) {
			Display.getDefault().syncExec(new Runnable() {
				@Override
				public void run() {
					if (workbench.isClosing() || viewer == null
							|| viewer.getControl().isDisposed()) {
						return;
					}
					viewer.refresh(source);

				}
			});
		}
	}
}
