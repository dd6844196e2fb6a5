package com.ca.intertest.ui.lister.pli;

import com.ca.intertest.common.Outline;
import com.ca.intertest.common.TreeObject;
import com.ca.intertest.tools.IScanSource;
import com.ca.intertest.ui.lister.util.AbstractTextHover;

import java.util.ArrayList;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;

/**
 * PLI Class to get a tool tip text.
 */
public class PLITextHover extends AbstractTextHover {

	   static String cacopyright = "Copyright \u00A9 2016 Example Vendor";

	   /**
	    * Getting a token stops at any of these characters; a quote is included so literals split
	    * from names.
	    */
	   private char[] delimiters = {',', '(', ')', '+', '-', ' ', '\''}; // Token delimiters

	   /**
	    * Constructor
	    */
	   public PLITextHover(IScanSource obj, Outline model) {
	      super(obj, model);
	   }

	   /**
	    * The list of delimiters that separate tokens.
	    * 
	    * @return the delimiters
	    */
	   public char[] getDelimiters() { 
	      return delimiters; 
	   }

	   /**
	    * Gets the text to display for each instance of a expandable_name.
	    * 
	    * @param input
	    *           the name
	    * @param doc
	    *           the document
	    * @return the string
	    */
	   @Override
	   protected String getHoverText(String input, IDocument doc) {
	      // Names are looked up upper case, so hovering is case-insensitive.
	      String upperCaseText = input.toUpperCase();
	      String Text = null;
	      ArrayList<TreeObject> foundList = null;
	      if (names.containsKey(upperCaseText)) {
	         foundList = names.get(upperCaseText);

	         for (TreeObject obj : foundList) {
	            String nflg = obj.getAttribute("gt_nflg");
	            // parseInt throws on a missing or non-numeric line number attribute, so the null
	            // check below never sees null.
	            Integer lineno = Integer.parseInt(obj.getAttribute("linenumber"));

	            if (lineno != null && lineno > 0) {
	               try {
	                  // Document lines are zero based while stored line numbers start at 1, e.g.
	                  // line 12 reads document line 11.
	                  IRegion region = doc.getLineInformation(lineno - 1);
	                  String code = doc.get(region.getOffset(), region.getLength());
	                  Text = scanner.getSourceSegment(code);
	                  // Entries with flag 40 show the source alone; all others get the statement
	                  // number prefixed, e.g. "7  DCL X;".
	                  if (!(nflg.equals("40"))) { // Skip Division, Section, Program &
	                                              // Procedure lines
	                     String idx = obj.getAttribute("statementnumber");
	                     Text = idx + "  " + Text;
	                  }
	                  // The first entry yielding nonempty text wins; later entries are tried only
	                  // if earlier ones give nothing.
	                  if (Text != null && Text.length() > 0)
	                     return Text.trim();
	               } catch (BadLocationException e) {
	                  // Should never get here...
	               }
	            } // Unknown line number...just keep trying
	         }
	      }
	      return null;
	   }
	}
