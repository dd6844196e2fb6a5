/*
 * View that hosts one BreakpointPage for each lister editor part and owns the table layout shared
 * by all those pages: column order, pixel widths, sort column and sort direction. init restores
 * these from the memento before any page exists, and saveState writes them back as ";"-separated
 * strings. Pages read and change the same arrays through the getters and setters, so a change made
 * on one page reaches the others at their next reSize. Default widths are character counts scaled
 * by the width of 'W' in the parent font, computed lazily by checkWidth once the page book exists.
 */
package com.ca.intertest.ui.views.breakpoint;

import com.ca.intertest.common.Messages;
import com.ca.intertest.ui.actions.GlobalBreakpointAction;
import com.ca.intertest.ui.lister.ListerEditor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.IPage;
import org.eclipse.ui.part.MessagePage;
import org.eclipse.ui.part.PageBook;
import org.eclipse.ui.part.PageBookView;

public class BreakpointPageBook extends PageBookView {
	static String cacopyright="Copyright © 2016 Sample Vendor";
	private static final String COL_ORDER = "column_order"; //$NON-NLS-1$
	private static final String COL_WIDTH = "column_width"; //$NON-NLS-1$
	private static final String COL_COUNT = "column_count"; //$NON-NLS-1$
	private static final String COL_SORT = "column_sort"; //$NON-NLS-1$
	private static final String COL_DIRECTION = "column_direction"; //$NON-NLS-1$

	/**
	 * Column ids index labels, styles, Column_width and width and are stored as each column's
	 * data.
	 */
	static final int BKPT_TYPE = 0;
	static final int BKPT_OPERAND = 1;
	static final int BKPT_STATEMENT = 2;
	static final int BKPT_SOURCE = 3;
	static final int BKPT_USER = 4;
	static final int BKPT_TERMID = 5;
	/**
	 * -1 means no sort column; SWT.NONE means no sort direction.
	 */
	private int sortcolumn = -1;
	private int sortdirection = SWT.NONE;

	static final String[] labels = { Messages.BreakpointPageBook_5,
			Messages.BreakpointPageBook_6, Messages.BreakpointPageBook_7,
			Messages.BreakpointPageBook_8, Messages.BreakpointPageBook_9,
			Messages.BreakpointPageBook_10 };
	static final int styles[] = { SWT.LEFT, SWT.LEFT, SWT.RIGHT, SWT.LEFT,
			SWT.LEFT, SWT.LEFT };
	private int[] order = new int[] { 0, 1, 2, 3, 4, 5 };
	/**
	 * Default widths in characters, turned into pixels by checkWidth.
	 */
	private int[] Column_width = new int[] { 10, 20, 6, 20, 8, 4 };
	/**
	 * Pixel widths, null until restored from the memento or computed by checkWidth.
	 */
	private int[] width = null;
	private GlobalBreakpointAction action;
	private static final String CONTEXT_HELP_ID = "com.ca.intertest.breakpointsview"; //$NON-NLS-1$

	public BreakpointPageBook() {
		super();
	}

	public void init(IViewSite site, IMemento memento)
			throws PartInitException {
		// Order and widths are restored only when the saved column count equals the current six
		// labels, with a missing count taken as six; sort state is restored regardless. E.g.
		// "2;0;1;3;4;5" gives order {2,0,1,3,4,5}.
		if (memento != null) {
			Integer count = memento.getInteger(COL_COUNT);
			if (count == null) {
				count = labels.length;
			}
			if (count == labels.length) {
				String colstring = memento.getString(COL_ORDER);
				if (colstring != null) {
					String[] coldata = colstring.split(";"); //$NON-NLS-1$
					order = new int[coldata.length];
					for (int i = 0; i < coldata.length; i++) {
						order[i] = Integer.parseInt(coldata[i]);
					}
				}
				colstring = memento.getString(COL_WIDTH);
				if (colstring != null) {
					String colwidth[] = colstring.split(";"); //$NON-NLS-1$
					width = new int[colwidth.length];
					for (int i = 0; i < colwidth.length; i++) {
						width[i] = Integer.parseInt(colwidth[i]);
					}
				}
			}
			Integer ix = memento.getInteger(COL_SORT);
			if (ix != null) {
				sortcolumn = ix;
			}
			ix = memento.getInteger(COL_DIRECTION);
			if (ix != null) {
				sortdirection = ix;
			}
		}
		super.init(site, memento);
		// Created after super.init, when getSite returns the view site; every page receives this
		// same action.
		action = new GlobalBreakpointAction(getSite());
	}

	public void saveState(IMemento memento) {
		memento.putInteger(COL_COUNT, order.length);
		StringBuilder colstring = new StringBuilder();
		for (int item : order) {
			colstring.append(String.format("%d;", item)); //$NON-NLS-1$
		}
		// Drops the trailing ";" so "0;1;2;3;4;5" round-trips through init's split.
		colstring.setLength(colstring.length() - 1);
		memento.putString(COL_ORDER, colstring.toString());

		colstring = new StringBuilder();
		if (width == null) {
			// Widths are computed here when no page was created and none were restored.
			checkWidth();
		}
		for (int col : width) {
			colstring.append(String.format("%d;", col)); //$NON-NLS-1$
		}
		colstring.setLength(colstring.length() - 1);
		memento.putString(COL_WIDTH, colstring.toString());
		memento.putInteger(COL_SORT, sortcolumn);
		memento.putInteger(COL_DIRECTION, sortdirection);
		super.saveState(memento);
	}

	/**
	 * Shown while no part supplies a BreakpointPage, with a message that no information is
	 * available.
	 */
	protected IPage createDefaultPage(PageBook book) {
		MessagePage page = new MessagePage();
		page.setMessage(Messages.BreakpointPage_no_info);
		initPage(page);
		page.createControl(book);
		return page;
	}

	@Override
	public void createPartControl(Composite parent) {
		super.createPartControl(parent);
		PlatformUI
				.getWorkbench()
				.getHelpSystem()
				.setHelp(getPageBook(), CONTEXT_HELP_ID);
	}

	protected PageRec doCreatePage(IWorkbenchPart part) {
		// Widths must exist in pixels before the page's reSize reads them.
		checkWidth();
		BreakpointPage page = part
				.getAdapter(BreakpointPage.class);
		if (page != null) {
			page.setPagebook(this, action);
			initPage(page);
			page.createControl(getPageBook());
			return new PageRec(part, page);
		}
		return null;
	}

	protected void doDestroyPage(IWorkbenchPart part, PageRec pageRecord) {
		pageRecord.page.dispose();
	}

	protected IWorkbenchPart getBootstrapPart() {
		IWorkbenchPage page = getSite().getPage();
		if (page != null) {
			return page.getActivePart();
		}
		return null;
	}

	protected boolean isImportant(IWorkbenchPart part) {
		// Only lister editors make the view switch pages when they become active.
		return (part instanceof ListerEditor);
	}

	public int[] getOrder() {
		return order;
	}

	public void setOrder(int[] order) {
		this.order = order;
	}

	/**
	 * Returns the live array; pages write new widths into it directly.
	 */
	public int[] getWidth() {
		checkWidth();
		return width;
	}

	public int getSortdirection() {
		return sortdirection;
	}

	public void setSortdirection(int sortdirection) {
		this.sortdirection = sortdirection;
	}

	public int getSortcolumn() {
		return sortcolumn;
	}

	public void setSortcolumn(int sortcolumn) {
		this.sortcolumn = sortcolumn;
	}

	/**
	 * With 'W' 8 pixels wide, the defaults become {80,160,48,160,64,32}; without a page book the
	 * widths stay null.
	 */
	protected void checkWidth() {
		int CHAR_WIDTH;
		if (width == null) {
			GC gc;
			PageBook pagebook = getPageBook();
			if (pagebook != null) {
				Control control = (Control) getPageBook().getParent();
				gc = new GC(control);
				gc.setFont(control.getFont());
				CHAR_WIDTH = gc.getCharWidth('W');
				// The GC holds a native resource, so it is disposed once the character width is
				// measured.
				gc.dispose();
				width = new int[Column_width.length];
				for (int j = 0; j < Column_width.length; j++) {
					width[j] = Column_width[j] * CHAR_WIDTH;
				}
			}
		}
	}

	protected void showPageRec(PageRec pageRec) {
		super.showPageRec(pageRec);
	}

}
