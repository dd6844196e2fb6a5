/*
 * Lets the user view and change one debugger variable's bytes, either as hex digits or in the
 * variable's edit form, through two text fields of which only one is enabled at a time. init or
 * initArray must run before the dialog opens, because createDialogArea and configureShell read the
 * variable and title they set. The working bytes live in curhexvalue. Switching radio buttons, and
 * pressing OK, both run verifyInput, which parses the enabled field into curhexvalue and rewrites
 * the other field from it. OK stays disabled until a field is edited, and a valid OK writes
 * changed bytes back through the variable and the debug session.
 */
package com.ca.intertest.dialogs;

import com.ca.intertest.common.Messages;
import com.ca.intertest.common.TextUtil;
import com.ca.intertest.common.Variable;
import com.ca.intertest.common.verifyFixed;
import com.ca.intertest.common.verifyHexFixed;
import com.ca.intertest.common.verifyNumber;
import com.ca.intertest.debug.debugSession;
import com.ca.intertest.tools.HexUtil;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class DataViewValueDialog 
extends IntertestDialog {
	
static String cacopyright = "Copyright (c) 2016 Example Corp";
	/**
	 * Caps the character width that TextUtil.setWidth gives both text fields.
	 */
	private	static final int MAX_WIDTH = 40;
	private static final String EMPTY = "";
	/**
	 * Key under which each Text widget stores a Boolean telling whether it was edited since its
	 * last check; createButtonsForButtonBar seeds it and the modify listener sets it.
	 */
	private static final String MODIFIED = "modified";
	
	private String title = Messages.DataViewValueDialog_0;
	private Text valueText;
	private Text hexText;
	private Label errormsg;
	private String errortext = EMPTY;
	private Variable variable; 
	/**
	 * Working copy of the variable's bytes; it starts as variable.getData() and is replaced each
	 * time an edit parses successfully.
	 */
	private byte[] curhexvalue;
	/**
	 * Hex form of the bytes applied on OK; stays null until doMemoryUpdates writes a change.
	 */
	public  String curHexString;
	/**
	 * Cell index text shown in the variable label for array elements; empty for plain variables.
	 */
	private String arrayCell = EMPTY;
	private debugSession session;
	private Button ok;
	private Button defaultbutton;

	public DataViewValueDialog(Shell parentShell) {
		super(parentShell);
	}
	
	public DataViewValueDialog(IShellProvider parentShell) {
		super(parentShell);
	}
	
	protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(title);
    }
	
	/**
	 * Same as init, but the cellIndexes text is also inserted into the variable label.
	 */
	public void initArray(
			Variable variable,
			debugSession session,
			String	cellIndexes) {
		arrayCell = cellIndexes;
		init(variable, session);
	}
	
	/**
	 * Must be called before open: it stores the variable and session, takes the variable's current
	 * bytes as the working value and sets the title that configureShell shows.
	 */
	public void init(
			Variable variable,
			debugSession session) {
		// Makes the base class register help context com.ca.intertest.dataviewdialogs when the
		// dialog area is built.
		CONTEXT_ID = "dataviewdialogs"; //$NON-NLS-1$
		this.session = session;
		this.variable = variable;
		curhexvalue = variable.getData();
		curHexString = null;
		title = Messages.DataViewValueDialog_3;
	}
	
	protected Control createDialogArea(Composite parent) {
		String			hex;
	    int          	len;
	    Label        	varlabel;
	    Button              hexbuton;
	    Button              charbuton;
	    GridData     	gdat;
	    GridLayout   	glay;
	    String       	cmd;
        int                 style;
        String              pic;
	    Composite composite = (Composite) super.createDialogArea(parent);

		hex = variable.getHexValue(curhexvalue);
		len = hex.length();
		len = Math.min(len, MAX_WIDTH);
		style = SWT.BORDER;
		if (len > MAX_WIDTH)
			style |= SWT.H_SCROLL;
		
		glay = (GridLayout) composite.getLayout();
		glay.horizontalSpacing = 4;
		glay.verticalSpacing   = 4;
		glay.numColumns        = 2;
		composite.setLayout(glay);
		
		gdat = new GridData(SWT.LEFT, SWT.FILL, true, true);
		composite.setLayoutData(gdat);
		
		varlabel = new Label(composite, SWT.NONE);
        pic      = variable.getPicture();
        if (pic.length() > 0)
        	pic = String.format(Messages.DataViewValueDialog_10, pic);
        String varlabelv = String.format(Messages.DataViewValueDialog_5, variable.toString(), 
				arrayCell, variable.getPicture()); 
		varlabel.setText(varlabelv);
		gdat = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		gdat.widthHint = 280;
		gdat.horizontalSpan=2;
		varlabel.setLayoutData(gdat);
		
		hexbuton = new Button(composite, SWT.RADIO);
		hexbuton.setText(Messages.DataViewValueDialog_6);
		gdat = new GridData(SWT.FILL, GridData.CENTER, true, false, 1, 1);
		hexbuton.setLayoutData(gdat);
		// Entering hex mode first runs verifyInput while the character field is still the enabled
		// one, so pending character edits are parsed into curhexvalue and copied into the hex
		// field before it takes over.
		hexbuton.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent se) {
				boolean sel = hexbuton.getSelection();
				if (sel) {
					verifyInput();
					valueText.setEnabled(false);
					hexText.setEnabled(true);
					hexText.setFocus();
				}
			}
		
			public void widgetDefaultSelected(SelectionEvent se) {}
		});
		 
		hexText = new Text(composite, style); 
		hexText.setText(hex);
		// The limit equals the current hex length, so digits can be overwritten but the value
		// cannot be lengthened.
		hexText.setTextLimit(hex.length());
		hexText.setFont(JFaceResources.getTextFont());
		gdat    = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		gdat.horizontalSpan = 1;
		gdat.widthHint    = 320;
		hexText.setLayoutData(gdat);
		TextUtil.setWidth(hexText, len, len);
			
		hexText.addVerifyListener(new verifyHexFixed());

		charbuton = new Button(composite, SWT.RADIO);
		charbuton.setText(Messages.DataViewValueDialog_7);
		gdat = new GridData(SWT.FILL, GridData.CENTER, true, false, 1, 1);
        
		charbuton.setLayoutData(gdat);
		// Mirror of the hex button: pending hex edits are parsed and shown as characters before
		// the character field is enabled.
		charbuton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent se) {
				boolean sel = charbuton.getSelection();
				if (sel) {
					verifyInput();
					valueText.setEnabled(true);
					hexText.setEnabled(false);
					valueText.setFocus();
				}
			}
		});
		
		valueText = new Text(composite, style);
		// getEditValue may throw; its error text is shown in the error label and also makes the
		// dialog open in hex mode.
		try {
			valueText.setText(variable.getEditValue());
			errortext = EMPTY;
		} catch (Exception ex) {
			errortext = HexUtil.getErrorText(ex);
			valueText.setText(EMPTY);
		}
		valueText.setTextLimit(variable.getEditSize());
		valueText.setEnabled(false);
		hexText.setFont(JFaceResources.getTextFont());
		gdat  = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		gdat.horizontalSpan=1;
		gdat.widthHint = 320;
		
		valueText.setLayoutData(gdat);
		TextUtil.setWidth(valueText, len, len);

		// Signed and unsigned numeric types get the number verifier; every other type gets
		// verifyFixed.
		switch (variable.getDatatype()) {
		
		case SIGNED:
		case UNSIGNED:
			valueText.addVerifyListener(new verifyNumber(true));
			
			break;

		default:
			valueText.addVerifyListener(new verifyFixed());
			break;
		}
		// Empty label fills the first grid column so the error message lines up under the text
		// fields in the second.
		new Label(composite, SWT.NONE);
		errormsg = new Label(composite, SWT.NONE);
		errormsg.setText(errortext);
		gdat = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		gdat.horizontalSpan = 1;
		gdat.widthHint = 320;
		errormsg.setLayoutData(gdat);

		// Start in character mode unless the value contains unprintable characters or could not be read
		cmd = valueText.getText();
		if (cmd.indexOf(HexUtil.dot) == -1 
				&& errortext.length() == 0) { 
			hexbuton.setSelection(false);
			hexText.setEnabled(false);
			charbuton.setSelection(true);
			valueText.setEnabled(true);
			valueText.setFocus();
		}
		else {
			charbuton.setSelection(false);
			valueText.setEnabled(false);
			hexbuton.setSelection(true);
			hexText.setEnabled(true);
			hexText.setFocus();
		}
			
		return composite;
	}

		/**
		 * Only valid input is applied and closes the dialog; otherwise a warning repeats the error
		 * label text and the dialog stays open.
		 */
		protected void okPressed(){ 
		if (verifyInput()) {
			doMemoryUpdates();
			super.okPressed();
			
		}			
		else
			MessageDialog.openWarning(null, Messages.DataViewValueDialog_8,Messages.DataViewValueDialog_9 + errormsg.getText());
			
	}
	
    /**
     * Writes back only when the working bytes differ from variable.getData(), recording their hex
     * form for getCurHexString first.
     */
    private void doMemoryUpdates() {
        if (!curhexvalue.equals(variable.getData())){
            curHexString = variable.getHexValue(curhexvalue);            
            variable.updateHexValue(session, HexUtil.toHex(curhexvalue,0));
        }

    }

    public String getCurHexString() { return curHexString; }
	
    /**
     * Returns true without parsing while OK is still disabled, that is, before any edit. Otherwise
     * the enabled field is parsed into curhexvalue and the disabled field is refreshed from it,
     * and any exception becomes the error label text. Success clears the error text, while a false
     * result without an exception keeps whatever text was there.
     */
    protected boolean verifyInput() {
		boolean		result;
		
		if (!ok.isEnabled())
			return true;
		
		result = true;
		try {
			if (hexText.isEnabled()) {
				result = checkHex(); 
                // setText raises a modify event, so the shared listener marks valueText as
                // modified.
                valueText.setText(variable.getValue(curhexvalue));
			} else {
				result = checkChar();
                hexText.setText(variable.getHexValue(curhexvalue));
			}
		} catch (Exception e) {
			errortext = HexUtil.getErrorText(e);
			errormsg.setText(errortext);
            result = false;
		}
		
		if (result) {
			errortext = EMPTY;
		}
        errormsg.setText(errortext);
        
		return result;
		
	}

	/**
	 * Parses the hex field only if its modified flag is set, clearing the flag first; because
	 * error starts true, an unmodified field returns false. The flag must already be seeded, since
	 * unboxing a missing value throws. Valid text replaces curhexvalue with the bytes from
	 * HexUtil.HextoBytes.
	 */
	private boolean checkHex() throws Exception {
		Boolean	inits;
		String	value;
		boolean	error;
		
		error = true;
		inits = (Boolean) hexText.getData(MODIFIED);
		if (inits) {
			hexText.setData(MODIFIED, Boolean.FALSE);
			value = hexText.getText();
			error = !variable.validateHexValue(value);
            if (!error) {
                curhexvalue = HexUtil.HextoBytes(value);
            }
		}
		return !error;
	}
	
	/**
	 * Uses the same flag handling as checkHex; valid text is turned into bytes by the variable,
	 * which also receives the old curhexvalue.
	 */
	private boolean checkChar() throws Exception {
		Boolean			inits;
		String			value;
		boolean			error;
		error = true;
		
		inits = (Boolean) valueText.getData(MODIFIED);
		if (inits) {
			valueText.setData(MODIFIED, Boolean.FALSE);
			value = valueText.getText();
			error = !variable.validateValue(value);
            if (!error)
                curhexvalue = variable.getBytesFromString(value, curhexvalue);
			
		}
		return !error;
	}
	/**
	 * OK starts disabled, and if it was the shell's default button, Cancel takes that role, so
	 * pressing Enter before any edit cancels.
	 */
	protected void createButtonsForButtonBar(Composite parent)
	{
		super.createButtonsForButtonBar(parent);
		ok = getButton(IDialogConstants.OK_ID);
		ok.setEnabled(false);
		defaultbutton = getShell().getDefaultButton();
		
		if(ok.equals(defaultbutton)) {
			Button cancel = getButton(IDialogConstants.CANCEL_ID);
			 getShell().setDefaultButton(cancel);			 			 
		}
		// Marks the edited field as modified and enables OK on the first change
		ModifyListener ml = new ModifyListener () {

			public void modifyText(ModifyEvent e) {
				Text t = (Text) e.widget;
				if (! (Boolean) t.getData(MODIFIED)) {
					t.setData(MODIFIED, Boolean.TRUE);
				}
				// On the first edit OK is enabled and, if it was the original default button, made
				// the default again.
				if ( !ok.isEnabled()) {
					ok.setEnabled(true);			
					if(defaultbutton.equals(ok))
						getShell().setDefaultButton(defaultbutton);			 			 
				}
		
			}			
		};
		// Flags are seeded before the listener is attached, because checkHex, checkChar and the
		// listener all unbox them.
		valueText.setData(MODIFIED, Boolean.FALSE);
		valueText.addModifyListener(ml);
        hexText.setData(MODIFIED, Boolean.FALSE);
        hexText.addModifyListener(ml);
		
		
	}

}
