/*
 * Checks packed and zoned decimal conversion in both directions, covering sign nibbles, padding
 * and bad digits, and checks typed numbers against the size of a field.
 */
package com.ca.intertest.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.math.BigInteger;

import org.junit.Test;

public class NumbersTest {

	private static byte[] bytes(String hex) {
		return HexUtil.HextoBytes(hex);
	}

	/**
	 * Only NumberFormatException counts as the expected failure. The AssertionError from fail is
	 * not caught, so a value that does decode fails the test.
	 */
	private static void assertBad(String hex, boolean packed) {
		try {
			if (packed)
				Numbers.unpack(bytes(hex));
			else
				Numbers.formatDisplayNumber(bytes(hex));
			fail(hex);
		} catch (NumberFormatException e) {
			// expected
		}
	}

	@Test
	public void packedSignsAndDigits() {
		// -12345 needs five digit nibbles plus a sign nibble, exactly three bytes. 123 is
		// zero-padded and gets sign C, or F when the last argument is false.
		assertArrayEquals(bytes("12345D"), Numbers.pack(BigInteger.valueOf(-12345), 3, true));
		assertArrayEquals(bytes("00123C"), Numbers.pack(BigInteger.valueOf(123), 3, true));
		assertArrayEquals(bytes("00123F"), Numbers.pack(BigInteger.valueOf(123), 3, false));
		assertEquals(BigInteger.valueOf(-12345), Numbers.unpack(bytes("12345D")));
		// B in the sign nibble also reads as negative.
		assertEquals(BigInteger.valueOf(-7), Numbers.unpack(bytes("007B")));
		assertEquals(BigInteger.valueOf(123), Numbers.unpack(bytes("123F")));
		// A non-digit nibble (A) is refused, and so is a last nibble that holds a digit instead of
		// a sign.
		assertBad("1A3C", true);
		assertBad("1234", true);
		try {
			// 123456 needs six digit nibbles and a sign, seven in all, which is more than the six
			// that three bytes hold.
			Numbers.pack(BigInteger.valueOf(123456), 3, true);
			fail("too many digits");
		} catch (ArithmeticException e) {
			// expected
		}
	}

	@Test
	public void zonedSignsAndDigits() {
		// With true, the sign is the zone of the last byte; with false, it is the zone of the
		// first byte.
		assertArrayEquals(bytes("F0F1F2D3"), Numbers.buildDisplayNumber(BigInteger.valueOf(-123), 4, true));
		assertArrayEquals(bytes("D0F1F2F3"), Numbers.buildDisplayNumber(BigInteger.valueOf(-123), 4, false));
		assertArrayEquals(bytes("F1F260"), Numbers.buildDisplayNumberSeparate(BigInteger.valueOf(-12), 2, true));
		assertArrayEquals(bytes("4EF1F2"), Numbers.buildDisplayNumberSeparate(BigInteger.valueOf(12), 2, false));
		assertEquals(new BigDecimal(-123), Numbers.formatDisplayNumber(bytes("F0F1F2D3")));
		assertEquals(new BigDecimal(-123), Numbers.formatDisplayNumber(bytes("D0F1F2F3")));
		assertEquals(new BigDecimal(123), Numbers.formatDisplayNumber(bytes("F1F2C3")));
		assertEquals(new BigDecimal(-12), Numbers.formatDisplayNumber(bytes("F1F260")));
		assertEquals(new BigDecimal(12), Numbers.formatDisplayNumber(bytes("4EF1F2")));
		// Refused: a sign zone on a middle byte, a digit nibble above 9, and bytes that are all
		// 0x40.
		assertBad("F1C2F3", false);
		assertBad("F1FAF3", false);
		assertBad("404040", false);
	}

	@Test
	public void typedNumberMustFitTheField() {
		assertEquals(new BigDecimal("-1.5"), Numbers.formatNumber(" -1.5 "));
		assertTrue(Numbers.validateNumber(new BigDecimal("12.34"), 2, 4, false));
		// Trailing zeros after the point do not count, so 12.300 passes where 1.234 fails.
		assertTrue(Numbers.validateNumber(new BigDecimal("12.300"), 2, 4, false));
		assertFalse(Numbers.validateNumber(new BigDecimal("123.4"), 2, 4, true));
		assertFalse(Numbers.validateNumber(new BigDecimal("1.234"), 2, 4, true));
		// A negative value passes only when the last argument is true.
		assertFalse(Numbers.validateNumber(new BigDecimal("-1"), 0, 4, false));
		assertTrue(Numbers.validateNumber(new BigDecimal("-1"), 0, 4, true));
	}
}
