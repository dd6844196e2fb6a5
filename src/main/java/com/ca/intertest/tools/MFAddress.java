package com.ca.intertest.tools;

/**
 * A 64-bit mainframe storage address with its ALET (access-list entry token). As text the address
 * is "LLLLLLLL" while the high word is 0 and "HHHHHHHH_LLLLLLLL" otherwise. Addresses compare as
 * unsigned numbers; equal addresses have the same address and ALET.
 */
public class MFAddress implements Comparable<MFAddress> {

	/** "No address". Its ALET stays 0: setAlet ignores this shared instance. */
	public static final MFAddress ZERO_ADDR = new MFAddress(0L, 0L);

	private final long address;
	private long alet;

	/**
	 * @param hex up to 16 hex digits; an '_' may split the high and the low word
	 * @throws NumberFormatException when hex is no address
	 */
	public MFAddress(String hex) {
		// Values above 7FFFFFFF_FFFFFFFF are held as negative longs, hence the unsigned shifts and
		// comparison. Every '_' is dropped wherever it stands: "1_00000000" is 0x100000000 and
		// prints as "00000001_00000000".
		this(Long.parseUnsignedLong(hex.trim().replace("_", ""), 16), 0L); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private MFAddress(long address, long alet) {
		this.address = address;
		this.alet = alet;
	}

	/**
	 * @return "LLLLLLLL", or "HHHHHHHH_LLLLLLLL" when the high word is not 0
	 */
	public String getAddrString() {
		if ((address >>> 32) == 0)
			return getLowString();
		return String.format("%08X_%s", address >>> 32, getLowString()); //$NON-NLS-1$
	}

	/**
	 * @return the low word as 8 hex digits
	 */
	public String getLowString() {
		return String.format("%08X", getLow()); //$NON-NLS-1$
	}

	/**
	 * @return the low word, unsigned
	 */
	public long getLow() {
		return address & 0xFFFFFFFFL;
	}

	/**
	 * @return the ALET as 8 hex digits
	 */
	public String getAletString() {
		return String.format("%08X", alet & 0xFFFFFFFFL); //$NON-NLS-1$
	}

	public void setAlet(long alet) {
		if (this != ZERO_ADDR)
			this.alet = alet;
	}

	/**
	 * @return a new address n bytes further on, with the same ALET
	 */
	public MFAddress add(long n) {
		// Wraps around 2^64 like any long addition; the ALET is carried over.
		return new MFAddress(address + n, alet);
	}

	/**
	 * @return a new address n bytes back, with the same ALET
	 */
	public MFAddress subtract(long n) {
		return new MFAddress(address - n, alet);
	}

	/**
	 * @return the distance in bytes from other to this address
	 */
	public long subtract(MFAddress other) {
		// The difference wraps as a long, so a distance beyond Long.MAX_VALUE reads as negative.
		return address - other.address;
	}

	/**
	 * Orders by address alone, unsigned; the ALET is not compared.
	 */
	@Override
	public int compareTo(MFAddress other) {
		// Two addresses that differ only in ALET compare as 0 yet are not equal, so a sorted set
		// or map keeps just one of them.
		return Long.compareUnsigned(address, other.address);
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof MFAddress))
			return false;
		MFAddress other = (MFAddress) obj;
		return address == other.address && alet == other.alet;
	}

	@Override
	public int hashCode() {
		return Long.hashCode(address) * 31 + Long.hashCode(alet);
	}

	@Override
	public String toString() {
		return getAddrString();
	}
}
