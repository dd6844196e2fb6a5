/*
 * Fetches a JCL file from a file server as text, lets the user edit it in a JclEditDialog and
 * writes changed text back to the server. process drives the cycle: one read, then edit and save
 * rounds that repeat until the user closes the editor without a change or a save succeeds. A
 * failed save therefore reopens the editor with the edited text. Failures are shown in an error
 * box and leave an error level in status and a message in ErrorText. Dialogs and message boxes run
 * through Display.syncExec, so process can be called off the UI thread.
 */
package com.ca.intertest.dialogs;

import com.ca.intertest.common.IConstants;
import com.ca.intertest.common.Logger;
import com.ca.intertest.common.Messages;
import com.ca.intertest.server.FileConnection;
import com.ca.intertest.server.FileServer;
import com.ca.intertest.tools.CVMO;
import com.ca.intertest.tools.DebugMessage;
import com.ca.intertest.tools.FileName;
import com.ca.intertest.tools.FileNameExtended;
import com.ca.intertest.tools.FileReceiveMessage;
import com.ca.intertest.tools.ITException;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringWriter;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

/**
 * Display the specified JCL stream in an editable form.
 */
public class EditBatchJCL {
	
static String cacopyright = "Copyright \u00a9 2016 Example Corp";
	
	FileNameExtended file;
	FileServer		server;
	String			JCLStream;
	String			ErrorText;
	/**
	 * Last error level from the server connection, narrowed to short; stays 0 until a failure is
	 * recorded.
	 */
	short			status;
	/**
	 * Set by editFile only when the user pressed OK and the text differs from JCLStream.
	 */
	boolean			changed = false;
	boolean			readonly = false;
	boolean			submit   = false;
	
	/**
	 * Constructor.
	 * @param server
	 * @param file
	 */
	public EditBatchJCL(FileServer	server,
			FileName				file){
		this.server = server;
		this.file   = new FileNameExtended(file);
	}
	
	public void process() {
		
		getFile();
		// A failed read leaves status nonzero or no text, and the editor then never opens.
		boolean	more = status == 0 && JCLStream != null;
		while (more) {
			// editFile returns false on cancel or when nothing changed, which ends the loop;
			// saveFile returns false only after a successful write.
			more = editFile();
			if (more) {
				more = saveFile();
			}
		}
	}
	
	/**
	 * Returns false only when the server reports error level 0 after putFile; on a nonzero level
	 * or an exception it records the error and returns true so the editor opens again.
	 */
	private boolean saveFile() {
		boolean			more = true;
		FileConnection	connection = new FileConnection(server);
		
		try {
			connection.connect(true);
			// The text is sent as bytes in the platform default charset.
			file.setInputstream(new ByteArrayInputStream(JCLStream.getBytes()));
			connection.putFile(file);
			if (connection.getErrorLevel() == 0) {
				showInfo(Messages.EditBatchJCL_0);
				more = false;
			} else {
				status = (short) connection.getErrorLevel();
				ErrorText = Messages.EditBatchJCL_1 + connection.getErrorMessage(); 

				showError(ErrorText);
			}
			
			connection.disconnect();
			
		} catch (Exception e) {
			Logger.loggit(e);
			ErrorText = Messages.EditBatchJCL_2 + connection.getErrorMessage();
			status = (short) connection.getErrorLevel();
			showError(ErrorText);
			
		}
		return more;
	
	}
	
	/**
	 * The dialog is built on the calling thread but opened on the UI thread; syncExec blocks until
	 * the dialog closes, so changed is already set when it is returned.
	 */
	private boolean editFile() {
		
		changed = false;
		Display display = Display.getDefault();
		if (display != null) {
			final JclEditDialog dialog = new JclEditDialog(display.getActiveShell());
			dialog.setJclStream(JCLStream);
			dialog.setReadonly(readonly);
			dialog.setSubmit(submit);
			display.syncExec(new Runnable() {

				public void run() {
					if (dialog.open() == IDialogConstants.OK_ID) {
						String	jcl = dialog.getJclStream();
						if (!jcl.equals(JCLStream)) {
							JCLStream = jcl;
							changed = true;
						}
					}
				}
				
			});
		}
		return changed;
		
	}
	
	/**
	 * Reads the file over a new connection and takes the contents from the first message of the
	 * returned CVMO. Every line, the last one included, is followed by IConstants.LINEFEED. A
	 * nonzero error level is thrown as ITException so the catch block records it.
	 */
	private void getFile() {
		
		DebugMessage 			msg;
		CVMO		cvmo    = null;
		
		FileConnection	connection = new FileConnection(server);
		
		try {
			connection.connect(true);
			file.setASA(false);
			cvmo = connection.getFile(file);
			
			if (connection.getErrorLevel() == 0) {
				msg = cvmo.getMessage(1);
				if (msg instanceof FileReceiveMessage) {
					FileReceiveMessage	frecmsg = (FileReceiveMessage) msg;
					BufferedReader		reader = new BufferedReader(new InputStreamReader(frecmsg.getInputstream()));
					StringWriter		writer = new StringWriter();
					String				line;
					line = null;
					try {
						line = reader.readLine();
						while (line != null) {
							writer.write(line);
							writer.write(IConstants.LINEFEED);
							line = reader.readLine();
						}
						JCLStream = writer.getBuffer().toString();
						reader.close();
						writer.close();
					} catch (IOException io) {
						throw io;
					} finally {
						connection.disconnect();
					}

					
				} else {
					status = (short) connection.getErrorLevel();
					ErrorText = Messages.EditBatchJCL_3 + connection.getErrorMessage(); 
					showError(ErrorText);
					
				}
			} else {
				throw new ITException();
			}
			
			
		} catch (Exception e) {
			Logger.loggit(e);
			ErrorText = Messages.EditBatchJCL_4 + connection.getErrorMessage();
			status = (short) connection.getErrorLevel();
			showError(ErrorText);
			
		}
	}

	/**
	 * Blocks the caller until the user closes the error box.
	 */
	private void showError(final String message) {
		Display display = Display.getDefault();
		if (display != null) {
			display.syncExec(new Runnable() {

				public void run() {
					MessageDialog.openError(display.getActiveShell(), Messages.EditBatchJCL_5, message);
					
				}
				
			});
		}

	}

	private void showInfo(final String message) {
		Display display = Display.getDefault();
		if (display != null) {
			display.syncExec(new Runnable() {

				public void run() {
					MessageDialog.openInformation(display.getActiveShell(), Messages.EditBatchJCL_5, message);
					
				}
				
			});
		}

	}

	/**
	 * Nonzero after a failed read or save.
	 */
	public short getStatus() { return status; }
	
	public String getErrorText()  { return ErrorText; }

	/**
	 * @return the readonly
	 */
	public boolean isReadonly() {
		return readonly;
	}

	/**
	 * @param readonly the readonly to set
	 */
	public void setReadonly(boolean readonly) {
		this.readonly = readonly;
	}

	/**
	 * @return the submit
	 */
	public boolean isSubmit() {
		return submit;
	}

	/**
	 * @param submit the submit to set
	 */
	public void setSubmit(boolean submit) {
		this.submit = submit;
	}
	
}
