package com.ca.intertest.ui.views.data;

import com.ca.intertest.common.MemoryRequest;
import com.ca.intertest.common.TreeObject;
import com.ca.intertest.common.Variable;
import com.ca.intertest.debug.debugSession;
import com.ca.intertest.tools.HexUtil;
import com.ca.intertest.tools.MFAddress;

import java.nio.ByteBuffer;

/**
* Keeps all the values for one row of data
*/
public class RegisterViewRow{
	static final String cacopyright = "Copyright \u00a9 2016 Acme Software";
	public static final int CELL_LENGTH = 4;
	public static final int CELL_IX_OFFSET = 2;
public static final int MAX_LENGTH = 16;

private final int offset;
private final MFAddress address;
private final ByteBuffer databuffer;
private TreeObject treeobject;
private int cellWords=1;
private int rowNum;
private boolean genregs=false;

/**
 * Row number comes from the offset: with stride 8, cellWords is 2 and offset 32 gives row
 * 32/(16*2) = 1.
 */
public RegisterViewRow(TreeObject tree) {
	treeobject = tree;
	int stride = Integer.parseInt(tree.getAttribute("stride"));
	offset = Integer.parseInt(tree.getAttribute("offset"));
	address = tree.getAddress();
	databuffer = tree.getBackingdata();
	// Only 1, 2 or 4 words per cell are accepted; any other stride keeps cellWords at 1.
	setCellWords(stride/(CELL_LENGTH));
	rowNum = offset/(MAX_LENGTH*cellWords);
	TreeObject parent = tree.getParent();
	// A row of 8-byte cells under a "REGS" parent is shown as 4-byte cells taken from the second
	// half of each pair.
	if(parent!=null && cellWords == 2){
	genregs = "REGS".equals(parent.getName());
	}}
	/** @return true if the cell can be edited */
	public boolean canEditDisplay(int columnIndex){
		if(databuffer == null){return false; }
		// Moves the shared buffer position as a side effect.
		return databuffer.position(offset).remaining()>= CELL_LENGTH*cellWords;
		}
	/**
	* @param colnum is the column index (starting in register at zero)
	* @return the MFAddress of the column
	*/
	public MFAddress getCellAddress(int colnum,int type,debugSession session){
	long off =0;
	boolean isBatchRegs = MemoryRequest.isBatchRegs(treeobject, session);
	// For general registers shown by halves, type 0 is handled as type 1.
	if(genregs && type == 0){
		type = 1;
		}
	switch(type){
	case 1:
		// Type 1 is the low word: in batch layout cells are packed 4 bytes apart; otherwise each
		// cell is 8 bytes and the low word is 4 bytes into it, e.g. row 1 col 2 gives 32+16+4 =
		// 52.
		if(isBatchRegs){off = (rowNum*MAX_LENGTH)+((colnum)*CELL_LENGTH);
		}else{off = (rowNum*2*MAX_LENGTH)+((colnum)*(2*CELL_LENGTH))
			+CELL_LENGTH;
			}break;
	// Batch high words lie after a 64-byte block of low words; otherwise the high word starts the
	// 8-byte pair.
	case 2: if(isBatchRegs){off = (rowNum*MAX_LENGTH)+((colnum)*CELL_LENGTH) + 4*MAX_LENGTH;
	}else{off = (rowNum*2*MAX_LENGTH)+((colnum)*(2*CELL_LENGTH));
		}break;
	case 0:off = (rowNum*MAX_LENGTH)+((colnum)*CELL_LENGTH);break;
	// Types 11 to 14 pick word 0 to 3 of a 16-byte cell, e.g. row 0 col 1 type 13 gives 16+8 = 24.
	case 11:off = (rowNum*MAX_LENGTH*4)+((colnum)*(4*CELL_LENGTH));break;
	case 12:off = (rowNum*MAX_LENGTH*4)+((colnum)*(4*CELL_LENGTH))
	+CELL_LENGTH;break;
	case 13:off = (rowNum*MAX_LENGTH*4)+((colnum)*(4*CELL_LENGTH))
	+2*CELL_LENGTH;break;
	case 14:off = (rowNum*MAX_LENGTH*4)+((colnum)*(4*CELL_LENGTH))
	+3*CELL_LENGTH;break;
		}
	return address.add(off);
	}
	/** @return the data at <code>cellIX</code> */
	public byte[] getCellData(int cellIX){
		if(databuffer == null || databuffer.limit() == 0){return null;}
		try{databuffer.position(getCellBufferOffset(cellIX));}
		catch(Exception e){return new byte[0];}
		// General registers shown by halves read only 4 bytes per cell.
		int size = Math.min(databuffer.remaining(), CELL_LENGTH*(genregs?1:cellWords));
		byte[] data = new byte[size];
		databuffer.get(data);
		return data;
		}
	/** @return the hex string for the cell at <code>cellIX</code> */
	public String getCellString(int cellIX){
	byte[] data = getCellData(cellIX);
	if(data == null){return Variable.NOT_AVAILABLE;}
	return HexUtil.toHex(data, CELL_LENGTH,'_');
		}
	public int getLength(){
		int result = databuffer.position(offset).remaining(); 
		return result;
		}
	public int getOffset() {
	return offset;
			}
	/**
	* @return the data from the row offset to the end of the buffer as an array of bytes
	*/
	public byte[] getRowData() {
	databuffer.position(offset);
	byte[] data = new byte[databuffer.remaining()];
	databuffer.get(data);
	return data;
		}
	/**
	* Put the byte array into the backing data buffer
	* @param data the bytes to set.
	* @param cellIX is the cell index
	*/
	public void setCellData(byte[] data, int cellIX) {
		if(data == null || data.length == 0){return;} try{
		databuffer.position(getCellBufferOffset(cellIX));
		databuffer.put(data);
		}catch(Exception e){return;}
		}
	/**
	* Put the bytes from <code>value</code> in to the backing data at the row offset
	* @param value is a byte[]
	*/
	public void  setRowData(byte[] value) {
	if(value == null){return;}
	databuffer.position(offset);
	databuffer.put(value);
	}
	/**
	* set the data
	*  @param value is a hex value as a String
	*/
	public void setRowData(String value) {
		if(value == null){return;} 
		try{
		databuffer.position(offset);
		byte[] data = getRowData();
		boolean changed = HexUtil.StringtoBytes(value, data);
		if(changed){setRowData(data);}
			} 
		catch (Exception e){return;}} 
	@Override
	public String toString(){
	String string = String.format("%s (%d)-%s",
	address.toString(),offset,HexUtil.toHex(getRowData(), 0));
	return string;
				}
	private void setCellWords(int wordcount){
	if(wordcount==1 || wordcount==2 ||wordcount==4){cellWords= wordcount;}
	}
	public int getCellBufferOffset(int cellIX) {
		// The extra 4 bytes skip the high word so general registers show their low half.
		return offset+cellIX*CELL_LENGTH*cellWords+(genregs?4:0); 
		}
	}
