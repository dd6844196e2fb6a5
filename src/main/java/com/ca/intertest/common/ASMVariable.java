/*
 * Wraps an assembly variable element as a Variable, maps its gt_dptyp code to a data and storage
 * type at construction, and always allows display and hex editing.
 */
package com.ca.intertest.common;

import com.ca.intertest.attributes.Attribute;
import com.ca.intertest.tools.ITException;

import org.w3c.dom.Element;

/**
 * <h1>Assembly Variable object</h1>
 * <pre>
 * Description: IT-Eclipse ASM editing
 * </pre>
 */
public class ASMVariable extends Variable {
	
	static String cacopyright = "Copyright © 2016 Example Software";
	
	/* (non-Javadoc)
	 * @see com.ca.intertest.common.Variable#Variable(org.w3c.dom.Element)
	 */
	public ASMVariable(Element variable) throws ITException {
		super(variable);
		// The type mapping runs once the superclass constructor has taken the element, so datatype
		// and storagetype are set before any display or edit check reads them.
		setDatatype();
	}

	/* (non-Javadoc)
	 * @see com.ca.intertest.common.Variable#canEditDisplay()
	 */
	@Override
	public boolean canEditDisplay() {
		return true;
	}

	/* (non-Javadoc)
	 * @see com.ca.intertest.common.Variable#canEditHex()
	 */
	@Override
	public boolean canEditHex() {
		return true;
	}

	/* (non-Javadoc)
	 * @see com.ca.intertest.common.Variable#getSigFigRight()
	 */
	@Override
	public int getSigFigRight() {
		return ((Integer) Attribute.getValue("gt_sigfr", this)).intValue();
	}

	/* (non-Javadoc)
	 * @see com.ca.intertest.common.Variable#varyCheck(java.lang.String, boolean)
	 */
	@Override
	public String varyCheck(String vary, boolean override) {
		return vary;
	}

	/* (non-Javadoc)
	 * @see com.ca.intertest.common.Variable#getDisplayValue()
	 */
	public String getDisplayValue() throws Exception {

		// canEditDisplay returns true in this class, so here the result rests only on whether
		// backing data is present.
		if (canEditDisplay() == false)
			return (Variable.NOT_DISPLAYABLE);

		// no backing data
		if (backingdata == null)
			return (Variable.NOT_AVAILABLE);

		return (getValue(getData()));
	}

	@Override
	protected void setDatatype() {
		
		// Codes 194, 198, 199 and 200 give unsigned binary, 215 and 233 give signed packed, and
		// every other code, such as 0, falls back to alphanumeric character data.
		int dptyp = ((Integer) Attribute.getValue("gt_dptyp", this)).intValue();

		switch (dptyp) {

		case 194:
		case 198:
		case 199:
		case 200:
			
			datatype = DataType.UNSIGNED;
			storagetype = StorageType.BIN;
			break;

		case 215:
		case 233:

			datatype = DataType.SIGNED;
			storagetype = StorageType.PACK;
			break;

		default:
			
			datatype = DataType.ALPHA;
			storagetype = StorageType.CHAR;
			break;
		}
	}
}
