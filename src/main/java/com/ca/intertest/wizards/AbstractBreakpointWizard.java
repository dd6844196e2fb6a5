package com.ca.intertest.wizards;

import com.ca.intertest.common.Logger;
import com.ca.intertest.common.Messages;
import com.ca.intertest.common.TreeObject;
import com.ca.intertest.debug.BreakpointMarkerAttributes;
import com.ca.intertest.debug.BreakpointMessageFactory;
import com.ca.intertest.debug.Debug;
import com.ca.intertest.debug.debugFile;
import com.ca.intertest.tools.BreakpointMessage;
import com.ca.intertest.tools.ITException;
import com.ca.intertest.ui.lister.ListerEditor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Composite;
import org.w3c.dom.NamedNodeMap;

/**
 * This is the abstract implementation of the breakpoint wizards.
 */
public abstract class AbstractBreakpointWizard extends Wizard {

	static String cacopyright = "Copyright © 2016 Example Software";//$NON-NLS-1$
	/** The lister editor. */
	protected ListerEditor editor;
	/** The marker being edited, or null for a new breakpoint. */
	protected IMarker marker = null;
	/** The breakpoint attributes. */
	protected Map<String, Object> attributes = null;
	/** The global flag. */
	private boolean global = false;
	/** The available breakpoint pages. */
	private AbstractBreakpointPage[] breakpointpages;
	/** This dialog. */
	protected IntertestWizardDialog wizardDialog;

	/** The resource. */
	protected IResource resource;
	/** The cics. */
	protected boolean cics;
	/** True if the program is COBOL. */
	protected boolean COBOL;
	/** The Constant debug. */
	protected static final Debug debug = Debug.getInstance();
	/** The debugfile. */
	protected debugFile debugfile;

	/** The preload. */
	protected boolean preload = false;

	/** The stmt number. */
	protected Integer stmtNumber;
	/** The variables list. */
	protected ArrayList<String> variablesList;
	/** The markers. */
	protected IMarker[] markers;

	/**
	 * The object picks the mode: an existing marker is edited, a Map preloads a copy of a
	 * breakpoint, and anything else, including null, starts a new breakpoint from the base
	 * attributes.
	 */
	@SuppressWarnings("nls")
	public AbstractBreakpointWizard(final ListerEditor editor, final Object object) {

		this.editor = editor;

		if (object instanceof IMarker) {
			marker = (IMarker) object;
			preload = true;
			try {
				// If reading the marker's attributes fails, attributes stays null and the later
				// stmtNumber lookup will throw.
				attributes = marker.getAttributes();
			} catch (final CoreException e) {
				Logger.loggit(e);
			}
		} else if (object instanceof Map) {
			preload = true;
			attributes = (Map) object;
		} else {
			attributes = BreakpointMarkerAttributes.getBaseAttributes();
		}

		// Wizard settings
		setForcePreviousAndNextButtons(false);
		setNeedsProgressMonitor(false);

		// Get some information from the listener's Editor
		resource = editor.getResource();
		// Session, resource and outline data are read before any pages exist, so the editor must
		// already be bound to a debug session.
		cics = debug.getSession(resource).isCICS();
		debugfile = (debugFile) debug.getResource(resource);

		// Get a list of variable names from the Outline
		final HashMap<String, ArrayList<TreeObject>> names = editor.getOutline().getNames();
		variablesList = new ArrayList<String>(names.size());
		for (final String key : names.keySet()) {
			// Only the first tree object under each name decides its type; a name whose list is
			// empty makes get(0) throw.
			final int toType = names.get(key).get(0).getType();
			// Only include variable types
			if (toType == 1) {
				variablesList.add(key);
			}
		}

		// Get a list of variable names (alts) from the Outline
		final HashMap<String, NamedNodeMap> altvars = editor.getOutline().getAltVars();
		if (!altvars.isEmpty()) {
			final Set<String> altKeys = altvars.keySet();
			final Iterator<String> altIterator = altKeys.iterator();
			while (altIterator.hasNext()) {
				final String key = altIterator.next();
				// Alternate names are appended without a duplicate check, so a name in both maps
				// appears twice.
				variablesList.add(key);
			}
		}

		// Finish with the variable list
		variablesList.trimToSize();
		// Sorting after both sources are merged gives the pages one alphabetical list.
		Collections.sort(variablesList);

		// Language code 32 is the value treated as COBOL here.
		COBOL = debugfile.getLanguage() == 32;

		// Get the current markers in the program
		try {
			// DEPTH_ONE with subtypes included collects every breakpoint marker kind on this
			// resource and its direct children.
			markers = resource.findMarkers("com.ca.intertest.breakpoint", true, IResource.DEPTH_ONE);
		} catch (final CoreException e) {
			Logger.loggit(e);
		}
		// A failed lookup leaves markers null; an empty array lets callers loop without a null
		// check.
		if (markers == null) {
			markers = new IMarker[0];
		}

		stmtNumber = (Integer) attributes.get("stmtNumber");
		// A missing statement number falls back to 0.
		if (stmtNumber == null) {
			stmtNumber = new Integer(0);
		}

	}

	/**
	 * Checks if is global.
	 * 
	 * @return boolean
	 */
	protected final boolean isGlobal() {
		return global;
	}

	/**
	 * getWindowTitle().
	 */
	@Override
	public String getWindowTitle() {
		return String.format(
				Messages.AbstractBreakpointWizard_2,
				marker == null ? Messages.AbstractBreakpointWizard_3 : Messages.AbstractBreakpointWizard_4,
				global ? Messages.AbstractBreakpointWizard_5 : Messages.AbstractBreakpointWizard_6);
	}

	/**
	 * Sets the global.
	 * 
	 * @param global
	 *            the global flag
	 */
	protected final void setGlobal(final boolean global) {
		this.global = global;
	}

	/**
	 * addPages().
	 */
	@Override
	public void addPages() {
		// Add all the available pages
		for (final AbstractBreakpointPage item : breakpointpages) {
			addPage(item);
		}
	}

	/**
	 * canFinish().
	 */
	@Override
	public boolean canFinish() {

		// Finish is judged only on the page now showing, not on every page, since each page is a
		// separate breakpoint type.
		final IWizardPage page = wizardDialog.getCurrentPage();
		if (page == null) {
			return false;
		}
		return page.isPageComplete();

	}

	/**
	 * needsPreviousAndNextButtons().
	 */
	@Override
	public boolean needsPreviousAndNextButtons() {
		return false;
	}

	/**
	 * needsProgressMonitor().
	 */
	@Override
	public boolean needsProgressMonitor() {
		return false;
	}

	/**
	 * performFinish().
	 */
	@Override
	@SuppressWarnings("nls")
	public boolean performFinish() {

		// programid and CICS are written into the shared attributes before the page adds its own
		// values, so the page can read or override them.
		if (canFinish()) {
			// Specify some global attributes
			attributes.put("programid", debugfile.getName());
			attributes.put("CICS", isCICS());

			final AbstractBreakpointPage page = (AbstractBreakpointPage) wizardDialog.getCurrentPage();
			// The base finish runs before the page's own finish.
			page.performBaseFinish();
			final BreakpointMessage message = page.performFinish();

			// A null message means the page declined, so nothing is built and the wizard stays
			// open.
			if (message != null) {

				BreakpointMessageFactory.setAttributes(message, attributes);

				// Build the marker inside a workspace runnable so the marker changes are applied as one operation.
				try {
					final IResource res = resource;
					final BreakpointMessage bpMessage = message;
					final boolean newCICSBP = page.isNewBP();

					final IWorkspaceRunnable r = new IWorkspaceRunnable() {
						@Override
						@SuppressWarnings("nls")
						public void run(final IProgressMonitor monitor) throws CoreException {
							try {
								final IMarker newMarker = BreakpointMessageFactory.buildMarker(attributes,
										bpMessage, debugfile);

								// special processing for CICS Before/After DISABLE
								if ((marker != null) && (newMarker != null)) {
									try {
										if (newCICSBP == false) {
											marker.setAttribute("BREAKPOINT_ENABLED", false);
										}
									} catch (final CoreException e) {
										Logger.loggit(e);
									}
								}
							} catch (final ITException e) {
								Logger.loggit(e);
							}
						}
					};
					// AVOID_UPDATE batches resource change notifications until the runnable ends;
					// failures are only logged and finish still returns true.
					res.getWorkspace().run(r, null, IWorkspace.AVOID_UPDATE, null);
				} catch (final Exception e) {
					Logger.loggit(e);
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Gets the breakpointpages.
	 * 
	 * @return AbstractBreakpointPage[]
	 */
	protected final AbstractBreakpointPage[] getBreakpointpages() {
		return breakpointpages;
	}

	/**
	 * Sets the breakpointpages.
	 * 
	 * @param breakpointpages
	 *            the new breakpointpages
	 */
	protected final void setBreakpointpages(final AbstractBreakpointPage[] breakpointpages) {
		this.breakpointpages = breakpointpages;
	}

	/**
	 * createPageControls(Composite pageContainer).
	 */
	@Override
	public void createPageControls(final Composite pageContainer) {
		// The container must be an IntertestWizardDialog; canFinish and performFinish use it, so
		// they need this method to have run first.
		wizardDialog = (IntertestWizardDialog) getContainer();
		super.createPageControls(pageContainer);
	}

	/**
	 * Gets the editor.
	 * 
	 * @return editor
	 */
	public ListerEditor getEditor() {
		return editor;
	}

	/**
	 * Gets the marker.
	 * 
	 * @return marker
	 */
	public IMarker getMarker() {
		return marker;
	}

	/**
	 * Gets the attributes.
	 * 
	 * @return attributes
	 */
	public Map<String, Object> getAttributes() {
		return attributes;
	}

	/**
	 * Checks if is CICS.
	 * 
	 * @return boolean
	 */
	public boolean isCICS() {
		return cics;
	}

	/**
	 * Checks if is COBOL.
	 * 
	 * @return boolean
	 */
	public boolean isCOBOL() {
		return COBOL;
	}

	/**
	 * Gets the debugfile.
	 * 
	 * @return debugfile
	 */
	public debugFile getDebugfile() {
		return debugfile;
	}

	/**
	 * Gets the variable names.
	 * 
	 * @return variable names
	 */
	public List<String> getVariableNames() {
		return variablesList;
	}

	/**
	 * Gets the markers.
	 * 
	 * @return markers
	 */
	public IMarker[] getMarkers() {
		return markers;
	}

	/**
	 * Gets the enabled markers for a specific type
	 * 
	 * @return markers
	 */
	@SuppressWarnings("nls")
	public IMarker[] getMarkers(final String markerType) {
		Boolean enabled = null;
		// Returns only enabled markers of the exact given type.
		final List<IMarker> markerList = new ArrayList<IMarker>(markers.length);
		String typeOfMarker = null;
		for (final IMarker marker : markers) {

			try {
				typeOfMarker = marker.getType();

				if (markerType.equals(typeOfMarker)) {
					enabled = marker.getAttribute("BREAKPOINT_ENABLED", false);

					// just add all enabled breakpoints
					if (enabled) {
						markerList.add(marker);
					}
				}
			} catch (final CoreException e) {
				Logger.loggit(e);
			}
		}
		return markerList.toArray(new IMarker[markerList.size()]);
	}

	/**
	 * getStartingPage().
	 * 
	 * @see org.eclipse.jface.wizard.IWizard#getStartingPage()
	 */
	@SuppressWarnings("nls")
	@Override
	public IWizardPage getStartingPage() {
		// Unconditional is the default page when no type can be found.
		String type = "com.ca.intertest.breakpoint.unconditional";

		if (marker != null) {

			try {
				type = marker.getType();
			} catch (final CoreException e) {
				Logger.loggit(e);
			}

		} else {
			// Check if this is just a copy of an existing breakpoint
			type = (String) attributes.get("markerType");
			if ((type == null) || (type.length() == 0)) {
				type = "com.ca.intertest.breakpoint.unconditional";
			}
		}

		for (final AbstractBreakpointPage page : breakpointpages) {

			if (page.getMarkerType().equals(type)) {
				// Preloading happens only on the page matching the marker type; other pages keep
				// their defaults.
				if (preload) {
					page.preLoad();
				}
				return page;
			}

		}
		// With no matching page the normal first page is used, and no preload is done.
		return super.getStartingPage();
	}

	/**
	 * getStmtNumber
	 * 
	 * @return Integer
	 */
	public Integer getStmtNumber() {
		return stmtNumber;
	}
}
