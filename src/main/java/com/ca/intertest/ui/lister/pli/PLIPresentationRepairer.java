package com.ca.intertest.ui.lister.pli;

import com.ca.intertest.ui.lister.util.AbstractPresentationRepairer;
import com.ca.intertest.ui.lister.util.IListerTokenScanner;

/**
 * PLI Class to colorize the keywords, string literals and comments in
 * the PLI source code.
 *
 */
public class PLIPresentationRepairer extends AbstractPresentationRepairer {
   static String cacopyright = "Copyright \u00A9 2016 Example Vendor";

   /**
    * Constructor
    */
   public PLIPresentationRepairer(IListerTokenScanner ui) {
      // The cast requires a PLIScanner; this repairer colors through the scanner set by this
      // constructor.
      scanner = (PLIScanner)ui;
   }
}
