/*
 * Turns scanner tokens into style ranges for a damaged region: createPresentation restarts the
 * shared scanner on each line of the damage, reads tokens until end of file, maps each token's
 * TextAttribute data to a StyleRange and adds it to the presentation. setDocument must be called
 * first, and subclasses must set the scanner field.
 */
package com.ca.intertest.ui.lister.util;

import com.ca.intertest.common.Logger;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.TextPresentation;
import org.eclipse.jface.text.presentation.IPresentationRepairer;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;

/**
 * Base class to colorize the keywords, string literals and comments in the
 * lister source code.
 * 
 */
public abstract class AbstractPresentationRepairer implements IPresentationRepairer {

   static String cacopyright = "Copyright (c) 2016 Example Vendor";

   private IDocument       document;
   /**
    * Set by the subclass constructor; every line of every damaged region reuses this one scanner,
    * whose state is reset per line by setPartialRange.
    */
   protected IListerTokenScanner scanner;

   // The attribute to use if none specified
   private TextAttribute   defaultTextAttribute = new TextAttribute(null);

   public AbstractPresentationRepairer() {
   }

   /**
    * @param doc
    */
   @Override
   public void setDocument(IDocument doc) {
      document = doc;
   }

   /**
    * @param presentation
    * @param damage
    */
   @Override
   public void createPresentation(TextPresentation presentation,
                                  ITypedRegion damage) {

      int damageOffset = damage.getOffset();
      int damageLength = damage.getLength();
      String contentType = damage.getType();

      try {

         int startLine = document.getLineOfOffset(damageOffset);
         int endLine = document.getLineOfOffset(damageOffset + damageLength);

         for (int i = startLine; i <= endLine; i++) {

            IRegion reg = document.getLineInformation(i);
            int offset = reg.getOffset();
            int length = reg.getLength();
            scanner.setPartialRange(document, offset, length, contentType, 0);

            IToken token;
            do {
               token = scanner.nextToken();
               if (token.isEOF())
                  break;

               // The scanner base adds the line's start to each token position, so these are
               // document offsets and go straight into the style range.
               offset = scanner.getTokenOffset();
               length = scanner.getTokenLength();
               TextAttribute attr = getTokenAttribute(token);
               addRange(presentation, offset, length, attr);
            } while (true);
         }
      } catch (BadLocationException e) {
         // A bad location stops styling of the remaining lines; ranges already added stay.
         Logger.loggit(e);
      }
   }

   /**
    * @param token
    * @return TextAttribute
    */
   public TextAttribute getTokenAttribute(IToken token) {
      Object data = token.getData();
      return data instanceof TextAttribute
            ? (TextAttribute)data
            : defaultTextAttribute;
   }

   /**
    * @param presentation
    * @param offset
    * @param length
    * @param attr
    */
   protected void addRange(TextPresentation presentation, int offset,
                           int length, TextAttribute attr) {
      if (attr != null) {
         int style = attr.getStyle();
         // Only the italic and bold bits pass as font style; with style BOLD|UNDERLINE the range
         // is bold and underlined, strikethrough and underline being read from TextAttribute's own
         // flags.
         int fontStyle = style & SWT.ITALIC | style & SWT.BOLD;
         StyleRange range = new StyleRange(offset, length, attr.getForeground(),
               attr.getBackground(), fontStyle);
         range.strikeout = (style & TextAttribute.STRIKETHROUGH) != 0;
         range.underline = (style & TextAttribute.UNDERLINE) != 0;
         presentation.addStyleRange(range);
      }
   }
}
