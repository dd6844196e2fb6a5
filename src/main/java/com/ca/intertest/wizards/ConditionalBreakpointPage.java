/*
 * Builds and runs the wizard page that defines a conditional breakpoint as a left operand, a
 * comparison operator and a right operand. setOptions builds one of two control layouts, chosen by
 * wizard.isCICS(). preLoad then copies stored marker attributes back into those controls,
 * isPageComplete validates the entries and normalizes combo text, and performFinish writes the
 * controls into the inherited attributes map. In the isCICS() layout, radio buttons choose the
 * list that feeds each combo. Each button carries its saved array, index and uppercase flag as
 * widget data for the inherited setComboData and notifyButton. The widget fields are null until
 * setOptions runs, so the other methods must be called after it.
 */
package com.ca.intertest.wizards;

import com.ca.intertest.common.IConstants;
import com.ca.intertest.common.Logger;
import com.ca.intertest.common.Messages;
import com.ca.intertest.common.TreeObject;
import com.ca.intertest.common.verifyDigit;
import com.ca.intertest.debug.ConditionalBreakpointMessage;
import com.ca.intertest.tools.BreakpointMessage;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * The conditional breakpoint page of the wizard for creating/editing a
 * breakpoint.
 */
public class ConditionalBreakpointPage extends AbstractBreakpointPage
{
	/**
	 * The page name.
	 */
	static public final String	PAGE_NAME		= Messages.ConditionalBreakpointPage_0;

	static String							cacopyright	= "Copyright \u00a9 2016 Example Vendor";

	/**
	 * Radio buttons that choose the source list for each operand. Only setCICSOptions creates
	 * them, so they stay null in the batch layout, and only the isCICS() paths read them.
	 */
	private Button						buttonLeftKey					= null;
	private Button						buttonLeftVar					= null;
	private Button						buttonRightConstants	= null;
	private Button						buttonRightKey				= null;
	private Button						buttonRightLiterals		= null;
	private Button						buttonRightVar				= null;
	/**
	 * Keyword and register names built in setCICSOptions. Both key buttons use this array as their
	 * list, and preLoadCICS searches it for a stored key value.
	 */
	private String[]					keyItems							= null;
	/**
	 * Left operand combo, created in both layouts and read by isPageComplete, both finish paths
	 * and preLoad.
	 */
	private Combo							leftCombo							= null;
	/**
	 * Holds the left combo and its length and offset fields. It stays null in the batch layout,
	 * which makes isPageComplete skip the left numeric checks.
	 */
	private Composite					leftData							= null;
	/**
	 * Read-only combo. performFinish stores its zero-based selection plus one, and preLoad
	 * subtracts one to restore it.
	 */
	private Combo							operator							= null;
	private Combo							rightCombo						= null;
	/**
	 * After setCICSOptions this points at the inner composite that holds only the right length and
	 * offset fields. Hiding it for literals or constants therefore leaves the right combo visible.
	 */
	private Composite					rightData							= null;
	/**
	 * Length and offset text fields. Empty text means no override; the finish path removes the key
	 * rather than storing zero.
	 */
	private Text							textLeftLength				= null;
	private Text							textLeftOffset				= null;
	private Text							textRightLength				= null;
	private Text							textRightOffset				= null;

	/**
	 * Constructs a new page.
	 * @param wizard the wizard that will contain the page.
	 */
	public ConditionalBreakpointPage(final AbstractBreakpointWizard wizard)
	{
		// The marker type passed here matches getMarkerType. setCICSOptions compares a marker
		// against it to decide whether the page edits an existing conditional breakpoint.
		super(wizard, PAGE_NAME, "com.ca.intertest.breakpoint.conditional");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ca.intertest.wizards.AbstractBreakpointPage#getMarkerType()
	 */
	@Override
	public String getMarkerType()
	{
		return "com.ca.intertest.breakpoint.conditional";
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ca.intertest.wizards.AbstractBreakpointPage#getName()
	 */
	@Override
	public String getName()
	{
		return PAGE_NAME;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.wizard.WizardPage#isPageComplete()
	 */
	@Override
	public boolean isPageComplete()
	{
		// Typed left text that is not a combo item is accepted only if its uppercase form is an
		// item, which is then selected. For example, typing a lowercase name whose uppercase form
		// is in the list selects that entry.
		int ix = leftCombo.getSelectionIndex();
		if (ix < 0)
		{
			String string = leftCombo.getText().toUpperCase();
			ix = leftCombo.indexOf(string);
			if (ix < 0)
			{
				setErrorMessage(Messages.ConditionalBreakpointPage_1);
				return false;
			}
			leftCombo.select(ix);
		}
		// The right-side checks below apply only to the isCICS() layout, so the batch right combo
		// accepts any text at this point.
		if (wizard.isCICS())
		{
			// A literal passes or fails right here. It returns before the length and offset checks
			// and before super.isPageComplete.
			if (buttonRightLiterals.getSelection())
			{
				ix = rightCombo.getSelectionIndex();
				String string;
				if (ix >= 0)
				{
					string = rightCombo.getItem(ix);
				}
				else
				{
					string = rightCombo.getText();
				}
				// Text under three characters is rejected before charAt or any split, which also
				// keeps out a single digit that isLiteral would accept.
				if (string.length() < 3)
				{
					setErrorMessage(Messages.ConditionalBreakpointPage_2);
					return false;
				}
				// An X or x prefix uppercases the whole literal so its digits can match the
				// uppercase patterns in isValidLiteral. Any other literal has only its first
				// character uppercased, so the quoted text keeps its case. For example, x'0a'
				// becomes X'0A' and k'ab' becomes K'ab'.
				int prefix = string.charAt(0);
				if (prefix == 'X' || prefix == 'x')
				{
					string = string.toUpperCase();
				}
				else
				{
					string = string.substring(0, 1).toUpperCase() + string.substring(1);
				}
				// The normalized text is written back so performCICSFinish reads the form that was
				// validated. When either check fails, ConditionalBreakpointPage_3 replaces any
				// message isValidLiteral set.
				if (isLiteral(string) && isValidLiteral(string))
				{
					rightCombo.setText(string);
					return true;
				}
				else
				{
					setErrorMessage(Messages.ConditionalBreakpointPage_3);
					return false;
				}
			}
			else
			{
				// Variables, keys and constants must match a combo item, with the same uppercase
				// retry as the left side.
				ix = rightCombo.getSelectionIndex();
				if (ix < 0)
				{
					String string = rightCombo.getText().toUpperCase();
					ix = rightCombo.indexOf(string);
					if (ix < 0)
					{
						setErrorMessage(Messages.ConditionalBreakpointPage_4);
						return false;
					}
					else
					{
						rightCombo.select(ix);
					}
				}
			}
		}
		// A non-empty length or offset must parse as an int. Ten digits such as 9999999999 fit the
		// text limit but exceed the int range, so they fail here. The offset fields have no digit
		// verifier, so this parse is their only check.
		if (leftData != null && leftData.isVisible())
		{
			String string = textLeftLength.getText();
			if (string.length() > 0)
			{
				try
				{
					Integer.parseInt(string);
				}
				catch (NumberFormatException e)
				{
					setErrorMessage(Messages.ConditionalBreakpointPage_5);
					return false;
				}
			}
			string = textLeftOffset.getText();
			if (string.length() > 0)
			{
				try
				{
					Integer.parseInt(string);
				}
				catch (NumberFormatException e)
				{
					setErrorMessage(Messages.ConditionalBreakpointPage_6);
					return false;
				}
			}
		}
		// Checked only while the right length and offset fields are shown, that is, while variable
		// or key is chosen.
		if (rightData != null && rightData.isVisible())
		{
			String string = textRightLength.getText();
			if (string.length() > 0)
			{
				try
				{
					Integer.parseInt(string);
				}
				catch (NumberFormatException e)
				{
					setErrorMessage(Messages.ConditionalBreakpointPage_7);
					return false;
				}
			}
			string = textRightOffset.getText();
			if (string.length() > 0)
			{
				try
				{
					Integer.parseInt(string);
				}
				catch (NumberFormatException e)
				{
					setErrorMessage(Messages.ConditionalBreakpointPage_8);
					return false;
				}
			}
		}
		// Reached only when every earlier check passed and no literal returned early.
		return super.isPageComplete();
	}

	/**
	 * When the finish button is pressed, the marker attributes are set from the
	 * values on the page areas on the page.
	 * @return the message describing the conditional breakpoint
	 */
	@Override
	public BreakpointMessage performFinish()
	{
		// The branch fills in the operand attributes. The operator, global flag, sub-type and
		// message below are shared by both layouts.
		if (wizard.isCICS())
		{
			performCICSFinish();
		}
		else
		{
			performBatchFinish();
		}

		// Stored one-based: the first operator item is saved as 1, and preLoad subtracts one to
		// select it again.
		Integer oper = operator.getSelectionIndex();
		attributes.put("operator", oper + 1); //$NON-NLS-1$

		// sub_type is 4 when the breakpoint is global and 2 otherwise, so it always agrees with
		// the global flag.
		if (wizard.isGlobal())
		{
			attributes.put("global", new Boolean(true)); //$NON-NLS-1$
			attributes.put("sub_type", 4); //$NON-NLS-1$
		}
		else
		{
			attributes.put("global", false); //$NON-NLS-1$
			attributes.put("sub_type", 2); //$NON-NLS-1$
		}

		// Called last, after every other attribute has been put.
		attributes.put("message", getMarkerMessage(Messages.BreakpointProperties_conditional_bp)); //$NON-NLS-1$

		return new ConditionalBreakpointMessage();
	}

	/**
	 * Save the BATCH values of the breakpoint.
	 */
	private void performBatchFinish()
	{
		// Typed text is used when no item is selected, so the left variable may be a name that is
		// not in the list. Its type is always 1, and getVariableLength supplies its length.
		String left = null;
		int ix = leftCombo.getSelectionIndex();
		if (ix >= 0)
		{
			left = leftCombo.getItem(ix);
		}
		else
		{
			left = leftCombo.getText();
		}
		attributes.put("left_variable", left);
		attributes.put("left_type", new Integer(1));
		attributes.put("left_value_len", getVariableLength(left));

		String rightSide = null;
		ix = rightCombo.getSelectionIndex();
		if (ix >= 0)
		{
			rightSide = rightCombo.getItem(ix);
		}
		else
		{
			rightSide = rightCombo.getText();
		}
		// The right side is classified in order. A name that getTreeList resolves gets type 1, a
		// constant gets 8, a literal gets getLiteralType, and anything else gets 3. For
		// non-variables the stored length is the raw text length, prefix and quotes included, so
		// X'0A' stores 5.
		if (isVariable(rightSide))
		{
			attributes.put("right_variable", rightSide);
			attributes.put("right_type", new Integer(1));
			attributes.put("right_value_len", getVariableLength(rightSide));
		}
		else
		{
			if (isConstant(rightSide))
			{
				attributes.put("right_variable", rightSide);
				attributes.put("right_type", new Integer(8));
				attributes.put("right_value_len", rightSide.length());
			}
			else
			{
				attributes.put("right_variable", rightSide);
				if (isLiteral(rightSide))
				{
					attributes.put("right_type", new Integer(getLiteralType(rightSide)));
				}
				else
				{
					attributes.put("right_type", new Integer(3));
				}
				attributes.put("right_value_len", rightSide.length());
			}
		}
	}

	/**
	 * Save the CICS values of the breakpoint.
	 */
	private void performCICSFinish()
	{
		int ix = 0;
		String leftSide = null;
		String leftLength = null;
		String leftOffset = null;
		String rightSide = null;
		String rightLength = null;
		String rightOffset = null;
		// The left type comes from whichever left radio button is selected. A key also replaces
		// the getVariableLength result with a value length of 1.
		ix = leftCombo.getSelectionIndex();
		if (ix >= 0)
		{
			leftSide = leftCombo.getItem(ix);
		}
		else
		{
			leftSide = leftCombo.getText();
		}
		attributes.put("left_variable", leftSide); //$NON-NLS-1$
		attributes.put("left_value_len", getVariableLength(leftSide)); //$NON-NLS-1$

		if (buttonLeftVar.getSelection())
		{
			attributes.put("left_type", new Integer(1)); //$NON-NLS-1$
		}
		if (buttonLeftKey.getSelection())
		{
			attributes.put("left_type", new Integer(2)); //$NON-NLS-1$
			attributes.put("left_value_len", 1); //$NON-NLS-1$
		}
		// An empty field removes the key, so a cleared override does not survive from an edited
		// marker. A non-numeric entry is ignored and leaves any earlier value in place.
		leftLength = textLeftLength.getText();
		if (leftLength != null && leftLength.length() > 0)
		{
			try
			{
				Integer len = Integer.valueOf(leftLength);
				attributes.put("left_length_override", len); //$NON-NLS-1$
			}
			catch (NumberFormatException e)
			{
			}
		}
		else
		{
			if (attributes.containsKey("left_length_override")) //$NON-NLS-1$
			{
				attributes.remove("left_length_override"); //$NON-NLS-1$
			}
		}
		leftOffset = textLeftOffset.getText();
		if (leftOffset != null && leftOffset.length() > 0)
		{
			try
			{
				Integer len = Integer.valueOf(leftOffset);
				attributes.put("left_offset", len); //$NON-NLS-1$
			}
			catch (NumberFormatException e)
			{
			}
		}
		else
		{
			if (attributes.containsKey("left_offset")) //$NON-NLS-1$
			{
				attributes.remove("left_offset"); //$NON-NLS-1$
			}
		}

		ix = rightCombo.getSelectionIndex();
		if (ix >= 0)
		{
			rightSide = rightCombo.getItem(ix);
		}
		else
		{
			rightSide = rightCombo.getText();
		}
		attributes.put("right_variable", rightSide); //$NON-NLS-1$
		attributes.put("right_type", new Integer(1)); //$NON-NLS-1$
		attributes.put("right_value_len", getVariableLength(rightSide)); //$NON-NLS-1$
		// Starts from the variable values, then overrides them when key or literal is selected.
		if (!buttonRightVar.getSelection())
		{
			if (buttonRightKey.getSelection())
			{
				attributes.put("right_type", new Integer(2)); //$NON-NLS-1$
				attributes.put("right_value_len", 1); //$NON-NLS-1$
			}
			else if (buttonRightLiterals.getSelection())
			{
				// Relies on isPageComplete having required at least three characters, so
				// substring(0, 1) has a character to read. The literal's implied length replaces
				// both the left and right value lengths. For example, a type 4 literal with quoted
				// text 0A0B stores 2 for both.
				String prefix = rightSide.substring(0, 1);
				if (prefix.equals("X") || prefix.equals("x")) //$NON-NLS-1$ //$NON-NLS-2$
				{
					rightSide = rightSide.toUpperCase();
				}
				attributes.put("right_type", new Integer(getLiteralType(rightSide))); //$NON-NLS-1$
				attributes.put("right_variable", rightSide); //$NON-NLS-1$

				int literalLen = getLiteralImpliedLength(rightSide);
				attributes.put("right_value_len", literalLen); //$NON-NLS-1$
				attributes.put("left_value_len", literalLen); //$NON-NLS-1$
			}
		}
		// Checked apart from the chain above, and only the type changes, so the value length from
		// getVariableLength is kept.
		if (buttonRightConstants.getSelection())
		{
			attributes.put("right_variable", rightSide); //$NON-NLS-1$
			attributes.put("right_type", new Integer(8)); //$NON-NLS-1$
		}
		rightLength = textRightLength.getText();
		// The right override and offset keys are first set to null and then replaced or removed. A
		// non-numeric entry therefore leaves null, whereas the left side keeps its previous value.
		attributes.put("right_length_override", null); //$NON-NLS-1$
		if (rightLength != null && rightLength.length() > 0)
		{
			try
			{
				Integer len = Integer.valueOf(rightLength);
				attributes.put("right_length_override", len); //$NON-NLS-1$
			}
			catch (NumberFormatException e)
			{
			}
		}
		else
		{
			if (attributes.containsKey("right_length_override")) //$NON-NLS-1$
			{
				attributes.remove("right_length_override"); //$NON-NLS-1$
			}
		}
		rightOffset = textRightOffset.getText();
		attributes.put("right_offset", null); //$NON-NLS-1$
		if (rightOffset != null && rightOffset.length() > 0)
		{
			try
			{
				Integer len = Integer.valueOf(rightOffset);
				attributes.put("right_offset", len); //$NON-NLS-1$
			}
			catch (NumberFormatException e)
			{
			}
		}
		else
		{
			if (attributes.containsKey("right_offset")) //$NON-NLS-1$
			{
				attributes.remove("right_offset"); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Loads the marker. If no properties are set, then defaults are used.
	 */
	@Override
	public void preLoad()
	{
		// A missing operator selects the first item, because stored values are one-based.
		Integer oper = (Integer) attributes.get("operator"); //$NON-NLS-1$
		if (oper == null)
		{
			oper = 1;
		}
		operator.select(oper - 1);

		if (wizard.isCICS())
		{
			preLoadCICS();
		}
		else
		{
			// Batch layout: a stored left name that is not in the list is shown as typed text
			// instead of a selection.
			String dataName = (String) attributes.get("left_variable");
			if (dataName != null)
			{
				int ix = getSelectionIndex(leftCombo, dataName);
				if (ix >= 0)
				{
					leftCombo.select(ix);
				}
				else
				{
					leftCombo.setText(dataName);
				}
			}
			// A stored right value that is not found is inserted as the first item and selected,
			// so typed constants and literals reappear. For example, items [A, B] with a stored C
			// become [C, A, B].
			dataName = (String) attributes.get("right_variable");
			if (dataName != null)
			{
				int ix = getSelectionIndex(rightCombo, dataName);
				if (ix < 0)
				{
					String[] temp = rightCombo.getItems();
					String[] newlist = new String[temp.length + 1];
					newlist[0] = dataName;
					for (int i = 1; i < newlist.length; i++)
					{
						newlist[i] = temp[i - 1];
					}
					rightCombo.setItems(newlist);
					rightCombo.select(0);
				}
				else
				{
					rightCombo.select(rightCombo.indexOf(dataName));
				}
			}
		}

		preLoadOptions();
	}

	/**
	 * Returns -1 for text that isLiteral rejects. Otherwise it returns the LITERAL_TYPES entry at
	 * the first LITERALS index whose first character equals the literal's first character. The
	 * match is case-sensitive, which is why the isCICS() paths uppercase an x prefix first. When
	 * no prefix matches, the result is 3.
	 */
	protected Byte getLiteralType(final String literal)
	{
		Byte type = -1;
		if (!isLiteral(literal))
		{
			return type;
		}
		char prefix = literal.charAt(0);
		for (int i = 0; i < IConstants.LITERALS.length; i++)
		{
			if (IConstants.LITERALS[i].charAt(0) == prefix)
			{
				return IConstants.LITERAL_TYPES[i];
			}
		}

		// no known prefix matched
		return (byte) 3;
	}

	/**
	 * Apart from single digits, the first two characters must match the first two of some entry in
	 * the inherited literals list, ignoring case, and the text must end with a quote.
	 */
	protected boolean isLiteral(final String literal)
	{
		// a single character literal must be a digit
		if (literal.length() == 1)
		{
			try
			{
				Integer.parseInt(literal);
				return true;
			}
			catch (NumberFormatException e)
			{
				return false;
			}
		}
		// Also catches the empty string, which would otherwise fail substring(0, 2).
		if (literal.length() < 2)
		{
			return false;
		}
		String check = literal.substring(0, 2);
		check = check.toUpperCase();
		for (String item : literals)
		{
			if (item.substring(0, 2).toUpperCase().equals(check))
			{
				if (literal.endsWith("'"))
				{
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Validates the text between the first and second quote according to the literal type, setting
	 * an error message on each failure. isPageComplete calls isLiteral first, so the text ends
	 * with a quote and split with -1 yields at least two parts.
	 */
	protected boolean isValidLiteral(final String literal)
	{
		boolean isValid = true;
		String string = literal.toUpperCase();
		Pattern p = null;
		Matcher m = null;
		String[] parts = string.split("'", -1);
		String num = parts[1];
		byte type = getLiteralType(string);
		switch (type) {
			// Type 4 needs one or more hex digits, already uppercased above, in an even count. For
			// example, 0AB passes the pattern but fails the count check.
			case 4:
				p = Pattern.compile("[0-9A-F]+");
				m = p.matcher(num);
				isValid = m.matches();
				if (!isValid)
				{
					setErrorMessage(Messages.ConditionalBreakpointPage_14);
				}
				else
				{
					if (num.length() % 2 != 0)
					{
						isValid = false;
						setErrorMessage(Messages.ConditionalBreakpointPage_15);
					}
				}
				break;
			// Type 5 allows hex digits and minus signs provided the last character is a hex digit.
			// For example, -12 and 1-2 pass, but 12- does not.
			case 5:
				p = Pattern.compile("[\\-0-9A-F]*[0-9A-F]+");
				m = p.matcher(num);
				isValid = m.matches();
				if (!isValid)
				{
					setErrorMessage(Messages.ConditionalBreakpointPage_17);
				}
				break;
			// Type 6 accepts any parsable int below 32768, negatives included. Non-numeric text
			// and values beyond the int range fail parsing.
			case 6:
				Integer hw = null;
				try
				{
					hw = Integer.parseInt(num);
					if (hw >= 32768)
					{
						isValid = false;
						setErrorMessage(Messages.ConditionalBreakpointPage_18);
					}
				}
				catch (NumberFormatException e)
				{
					isValid = false;
					setErrorMessage(Messages.ConditionalBreakpointPage_19);
				}
				break;
			// Type 7 rejects text that does not parse as an int. The bounds test then excludes
			// only the two extreme int values.
			case 7:
				Integer fw = null;
				try
				{
					fw = Integer.parseInt(num);
					if (fw <= Integer.MIN_VALUE || fw >= Integer.MAX_VALUE)
					{
						isValid = false;
						setErrorMessage(Messages.ConditionalBreakpointPage_20);
					}
					else
					{
						isValid = true;
					}
				}
				catch (NumberFormatException e)
				{
					isValid = false;
					setErrorMessage(Messages.ConditionalBreakpointPage_21);
				}
				break;
			// Any other type accepts any quoted text.
			default:
				isValid = true;
				break;
		}
		return isValid;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ca.intertest.wizards.AbstractBreakpointPage#setOptions(org.eclipse.
	 * swt.widgets.Composite)
	 */
	@Override
	protected void setOptions(final Composite parent)
	{
		// Only one of the two layouts is built, so the widgets that belong to the other one stay
		// null.
		if (wizard.isCICS())
		{
			setCICSOptions(parent);
		}
		else
		{
			setBatchOptions(parent);
		}
	}

	private Composite getLeftData()
	{
		return leftData;
	}

	/**
	 * Used by the right button listeners. It returns the nested length and offset composite that
	 * setCICSOptions assigns last.
	 */
	private Composite getRightData()
	{
		return rightData;
	}

	/**
	 * A missing left type defaults to 1, the variable list; any other stored value selects the key
	 * button.
	 */
	private void preLoadCICS()
	{
		String string = (String) attributes.get("left_variable"); //$NON-NLS-1$
		Byte b = (byte) 1;
		int ix = 0;
		Integer leftType = (Integer) attributes.get("left_type"); //$NON-NLS-1$
		if (leftType == null)
		{
			leftType = new Integer(1);
		}
		Button button;
		if (leftType.byteValue() == 1)
		{
			button = buttonLeftVar;
			ix = getArrayIndex(getSortedVariables(), string);
		}
		else
		{
			button = buttonLeftKey;
			ix = getArrayIndex(keyItems, string);
		}
		// The saved string and index are placed on the button before it is selected and passed to
		// notifyButton.
		button.setData(SAVED_STRING, string);
		button.setData(SAVED_IX, ix);
		button.setSelection(true);
		notifyButton(button);
		Integer leftLen = (Integer) attributes.get("left_length_override"); //$NON-NLS-1$
		// A zero or negative override is left blank, the same as no override.
		if (leftLen != null && leftLen > 0)
		{
			textLeftLength.setText(leftLen.toString());
		}
		Integer leftOff = (Integer) attributes.get("left_offset"); //$NON-NLS-1$
		if (leftOff != null && leftOff > 0)
		{
			textLeftOffset.setText(leftOff.toString());
		}
		string = (String) attributes.get("right_variable"); //$NON-NLS-1$
		Integer rightType = (Integer) attributes.get("right_type"); //$NON-NLS-1$
		if (rightType == null)
		{
			rightType = new Integer(1);
		}
		b = rightType.byteValue();
		// Types 1, 2 and 8 select the variable, key and constant buttons. Every other code selects
		// the literals button, and preLoadLiterals rebuilds that button's list and returns its
		// index.
		switch (b) {
			case 1:
				button = buttonRightVar;
				ix = getArrayIndex(getSortedVariables(), string);
				break;
			case 2:
				button = buttonRightKey;
				ix = getArrayIndex(keyItems, string);
				break;
			case 8:
				button = buttonRightConstants;
				ix = getArrayIndex(constants, string);
				break;
			default:
				button = buttonRightLiterals;
				ix = preLoadLiterals(button);
				break;
		}
		button.setData(SAVED_STRING, string);
		button.setData(SAVED_IX, ix);

		Integer rightLen = (Integer) attributes.get("right_length_override"); //$NON-NLS-1$
		if (rightLen != null && rightLen > 0)
		{
			textRightLength.setText(rightLen.toString());
		}
		Integer rightOffset = (Integer) attributes.get("right_offset"); //$NON-NLS-1$
		if (rightOffset != null && rightOffset > 0)
		{
			textRightOffset.setText(rightOffset.toString());
		}
		// Requires drop_monitoring to be present in attributes, since toString is called on the
		// stored value.
		boolean drop = Boolean.parseBoolean(attributes.get("drop_monitoring").toString()); //$NON-NLS-1$
		checkDropMonitor.setSelection(drop);
		// The right button is selected only now, after the length and offset texts have been
		// filled.
		button.setSelection(true);
		notifyButton(button);

		preLoadOptions();
	}

	/**
	 * Finds the position of the stored right_type in LITERAL_TYPES. It copies LITERALS and puts
	 * the stored literal text at that position, and the copy becomes the button's saved list. The
	 * returned position becomes its saved index, and a type found nowhere keeps position 0.
	 */
	private int preLoadLiterals(final Button button)
	{
		Integer ix = 0;
		String varName = (String) attributes.get("right_variable"); //$NON-NLS-1$
		// Reached only from preLoadCICS's default case, where right_type was present, so the
		// unboxing has a value.
		byte varType = ((Integer) attributes.get("right_type")).byteValue();
		byte[] types = IConstants.LITERAL_TYPES;
		for (int i = 0; i < types.length; i++)
		{
			if (varType == types[i])
			{
				ix = i;
				break;
			}
		}
		if (ix < 0 & ix > types.length)
		{
			return 0; // nothing
		}
		String[] newList = new String[literals.length];
		for (int i = 0; i < literals.length; i++)
		{
			newList[i] = IConstants.LITERALS[i];
		}
		newList[ix] = varName;
		button.setData(SAVED_ARRAY, newList);
		return ix;
	}

	/*
	 * Builds the controls for a batch breakpoint.
	 */
	private void setBatchOptions(final Composite parent)
	{
		// Builds a single column: the left group, the operator row, then the right group. There
		// are no radio buttons or length and offset fields, so leftData and rightData stay null in
		// this layout.
		final Composite allBatch = new Composite(parent, SWT.NONE);
		allBatch.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		allBatch.setLayout(new GridLayout(1, false));

		// left hand group
		Group groupLeftSide = new Group(allBatch, SWT.NONE);
		groupLeftSide.setLayout(new GridLayout(1, true));
		groupLeftSide.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, 1, 1));
		groupLeftSide.setText(Messages.ConditionalBreakpointPage_23);
		leftCombo = new Combo(groupLeftSide, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		leftCombo.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, 1, 1));
		String[] left = getLeftItems();
		leftCombo.setItems(left);
		leftCombo.select(matchItem(left));
		leftCombo.setData(SAVED_UPPERCASE, Boolean.TRUE);

		// select operator
		final Composite operComp = new Composite(allBatch, SWT.NONE);
		operComp.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, 1, 1));
		operComp.setLayout(new GridLayout(2, false));
		Label labelOperator = new Label(operComp, SWT.NONE);
		labelOperator.setLayoutData(new GridData(SWT.NONE, SWT.NONE, true, false, 1, 1));
		labelOperator.setText(Messages.ConditionalBreakpointPage_24);
		operator = new Combo(operComp, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.READ_ONLY);
		operator.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, 1, 1));
		operator.setItems(operators);
		operator.select(0);

		// right hand group
		Group groupRightSide = new Group(allBatch, SWT.NONE);
		groupRightSide.setLayout(new GridLayout(1, true));
		groupRightSide.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, 1, 1));
		groupRightSide.setText(Messages.ConditionalBreakpointPage_25);
		rightCombo = new Combo(groupRightSide, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		rightCombo.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, 1, 1));
		rightCombo.setItems(getRightItems());
		rightCombo.select(0);
		rightCombo.setData(SAVED_UPPERCASE, Boolean.FALSE);
	}

	/*
	 * Builds the controls for a CICS breakpoint.
	 */
	private void setCICSOptions(final Composite parent)
	{
		// keywords and registers offered by the key choices
		ArrayList<String> keyList = new ArrayList<String>();
		// keyItems must exist before the key buttons are created, because they store it as their
		// saved list.
		addCoreKeywords(keyList);
		addRegisters(keyList);
		keyItems = keyList.toArray(new String[keyList.size()]);

		// Group - left hand side
		Group groupLeftSide = new Group(parent, SWT.NONE);
		groupLeftSide.setLayout(new GridLayout(1, false));
		groupLeftSide.setLayoutData(new GridData(SWT.NONE, SWT.NONE, false, false, 1, 1));
		groupLeftSide.setText(Messages.ConditionalBreakpointPage_26);

		// Sub-group for radio buttons
		Composite leftChoices = new Composite(groupLeftSide, SWT.NONE);
		leftChoices.setLayout(new GridLayout(2, false));
		leftChoices.setLayoutData(new GridData(SWT.NONE, SWT.NONE, false, false, 1, 1));
		buttonLeftVar = new Button(leftChoices, SWT.RADIO);
		buttonLeftVar.setLayoutData(new GridData(SWT.NONE, SWT.NONE, false, false, 1, 1));
		buttonLeftVar.setText(Messages.ConditionalBreakpointPage_27);
		String[] listArray = getSortedVariables();
		// Each radio button carries its list, starting index and uppercase flag as widget data.
		// Its listener passes the event and the combo to refill to setComboData.
		buttonLeftVar.setData(SAVED_ARRAY, listArray);
		buttonLeftVar.setData(SAVED_IX, new Integer(matchItem(getSortedVariables())));
		buttonLeftVar.setData(SAVED_UPPERCASE, Boolean.TRUE);
		buttonLeftVar.addSelectionListener(new SelectionListener()
		{
			@Override
			public void widgetDefaultSelected(final SelectionEvent e)
			{
			}

			@Override
			public void widgetSelected(final SelectionEvent e)
			{
				setComboData(e, leftCombo);
			}
		});
		buttonLeftKey = new Button(leftChoices, SWT.RADIO);
		buttonLeftKey.setLayoutData(new GridData(SWT.NONE, SWT.NONE, false, false, 1, 1));
		buttonLeftKey.setText(Messages.ConditionalBreakpointPage_28);
		buttonLeftKey.setData(SAVED_ARRAY, keyItems);
		buttonLeftKey.setData(SAVED_IX, new Integer(matchItem(keyItems)));
		buttonLeftKey.setData(SAVED_UPPERCASE, Boolean.TRUE);
		buttonLeftKey.addSelectionListener(new SelectionListener()
		{
			@Override
			public void widgetDefaultSelected(final SelectionEvent e)
			{
			}

			@Override
			public void widgetSelected(final SelectionEvent e)
			{
				setComboData(e, leftCombo);
			}
		});

		// Sub-group for the left hand value, length and offset
		leftData = new Composite(groupLeftSide, SWT.NONE);
		leftData.setLayout(new GridLayout(5, false));
		leftData.setLayoutData(new GridData(SWT.NONE, SWT.NONE, false, false, 1, 1));
		leftCombo = new Combo(leftData, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		leftCombo.setLayoutData(new GridData(SWT.NONE, SWT.NONE, false, false, 1, 1));
		leftCombo.setItems(getSortedVariables());
		leftCombo.select(matchItem(getLeftItems()));
		leftCombo.setData(SAVED_UPPERCASE, Boolean.TRUE);
		Label labelLeftLength = new Label(leftData, 0);
		labelLeftLength.setLayoutData(new GridData(SWT.NONE, SWT.NONE, false, false, 1, 1));
		labelLeftLength.setText(Messages.ConditionalBreakpointPage_29);
		GridData textData = new GridData(SWT.NONE, SWT.NONE, false, false, 1, 1);
		textLeftLength = new Text(leftData, SWT.BORDER);
		textLeftLength.setLayoutData(textData);
		// Ten characters covers every int. Only the length fields get the digit verifier; the
		// offsets rely on the parse in isPageComplete.
		textLeftLength.setTextLimit(10);
		textLeftLength.addVerifyListener(new verifyDigit(false));
		Label labelLeftOffset = new Label(leftData, 0);
		labelLeftOffset.setLayoutData(new GridData(SWT.NONE, SWT.NONE, false, false, 1, 1));
		labelLeftOffset.setText(Messages.ConditionalBreakpointPage_30);
		textData = new GridData(SWT.NONE, SWT.NONE, false, false, 1, 1);
		textLeftOffset = new Text(leftData, SWT.BORDER);
		textLeftOffset.setLayoutData(textData);
		textLeftOffset.setTextLimit(10);

		// select operator
		final Composite operComp = new Composite(parent, SWT.NONE);
		operComp.setLayoutData(new GridData(SWT.NONE, SWT.NONE, false, false, 1, 1));
		operComp.setLayout(new GridLayout(2, false));
		Label labelOperator = new Label(operComp, SWT.NONE);
		labelOperator.setLayoutData(new GridData(SWT.NONE, SWT.NONE, true, false, 1, 1));
		labelOperator.setText(Messages.ConditionalBreakpointPage_31);
		operator = new Combo(operComp, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.READ_ONLY);
		operator.setLayoutData(new GridData(SWT.NONE, SWT.FILL, false, false, 1, 1));
		operator.setItems(operators);
		operator.select(0);

		// Group - right hand side
		Group groupRightSide = new Group(parent, SWT.NONE);
		groupRightSide.setLayout(new GridLayout(1, false));
		groupRightSide.setLayoutData(new GridData(SWT.NONE, SWT.NONE, false, false, 1, 1));
		groupRightSide.setText(Messages.ConditionalBreakpointPage_32);

		// sub-group for right hand side radio buttons
		final Composite rightChoice = new Composite(groupRightSide, SWT.NONE);
		rightChoice.setLayout(new GridLayout(4, false));
		rightChoice.setLayoutData(new GridData(SWT.NONE, SWT.NONE, false, false, 1, 1));
		buttonRightVar = new Button(rightChoice, SWT.RADIO);
		buttonRightVar.setLayoutData(new GridData(SWT.NONE, SWT.NONE, false, false, 1, 1));
		buttonRightVar.setText(Messages.ConditionalBreakpointPage_33);
		buttonRightVar.setData(SAVED_ARRAY, getSortedVariables());
		buttonRightVar.setData(SAVED_IX, new Integer(matchItem(getSortedVariables())));
		buttonRightVar.setData(SAVED_UPPERCASE, Boolean.TRUE);
		buttonRightVar.addSelectionListener(new SelectionListener()
		{
			@Override
			public void widgetDefaultSelected(final SelectionEvent e)
			{
			}

			@Override
			public void widgetSelected(final SelectionEvent e)
			{
				setComboData(e, rightCombo);
				getRightData().setVisible(true);
			}
		});
		buttonRightKey = new Button(rightChoice, SWT.RADIO);
		buttonRightKey.setLayoutData(new GridData(SWT.NONE, SWT.NONE, false, false, 1, 1));
		buttonRightKey.setText(Messages.ConditionalBreakpointPage_34);
		buttonRightKey.setData(SAVED_ARRAY, keyItems);
		buttonRightKey.setData(SAVED_IX, new Integer(matchItem(keyItems)));
		buttonRightKey.setData(SAVED_UPPERCASE, Boolean.TRUE);
		buttonRightKey.addSelectionListener(new SelectionListener()
		{
			@Override
			public void widgetDefaultSelected(final SelectionEvent e)
			{
			}

			@Override
			public void widgetSelected(final SelectionEvent e)
			{
				getRightData().setVisible(true);
				setComboData(e, rightCombo);
			}
		});
		buttonRightLiterals = new Button(rightChoice, SWT.RADIO);
		buttonRightLiterals.setLayoutData(new GridData(SWT.NONE, SWT.NONE, false, false, 1, 1));
		buttonRightLiterals.setText(Messages.ConditionalBreakpointPage_35);
		// The literals list is the only right-side list flagged not to uppercase, consistent with
		// isPageComplete uppercasing only an X-prefixed literal.
		buttonRightLiterals.setData(SAVED_ARRAY, literals);
		buttonRightLiterals.setData(SAVED_IX, new Integer(0));
		buttonRightLiterals.setData(SAVED_UPPERCASE, Boolean.FALSE);
		buttonRightLiterals.addSelectionListener(new SelectionListener()
		{
			@Override
			public void widgetDefaultSelected(final SelectionEvent e)
			{
			}

			@Override
			public void widgetSelected(final SelectionEvent e)
			{
				// Literals and constants hide the right length and offset fields; the variable and
				// key buttons show them again.
				getRightData().setVisible(false);
				setComboData(e, rightCombo);
			}
		});
		buttonRightConstants = new Button(rightChoice, SWT.RADIO);
		buttonRightConstants.setLayoutData(new GridData(SWT.NONE, SWT.NONE, false, false, 1, 1));
		buttonRightConstants.setText(Messages.ConditionalBreakpointPage_36);
		buttonRightConstants.setData(SAVED_ARRAY, constants);
		buttonRightConstants.setData(SAVED_IX, new Integer(0));
		buttonRightConstants.setData(SAVED_UPPERCASE, Boolean.TRUE);
		buttonRightConstants.addSelectionListener(new SelectionListener()
		{
			@Override
			public void widgetDefaultSelected(final SelectionEvent e)
			{
			}

			@Override
			public void widgetSelected(final SelectionEvent e)
			{
				getRightData().setVisible(false);
				setComboData(e, rightCombo);
			}
		});

		// sub-group for the right hand value, length and offset
		rightData = new Composite(groupRightSide, SWT.NONE);
		rightData.setLayout(new GridLayout(2, false));
		rightData.setLayoutData(new GridData(SWT.NONE, SWT.NONE, false, false, 1, 1));
		// The right combo sits in the outer rightData. The field is then reassigned to a nested
		// composite, so getRightData and the visibility checks see only the length and offset
		// fields.
		rightCombo = new Combo(rightData, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		rightCombo.setLayoutData(new GridData(SWT.NONE, SWT.NONE, false, false, 1, 1));
		rightCombo.setItems(getSortedVariables());
		rightCombo.select(0);
		rightCombo.setData(SAVED_UPPERCASE, Boolean.TRUE);
		rightData = new Composite(rightData, SWT.NONE);
		rightData.setLayout(new GridLayout(4, false));
		rightData.setLayoutData(new GridData(SWT.NONE, SWT.NONE, false, false, 1, 1));
		Label labelRightLength = new Label(rightData, 0);
		labelRightLength.setLayoutData(new GridData(SWT.NONE, SWT.NONE, false, false, 1, 1));
		labelRightLength.setText(Messages.ConditionalBreakpointPage_37);
		textData = new GridData(SWT.NONE, SWT.NONE, false, false, 1, 1);
		textRightLength = new Text(rightData, SWT.BORDER);
		textRightLength.setLayoutData(textData);
		textRightLength.setTextLimit(10);
		textRightLength.addVerifyListener(new verifyDigit(false));
		Label labelRightOffset = new Label(rightData, 0);
		labelRightOffset.setLayoutData(new GridData(SWT.NONE, SWT.NONE, false, false, 1, 1));
		labelRightOffset.setText(Messages.ConditionalBreakpointPage_38);
		textData = new GridData(SWT.NONE, SWT.NONE, false, false, 1, 1);
		textRightOffset = new Text(rightData, SWT.BORDER);
		textRightOffset.setLayoutData(textData);
		textRightOffset.setTextLimit(10);

		// new conditional breakpoint unless opened from an existing one
		boolean newCbp = false;
		// The page counts as new when there is no marker or the marker has a different type. If
		// getType fails, the error is logged and the page is treated as an edit, leaving the radio
		// buttons for preLoad to set.
		if (wizard.getMarker() != null)
		{
			try
			{
				String mType = wizard.getMarker().getType();
				if (!mType.equals("com.ca.intertest.breakpoint.conditional"))
				{
					newCbp = true;
				}
			}
			catch (CoreException e1)
			{
				Logger.loggit(e1);
			}
		}
		else
		{
			newCbp = true;
		}

		if (newCbp)
		{
			// Defaults for a new breakpoint are variable on both sides. The other buttons are
			// cleared explicitly because setSelection on an SWT radio button does not clear its
			// siblings.
			buttonLeftVar.setSelection(true);
			Integer ix = (Integer) buttonLeftVar.getData(SAVED_IX);
			if (ix != null && ix >= 0)
			{
				leftCombo.select(ix);
			}
			notifyButton(buttonLeftVar);
			buttonLeftKey.setSelection(false);
			buttonRightVar.setSelection(true);
			notifyButton(buttonRightVar);
			buttonRightKey.setSelection(false);
			buttonRightLiterals.setSelection(false);
			buttonRightConstants.setSelection(false);
		}
	}

	/**
	 * Returns the storage length a literal implies, by type: type 3 counts the quoted characters,
	 * 6 gives 2, 7 gives 4, and any other type gives 0.
	 */
	protected Integer getLiteralImpliedLength(final String literal)
	{
		Integer len = 0;
		Byte type = 0;
		type = getLiteralType(literal);
		switch (type) {
			case 3:
				String lit = getLiteralString(literal);
				len = lit.length();
				break;
			// isPageComplete has already rejected an odd digit count for this type on the isCICS()
			// path.
			case 4:
				lit = getLiteralString(literal);
				len = lit.length() / 2; // if hex, than length(input) == 2 *
				// length(storage length)
				break;
			// A single character gives 1. Otherwise the length is 1 + length / 2 with integer
			// division, so 123 gives 1 + 1 = 2 and 1234 gives 1 + 2 = 3.
			case 5:
				lit = getLiteralString(literal);
				if (lit.length() == 1)
				{
					len = 1;
					break;
				}
				else
				{
					len = lit.length();
					len = 1 + len / 2;
					break;
				}
			case 6:
				len = 2;
				break;
			case 7:
				len = 4;
				break;
			default:
				break;
		}
		return len;
	}

	/**
	 * Returns the text between the first and second quote, so X'0A' gives 0A. It needs at least
	 * one quote in the input for parts[1] to exist.
	 */
	protected String getLiteralString(final String literal)
	{
		String[] parts = literal.split("'", -1);
		return parts[1];
	}

	/**
	 * A variable is any name for which getTreeList returns a list, even an empty one; null means
	 * it is not a variable.
	 */
	protected boolean isVariable(final String variable)
	{
		ArrayList<TreeObject> treeList = getTreeList(variable);
		if (treeList == null)
		{
			return false;
		}
		else
		{
			return true;
		}
	}
}
