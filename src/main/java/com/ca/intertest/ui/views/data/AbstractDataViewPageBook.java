package com.ca.intertest.ui.views.data;

import com.ca.intertest.common.Messages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveListener2;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.IPage;
import org.eclipse.ui.part.IPageBookViewPage;
import org.eclipse.ui.part.MessagePage;
import org.eclipse.ui.part.PageBook;
import org.eclipse.ui.part.PageBookView;

/**
 * AbstractDataViewPageBook is the abstract superclass of the page book view pagebook for Data, Auto data and Locals
 * view.
 */

public abstract class AbstractDataViewPageBook extends PageBookView{

	static String cacopyright="Copyright © 2016 Example Vendor";

	public static final String COL_ORDER = "column_order"; //$NON-NLS-1$
	public static final String COL_WIDTH = "column_width"; //$NON-NLS-1$
	public static final String COL_COUNT = "column_count"; //$NON-NLS-1$

	/** The Variable column */
	public static final String VARIABLE_COLUMN = Messages.AbstractDataViewPageBook_3;
	/** The Non Hex Value column */
	public static final String NON_HEX_COLUMN = Messages.AbstractDataViewPageBook_4;
	/** The Hex Value column */
	public static final String HEX_COLUMN = Messages.AbstractDataViewPageBook_5;
	/** The Properties column */
	public static final String PROPERTIES_COLUMN = Messages.AbstractDataViewPageBook_6;

	/**
	 * Column indexes into labels, styles and Column_width; order holds a permutation of these
	 * values.
	 */
	public static final int VARIABLE = 0;
	public static final int VALUE = 1;
	public static final int HEXVALUE = 2;
	public static final int PROPERTIES = 3;

	public static final String[] labels = {VARIABLE_COLUMN,NON_HEX_COLUMN,HEX_COLUMN,PROPERTIES_COLUMN};
	public static final int[] styles = {SWT.LEFT, SWT.LEFT, SWT.LEFT, SWT.LEFT, };

	/** The approximate weighting used to determine the initial width of each column */
	protected int[] Column_width = {10, 15, 15, 20};

	/** Reference back to the implemented version */
	protected Object myself;

	/** Indicates whether this page is actually active */
	protected boolean active = true;

	protected int[] order = {0,1,2,3};
	private int[] width = null;

	public AbstractDataViewPageBook(){
		super();
		// Kept so the anonymous perspective listener can compare the changed part against this
		// view.
		myself=this;
	}

	@Override
	public void init(IViewSite site, IMemento memento) throws PartInitException {
		// A saved layout is only restored when the saved column count matches the current one, so
		// a memento written for a different number of columns is ignored; a missing count counts
		// as a match.
		if(memento!=null){
			Integer count = memento.getInteger(COL_COUNT);
			if (count == null)
				count = order.length;
			if (count == order.length){
				String colstring = memento.getString(COL_ORDER);
				if(colstring!=null){
					// Values are stored as "2;0;1;3"; a non-numeric entry makes parseInt throw and
					// aborts init.
					String[] colorder = colstring.split(";"); //$NON-NLS-1$
					order = new int[colorder.length];
					for(int i=0;i<colorder.length;i++){
						order[i]=Integer.parseInt(colorder[i]);
					}
				}
				colstring = memento.getString(COL_WIDTH);
				if(colstring!=null){
					String[] colwidth = colstring.split(";");
					width = new int[colwidth.length];
					for(int i=0;i<colwidth.length;i++){
						width[i]=Integer.parseInt(colwidth[i]);
					}
				}
			}
		}
		// The saved state must be read before super.init, because pages created during init use
		// order and width.
		super.init(site, memento);
		site.getWorkbenchWindow().addPerspectiveListener(new IPerspectiveListener2(){

			public void perspectiveActivated(IWorkbenchPage page,
					IPerspectiveDescriptor perspective) {
			}

			public void perspectiveChanged(IWorkbenchPage page,
					IPerspectiveDescriptor perspective, String changeId) {
			}

			// Only show and hide changes for this view toggle active; isActive lets pages skip
			// work while the view is hidden.
			public void perspectiveChanged(IWorkbenchPage page,
					IPerspectiveDescriptor perspective,
					IWorkbenchPartReference partRef, String changeId) {
				IWorkbenchPart part = partRef.getPart(false);
				if(myself==part){
					if(IWorkbenchPage.CHANGE_VIEW_SHOW.equals(changeId)){
						active=true;
					} else if(IWorkbenchPage.CHANGE_VIEW_HIDE.equals(changeId)){
						active=false;
					}
				} else return;
			}

		});
	}

	@Override
	public void saveState(IMemento memento) {
		// The count is written so init can reject an order or width list that no longer fits the
		// columns.
		memento.putInteger(COL_COUNT, order.length);
		StringBuilder colstring = new StringBuilder();
		for (int item:order)
			colstring.append(String.format("%d;",item));
		// Drops the trailing ';'; this assumes order is not empty, since an empty order would make
		// the length -1 and throw.
		colstring.setLength(colstring.length()-1);
		memento.putString(COL_ORDER, colstring.toString());

		colstring = new StringBuilder();
		// width stays null until checkWidth has run, and then nothing is written, so the next
		// start recalculates the widths from the font.
		if(width != null){
			for(int col:width)
				colstring.append(String.format("%d;",col));
			colstring.setLength(colstring.length()-1);
			memento.putString(COL_WIDTH, colstring.toString());
		}

		super.saveState(memento);
	}

	/**
	 * Disposes of a page
	 * @param part the part
	 * @param pageRecord the Page to destroy
	 */
	@Override
	protected void doDestroyPage(IWorkbenchPart part, PageRec pageRecord){
		// The page is disposed before its record, matching the order PageBookView uses.
		pageRecord.page.dispose();
		pageRecord.dispose();

	}

	/**
	 * Returns the active editor.
	 * @return the active editor part
	 */
	@Override
	protected IWorkbenchPart getBootstrapPart() {
		IWorkbenchPage page = getSite().getPage();
		if (page != null)
			return page.getActiveEditor();
		else
			return null;
	}

	/**
	 * Returns true if the part is an editor
	 * @param part the part
	 * @return if the part is an editor <code>IEditorPart</code>
	 */
	@Override
	protected boolean isImportant(IWorkbenchPart part) {
		// Only editors get pages, so the book follows the active editor rather than other views.
		return (part instanceof IEditorPart);
	}

	public int[] getOrder() {
		return order;
	}

	/**
	 * The array is stored as given, not copied; later changes by the caller show up in saveState.
	 */
	public void setOrder(int[] order) {
		this.order = order;
	}

	/**
	 * Return the width array for the table columns
	 * @return the width array
	 */
	public int[] getWidth() {
		// Widths are computed lazily because the page book control, and so its font, may not exist
		// when init runs.
		checkWidth();
		return width;
	}

	/**
	 * Returns the page class
	 * @return the page class
	 */
	protected abstract Class<?> getPageClass();

	@Override
	/**
	 * Creates a page, to be shown when no part is available
	 * @param book the PageBook
	 * @return Page the default page
	 */
	protected IPage createDefaultPage(PageBook book) {
		MessagePage page = new MessagePage();
		page.setMessage(Messages.AbstractDataViewPageBook_no_info);
		initPage(page);
		page.createControl(book);
		return page;
	}

	/**
	 * Creates, initializes and returns a PageRec.
	 * @param part the part
	 * @return PageRec containing the page and part <code>PageRec</code>
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected PageRec doCreatePage(IWorkbenchPart part) {

		// Widths must exist before the page builds its columns.
		checkWidth();

		// See if a page is available.
		Object pageObj = part.getAdapter(getPageClass());
		if(pageObj != null){
			IPageBookViewPage page = (IPageBookViewPage) pageObj;
			initPage(page);
			// The back reference lets the page read the shared order and widths.
			if(page instanceof AbstractDataViewPage)
				((AbstractDataViewPage) page).setPagebook(this);

			page.createControl(getPageBook());
			return new PageRec(part, page);
		}
		// Returning null makes PageBookView fall back to the default message page for this editor.
		return null;
	}

	/**
	 *	Perform just-in-time calculations of the column width
	 */
	protected void checkWidth(){
		if (width == null){
			PageBook pagebook = getPageBook();
			// With no page book yet, width stays null and the calculation is retried on a later
			// call.
			if (pagebook != null){
				Control control = pagebook.getParent();
				// The GC allocates a native resource, so it is disposed as soon as the character
				// width has been measured.
				GC gc = new GC(control);
				gc.setFont(control.getFont());
				int CHAR_WIDTH = gc.getCharWidth('W');
				gc.dispose();

				width = new int[Column_width.length];

				for ( int j=0 ; j < Column_width.length ; j++ ){
					width[j] = Column_width[j] * CHAR_WIDTH;
				}
			}
		}
	}

	@Override
	protected void showPageRec(PageRec pageRec) {
		super.showPageRec(pageRec);
		Object obj = pageRec.page;
		// Pages are resized each time they are shown so they pick up width or order changes made
		// while they were hidden.
		if (obj instanceof AbstractDataViewPage)
			((AbstractDataViewPage)obj).reSize();
	}

	public boolean isActive() {
		return active;
	}

}
