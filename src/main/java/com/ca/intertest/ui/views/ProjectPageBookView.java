/*
 * Shows pages like any page book view, but shares one page among all parts that adapt to the same
 * IProject, caching it in projectpages. doCreatePage returns the cached page after refreshPage, or
 * asks the subclass for a new one and caches it, and doDestroyPage drops and disposes it. Only
 * ListerEditor parts are treated as important, and the active editor is the bootstrap part. A
 * perspective listener added in init keeps active in step with whether this view is shown, and
 * getWidth turns the subclass's column widths in characters into pixels once.
 */
package com.ca.intertest.ui.views;

import com.ca.intertest.ui.lister.ListerEditor;

import java.util.HashMap;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveListener2;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.IPage;
import org.eclipse.ui.part.Page;
import org.eclipse.ui.part.PageBook;
import org.eclipse.ui.part.PageBookView;

public abstract class ProjectPageBookView extends PageBookView {
	static String cacopyright = "Copyright © 2016 Example Corp";
	/**
	 * One Page per project, which may back several PageRecs at once.
	 */
	HashMap<IProject, Page> projectpages = new HashMap<IProject, Page>();
	boolean active = true;
	Object myself;
	protected int[] width = null;

	public ProjectPageBookView() {
		// Kept so the anonymous listener can compare reported parts with this view, since this
		// inside the listener refers to the listener.
		myself = this;
	}

	@Override
	protected final PageRec doCreatePage(IWorkbenchPart part) {
		IProject project = part.getAdapter(IProject.class);
		// Returning null lets the base class show its default page for this part.
		if (project == null) {
			return null; // no project
		}
		Page page;
		if (projectpages.containsKey(project)) {
			page = projectpages.get(project);
			// The subclass updates the shared page for the newly shown part.
			refreshPage(page);
		} else {
			page = doCreateProjectPage(part, project);
			// A null page is not cached, so the project's next part asks the subclass again.
			if (page != null) {
				projectpages.put(project, page);
			}
		}
		if (page != null) {
			return new PageRec(part, page);
		} else {
			return null;
		}
	}

	protected abstract void refreshPage(Page page);

	protected abstract Page doCreateProjectPage(IWorkbenchPart part, IProject project);

	protected abstract int[] getColumn_Width();

	@Override
	protected IWorkbenchPart getBootstrapPart() {
		IWorkbenchPage page = getSite().getPage();
		if (page != null) {
			return page.getActiveEditor();
		}
		return null;
	}

	@Override
	protected boolean isImportant(IWorkbenchPart part) {
		return part instanceof ListerEditor; // interestedinProjectPages
	}

	public boolean isActive() {
		return active;
	}

	@Override
	protected void doDestroyPage(IWorkbenchPart part, PageRec pageRecord) {
		IPage page = pageRecord.page;
		if (page != null) {
			// The shared cached page goes with its last part, so the project's next part gets a new one.
			projectpages.values().remove(page);
			page.dispose();
		}
		pageRecord.dispose();
	}

	@Override
	public void init(IViewSite site, IMemento memento) throws PartInitException {
		super.init(site, memento);
		site.getWorkbenchWindow().addPerspectiveListener(new IPerspectiveListener2() {

			public void perspectiveActivated(IWorkbenchPage page, IPerspectiveDescriptor perspective) {
			}

			public void perspectiveChanged(IWorkbenchPage page, IPerspectiveDescriptor perspective, String changeId) {
			}

			public void perspectiveChanged(IWorkbenchPage page, IPerspectiveDescriptor perspective,
					IWorkbenchPartReference partRef, String changeId) {
				IWorkbenchPart part = partRef.getPart(false);
				// Changes reported for other parts leave active unchanged.
				if (myself == part) {
					// track whether we are shown or hidden
					if (IWorkbenchPage.CHANGE_VIEW_SHOW.equals(changeId)) {
						active = true;
					} else if (IWorkbenchPage.CHANGE_VIEW_HIDE.equals(changeId)) {
						active = false;
					}
					return;
				}
			}

		});
	}

	/**
	 * get the default size required. look at the base values, and the platform
	 * character size
	 */
	protected void checkWidth() {
		// Computed once; until the page book exists, width stays null, so getWidth can return
		// null.
		if (width == null) {
			PageBook pagebook = this.getPageBook();
			if (pagebook == null) {
				return; // not in the Ui yet
			}
			Control control = (Control) this.getPageBook().getParent();
			GC gc = new GC(control);
			gc.setFont(control.getFont());
			// Pixel width of 'W' in the parent's font; column widths [10, 4] with an 8-pixel glyph
			// become [80, 32].
			int CHAR_WIDTH = gc.getCharWidth('W');
			gc.dispose();
			int[] Column_width = getColumn_Width();
			width = new int[Column_width.length];
			for (int j = 0; j < Column_width.length; j++) {
				width[j] = (Column_width[j] * CHAR_WIDTH);
			}
		}
	}

	/**
	 * Returns the cached array itself, so a caller that changes it changes the widths seen by
	 * every later caller.
	 */
	public int[] getWidth() {
		checkWidth();
		return width;
	}
}
