/*
 * Builds a CVMI reply holding one SynchSymbolicMessage that links a tested program to its symbolic
 * source. init must resolve a session and its file server before synchronizeFile can use them.
 * synchronizeFile names the program, adding the load module as a prefix when needed. It then
 * refreshes the file straight from a single protsym, or lets a SynchSymbolic runnable on the SWT
 * display thread choose.
 */
package com.ca.intertest.debug;

import com.ca.intertest.common.Logger;
import com.ca.intertest.common.Messages;
import com.ca.intertest.server.FileServer;
import com.ca.intertest.tools.ITException;
import com.ca.intertest.tools.SynchSymbolicMessage;
import com.ca.intertest.tools.SynchronizeMessage;

import org.eclipse.swt.widgets.Display;

public class SynchSymbolic2 {
	static String cacopyright = "Copyright © 2016 Example Corp"; //$NON-NLS-1$
	private SynchronizeMessage message = null;
	private FileServer server = null;
	private debugSession session = null;
	private String loadmodule;
	/**
	 * When false, synchronizeFile returns right after naming the program, with no refresh and no
	 * UI step; the three-argument constructor leaves it true.
	 */
	boolean doRefresh = true;

	/**
	 * Synchronizes source file based on symbolics used in testing process
	 * @param msg SynchronizeMessage to synchronize
	 * @param file relates compiled program segment to source.
	 * @throws ITException
	 */
	public SynchSymbolic2(SynchronizeMessage msg, debugSession session, debugFile file) throws ITException{
		init(msg, session, file);
	}
	
	public SynchSymbolic2(SynchronizeMessage msg, debugSession session, debugFile file, boolean doRefresh) throws ITException{
		this.doRefresh = doRefresh;
		init(msg, session, file);
	}

	public void init(SynchronizeMessage msg, debugSession session, debugFile file) throws ITException{
		this.message = msg;
		// A session registered under the message's session ID wins over the argument, which is
		// only a fallback; having neither throws.
		this.session = Debug.getInstance().getSession(message.getSessionID());
		if (this.session == null) {
			this.session = session;
			if (this.session == null){
				throw new ITException(Messages.SynchSymbolic2_0);
			}
		}
		server = this.session.getFileServer();
		if (server == null){
			throw new ITException(Messages.SynchSymbolic2_1);
		}
		loadmodule = (file==null?null:file.getName());
	}

	/**
	 * Synchronize reference source file.
	 */
	public CVMI synchronizeFile() {
		Logger.loggit(0, String.format(Messages.SynchSymbolic2_2, message.getProgram(), session.getName()));
		SynchSymbolicMessage synchsymbol = new SynchSymbolicMessage();
		try {
			synchsymbol.setSubmessageID((short) 3);
		} catch (ITException e1) {
		}
		CVMI cvmi = new CVMI();
		cvmi.addMessage(synchsymbol);
		String progname = message.getProgram();
		synchsymbol.setProgram(progname);
		if (loadmodule != null){
			// Case is ignored, so load module PAYLIB with program paylib stays as is, while PAYLIB
			// with PROG1 becomes PAYLIB_PROG1 in both the reply and the incoming message.
			if (!progname.equalsIgnoreCase(loadmodule)){
				progname = loadmodule+"_"+progname; //$NON-NLS-1$
				synchsymbol.setProgram(progname);
				message.setProgram(progname);
			}
		}
		if (!doRefresh) return cvmi;
		// Only a single protsym that is exact, or a zero-dated message, skips the prompt: subtype
		// 1 with selection 1 is sent and the file is refreshed from that dataset's date and time.
		if (message.getProtsyms().size() == 1){
			SynchronizeMessage.SynchProtsym prot = message.getProtsyms().get(0);
			if (prot.isExact() || message.isZeroDate()){
				try {
					synchsymbol.setSubmessageID((short) 1);
				} catch (ITException e) {
					Logger.loggit(e);
				}
				synchsymbol.setDDName(prot.getDDName());
				synchsymbol.setDSN(prot.getDSN());
				synchsymbol.setSelection(1);
				synchsymbol.setDate(prot.getDate());
				synchsymbol.setTime(prot.getTime());
				session.refreshFile(progname, prot.getDSN(), true, false, true, prot.getDate(), prot.getTime(), "SynchSymbolic2"); //$NON-NLS-1$
				return cvmi;
			}
		}
		Display display = Display.getDefault();
		if (display != null) {
			SynchSymbolic synch = new SynchSymbolic(session, synchsymbol, message);
			// syncExec blocks until the runnable has finished on the UI thread, so getFile runs
			// after it.
			display.syncExec(synch);
			synch.getFile();
		}
		return cvmi;
	}

}
