/*
 * Builds one ArrayRow per array element in row-major order, with the last present subscript
 * varying fastest. For each element it reads the bytes from a shared ByteBuffer and attaches a
 * cloned Variable pointed at that element. initData must run first, since it sets variable,
 * backingdata, base, dimCnt, length and mode, which doBuildRow and formCellString read, and
 * creates rows. Later calls look rows up by position, byte offset or subscript label. addRow,
 * removeRow and rowChanged forward edits to every registered IArrayRowListViewer.
 */
package com.ca.intertest.dialogs;

import com.ca.intertest.attributes.Attribute;
import com.ca.intertest.common.Logger;
import com.ca.intertest.common.Variable;
import com.ca.intertest.common.VariableArrays;
import com.ca.intertest.tools.HexUtil;

import java.nio.ByteBuffer;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

/**
 * Holds the rows used to display and edit the current values of an array's elements
 *
 */
 
public class ArrayRowList
{
	private ByteBuffer backingdata;
	private Vector<ArrayRow> rows;
	private final Set<IArrayRowListViewer> changeListeners = new HashSet<IArrayRowListViewer>();
	private Variable variable;

	private int idx;
	ArrayRow row = null;

	int dimCnt = 0;
	int length;
	/**
	 * Set to 2 in initData and passed unchanged to VariableArrays.getArrayLth for every element.
	 */
	int mode;

	Integer[] base = {1,1,1,1,1,1,1};

	public void initData(Variable var, ByteBuffer bb, int pgmlang) {
		Integer[] dmax = {0,0,0,0,0,0,0};
		int rowCnt = 0;

	    variable = var;
	    backingdata = bb;

	    base = ArrayRowList.getIndexBase(var, pgmlang);

	    dimCnt = 0;
	    mode = 2;
	    // Number of bytes read for each element in doBuildRow.
	    length = (Integer)Attribute.getValue("length", variable);
	    // Turns each upper bound into an element count relative to that dimension's base: upper 5
	    // with base 1 gives 5, upper 4 with base 0 also gives 5; an empty attribute gives 0,
	    // marking the dimension absent.
	    for (int i=0;i<7;i++) {
	    	String key = "gt_dmax";
	    	key += String.valueOf(i+1);
	    	String str = variable.getAttribute(key);
	    	if (str.length() > 0) {
	    		dmax[i] = (Integer.valueOf(str)).intValue() - base[i] + 1;
	    	} else {
	    		dmax[i] = 0;
	    	}
	    }

	    Integer[] indexes = {0,0,0,0,0,0,0};
	    // A dimension counts only if every earlier one is present, so counts 3,4,0,… give dimCnt 2
	    // and rowCnt 12; with no first dimension both stay 0 and no rows are built.
	    if (dmax[0] > 0) { rowCnt=dmax[0]; dimCnt = 1;
	    if (dmax[1] > 0) { rowCnt*=dmax[1]; dimCnt = 2;
	    if (dmax[2] > 0) { rowCnt*=dmax[2]; dimCnt = 3;
	    if (dmax[3] > 0) { rowCnt*=dmax[3]; dimCnt = 4;
	    if (dmax[4] > 0) { dimCnt = 5; rowCnt*=dmax[4];
	    if (dmax[5] > 0) { rowCnt*=dmax[5]; dimCnt = 6;
	    if (dmax[6] > 0) { rowCnt*=dmax[6]; dimCnt = 7;
	    	}
	    	}
	    	}
	    	}
	    	}}}

	    rows = new Vector<ArrayRow>(rowCnt);

	    // doBuildRow increments this, so after the build it equals the number of rows created.
	    this.idx=0;
	    // A level loops only if its dimension is present; otherwise the current outer indexes name
	    // one element and a row is built there. Indexes of absent dimensions stay 0 when passed
	    // on.
	    if (dmax[0] > 0) {
		    for (indexes[0] = 0;  indexes[0] < dmax[0]; indexes[0]++) {
		    if (dmax[1] > 0) {
			    for (indexes[1] = 0;  indexes[1] < dmax[1]; indexes[1]++) {
			    if (dmax[2] > 0) {
				    for (indexes[2] = 0;  indexes[2] < dmax[2]; indexes[2]++) {
				    if (dmax[3] > 0) {
					    for (indexes[3] = 0;  indexes[3] < dmax[3]; indexes[3]++) {
					    if (dmax[4] > 0) {
						    for (indexes[4] = 0;  indexes[4] < dmax[4]; indexes[4]++) {
						    if (dmax[5] > 0) {
							    for (indexes[5] = 0;  indexes[5] < dmax[5]; indexes[5]++) {
							    if (dmax[6] > 0) {
								    for (indexes[6] = 0;  indexes[6] < dmax[6]; indexes[6]++) {
								    	doBuildRow(indexes, 6);
								    }
							    } else {
							    	doBuildRow(indexes, 5);
							    }
							    }
						    } else {
						    	doBuildRow(indexes, 4);
						    }
						    }
					    } else {
					    	doBuildRow(indexes, 3);
					    }
					    }
				    } else {
				    	doBuildRow(indexes, 2);
				    }
				    }
			    } else {
			    	doBuildRow(indexes, 1);
			    }
			    }
		    } else {
		    	doBuildRow(indexes, 0);
		    }
		    }
	    }
	}

	/**
	 * idxs are zero-based; getArrayLth turns them into the byte offset varLoc, which positions the
	 * buffer, offsets the clone's address and becomes the row's location.
	 */
	public void doBuildRow(Integer[] idxs, int ptr) {
		        idx++;

				String cell = this.formCellString(idxs);
				int varLoc = VariableArrays.getArrayLth(variable, idxs, mode);

				String hexvalue = "";
				String text = "";
				Variable clonevar = getClone(variable);
				if (backingdata != null) {
					backingdata.position(varLoc);
					// Copies length bytes starting at varLoc into a new array, so the clone's
					// wrapped buffer is separate from the parent buffer; ByteBuffer.get throws
					// BufferUnderflowException if fewer remain.
					byte[] bytes = new byte[length];
					backingdata.get(bytes);
					
					hexvalue = variable.getHexValue(bytes);
					// A decoding failure does not stop the build; the row's character text becomes
					// HexUtil's error text.
					try {
					text = variable.getValue(bytes);
					} catch (Exception e) {
						text = HexUtil.getErrorText(e);
					}
					ByteBuffer clonebackingdata = ByteBuffer.wrap(bytes);
					clonevar.setBackingdata(clonebackingdata);
				} else {
					
					clonevar.setBackingdata(null);
				}

		        // The clone addresses its own element, the parent address plus varLoc, and takes a
		        // name such as ARR[2, 3].
		        clonevar.setAddress(variable.getAddress().add(varLoc));
		        clonevar.setBackingdataAddress(clonevar.getAddress());
		        clonevar.setAlternateName(variable.getName() + cell);

				int baseoffset = (Integer)Attribute.getValue("structureoffset", variable);
				clonevar.setBackingdataOffset(baseoffset);


		        row = new ArrayRow(cell, text, hexvalue, varLoc, clonevar);
		        rows.add(row);
					}

	/**
	 * Adds each base to its zero-based subscript: idxs {0,2} with base 1 and dimCnt 2 give "[1,
	 * 3]". The first position is always included.
	 */
	public String formCellString(Integer[] idxs) {
		String cell = "[" + (idxs[0] + base[0]);
		for (int i = 1; i < dimCnt; i++) {
			cell += ", " + (idxs[i] + base[i]);
		}
		cell += "]";
		return(cell);
	}

	public Vector<ArrayRow> getRows() {
		return rows;
	}

	/**
	 * The placeholder row has location 0 and no clone, so getRowVarByIdx returns null for it.
	 */
	public void addRow() {
		ArrayRow row = new ArrayRow("New row", "", "", 0, null);
		rows.add(rows.size(),row);
		for(IArrayRowListViewer item : changeListeners) {

			item.addRow(row);
		}
	}

	/**
	 * ArrayRow does not override equals, so only this exact instance is removed; listeners are
	 * notified even if it was absent.
	 */
	public void removeRow(ArrayRow row) {
		rows.remove(row);
		for(IArrayRowListViewer item : changeListeners) {
			item.removeRow(row);
		}
	}

	public void rowChanged(ArrayRow row) {
		for(IArrayRowListViewer item : changeListeners) {
			item.updateRow(row);
		}
	}

	public void removeChangeListener(IArrayRowListViewer viewer) {
		changeListeners.remove(viewer);
	}

	public void addChangeListener(IArrayRowListViewer viewer) {
		changeListeners.add(viewer);
	}

	public Variable getVariable() {
		return variable;
	}

	public Variable getClone(Variable var) {
		   Variable clonevariable = null;
		   try {
		    	  clonevariable = (Variable) var.clone();
		    } catch (Exception e) {
		    	Logger.loggit(e);
		    }

		   return(clonevariable);
	}

	/**
	 * Positions follow build order; Vector.get throws if idx is out of range.
	 */
	public Variable getRowVarByIdx(int idx) {
		   ArrayRow rw = rows.get(idx);
		   return rw.getCloneVar();
	}

	/**
	 * Returns the first row whose byte offset equals loc.
	 */
	public Variable getRowVarByCell(int loc) {
		for (ArrayRow rw : rows) {
			   if (rw.getLocation() == loc) {
			      return rw.getCloneVar();
			   }
		}
		return null;
	}

	public Variable getRowVarBySubscripts(Integer[] subs) {
		// Subscripts here are taken as already based, so 0 in the first position is treated as no
		// subscript; the label is formed from them as given, without adding the base again.
		if (subs[0] == 0) return null;

		// subs {2,3} with dimCnt 2 give "[2, 3]", which must equal a formCellString label exactly.
		String cellString = "[" + subs[0];
		for (int i = 1; i < dimCnt; i++) {
			cellString += ", " + subs[i];
		}
		cellString += "]";
		for (ArrayRow rw : rows) {
			   if (rw.getCellIndexes().equals(cellString)) {
			      return rw.getCloneVar();
			   }
		}
		return null;
	}

	public Variable getRowVarBySubscripts(String cellString) {
		for (ArrayRow rw : rows) {
			   if (rw.getCellIndexes().equals(cellString)) {
			      return rw.getCloneVar();
			   }
		}
		return null;
	}

	/**
	 * Each of the seven dimensions defaults to base 1; for code 128, a non-empty pl1arlbN
	 * overrides it, so pl1arlb1 = 0 makes first subscripts start at 0.
	 */
	public static Integer[] getIndexBase(Variable var, int lang) {
		Integer[] idxbase = {1,1,1,1,1,1,1};

	    // only this language carries its own per-dimension lower bounds
	    if (lang == 128) {
		    for (int i=0;i<7;i++) {
		    	String key = "pl1arlb";
		    	key += String.valueOf(i+1);
		    	String str = var.getAttribute(key);
		    	if (str.length() > 0) {
		    		idxbase[i] = Integer.valueOf(str);
		    	} else {
		    		idxbase[i] = 1;
		    	}
		    }
	    }

	    return(idxbase);
	}
}
