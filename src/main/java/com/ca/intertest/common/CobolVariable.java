/*
 * Builds a COBOL variable from its element and derives its data and storage types from the
 * gt_sign, gt_dptyp, gt_dstyp and gt_usag attributes, then uses those types to decide whether a
 * value can be shown and edited. The constructor must run setDatatype after the superclass has
 * taken the element, because canEditDisplay and getDisplayValue read datatype and storagetype.
 * getDisplayValue checks index groups first, then plain groups, then editability and backing data,
 * before decoding the data.
 */
package com.ca.intertest.common;

import com.ca.intertest.attributes.Attribute;
import com.ca.intertest.tools.ITException;

import org.w3c.dom.Element;

/**
 * <h1>Cobol Variable object data (DRIVER)</h1>
 * <pre>
 * Description: Cobol Variable data display and editing
 * </pre>
 */
public class CobolVariable extends Variable {
	
	static String cacopyright = "Copyright © 2016 Example Software";
	
	public CobolVariable(Element variable) throws ITException {
		super(variable);
		setDatatype();
	}

	public String getDisplayValue() throws Exception {

		// --- group of index data ---
		if ( allChildrenAreIndex() ) {
			if (backingdata == null)
				return (Variable.NOT_AVAILABLE);

			return (getValue(getData()));
		}

		// --- group ---
		if (hasChildren()) {
			return (Variable.GROUP_LEVEL);
		}

		// --- not Cobol editable ---
		if (canEditDisplay() == false) {
			return (Variable.NOT_DISPLAYABLE);
		}

		// no backing data
		if (backingdata == null)
			return (Variable.NOT_AVAILABLE);

		return (getValue(getData()));

	}

	protected void setDatatype() {

		DataType numeric;
		int sign;
		
		// Only bit 0x08 decides signed or unsigned: gt_sign 0x09 gives sign 0x08 and so SIGNED,
		// while 0x01 alone gives 0 and so UNSIGNED.
		int gt_sign = ((Integer) Attribute.getValue("gt_sign", this)).intValue();

		if ( gt_sign == 0 )
			sign = 0;
		else
			sign = gt_sign & 0x08;		// sign present in picture

		if ( sign == 0 )
			numeric = DataType.UNSIGNED;
		else
			numeric = DataType.SIGNED;

		// The casts assume each attribute yields an Integer; gt_dptyp picks the broad class and,
		// for codes 8 and 0, gt_usag picks the usage within it.
		int gt_dptyp = ((Integer) Attribute.getValue("gt_dptyp", this)).intValue();
		int gt_dstyp = ((Integer) Attribute.getValue("gt_dstyp", this)).intValue();
		int gt_usag = ((Integer) Attribute.getValue("gt_usag", this)).intValue();
		
		switch ( gt_dptyp ) {

		case 2:
		case 3:
		case 5:
		case 13:
		case 14:
		case 15:
		case 17:
		case 32:
		case 80:
			datatype = DataType.ALPHA;
			storagetype = StorageType.CHAR;
			break;

		case 9:
			datatype = DataType.FLOAT;
			storagetype = StorageType.EXTERNAL;
			break;

		case 10:
			datatype = DataType.FLOAT;
			storagetype = StorageType.INTERNAL;
			break;

		case 96:
			datatype = DataType.FLOAT;
			storagetype = StorageType.BIN;
			break;

		case 6:
		case 48:
			datatype = DataType.POINTER;
			storagetype = StorageType.HEX;
			break;

		case 16:
		case 64:
			datatype = DataType.UNKNOWN;
			storagetype = StorageType.HEX;
			break;
			
		case 11:
			datatype = numeric;
			storagetype = StorageType.BIN;
			break;

		case 12:
			datatype = numeric;
			storagetype = StorageType.PACK;
			break;

		case 8:
			switch ( gt_usag ) {
			case 0:		// GROUP
				datatype = DataType.GROUP;
				storagetype = StorageType.CHAR;
				break;

			// The storage type follows the sign bits: with gt_sign 0x09, 0x01 is set and 0x04 is
			// not, so the result is DISPLAY_SIGNED_LEFT, while 0x0C gives DISPLAY_SIGNED_SEPARATE.
			case 1:		// DISPLAY NUMERIC; sign bits: 0x01 leading, 0x04 separate
				datatype = numeric;
				if ( datatype == DataType.UNSIGNED ) {
					storagetype = StorageType.DISPLAY;
				}
				if ( ( gt_sign & 0x01 ) != 0 ) {
					if ( ( gt_sign & 0x04 ) != 0 )
						storagetype = StorageType.DISPLAY_SIGNED_SEPARATE_LEFT;
					else
						storagetype = StorageType.DISPLAY_SIGNED_LEFT;
				}
				else if ( ( gt_sign & 0x04 ) != 0 )
					storagetype = StorageType.DISPLAY_SIGNED_SEPARATE;
				else
					storagetype = StorageType.DISPLAY;
				break;

			case 2:		// DISPLAY
			case 4:		// NUMERIC-EDITED
				datatype = DataType.ALPHA;
				storagetype = StorageType.CHAR;
				break;

			case 3:		// COMP-3
				datatype = numeric;
				storagetype = StorageType.PACK;
				break;

			case 5:		// COMP
				datatype = numeric;
				storagetype = StorageType.BIN;
				break;

			case 6:		// GRAPHIC
				datatype = DataType.GROUP;
				storagetype = StorageType.HEX;
				break;

			// When the picture holds no 'A', control falls through to default and the item is
			// treated as UNKNOWN hex.
			case 15:	// type taken from the picture
				if ( getPicture().indexOf( 'A' ) >= 0 ) {
					datatype = DataType.ALPHA;
					storagetype = StorageType.CHAR;
					break;
				}
			default:
				datatype = DataType.UNKNOWN;
				storagetype = StorageType.HEX;
				break;
			}
			break;

		// Code 0 maps usages the same way as code 8, except that usage 0 becomes a binary INDEX
		// item when gt_dstyp is 240.
		case 0:
			switch ( gt_usag ) {
			case 0:		// GROUP, or INDEX when the storage type is 240
				if ( gt_dstyp == 240 ) {
					datatype = DataType.INDEX;
					storagetype = StorageType.BIN;
					break;
				}
				datatype = DataType.GROUP;
				storagetype = StorageType.CHAR;
				break;

			case 1:		// DISPLAY NUMERIC; sign bits: 0x01 leading, 0x04 separate
				datatype = numeric;
				if ( datatype == DataType.UNSIGNED ) {
					storagetype = StorageType.DISPLAY;
				}
				if ( ( gt_sign & 0x01 ) != 0 ) {
					if ( ( gt_sign & 0x04 ) != 0 )
						storagetype = StorageType.DISPLAY_SIGNED_SEPARATE_LEFT;
					else
						storagetype = StorageType.DISPLAY_SIGNED_LEFT;
				}
				else if ( ( gt_sign & 0x04 ) != 0 )
					storagetype = StorageType.DISPLAY_SIGNED_SEPARATE;
				else
					storagetype = StorageType.DISPLAY;
				break;

			case 2:		// DISPLAY
			case 4:		// NUMERIC-EDITED
				datatype = DataType.ALPHA;
				storagetype = StorageType.CHAR;
				break;

			case 3:		// COMP-3
				datatype = numeric;
				storagetype = StorageType.PACK;
				break;

			case 5:		// COMP
				datatype = numeric;
				storagetype = StorageType.BIN;
				break;

			case 6:		// GRAPHIC
				datatype = DataType.GROUP;
				storagetype = StorageType.HEX;
				break;

			case 15:	// type taken from the picture
				if ( getPicture().indexOf( 'A' ) >= 0 ) {
					datatype = DataType.ALPHA;
					storagetype = StorageType.CHAR;
					break;
				}
			default:
				datatype = DataType.UNKNOWN;
				storagetype = StorageType.HEX;
				break;
			}
			break;

		// Any other gt_dptyp code is shown as UNKNOWN hex.
		default:
			datatype = DataType.UNKNOWN;
			storagetype = StorageType.HEX;
			break;
		}
	}

	/**
	 * Items with children are never display-editable; binary items are editable unless they hold
	 * FLOAT, the character, packed and display storage types always are, and HEX, EXTERNAL,
	 * INTERNAL and any other type are not.
	 */
	@Override //can edit display
	public boolean canEditDisplay() {

		// children
		if (hasChildren()) {
			return (false);
		}

		// binary FLOAT values are not display-editable
		switch (storagetype) {
		case BIN:
			if (datatype == DataType.FLOAT) {
				return (false);
			}
			else {
				return (true);
			}
		case CHAR:
		case PACK:
		case DISPLAY:
		case DISPLAY_SIGNED_LEFT:
		case DISPLAY_SIGNED_SEPARATE:
		case DISPLAY_SIGNED_SEPARATE_LEFT:
			return (true);

		default:
			return (false);
		}
	}

	@Override //can edit hex
	public boolean canEditHex() {
		return true;
	}

	@Override //get significant figures
	public int getSigFigRight() {
		return ((Integer) Attribute.getValue("gt_sigfr", this)).intValue();
	}

	@Override //default vary check
	public String varyCheck(String vary, boolean override) {
		return vary;
	}
}
