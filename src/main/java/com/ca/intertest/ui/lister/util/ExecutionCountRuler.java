package com.ca.intertest.ui.lister.util;

import com.ca.intertest.common.Logger;
import com.ca.intertest.common.Messages;
import com.ca.intertest.common.Outline;
import com.ca.intertest.debug.CVMI;
import com.ca.intertest.debug.CVMO;
import com.ca.intertest.debug.Debug;
import com.ca.intertest.debug.DebugTalker;
import com.ca.intertest.debug.ExecutionCountsMessage;
import com.ca.intertest.debug.IDebugListener;
import com.ca.intertest.debug.debugEvent;
import com.ca.intertest.debug.debugFile;
import com.ca.intertest.debug.debugSession;
import com.ca.intertest.tools.DebugMessage;
import com.ca.intertest.tools.GetCountsMessage;
import com.ca.intertest.tools.ITException;
import com.ca.intertest.tools.Statement;
import com.ca.intertest.tools.StatementType;
import com.ca.intertest.ui.lister.ListerEditor;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.text.source.AbstractRulerColumn;
import org.eclipse.jface.text.source.CompositeRuler;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.IElementStateListener;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.rulers.IContributedRulerColumn;
import org.eclipse.ui.texteditor.rulers.RulerColumnDescriptor;

/**
 * A custom ruler column that is designed to display Automatic Execution Counts
 * next to VERB statements in the Lister view.
 * 
 */
public class ExecutionCountRuler extends AbstractRulerColumn implements
		IPropertyChangeListener, IContributedRulerColumn, IPartListener2, IElementStateListener {

	/**
	 * Reacts to traffic on the debugged file: an end of task or end of session resets every count
	 * to zero, and any other response refreshes the counts while they are switched on.
	 */
	public class CountsDebugListener implements IDebugListener {
		@Override
		public void debugEventOccured(debugEvent event) {
			// event.getSource() is either a CVMO or a CVMI object

			Object eventObject = event.getSource();

			// A CVMO holding an end-of-task message resets the counts; any other CVMO triggers a
			// fresh counts request when counts are on.
			if (eventObject instanceof CVMO) {
				if (endOfTask((CVMO) eventObject)) {
					resetCounts();
				} else {
					boolean countsOn = dfile.isExecutionCount();
					if (countsOn) {
						getCounts();
					}
				}
			} else if (eventObject instanceof CVMI) {
				// For a CVMI only the end-of-session flag matters; other inbound messages are
				// ignored here.
				CVMI cvmi = (CVMI) eventObject;
				if (endOfSession(cvmi)) {
					resetCounts();
				}
			}
		}
	}

	/** Copyright String */
	static String cacopyright = "Copyright (c) 2016 Example Corp"; //$NON-NLS-1$

	/** RulerColumnDescriptor for this ruler column */
	private RulerColumnDescriptor rcd = null;

	/**
	 * The ListerEditor with which we are associated. The ListerEditor contains
	 * the document.
	 */
	private ListerEditor listerEditor = null;

	/** The background color in the ruler. */
	private Color backGround = null;

	/** The text color. */
	private Color numbers;

	/**
	 * A hashtable of the counts which have now been returned.
	 */
	private final HashMap<Integer, String> countsTable = new HashMap<Integer, String>();

	/**
	 * A hashtable which maps line numbers to VERB statements, to be used
	 * against the counts hashtable. Needs to be reinitialized if the content of
	 * the file is changed.
	 */
	private HashMap<Integer, Integer> verbTable = null;
	/**
	 * Sentinel start values so the first VERB or LABEL found replaces both bounds; with no such
	 * statements the range stays empty and nothing is coloured or labelled.
	 */
	private int firstLine = 99999;
	private int lastLine = 0;

	/**
	 * A string of zeros as long as the number of digits, used to measure the
	 * ruler width.
	 */
	private String count;

	/** Number of digits needed to display the counts. Begins at 1. */
	private int digits = 1;

	/** The session being debugged. */
	private debugSession dsess = null;

	/** The debugged file. It might be in a different session. */
	private debugFile dfile = null;

	/**
	 * The debug listener which listens for messages from the agent to which we
	 * are connected.
	 */
	private CountsDebugListener dbugListener = null;

	/**
	 * Used to initialize the countsTable. 0 means that no counts are known to
	 * be on, so display zeroes. "!" means that there was an error while
	 * processing the ExecutionCounts message, so use the alternate
	 * initialization string.
	 */
	private String initChar = "0";

	/**
	 * The default initializer for our ruler.
	 */
	public ExecutionCountRuler() {
		// nothing to do here.
	}

	/***
	 * Looks up the debugged file for the editor's resource, loads the verb and
	 * counts tables and registers this ruler as a part listener, so that counts
	 * are refreshed when the page is brought to the top.
	 */
	public void columnCreated() {
		// The ruler only works for resources that are being debugged; with no debugFile none of
		// the tables are loaded and no part listener is added.
		final Debug dbug = Debug.getInstance();
		this.dfile = (debugFile) dbug.getResource(this.listerEditor.getResource());

		if (this.dfile == null) {
			return;
		}

		this.dsess = this.dfile.getSession();

		// Determine where VERBs occur and load the verbTable
		loadVerbTable();

		// Assign initial renderings to all of the statements.
		initializeCountsTable();

		// register to listen for part actions including brought to top events.
		this.listerEditor.getSite().getPage().addPartListener(this);
	}

	/**
	 * Sets up an instance of ExecutionCountRuler.
	 */
	public Control createControl(final CompositeRuler parentRuler,
			final Composite parentControl) {
		// The control must exist before computeWidth, because the GC used for measuring is created
		// on it.
		super.createControl(parentRuler, parentControl);

		// the background color should be a brighter yellow
		this.backGround = new Color(parentRuler.getControl().getDisplay(), 255, 255, 185);
		this.numbers = parentRuler.getControl().getDisplay()
				.getSystemColor(SWT.COLOR_DARK_RED);

		computeWidth();

		// establish the debug listener -- register the dbugListener
		this.dbugListener = new CountsDebugListener();

		// dfile is set in columnCreated and may still be null here; then no listeners are attached
		// and no counts are requested.
		if (this.dfile != null) {
			this.dfile.addDebugListener(this.dbugListener);

			// Register to listen for Execution Counts property changes.
			// In other words, if the user hits the Start or Reset button,
			// this class needs to be notified.

			this.dfile.addPropertyChangeListener(this);

			final boolean countsOn = this.dfile.isExecutionCount();
			if (countsOn) {
				getCounts();
			}
		}

		// register to get modifications to buffer -- if the content is
		// replaced, the line sensitive table is re-done.
		this.listerEditor.getDocumentProvider().addElementStateListener(this);

		// The element state listener is added even without a dfile, and elementContentReplaced
		// then ignores the replaced content.
		return getControl();
	}

	/**
	 * Loads the verbTable. If there is more than one statement on a line, this
	 * may be a problem. Uses the "line" rather than last line, since this is
	 * what the count is returned with.
	 */
	protected void loadVerbTable() {
		Statement[] stmtTree;
		try {
			// A failed outline lookup is logged and treated as an empty statement list, which
			// leaves the ruler range empty.
			stmtTree = Outline.getInstance(this.dfile).getStmtTree().getChildren(null);
		} catch (final ITException e) {
			Logger.loggit(e);
			stmtTree = new Statement[0];
		}
		// Bounds are reset on every reload so stale ranges from earlier content do not survive.
		this.firstLine = 99999;
		this.lastLine = 0;
		if (this.verbTable == null) {
			this.verbTable = new HashMap<Integer, Integer>(stmtTree.length);
		} else {
			this.verbTable.clear();
		}
		for (final Statement stmt : stmtTree) {
			if (stmt.getType().equals(StatementType.VERB)
					|| stmt.getType().equals(StatementType.LABEL)) {
				final int firstLineInt = stmt.getLine();
				if (firstLineInt < this.firstLine) {
					this.firstLine = firstLineInt;
				}

				final int lastLineInt = stmt.getLastline();
				if (lastLineInt > this.lastLine) {
					this.lastLine = lastLineInt;
				}

				// Keys are 0-based ruler lines, for example source line 12 becomes key 11. A
				// second statement on the same line replaces the first.
				this.verbTable.put(Integer.valueOf(firstLineInt - 1), stmt.getStatement());
			}
		}

		// need to subtract 1 from first and last line since the ruler's
		// line is a 0-based entity.
		this.firstLine--;
		// After the decrement, an empty table leaves firstLine 99998 and lastLine -1, so no line
		// falls inside the range.
		this.lastLine--;
	}

	/**
	 * The keys of the verbTable are line numbers which correspond to a position
	 * of a countTable.
	 */
	protected void initializeCountsTable() {
		// countsTable is keyed by statement number, not line, because the counts reply uses the
		// same statement keys. verbTable must already be loaded.
		this.countsTable.clear();
		final Iterator<Integer> it = this.verbTable.keySet().iterator();
		while (it.hasNext()) {
			final Integer line = it.next();
			final Integer stmt = this.verbTable.get(line);
			this.countsTable.put(stmt, this.initChar);
		}
	}

	/**
	 * Remember to dispose of any resources we may have allocated.
	 */
	public void columnRemoved() {
		// backGround was created here and is owned by this ruler; numbers comes from
		// getSystemColor and is shared, so it is not disposed.
		this.backGround.dispose();
		if (this.dfile != null) {
			this.dfile.removeDebugListener(this.dbugListener);
			this.dfile.removePropertyChangeListener(this);
		}
		this.listerEditor.getSite().getPage().removePartListener(this);
		final IDocumentProvider provider = this.listerEditor.getDocumentProvider();
		if (provider != null) {
			provider.removeElementStateListener(this);
		}
	}

	/**
	 * @return the rcd
	 */
	public RulerColumnDescriptor getDescriptor() {
		if (this.rcd == null) {
			return null;
		} else {
			return this.rcd;
		}
	}

	public ITextEditor getEditor() {
		if (this.listerEditor == null) {
			return null;
		} else {
			return this.listerEditor;
		}
	}

	public void setDescriptor(final RulerColumnDescriptor descriptor) {
		this.rcd = descriptor;

	}

	public void setEditor(final ITextEditor editor) {
		// only a ListerEditor is accepted
		if (editor instanceof ListerEditor) {
			this.listerEditor = (ListerEditor) editor;
		}
	}

	/**
	 * We are better off using our own background color.
	 * 
	 */
	@Override
	protected Color computeBackground(final int line) {

		// Only lines between the first and last VERB or LABEL statement get the highlight colour,
		// even lines that hold no statement.
		if ((line >= this.firstLine) && (line <= this.lastLine)) {
			return this.backGround;
		}

		return getDefaultBackground();
	}

	/*
	 * The text to display in the left "ruler" in the Lister View. The
	 * countsTable and the verbTable need to be set up.
	 * 
	 * @see
	 * org.eclipse.jface.text.source.AbstractRulerColumn#computeText(int)
	 */
	@Override
	protected String computeText(final int line) {

		// Two lookups are made: the line gives a statement number, and the statement number gives
		// the displayed text.
		if ((line >= this.firstLine) && (line <= this.lastLine)) {
			final Integer stmt = this.verbTable.get(Integer.valueOf(line));

			// if there is no statement on this line, nothing is displayed.
			return stmt == null ? null : this.countsTable.get(stmt);

		} else {
			// outside the range of statements, punt.
			return null;
		}

	}

	/**
	 * The typeface color to be used for the text displayed in the ruler.
	 */
	@Override
	protected Color computeForeground(final int line) {

		if ((line >= this.firstLine) && (line <= this.lastLine)) {
			// it is always the same...
			return this.numbers;
		} else {
			return super.computeForeground(line);
		}

	}

	/**
	 * Sets the ruler width to fit as many digits as the decimal length of the
	 * digits value.
	 */
	private void computeWidth() {

		final GC gc = new GC(getControl());
		try {
			// The width fits as many zeros as digits has decimal places. For example, digits 250
			// gives "000", and the ruler is as wide as that text plus 4 pixels.
			final char[] digs = new char[String.valueOf(this.digits).trim().length()];
			Arrays.fill(digs, '0');
			this.count = new String(digs);
			final Point p = gc.stringExtent(this.count);
			setWidth(p.x + 4);
		} finally {
			gc.dispose();
		}
	}

	/**
	 * Gets the Execution Counts and triggers updating of the countsTable and
	 * diplay.
	 */
	private void getCounts() {
		// When counts are off, the ruler resets to zeros instead of querying the agent.
		if (!this.dfile.isExecutionCount()) {

			// counts are not on, so don't get them.
			// no need to send any messages.
			resetCounts();
			return;
		}

		// With no talker there is nobody to ask, so the current display is kept.
		final DebugTalker debugTalker = this.dsess.getTalker();
		if (debugTalker == null) {
			return;
		}

		final ExecutionCountsMessage ecMsg = new ExecutionCountsMessage(this.dfile);

		final CVMI cvmi = new CVMI();
		try {
			// The request must carry submessage 3 and a blank four-character terminal id; a
			// failure to set them is logged and the request is still sent.
			ecMsg.setSubmessageID((short) 3);
			ecMsg.setTermId("    ");
		} catch (final ITException e1) {
			Logger.loggit(e1);
		}
		cvmi.addMessage(ecMsg);
		try {

			/*
			 * This call returns the response messages.
			 */
			CVMO cvmo;
			cvmo = debugTalker.process(cvmi);
			// handle the response
			for (final DebugMessage dMsg : cvmo.getMessages()) {
				// Only replies with message id 38 are treated as counts replies, so they are cast
				// to GetCountsMessage.
				if (dMsg.getMessageID() == 38) {
					final GetCountsMessage countMsg = (GetCountsMessage) dMsg;
					final int result = countMsg.getResultCode();
					// Return codes 0 and 4 mean the counts were returned.
					// Any other return code sets the countsTable to "!"
					// for all lines.
					if (result == 4 || result == 0) {
						// Only positive counts overwrite entries, so the remaining lines keep
						// their previous text.
						updateCountsTable(countMsg.getCountsTable());
						this.digits = countMsg.getMaxCount();
					} else {
						// initChar is left as "!" until a reset sets it back to "0", so later
						// reinitializations also show "!".
						this.initChar = "!";
						this.digits = 1;
						initializeCountsTable();
					}

					// refresh the GUI using a runnable on the display thread.
					final int rulerWidth = this.digits;
					final Display display = getControl().getDisplay();
					// syncExec blocks the caller until the redraw on the UI thread has finished,
					// and the GC needs that thread.
					display.syncExec(new Runnable() {
						public void run() {
							ExecutionCountRuler.this.digits = rulerWidth;
							computeWidth();
							redraw();
						}
					});
				}
			}
		} catch (final Exception e) {
			Logger.loggit(e);
		}
	}

	/*
	 * Interface IPropertyChangeListener From
	 * org.eclipse.jface.util.IPropertyChangeListener
	 * 
	 * the debugFile object is responsible for firing this event
	 * 
	 * 
	 * @see org.eclipse.jface.util.IPropertyChangeListener#propertyChange(org.
	 * eclipse.jface.util.PropertyChangeEvent)
	 */
	public void propertyChange(final PropertyChangeEvent event) {
		// events whose source is not a debugFile are ignored.

		final Object eventSource = event.getSource();
		debugFile eventFile = null;

		if (eventSource instanceof debugFile) {

			eventFile = (debugFile) eventSource;

			// Only changes to the "execution_count" property concern this ruler.
			if (!"execution_count".equals(event.getProperty())) {
				return;
			}

			// see if the event is for our dfile.
			if (this.dfile.equals(eventFile)) {
				final String newvalue = event.getNewValue().toString();

				// A reset is signalled by the new value
				// Messages.CountsResetAction_2.

				if (Messages.CountsResetAction_2.equals(newvalue)) {
					// A reset redraws zeros without asking the agent; any other new value fetches
					// fresh counts.
					final Display display = this.listerEditor.getSite().getShell().getDisplay();
					display.syncExec(new Runnable() {
						public void run() {
							ExecutionCountRuler.this.initChar = "0";
							initializeCountsTable();
							redraw();
						}
					});
					return;
				} else {
					getCounts();
					return;
				}
			}
		}
	}

	/*
	 * Detaches the debug and property listeners from the debugged file.
	 */
	public void dispose() {
		if (this.dfile != null) {
			this.dfile.removeDebugListener(this.dbugListener);
			this.dfile.removePropertyChangeListener(this);
		}
		super.dispose();
	}

	/**
	 * Establishes a zero-based countsTable, whose values are viewable in the
	 * ruler widget. Causes a re-draw of the GUI environment.
	 */
	private void resetCounts() {
		this.initChar = "0";
		initializeCountsTable();

		// refresh the GUI using a runnable on the display thread.
		final Display display = getControl().getDisplay();
		// The width is recomputed with the current digits value, which a reset leaves unchanged.
		display.syncExec(new Runnable() {
			public void run() {
				computeWidth();
				redraw();
			}
		});
	}

	/**
	 * Updates the countsTable values but only if some positive count value is
	 * present.
	 * 
	 * @param msgCountsTable
	 */
	protected void updateCountsTable(final HashMap<Integer, Integer> msgCountsTable) {

		// for each item in the msgCountsTable, update this ruler's countTable
		// with a positive count value from the message table.

		for (final Map.Entry<Integer, Integer> item : msgCountsTable.entrySet()) {

			final Integer count = item.getValue();
			if (count.intValue() > 0) {
				this.countsTable.put(item.getKey(), count.toString());
			}
		}

	}

	/**
	 * Indicates whether an end of Task message is present.
	 * 
	 * @param cvmo
	 * @return true if the task is ended.
	 */
	protected boolean endOfTask(final CVMO cvmo) {
		// The whole array is scanned with no early exit; any message with id 4 marks the end of
		// the task.
		boolean isEnd = false;

		// find our flag.
		final DebugMessage[] debugMessages = cvmo.getMessages();
		for (int i = 0; i < debugMessages.length; i++) {
			final int msgId = debugMessages[i].getMessageID();
			if (msgId == 4) {
				isEnd = true;
			}
		}
		return isEnd;

	}

	/**
	 * Indicates whether an end of session message is present.
	 * 
	 * @param cvmi
	 * @return true if the session is ended.
	 */
	protected boolean endOfSession(final CVMI cvmi) {
		boolean isEnd = false;

		// find our flag.
		final DebugMessage[] debugMessages = cvmi.getMessages();
		for (int i = 0; i < debugMessages.length; i++) {
			final int msgId = debugMessages[i].getMessageID();
			// Message id 22 marks the end of the session.
			if (msgId == 22) {
				isEnd = true;
			}
		}
		return isEnd;

	}

	/*
	 * PartActivated Notifies this listener that the given part has been
	 * activated.
	 */
	public void partActivated(final IWorkbenchPartReference partRef) {
		// don't take any action when a part is activated
		return;
	}

	/*
	 * The part gets brought to the top when the user selects another tab from
	 * the editor space.
	 */
	public void partBroughtToTop(final IWorkbenchPartReference partRef) {

		// if the partReference refers to this editor's part, 
		// we want to make sure counts are displayed
		final IWorkbenchPart thisPart = partRef.getPart(false);
		// The part is fetched with getPart(false) so no unrestored part is created just to compare
		// it.
		final IWorkbenchPart listerPart = this.listerEditor.getSite().getPart();

		if (thisPart == null) {
			return;
		}

		if (listerPart == null) {
			return;
		}

		// Counts are refreshed only when this editor's own tab comes to the top and counts are on.
		if (thisPart.equals(listerPart)) {
			final boolean countsOn = this.dfile.isExecutionCount();
			if (countsOn) {
				getCounts();
			}
			return;
		}
		
		return;

	}

	/*
	 * PartClosed Notifies this listener that the given part has been closed.
	 */
	public void partClosed(final IWorkbenchPartReference partRef) {
		return;
	}

	/*
	 * PartDeactivated Notifies this listener that the given part has been
	 * deactivated.
	 */
	public void partDeactivated(final IWorkbenchPartReference partRef) {
		return;
	}

	/*
	 * PartHidden Notifies this listener that the given part is hidden.
	 */
	public void partHidden(final IWorkbenchPartReference ref) {
		return;
	}

	/*
	 * PartInputChanged Notifies this listener that the given part has a new
	 * input.
	 */
	public void partInputChanged(final IWorkbenchPartReference partRef) {

	}

	/*
	 * PartOpened Notifies this listener that the given part has been opened.
	 */
	public void partOpened(final IWorkbenchPartReference partRef) {
		return;
	}

	/*
	 * PartVisible Notifies this listener that the given part has become
	 * visible.
	 */
	public void partVisible(final IWorkbenchPartReference partRef) {
		// do nothing
		return;
	}

	public void elementContentAboutToBeReplaced(final Object element) {
		// do nothing
	}

	/**
	 * If the replaced content belongs to our debugged file, re-load the
	 * verbTable and reset the counts.
	 * 
	 * @param element
	 *            the object that got changed, replaced, whatever.
	 */
	public void elementContentReplaced(final Object element) {
		Object obj;
		obj = element;

		// Only file editor inputs can be matched against the debugged file's location.
		if (!(obj instanceof FileEditorInput) || this.dfile == null) {
			return;
		}

		// from the editor input, get the IFile object, then the raw
		// location
		IPath newPath;
		newPath = ((FileEditorInput) element).getFile().getRawLocation();

		// get the path of our dfile.
		IPath oldPath;
		oldPath = this.dfile.getResource().getRawLocation();

		// The match is by raw location, so only replaced content of the debugged file reloads the
		// table and zeros the counts.
		if (newPath.equals(oldPath)) {
			// this is for us.
			loadVerbTable();
			resetCounts();
			return;
		}
		// if not for us, be sure to ignore it.
	}

	public void elementDeleted(final Object element) {
		// do nothing
	}

	public void elementDirtyStateChanged(final Object element, final boolean isDirty) {
		// do nothing
	}

	public void elementMoved(final Object originalElement, final Object movedElement) {
		// do nothing
	}
}
