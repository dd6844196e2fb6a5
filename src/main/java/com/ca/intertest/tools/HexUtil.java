package com.ca.intertest.tools;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Static helpers for hex text, EBCDIC character data (code page 1047), padding and trimming,
 * host dates and the saved-password cipher.
 */
public final class HexUtil {

	/**
	 * Stands in the character text for a byte that cannot be shown. It is no EBCDIC character, so
	 * it can neither be typed nor converted; StringtoBytes leaves such positions unchanged.
	 */
	public static final char dot = '\u2022';

	/**
	 * If the JVM lacks IBM1047, Charset.forName throws during class initialisation and no HexUtil
	 * method can be used.
	 */
	private static final Charset EBCDIC = Charset.forName("IBM1047"); //$NON-NLS-1$

	private static final char[] HEX = "0123456789ABCDEF".toCharArray(); //$NON-NLS-1$

	/** EBCDIC byte to character, all 256 codes */
	private static final char[] toChar = new char[256];

	/** character to EBCDIC byte (low 8 bits), -1 where the character has no code */
	private static final short[] toByte = new short[0x10000];

	/** one typed character that has an EBCDIC code and can be shown */
	private static final String matchesCharacters;

	/** a whole text of such characters, which may hold dots */
	private static final String matchesAllCharacters;

	static {
		byte[] all = new byte[256];
		for (int i = 0; i < 256; i++)
			all[i] = (byte) i;
		// Decoding all 256 codes with one charset keeps toChar and toByte in agreement.
		String decoded = new String(all, EBCDIC);
		// Filled before the loop, so every character the loop never reaches stays -1 (no code).
		Arrays.fill(toByte, (short) -1);
		StringBuilder printable = new StringBuilder();
		for (int i = 0; i < 256; i++) {
			char c = decoded.charAt(i);
			toChar[i] = c;
			// If two codes decode to the same character, the higher code wins.
			toByte[c] = (short) i;
			if (isPrintable(c))
				printable.append(String.format("\\x{%X}", (int) c)); //$NON-NLS-1$
		}
		matchesCharacters = "[" + printable + "]"; //$NON-NLS-1$ //$NON-NLS-2$
		// The dot is added so text shown with unprintable bytes still matches; '*' also accepts
		// empty text.
		matchesAllCharacters = "[" + printable + String.format("\\x{%X}", (int) dot) + "]*"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	private HexUtil() {
	}

	private static boolean isPrintable(char c) {
		// Only ISO control characters count as unprintable; a blank is printable.
		return !Character.isISOControl(c);
	}

	/**
	 * @return the message of t, or its class name when it has none; "" for null
	 */
	public static String getErrorText(Throwable t) {
		if (t == null)
			return ""; //$NON-NLS-1$
		String text = t.getLocalizedMessage();
		if (text == null || text.length() == 0)
			text = t.getClass().getSimpleName();
		return text;
	}

	/**
	 * Upper-case hex with a blank after every 4 bytes, e.g. "C1C2C3C4 C5".
	 */
	public static String toHex(byte[] b) {
		return toHex(b, 4, ' ');
	}

	/**
	 * Upper-case hex with a blank after every group of groupBytes bytes; 0 gives plain hex.
	 */
	public static String toHex(byte[] b, int groupBytes) {
		return toHex(b, groupBytes, ' ');
	}

	/**
	 * Upper-case hex with sep between groups of groupBytes bytes; 0 gives plain hex.
	 */
	public static String toHex(byte[] b, int groupBytes, char sep) {
		// Two digits and one separator per byte.
		StringBuilder sb = new StringBuilder(b.length * 3);
		for (int i = 0; i < b.length; i++) {
			// i > 0 keeps a separator from leading the text; e.g. 3 bytes in groups of 2 give
			// "C1C2 C3".
			if (groupBytes > 0 && i > 0 && i % groupBytes == 0)
				sb.append(sep);
			// Masking with 0x0F undoes the byte's sign extension: 0xC1 gives 'C' then '1'.
			sb.append(HEX[(b[i] >> 4) & 0x0F]).append(HEX[b[i] & 0x0F]);
		}
		return sb.toString();
	}

	/**
	 * @return v as 8 upper-case hex digits, e.g. "00000010"
	 */
	public static String toHex(int v) {
		// Negative values print as 32-bit two's complement, e.g. -1 gives "FFFFFFFF".
		return String.format("%08X", v); //$NON-NLS-1$
	}

	/**
	 * Converts hex text to bytes. Blanks and underscores between digit groups are skipped, and an
	 * odd count of digits is taken as having a leading 0.
	 *
	 * @return the bytes, or null when hex is null or holds a character that is no hex digit
	 */
	public static byte[] HextoBytes(String hex) {
		if (hex == null)
			return null;
		// One spare slot for the leading 0 inserted below.
		StringBuilder digits = new StringBuilder(hex.length() + 1);
		for (int i = 0; i < hex.length(); i++) {
			char c = hex.charAt(i);
			// Only blanks and underscores are dropped; a tab reaches Character.digit and makes the
			// result null. Text of blanks alone gives an empty array, not null.
			if (c != ' ' && c != '_')
				digits.append(c);
		}
		if (digits.length() % 2 != 0)
			digits.insert(0, '0');
		byte[] bytes = new byte[digits.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			// Character.digit accepts either case and returns -1 for a character that is no hex
			// digit.
			int high = Character.digit(digits.charAt(2 * i), 16);
			int low = Character.digit(digits.charAt(2 * i + 1), 16);
			if (high < 0 || low < 0)
				return null;
			bytes[i] = (byte) ((high << 4) | low);
		}
		return bytes;
	}

	/**
	 * Converts hex text into dest from its start, as far as both reach. Bad hex leaves dest as it
	 * is.
	 */
	public static void HextoBytes(String hex, byte[] dest) {
		byte[] bytes = HextoBytes(hex);
		if (bytes != null)
			System.arraycopy(bytes, 0, dest, 0, Math.min(bytes.length, dest.length));
	}

	/**
	 * Writes the EBCDIC codes of chars into dest in place, as far as both reach. Positions that
	 * hold {@link #dot} keep their byte.
	 *
	 * @return true if any byte of dest changed
	 * @throws ITHexUtilException for a character that has no EBCDIC code
	 */
	public static boolean StringtoBytes(String chars, byte[] dest) throws ITHexUtilException {
		boolean changed = false;
		// Extra characters are ignored, and bytes of dest past the text keep their values.
		int n = Math.min(chars.length(), dest.length);
		for (int i = 0; i < n; i++) {
			char c = chars.charAt(i);
			// A dot stands for a byte shown as unprintable, so that byte must survive the edit.
			if (c == dot)
				continue;
			// A char is 0 to 0xFFFF, so it always indexes the 65536-entry table.
			short code = toByte[c];
			if (code < 0)
				throw new ITHexUtilException(String.format("No EBCDIC code for character '%c' (U+%04X) at position %d", c, (int) c, i + 1)); //$NON-NLS-1$
			// Only differing bytes count, so retyping the same text reports no change.
			if (dest[i] != (byte) code) {
				dest[i] = (byte) code;
				changed = true;
			}
		}
		return changed;
	}

	/**
	 * Converts EBCDIC bytes to text.
	 *
	 * @param dotUnprintable true to show control codes as {@link #dot}
	 */
	public static String toString(byte[] ebcdic, boolean dotUnprintable) {
		StringBuilder sb = new StringBuilder(ebcdic.length);
		for (byte b : ebcdic) {
			// & 0xFF maps the signed byte to 0..255 for the table index.
			char c = toChar[b & 0xFF];
			sb.append(dotUnprintable && !isPrintable(c) ? dot : c);
		}
		return sb.toString();
	}

	/**
	 * Converts EBCDIC bytes to text, control codes included (0x00 stays U+0000).
	 */
	public static String toString(byte[] ebcdic) {
		return toString(ebcdic, false);
	}

	/**
	 * @return a regular expression for one typed character that has an EBCDIC code
	 */
	public static String getMatchesCharacters() {
		return matchesCharacters;
	}

	/**
	 * @return a regular expression for a whole text of such characters and {@link #dot}s
	 */
	public static String getMatchesAllCharacters() {
		return matchesAllCharacters;
	}

	/**
	 * @return s padded with blanks or cut to exactly n characters; null counts as ""
	 */
	public static String spaceFill(String s, int n) {
		// A negative n throws here, from the StringBuilder capacity.
		StringBuilder sb = new StringBuilder(n);
		if (s != null)
			sb.append(s, 0, Math.min(s.length(), n));
		while (sb.length() < n)
			sb.append(' ');
		return sb.toString();
	}

	/**
	 * @return a new array of n bytes holding b right-aligned: zeros in front of a short b, the
	 *         leading bytes of a long b dropped
	 */
	public static byte[] sizeBytes(byte[] b, int n) {
		byte[] sized = new byte[n];
		int count = Math.min(b.length, n);
		// e.g. {1,2} sized to 4 gives {0,0,1,2}; {1,2,3} sized to 2 gives {2,3}.
		System.arraycopy(b, b.length - count, sized, n - count, count);
		return sized;
	}

	/**
	 * @return s without trailing white space
	 */
	public static String rightTrim(String s) {
		int end = s.length();
		// Leading white space stays.
		while (end > 0 && Character.isWhitespace(s.charAt(end - 1)))
			end--;
		return s.substring(0, end);
	}

	/**
	 * @return s without any blanks
	 */
	public static String stripSpaces(String s) {
		// Only U+0020 is removed; tabs stay.
		return s.replace(" ", ""); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * @return s with each run of white space made one blank and the ends trimmed; null gives ""
	 */
	public static String Squeeze(String s) {
		if (s == null)
			return ""; //$NON-NLS-1$
		// \s also matches tabs and line breaks, so multi-line text becomes one line.
		return s.trim().replaceAll("\\s+", " "); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * @return the hex shown for nBytes bytes whose value could not be read: "00" for each byte
	 */
	public static String null2hex(int nBytes) {
		// e.g. null2hex(3) gives "000000".
		StringBuilder sb = new StringBuilder(nBytes * 2);
		for (int i = 0; i < nBytes; i++)
			sb.append("00"); //$NON-NLS-1$
		return sb.toString();
	}

	/**
	 * Writes the decimal number big-endian and right-aligned into dest, e.g. "5" into 4 bytes
	 * gives 00000005.
	 *
	 * @throws NumberFormatException when number is no decimal integer
	 */
	public static void NumbertoByte(String number, byte[] dest) {
		// Surrounding blanks are allowed and a sign is accepted: "-1" fills every byte with 0xFF.
		// High bytes that do not fit are dropped: "256" into 1 byte gives 00.
		long value = Long.parseLong(number.trim());
		for (int i = dest.length - 1; i >= 0; i--) {
			dest[i] = (byte) value;
			// The arithmetic shift keeps sign bytes in the high positions of a negative number.
			value >>= 8;
		}
	}

	/**
	 * Builds a GMT calendar from a host date and time.
	 *
	 * @param date Julian date cyyddd: century digit (0 = 19xx, 1 = 20xx), year, day of year
	 * @param time hhmmss
	 */
	public static Calendar TimeStamp(int date, int time) {
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT")); //$NON-NLS-1$
		// clear() drops the current time, so milliseconds and unset fields are zero rather than
		// now.
		cal.clear();
		// date / 1000 is the century digit and year together: 101032 gives YEAR 1900 + 101 and
		// DAY_OF_YEAR 32.
		cal.set(Calendar.YEAR, 1900 + date / 1000);
		// Day 0 becomes day 1; the lenient calendar would otherwise roll it back into the previous
		// year.
		cal.set(Calendar.DAY_OF_YEAR, Math.max(1, date % 1000));
		// e.g. 134502 gives 13:45:02.
		cal.set(Calendar.HOUR_OF_DAY, time / 10000);
		cal.set(Calendar.MINUTE, time / 100 % 100);
		cal.set(Calendar.SECOND, time % 100);
		return cal;
	}

	/**
	 * @return the host date and time as "yyyy/MM/dd HH:mm:ss" (GMT)
	 * @see #TimeStamp(int, int)
	 */
	public static String TimeStampString(int date, int time) {
		return gmtFormat().format(TimeStamp(date, time).getTime());
	}

	/**
	 * A new format on each call, because SimpleDateFormat is not thread-safe.
	 */
	private static SimpleDateFormat gmtFormat() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss"); //$NON-NLS-1$
		format.setTimeZone(TimeZone.getTimeZone("GMT")); //$NON-NLS-1$
		return format;
	}

	/**
	 * @return prefix followed by the current local time as "yyyy/MM/dd HH:mm:ss"; a null prefix
	 *         gives the time alone
	 */
	public static String addTime(String prefix) {
		// Local time zone here, unlike the GMT of TimeStampString.
		String now = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date()); //$NON-NLS-1$
		return prefix == null ? now : prefix + now;
	}

	/**
	 * Encrypts a password for saving, keyed by the user ID. The result is hex text.
	 *
	 * @see #decryptPassword(String, String)
	 */
	public static String encryptPassword(String user, String password) {
		// decryptPassword returns "" for the "" saved here.
		if (password == null || password.length() == 0)
			return ""; //$NON-NLS-1$
		// UTF-8 on both sides, so non-ASCII passwords come back intact.
		byte[] data = password.getBytes(StandardCharsets.UTF_8);
		int state = keySeed(user);
		int chain = state & 0xFF;
		for (int i = 0; i < data.length; i++) {
			state = nextKey(state);
			// The (byte) cast keeps only the low byte of state.
			data[i] = (byte) (data[i] ^ state ^ chain);
			// chain takes the cipher byte just written; decryptPassword must chain on the same
			// cipher byte, not the plain one.
			chain = data[i] & 0xFF;
		}
		// Plain hex with no blanks, which HextoBytes reads back.
		return toHex(data, 0);
	}

	/**
	 * Reverses {@link #encryptPassword(String, String)} with the same user ID. Another user ID
	 * gives other text; text that is no hex gives "".
	 */
	public static String decryptPassword(String user, String encrypted) {
		byte[] data = HextoBytes(encrypted);
		if (data == null || data.length == 0)
			return ""; //$NON-NLS-1$
		int state = keySeed(user);
		int chain = state & 0xFF;
		for (int i = 0; i < data.length; i++) {
			state = nextKey(state);
			int cipher = data[i] & 0xFF;
			data[i] = (byte) (cipher ^ state ^ chain);
			// cipher was read before data[i] was overwritten, matching the chaining of
			// encryptPassword.
			chain = cipher;
		}
		return new String(data, StandardCharsets.UTF_8);
	}

	/** start state of the key stream: a hash of the user ID, never 0 */
	private static int keySeed(String user) {
		int h = 0x811C9DC5;
		// A null user hashes the same as an empty one; int overflow wraps in the multiply.
		if (user != null)
			for (int i = 0; i < user.length(); i++) {
				h ^= user.charAt(i);
				h *= 0x01000193;
			}
		// nextKey keeps a zero state at zero, so a zero hash is replaced.
		return h == 0 ? 0x2545F491 : h;
	}

	/** next state of the key stream (32-bit xorshift); its low byte is the key byte */
	private static int nextKey(int x) {
		// The shifts, their order and >>> in the middle step define the stream; any change makes
		// saved passwords decrypt to other text.
		x ^= x << 13;
		x ^= x >>> 17;
		x ^= x << 5;
		return x;
	}

	/**
	 * Formats a buffer for the log: the header line, then 16 bytes a line as offset, hex in
	 * 4-byte groups and the EBCDIC characters.
	 */
	public static String toHexDump(byte[] buf, String header) {
		String nl = System.lineSeparator();
		// A null header leaves the text starting with a line break.
		StringBuilder sb = new StringBuilder(header == null ? "" : header); //$NON-NLS-1$
		for (int offset = 0; offset < buf.length; offset += 16) {
			byte[] row = Arrays.copyOfRange(buf, offset, Math.min(offset + 16, buf.length));
			// The last row may hold fewer than 16 bytes; %-35s pads its hex to the width of a full
			// row (32 digits and 3 blanks), so the character column stays aligned.
			sb.append(nl).append(String.format("%08X  %-35s  |%s|", offset, toHex(row), toString(row, true))); //$NON-NLS-1$
		}
		return sb.toString();
	}
}
