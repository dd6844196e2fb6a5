/*
 * Partitions a COBOL listing into a data section and a procedure section. It uses the outline's
 * top-level entries for the DATA DIVISION and PROCEDURE DIVISION headings.
 */
package com.ca.intertest.ui.lister.cobol;

import com.ca.intertest.common.TreeObject;
import com.ca.intertest.ui.lister.util.AbstractPartitioner;
import com.ca.intertest.ui.lister.util.IListerTokenScanner;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPositionCategoryException;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.TypedPosition;

public class CobolPartitioner extends AbstractPartitioner {
	static String cacopyright = "Copyright (c) 2016 Example Vendor";

	public CobolPartitioner(IListerTokenScanner tokenScanner) {
		super();
		scanner = (CobolScanner) tokenScanner;
	}
	
	@Override
	protected void initializeSections (String category) {
		String dataDiv = "DATA DIVISION";
		IRegion dataReg = null;
		String procDiv = "PROCEDURE DIVISION";
		IRegion procReg = null;
		Integer lineNum = 0;

		TreeObject rootObj = getLister().getOutline().getTree();
		String objName = rootObj.getName();
		
		// Without a root named "root" the outline cannot be searched, so no sections are added.
		if (!objName.equals("root")) return;
		
		for(TreeObject obj : rootObj.getChildren()) {
			// Names are upper-cased, so headings match in any case; if a heading appears twice,
			// the last one wins.
			objName = obj.getName().toUpperCase();
			try {
				if (objName.equals(dataDiv)) {
					// linenumber is 1-based; a non-numeric value throws NumberFormatException out
					// of this method.
					lineNum = Integer.parseInt(obj.getAttribute("linenumber"));
					dataReg = document.getLineInformation(lineNum - 1);
					document.get(dataReg.getOffset(), dataReg.getLength());
				}
				if (objName.equals(procDiv)) {
					lineNum = Integer.parseInt(obj.getAttribute("linenumber"));
					procReg = document.getLineInformation(lineNum - 1);
					document.get(procReg.getOffset(), procReg.getLength());
				}
			} catch (BadLocationException e) {
				// One heading line outside the document abandons partitioning entirely.
				return;
			}
		}
		// Sections are only added when both headings were found.
		if (dataReg != null && procReg != null) {
			//initialize the data section
			int start = dataReg.getOffset() + dataReg.getLength();
			// Example: DATA DIVISION ending at offset 520 and PROCEDURE DIVISION starting at 2000
			// give a data section of length 1480.
			int len = procReg.getOffset() - start;
			try {
				document.addPositionCategory(category);
				document.addPosition(category, new TypedPosition(start, len, "__data_division"));
				//initialize the procedure section
				start = procReg.getOffset() + procReg.getLength();
				// The procedure section runs to the end of line lastLine, which is 1-based like
				// linenumber.
				IRegion reg = document.getLineInformation(lastLine - 1);
				len = (reg.getOffset() + reg.getLength()) - start;
				document.addPosition(category, new TypedPosition(start, len, "__proc_division"));
			} catch (BadLocationException e) {
			} catch (BadPositionCategoryException e) {
			}
		}
	}
}
