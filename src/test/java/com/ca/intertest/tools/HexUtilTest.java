package com.ca.intertest.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.regex.Pattern;

import org.junit.Test;

public class HexUtilTest {

	private static final byte[] ABCDE = { (byte) 0xC1, (byte) 0xC2, (byte) 0xC3, (byte) 0xC4, (byte) 0xC5 };

	@Test
	public void hexGroupsAndSeparators() {
		assertEquals("C1C2C3C4 C5", HexUtil.toHex(ABCDE));
		assertEquals("C1C2C3C4C5", HexUtil.toHex(ABCDE, 0));
		assertEquals("C1C2_C3C4_C5", HexUtil.toHex(ABCDE, 2, '_'));
		assertEquals("00000010", HexUtil.toHex(16));
		assertArrayEquals(ABCDE, HexUtil.HextoBytes("c1c2C3C4 C5"));
		assertArrayEquals(ABCDE, HexUtil.HextoBytes(HexUtil.toHex(ABCDE, 1, '_')));
		assertArrayEquals(new byte[] { 0x0A, (byte) 0xBC }, HexUtil.HextoBytes("ABC"));
		assertNull(HexUtil.HextoBytes("C1G2"));
		byte[] dest = { 1, 2, 3 };
		HexUtil.HextoBytes("FFEE", dest);
		assertArrayEquals(new byte[] { (byte) 0xFF, (byte) 0xEE, 3 }, dest);
	}

	@Test
	public void ebcdicRoundTripKeepsDots() throws Exception {
		byte[] data = new byte[8];
		assertTrue(HexUtil.StringtoBytes("Ab 1,9z", data));
		assertArrayEquals(new byte[] { (byte) 0xC1, (byte) 0x82, 0x40, (byte) 0xF1, 0x6B, (byte) 0xF9, (byte) 0xA9, 0 }, data);
		assertFalse(HexUtil.StringtoBytes("Ab 1,9z", data));
		assertEquals("Ab 1,9z" + HexUtil.dot, HexUtil.toString(data, true));
		assertEquals("Ab 1,9z\u0000", HexUtil.toString(data));
		// a dot leaves its byte alone
		assertTrue(HexUtil.StringtoBytes(HexUtil.dot + "B", data));
		assertEquals((byte) 0xC1, data[0]);
		assertEquals((byte) 0xC2, data[1]);
		try {
			HexUtil.StringtoBytes("\u20ac", data);
			fail("no EBCDIC code");
		} catch (ITHexUtilException e) {
			assertEquals((byte) 0xC1, data[0]);
		}
		assertTrue(Pattern.matches(HexUtil.getMatchesCharacters(), "$"));
		assertFalse(Pattern.matches(HexUtil.getMatchesCharacters(), String.valueOf(HexUtil.dot)));
		assertFalse(Pattern.matches(HexUtil.getMatchesCharacters(), "\u20ac"));
		assertTrue(Pattern.matches(HexUtil.getMatchesAllCharacters(), "AB" + HexUtil.dot + "c"));
	}

	@Test
	public void passwordNeedsTheSameUser() {
		String encrypted = HexUtil.encryptPassword("USER1", "Secret#1");
		assertTrue(encrypted.matches("[0-9A-F]{16}"));
		assertEquals("Secret#1", HexUtil.decryptPassword("USER1", encrypted));
		assertNotEquals(encrypted, HexUtil.encryptPassword("USER2", "Secret#1"));
		assertNotEquals("Secret#1", HexUtil.decryptPassword("USER2", encrypted));
		assertEquals("", HexUtil.decryptPassword("USER1", ""));
	}

	@Test
	public void paddingTrimmingAndSizing() {
		assertEquals("AB  ", HexUtil.spaceFill("AB", 4));
		assertEquals("ABCD", HexUtil.spaceFill("ABCDEF", 4));
		assertEquals("    ", HexUtil.spaceFill(null, 4));
		assertArrayEquals(new byte[] { 0, 0, 1, 2 }, HexUtil.sizeBytes(new byte[] { 1, 2 }, 4));
		assertArrayEquals(new byte[] { 2, 3 }, HexUtil.sizeBytes(new byte[] { 1, 2, 3 }, 2));
		assertEquals("A B C", HexUtil.Squeeze("  A \t B\n\nC "));
		assertEquals("", HexUtil.Squeeze(null));
		assertEquals("  A", HexUtil.rightTrim("  A \t"));
		byte[] length = new byte[4];
		HexUtil.NumbertoByte("261", length);
		assertEquals("0105", HexUtil.toHex(length).substring(4, 8));
	}

	@Test
	public void hostDateAndTime() {
		assertEquals("2024/02/04 13:45:07", HexUtil.TimeStampString(124035, 134507));
		assertEquals("1961/01/01 00:00:00", HexUtil.TimeStampString(61001, 0));
	}
}
