/*
 * Provides the PL/I partitioner, which keeps the scanner it is given (the cast fails unless it is
 * a PLIScanner) and registers no section positions when the base asks.
 */
package com.ca.intertest.ui.lister.pli;

import com.ca.intertest.ui.lister.util.AbstractPartitioner;
import com.ca.intertest.ui.lister.util.IListerTokenScanner;

/**
 * PLI document partitioner
 *
 */
public class PLIPartitioner extends AbstractPartitioner {
   static String cacopyright = "Copyright \u00A9 2016 Example Vendor";

   /**
    * Constructor
    * 
    * @param ui the PLI token scanner
    */
   public PLIPartitioner(IListerTokenScanner ui) {
      scanner = (PLIScanner)ui;
   }

   @Override
   protected void initializeSections(String positionCategory) {
      return;
   }
}
