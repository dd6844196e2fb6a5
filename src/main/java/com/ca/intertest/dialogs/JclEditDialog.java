/*
 * Shows a block of JCL text in a resizable modal editor and returns the edited text when OK is
 * pressed. The caller passes the text in through the two-argument constructor or setJclStream, and
 * sets readonly and submit before the dialog opens. createDialogArea builds the StyledText from
 * those fields, okPressed copies its contents back into jclStream, and getJclStream returns them
 * after the dialog closes.
 */
package com.ca.intertest.dialogs;

import com.ca.intertest.common.Messages;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ST;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class JclEditDialog extends IntertestDialog {

	static String cacopyright = "Copyright \u00a9 2016 Example Corp"; 

	protected StyledText editor;
	protected String jclStream;
	/**
	 * Read only when createDialogArea runs, so changing it after the dialog is open has no effect
	 * on the editor.
	 */
	protected boolean readonly = false;
	protected boolean submit = false;
	
	public boolean isReadonly() {
		return readonly;
	}

	public void setReadonly(boolean readonly) {
		this.readonly = readonly;
	}

	public JclEditDialog(IShellProvider parentShell) {
		super(parentShell);
	}
	
	 public JclEditDialog(Shell parentShell) {
         super(parentShell);
	 }

	public JclEditDialog(Shell shell,String inputJCL) {
		super(shell);
		jclStream=inputJCL;
		this.setShellStyle(SWT.CLOSE | SWT.TITLE | SWT.APPLICATION_MODAL | SWT.RESIZE);
	}
	
	 @Override
	 public void configureShell(Shell newShell) {
	    super.configureShell(newShell);
	    newShell.setText(Messages.JclEditDialog_0); 
	 }
	 
   @Override
	 protected Control createDialogArea(Composite parent) {
		 CONTEXT_ID = "serverWizardPageOld";
	   	 Composite composite = (Composite)super.createDialogArea(parent);
	   	 int style = SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL;
	   	 if (readonly)  style |=  SWT.READ_ONLY;
	   	 editor = new StyledText(composite,style);
 
	   	 // Fills and grabs space in both directions so the editor grows with the resizable shell;
	   	 // it spans two columns and three rows.
	   	 GridData gridData = new GridData(SWT.FILL,SWT.FILL,true,true,2,3);
	   	 editor.setLayoutData(gridData);
	   	 editor.setText(jclStream);
	   	 editor.setWordWrap(false);
	   	 // StyledText starts in insert mode, so this single toggle leaves the editor in overwrite
	   	 // mode.
	   	 editor.invokeAction(ST.TOGGLE_OVERWRITE);
	   	 editor.setFont(JFaceResources.getTextFont());
	   	 return composite;
	 }
   
    @Override
	 protected void okPressed() {
  	   // The text is read before super.okPressed closes the dialog and disposes the editor; after
  	   // that, only jclStream holds the result.
  	   jclStream = editor.getText();
  	   super.okPressed();
    }

	public String getJclStream() {
		return jclStream;
	}

	public void setJclStream(String jclStream) {
		this.jclStream = jclStream;
	}

	public boolean isSubmit() {
		return submit;
	}

	public void setSubmit(boolean submit) {
		this.submit = submit;
	}
	
  @Override
  protected Control createButtonBar(Composite parent)	{
	  Control control = super.createButtonBar(parent);
	  // Only relabels the OK button; its id and the okPressed handling stay the same.
	  if (submit) {
	         Button button = getButton(IDialogConstants.OK_ID);
	         if (button != null)
	           	button.setText(Messages.JclEditDialog_2); 
        }
		return control;
   }
}
