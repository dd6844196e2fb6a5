/*
 * Resets execution counts for the source shown in a lister editor, as a ruler context action.
 * update must run before run. It enables the action only when the editor's session is at a
 * breakpoint and its file collects execution counts, and it stores the editor's resource, which
 * run uses to find the session and file. run notifies the file's listeners of the reset, then asks
 * the debug back end to reset the counts. This goes through the session when there is no talker,
 * or else through a message round trip that notifies listeners again for each reply with message
 * ID 18.
 */
package com.ca.intertest.ui.actions;

import com.ca.intertest.common.Logger;
import com.ca.intertest.common.Messages;
import com.ca.intertest.debug.CVMI;
import com.ca.intertest.debug.CVMO;
import com.ca.intertest.debug.Debug;
import com.ca.intertest.debug.DebugTalker;
import com.ca.intertest.debug.ExecutionCountsMessage;
import com.ca.intertest.debug.debugFile;
import com.ca.intertest.debug.debugSession;
import com.ca.intertest.tools.DebugMessage;
import com.ca.intertest.tools.ITException;
import com.ca.intertest.ui.lister.ListerEditor;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.jface.text.source.IVerticalRulerInfo;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.IUpdate;

public class CountsResetAction extends Action implements IUpdate 
{
	static String cacopyright = "Copyright \u00a9 2016 Example Corp"; 
	private ListerEditor lister = null;
	/**
	 * Only exposed through getVRuler; update and run do not read it.
	 */
	private IVerticalRuler vRuler = null;
	/**
	 * Set by update from the lister; run uses the value from the last update call.
	 */
	private IResource resource = null;
	
	/**
	 * Constructor of CountsResetAction.
	 */
	public CountsResetAction() {
		super();
	}
	
	/**
	 * Constructor of CountsResetAction.
	 * @param text
	 */
	public CountsResetAction(String text) {
		super(text);
	}
	
	/**
	 * Constructor of CountsResetAction with an image.
	 * @param text
	 * @param image
	 */
	public CountsResetAction(String text, ImageDescriptor image) {
		super(text, image);
	}
	
	/**
	 * Constructor of CountsResetAction with a style.
	 * @param text 
	 * @param style
	 */
	public CountsResetAction(String text, int style) {
		super(text, style);
	}
	
	/**
	 * Constructor of CountsResetAction.
	 * @param editor
	 * @param rulerInfo
	 */
	public CountsResetAction(ITextEditor editor, IVerticalRulerInfo rulerInfo) {
		super();
		// An editor that is not a ListerEditor leaves lister null, so update keeps the action
		// disabled.
		if (editor instanceof ListerEditor) lister = (ListerEditor)editor;
		if (rulerInfo instanceof IVerticalRuler) vRuler = (IVerticalRuler)rulerInfo;
		setText(Messages.CountsResetAction_0);
		setToolTipText(Messages.CountsResetAction_1);
	}
	
	/**
	 * Returns lister.
	 * @return 
	 */
	public ListerEditor getLister() {
		return lister;
	}
	
	/**
	 * Returns vRuler.
	 * @return 
	 */
	public IVerticalRuler getVRuler() {
		return vRuler;
	}

	/**
	 * Updates the enablement of this action.
	 * @see update from IUpdate.
	 */
	public void update() {
		if (lister == null) {
			this.setEnabled(false);
			return;
		}
		resource = lister.getResource();
		debugSession session = Debug.getInstance().getSession(resource);
		if (session.isAtBreakpoint()) {
			if (session.isCICS()) {
				this.setEnabled(session.getFile(resource).isExecutionCount());
			} else {
				this.setEnabled(session.getFile(resource).isExecutionCount());
			}
		} else {
			this.setEnabled(false);
		}
	}
	
	/**
	 * Attempts to run this Action
	 * @see run from Action.
	 */
	public void run() {
		debugSession dSession = Debug.getInstance().getSession(resource);
		debugFile dFile = dSession.getFile(resource);
		String action  = Messages.CountsResetAction_2;
		// This event carries the reset message text as its new value; it is fired now and fired
		// again for each matching reply.
		PropertyChangeEvent pcEvent = new PropertyChangeEvent(dFile, "execution_count", null, action);
		dFile.firePropertyChangeListeners(pcEvent);
		if(dSession.isDebugging() && dFile.isExecutionCount()) {
			DebugTalker debugTalker = dSession.getTalker();
			// Without a talker only CICS sessions get a reset, via addExecutionCount with
			// submessage 4; all others return after the local notification.
			if(debugTalker == null) {
				try {
					if (dSession.isCICS()) dSession.addExecutionCount(dFile, true, (short) 4);
				} catch (Exception e) {
					Logger.loggit(e);
				}
				return;
			}	
			ExecutionCountsMessage resetDebugMessage = new ExecutionCountsMessage(dFile);
			try {
				// A failure to set the submessage ID is only logged, and the message is still
				// sent.
				resetDebugMessage.setSubmessageID((short) 4);		
			} catch (ITException e) {
				Logger.loggit(e);
			}
			CVMI cvmi = new CVMI();
			cvmi.addMessage(resetDebugMessage);
			CVMO cvmo;
			try {
				cvmo = debugTalker.process(cvmi);
				DebugMessage[] dMsgs = cvmo.getMessages();
				for (DebugMessage dMsg : dMsgs) {
					// Only replies with message ID 18 notify listeners again; other replies are
					// ignored.
					if(dMsg.getMessageID() == 18) {
						dFile.firePropertyChangeListeners(pcEvent);
					} 
				} 
			} catch (Exception e) {
				Logger.loggit(e);
			}
		}
	}
}
