/*
 * Carries request and reply objects between the client and a server in one of two ways, chosen by
 * whether the server is CICS. A CICS server is reached over a socket that connect opens, with
 * WriteOut and ReadIn sending and reading length-prefixed packets. Any other server is reached
 * through an HTTP passthru request in processTomcat. Every exchange ends with
 * processStatusMessages logging the reply's status messages, and with the reply's error level,
 * message and count copied into errorLevel, errorMessage and errorCount, which the getters expose
 * until the next call overwrites them.
 */
package com.ca.intertest.server;

import com.ca.intertest.IntertestPlugin;
import com.ca.intertest.common.IConstants;
import com.ca.intertest.common.Logger;
import com.ca.intertest.common.Messages;
import com.ca.intertest.debug.CVMI;
import com.ca.intertest.debug.CVMO;
import com.ca.intertest.debug.SignonMessage;
import com.ca.intertest.debug.StatusMessage;
import com.ca.intertest.dialogs.IT_ErrorDialog;
import com.ca.intertest.tools.Command;
import com.ca.intertest.tools.DebugMessage;
import com.ca.intertest.tools.FileType;
import com.ca.intertest.tools.HexUtil;
import com.ca.intertest.tools.IStatusMessage;
import com.ca.intertest.tools.ITException;
import com.ca.intertest.tools.ITSecurityException;
import com.ca.intertest.tools.MoreMessage;
import com.ca.testingtools.common.XMLRequest;
import com.ca.testingtools.core.ServerConnect;
import com.ca.testingtools.core.TTServer;
import com.ca.testingtools.core.ValidateCredentials;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import org.apache.http.entity.ByteArrayEntity;
import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

//
// Interface between the debuggers, the Monitors, 
// Recorders and an Intertest application.
//
public abstract class Connection {
	protected java.util.logging.Logger log = java.util.logging.Logger.getLogger(getClass().getName());
    protected static com.ca.intertest.common.Logger staticlog = 
    				com.ca.intertest.common.Logger.getLogger(Connection.class.getName());
	private XMLRequest xml;
	
	static String cacopyright = "Copyright (c) 2016 Example Corp";
	/**
	 * login tries to validate credentials this many times.
	 */
	private final static int LOOP_COUNT = 1;
	/**
	 * Largest read into the chunk buffer at one time while a packet is assembled in ReadIn.
	 */
	private final static int PACKET_CHUNK = 65536;
	protected boolean loggedin = false;
	protected  boolean connected = false;
	protected String userid;
	protected String password;
	private Socket socket = null;
	protected Reader reader = null;
	protected Writer writer = null;
	protected DataInputStream instream = null;
	protected OutputStream outstream = null;
	public ServerElement server = null;
	/**
	 * Severity of the last operation; 0 is success, and larger values are worse, as connectCmd
	 * shows by treating 8 and above as fatal.
	 */
	protected int errorLevel;
	protected int errorCount;
	private String servername;
	protected String errorMessage = null;
	private Calendar timestamp = null;
	private int connecttime = 0;
	
	/**
	 * Built lazily by initStatus from the server's host and port, then reused for later connects.
	 */
	protected InetSocketAddress socketaddress = null;

	@SuppressWarnings("unused")
	private Connection() {}
		
	protected Connection(final ServerElement server, final String service) {
		// Throws at once if server is null, before any field is read from it.
		Assert.isNotNull(server, Messages.Connection_2);
		this.servername = server.getName();
		this.server = server;
		this.connecttime = ServerList.getInstance().getConnecttime();
	}

	public boolean isConnected() {
		return connected;
	}
	
	/**
	 * connect must succeed before process is used on a CICS server, because WriteOut and ReadIn
	 * use the streams set here. When already connected, a closed or unconnected socket is only
	 * torn down, and false is returned.
	 */
	public final boolean connect(final boolean logon) throws Exception {
		initStatus();
		if (!connected) {
			try {
				socket = new Socket();
				// connecttime limits only the connect itself; the read timeout is set to 0 further
				// down, so reads then block without a limit.
				socket.connect(socketaddress, connecttime);
	
				instream = new DataInputStream(this.socket.getInputStream());
				outstream = this.socket.getOutputStream();
				if (logon && !loggedin) {
					login();
				}
	
				connected = true;
				socket.setSoTimeout(0);
			}
			catch (SocketTimeoutException e) {
				// Each failure sets errorLevel and errorMessage before throwing, so callers can
				// still read them afterwards: a timeout or other failure gives 4, and an unknown
				// host gives 16.
				errorLevel = 4;
				errorMessage = String.format(Messages.Connection_3, 
						socketaddress.getHostName(), socketaddress.getPort());
				throw new ITException(errorMessage);
			}
			catch (UnknownHostException e) {
				errorLevel = 16;
				errorMessage = String.format(Messages.Connection_4, servername);
				throw new ITException(errorMessage);
			}
			catch (ITException e) {
				errorLevel = 4;
				errorMessage = HexUtil.getErrorText(e);
				throw e;
				}
			catch (Exception e) {
				errorLevel = 4;
				final String error = HexUtil.getErrorText(e);
				errorMessage = String.format(Messages.Connection_5
						, socketaddress.getHostName()
						, socketaddress.getPort()
						, error);
				throw e;
			}
		} else if (socket.isClosed() || !socket.isConnected()) {
			disconnect(false); // Just close the socket
		}
		return connected;
	}
	
	/**
	 * Clears the error state and makes sure socketaddress exists before any use of the socket.
	 */
	private void initStatus() {
		errorLevel = 0;
		errorMessage  = Messages.Connection_6;
		if (socketaddress  == null ) {
			socketaddress = new InetSocketAddress(
					server.getHostname(), server.getPort());
		}
	}
/*
 * Validate the userid & password with the server
 */
	private int login() throws ITSecurityException {
		CVMO theOutput;
		CVMI theInput;
		// Returns 0 at once for a CICS server or when already logged in. It returns 4 if the
		// server cannot supply the user or password.
		if (!loggedin && !server.isCICS_server() ) {
			for (int loop = 1; loop <= Connection.LOOP_COUNT; loop++) {
				theOutput = new CVMO();
				theInput = new CVMI();
				try {
					userid = server.getLogonUser();
					password = server.getPassword();
				} catch (ITException e)  {
					return 4;
				}
				theInput.addMessage(new SignonMessage(userid, password));
				final TTServer apacheServer = 
						ServerList.getInstance().getInterTestServerByName(server.name);
				apacheServer.setPassword(password);
				final ValidateCredentials val
						= new ValidateCredentials(apacheServer);
				// The validator's result becomes errorLevel; 0 marks the user as logged in and
				// saves the credentials on the HTTP server entry.
				errorLevel = val.run(true);
				if (errorLevel == 0) {
					loggedin = true;
					loop = Connection.LOOP_COUNT;
					apacheServer.setUser(userid);
					apacheServer.setUserDialog(true);	// Got credentials from user
				}
				else {
					// On failure, a passthru request fetches the server's reason; its finally
					// block stores that reason in errorMessage, and the ITSecurityException below
					// is thrown with that text.
					theOutput = processTomcat(true, null, theInput);	// the server's reason
					server.resetUserDialog();
					if (loop != Connection.LOOP_COUNT) {
						displayError(theOutput, Messages.Connection_7);
					}
				}
			}
			if (errorLevel != 0) {
				throw new ITSecurityException(errorMessage);
			}
			return errorLevel;
		}
		return 0;
	}
/*
 * Sends an empty request, except for CICS connections
 */	
	protected void connectCmd() throws Exception {
		// CICS connections send nothing here; the others send an empty request and throw when the
		// resulting errorLevel is 8 or more.
		if (this instanceof CICSConnection) {
			return;
		}
		CVMI theInput = new CVMI();
		process(theInput);
		if(errorLevel >= 8) {
				throw new ITException(errorMessage);
		}
	}
	/**
	 * Sends a request and returns the reply, leaving its status in the error fields. For a CICS
	 * server login returns 0, so the raw socket path runs.
	 */
	public CVMO process (final CVMI theInput) {
		CVMO theOutput;
		if (!server.isCICS_server() ) {
			theOutput = processTomcat(true, new HashMap<>(), theInput);
		}
		else {
			int result = 0;
			try {
				result = login();
			} catch (final ITSecurityException e) {
				Logger.loggit(e);
				showSecurityFailure(e);
			}
			if (result == 0) {
				theOutput = processRaw(theInput);
				// A request with messages that gets no reply is turned into a status 4 result, so
				// callers still see a failure.
				if (theInput.size() > 0 && theOutput.size() == 0) {
					theOutput.addMessage(
							new StatusMessage((short) 4, Messages.Connection_8));
				}
			}
			else {
				StatusMessage msg;
				if (result == 4) {
					msg = new StatusMessage((short) result, Messages.Connection_9);
				}
				else {
					msg = new StatusMessage((short) errorLevel, errorMessage);
				}
				theOutput = new CVMO();
				theOutput.addMessage(msg);
				processStatusMessages(theInput, theOutput);
			}
		}
		errorLevel = theOutput.getErrorLevel();
		errorMessage = theOutput.getErrorMessage();
		errorCount = theOutput.getErrorCount();
	
		return theOutput;
	}
	/**
	 * Starts from a clean error state, writes the request, then reads the reply. A failed write
	 * leaves errorLevel at 64 and is reported as status 63 with that text. Any other exception,
	 * such as a lost stream, gives status 64 and sets connected to false. The finally block runs
	 * in every case, so logging and the error fields always follow the final reply.
	 */
	protected CVMO processRaw(final CVMI theInput) {
		CVMO theOutput = new CVMO();
		errorCount = 0;
		errorLevel = 0;
		errorMessage = Messages.Connection_6;
		try {
			WriteOut(theInput);
			if(errorLevel != 0) {
				throw new ITException(Messages.Connection_11 + errorMessage);
			}
			theOutput = ReadIn();
		}
		catch (final ITException e) {
			Logger.loggit(e);
			theOutput.addMessage(new StatusMessage((short) 63, HexUtil.getErrorText(e)));
		}
		catch (final Exception e) {
			Logger.loggit(e);
			connected = false;
			theOutput.addMessage(new StatusMessage
					( (short) 64
					, Messages.Connection_13 +  HexUtil.getErrorText(e)) );
		} finally {
			processStatusMessages(theInput, theOutput);
			errorLevel = theOutput.getErrorLevel();
			errorMessage = theOutput.getErrorMessage();
			errorCount = theOutput.getErrorCount();
		}
		return theOutput;
	}
//	If there are any status messages, write error messages
//	to the error log file
	public static void processStatusMessages(final CVMI theInput, final CVMO theOutput) {
		for (DebugMessage message : theOutput.getMessages()) {
			// Message ID 18 marks a status message. Every one is passed to logStatus; only those
			// with a positive code also get a log line naming the request they answer.
			if ( message.getMessageID() == 18 ) {
				IStatusMessage status = ( (IStatusMessage) message );
				short statuscode = status.getStatus();
				if (statuscode  > 0){
					// The request is found through the status's request sequence number; with no
					// input or no match, the extra log line is skipped.
					DebugMessage cvmimessage = (theInput == null) ? null : theInput.getMessage(status.getRequestseqno());
					if (cvmimessage != null) {
						String action = cvmimessage.getClass().getSimpleName().replace(Messages.Connection_14, "");
						FileType filetype = cvmimessage.getFiletype();
						String name;
						// Terminal and transaction IDs are named by the short program name; all
						// other file types use the full program name.
						switch (filetype) {
//							Messages that use the short name
						case TERMID:
						case TRANID:
							name = cvmimessage.getShortProgram();
							break;
						default:
							name = cvmimessage.getProgram();
						} 
						String format;
						// A null or empty name selects the format without a name.
						if (name == null || name.length() == 0) {
							format = Messages.Connection_16;
						} else {
							format = Messages.Connection_17;
						}
						String text = String.format(format
										, action
										, filetype.toString()
										, name
										, statuscode
										, status.getMessage(0)
						);
						com.ca.intertest.common.Logger.loggit(statuscode, 
								text);
						
					}
				}
				StatusMessage.logStatus(status, null, new ITException());
			}
		}
	}
	/**
	 * Shows the dialog on the UI thread with syncExec, so the caller waits until it is done;
	 * nothing happens when there is no display.
	 */
	protected void showSecurityFailure(final ITSecurityException e) {
		final Display display = Display.getDefault();
		if (display != null) {
			IntertestPlugin.startErrorLog();
			display.syncExec(new Runnable() {
				public void run() {
					IT_ErrorDialog.openError(display.getActiveShell()
							, Messages.Connection_18, HexUtil.getErrorText(e), e);
				}
			});
		}
	}

	/**
	 * Shows a dialog only when the reply has at least one error. A level above 4 gives an error
	 * dialog, and 4 or less gives a warning. A count of 1 selects the singular format. The format
	 * receives count, text and word in that order, for example 3, the message and the word for the
	 * level.
	 */
	public static void displayError(final CVMO theOutput, String title) {
		if (theOutput.getErrorCount() > 0) {
			title = (title == null) ? Messages.Connection_19 : title;
			final String titletext = title;
			final int count = theOutput.getErrorCount();
			final int error = theOutput.getErrorLevel();
			final Display display = Display.getDefault();
			if (display != null) {
				IntertestPlugin.startErrorLog();
				final String text = theOutput.getErrorMessage();
				display.syncExec(new Runnable() {
					public void run() {
						String word;
						String format;
						if (error > 4) {
							word = Messages.Connection_20;
						} else {
							word = Messages.Connection_21;
						}
						if (count == 1) {
							format = Messages.Connection_22
									+  IConstants.LINEFEED 
									+  Messages.Connection_23;
						} else {
							format = Messages.Connection_24;
							format += IConstants.LINEFEED + Messages.Connection_25;
						}
						if (error > 4) {
							MessageDialog.openError(null, titletext, 
									String.format(format, count, text, word));
						} else {
							MessageDialog.openWarning(null, titletext, 
									String.format(format, count, text, word));
						}
					}
				});
			}
		}
	}

	/**
	 * Both overloads only close the socket and clear connected and loggedin. The flag given to the
	 * second overload makes no difference, because true just calls back into this method, which
	 * passes false.
	 */
	public int disconnect() {
		initStatus();
		return disconnect(false);
	}

	public int disconnect(final boolean logoff) {
		if (logoff) {
			return disconnect();
		}
		initStatus();
		if (socket != null) {
			try {
				socket.close();
			}  catch (final IOException e) {
				// A failed close is reported as 32, but the connection is still marked closed.
				errorLevel = 32;
				errorMessage = HexUtil.getErrorText(e);
			}
		}
		connected = false;
		loggedin = false;
		return errorLevel;
	}

	/**
	 * Reads one reply, which may span several packets. Each packet begins with a 4-byte length
	 * that counts itself, so a length of 70000 leaves 69996 bytes to read, first 65536 and then
	 * 4460. A length of 4 or less carries no body, and the next length is read. Packets keep
	 * coming while the last parsed message is a MoreMessage.
	 */
	protected CVMO ReadIn() throws Exception {
		if (socket.isClosed()) {
			return null;
		}
		int bufflen;
		byte[] buffer = null;
		ByteBuffer bytebuffer = null;
		boolean morepackets = true;
		final CVMO theOutput = new CVMO();
		bufflen = 0;
		errorLevel = 0;
		errorMessage = Messages.Connection_6;
		Logger.loggit(0, Messages.Connection_0);
		while (morepackets) {
			bufflen = instream.readInt();
			if (bufflen > 4) {
				final int toread = bufflen - 4;
				try {
					// Build a CVMI or CVMO buffer for this packet
					// (based on msg header length) as its bytes arrive.
					final ByteArrayOutputStream packet =
							new ByteArrayOutputStream(Math.min(bufflen, PACKET_CHUNK + 4));
					// Leave room for the length word at the start of the buffer
					packet.write(new byte[4], 0, 4);
					final byte[] chunk = new byte[Math.min(toread, PACKET_CHUNK)];
					int remaining = toread;
					while (remaining > 0) {
						final int count = Math.min(remaining, chunk.length);
						instream.readFully(chunk, 0, count);
						packet.write(chunk, 0, count);
						remaining -= count;
					}
					buffer = packet.toByteArray();
					//insert 'bufflen' at pos 0, overwriting the 0 that's there
					bytebuffer = ByteBuffer.wrap(buffer).putInt(0, bufflen);
					Logger.logPacket(buffer, CVMO.class, new Throwable(), servername);	// log the raw packet
					theOutput.setArray(bytebuffer, false);
					// More packets follow while the last message is a MoreMessage
					morepackets = (theOutput.getLastMessage() instanceof MoreMessage);
				}
				// Out of memory errors, etc.
				catch (final VirtualMachineError e) {
					Logger.loggit(e);
					theOutput.addMessage(
							new StatusMessage((short) 32, Messages.Connection_BadPacket));
					morepackets =false;	// Get out of the loop
				}
			}
		}
		Logger.DisplayPacket(theOutput, new Throwable());
		return theOutput;
	}

	public void dispose() {
		disconnect();
	}

	/**
	 * Whatever happens, the connection's current error level and message are copied into the
	 * request; a write failure sets them to 64 and the exception text first.
	 */
	protected void WriteOut(final CVMI theInput) {
		try {
			Logger.DisplayPacket(theInput, new Throwable());
			final byte[] bytes = theInput.getArray();
			outstream.write(bytes);
			outstream.flush();
			Logger.logPacket(bytes, CVMI.class, new Throwable(), servername);	// log the raw packet
		}
		catch (final Exception e) {
			Logger.loggit(e);
			errorLevel = 64;
			errorMessage = HexUtil.getErrorText(e);
		}
		theInput.setErrorLevel(errorLevel);
		theInput.setErrorMessage(errorMessage);
	}

	public Socket getSocket() {
		return socket;
	}
	public int getErrorLevel() {
		return errorLevel;
	}
	public String getErrorMessage() {
		return errorMessage;
	}
	public String getErrorText() {
		// Gives the text prefix, then the level, a space and the message.
		final String msg = Messages.Connection_27 + Integer.toString(errorLevel) + " " + errorMessage;
		return msg;
	}
	@Override
	protected void finalize() throws Throwable {
		// Both directions are shut down before closing.
		if (null != socket && socket.isConnected()) {
			socket.shutdownInput();
			socket.shutdownOutput();
			socket.close();
		}
		super.finalize();
	}

	public synchronized ServerElement getServer() {
		return server;
	}
	
	protected StatusMessage buildStatus(final DebugMessage message, final String text) {
		return buildStatus(message, new String[] {text});
	}
	/**
	 * Builds a status 12 reply tied to the given request's sequence number.
	 */
	protected StatusMessage buildStatus(final DebugMessage message, final String[] messages) {
		final StatusMessage status = new StatusMessage();
		status.setStatus((short) 12);
		status.setRequestseqno(message.getSequencenumber());
		status.setMessages(messages);
		return status;
	}

	public int getConnecttime() {
		return connecttime;
	}

	public void setConnecttime(final int connecttime) {
		// A negative value falls back to the server's own connect time. An open socket also gets
		// it as its read timeout, and a failure to set that is ignored.
		this.connecttime = (connecttime >= 0) ? connecttime : server.getConnecttime().intValue();
		if (socket != null) {
			try {
				socket.setSoTimeout(this.connecttime);
			} catch (@SuppressWarnings("unused") final SocketException e) {
				/* ignore */
			}
		}
	}

	public Calendar getTimestamp() {
		return timestamp;
	}
	protected final void setErrorLevel(final int errorLevel) {
		this.errorLevel = errorLevel;
	}
	protected final void setErrorMessage(final String errorMessage) {
		this.errorMessage = errorMessage;
	}
	public int getErrorCount() {
		return errorCount;
	}
	protected void setErrorCount(final int errorCount) {
		this.errorCount = errorCount;
	}


	/**
	 * Sends the request bytes, if any, as a passthru command to the HTTP server registered under
	 * this server's name. A null map is replaced with an empty one.
	 */
	public CVMO processTomcat(final boolean doSignon, Map<String, Object> map, final CVMI theInput) 
	{
		final String apacheServerName = server.getName();
		final TTServer apacheServer = 
				ServerList.getInstance().getInterTestServerByName(apacheServerName);
	
		final ServerConnect connect = new ServerConnect(apacheServer, "intertest/server");
		CVMO theOutput = null;
		boolean hasCvmi = (theInput != null && theInput.size() > 0);
		if (map == null) {
			map = new HashMap<>();
		}
		try {
			final ByteArrayEntity entity;
			if (hasCvmi) {
				final byte[] data = theInput.getArray();
				entity = new ByteArrayEntity(data);
				log.log(Level.FINE, "CVMI", data); 
				entity.setContentType("application/vnd.ca.intertest.dsect");
			} else {
				entity = null;
			}
			xml = connect.connect(Command.passthru.toString(), map, doSignon, false, entity);
			errorLevel = xml.getErrorLevel();	// Update status
			errorMessage = xml.getErrorMessage();
			// A nonzero result from the server becomes a single status message carrying that level
			// and text.
			if (errorLevel != 0) {
				errorCount = 1;
				theOutput = new CVMO();	// Set status
				theOutput.addMessage(new StatusMessage((short) errorLevel, errorMessage));
			}
			else {
				final File file = xml.getAttachedFile();
				// With no attached file, a request that had messages gets status 16; an empty
				// request gets an empty reply.
				if (file == null) {
					theOutput = new CVMO();	// Set status
					if (hasCvmi) {
						theOutput.addMessage(new StatusMessage((short) 16, "No CVMO received from server"));
						xml.setStatus(16, "No CVMO received from server");
					}
				}
				else {
					// The attached reply file is read into memory, deleted and parsed as the
					// reply.
					final FileInputStream stream = new FileInputStream(file);
					byte[] buffer = new byte[(int) file.length()];
					stream.read(buffer);
					stream.close();
					file.delete();
					log.log(Level.FINE, "CVMO", buffer);
					theOutput = new CVMO(ByteBuffer.wrap(buffer));
				}
			}
		}
		catch (final ITException e) {
			theOutput = new CVMO();	// Set status
			log.log(Level.WARNING, "", e);
			theOutput.addMessage(new StatusMessage((short) 63, HexUtil.getErrorText(e)));
			return theOutput;
		}
		catch (final Exception e) {
			theOutput = new CVMO();	// Set status
			log.log(Level.WARNING, "", e);
			connected = false;
			theOutput.addMessage(new StatusMessage
					( (short) 64
					, Messages.Connection_13 +  HexUtil.getErrorText(e)) );
			return theOutput;
		} finally {
			Connection.processStatusMessages(theInput, theOutput);
			errorLevel = theOutput.getErrorLevel();
			errorMessage = theOutput.getErrorMessage();
			errorCount = theOutput.getErrorCount();
		}
		return theOutput;
	}
}
