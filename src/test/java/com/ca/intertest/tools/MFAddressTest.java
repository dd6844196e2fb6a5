/*
 * Checks how MFAddress parses and prints 32-bit and 64-bit hex forms, its unsigned arithmetic and
 * ordering across the high and low words, and how an ALET set on an address is kept.
 */
package com.ca.intertest.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MFAddressTest {

	@Test
	public void textFormsRoundTrip() {
		// Fewer than eight digits are zero-padded to eight.
		assertEquals("0001A2B0", new MFAddress("1A2B0").getAddrString());
		MFAddress wide = new MFAddress("0000001F_80001000");
		assertEquals("0000001F_80001000", wide.getAddrString());
		assertEquals(wide, new MFAddress(wide.getAddrString()));
		assertEquals("80001000", wide.getLowString());
		assertEquals(0x80001000L, wide.getLow());
		// Sixteen digits given without an underscore print with one between the high and low
		// words.
		assertEquals("00000001_00000000", new MFAddress("0000000100000000").getAddrString());
	}

	@Test(expected = NumberFormatException.class)
	public void badTextIsRefused() {
		new MFAddress("12G4");
	}

	@Test
	public void arithmeticCrossesTheWordBoundary() {
		MFAddress low = new MFAddress("FFFFFFF0");
		// 0xFFFFFFF0 + 0x20 = 0x1_00000010, which carries into the high word. add returns a new
		// address, so low keeps its value.
		MFAddress high = low.add(0x20);
		assertEquals("00000001_00000010", high.getAddrString());
		assertEquals(0x20L, high.subtract(low));
		assertEquals(low, high.subtract(0x20L));
		assertEquals("FFFFFFF0", low.getAddrString());
		// unsigned order: the top bit set is the highest address, not a negative one
		assertTrue(new MFAddress("80000000_00000000").compareTo(high) > 0);
		assertTrue(low.compareTo(high) < 0);
		assertEquals(0, high.compareTo(new MFAddress("1_00000010")));
	}

	@Test
	public void aletTravelsButNotOnZero() {
		MFAddress addr = new MFAddress("2000");
		addr.setAlet(0x01FF0002L);
		assertEquals("01FF0002", addr.getAletString());
		assertEquals("01FF0002", addr.add(4).getAletString());
		assertNotEquals(new MFAddress("2000"), addr);
		// The shared zero address still equals a newly built zero address after setAlet.
		MFAddress.ZERO_ADDR.setAlet(5);
		assertEquals(new MFAddress("0"), MFAddress.ZERO_ADDR);
	}
}
