/*
 * Models one node of a program outline tree: a name, a type code taken from an XML tag, a string
 * attribute map, child nodes and an optional byte buffer with the node's data. Linking a variable
 * to a parent that already has data gives the child a view into the parent's byte array at the
 * child's relative structure offset, so child values read the same bytes the parent does. Clones
 * copy the whole subtree but drop data, addresses and parent, and equality walks names and types
 * up the parent chain.
 */
package com.ca.intertest.common;

import com.ca.intertest.attributes.Attribute;
import com.ca.intertest.tools.HexUtil;
import com.ca.intertest.tools.MFAddress;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.ui.views.properties.IPropertySource;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

public class TreeObject implements IAdaptable, Cloneable {
	
	static String cacopyright = "Copyright (c) 2016 Example Corp";

	/**
	 * Type codes set by setType from the tag name; any other tag yields 0.
	 */
	public static final int VARIABLE = 1;
	public static final int LABEL = 2;
	public static final int STRUCTURE = 3;

	protected String name;
	protected String alternateName = null;

	protected int backingdataOffset;
	protected MFAddress backingdataAddress = MFAddress.ZERO_ADDR;
	protected int type = 0;

	protected TreeObject parent;
	protected ByteBuffer backingdata;
	protected ArrayList<TreeObject> children = new ArrayList<TreeObject>(1);
	protected HashMap<String, String> attributes = new HashMap<String, String>(1);
	protected MFAddress address = MFAddress.ZERO_ADDR;
	protected TreeObjectPropertySource propertysource = null;

	/**
	 * Constructor TreeObject for nodes only
	 * 
	 * @param name
	 * @param type
	 */
	public TreeObject(String name, String type) {
		this.name = name == null ? "" : name;
		this.type = setType(type);
	}

	/**
	 * Constructor TreeObject for elements only
	 * 
	 * @param element
	 */
	public TreeObject(Element element) {
		this.name = element.getAttribute("name");
		this.type = setType(element.getTagName());
		NamedNodeMap nodes = element.getAttributes();
		// Every XML attribute, including name, is copied into the attribute map, which is what
		// toString reads first.
		for (int i = 0; i < nodes.getLength(); i++) {
			Attr attr = (Attr) nodes.item(i);
			setAttribute(attr.getName(), attr.getValue());
		}
	}

	public String getName() {
		return this.name == null ? "" : this.name;
	}

	private int setType(String typeStr) {
		if (typeStr.equals("variables")) return VARIABLE;
		if (typeStr.equals("pgmlabel") ) return LABEL;
		if (typeStr.equals("pgmstructure")) return STRUCTURE;
		return 0;
	}

	/**
	 * Worked case: a variable of level 2, length 6 and structureoffset 12, whose parent has
	 * structureoffset 4 and a buffer, gets a buffer over the same byte array with position 8 and
	 * limit 14. If the parent has no buffer yet, the child gets none.
	 */
	public void setParent(TreeObject parent) {
		// Only allow parent set if not already set
		if (this.parent == null) {
			this.parent = parent;

			// Set backingdata for children as well
			if (this.parent != null && this.type == VARIABLE) {

				// Only do if a non-group child
				int level = (Integer) Attribute.getValue("level", this);
				int length = (Integer) Attribute.getValue("length", this);
				int evel = (Integer) Attribute.getValue("gt_evel", this);
				if (level > 1 && length > 0 && evel != 0x58 && evel != 0x42) {
					// Only do if parent has backingdata (circular measure)
					ByteBuffer tbuff = this.parent.getBackingdata();
					if (tbuff != null) {

						// Set unique offset from parent
						int offset = (Integer) Attribute.getValue("structureoffset", this);
						offset -= ((Integer) Attribute.getValue("structureoffset", this.parent)).intValue();
						try {
							// The wrap shares the parent's whole backing array instead of copying
							// it; an offset or length outside that array leaves the child with no
							// data.
							this.backingdata = ByteBuffer.wrap(tbuff.array(), offset, length);
						} catch (IndexOutOfBoundsException e) {
							this.backingdata = null;
						}
					}
				}
			}
		}
	}

	public TreeObject getParent() {
		return this.parent;
	}

	public String toString() {
		String string = getAttribute("name");
		return string.length() > 0 ? string : getName();
	}

	/**
	 * The child is added before setParent runs, so its data slice is built only if this node
	 * already has data when the child is attached.
	 */
	public void addChild(TreeObject child) {
		this.children.add(child);
		child.setParent(this);
	}

	public void removeChild(TreeObject child) {
		this.children.remove(child);
		child.setParent(null);
	}

	/**
	 * Depth-first: each grandchild subtree is removed from its own parent before the child itself
	 * is detached from this node.
	 */
	public void removeChildTree(TreeObject child) {

		// Remove all child's children
		for (TreeObject item : child.getChildren())
			child.removeChildTree(item);
		removeChild(child);

		return;
	}

	public TreeObject[] getChildren() {
		return this.children.toArray(new TreeObject[this.children.size()]);
	}

	public boolean hasChildren() {
		if (this.children.size() > 0)
			return true;
		return false;
	}

	@SuppressWarnings({ "rawtypes"})
	public Object getAdapter(Class adapter) {

		// Possible instance of propertysource
		if (adapter == IPropertySource.class) { 

			// Create PropertySource on first attempt
			if (this.propertysource == null)
				this.propertysource = new TreeObjectPropertySource(this);
			return this.propertysource;
		} // Nope
		// Any adapter class other than IPropertySource gets null; the property source is built
		// once and then reused.
		return null;
	}

	/**
	 * A null value deletes the key, and getAttribute then reports it as empty text, so a missing
	 * and an empty attribute look the same to readers.
	 */
	public void setAttribute(String key, String value) {
		if (value == null)
			this.attributes.remove(key);
		else
			this.attributes.put(key, value);
	}

	public Object getValue(String key) {
		return Attribute.getValue(key, getAttribute(key));
	}

	public String getAttribute(String key) {
		String value = this.attributes.get(key);
		return value == null ? "" : value;
	}

	/**
	 * The parent's hash is included, so computing it walks up to the root; renaming a node with
	 * setName changes its hash and that of every descendant.
	 */
	public int hashCode() {
		int result = 1;
		result = 31 * result + getName().hashCode();
		result = 31 * result + (this.parent == null ? 0 : this.parent.hashCode());
		result = 31 * result + this.type;
		return result;
	}

	/**
	 * Equality compares name, parent and type, the same fields that hashCode uses.
	 */
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof TreeObject))
			return false;
		TreeObject other = (TreeObject) obj;
		if (this.type != other.type || !getName().equals(other.getName()))
			return false;
		return this.parent == null ? other.parent == null : this.parent.equals(other.parent);
	}

	protected void finalize() throws Throwable {

		super.finalize();
	}

	public int getType() {
		return this.type;
	}

	public ByteBuffer getBackingdata() {
		return this.backingdata;
	}

	/**
	 * Clearing to null also resets the data address and offset, so no old location survives; a
	 * non-null buffer leaves both as they were.
	 */
	public void setBackingdata(ByteBuffer bb) {
		this.backingdata = bb;
		if (bb == null) {
			setBackingdataAddress(MFAddress.ZERO_ADDR);
			setBackingdataOffset(0);
		}
	}

	public void nullBackingdata() {

		// Null everything in case it is reloaded
		setBackingdata(null);

		// Brute force: set clean for any cached value to be reloaded
		setAttribute("isclean", "true");

		for (TreeObject element : this.children)
			element.nullBackingdata();

		return;
	}

	public HashMap<String, String> getAttributes() {
		return this.attributes;
	}

	public void setAlternateName(String altname) {
		this.alternateName = altname;
	}

	public String getAlternateName() {
		return this.alternateName;
	}

	public void setBackingdataOffset(int offset) {
		this.backingdataOffset = offset;
	}

	public int getBackingdataOffset() {
		return this.backingdataOffset;
	}

	public void setKeyword(String value) {
		setAttribute("DATAVIEW_KEYWORD", value);
	}

	public String getKeyword() {
		String value = getAttribute("DATAVIEW_KEYWORD");
		return value.length() == 0 ? null : value;
	}

	/**
	 * Example: structureoffset 20 with a backing data offset of 16 gives 4; a result below zero is
	 * clamped to 0.
	 */
	protected int getOffset() {

		// Sub backingdata start addr from structure offset
		int offset = (Integer) Attribute.getValue("structureoffset", this);
		offset -= getBackingdataOffset();

		// Just in case \_(0_0)_/
		if (offset < 0)
			offset = 0;

		return offset;
	}

	@SuppressWarnings("unchecked")
	public Object clone() throws CloneNotSupportedException 
	{   
			// Attributes map is copied shallowly via HashMap.clone()
			// Can't have backing data, address or parent from another object
			TreeObject newtree = null;
			newtree = (TreeObject) super.clone();
			newtree.attributes = (HashMap<String, String>) this.attributes.clone();
			newtree.backingdata = null;
			newtree.backingdataAddress = MFAddress.ZERO_ADDR;
			newtree.address = MFAddress.ZERO_ADDR;
			newtree.children = new ArrayList<TreeObject>(this.children.size());
			newtree.parent = null;

			// Each child clone already has a null parent, so setParent accepts newtree; since
			// newtree has no buffer, no child slice is built here and data must be attached before
			// values can be read.
			for (TreeObject item : this.children) {
				TreeObject clone = (TreeObject)item.clone();
				clone.setParent(newtree);
				newtree.children.add(clone);
			}
 
	        return newtree;
	    } 

	/**
	 * Interleaves the two 64-byte halves of a 128-byte buffer in 4-byte groups, high group first:
	 * bytes 64-67 go to 0-3, bytes 0-3 to 4-7, bytes 68-71 to 8-11, bytes 4-7 to 12-15. bdata must
	 * hold at least 128 bytes from index 0; its position is moved, and the result comes back with
	 * position 128, so readers must rewind it.
	 */
	public ByteBuffer reorderBackingdata(ByteBuffer bdata) {
		// interchange 4 bytes from low to high
		int lth = 128;
		int jlow = 0;
		int jHigh = 0;

		byte[] bytes = new byte[4];
		ByteBuffer newBackingdata = ByteBuffer.wrap(new byte[lth]);
		for (int i = 0; i < lth / 2; i += 4) {
			jlow = i;
			jHigh = i + lth / 2;
			newBackingdata.position(i * 2);
			bdata.position(jHigh);
			bdata.get(bytes);
			newBackingdata.put(bytes);
			newBackingdata.position(i * 2 + 4);
			bdata.position(jlow);
			bdata.get(bytes);
			newBackingdata.put(bytes);
		}
		return newBackingdata;
	}

	/**
	 * Exact inverse of reorderBackingdata: output bytes 0-3 come from input 4-7 and output 64-67
	 * from input 0-3, and so on, with the same 128-byte size and position rules.
	 */
	public ByteBuffer restoreBackingdata(ByteBuffer bdata) {
		// interchange 4 bytes from high to low
		int lth = 128;
		int jlow = 0;
		int jHigh = 0;

		byte[] bytes = new byte[4];

		ByteBuffer oldBackingdata = ByteBuffer.wrap(new byte[lth]);
		for (int i = 0; i < lth / 2; i += 4) {
			// jlow and jHigh hold destination addresses
			jlow = i;
			jHigh = i + lth / 2;
			oldBackingdata.position(jlow);
			bdata.position(i * 2 + 4);
			bdata.get(bytes);
			oldBackingdata.put(bytes);
			oldBackingdata.position(jHigh);
			bdata.position(i * 2);
			bdata.get(bytes);
			oldBackingdata.put(bytes);
		}
		return oldBackingdata;
	}

	/**
	 * Returns false for a node with no children, and true only when every child has gt_dstyp equal
	 * to f0.
	 */
	public boolean allChildrenAreIndex() {

		TreeObject[] dependents = getChildren();
		if (dependents.length == 0)
			return false;
		for (TreeObject tree : dependents) {
			String ix = tree.getAttribute("gt_dstyp");
			if (!ix.equals("f0")) // compiler's index hack?
				return false;
		}
		return true;
	}

	public MFAddress getAddress() {
		return address;
	}

	public void setAddress(MFAddress address) {
		this.address = address;
	}

	public MFAddress getBackingdataAddress() {
		return backingdataAddress;
	}

	public void setBackingdataAddress(MFAddress backingdataAddress) {
		this.backingdataAddress = backingdataAddress;
	}

	/**
	 * Returns empty text when there is no buffer; otherwise it hex-encodes the bytes from start up
	 * to the buffer's limit.
	 */
	public String getHexString(){
		ByteBuffer bb = getBackingdata();
		if (bb !=null){
			int start = 0;
			ByteBuffer pb = this.parent == null ? null : this.parent.getBackingdata();
			// When this buffer shares the parent's array, as setParent arranges, reading begins at
			// the slice's own start: with offsets 12 and 4 and length 6, start is 8 and bytes 8 to
			// 13 are encoded. Otherwise reading starts at index 0.
			if (pb != null && pb.hasArray() && bb.hasArray() && bb.array() == pb.array())
				start = (Integer) Attribute.getValue("structureoffset", this)
						- (Integer) Attribute.getValue("structureoffset", this.parent);
			byte[] ebytes = new byte[bb.limit() - start];
			bb.position(start);
			bb.get(ebytes);
			String str =  HexUtil.toHex(ebytes);
			return str;
		}
		else 
			return "";
		
	}

	public void setName(String name) {
		this.name = name == null ? "" : name;
	}

}
