package com.ca.intertest.ui.lister.pli;

import com.ca.intertest.tools.IScanSource;
import com.ca.intertest.tools.scanPLI;
import com.ca.intertest.ui.lister.util.AbstractScanner;

/**
 * Create PLI scanner
 *
 */
public class PLIScanner extends AbstractScanner {

   static String cacopyright = "Copyright \u00A9 2016 Example Vendor";

   /**
    * We must parse the PLI buffer into identifiers and non-identifiers. 
    * Regular expression...
    **/
   private final String regex = "[\\w\\+\\-*=().]+|('[\\w\\+\\s-*=,]+')";
   
   /** 
    * Constructor
    */
   public PLIScanner(IScanSource obj) {
      // The cast requires the source to be a scanPLI, so other IScanSource types fail here.
      setScanSource((scanPLI)obj);
      setParseRegex(regex);
      // Word group 15 selects which reserved word list keyword lookups use in getBufferToken.
      setWordGroup(15); // reserved word list used for PL/I
   }

   protected void setParseRegex(String str) {
      parseRegex = str; 
   }
   protected void setScanSource(IScanSource obj){
      scanner = obj;
   }
   protected void setWordGroup(int i) {
      wordGroup = i;
   }
}
