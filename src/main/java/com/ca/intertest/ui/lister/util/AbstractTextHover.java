package com.ca.intertest.ui.lister.util;

import com.ca.intertest.common.Outline;
import com.ca.intertest.common.TreeObject;
import com.ca.intertest.tools.HexUtil;
import com.ca.intertest.tools.IScanSource;

import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Region;

/**
 * Base class to get a tool tip text.
 *
 */
public abstract class AbstractTextHover implements ITextHover {

   static String cacopyright = "Copyright (c) 2016 Example Vendor";

   protected Outline outline = null;
   protected IScanSource     scanner = null;
   protected HashMap<String, ArrayList<TreeObject>> names = null;

   /**
    * Constructor
    */
   public AbstractTextHover(IScanSource obj, Outline model) {
      outline = model;
      scanner = obj;
      names = outline.getNames();
   }

   /**
    * Gets the hover info.
    * 
    * @param tv
    *           the text viewer
    * @param ir
    *           the hover region
    * @return the hover info
    */
   @Override
   public String getHoverInfo(ITextViewer tv, IRegion ir) {
      String s = null, hoverText = null;
      try {
         IDocument doc = tv.getDocument();
         IRegion region = doc.getLineInformationOfOffset(ir.getOffset());
         s = doc.get(region.getOffset(), region.getLength());
         // Converts the hover offset to a position within its line for getToken.
         int offset = ir.getOffset() - region.getOffset();
         String token = getToken(s, offset, region.getLength());
         if (token != null)
            hoverText = getHoverText(token, doc);
         if (hoverText != null)
            hoverText = HexUtil.Squeeze(hoverText);
      } catch (BadLocationException e) {
         // Ignored; no hover text is shown.
      }
      return hoverText != null && hoverText.length() > 0 ? hoverText : null;
   }

   /**
    * Gets the hover region.
    * 
    * @param tv
    *           the text viewer
    * @param offset
    *           the offset
    * @return the hover region
    */
   @Override
   public IRegion getHoverRegion(ITextViewer tv, int offset) {
      IDocument doc = tv.getDocument();
      IRegion region;
      try {
         region = doc.getLineInformationOfOffset(offset);
         String s = doc.get(region.getOffset(), region.getLength());
         // Hovers are offered only on executable lines.
         if (!scanner.isExecuteCode(s))
            return null;
         region = new Region(offset, 0);
         return region;
      } catch (BadLocationException e) {
         return null;
      }
   }

   /**
    * Gets the text to display for each instance of a expandable_name.
    * 
    * @param name
    *           the name
    * @param doc
    *           the document
    * @return the string
    */
   protected abstract String getHoverText(String name, IDocument doc);

   public abstract char[] getDelimiters();

   protected String getToken(String s, int off, int length) {
      int lf = 0, rt = 0;
      char delims[] = getDelimiters();

      // Walks left to the nearest delimiter; the token starts just after it, or at 0 if none.
      for (int i = Math.min(off, length - 1); i >= 0; i--) {
         char ch = s.charAt(i);
         for (int x = 0; x < delims.length; x++) {
            if (s.charAt(i) == delims[x]) {
               lf = i + 1;
               i = -1;
               break;
            }
         }
      }
      // Walks right to the first delimiter; rt stops on it, or on the last character when none is
      // found.
      for (int i = off; i < length; i++) {
         rt = i;
         char ch = s.charAt(i);
         for (int x = 0; x < delims.length; x++) {
            if (s.charAt(i) == delims[x]) {
               i = length;
               break;
            }
         }
      }
      // The cursor sits on a delimiter with nothing between, so there is no token.
      if (lf > rt)
         return null;

      // If rt stopped on the last character, it is included, e.g. "A+B" hovered on B gives "B"; a
      // delimiter at line end is not included.
      if (length - rt == 1 && new String(delims).indexOf(s.charAt(rt)) < 0) // at end
         rt++;
      String token = s.substring(lf, rt);
      return token != null && token.length() > 0 ? token : null;
   }
}
