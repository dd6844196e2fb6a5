/*
 * Asks for a program name of at most eight characters and returns it through getProgram. Every
 * edit runs checkText, which shows a prompt and disables OK while the trimmed field is empty.
 * create() runs checkText once after the buttons exist, so the dialog opens with OK disabled.
 * okPressed stores the trimmed name and cancelPressed resets it to the empty string.
 */
package com.ca.intertest.dialogs;

import com.ca.intertest.common.Messages;
import com.ca.intertest.common.TextUtil;
import com.ca.intertest.common.verifytoUpperCase;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class NewCopyDialog extends IntertestDialog {

	static String cacopyright = "Copyright (c) 2016 Example Corp";	

	 private final String title = Messages.NewCopyDialog_1;  
	 private Text progText;

	 private  static final String EMPTY = "";   
	 private String program = EMPTY; 
	 private final String label = Messages.NewCopyDialog_3;
	 private Text message;
	 private  static final String ENTER_PROGRAM_NAME =  Messages.NewCopyDialog_4;


     public NewCopyDialog(Shell parentShell) {
          super(parentShell);
      }

     public NewCopyDialog(IShellProvider parentShell) {
          super(parentShell);
      }
     
	 
	 @Override
	 protected Control createDialogArea(Composite parent) {
		 CONTEXT_ID = "newCopy";
		 getShell().setText(title);
		 Composite composite = (Composite)super.createDialogArea(parent);
		 GridLayout layout = (GridLayout) composite.getLayout();
		 layout.numColumns = 2;
		
		 	 Label variableLabel = new Label(composite, SWT.NONE);
		     variableLabel.setText(label);

		     progText = new Text(composite, SWT.BORDER);
		     // Set before the modify listener is added, so this initial text does not run
		     // checkText while message is still unset.
		     progText.setText(program);
		     progText.setTextLimit(8);
		     progText.addVerifyListener(new verifytoUpperCase());
		     progText.addModifyListener(new ModifyListener() {
		    	 public void modifyText(ModifyEvent e) {
		    		 checkText();
		    	 }
		     });
		     TextUtil.setWidth(progText, 8, 8);

		     message = new Text(composite,SWT.BEGINNING | SWT.READ_ONLY );
		     message.setText(ENTER_PROGRAM_NAME);
		     GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
	   	     gridData.horizontalSpan = 2;
	   	     message.setLayoutData(gridData);
	   	     
	   	     // The width is measured from the prompt text so the message field keeps room for it,
	   	     // even after checkText empties it.
	   	     GC gc = new GC(message);
	   	     Point point = gc.stringExtent(ENTER_PROGRAM_NAME);
	   	     gridData.minimumWidth = point.x;
	   	     gridData.widthHint = point.x;
	   	     // The GC holds a native resource and must be disposed once the measurement is done.
	   	     gc.dispose();
	
	     return composite;
	 }

	 @Override
     protected void okPressed() {
    	 program = progText.getText().trim();
   	     super.okPressed();
     }

	 @Override
     protected void cancelPressed() {
    	 // Cleared so that a caller reading getProgram after cancel gets "" and not an earlier
    	 // name.
    	 program = EMPTY;
   	     super.cancelPressed();
     }

     @Override
     public void create() {
    	 // The buttons are built inside super.create(), so checkText, which calls getButton, can
    	 // only run after it.
    	 super.create();
    	 checkText();
     }
     
    public String getProgram() {
    	return program;
    }
    
    
    private void checkText() {
    	boolean enabled = true;
    	String name = progText.getText().trim();
    	// For example, "  " trims to "" and disables OK, while "ABC" clears the prompt and enables
    	// OK.
    	if (name.length() > 0) {
    		message.setText(EMPTY);
    	}
    	else {
    		message.setText(ENTER_PROGRAM_NAME);
    		enabled = false;
    	}
    	getButton(IDialogConstants.OK_ID).setEnabled(enabled);
    }

}
