package com.ca.intertest.tools;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * One member of a symbolic (PROTSYM) file, held as the member attributes of the listing store:
 * name, gt_m_jul (Julian date cyyddd), gt_m_tim (hhmmss), gt_m_lang (language bits in hex),
 * the compiler version under gt_m_avr, gt_m_cty or gt_m_plc, and gt_m_xa (hex flag).
 */
public class MemberInfo {

	private static final int ASM = 0x10, COBOL = 0x20, PLI = 0x80;

	protected final HashMap<String, String> attributes;

	/**
	 * @param attrs member attributes; they are copied
	 */
	public MemberInfo(Map<String, String> attrs) {
		// The copy keeps later changes to attrs out of this member; MemberInfoExtended edits only
		// the copy.
		attributes = new HashMap<String, String>(attrs);
	}

	public String getMember() {
		return text("name"); //$NON-NLS-1$
	}

	public void setMember(String member) {
		attributes.put("name", member); //$NON-NLS-1$
	}

	/**
	 * @return the Julian date cyyddd of the member, 0 if unknown
	 */
	public int getDate() {
		return number("gt_m_jul", 10); //$NON-NLS-1$
	}

	public void setDate(int date) {
		// Stored in decimal, matching the radix getDate parses with.
		attributes.put("gt_m_jul", Integer.toString(date)); //$NON-NLS-1$
	}

	/**
	 * @return the time hhmmss of the member, 0 if unknown
	 */
	public int getTime() {
		return number("gt_m_tim", 10); //$NON-NLS-1$
	}

	public void setTime(int time) {
		attributes.put("gt_m_tim", Integer.toString(time)); //$NON-NLS-1$
	}

	/**
	 * @return date and time as a GMT calendar
	 * @see HexUtil#TimeStamp(int, int)
	 */
	public Calendar getTimeStamp() {
		return HexUtil.TimeStamp(getDate(), getTime());
	}

	/**
	 * @return the language flag byte: 0x10 assembler, 0x20 COBOL, 0x80 PL/I
	 */
	public int getLangFlag() {
		return number("gt_m_lang", 16); //$NON-NLS-1$
	}

	/**
	 * @return the compiler version stored for the member's language, "" if none
	 */
	public String getVersionString() {
		// Only one of the three bits may be set: 0x21 selects COBOL, but 0x30 matches no case and
		// gives "".
		switch (getLangFlag() & (ASM | COBOL | PLI)) {
		case ASM:
			return text("gt_m_avr"); //$NON-NLS-1$
		case COBOL:
			return text("gt_m_cty"); //$NON-NLS-1$
		case PLI:
			return text("gt_m_plc"); //$NON-NLS-1$
		default:
			return ""; //$NON-NLS-1$
		}
	}

	/**
	 * @return the XA flag as hex text, "0" or "40"
	 */
	public String getXA() {
		String xa = attributes.get("gt_m_xa"); //$NON-NLS-1$
		// An empty value counts as missing.
		return xa == null || xa.length() == 0 ? "0" : xa; //$NON-NLS-1$
	}

	private String text(String key) {
		String value = attributes.get(key);
		return value == null ? "" : value; //$NON-NLS-1$
	}

	/**
	 * A missing, empty or unparsable value reads as 0, so a caller cannot tell 0 from absent.
	 */
	private int number(String key, int radix) {
		try {
			return Integer.parseInt(text(key).trim(), radix);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
