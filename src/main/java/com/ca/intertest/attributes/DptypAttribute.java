/*
 * Converts a hex-encoded type code into a descriptive label. HexAttribute.setValue parses the text
 * as base 16, stores the Integer in value and writes its lowercase hex form to string. This
 * override then replaces string when the code equals one of the gtp_ constants in IAttribute. The
 * returned object is always the parsed Integer, never the label.
 */
package com.ca.intertest.attributes;

public class DptypAttribute extends HexAttribute implements IAttribute
{
	static String cacopyright = "Copyright (c) 2016 Example Vendor"; //$NON-NLS-1$

	public DptypAttribute(String name, String title, String object)
	{
		super(name, title, object);
	}

	public Object setValue(String object)
	{
		// The superclass call must come first. It guarantees value is non-null, 0 on unparsable or
		// null input, so the switch can unbox it.
		super.setValue(object);
		// Matching is by exact equality, not by bits. "C" parses to 12 and gives
		// "PACKED-DECIMAL/COMP-3", and "C1" parses to 193 and gives "A".
		switch (value)
		{
			case gtp_flg:
				string = "FIXED LENGTH GROUP"; //$NON-NLS-1$
				break;
			case gtp_alfa:
				string = "ALPHABETIC"; //$NON-NLS-1$
				break;
			case gtp_an:
				string = "ALPHA NUMERIC"; //$NON-NLS-1$
				break;
			case gtp_vlg:
				string = "VARIABLE LENGTH GROUP"; //$NON-NLS-1$
				break;
			case gtp_ne:
				string = "NUMERIC EDITED"; //$NON-NLS-1$
				break;
			case gtp_sr:
				string = "COB II POINTERT"; //$NON-NLS-1$
				break;
			case gtp_ui:
				string = "INDEX, E.G., EXPLICIT"; //$NON-NLS-1$
				break;
			case gtp_ed:
				string = "DISPLAY"; //$NON-NLS-1$
				break;
			case gtp_efp:
				string = "EXTERNAL FLOATING POINT"; //$NON-NLS-1$
				break;
			case gtp_ifp:
				string = "COMP-1/COMP-2"; //$NON-NLS-1$
				break;
			case gtp_bin:
				string = "BINARY/COMP/COMP-4/COMP-5"; //$NON-NLS-1$
				break;
			case gtp_id:
				string = "PACKED-DECIMAL/COMP-3"; //$NON-NLS-1$
				break;
			case gtp_snr:
				string = "STERLING NON-REPORT"; //$NON-NLS-1$
				break;
			case gtp_ae:
				string = "ALPHANUMERIC EDITED"; //$NON-NLS-1$
				break;
			case gtp_ren:
				string = "RENAMES (LEVEL 66)"; //$NON-NLS-1$
				break;
			case gtp_dbcs:
				string = "DISPLAY-1 (DCBS)"; //$NON-NLS-1$
				break;
			case gtp_rdfn:
				string = "COBOL REDEFINES"; //$NON-NLS-1$
				break;
			case gtp_natv:
				string = "NATIVE"; //$NON-NLS-1$
				break;
			case gtp_prcp:
				string = "PROCEDURE-POINTER"; //$NON-NLS-1$
				break;
			// Input "40" parses to 64 and selects this label.
			case gtp_hex:
				string = "ASM"; //$NON-NLS-1$
				break;
			case gtp_bit:
				string = "BIT FIELD"; //$NON-NLS-1$
				break;
			case gtp_bfp:
				string = "BINARY FLOATING POINT"; //$NON-NLS-1$
				break;
			// The single-letter entries cover codes 193 to 201, 209 to 217 and 226 to 233, and
			// each yields the letter in its constant's name.
			case gtp_a:
				string = "A"; //$NON-NLS-1$
				break;
			case gtp_b:
				string = "B"; //$NON-NLS-1$
				break;
			case gtp_c:
				string = "C"; //$NON-NLS-1$
				break;
			case gtp_d:
				string = "D"; //$NON-NLS-1$
				break;
			case gtp_e:
				string = "E"; //$NON-NLS-1$
				break;
			case gtp_f:
				string = "F"; //$NON-NLS-1$
				break;
			case gtp_g:
				string = "G"; //$NON-NLS-1$
				break;
			case gtp_h:
				string = "H"; //$NON-NLS-1$
				break;
			case gtp_i:
				string = "I"; //$NON-NLS-1$
				break;
			case gtp_j:
				string = "J"; //$NON-NLS-1$
				break;
			case gtp_k:
				string = "K"; //$NON-NLS-1$
				break;
			case gtp_l:
				string = "L"; //$NON-NLS-1$
				break;
			case gtp_m:
				string = "M"; //$NON-NLS-1$
				break;
			case gtp_n:
				string = "N"; //$NON-NLS-1$
				break;
			case gtp_o:
				string = "O"; //$NON-NLS-1$
				break;
			case gtp_p:
				string = "P"; //$NON-NLS-1$
				break;
			case gtp_q:
				string = "Q"; //$NON-NLS-1$
				break;
			case gtp_r:
				string = "R"; //$NON-NLS-1$
				break;
			case gtp_s:
				string = "S"; //$NON-NLS-1$
				break;
			case gtp_t:
				string = "T"; //$NON-NLS-1$
				break;
			case gtp_u:
				string = "U"; //$NON-NLS-1$
				break;
			case gtp_v:
				string = "V"; //$NON-NLS-1$
				break;
			case gtp_w:
				string = "W"; //$NON-NLS-1$
				break;
			case gtp_x:
				string = "X"; //$NON-NLS-1$
				break;
			case gtp_y:
				string = "Y"; //$NON-NLS-1$
				break;
			case gtp_z:
				string = "Z"; //$NON-NLS-1$
				break;
		}
		// Codes without a case keep the hex text from HexAttribute. For example, 0 stays "0", and
		// input "13", which is 19, stays "13".
		return value;
	}

	public int getType()
	{
		return DPTYPATTRIBUTE;
	}
}
