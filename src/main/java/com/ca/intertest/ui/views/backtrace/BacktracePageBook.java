/*
 * Hosts one BacktracePage per lister editor and holds the column order and widths those pages
 * share. Pages are made only for ListerEditor parts, through the part's adapter, and each gets
 * this view as its page book before its control is built. init reads the order and widths back
 * from the view memento and saveState writes them as ";"-separated integers. Each page reapplies
 * them when it is shown.
 */
package com.ca.intertest.ui.views.backtrace;

import com.ca.intertest.common.Messages;
import com.ca.intertest.ui.lister.ListerEditor;
import com.ca.intertest.ui.views.ProjectPageBookView;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.IPage;
import org.eclipse.ui.part.MessagePage;
import org.eclipse.ui.part.Page;
import org.eclipse.ui.part.PageBook;

public class BacktracePageBook extends ProjectPageBookView {
	static String cacopyright="Copyright © 2016 Example Corp";

	public final static int TRACE_PROGRAM = 0;
	public final static int TRACE_STATEMENT = 1;
	public final static int TRACE_TEXT = 2;

	private final static String COL_ORDER = "column_order"; //$NON-NLS-1$
	private final static String COL_WIDTH = "column_width"; //$NON-NLS-1$
	private final static String COL_COUNT = "column_count"; //$NON-NLS-1$

	static final String[] labels = { Messages.BacktracePageBook_3, Messages.BacktracePageBook_4, Messages.BacktracePageBook_5 };
	static final int[] styles = { SWT.RIGHT, SWT.LEFT, SWT.LEFT };
	/**
	 * Default widths, handed to the superclass through getColumn_Width.
	 */
	static final int[] Column_width = {12, 6, 40};
	
	/**
	 * Visual position of the columns by creation index, in SWT column-order form.
	 */
	private int[] order = { 0, 1, 2 };
	
	private static final String CONTEXT_HELP_ID = "com.ca.intertest.statementtraceview"; //$NON-NLS-1$

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ca.intertest.ui.views.ProjectPageBookView#doCreateProjectPage(org.eclipse.ui.IWorkbenchPart,
	 *      org.eclipse.core.resources.IProject)
	 */
	@Override
	protected Page doCreateProjectPage(IWorkbenchPart part, IProject project) {
		checkWidth();
		// Parts that do not adapt to a BacktracePage get no page.
		BacktracePage page = part.getAdapter(BacktracePage.class);
		if (page != null) {
			initPage(page);
		    // Set before createControl, which reads this view's order and widths and hands it to
		    // the double-click action.
		    page.setPagebook(this);
			page.createControl(getPageBook());
			return page;
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.part.PageBookView#createDefaultPage(org.eclipse.ui.part.PageBook)
	 */
	@Override
	protected IPage createDefaultPage(PageBook book) {
		MessagePage page = new MessagePage();
		page.setMessage(Messages.BacktracePageBook_no_info);
		initPage(page);
		page.createControl(book);
		return page;
	}

	@Override
	public void createPartControl(Composite parent) {
		super.createPartControl(parent);
		PlatformUI.getWorkbench().getHelpSystem().setHelp(getPageBook(), CONTEXT_HELP_ID);
	}

	@Override
	protected void showPageRec(PageRec pageRec) {
		super.showPageRec(pageRec);
		Object obj = pageRec.page;
		// Reapplies the shared order and widths, which another page may have changed while this
		// one was hidden.
		if (obj instanceof BacktracePage) {
			((BacktracePage) obj).reSize();
		}
	}

	/*
	 * @see PageBookView#getBootstrapPart()
	 */
	protected IWorkbenchPart getBootstrapPart() {
		IWorkbenchPage page = getSite().getPage();
		if (page != null) {
			return page.getActiveEditor();
		}
		return null;
	}

	/*
	 * @see PageBookView#isImportant(IWorkbenchPart)
	 */
	protected boolean isImportant(IWorkbenchPart part) {
		// We only care about the lister editor
		return part instanceof ListerEditor;
	}

	/**
	 * @return Returns the order.
	 */
	public int[] getOrder() {
		return order;
	}
	
	public void setOrder(int[] order) {
		this.order = order;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.part.PageBookView#init(org.eclipse.ui.IViewSite, org.eclipse.ui.IMemento)
	 */
	@Override
	public void init(IViewSite site, IMemento memento) throws PartInitException {
		if (memento != null) {
			// Stored values are used only when the saved column count equals the label count, and
			// a missing count counts as equal; e.g. "2;0;1" gives order {2, 0, 1}.
			Integer count = memento.getInteger(COL_COUNT); 
			if (count == null)	count = labels.length;
			if (count.intValue() == labels.length) {
				String colstring = memento.getString(COL_ORDER); //$NON-NLS-1$
				if (colstring != null) {
					String[] colorder = colstring.split(";"); //$NON-NLS-1$
					order = new int[colorder.length];
					for (int i = 0; i < colorder.length; i++) {
						order[i] = Integer.parseInt(colorder[i]);
					}
				}
				colstring = memento.getString(COL_WIDTH); //$NON-NLS-1$
				if (colstring != null) {
					String[] colwidth = colstring.split(";"); //$NON-NLS-1$
					// width is the superclass array, and the parsed array replaces it whole,
					// whatever its length.
					width = new int[colwidth.length];
					for (int i = 0; i < colwidth.length; i++) {
						width[i] = Integer.parseInt(colwidth[i]);
					}
				}
			}
		}
		super.init(site, memento);
	}

	@Override
	public void saveState(IMemento memento) {
		
		// The count lets init reject values saved for a different number of columns.
		memento.putInteger(COL_COUNT, order.length);
		StringBuilder colstring = new StringBuilder();
		for (int item : order) colstring.append(String.format("%d;", item)); //$NON-NLS-1$
		// setLength drops the trailing ";", so order {0, 1, 2} is saved as "0;1;2".
		colstring.setLength(colstring.length() - 1);
		memento.putString(COL_ORDER, colstring.toString()); //$NON-NLS-1$
		
		colstring = new StringBuilder();
		// The widths (ProjectPageBookView's defaults until a page set them) are stored in the same
		// ";"-separated form as the order.
		for (int col : getWidth()) colstring.append(String.format("%d;", col)); //$NON-NLS-1$
		colstring.setLength(colstring.length() - 1);
		memento.putString(COL_WIDTH, colstring.toString()); //$NON-NLS-1$
		super.saveState(memento);
	}

	/**
	 * @see org.eclipse.ui.part.WorkbenchPart#setContentDescription(java.lang.String)
	 */
	@Override
	public void setContentDescription(String description) {
		super.setContentDescription(description);
	}

	/* (non-Javadoc)
	 * @see com.ca.intertest.ui.views.ProjectPageBookView#getColumn_Width()
	 */
	@Override
	protected int[] getColumn_Width() {
		return Column_width;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.part.PageBookView#refreshPage(org.eclipse.ui.part.Page)
	 */
	@Override
	protected void refreshPage(Page page) {
		// Rebuilds the control when the viewer has no content provider yet, then sets the page
		// itself as input, which the content provider accepts.
		if (page != null) {
			TableViewer viewer = ((BacktracePage)page).getViewer();
			if (viewer != null) {
				if (viewer.getContentProvider() == null) {
					page.createControl(getPageBook());
					viewer = ((BacktracePage)page).getViewer();
				}
				viewer.setInput(page);
			}
		}
	}

}
