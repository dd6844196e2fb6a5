/*
 * Checks that Attribute.getValue turns a value string into the kind its key asks for (integer,
 * Boolean, Calendar, or the text itself for an unknown key) and that Attribute.toString gives the
 * name of a coded value.
 */
package com.ca.intertest.tools;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import org.junit.Test;

public class AttributeTest {

	@Test
	public void keysParseToTheirKinds() {
		assertEquals(12, com.ca.intertest.attributes.Attribute.getValue("length", "12"));
		// The value "20" is read as hexadecimal, so 0x20 = 32.
		assertEquals(32, Attribute.getValue("gt_m_lang", "20"));
		assertEquals("COBOL", Attribute.toString("gt_m_lang", "20"));
		assertEquals(Boolean.TRUE, Attribute.getValue("gt_m_xa", "40"));
		assertEquals(0x58, Attribute.getValue("gt_evel", "58"));
		Calendar time = (Calendar) Attribute.getValue("time", "2024/02/04 13:45:07");
		assertEquals(35, time.get(Calendar.DAY_OF_YEAR));
		assertEquals("MY.DSN", Attribute.getValue("no_such_key", "MY.DSN"));
		// entries of com.ca.intertest.attributes.Attribute are there even through this class
		assertEquals(Boolean.TRUE, Attribute.getValue("execution_count", "yes"));
	}
}
