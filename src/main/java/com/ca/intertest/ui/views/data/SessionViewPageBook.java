/*
 * Page book for the session view that keeps one page per project. doCreatePage adapts the part to
 * an IProject and reuses that project's cached page, or creates one through doCreateProjectPage2
 * and caches it. doDestroyPage drops the page from the cache, and parts with no project get no
 * page record.
 */
package com.ca.intertest.ui.views.data;

import java.util.HashMap;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.Page;
import org.eclipse.ui.part.PageBookView;

public class SessionViewPageBook extends AbstractDataViewPageBook {
	static String cacopyright = "Copyright \u00a9 2016 Acme Software";
/**
 * Cache of created pages, keyed by the project their parts adapt to.
 */
protected HashMap<IProject,Page> projectpages = new HashMap<IProject,Page>();	
	private static final String CONTEXT_HELP_ID = "com.ca.intertest.sessiondataview"; //$NON-NLS-1$
	@Override
	protected Class<?> getPageClass() {
		return SessionViewPage.class;
				}
	protected Page doCreateProjectPage2(IWorkbenchPart part) {
		Page page ;
		 // The page comes from adapting the part to SessionViewPage; when the part yields none,
		 // null is returned and nothing is cached.
		 page = (SessionViewPage)part.getAdapter(getPageClass());
		 if (page !=null) {
		     initPage(page);
		     ((SessionViewPage)page).setPagebook(this);
		     page.createControl(getPageBook());
		    	return page;}
		 	return null;
				}
	@Override
	public void createPartControl(Composite parent) {
	super.createPartControl(parent);
	PlatformUI.getWorkbench().getHelpSystem().setHelp(getPageBook(), CONTEXT_HELP_ID);
			}
	@Override
	protected final PageBookView.PageRec doCreatePage(IWorkbenchPart part) {
		Page page = null;
		checkWidth();
		IProject project = part.getAdapter(IProject.class);
		if(project == null){return null;}
		if(projectpages.containsKey(project)){
			page = projectpages.get(project);
		}else{
		page = doCreateProjectPage2(part);
		// Only non-null pages enter the cache, so a failed creation is retried for the project's
		// next part.
		if(page != null){projectpages.put(project, page);}
	}
if(page == null){return null;}
// Parts of the same project share one page object, each in its own PageRec.
return new PageBookView.PageRec(part,page);		}
	@Override
	protected void doDestroyPage(IWorkbenchPart part, PageBookView.PageRec pageRecord) {
		// the project's page goes with its last part, so the project's next part gets a new one
		projectpages.values().remove(pageRecord.page);
		super.doDestroyPage(part, pageRecord);
	}
	}
