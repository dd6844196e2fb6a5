/*
 * Manages a page book view that gives each Lister editor's project its own call trace page and
 * shows a message page when no such page exists. A page is built only for parts that adapt to
 * CalltracePage, and it is linked back to this view before its control is created. The user's
 * column order and widths are kept in the view memento as semicolon-separated integer lists. init
 * restores those lists before the superclass starts, and saveState writes them back.
 */
package com.ca.intertest.ui.views.calltrace;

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
import org.eclipse.ui.part.PageBookView;

public class CalltracePageBook extends ProjectPageBookView {

    static String cacopyright = "Copyright © 2016 Example Vendor"; //$NON-NLS-1$
    /**
     * Six values, 0 through 5, one for each entry of labels, styles and Column_width.
     */
    public static final int CALL_PROGRAM = 0;
    public static final int CALL_STATEMENT = 1;
    public static final int CALL_TEXT = 2;
    public static final int CALL_RETURN    = 3;
    public static final int CALL_LANG    = 4;
    public static final int CALL_TYPE    = 5;

    /**
     * Memento keys that saveState writes and init reads back.
     */
    private static final String COL_ORDER = "column_order"; //$NON-NLS-1$
    private static final String COL_WIDTH = "column_width"; //$NON-NLS-1$
    private static final String COL_COUNT = "column_count";  //$NON-NLS-1$

    static final String[] labels = {Messages.CalltracePageBook_3,
                                    Messages.CalltracePageBook_4,
                                    Messages.CalltracePageBook_5,
                                    Messages.CalltracePageBook_6,
                                    Messages.CalltracePageBook_7,
                                    Messages.CalltracePageBook_8};
 
    static final int[] styles = {SWT.LEFT,
                                 SWT.LEFT,
                                 SWT.LEFT,
                                 SWT.LEFT,
                                 SWT.LEFT,
                                 SWT.LEFT};
    
    /**
     * Default column widths, one per label, handed to the superclass through getColumn_Width.
     */
    static final int[] Column_width = { 12,
                                        6,
                                        40,
                                        6,
                                        6,
                                        6};
    
    
    /**
     * Identity column order, replaced by init when the memento holds an order or by setOrder.
     */
    private int[] order = {0,1,2,3,4,5};
    private static final String CONTEXT_HELP_ID = "com.ca.intertest.calltraceview";//$NON-NLS-1$

    @Override
    protected Page doCreateProjectPage(IWorkbenchPart part, IProject project) {
        // A part that does not adapt to CalltracePage yields null, so no page is created for it.
        CalltracePage page = part.getAdapter(CalltracePage.class);
        if (page != null) {
            initPage(page);
            // The page is initialised and linked to this view before its control is built inside
            // the page book.
            page.setPagebook(this);
            page.createControl(getPageBook());
            return page;
        } 
        return null;
    }
    
    @Override
    protected IPage createDefaultPage(PageBook book) {
        MessagePage page = new MessagePage();
        page.setMessage(Messages.CalltracePageBook_no_info);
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
    protected void showPageRec(PageBookView.PageRec pageRec) {
        super.showPageRec(pageRec);
        Object obj = pageRec.page;
        // Only call trace pages get reSize; the default message page is shown unchanged.
        if (obj instanceof CalltracePage) {
            ((CalltracePage) obj).reSize();;
        }
    }
    
    @Override
    protected IWorkbenchPart getBootstrapPart() {
        IWorkbenchPage page = getSite().getPage();
        if (page != null) {            
            // The active editor, if any, seeds the first page; with no workbench page there is no
            // bootstrap part.
            return page.getActiveEditor();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isImportant(IWorkbenchPart part) {
        // Only ListerEditor parts get a page of their own.
        return (part instanceof ListerEditor);
    }
    
    public int[] getOrder() {
        return order;
    }
    
    public void setOrder(int[] order) {
        this.order = order;
    }
    
    @Override
    public void init(IViewSite site, IMemento memento) throws PartInitException {
        // Stored lists are applied only when the saved count equals labels.length (6), and a
        // missing count is treated as 6. If the count differs, both strings are ignored and the
        // defaults stay. For example, "2;0;1;3;4;5" becomes order {2,0,1,3,4,5}.
        if (memento != null) {
            Integer count = memento.getInteger(COL_COUNT);
            if (count == null)
                count = labels.length;
            if (count == labels.length) {
                String colstring = memento.getString(COL_ORDER);
                if (colstring != null) {                 
                    String[] colorder = colstring.split(";"); //$NON-NLS-1$
                    order = new int[colorder.length];
                    for (int i = 0; i < colorder.length; i++) {
                        order[i] = Integer.parseInt(colorder[i]);
                    }
                }
                colstring = memento.getString(COL_WIDTH);
                if (colstring != null) {                 
                    String[] colwidth = colstring.split(";"); //$NON-NLS-1$
                    width = new int[colwidth.length];
                    for (int i = 0; i < colwidth.length; i++) {
                        width[i] = Integer.parseInt(colwidth[i]);
                    }
                }
            }
        }
        // The superclass is initialised only after the restored values are in place.
        super.init(site, memento);
    }

    @Override
    public void saveState(IMemento memento) {
        // The count records how many columns were saved, which init checks against labels.length
        // on the next start.
        memento.putInteger(COL_COUNT, order.length);
       
        StringBuilder colstring = new StringBuilder();
        for (int item : order) {
            colstring.append(String.format("%d;", item)); //$NON-NLS-1$
        }
        // Drops the trailing semicolon, so the default order {0,1,2,3,4,5} is saved as
        // "0;1;2;3;4;5".
        colstring.setLength(colstring.length() - 1);
        memento.putString(COL_ORDER, colstring.toString());

        colstring = new StringBuilder();
        // Widths come from getWidth and are written in the same semicolon format as the order.
        for (int col : getWidth()) {
            colstring.append(String.format("%d;", col)); //$NON-NLS-1$
        }
        colstring.setLength(colstring.length() - 1);
        memento.putString(COL_WIDTH, colstring.toString());
        super.saveState(memento);
    }
    
    @Override
    public void setContentDescription(String description) {
        super.setContentDescription(description);
    }

    @Override
    protected int[] getColumn_Width() {
        // Returns the shared static defaults rather than the widths restored by init.
        return Column_width;
    }
    
    @Override
    protected void refreshPage(Page page) {
        if (page != null) {
            // Assumes every refreshed page is a CalltracePage.
            TableViewer viewer = ((CalltracePage) page).getViewer();
            if (viewer != null) {
                // A viewer that exists but has no content provider is rebuilt by creating the page
                // control again in the page book.
                if (viewer.getContentProvider() == null) {
                    page.createControl(getPageBook());
                    viewer = ((CalltracePage) page).getViewer();
                }
            }
        }
    }
}
