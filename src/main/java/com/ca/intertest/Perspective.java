package com.ca.intertest;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.IPlaceholderFolderLayout;

/**
 * Eclipse perspective factory that builds the initial debug layout: breakpoints and data views
 * above the editor, debug on the left, outline on the right and a bottom folder that holds only
 * placeholders.
 */
public class Perspective implements IPerspectiveFactory {

	private static final String TOPLEFT = "TOPLEFT";
	private static final String TOPRIGHT = "TOPRIGHT";
	private static final String MIDDLELEFT = "MIDDLELEFT";
	private static final String MIDDLERIGHT = "MIDDLERIGHT";
	private static final String BOTTOM = "BOTTOM";

	public Perspective() {
		super();
	}

	/**
	 * @see org.eclipse.ui.IPerspectiveFactory#createInitialLayout(IPageLayout)
	 */
	public void createInitialLayout(IPageLayout layout) {
		// Not fixed, so the user may move, close or resize the views this layout opens.
		layout.setFixed(false); // defines whether or not the user can re-arrange the perspective

		layout.setEditorAreaVisible(true); // shows the blank editor area
		// Every folder below is placed relative to this editor area id, either directly or through
		// the TOPLEFT folder.
		String editorArea = layout.getEditorArea(); // editor area holds the source code when Interactive Test is running

		// Top left folder with breakpoints view
		IFolderLayout breakpoints = layout.createFolder(TOPLEFT, IPageLayout.TOP, 0.25f, editorArea);
		// View ids are matched against view extensions; an id with no registered view gives an
		// empty slot in the folder.
		breakpoints.addView("com.ca.intertest.ui.views.breakpoint"); //$NON-NLS-1$

		// Top right folder with data view and sessions/registers placeholders
		IFolderLayout topright = layout.createFolder(TOPRIGHT, IPageLayout.RIGHT, 0.40f, TOPLEFT);
		topright.addView("com.ca.intertest.ui.views.dataview"); //$NON-NLS-1$
		topright.addView("com.ca.intertest.ui.views.autodataview"); //$NON-NLS-1$
		// Placeholders only reserve a spot, so the session and register views open here when shown
		// but do not appear at startup.
		topright.addPlaceholder("com.ca.intertest.ui.views.sessionview"); //$NON-NLS-1$
		topright.addPlaceholder("com.ca.intertest.ui.views.registerview"); //$NON-NLS-1$

		// Bottom folder with Bookmarks, Tasks, Properties, Log, Backtrace, Console, and Server
		IPlaceholderFolderLayout bottom = layout.createPlaceholderFolder(BOTTOM, IPageLayout.BOTTOM, 0.75f, editorArea);
		bottom.addPlaceholder("org.eclipse.ui.views.BookmarkView"); //$NON-NLS-1$
		bottom.addPlaceholder("org.eclipse.ui.views.TaskList"); //$NON-NLS-1$
		bottom.addPlaceholder("org.eclipse.ui.views.PropertySheet"); //$NON-NLS-1$
		bottom.addPlaceholder("org.eclipse.pde.runtime.LogView"); //$NON-NLS-1$
		bottom.addPlaceholder("com.ca.intertest.ui.views.backtrace"); //$NON-NLS-1$
		bottom.addPlaceholder("org.eclipse.ui.console.ConsoleView"); //$NON-NLS-1$
		bottom.addPlaceholder("com.ca.intertest.ui.views.serverview"); //$NON-NLS-1$

		// Main area
		IFolderLayout debug = layout.createFolder(MIDDLELEFT, IPageLayout.LEFT, 0.2f, editorArea);
		debug.addView("com.ca.intertest.ui.views.debug"); //$NON-NLS-1$

		// 0.75f leaves 75% of the remaining width to the editor, so the outline takes the last
		// 25%.
		IFolderLayout outline = layout.createFolder(MIDDLERIGHT, IPageLayout.RIGHT, 0.75f, editorArea);
		outline.addView(IPageLayout.ID_OUTLINE);
	}
}
