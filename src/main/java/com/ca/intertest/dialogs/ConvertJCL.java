/*
 * Converts a batch JCL request into converted JCL on the server, then offers a lighter call that
 * sends a message the caller built. The first process() fills one ConvertJCLMessage from the
 * constructor values and sends it over a FileConnection. It loops while the server asks for a
 * missing member or step. Each time it opens a dialog on the UI thread that edits that same
 * message and the reply's result code, and then it resends. The outcome is kept in fields that the
 * getters read after the call: the status, the error text, the resolved DSN and step, and the
 * target file.
 */
package com.ca.intertest.dialogs;

import com.ca.intertest.common.Logger;
import com.ca.intertest.common.Messages;
import com.ca.intertest.debug.CVMI;
import com.ca.intertest.debug.CVMO;
import com.ca.intertest.debug.StatusMessage;
import com.ca.intertest.server.Connection;
import com.ca.intertest.server.FileConnection;
import com.ca.intertest.server.FileServer;
import com.ca.intertest.server.ServerElement;
import com.ca.intertest.tools.ConvertJCLMessage;
import com.ca.intertest.tools.ConvertedJCLMessage;
import com.ca.intertest.tools.DebugMessage;
import com.ca.intertest.tools.FileName;
import com.ca.intertest.tools.ITException;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;

/**
 * This class converts a requested JCL definition into JCL cards, and
 * builds a file that resembles executable JCL.
 */
public class ConvertJCL {

static String cacopyright = "Copyright © 2016 Example Vendor";

	private ConvertJCLMessage                     convert;
	private ConvertedJCLMessage                   result;
	private FileServer                            server;
	private String                                batchDSN;
	private String                                batchStep;
	private String                                proclibList;
	private String                                convertDSN;
	private byte                                  DSNType;
	/**
	 * Holds the connection error level when it is above zero, the server's result code, or 64 when
	 * an exception is caught. After a cancelled member or step prompt it keeps 2 or 3, because it
	 * was read before the dialog set the code to 5.
	 */
	private short                                 status;
	private String                                errorText;
	private FileName                              targetfile;

	//Constructor
	public ConvertJCL (FileServer server, String batchDSN, String batchStep, String proclibList, 
			byte DSNtype, String convertDSN) {
		
		this.status    = 0;
		convert        = new ConvertJCLMessage();

		this.server              = server;
		this.batchDSN            = batchDSN;
		this.batchStep           = batchStep;
		this.proclibList         = proclibList;
		this.DSNType             = DSNtype;
		this.convertDSN          = convertDSN;
	}
	
	/*
	 * Main Entry Point
	 */
	
	public CVMO process() {
		CVMO           cvmo = null;
		CVMI           cvmi = null;

		FileConnection connection = new FileConnection( server );
	
		try {
			connection.connect( true );
			// Splitting on either parenthesis turns "A.B(MEM)" into ["A.B", "MEM"], while "A.B"
			// gives a single part, so the member is set to null.
			String[] parts = batchDSN.split( "[()]" );
			convert.setDSN( parts[0] );
			if ( parts.length > 1 ) {
				convert.setMember( parts[1] );
			} else convert.setMember( null );
			convert.setStepname( batchStep );
			convert.setType( DSNType );
			convert.setProclibs( proclibList );
			String target = convertDSN.trim();
			convert.setUserID(server.getUser());
			// When the target text is blank, no target is set on the message.
			if ( target.length() > 0 ) {
				convert.setTarget( new FileName((byte) 1, target ));
			}

			DebugMessage msg;
			boolean      more = true;
			while ( more ) {
				// The error text and status are cleared on every pass, so only the last exchange
				// is reported.
				errorText   = null;
				status      = 0;
				cvmi = new CVMI();
				cvmi.addMessage( convert );
				cvmo = connection.process( cvmi );
				// A transport-level error ends the loop before the reply message is read.
				status = (short) connection.getErrorLevel();
				if ( status > 0 ) {
					errorText = cvmo.getErrorMessage();
					Connection.displayError( cvmo, Messages.ConvertJCL_1 );
					more = false;
					break;
				}
				// The converted reply is expected as the message at index 1 of the output.
				msg = cvmo.getMessage( 1 );
				if ( msg instanceof ConvertedJCLMessage ) {
					result = (ConvertedJCLMessage) msg;
					status = result.getResult();
					switch ( status ) {
					case 0: {
						/* Conversion done: pick up the resolved DSN, step and target */
						batchDSN = convert.getDSN();
						// The member is added back in parentheses, so DSN "A.B" with member "MEM"
						// becomes "A.B(MEM)". The values come from convert, which a dialog may
						// have changed.
						String member = convert.getMember();
						if ( member != null && member.length() > 0 ) {
							batchDSN = String.format( "%s(%s)", batchDSN, member );
						}
						batchStep  = convert.getStepname();
						status     = 0;
						targetfile = result.getTarget();
						more = false;
						break;
					}
					
					case 1:
						more = false;
						showError(  Messages.ConvertJCL_3 );
						break;
						
					case 2:
						// This returns true only after the user picks a member, so the loop
						// resends the message with that member.
						more = missingMember();
						break;
					
					case 3: /* Required step missing */
						more = missingStep();
						break;
					
					case 4:
						more = false;
						showError(  Messages.ConvertJCL_4 );
						break;
					}
				} else {
					more = false;
					showError(  Messages.ConvertJCL_5 );
				}
			}
		
			// Disconnect is reached only when no exception was thrown.
			connection.disconnect();
		} catch ( Exception e ) {
			Logger.loggit( e );
			showError(  Messages.ConvertJCL_6, e );
			// 64 marks a failure by exception rather than by a server result code.
			status = 64;
		}
		// This may be null if the exception came before the first exchange.
		return cvmo;
	}
	
	private void showError(String message, Throwable e) {
		IT_ErrorDialog.openError( 32, Messages.ConvertJCL_7, message, e);
	}
	
	/**
	 * The message is stored as errorText, and the dialog runs synchronously on the UI thread.
	 * Nothing is shown when Display.getDefault() returns null.
	 */
	private void showError(final String message) {
		final Display display = Display.getDefault();
		errorText = message;
		if (display != null) {
			display.syncExec( new Runnable () {
				public void run () {
					MessageDialog.openError(display.getActiveShell(), Messages.ConvertJCL_7, message );
				}
			});
		}
	}
	
	/*
	 * We had an incomplete DSN, one that lacked a MEMBER specification,
	 * or that referred to a PDS with multiple members.  We haven't yet
	 * extracted any JCL so we have to display the selected Data Set
	 * and allow the user to indicate which member they wish to process.
	 */
	private boolean missingMember() {
		final Display display = Display.getDefault();
		if (display != null) {
			display.syncExec( new Runnable () {
				public void run() {
					SelectMemberDialog dialog =
					        new SelectMemberDialog(display.getActiveShell(),
					        		convert, result);
							dialog.open();
						}
					});
				// syncExec blocks until the dialog closes, so the code read here is the one the
				// dialog's OK or Cancel handler wrote: 0 continues and 5 stops.
				if (result.getResult() == 0) return true;
			}
		return false;
	}
	
	/*
	 * We got to the end of the JCL and at least one required step
	 * specified in the execution parms had not been executed.
	 * Invoke a second dialog box to prompt the user for the missing
	 * step name.
	 */
	private boolean missingStep() {
		final Display display = Display.getDefault();
		if (display != null) {
			display.syncExec( new Runnable () {
				public void run() {
					SelectStepDialog dialog =
					        new SelectStepDialog(display.getActiveShell(),
					        		convert, result);
							dialog.open();
						}
					});
				// As for the member prompt: 0 from OK resends with the chosen step, and anything
				// else ends the loop.
				if (result.getResult() == 0) return true;
			}
		return false;
	}
	
	// Inner class to implement the Select Member Dialog
	public class SelectMemberDialog extends IntertestDialog {

		private List                       members;
		/**
		 * These are the same message objects the outer process() loop sends and reads, so edits
		 * made here reach the next request.
		 */
		private ConvertJCLMessage          convert;
		private ConvertedJCLMessage        result;

		public SelectMemberDialog(Shell parentShell, ConvertJCLMessage convert, ConvertedJCLMessage result) {
			super(parentShell);
			this.convert = convert;
			this.result  = result;
		}

		public SelectMemberDialog(IShellProvider parentShell, ConvertJCLMessage convert,
				ConvertedJCLMessage result) {
			super(parentShell);
			this.convert = convert;
			this.result  = result;
		}

		/*
		 * Set the editor style for the dialog.
		 */
		protected void setShellStyle(int newShellStyle) {
			// Adds close, title, minimize and resize to whatever style the caller asked for.
			super.setShellStyle(
				newShellStyle |
				SWT.CLOSE |
				SWT.TITLE |
				SWT.MIN   |
				SWT.RESIZE);
		}

		protected void configureShell(Shell newShell) {
			super.configureShell(newShell);
			newShell.setText(Messages.ConvertJCL_8);
		}

		protected Control createDialogArea(Composite parent) {
			Composite control;

			control = (Composite) super.createDialogArea(parent);
			Label label = new Label(control, SWT.NONE);
			label.setText(Messages.ConvertJCL_9 + convert.getDSN());
			members = new org.eclipse.swt.widgets.List(control, SWT.BORDER  | SWT.V_SCROLL | SWT.SINGLE );
			GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 0);
			members.setLayoutData(gridData);
			members.setItems( result.getMembers() );
			// The first member starts selected, so OK normally has a selection to read.
			members.select( 0 );
			return control;
		}

	    protected void okPressed() {     
			int    ix     = members.getSelectionIndex();
			String member = members.getItem(ix);
			// Writing the member into the shared request message is what the resend in process()
			// uses.
			convert.setMember( member );
			try {
				// A result of 0 is the signal that missingMember() checks to continue the loop.
				result.setResult( (short) 0 );
			} catch (ITException e) {}
	    	super.okPressed();
	    }
	    
	    protected void cancelPressed() {
			try {
				// A result of 5 is not 0, so missingMember() returns false and the conversion loop
				// ends.
				result.setResult( (short) 5 );
			} catch (ITException e) {}
	    	super.cancelPressed();
	    }
	}
	
	// Inner class to implement the Select Step Dialog
	public class SelectStepDialog extends IntertestDialog {

		private List                       steps;
		private ConvertJCLMessage          convert;
		private ConvertedJCLMessage        result;

		public SelectStepDialog(Shell parentShell, ConvertJCLMessage convert, ConvertedJCLMessage result) {
			super(parentShell);
			this.convert = convert;
			this.result  = result;
		}

		public SelectStepDialog(IShellProvider parentShell, ConvertJCLMessage convert,
				ConvertedJCLMessage result) {
			super(parentShell);
			this.convert = convert;
			this.result  = result;
		}

		protected void configureShell(Shell newShell) {
			super.configureShell(newShell);
			newShell.setText( Messages.ConvertJCL_10 );
		}

		/*
		 * Set the editor style for the dialog.
		 */
		protected void setShellStyle(int newShellStyle) {
			super.setShellStyle(
				newShellStyle |
				SWT.CLOSE |
				SWT.TITLE |
				SWT.MIN   |
				SWT.RESIZE);
		}

		protected Control createDialogArea(Composite parent) {
			Composite control;

			control = (Composite) super.createDialogArea(parent);
			Label label = new Label(control, SWT.NONE);
			label.setText( Messages.ConvertJCL_9 + convert.getDSN());
			steps = new org.eclipse.swt.widgets.List(control, SWT.BORDER  | SWT.V_SCROLL | SWT.SINGLE );
			GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 0);
			steps.setLayoutData(gridData);
			steps.setItems( result.getSteps() );
			steps.select( 0 );
			return control;
		}

	    protected void cancelPressed() {
			try {
				result.setResult( (short) 5 );
			} catch (ITException e) {}
	    	super.cancelPressed();
	    }

	    protected void okPressed() {
			int    ix       = steps.getSelectionIndex();
			String stepname = steps.getItem(ix);
			// The step index sent to the server is 1-based, so the first list item gives 1.
			convert.setStepix(ix + 1);
			// Only the first space-separated token is kept, and its first two characters are
			// dropped. For example, "XYSTEP1 EXEC" yields "STEP1".
			String [] tokens = stepname.split(" ");
			convert.setStepname(tokens[0].substring(2));
			try {
				result.setResult( (short) 0 );
			} catch (ITException e) {}
	    	super.okPressed();
	    }
	    
	}

	/**
	 * Ask the server to do an immediate conversion of the JCL passed to us
	 * in the CVMI message. The caller uses the results.
	 */
	public CVMO process(CVMI cvmi, ServerElement server) {
		// Unlike the no-argument process(), this touches no instance state and shows no dialogs.
		// The caller reads everything from the returned CVMO.
		CVMO           cvmo;

		cvmo = null;
		FileConnection connection = new FileConnection( server );
		try {
			connection.connect( true );
			cvmo = connection.process( cvmi );
		} catch ( Exception e ) {
			Logger.loggit( e );
			// On failure a CVMO is still returned, holding one StatusMessage with the connection's
			// error level and message, so callers need no null check.
			cvmo = new CVMO();
			StatusMessage status = new StatusMessage();
			status.setStatus( (short)connection.getErrorLevel() );
			status.setMessage( connection.getErrorMessage() );
			cvmo.addMessage( status );
			Connection.processStatusMessages( cvmi, cvmo );
		} finally {
			// The connection is disconnected whether the exchange succeeded or threw.
			connection.disconnect();
		}
		return cvmo;
	}
	
	/**
	 * Set by showError or by the server's error message, and null after a clean conversion.
	 */
	public String getErrorText() {
		return errorText;
	}
	
	public short getStatus() {
		return status;
	}
		
	public FileName getTargetfile() {
		return targetfile;
	}
	
	/**
	 * After a successful conversion this holds the resolved DSN with any chosen member in
	 * parentheses. Otherwise it is the value given to the constructor.
	 */
	public String getBatchDSN() {
		return batchDSN;
	}
	
	public String getBatchStep() {
		return batchStep;
	}
}
