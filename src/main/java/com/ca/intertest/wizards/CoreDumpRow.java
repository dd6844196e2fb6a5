/*
 * Models one row of a memory dump as a window of up to 16 bytes over a shared byte array,
 * addressed at the base address plus the row's offset. The ByteBuffer wraps the caller's array
 * without copying, so setRowData writes into that array, while getRowData and getCellData return
 * copies. Each method that touches the buffer first moves its position back to the offset, because
 * reads and writes advance it.
 */
package com.ca.intertest.wizards;

import com.ca.intertest.tools.HexUtil;
import com.ca.intertest.tools.MFAddress;

import java.nio.ByteBuffer;

public class CoreDumpRow 
{
	static final String cacopyright = "Copyright \u00A9 2016 Example Corp";
	public static final int CELL_IX_OFFSET = 2;
	public static final int CELL_LENGTH = 4;
	public static final int MAX_LENGTH = 16;
	
	private final MFAddress address;
	private final int offset;
	private final ByteBuffer databuffer;
	
	public CoreDumpRow(MFAddress address, int offset, byte[] mem) {
		this.address = address.add(offset);
		this.offset = offset;
		int length;
		// Example: a 40-byte array at offset 32 gives an 8-byte final row.
		if (offset + MAX_LENGTH <= mem.length) {
			length = MAX_LENGTH;
		} else {
			length = mem.length - offset;
		}
		this.databuffer = ByteBuffer.wrap(mem, offset, length);
	}
	
	public boolean canEditDisplay(int columnIndex) 
	{
		// With 8 bytes left, columns 0 and 1 pass this check and column 2 does not.
		if(this.databuffer.position(offset).remaining() > columnIndex * CELL_LENGTH)
		{
		    return true;
		}
		return false;
	}
	
	public MFAddress getAddress() {
		return address;
	}
	
	public byte[] getCellData(int cellIX) {
		// A position past the row's limit throws and yields an empty cell. A cell starting exactly
		// at the limit also comes back empty.
		try { this.databuffer.position(offset + (cellIX * CELL_LENGTH)); }
		catch (Exception e) { return new byte[0]; }
		int size = Math.min(this.databuffer.remaining(), CELL_LENGTH);
		byte[] data = new byte[size];
		this.databuffer.get(data);
		return data;
	}

	public MFAddress getCellAddress(int colnum)
	{
		long off = colnum * CELL_LENGTH;
		
		return address.add(off);
	}
	
	public int getLength() {
		int result = this.databuffer.position(offset).remaining();
		return result;
	}

	public int getOffset() {
		return offset;
	}
	
	public byte[] getRowData() {
		this.databuffer.position(offset);
		byte[] data = new byte[this.databuffer.remaining()];
		this.databuffer.get(data);
		return data;
	}
	
	public void setRowData(byte[] value)
	{
		if(value == null)
		{
			return;
		}
		this.databuffer.position(offset);
		// A value longer than the row's remaining bytes makes put throw.
		this.databuffer.put(value);
	}
	public void setRowData(String value)
	{
		byte[] newaddr;
		boolean changed;
		if(value == null)
		{
			return;
		}
		// The conversion works on a copy, so any exception leaves the row unchanged.
		try
		{
			this.databuffer.position(offset);
			newaddr = getRowData();
			changed = HexUtil.StringtoBytes(value, newaddr);
			if(changed)
			{
				this.setRowData(newaddr);
			}
		}
		catch (Exception e)
		{
		}
	
	}
	public String toString() {
		String string = String.format("%s (%d)-%s", address.toString(),offset, HexUtil.toHex(getRowData(),0));
		return string;
	}
}
