/*
 * A dialog that lets the user choose a CICS configuration sub-operation and enter up to two
 * parameters for it. The boolean passed to init picks either the replace list or the protect list,
 * so init must run before the dialog is created; createDialogArea reads that flag to set the
 * title, the combo items and which fields start visible. Choosing a combo item swaps the labels,
 * tooltips, length limits and verify listeners on the two text fields. Modify and focus listeners
 * share two error flags to decide when OK is enabled. okPressed copies the choice and the field
 * texts into result fields, which the getters return after the dialog closes.
 */
package com.ca.intertest.dialogs;

import com.ca.intertest.common.Messages;
import com.ca.intertest.common.verifyHex;
import com.ca.intertest.common.verifytoUpperCase;
import com.ca.intertest.debug.debugFile;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 *
 *	CICSConfigDialog is the Dialog used to select a
 *  CICS configuration sub-operation and its parameters
 *
 */

public class CICSConfigDialog extends IntertestDialog {
	static String cacopyright = "Copyright \u00a9 2016 Example Vendor";
	/**
	 * Combo index stored by okPressed; it stays 0 if the dialog is cancelled.
	 */
	protected short   submessageID = 0;
	protected String  subText = "";
	protected String  parameter1 = "";
	protected String  parameter2 = "";
	/**
	 * True selects the replace tables and false the protect tables; only init sets it.
	 */
	protected boolean repalcereq;
	private static final String EMPTY = "";

	private Button ok;
	private Combo  reqType;
	private Label  prm1label;
	private Text   parm1;
	private Label  prm2label;
	private Text   parm2;
	private Label  message;
	/**
	 * Each flag is 1 while its field holds an odd number of hex digits after losing focus, and 0
	 * otherwise. Both modify listeners test both flags before enabling OK.
	 */
	private int parm1_error;
	private int parm2_error;


	/**
	 * These are single shared instances so that widgetSelected can remove them by reference before
	 * adding the one the new item needs. Without the removal, listeners would pile up on each
	 * selection.
	 */
	protected  VerifyListener verifyHex = new verifyHex();
	protected  VerifyListener verifytoUpperCase = new verifytoUpperCase();

	/**
	 * The protect arrays are parallel and indexed by the combo selection, so all six must keep the
	 * same order. Index 4 takes one parameter, which is why its second label and tip are empty.
	 */
	private String[] ProtectType = {
			/*  0 */	Messages.CICSConfigDialog_1,
			/*  1 */ 	Messages.CICSConfigDialog_2,
			/*  2 */ 	Messages.CICSConfigDialog_3,
			/*  3 */ 	Messages.CICSConfigDialog_4,
			/*  4 */    Messages.CICSConfigDialog_5,
			/*  5 */ 	Messages.CICSConfigDialog_6};
	private String[] ProtectParm1 = {
			/*  0 */	Messages.CICSConfigDialog_7,
			/*  1 */    Messages.CICSConfigDialog_8,
			/*  2 */    Messages.CICSConfigDialog_8,
			/*  3 */    Messages.CICSConfigDialog_10, 
			/*  4 */    Messages.CICSConfigDialog_11,
			/*  5 */    Messages.CICSConfigDialog_10};
	private String[] ProtectParm2 = {
			/*  0 */	Messages.CICSConfigDialog_13,
			/*  1 */    Messages.CICSConfigDialog_14,
			/*  2 */    Messages.CICSConfigDialog_14,
			/*  3 */    Messages.CICSConfigDialog_14, 
			/*  4 */    "", //$NON-NLS-1$
			/*  5 */    Messages.CICSConfigDialog_14};
	private String[] ProtectTip1 = {
			/*  0 */	Messages.CICSConfigDialog_19,
			/*  1 */    Messages.CICSConfigDialog_20,
			/*  2 */    Messages.CICSConfigDialog_21,
			/*  3 */    Messages.CICSConfigDialog_22,
			/*  4 */    Messages.CICSConfigDialog_23,
			/*  5 */    Messages.CICSConfigDialog_24};
	private String[] ProtectTip2 = {
			/*  0 */	Messages.CICSConfigDialog_25,
			/*  1 */    Messages.CICSConfigDialog_26,
			/*  2 */    Messages.CICSConfigDialog_27,
			/*  3 */    Messages.CICSConfigDialog_28, 
			/*  4 */    "", //$NON-NLS-1$
			/*  5 */    Messages.CICSConfigDialog_30};
	/**
	 * Maximum character counts for each protect index; for example, index 1 allows 4 characters in
	 * parm1 and 3 in parm2. The 0 at index 4 means parm2's limit is left unchanged.
	 */
	static final int[] prot_prm1_lth = {8, 4, 4, 8, 8, 8 };
	static final int[] prot_prm2_lth = {8, 3, 3, 4, 0, 5 };


	/**
	 * The replace arrays have five entries. okPressed wraps index 3 values as character literals
	 * and index 4 values as hex literals.
	 */
	private String[] ReplaceType = {
			/*  0 */	Messages.CICSConfigDialog_31,
			/*  1 */    Messages.CICSConfigDialog_32,
			/*  2 */    Messages.CICSConfigDialog_33,
			/*  3 */    Messages.CICSConfigDialog_34, 
			/*  4 */    Messages.CICSConfigDialog_35};
	private String[] ReplaceTip1 = {
			/*  0 */	Messages.CICSConfigDialog_36,
			/*  1 */    Messages.CICSConfigDialog_37,
			/*  2 */    Messages.CICSConfigDialog_38,
			/*  3 */    Messages.CICSConfigDialog_39, 
			/*  4 */    Messages.CICSConfigDialog_40};
	private String[] ReplaceTip2 = {
			/*  0 */	Messages.CICSConfigDialog_41,
			/*  1 */    Messages.CICSConfigDialog_42,
			/*  2 */    Messages.CICSConfigDialog_43,
			/*  3 */    Messages.CICSConfigDialog_44, 
			/*  4 */    Messages.CICSConfigDialog_45};
	static final int[] repl_prm1_lth = {8, 8, 4, 16, 32};
	static final int[] repl_prm2_lth = {8, 8, 4, 16, 32};
	/**
	 * Limits for the current selection, applied to the text fields at the end of widgetSelected.
	 */
	private int prm1_lth,prm2_lth;
	/**
	 * Constructor for CICSConfigDialog
	 */
	public CICSConfigDialog(Shell parentShell)
	{
		super(parentShell);
	}

	/**
	 * The debugFile argument is not stored, so this behaves like the one-argument constructor.
	 */
	public CICSConfigDialog(Shell parentShell, debugFile debugFile) {
		super(parentShell);
	}

	public void init(boolean repalcereq) {
		this.repalcereq = repalcereq;
		CONTEXT_ID = "cicsConfigPage";  //$NON-NLS-1$
	}

	/**
	 * @see Dialog#create
	 */
	public void create() {
		super.create();
		// getButton only returns the OK button after super.create has built the button bar. OK
		// starts disabled until the field listeners enable it.
		ok = getButton(IDialogConstants.OK_ID); 
		ok.setEnabled(false);
	}
	/**
	 * @see Dialog#createDialogArea()
	 */
	protected Control createDialogArea(Composite parent) {

		Shell shell = getShell();
		if (repalcereq) {
			shell.setText(Messages.CICSConfigDialog_47);
		} else {
		shell.setText(Messages.CICSConfigDialog_48);
		}

		Composite composite = (Composite)super.createDialogArea(parent);

		GridLayout layout = (GridLayout)composite.getLayout();
		// Two columns give each row a label followed by its control; the message label spans both
		// columns.
		layout.numColumns = 2;
		composite.setLayout(layout);

		Label reqlabel = new Label(composite, SWT.NONE);
		reqlabel.setLayoutData(new GridData(SWT.FILL, SWT.NONE, false, false));
		reqlabel.setText(Messages.CICSConfigDialog_49);

		// Because the combo is READ_ONLY, its selection index is either -1 or a valid index into
		// the arrays for the active mode.
		reqType = new Combo(composite, SWT.DROP_DOWN | SWT.BORDER| SWT.READ_ONLY);
		reqType.setLayoutData(new GridData(SWT.LEFT, SWT.NONE, true, false));
		if (repalcereq) {
			reqType.setItems(ReplaceType);
		} else {
			reqType.setItems(ProtectType);
		}
		reqType.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent arg0) {
			}

			public void widgetSelected(SelectionEvent arg0) {
				int index = reqType.getSelectionIndex();
				// All four verifiers are removed first so that each field ends up with exactly
				// one, whichever item was chosen before.
				parm1.removeVerifyListener(verifytoUpperCase);	
				parm2.removeVerifyListener(verifytoUpperCase);
				parm1.removeVerifyListener(verifyHex);	
				parm2.removeVerifyListener(verifyHex);
				if (repalcereq) {
					prm1_lth = repl_prm1_lth[index];
					parm1.setToolTipText(ReplaceTip1[index]);
					prm2_lth = repl_prm2_lth[index];
					parm2.setToolTipText(ReplaceTip2[index]);
					// Clearing the text fires the modify listeners, which disable OK until the
					// fields are filled again.
					parm1.setText("");
					parm2.setText("");
					// Only the last replace item takes hex digits; the other items force upper
					// case.
					if (index == 4) {
						parm1.addVerifyListener(verifyHex);
						parm2.addVerifyListener(verifyHex);
					} else {
						parm1.addVerifyListener(verifytoUpperCase);
						parm2.addVerifyListener(verifytoUpperCase);
					}
				} else {
					prm1label.setText(ProtectParm1[index]);
					prm1_lth = prot_prm1_lth[index];
					// In protect mode parm1 stays hidden until the first selection, and it is
					// shown for every item.
					parm1.setVisible(true);
					parm1.setToolTipText(ProtectTip1[index]);
					prm2label.setText(ProtectParm2[index]);
					prm2_lth = prot_prm2_lth[index];
					parm2.setToolTipText(ProtectTip2[index]);
					switch(index) {
					case 0:
					case 1:
					case 2:
					case 3:
					case 5:
						parm1.setText("");
						parm1.addVerifyListener(verifyHex);
						parm2.setText("");
						parm2.setVisible(true);
						parm2.setEnabled(true);
						prm2label.setVisible(true);
						parm2.addVerifyListener(verifyHex);
						break;
					// Index 4 hides and clears parm2, so its modify listener has no further
					// effect. parm1 gets upper-case input instead of hex.
					case 4:
						parm1.setText("");
						parm1.addVerifyListener(verifytoUpperCase);
						parm2.setVisible(false);
						parm2.setEnabled(false);
						prm2label.setVisible(false);
						parm2.setText("");
						break;
					}
				}
				parm1.setTextLimit(prm1_lth);
				// SWT rejects a text limit of zero, so a zero-length entry (protect index 4) skips
				// the call.
				if (prm2_lth > 0) {
					parm2.setTextLimit(prm2_lth);
				}
			}

		});
		prm1label = new Label(composite, SWT.NONE);
		prm1label.setLayoutData(new GridData(SWT.FILL, SWT.NONE, false, false));	
		if (repalcereq) {
			prm1label.setText(Messages.CICSConfigDialog_54);
		}
		parm1 = new Text(composite, SWT.BORDER);
		parm1.addModifyListener(new ModifyListener() {


			public void modifyText(ModifyEvent arg0) {
				// For protect index 4 parm2 is hidden and its listener never fires, so one
				// character in parm1 enables OK. Clearing parm1 disables OK again.
				if ( (! repalcereq)
						&& (reqType.getSelectionIndex() == 4) ){
					ok.setEnabled(parm1.getCharCount() > 0);
				} else {
					ok.setEnabled((reqType.getSelectionIndex() >= 0)
							&& (parm1.getCharCount() > 0) && (parm2.getCharCount() > 0)
							&& (parm1_error == 0) && (parm2_error == 0));
				}

			}
		});

		parm1.addFocusListener(new FocusListener() {

			@Override
			public void focusGained(FocusEvent arg0) {
				// Gaining focus clears the error so that a corrected entry can re-enable OK
				// through the modify listener.
				parm1_error = 0;				
			}

			@Override
			public void focusLost(FocusEvent arg0) {
				// hex values must have an even number of digits
				if (repalcereq 
						&& (reqType.getSelectionIndex() == 4)
						&& (parm1.getCharCount() % 2) != 0 ) {
					message.setVisible(true);
					// forceFocus keeps the cursor in parm1 while the hex count is odd; for
					// example, typing "ABC" (3 digits) shows the message and sets the error flag.
					parm1.forceFocus();
					parm1_error = 1;
				} else {
					parm1_error = 0;
					// The message label is shared by both fields, so it is hidden only when the
					// other field has no error.
					if (parm2_error == 0 ) {
						message.setVisible(false);
					}
				}
			}

		});
		parm1.setLayoutData(new GridData(SWT.LEFT, SWT.NONE, false, false));
		// Initial limit used until a combo selection applies the table value.
		parm1.setTextLimit(8);
		if (! repalcereq) {
			parm1.setVisible(false);
		}
		prm2label = new Label(composite, SWT.NONE);
		prm2label.setLayoutData(new GridData(SWT.FILL, SWT.NONE, false, false));	
		if (repalcereq) {
			prm2label.setText(Messages.CICSConfigDialog_55);
		}

		parm2 = new Text(composite, SWT.BORDER);
		parm2.addModifyListener(new ModifyListener() {


			public void modifyText(ModifyEvent arg0) {
	
				// Both fields must be non-empty and free of odd-length errors before OK is
				// enabled, and emptying either field disables it again. Parm1 edits re-check this as well.
				ok.setEnabled((reqType.getSelectionIndex() >= 0)
				    && (parm1.getCharCount()>0) && (parm2.getCharCount() > 0)
				    && (parm1_error == 0) && (parm2_error == 0));
			}
		});
		parm2.addFocusListener(new FocusListener() {

			@Override
			public void focusGained(FocusEvent arg0) {
				parm2_error = 0;
			}

			@Override
			public void focusLost(FocusEvent arg0) {
				// hex values must have an even number of digits
				if (repalcereq 
						&& (reqType.getSelectionIndex() == 4)
						&& (parm2.getCharCount() % 2) != 0 ) {
					message.setVisible(true);
					parm2.setFocus();
					parm2_error = 1;
					// The parm2 path also disables OK at once, in addition to setting its error
					// flag.
					ok.setEnabled(false);
				} else {
					parm2_error = 0;
					if (parm1_error == 0) {
						message.setVisible(false);
					}
				}
			}

		});
		parm2.setLayoutData(new GridData(SWT.LEFT, SWT.NONE, false, false));
		parm2.setTextLimit(8);
		if (! repalcereq) {
			parm2.setVisible(false);
		}
		message = new Label(composite, 9);
		message.setLayoutData(new GridData(SWT.LEFT, SWT.NONE, true, false, 2, 1));
		message.setText(Messages.CICSConfigDialog_56);					
		message.setVisible(false);

		// Sizes the area to its preferred width and height.
		composite.setSize(composite.computeSize(-1,-1));

		return composite;
	}
	/**
	 * 
	 * Assign type and parameters to the result fields
	 * @see Dialog#okPressed()
	 * 
	 */
	public void okPressed() {
		// OK is only enabled once an item is selected, so the index here is valid for the active
		// array.
		submessageID = (short) reqType.getSelectionIndex();
		if (repalcereq) {
			subText = new String (ReplaceType[submessageID]);
			switch(submessageID) {
			case 3:
				// Character replace values are quoted; for example, parm1 "ABC" becomes C'ABC'.
				parameter1 = new String ("C'" + parm1.getText() + "'");
				parameter2 = new String ("C'" + parm2.getText() + "'");
				break;
			case 4:
				// Hex replace values are wrapped the same way; for example, "0A1B" becomes
				// X'0A1B'.
				parameter1 = new String ("X'" + parm1.getText() + "'");
				parameter2 = new String ("X'" + parm2.getText() + "'");
				break;
			default:
				parameter1 = new String  (parm1.getText());
				parameter2 = new String  (parm2.getText());
				break;	
			} 
		} else {		
			// Protect values are passed as typed; for index 4, parameter2 is the empty text of the
			// cleared parm2.
			subText = new String (ProtectType[submessageID]);
			parameter1 = new String  (parm1.getText());
			parameter2 = new String  (parm2.getText());

		}
		// The result fields must be filled before this call, because super.okPressed closes the
		// dialog.
		super.okPressed();
	}


	/**
	 * Return the field "submessageID"
	 * 
	 * @return short
	 */
	public short getIDX() {
		// The getters return meaningful values only after OK has been pressed; otherwise they
		// return the initial 0 and empty strings.
		return submessageID;
	}
	/**
	 * Return the field "subText"
	 * 
	 * @return String
	 */
	public String getIDText() {
		return subText;
	}
	/**
	 * Return the field "parameter1"
	 * 
	 * @return String
	 */
	public String getPrm1Txt() {
		return parameter1;
	}
	/**
	 * Return the field "parameter2"
	 * 
	 * @return String
	 */
	public String getPrm2Txt() {
		return parameter2;
	}


}
