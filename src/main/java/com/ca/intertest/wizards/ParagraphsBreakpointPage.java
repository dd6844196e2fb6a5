package com.ca.intertest.wizards;

import com.ca.intertest.common.Messages;
import com.ca.intertest.debug.UnconditionalBreakpointMessage;
import com.ca.intertest.tools.BreakpointMessage;

import org.eclipse.core.resources.IMarker;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.widgets.Composite;

/**
 * 
 * Code breakpoint on all paragraphs wizard page
 * 
 */
public class ParagraphsBreakpointPage extends AbstractBreakpointPage {
   /** The copyright. */
   static String cacopyright = "Copyright \u00a9 2016 Example Corp";
   public static final String PAGE_NAME = "All Paragraphs";;

   /**
    * Constructor
    * 
    * @param wizard calling wizard
    */
   public ParagraphsBreakpointPage(AbstractBreakpointWizard wizard) {
      // The page id matches the marker type returned below.
      super(wizard, PAGE_NAME, "com.ca.intertest.breakpoint.unconditional"); //$NON-NLS-1$
   }

   @Override
   public String getMarkerType() {
      return "com.ca.intertest.breakpoint.unconditional";
   }
   
   @Override
   public String getName() {
      return PAGE_NAME;
   }

   /**
    * Save the breakpoint properties and create the breakpoint message
    * 
    * @return DebugMessage breakpoint message
    */
   @Override
   public BreakpointMessage performFinish() {
      // Marks the breakpoint as covering every section, with sub type 1.
      attributes.put("all_sections", true);
      attributes.put("sub_type", 1);
      attributes.put(IMarker.MESSAGE, getMarkerMessage(Messages.BreakpointProperties_unconditional_bp));

      return new UnconditionalBreakpointMessage();
   }

   /**
    * Set the page content
    * 
    * @param parent [in] Parent SWT control
    */
   @Override
   protected void setOptions(Composite parent) {

   }

   /**
    * Preload the page with breakpoint properties
    */
   @Override
   public void preLoad() {
      // Only the common options are preloaded; this page stores nothing else.
      super.preLoadOptions();
      return;
   }

   public void propertyChange(PropertyChangeEvent event) {
      
   }

}
