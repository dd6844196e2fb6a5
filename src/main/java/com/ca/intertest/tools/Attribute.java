package com.ca.intertest.tools;

import com.ca.intertest.attributes.AsmVerAttribute;
import com.ca.intertest.attributes.CalendarAttribute;
import com.ca.intertest.attributes.CobVerAttribute;
import com.ca.intertest.attributes.DptypAttribute;
import com.ca.intertest.attributes.DstypAttribute;
import com.ca.intertest.attributes.Fl2Attribute;
import com.ca.intertest.attributes.FlAttribute;
import com.ca.intertest.attributes.HexAttribute;
import com.ca.intertest.attributes.HexBooleanAttribute;
import com.ca.intertest.attributes.IAttribute;
import com.ca.intertest.attributes.IntAttribute;
import com.ca.intertest.attributes.LanguageAttribute;
import com.ca.intertest.attributes.NflgAttribute;
import com.ca.intertest.attributes.OptVerAttribute;
import com.ca.intertest.attributes.PvdtpAttribute;
import com.ca.intertest.attributes.SignAttribute;
import com.ca.intertest.attributes.StringAttribute;
import com.ca.intertest.attributes.UsagAttribute;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * The registry of attribute kinds: for each attribute name (the key in a tree object, a store or a
 * member element) a prototype that parses its raw text into a value and formats it for display.
 * A name with no entry is plain text, titled with its name.
 */
public class Attribute {

	/** prototypes by attribute name; com.ca.intertest.attributes.Attribute adds its own */
	protected static Map<String, IAttribute> attributes = new HashMap<String, IAttribute>();

	static {
		// Each put replaces any earlier prototype of the same name, so the subclass loaded at the
		// end can override these entries.
		put(new CalendarAttribute("time", "Time Stamp", "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		put(new LanguageAttribute("gt_m_lang", "Language", "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		put(new HexBooleanAttribute("gt_m_xa", "XA", "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		put(new HexAttribute("gt_m_flg", "Member Flags", "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		put(new AsmVerAttribute("gt_m_avr", "Assembler Version", "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		put(new CobVerAttribute("gt_m_cty", "COBOL Version", "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		put(new OptVerAttribute("gt_m_opt", "Optimization", "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		put(new StringAttribute("gt_m_aty", "Assembler Type", "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		put(new StringAttribute("gt_m_plc", "PL/I Compiler", "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		put(new StringAttribute("name", "Name", "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		put(new StringAttribute("userid", "User ID", "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		put(new StringAttribute("termid", "Terminal ID", "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		put(new StringAttribute("gt_pic", "Picture", "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		put(new HexAttribute("gt_evel", "Level Type", "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		put(new DptypAttribute("gt_dptyp", "Data Type", "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		put(new DstypAttribute("gt_dstyp", "Data Subtype", "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		put(new PvdtpAttribute("gt_pvdtp", "PL/I Data Type", "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		put(new UsagAttribute("gt_usag", "Usage", "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		put(new SignAttribute("gt_sign", "Sign", "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		put(new NflgAttribute("gt_nflg", "Name Flags", "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		put(new FlAttribute("gt_fl", "Flags", "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		put(new Fl2Attribute("gt_fl2", "Flags 2", "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// Name and title pairs of attributes whose raw text parses as an integer.
		String[][] numbers = { { "length", "Length" }, { "level", "Level" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				{ "structureoffset", "Offset" }, { "statementnumber", "Statement" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				{ "linenumber", "Line" }, { "statement_sub_number", "Statement Sub-number" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				{ "gt_m_jul", "Julian Date" }, { "gt_m_tim", "Time" }, { "records", "Records" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
				{ "firststatement", "First Line" }, { "laststatement", "Last Line" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				{ "scantype", "Listing Layout" }, { "gt_fsiz", "Element Size" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				{ "gt_prec", "Precision" }, { "gt_scale", "Scale" }, { "gt_pvdes", "Descriptor" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
				{ "gt_sigfr", "Decimal Places" } }; //$NON-NLS-1$ //$NON-NLS-2$
		for (String[] number : numbers)
			put(new IntAttribute(number[0], number[1], "")); //$NON-NLS-1$
		// Adds gt_dmax1 to gt_dmax7 and gt_incr1 to gt_incr7; for example, i = 3 gives "gt_dmax3"
		// titled "Maximum Occurrences 3".
		for (int i = 1; i <= 7; i++) {
			put(new IntAttribute("gt_dmax" + i, "Maximum Occurrences " + i, "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			put(new IntAttribute("gt_incr" + i, "Increment " + i, "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		// A static method called through the subclass runs in this class alone, so the subclass
		// is loaded here to have its entries in the map before any lookup.
		try {
			Class.forName("com.ca.intertest.attributes.Attribute"); //$NON-NLS-1$
		} catch (ClassNotFoundException e) {
			// without it only the entries above exist
		}
	}

	private static void put(IAttribute prototype) {
		// The map is keyed by the prototype's name, so the name given to its constructor is the
		// lookup key.
		attributes.put(prototype.getName(), prototype);
	}

	private static IAttribute prototype(String key) {
		IAttribute prototype = attributes.get(key);
		// An unknown key gets a new plain text prototype on each call, which is never stored, so
		// the map does not grow with unknown keys.
		return prototype != null ? prototype : new StringAttribute(key, key, ""); //$NON-NLS-1$
	}

	/**
	 * @return a new attribute of the kind registered for key, holding value; a plain text
	 *         attribute titled key when none is registered
	 */
	public static synchronized IAttribute getInstance(String key, String value) {
		// Each registered kind needs a public constructor taking name, title and value; the
		// prototype itself is never handed out, only a new object of its exact class.
		IAttribute prototype = prototype(key);
		try {
			return prototype.getClass().getConstructor(String.class, String.class, String.class)
					.newInstance(prototype.getName(), prototype.getTitle(), value);
		} catch (ReflectiveOperationException e) {
			// Thrown when a registered class lacks that constructor or the constructor fails.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * @return raw formatted for display by the attribute registered for key
	 */
	public static synchronized String toString(String key, String raw) {
		// Formats with the shared prototype; the class lock lets only one thread use the
		// registered prototypes at a time.
		return prototype(key).toString(raw);
	}

	/**
	 * @return raw parsed by the attribute registered for key: an Integer, Boolean, Calendar or
	 *         String
	 */
	public static synchronized Object getValue(String key, String raw) {
		// The shared prototype's setValue does the parsing, under the same class lock as
		// getInstance and toString.
		return prototype(key).setValue(raw);
	}

	/**
	 * @return the attribute key of e parsed as {@link #getValue(String, String)} does
	 */
	public static synchronized Object getValue(String key, Element e) {
		return getValue(key, e.getAttribute(key));
	}
}
