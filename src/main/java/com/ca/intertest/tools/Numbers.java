package com.ca.intertest.tools;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * Packed and zoned (display) decimal numbers as they lie in host storage, and the checks on
 * numbers the user types.
 * <p>
 * Packed decimal holds two digits a byte and a sign in the last half-byte: C, A, E or F is
 * plus, D or B is minus. Zoned decimal holds one EBCDIC digit (F0-F9) a byte; its sign is either
 * over-punched into the zone of the first or last byte (C plus, D minus) or a separate EBCDIC
 * '+' or '-' byte in front or behind.
 */
public final class Numbers {

	/** decimal digits that a 1-byte binary field holds */
	public static final int ByteSize = 3;
	/** decimal digits that a 2-byte binary field holds */
	public static final int ShortSize = 5;
	/** decimal digits that a 4-byte binary field holds */
	public static final int IntSize = 10;
	/** decimal digits that an 8-byte binary field holds */
	public static final int LongSize = 19;

	private static final int PLUS = 0x4E;	// EBCDIC '+'
	private static final int MINUS = 0x60;	// EBCDIC '-'

	private Numbers() {
	}

	/**
	 * @return the value of a packed decimal field
	 * @throws NumberFormatException for a half-byte that is no digit, or a bad sign
	 */
	public static BigInteger unpack(byte[] packed) {
		StringBuilder sb = new StringBuilder(packed.length * 2);
		for (int i = 0; i < packed.length; i++) {
			// The last byte's low half-byte is the sign, not a digit: {0x12, 0x3C} gives "123",
			// then +123.
			sb.append(digit(packed[i] >> 4 & 0x0F, packed));
			if (i < packed.length - 1)
				sb.append(digit(packed[i] & 0x0F, packed));
		}
		// An empty field has no sign, reads as 0 and is rejected as a bad sign.
		int sign = packed.length == 0 ? 0 : packed[packed.length - 1] & 0x0F;
		// Half-bytes 0-9 are digits. A to F are all accepted as signs, and only D and B count as
		// minus.
		if (sign < 0x0A)
			throw new NumberFormatException("Bad sign in packed decimal " + HexUtil.toHex(packed, 0)); //$NON-NLS-1$
		BigInteger value = new BigInteger(sb.toString());
		return isMinus(sign) ? value.negate() : value;
	}

	/**
	 * @return the value of a zoned decimal field, unscaled
	 * @throws NumberFormatException for a byte that is no digit or sign where it stands
	 */
	public static BigDecimal formatDisplayNumber(byte[] zoned) {
		StringBuilder sb = new StringBuilder(zoned.length);
		boolean minus = false;
		int last = zoned.length - 1;
		for (int i = 0; i <= last; i++) {
			int b = zoned[i] & 0xFF;
			// A sign, separate or over-punched, is allowed only in the first or last byte: F1 F2
			// D3 gives -123, F1 D2 F3 throws.
			boolean end = i == 0 || i == last;
			if (end && (b == PLUS || b == MINUS)) {
				minus = b == MINUS;
				continue;
			}
			int zone = b >> 4;
			if (zone != 0x0F) {
				if (!end || zone < 0x0A)
					throw new NumberFormatException("Bad zoned decimal " + HexUtil.toHex(zoned, 0)); //$NON-NLS-1$
				minus = isMinus(zone);
			}
			sb.append(digit(b & 0x0F, zoned));
		}
		// A field holding only a sign byte has no digits.
		if (sb.length() == 0)
			throw new NumberFormatException("Bad zoned decimal " + HexUtil.toHex(zoned, 0)); //$NON-NLS-1$
		BigDecimal value = new BigDecimal(sb.toString());
		return minus ? value.negate() : value;
	}

	/**
	 * @return the number the user typed, e.g. "-12.5" or "+3"
	 * @throws NumberFormatException when value is no number
	 */
	public static BigDecimal formatNumber(String value) {
		return new BigDecimal(value.trim());
	}

	/**
	 * @param scale  decimal places of the field
	 * @param digits digits of the field in all
	 * @param signed whether the field may hold a negative number
	 * @return true if value fits the field without rounding
	 */
	public static boolean validateNumber(BigDecimal value, int scale, int digits, boolean signed) {
		if (!signed && value.signum() < 0)
			return false;
		// Zero fits any field and skips the stripping below.
		if (value.signum() == 0)
			return true;
		// Example: 123.45 fits scale 2 and 5 digits, since precision 5 minus scale 2 leaves 3
		// integer digits. 1000 in 3 digits at scale 0 strips to 1E+3 (precision 1, scale -3),
		// needs 4 and does not fit.
		BigDecimal stripped = value.stripTrailingZeros();
		if (stripped.scale() > scale)
			return false;
		return stripped.precision() - stripped.scale() <= digits - scale;
	}

	/**
	 * @return value as a packed decimal field of lengthBytes bytes, with sign C or D when signed
	 *         and F when not
	 * @throws ArithmeticException when value has more digits than the field
	 */
	public static byte[] pack(BigInteger value, int lengthBytes, boolean signed) {
		// A field of n bytes holds 2n-1 digits, the last half-byte being the sign: 3 bytes take 5
		// digits, and signed 123 packs to 00 12 3C.
		String digits = fit(value, lengthBytes * 2 - 1);
		byte[] packed = new byte[lengthBytes];
		int sign = !signed ? 0x0F : value.signum() < 0 ? 0x0D : 0x0C;
		for (int i = 0; i < lengthBytes; i++) {
			int high = digits.charAt(2 * i) - '0';
			int low = i < lengthBytes - 1 ? digits.charAt(2 * i + 1) - '0' : sign;
			packed[i] = (byte) (high << 4 | low);
		}
		return packed;
	}

	/**
	 * @param trailingSign true to over-punch the sign into the last byte, false into the first
	 * @return value as a zoned decimal field of length bytes; a minus value gets zone D in the
	 *         sign byte, any other zone is F
	 * @throws ArithmeticException when value has more digits than the field
	 */
	public static byte[] buildDisplayNumber(BigInteger value, int length, boolean trailingSign) {
		byte[] zoned = zoned(fit(value, length));
		// A positive value keeps zone F rather than C. Example: -12 in 3 bytes with a trailing
		// sign gives F0 F1 D2.
		if (value.signum() < 0 && length > 0) {
			int at = trailingSign ? length - 1 : 0;
			zoned[at] = (byte) (0xD0 | zoned[at] & 0x0F);
		}
		return zoned;
	}

	/**
	 * @param trailing true to put the sign byte behind the digits, false in front
	 * @return value as digits zoned decimal digits plus a separate EBCDIC '+' or '-'
	 * @throws ArithmeticException when value has more digits than the field
	 */
	public static byte[] buildDisplayNumberSeparate(BigInteger value, int digits, boolean trailing) {
		byte[] zoned = zoned(fit(value, digits));
		byte[] field = new byte[digits + 1];
		System.arraycopy(zoned, 0, field, trailing ? 0 : 1, digits);
		// Zero gets '+'; the field is digits+1 bytes long.
		field[trailing ? digits : 0] = (byte) (value.signum() < 0 ? MINUS : PLUS);
		return field;
	}

	private static boolean isMinus(int sign) {
		return sign == 0x0D || sign == 0x0B;
	}

	private static char digit(int nibble, byte[] field) {
		if (nibble > 9)
			throw new NumberFormatException("Bad digit in " + HexUtil.toHex(field, 0)); //$NON-NLS-1$
		return (char) ('0' + nibble);
	}

	/** the digits of |value|, zero-filled in front to exactly count digits */
	private static String fit(BigInteger value, int count) {
		String digits = value.abs().toString();
		// The sign is dropped; callers put it in themselves.
		if (digits.length() > count)
			throw new ArithmeticException(String.format("%s does not fit %d digits", value, count)); //$NON-NLS-1$
		StringBuilder sb = new StringBuilder(count);
		for (int i = digits.length(); i < count; i++)
			sb.append('0');
		return sb.append(digits).toString();
	}

	private static byte[] zoned(String digits) {
		byte[] zoned = new byte[digits.length()];
		for (int i = 0; i < zoned.length; i++)
			zoned[i] = (byte) (0xF0 | digits.charAt(i) - '0');
		return zoned;
	}
}
