package com.ca.intertest.debug;

import com.ca.intertest.attributes.Attribute;
import com.ca.intertest.common.IConstants;
import com.ca.intertest.common.Logger;
import com.ca.intertest.common.Messages;
import com.ca.intertest.common.ResourceProperty;
import com.ca.intertest.server.Connection;
import com.ca.intertest.server.ServerElement;
import com.ca.intertest.server.ServiceConnection;
import com.ca.intertest.tools.BackStepMessage;
import com.ca.intertest.tools.BreakMessage;
import com.ca.intertest.tools.DebugMessage;
import com.ca.intertest.tools.EndTaskMessage;
import com.ca.intertest.tools.ExecuteMessage;
import com.ca.intertest.tools.HexUtil;
import com.ca.intertest.tools.IStatusMessage;
import com.ca.intertest.tools.ITException;
import com.ca.intertest.tools.MoreMessage;
import com.ca.intertest.tools.SynchSymbolicMessage;
import com.ca.intertest.tools.SynchronizeMessage;
import com.ca.intertest.tools.TerminateProgramMessage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.util.Formatter;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.part.IShowInTarget;
import org.eclipse.ui.part.ShowInContext;

public class DebugTalker implements Runnable {
	static final String cacopyright = "Copyright (c) 2016 Example Vendor";
	private static final int TIMEOUT = 1000;
	private Socket client;
	private boolean more = true;
	private final InputStream inReader;
	private final OutputStream outWriter;
	private debugSession session = null;
	private debugFile debugfile;
	private debugFile prior_debugfile;
	private BreakMessage breakmessage;
	private BreakpointMarker bpmarker;
	private boolean waiting = true;
	private CVMO breakpointCVMO;
	private static final Debug debug = Debug.getInstance();
	private boolean goodbyeSent = false;
	private String connectionID = Messages.DebugTalker_0;
	private boolean initialMessage = false;
	
	final int count = 0;
	final int error = 0;
	boolean displayWindow = true;
	
//===============================================================
	DebugTalker(Socket client, CVMO cvmo, String connectionID) throws IOException {
		this.client = client;
		this.connectionID = connectionID;
		initialMessage = cvmo != null;
		breakpointCVMO = cvmo;
		
		Logger.logPacket(this, DebugTalker.class, new Throwable(), connectionID);
		
		try {
			inReader = client.getInputStream();
			outWriter = client.getOutputStream();
		} catch (IOException e) {
			// If these fail, the debug session cannot continue
			Logger.loggit(32, String.format(Messages.DebugTalker_4, HexUtil.getErrorText(e)));
			throw e;
		}
	
	}
 
//===============================================================
	/**
	 * When a socket connection is established, the first read may fail due to a timeout. If this happens then we wait until
	 * this thread is next invoked to check again.
	 */
	private void readFirstPacket() {

		try {
			// Cleared before reading so isActive and run do not treat this talker as idle while
			// the read is in progress; a timeout sets it again.
			setWaiting(false);  // Make sure that polling operations in run() know whats going on 

			// Show the STOP RUN dialog unless it is suppressed below
			displayWindow = true;

			breakpointCVMO = ReadIn();
			// Error Check  - check for errors
			if (breakpointCVMO != null) {
				Connection.processStatusMessages(null, breakpointCVMO);

				// Removes the one second poll timeout once a full reply has arrived, so later
				// reads in processExecute block until the server answers.
				if (client.getSoTimeout() != 0)
					client.setSoTimeout(0);

				bpmarker = null;

				Display d = Display.getDefault();

				DebugMessage[] messages = breakpointCVMO.getMessages();
				for (int count = 0; count < messages.length; ++count) {
					DebugMessage msg = messages[count];
					switch (msg.getMessageID()) {
					case 1:
						breakmessage = (BreakMessage) msg;
						setupSession(breakmessage.getSessionID());
						if (session != null) {
							boolean neverstopped = true;
							// A batch STOP RUN (submessage 6) before any monitored program was
							// entered suppresses the STOP RUN dialog.
							if (session.isBatch()) {
								for (debugFile item : session.getMonitored(true)) {
									if (item.isEntered()) {
										neverstopped = false;
										break;
									}
								}
								if (neverstopped && breakmessage.getSubmessageID() == 6) {
									displayWindow = false;
								}
							}
							
							Logger.loggit(Status.OK, String.format(Messages.DebugTalker_33, session.getName(), breakmessage
									.getText()));

							session.setTalker(this);
							debugEvent event = new debugEvent(breakpointCVMO, this);

							// This is the active debug file entry for this interaction
							String progid = breakmessage.getProgram() + ".intertest"; //$NON-NLS-1$
							debugfile = getFile(progid, true, false, breakmessage.getDate(), breakmessage.getTime(),
									breakmessage.getDSName(), breakmessage.getLongText());
							
							// Clear the memory update password
							session.setMemoryUpdatePassword("");

							if (debugfile != null) {
							boolean stop = true;
							if (session.isBatch()) {
								
								if (!debugfile.isEntered()) {
									// This is the first time that we are entering this program
									// Check for initial breakpoint
									if (!session.isFirstModule() && (breakmessage.getSubmessageID() == 1
										|| breakmessage.getSubmessageID() == 4)) {
										stop = debugfile.hasInitialBreakpoint();
									}
									
									// Mark file as entered 
									debugfile.setEntered(true);
									session.addBreakpoints(debugfile);
									session.post(null);
								} else {
									// Program already entered: stop only if an initial breakpoint is set
									if (breakmessage.getSubmessageID() == 4 && breakmessage.getBreakpointID() == 128) {
										stop = debugfile.hasInitialBreakpoint();
									}
								}
							} else {
								debugfile.setEntered(true);
							}

								switch (breakmessage.getType()) {
								case 2:
								case 3:
									long ID = breakmessage.getBreakpointID();
									if (ID != 0) {
										bpmarker = debugfile.getBreakpointMarkerbyID(ID);
										if (bpmarker != null) {
											String text = bpmarker.getAttribute(IMarker.MESSAGE, "");
											if (text.length() > 0) {
												breakmessage.setText(text);
											}
										}
									}
									break;
								case 4:
									if (session.isBatch()) {
										String text = breakmessage.getLongText();
										if (text.equals(BreakMessage.names[4])) {
											breakmessage.setText(BreakMessage.names[1]);
										}
									}
									break;
								}
								
								// When the break is not a stop, an execute message with ID 10
								// resumes the program at the same statement without involving the
								// user.
								if (stop) {
									// Open the debug view and the program on the UI thread
									if (d != null) {
										d.syncExec(new Runnable() { 
											public void run() { 
												// Get the active shell and bring it to the front
												IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
												
												// Make sure that shell is not minimized before forcing active
												Shell shell = window.getShell();
												shell.setMinimized(false);
												shell.forceActive();
												shell.forceFocus();

												// Display a popup error dialog if it is STOP RUN
												if (breakmessage != null && breakmessage.getSubmessageID() == 6
														&& displayWindow) {
													Status status = new Status(Status.ERROR,
															"com.ca.intertest", 32, Messages.DebugTalker_7, null); //$NON-NLS-1$
													ErrorDialog.openError(window.getShell(), Messages.DebugTalker_8, breakmessage.getText(), status);
												}

												try {
													IWorkbenchPage page = window.getActivePage();
													page.showView("com.ca.intertest.ui.views.debug"); //$NON-NLS-1$
													
													// Display the program at the break location
													if (debugfile != null) {
														page
																.openEditor(new FileEditorInput((IFile) debugfile.getResource()),
																"com.ca.intertest.ui.lister"); //$NON-NLS-1$
													} else {
														MessageDialog.openError(Display.getDefault().getActiveShell(),
																Messages.DebugTalker_9, String.format(Messages.DebugTalker_10,
																		breakmessage.getProgram()));
													}

												} catch (PartInitException e1) { }  // End of try
											} });
									}
									// Fire breakmessage
									session.fireDebugMessageListeners(event);
									debugfile.fireDebugMessageListeners(event);

								} else {
									ExecuteMessage message = new ExecuteMessage();
									message.setMessageID((short) 10);
									message.setProgram(breakmessage.getProgram());
									message.setStatement(breakmessage.getStatement());
									processExecute(message);
								}
							} else
								session.fireDebugMessageListeners(event);
						} else {
							Logger.loggit(8, Messages.DebugTalker_11);
						}

						// log the final data
						Logger.logPacket(this, DebugTalker.class, new Throwable(), connectionID);

						// Only the first break or end-task message in the reply is handled; any
						// later messages are ignored.
						return;

					case 4:
						EndTaskMessage endtaskmessage = (EndTaskMessage) msg;
						boolean notify = true;
						boolean monitored = false;

						setupSession(endtaskmessage.getSessionID());
						Logger.loggit(Status.OK, String.format(Messages.DebugTalker_12, connectionID));

						// Only when a session was found
						if (session != null) {
							session.setTalker(this);
							
							// Clear the memory update password
							session.setMemoryUpdatePassword("");
							
							for (debugFile item : session.getMonitored(true)) {
								if (item.isEntered()) {
									monitored = true;
									break;
								}
							}
							more = false;
							session.endSession();

							CVMO tempcvmo = new CVMO();
							tempcvmo.addMessage(msg);
							debugEvent event = new debugEvent(tempcvmo, this);
							session.fireDebugMessageListeners(event);
							Object[] files = session.getChildren();
							for (Object item : files) {
								debugFile fitem = (debugFile) item;
								fitem.fireDebugMessageListeners(event);
							}
							String value = session.getStore().getString("settingsNotifyEOJ"); //$NON-NLS-1$
							// An unset EOJ notification setting is treated as true.
							if (value == null || value.length() == 0) {
								notify = true; 
							} else {
								notify = Boolean.parseBoolean(value);
							}
						}

						// Uses the CVMO read by this method, not the end-task message alone, to
						// decide on the error display.
						if (breakpointCVMO.getErrorLevel() > Status.OK)
							Connection.displayError(breakpointCVMO, Messages.DebugTalker_14);

						final boolean warn = !monitored;
						if (warn || notify || breakpointCVMO.getErrorLevel() > Status.OK) {
							if (d != null) {
								d.syncExec(new Runnable() {
									public void run() {
										String rc_text;
										
										IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
										window.getShell().forceActive();
										window.getShell().forceFocus();

										// A return code of 0xFFFF marks an abend, so the abend
										// text is shown in place of the numeric code.
										if (endtaskmessage.getReturncode() == 0xFFFF) {
											rc_text = IConstants.LINEFEED + IConstants.LINEFEED + endtaskmessage.getAbendMessage();
										} else {
											rc_text = String.format(Messages.DebugTalker_15, endtaskmessage.getReturncode());
										}
										if (warn) {
											MessageDialog.openWarning(window.getShell(), Messages.DebugTalker_16, Messages.DebugTalker_17
													+ rc_text);
										} else {
											MessageDialog.openInformation(window.getShell(), Messages.DebugTalker_16, Messages.DebugTalker_19
													+ rc_text);
										}
									}
								});
							}
						}

						// log the final data
						Logger.logPacket(this, DebugTalker.class, new Throwable(), connectionID);
						return;

					}
				}
			}

			Logger.loggit(32, Messages.DebugTalker_20);
		} catch (ITException e) { // Thrown if CVMO has errors or is empty
			more = false;
		} catch (SocketTimeoutException e) {
			// Timed out: try again on the next poll
			setWaiting(true);
			return;
		} catch (Exception e) {
			Logger.logPacket(this, DebugTalker.class, new Throwable(), connectionID);
			Logger.loggit(e);
			more = false;
			setWaiting(false);
		}

		// If an error occurred then attempt to shut down the session for a batch process.
		if (session != null && session.isBatch()) {
			// Tell the session that it has suspended Debugging
			CVMI cvmi = new CVMI();
			cvmi.addMessage(new EndTaskMessage());
			debugEvent event = new debugEvent(cvmi, this);
			session.fireDebugMessageListeners(event);
		}

	}  // End of readFirstPacket()

//===============================================================
	private void setupSession(Integer sessionID) {
		// setup debug session
		if (session == null) {
			session = debug.getSession(sessionID);
		}
		// No session is found once it no longer debugs. The other talker is read once: it turns
		// inactive (null) when its task goes on.
		DebugTalker other = session == null ? null : session.getTalker();
		if (other != null && !other.equals(this)) {
			Logger.loggit(Status.OK, Messages.DebugTalker_21);
			// Blocks this thread, polling once a second, until the other talker releases the
			// session; an interrupt is ignored, so the wait only ends when the talker is cleared.
			while (session.getTalker() != null) {
				try {
					Thread.sleep(TIMEOUT);
				} catch (InterruptedException e) {
				}
			}
			Logger.loggit(Status.OK, Messages.DebugTalker_22);
			return;
		}
	}

//===============================================================
	/**
	 * Polls the connection until it is closed, then shuts it down.
	 */
	public void run() {
	
		while (more) {
		
			// A read is attempted only while waiting is set, which processExecute sets after a
			// batch step and a socket timeout sets again.
			if (isWaiting())
				readFirstPacket();

			try {
				Thread.sleep(TIMEOUT);
				if (client == null || client.isClosed() || !client.isConnected()) {
					more = false;
				}
			} catch (InterruptedException e) {
				more = false;
			}

		} // while.more

		// A connection that ReadIn found ended (closed, not shut down here) at a break was lost. Asked
		// before Shutdown, under the lock that processExecute holds while it ends a connection itself.
		boolean lost;
		synchronized (this) {
			lost = client != null && client.isClosed() && breakmessage != null;
		}
		if (client != null)
			Shutdown();

		if (lost)
			sayGoodbye();

		Logger.logPacket(this, DebugTalker.class, new Throwable(), connectionID);

	}

//===============================================================
	private CVMI sayGoodbye() {
		CVMI cvmi = null;

		// goodbyeSent makes this run at most once per talker even though several error paths call
		// it.
		if (session != null && !goodbyeSent) {
			// close connection, if not closed
			Shutdown();
			goodbyeSent = true;

			// Tell user that connection is closing (on the display's thread: this may be the talker's)
			Display.getDefault().asyncExec(() -> MessageDialog.openError(null, Messages.DebugTalker_25, Messages.DebugTalker_26));

			if (session.isBatch()) {
				session.suspendSession();
			} else {
				// Check whether the debug server is still active
				ServerElement server = session.getDebugServer();
				ServiceConnection connection = new ServiceConnection(server);

				// A non-batch program is terminated only while its debug server still answers;
				// otherwise the session is just suspended.
				boolean active = connection.isActive();
				connection.disconnect(true);

				// If parent server is not active, or no program is at a break, then don't terminate
				if (!active || getBreakmessage() == null) {
					session.suspendSession();
				} else {
					cvmi = new CVMI();
					try {
						TerminateProgramMessage message = new TerminateProgramMessage();
						message.setProgram(getBreakmessage().getProgram());
						cvmi.addMessage(message);
						notifyExecute(cvmi);
					} catch (ITException e) {
						Logger.loggit(e);
					}
				}
			}

			//Force the debug view into view
			Display.getDefault().asyncExec(() -> {
			IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			IWorkbenchPage page = window.getActivePage();
			try {
				// Attempt to set the focus
				IViewPart view = page.showView("com.ca.intertest.ui.views.debug"); //$NON-NLS-1$
				if (view instanceof IShowInTarget) {
					ShowInContext context = new ShowInContext(debugfile, null);
					((IShowInTarget) view).show(context);
				}
			} catch (Exception e) {
				Logger.loggit(e);
			}
			});
		}
		// Returns null when nothing was sent, in which case process(null) does nothing.
		return cvmi; // caller to process this
	}

//===============================================================
	private debugFile getFile(String progid, boolean monitor, boolean post, int date, int time, String DSN, String reasonText) {
		debugFile file = null;
		if (DSN == null || DSN.length() == 0) {
			DSN = getDSN(progid.replace(".intertest", "")); //$NON-NLS-1$
		}

		// An empty DSN skips the cache lookup and forces a refresh of the file.
		if (DSN.length() != 0) {
			file = session.getFile(progid);
			if (file != null) {
				if (file.equals(prior_debugfile)) {
					// the most recent file hasn't changed from the prior file
					return prior_debugfile;
				}
			}
		}

		if (file == null) {
			prior_debugfile = session.refreshFile(progid, DSN, true, post, true, date, time, reasonText);
		} else {
			// check date and time
			ResourceProperty store = file.getStore();
			int filedate = (Integer) Attribute.getValue("gt_m_jul", store); //$NON-NLS-1$
			int filetime = (Integer) Attribute.getValue("gt_m_tim", store); //$NON-NLS-1$

			// The cached file is reused only when both its stored date and time match the ones in
			// the break message.
			if (filedate == date && filetime == time) {
				file.setMonitor(true);
				prior_debugfile = file;
			} else {
				prior_debugfile = session.refreshFile(progid, DSN, true, true, post, date, time, reasonText);
			}
		}
		return prior_debugfile;
	}

//===============================================================
	/**
	 * Asks the server for the protsym data set name of a program.
	 */
	private String getDSN(String progid) {
		DebugMessage message;
		try {
			// Issue the SynchSymbolicMessage, to get the protsym DSN
			CVMI cvmi = new CVMI();
			SynchSymbolicMessage sychrequest = new SynchSymbolicMessage();
			sychrequest.setSubmessageID((short) 5);
			sychrequest.setProgram(progid);
			cvmi.addMessage(sychrequest);
			
			CVMO cvmo = process(cvmi);
			if (cvmo.getErrorLevel() != Status.OK) {
				Connection.displayError(cvmo, "Synchronize Symbolics");
				return "";
			}

			// Loop through the response looking for the SynchronizeMessage
			for (DebugMessage msg : cvmo.getMessages()) {
				message = msg;
				if (message.getMessageID() == 45) {
					SynchronizeMessage synchmsg = (SynchronizeMessage) message;
					Logger.loggit(Status.OK, String.format("Synchronize %s in %s", synchmsg.getProgram(), session.getName()));
					// A DSN is returned only for a single exact protsym match; none or several
					// give an empty string.
					if (synchmsg.getProtsyms().size() == 1) {
						SynchronizeMessage.SynchProtsym prot = synchmsg.getProtsyms().get(0);
						if (prot.isExact()) {
							return prot.getDSN();
						}
					}
					break;
				}
			}
		} catch (ITException e) {
			Logger.loggit(e);
		} catch (Exception e) {
			Logger.loggit(e);
		}

		// DSN not found
		return "";
	}  // End of getDSN()

//===============================================================
	public void Shutdown() {

		// The batch session token is cleared first so the session no longer refers to this
		// connection.
		if (session != null && session.isBatch()) {
			((debugBatchSession) session).setSToken(null);
		}
		Logger.loggit(Status.OK, String.format(Messages.DebugTalker_27, connectionID));
		try {
			if (client != null && client.isConnected()) {
				client.shutdownInput();
				client.shutdownOutput();
				client.close();
			}
		} catch (IOException e) {
		} finally {
			more = false;
			setWaiting(false);
			client = null;
		}
	}

//===============================================================
	/**
	 * ReadIn reads the entire input stream into the appropriate Messages
	 * 
	 * @return CVMO - the Messages list
	 * 
	 * @exception Exception
	 *                if there is an error reading from Input stream
	 * 
	 */
	private CVMO ReadIn() throws Exception {
		boolean morepackets = true;
		CVMO newCVMO;
		int bufflen = 0;
		int bytesread = 0;
		byte[] buffer = null;
		byte[] len = new byte[4];
		ByteBuffer bytebuffer = null;

		if (client == null || client.isClosed() || !client.isConnected())
			more = false;

		if (!more)
			return null; // the client has already been killed!

		// A CVMO handed to the constructor is consumed once as the first reply instead of reading
		// the socket; later calls always read fresh packets.
		if (initialMessage) {
			initialMessage = false;
			morepackets = false;
			newCVMO = breakpointCVMO;
		} else {
			newCVMO = new CVMO();
		}

		while (more && morepackets) {
			if (client == null || client.isClosed() || !client.isConnected()) {
				more = false;
				break;
			}

			// Get length of incoming messages
			bytesread = inReader.read(len, 0, 4);
			while (bytesread > 0 && bytesread < len.length) {
				int n = inReader.read(len, bytesread, len.length - bytesread);
				bytesread = n == -1 ? -1 : bytesread + n;
			}
			if (bytesread != -1) {
				// A short read of the length prefix is completed by the loop above, so the next
				// read starts at the message body.
				if (bytesread != len.length)
					continue;
			} else {
				client.close();
				more = false;
				break;
			}

			// Get remaining message buffer minus length
			bufflen = ByteBuffer.wrap(len).getInt();
			if (bufflen <= 4)
				continue;
			int toread = bufflen - 4;

			try {
				// Grow the buffer as the data arrives rather than trusting the declared length up front
				ByteArrayOutputStream packet = new ByteArrayOutputStream(Math.min(bufflen, 8192));
				packet.write(len, 0, 4);
				byte[] chunk = new byte[8192];
				// Loops until the declared body is complete or the stream reports end; a read
				// returning 0 leaves toread unchanged and repeats.
				while (bytesread >= 0 && toread > 0) { // Make sure we have read it all
					bytesread = inReader.read(chunk, 0, Math.min(chunk.length, toread));
					if (bytesread > 0) {
						packet.write(chunk, 0, bytesread);
						toread -= bytesread;
					}
				}
				buffer = packet.toByteArray();
				// The length is written back into the first four bytes so the buffer handed to
				// CVMO always starts with the prefix as received.
				bytebuffer = ByteBuffer.wrap(buffer).putInt(0, bufflen);

				Logger.logPacket(buffer, CVMO.class, new Throwable(), connectionID); // Log the raw data in file

				// Get the messages from the buffer
				newCVMO.setArray(bytebuffer, false);
				// A trailing MoreMessage means the server split the reply; reading continues into
				// the same CVMO until a packet ends with anything else.
				morepackets = newCVMO.getLastMessage() instanceof MoreMessage ? true : false;

			} catch (VirtualMachineError e2) {
				// Record the error as a status message and stop reading
				Logger.logPacket(this, DebugTalker.class, new Throwable(), connectionID);
				Logger.loggit(e2);
				newCVMO.addMessage(new StatusMessage((short) 32, HexUtil.getErrorText(e2)));
				morepackets = false;
			}
		}

		// Log the final message
		Logger.DisplayPacket(newCVMO, new Throwable());

		// Handle the symbolic synchronization
		if (newCVMO.size() == 1) {
			DebugMessage msg = null;
			msg = newCVMO.getMessage(1);
			if (msg instanceof SynchronizeMessage) {
				SynchSymbolic2 synch = new SynchSymbolic2((SynchronizeMessage) msg, null, null);
				CVMI cvmi = synch.synchronizeFile();
				process(cvmi);
				newCVMO = ReadIn();
			}
		}

		return newCVMO;
	}

//===============================================================
	/**
	 * WriteOut writes out the buffer to the output stream (Server)
	 * 
	 * @param byte[] buffer
	 * @return none
	 * 
	 * @exception ITException
	 *                if the connection is closed or the buffer is empty
	 * 
	 */
	private void WriteOut(byte[] buffer) throws Exception {

		try {
			// Ensure that the socket is still connected
			if (client == null || client.isClosed() || !client.isConnected() || outWriter == null) {
				more = false;
			} else if (buffer == null || buffer.length == 0) {
				// An empty buffer closes the output stream and ends the talker rather than sending
				// nothing.
				outWriter.close();
				more = false;
			}

			if (!more)
				throw new ITException(Messages.DebugTalker_28);

			if (outWriter != null) {
				outWriter.write(buffer);
				outWriter.flush();
				Logger.logPacket(buffer, CVMI.class, new Throwable(), connectionID);
			}

		} catch (IOException e) {
			Logger.logPacket(this, DebugTalker.class, new Throwable(), connectionID);
			throw e;
		}
	}

//===============================================================
	public synchronized void processExecute(ExecuteMessage message) {
		_processExecute(message);
	}
	public synchronized void processExecute(BackStepMessage message) {
		_processExecute(message);
	}
//===============================================================
	private synchronized void _processExecute(DebugMessage message) {
		CVMI cvmi = new CVMI();
		cvmi.addMessage(message);
		processExecute(cvmi);
	}

//===============================================================
	public synchronized void processExecute(CVMI cvmi) {
		DebugMessage msg;
		CVMO breakpointCVMO = new CVMO();

		if (isWaiting()) {
			// There is a pending read active
			Logger.loggit(8, Messages.DebugTalker_29);
		}

		// Send the CVMI to the server
		try {
			WriteOut(cvmi.getArray());
		} catch (Exception e) {
			Logger.loggit(e);
			if (session != null) {
				cvmi = sayGoodbye();
			}
			Shutdown();
			return;
		}

		// Read the breakpointCVMO back from the server if there's an expectation of one
		try {
			// Message ID 9 expects no reply, so no read is attempted after sending it.
			short msgId = cvmi.getLastMessage().getMessageID();
			if (msgId != 9) {
				breakpointCVMO = ReadIn();
			}
		} catch (Exception e) {
			if (session != null) {
				if (session.isBatch()) {
					sayGoodbye();
				}
				Shutdown();
			}
		}

		// Error Check, check for errors
		if (breakpointCVMO.getErrorLevel() != Status.OK && session != null) {
			cvmi = sayGoodbye();
			if (cvmi == null)
				return;
		}

		// Warn user if they tried to step into routines where they rather not
		msg = cvmi.getMessage(1);
		if ((msg instanceof ExecuteMessage) && (msg.getSubmessageID() != 0)) {
			msg = breakpointCVMO.getMessage(1);
			if (msg instanceof IStatusMessage) {
				IStatusMessage itmsg = (IStatusMessage) msg;
				String text = itmsg.getMessage();
				int ix = text.indexOf(":"); //$NON-NLS-1$
				if (ix != -1) {
					text = text.substring(ix + 1).trim();
					MessageDialog.openWarning(null, "Step Warning", text); //$NON-NLS-1$
					return;
				}
			}
		}

		// Is this a CICS Session?
		if (session.isCICS()) {
			Shutdown();
		}

		//Remove the break message when unsuspending from a break
		breakmessage = null;

		notifyExecute(cvmi);

		// In a batch session, close the connection when the program ends,
		// otherwise start polling that connection
		if (client != null && client.isClosed() == false) {
			if (session.isBatch()) {
				msg = cvmi.getMessage(1);
				switch (msg.getMessageID()) {
				// Message IDs 9, 17 and 22 end the batch connection; any other message arms a one
				// second read timeout and lets run poll for the next break.
				case 9:
				case 17:
				case 22:
					Shutdown();
					break;
				default:
					try {
						client.setSoTimeout(TIMEOUT);
					} catch (SocketException e) {
						Logger.logPacket(this, DebugTalker.class, new Throwable(), connectionID);
						Logger.loggit(e);
					}
					setWaiting(true);
				}
			}
		}
	}

//===============================================================
	private void notifyExecute(CVMI cvmi) {
		debugEvent event = new debugEvent(cvmi, this);
		session.fireDebugMessageListeners(event);

		if (debugfile != null) {
			debugfile.fireDebugMessageListeners(event);
		}
	}

//===============================================================
	/**
	 * process - sends the request packet and returns the receiving packet
	 * 
	 * @return CVMO breakCVMO
	 * 
	 * @exception ITException
	 *                if there is an error with input or output
	 * 
	 */
	public synchronized CVMO process(CVMI cvmi) throws Exception {
		CVMO cvmo;

		if (cvmi == null || cvmi.size() == 0)
			return null;  		// Nothing to do

		Logger.DisplayPacket(cvmi, new Throwable());

		try {
			WriteOut(cvmi.getArray());
			cvmo = ReadIn();
			Connection.processStatusMessages(cvmi, cvmo);
		} catch (Exception e) {
			Logger.loggit(e);
			// Sends the goodbye request, if any, over the same path before rethrowing the original
			// error.
			process(sayGoodbye());
			throw e;
		}
		return cvmo;
	}

//===============================================================
	public boolean isActive() {

		// Active only with an open socket, a pending break message and no outstanding poll.
		if (client == null || client.isClosed() || !client.isConnected() || !more || breakmessage == null || isWaiting()) {
			return false;
		}
		return true;
	}

//===============================================================
	public int getBreakType() {
		// Returns -1 when no break is pending.
		return (breakmessage == null) ? -1 : (int) breakmessage.getSubmessageID();
	}

//===============================================================
	public debugFile getDebugfile() {
		return debugfile;
	}

//===============================================================
	public BreakMessage getBreakmessage() {
		return breakmessage;
	}

//===============================================================
	synchronized public boolean isWaiting() {
		return waiting;
	}

//===============================================================
	synchronized private void setWaiting(boolean waiting) {
		this.waiting = waiting;
	}

//===============================================================
	public BreakpointMarker getBpmarker() {
		return bpmarker;
	}

//===============================================================
	public String toString() {
		Formatter format = new Formatter();
		format.format(Messages.DebugTalker_30, super.toString(), 
				client == null ? Messages.DebugTalker_31 : client.getRemoteSocketAddress());
		if (session != null) {
			format.format(Messages.DebugTalker_32, session.getName(), session
					.getUID());
		}
		return format.toString();
	}
//===============================================================
	public CVMO getBreakpointCVMO() {
		return breakpointCVMO;
	}
} // End of "DebugTalker" Class
