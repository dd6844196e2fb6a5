/*
 * Shows a read-only listing of a source file tied to a debug session, and moves a pointer
 * annotation to the line of each reported breakpoint. init looks up the debugFile for the input
 * resource. createPartControl then runs setupEditor, which reads the language from the resource
 * store and installs the matching COBOL, assembler or PL/I viewer configuration and partitioner. A
 * DebugListener on the debug file sends each message either to processBreakpoint, which maps a
 * statement to a line through the Outline cross-reference, or to debugSessionEnd, which clears
 * pointer annotations. getAdapter hands the debug view pages this editor, its provider and its
 * language.
 */
package com.ca.intertest.ui.lister;

import com.ca.intertest.common.Logger;
import com.ca.intertest.common.Outline;
import com.ca.intertest.common.ResourceProperty;
import com.ca.intertest.common.TreeObject;
import com.ca.intertest.common.decorator;
import com.ca.intertest.debug.CVMI;
import com.ca.intertest.debug.CVMO;
import com.ca.intertest.debug.Debug;
import com.ca.intertest.debug.IDebugListener;
import com.ca.intertest.debug.debugEvent;
import com.ca.intertest.debug.debugFile;
import com.ca.intertest.debug.debugSession;
import com.ca.intertest.tools.BreakMessage;
import com.ca.intertest.tools.DebugMessage;
import com.ca.intertest.tools.IDebugMessage;
import com.ca.intertest.tools.IScanSource;
import com.ca.intertest.tools.ITException;
import com.ca.intertest.tools.scanASM;
import com.ca.intertest.tools.scanCOBOL;
import com.ca.intertest.tools.scanPLI;
import com.ca.intertest.ui.actions.RulerConfigureBPaction;
import com.ca.intertest.ui.lister.asm.AsmPartitioner;
import com.ca.intertest.ui.lister.asm.AsmScanner;
import com.ca.intertest.ui.lister.asm.AsmSourceViewerConfiguration;
import com.ca.intertest.ui.lister.cobol.CobolPartitioner;
import com.ca.intertest.ui.lister.cobol.CobolScanner;
import com.ca.intertest.ui.lister.cobol.CobolSourceViewerConfiguration;
import com.ca.intertest.ui.lister.pli.PLIPartitioner;
import com.ca.intertest.ui.lister.pli.PLIScanner;
import com.ca.intertest.ui.lister.pli.PLISourceViewerConfiguration;
import com.ca.intertest.ui.views.backtrace.BacktracePage;
import com.ca.intertest.ui.views.breakpoint.BreakpointPage;
import com.ca.intertest.ui.views.calltrace.CalltracePage;
import com.ca.intertest.ui.views.data.AutoDataViewPage;
import com.ca.intertest.ui.views.data.DataViewPage;
import com.ca.intertest.ui.views.data.RegisterViewPage;
import com.ca.intertest.ui.views.data.SessionViewPage;
import com.ca.intertest.ui.views.outline.OutlinePage;

import java.util.Iterator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.IOverviewRuler;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.editors.text.TextEditor;
import org.eclipse.ui.part.IShowInSource;
import org.eclipse.ui.part.ShowInContext;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;

public class ListerEditor extends TextEditor implements IShowInSource, IDocumentListener {

	@SuppressWarnings("unused")
	static final String cacopyright = "Copyright © 2016 CA";
	/**
	 * Read as hex in setupEditor from the store key gt_m_lang; it selects the viewer configuration
	 * and is passed to the data view pages.
	 */
	private int								lang;				// from debug session
	/**
	 * Set in init only when the resource has a debugFile; getAdapter offers the outline and
	 * breakpoint pages only while this is true.
	 */
	private boolean intertest = false;
	
	private IResource resource ;
	private IDocumentProvider provider;
	private IDocument document;
	private debugFile debugfile;
	private IScanSource scansource;
	private Outline outline;
	private ResourceProperty	store;
	/**
	 * Read from the store in setupEditor, falling back to the records count when the stored value
	 * is 0.
	 */
	private int laststatement = 0;
	/**
	 * Statement number of the latest break message; reset to 0 by each breakpoint event, so a
	 * message that is not a break message leaves it at 0.
	 */
	private int currbpstatement = 0;
	/**
	 * Decorated title image created by this editor; dispose releases it.
	 */
	private Image image;
	/**
	 * A CVMO whose first message has ID 4, or a CVMI whose first message has ID 22, ends the
	 * session display; every other CVMO is handled as a breakpoint, and other event sources are
	 * ignored.
	 */
	public class DebugListener implements IDebugListener {
		IDebugMessage debugMessage;
		public void debugEventOccured(debugEvent event) {
			Object object = event.getSource();
			if (object instanceof CVMO) {
				if (((CVMO) object).getMessage(1).getMessageID() == 4)  {
					// breakpoint says debug session is ended
					debugSessionEnd();
				} else {
					processBreakpoint((CVMO) object);
				}
			} else if (object instanceof CVMI) {
				CVMI reply = (CVMI) object;
				if (reply.getMessage(1).getMessageID() == 22) {
					debugSessionEnd();
				}
			}
		}
	}
	/**
	 * Created with the editor; createPartControl recreates it only if null, and dispose
	 * unregisters it from the debug file.
	 */
	private DebugListener debugListener = new DebugListener();
	/**
	 * Pointer annotation now on screen; positionDebugStatement swaps it for a new one, and
	 * debugSessionEnd removes pointer annotations by their type.
	 */
	private Annotation currentIP = null;
	private static final String CONTEXT_HELP_ID= "com.ca.intertest.lister";
	
	/**
	 * Installs the lister's own document provider before any input arrives, so init can fetch the
	 * document from it.
	 */
	public ListerEditor() {
		super();
		provider = new ListerDocumentProvider();
		setDocumentProvider(provider);
		doGetSelection();
	}
	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		
	    // Adapting to IFile gives null for inputs that are not files; super.init is then skipped
	    // and the editor has no document or debug file.
	    resource = (IResource) input.getAdapter(IFile.class);

		if (resource instanceof IFile) {
			super.init(site, input);
			// super.init has connected the input to the provider, so the document can be fetched
			// here.
			document = provider.getDocument(input);

			Debug debug = Debug.getInstance();
 			debugfile = (debugFile) debug.getResource(resource);

 			// Without a debug file the editor stays a plain read-only listing, with no store,
 			// outline or debug pages.
 			if (debugfile != null) {
				intertest = true;
 				store = debugfile.getStore();
 			}
		}
	}
	@Override
	public void createPartControl(Composite parent) {

		this.setHelpContextId(CONTEXT_HELP_ID);
		// setupEditor must come before super.createPartControl because it sets the source viewer
		// configuration, which the base class uses when it builds the viewer.
		setupEditor();
		super.createPartControl(parent);
		
		if (document != null) {
			// Any later change to the document reruns setupEditor through documentChanged.
			document.addDocumentListener(this);
		}
		getSourceViewer().setEditable (false);
		if (debugListener == null) {
			debugListener = new DebugListener();
		}
		if (debugfile != null) {
			Object obj = debugfile.getParent();
			// The listener is attached only when the debug file's parent is a debugSession, so a
			// lister outside a session gets no breakpoint updates.
			if (obj instanceof debugSession) {
				debugfile.addDebugListener(debugListener);				
			}
		}
	}
	/**
	 * Reuses the debug file's scanner when it is already a COBOL scanner, otherwise builds one
	 * from the store's gt_m_cty value; that one scanner feeds the viewer configuration, the token
	 * scanner and the partitioner.
	 */
	private void createCobolPartControl() {
		IScanSource source = getScansource();
		if (!(source instanceof scanCOBOL)) {
			source = new scanCOBOL(store.getString("gt_m_cty"));
		}

		this.setSourceViewerConfiguration(new CobolSourceViewerConfiguration(getPreferenceStore(), (scanCOBOL) source, outline));
		CobolScanner scanner = new CobolScanner(source);

		CobolPartitioner partitioner = new CobolPartitioner(scanner);
		if(document instanceof IDocumentExtension3) {
			IDocumentExtension3 docExt3= (IDocumentExtension3) document;
			// Each partitioner already registered under either partitioning is disconnected before
			// the new one replaces it, so the old one stops tracking the document.
			IDocumentPartitioner oldpart = docExt3.getDocumentPartitioner("__source_code_partitioning");
			if (oldpart != null) {
				oldpart.disconnect();
			}

			docExt3.setDocumentPartitioner("__source_code_partitioning", partitioner);
			oldpart = docExt3.getDocumentPartitioner("__dflt_position_category");
			if (oldpart != null) {
				oldpart.disconnect();
			}
			docExt3.setDocumentPartitioner("__dflt_position_category", partitioner);            
		} else {
			IDocumentPartitioner oldpart = document.getDocumentPartitioner();
			if (oldpart != null) {
				oldpart.disconnect();
			}
		}
		partitioner.connect(document, false, this);
	}

	/**
	 * Same steps as the COBOL setup, with an assembler scanner built from gt_m_aty when the debug
	 * file's scanner is not an assembler one.
	 */
	private void createAsmPartControl() {
		IScanSource source = getScansource();
		if (!(source instanceof scanASM)) {
			source = new scanASM(store.getString("gt_m_aty"));
		}
		this.setSourceViewerConfiguration(new AsmSourceViewerConfiguration(getPreferenceStore(), (scanASM) source, outline));
		AsmScanner scanner = new AsmScanner(source);

		AsmPartitioner partitioner = new AsmPartitioner(scanner);
		if(document instanceof IDocumentExtension3) {
			IDocumentExtension3 docExt3= (IDocumentExtension3) document;
			IDocumentPartitioner oldpart = docExt3.getDocumentPartitioner("__source_code_partitioning");
			if (oldpart != null) {
				oldpart.disconnect();
			}

			docExt3.setDocumentPartitioner("__source_code_partitioning", partitioner);
			oldpart = docExt3.getDocumentPartitioner("__dflt_position_category");
			if (oldpart != null) {
				oldpart.disconnect();
			}
			docExt3.setDocumentPartitioner("__dflt_position_category", partitioner);            
		} else {
			IDocumentPartitioner oldpart = document.getDocumentPartitioner();
			if (oldpart != null) {
				oldpart.disconnect();
			}
		}
		partitioner.connect(document, false, this);
	}
	/**
	 * Same steps as the COBOL setup for PL/I; a new scanner is built from the store's gt_m_aty
	 * value when the debug file's scanner is not a PL/I one.
	 */
	private void createPLIPartControl() {
		IScanSource source = getScansource();
		if (!(source instanceof scanPLI)) {
			source = new scanPLI(store.getString("gt_m_aty"));
		}
		this.setSourceViewerConfiguration(new PLISourceViewerConfiguration(getPreferenceStore(), (scanPLI) source, outline));
		PLIScanner scanner = new PLIScanner(source);

		PLIPartitioner partitioner = new PLIPartitioner(scanner);
		if(document instanceof IDocumentExtension3) {
			IDocumentExtension3 docExt3= (IDocumentExtension3) document;
			IDocumentPartitioner oldpart = docExt3.getDocumentPartitioner("__source_code_partitioning");
			if (oldpart != null) {
				oldpart.disconnect();
			}

			docExt3.setDocumentPartitioner("__source_code_partitioning", partitioner);
			oldpart = docExt3.getDocumentPartitioner("__dflt_position_category");
			if (oldpart != null) {
				oldpart.disconnect();
			}
			docExt3.setDocumentPartitioner("__dflt_position_category", partitioner);            
		} else {
			IDocumentPartitioner oldpart = document.getDocumentPartitioner();
			if (oldpart != null) {
				oldpart.disconnect();
			}
		}
		partitioner.connect(document, false, this);
	}

	@Override
	protected void createActions() {

		// Clears the inherited shift and quick diff actions, then binds a double click on the
		// vertical ruler to the breakpoint configuration action.
		super.createActions();
		setAction("ShiftRight", null);
		setAction("ShiftLeft", null);
		setAction("QuickDiff.Toggle", null);

	    RulerConfigureBPaction confbpAction = new RulerConfigureBPaction(this, getVerticalRuler());
	    this.setAction("RulerDoubleClick", confbpAction);
	}
	@Override
	protected String[] collectContextMenuPreferencePages() {
		// Limits the context menu's preference pages to the general text editor, annotation and
		// accessibility pages.
		String[] ids= {
				"org.eclipse.ui.preferencePages.GeneralTextEditor", //$NON-NLS-1$
				"org.eclipse.ui.editors.preferencePages.Annotations", //$NON-NLS-1$
				"org.eclipse.ui.editors.preferencePages.Accessibility" //$NON-NLS-1$				
			};

		return ids;
	}
	@Override
	public boolean isEditable() {
		// Together with the input, dirty and save methods below, this keeps the workbench from
		// offering edits or saves for the listing.
		return false;
	}
	@Override
	public boolean isEditorInputModifiable() {
		return false;
	}
	public boolean isPrefQuickDiffAlwaysOn() {
		return false;
	}
	public boolean isOverwriteModeEnabled() {
		return false;
	}
	@Override
	public boolean isEditorInputReadOnly() {
		return true;
	}
	@Override
	@SuppressWarnings("rawtypes")
	public Object getAdapter(Class adapter) {
		// Builds a new page on every request. Outline and breakpoint pages need a debug file; the
		// four data pages need an outline tree; backtrace, calltrace and IProject use the
		// resource's project directly; any other type falls through to the text editor.
		if (adapter.equals(IContentOutlinePage.class)) {
			IEditorInput input = this.getEditorInput();
			if (input instanceof IFileEditorInput && intertest) {
				OutlinePage page = new OutlinePage(provider, this);
				page.setInput(input);
				return page;
			}
		} else if (adapter.equals(BreakpointPage.class)) {
			IResource input = this.getResource();
			if (input != null && intertest) {
				BreakpointPage page = new BreakpointPage(this);
				page.setInput(input);
				return page;
			}
		} else if (adapter.equals(DataViewPage.class)) {
			TreeObject input = this.getTree();
			if (input != null) {
				return new DataViewPage(provider, this, lang);
			}
		} else if (adapter.equals(SessionViewPage.class)) {
			TreeObject input = this.getTree();
			if (input != null) {
				return new SessionViewPage(provider, this, lang);
			}
		} else if (adapter.equals(RegisterViewPage.class)) {
			TreeObject input = this.getTree();
			if (input != null) {
				return new RegisterViewPage(provider, this, lang);
			}
		} else if (adapter.equals(AutoDataViewPage.class)) {
			TreeObject input = this.getTree();
			if (input != null) {
				return new AutoDataViewPage(provider, this, lang);
			}
		} else if (adapter.equals(BacktracePage.class)) {
			return new BacktracePage(resource.getProject());
		} else if (adapter.equals(CalltracePage.class)) {
			return new CalltracePage(resource.getProject());
		} else if (adapter.equals(IProject.class)) {
			return resource.getProject();
		}

		return super.getAdapter(adapter);
	}

	public IDocument getDocument() {
		return document;
	}

	public IResource getResource() {
		return resource;
	}

	@Override
	public IOverviewRuler getOverviewRuler() {
		return super.getOverviewRuler();
	}
	@Override
	public boolean isDirty() {
		return false;
	}
	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}

	@Override
	public boolean isSaveOnCloseNeeded() {
		return false;
	}
	public IScanSource getScansource() {
		return scansource;
	}
	public TreeObject getTree() {
		// Returns null when setupEditor could not build an outline.
		return outline == null ? null : outline.getTree();
	}
	public Outline getOutline() {
		return outline;
	}
	private void processBreakpoint(CVMO cvmo) {
		// A message that is not a BreakMessage leaves statement 0, and positionDebugStatement then
		// moves the pointer only if the cross-reference maps 0 to a line.
		currbpstatement = 0;
		DebugMessage msg = cvmo.getMessage(1);
		if ((Object) msg instanceof BreakMessage) {
			currbpstatement = ((BreakMessage) (Object) msg).getStatement();
		} else if (msg.getMessageID() == 3) {
			processBacktrace(cvmo);
		}
		positionDebugStatement(currbpstatement);
	}
	public int getBPStatement() {
		return currbpstatement;
	}
	private void processBacktrace(CVMO data) {
	}
	public void positionDebugStatement(int stmtNumber) {
		Integer lineNumber = outline.getStatementXref().get(stmtNumber);

		if (lineNumber != null) {
			try {
				final IRegion region= document.getLineInformation(lineNumber - 1);

				final int offset = region.getOffset();
				final int length = region.getLength();

				IAnnotationModel am = provider.getAnnotationModel(this.getEditorInput());
				Position pos = null;
				if (am != null) {
					pos = am.getPosition(currentIP);
				}
				// The old pointer is remembered only while the annotation model still holds it, so
				// a pointer already cleared by debugSessionEnd is not removed again.
				final Annotation oldIP = pos != null ? currentIP : null;
				final Position position = new Position(offset, length);
				// The session's current break text becomes the new pointer annotation's text.
				String text = debugfile.getSession().getBreakText();
				currentIP = new Annotation("com.ca.intertest.lister.pointer", false, text);

				Display display= Display.getDefault();
				if (display != null) {
					// syncExec runs the selection and annotation swap on the UI thread, where SWT
					// widgets must be touched, and blocks the calling thread until it finishes.
					display.syncExec(new Runnable() {
						public void run() {
							ListerEditor.this.selectAndReveal(offset, length);
							if (oldIP != null) {
								am.removeAnnotation(oldIP);
							}
							if (am !=null) {
								am.addAnnotation(currentIP, position);
							}

						}
					});
				}
			} catch (BadLocationException e) {
				Logger.loggit(e);
			}
		}
	}
	/**
	 * Removes every non-persistent annotation of the pointer type on the UI thread and resets the
	 * highlight range; persistent annotations are left in place.
	 */
	private void debugSessionEnd() {
		Display display= Display.getDefault();
		if (display != null) {
			display.syncExec(new Runnable() {
				public void run() {
					IAnnotationModel am = provider.getAnnotationModel(ListerEditor.this.getEditorInput());
					// With no annotation model there is nothing to clear, and the highlight range
					// is left as it is.
					if (am == null) {
						return;
					}
					@SuppressWarnings("unchecked")
					Iterator <Annotation>amit = am.getAnnotationIterator();

					String type = null;
					Annotation annie = null;
					boolean persistent;

					while (amit.hasNext()) {
						annie = amit.next();

						type = annie.getType();
						persistent = annie.isPersistent();

						if (!persistent) {
							if ("com.ca.intertest.lister.pointer".equals(type)) {
								am.removeAnnotation(annie);
							}
						}
					}
					resetHighlightRange();
				}
			});
		}
	}
	public ShowInContext getShowInContext() {
		// Offers the debug file, not the workspace resource, to Show In targets, with no
		// selection.
		ShowInContext context = new ShowInContext(debugfile, null);
		return context;
	}
	@Override
	protected void setTitleImage(Image titleImage) {
		// The decorated image is built once and reused until disposed; the passed image is used
		// only when no decorated image exists, for example when resource is null.
		if (resource != null && (image == null || image.isDisposed()) ) {
			image = new decorator().decorateImage(titleImage, resource);
		}
		if (image != null ) {
			super.setTitleImage(image);			
		} else {
			super.setTitleImage(titleImage);
		}
	}
	public ResourceProperty getStore() {
		return store;
	}
	@Override
	protected void initializeDragAndDrop(ISourceViewer viewer) {
		// Skips the base drag and drop setup and only sets the drag and drop preference default to
		// disabled.
		IPreferenceStore store = getPreferenceStore();
		store.setDefault ("textDragAndDropEnabled", false);
	}
	@Override
	public void dispose() {
		// Unregistering stops the debug file from calling into a closed editor; the decorated
		// image is owned here, so it is disposed here.
		if (debugfile != null) {
			debugfile.removeDebugListener(debugListener);
		}
		if (image != null) {
			image.dispose();
		}
		super.dispose();
	}
	/**
	 * Recomputes part name, image, language, scanner, last statement and outline from the debug
	 * file's store, then installs the language-specific configuration; without a debug file only
	 * the resource name is shown and the image is null.
	 */
	private void setupEditor() {
		String name = resource.getName();
		image = null;
		if (debugfile != null) {
			decorator dec = new decorator();
			name = dec.decorateText("", resource);
			image = dec.decorateImage(null, resource);
			lang = store.getHex("gt_m_lang");
			scansource = debugfile.getScansource();
			laststatement = store.getInt("laststatement");
			if (laststatement == 0) {
				laststatement = store.getInt("records");
			}
			try {
				// On failure the error is logged and outline keeps its previous value (null on
				// first setup), so getTree returns null and the data pages are not offered.
				outline = Outline.getInstance(debugfile);

			} catch (ITException e) {
				Logger.loggit(e);
			}
			// 128 selects PL/I, 16 assembler and 32 COBOL; any other value keeps the default text
			// configuration.
			switch(lang) {
				case 128:
					createPLIPartControl();
					break;
				case 16:
					createAsmPartControl();
					break;
				case 32:
					createCobolPartControl();
					break;
				default:
			}
		}
		this.setPartName(name);
		setTitleImage(image);
	}

	@Override
	protected void handleEditorInputChanged() {
		// Rebuilds settings from the store before the base class reloads the changed input.
		setupEditor();
		super.handleEditorInputChanged();
	}
	/* (non-Javadoc)
	 * @see org.eclipse.jface.text.IDocumentListener#documentAboutToBeChanged(org.eclipse.jface.text.DocumentEvent)
	 */
	public void documentAboutToBeChanged(DocumentEvent event) {
	}
	/* (non-Javadoc)
	 * @see org.eclipse.jface.text.IDocumentListener#documentChanged(org.eclipse.jface.text.DocumentEvent)
	 */
	public void documentChanged(DocumentEvent event) {
		// Every document change reruns the full setup, replacing the viewer configuration and
		// partitioner.
		setupEditor();
	}
}
