/*
 * Supplies cell editing for the hex-value column of the debug data tree, only at a breakpoint and
 * never while stopped in a back-trace. canEdit, getValue and setValue each branch on the element
 * kind. A Variable is read and written through its own hex methods and the session. A TreeObject
 * flagged CORE_EXPRESSION is read from its hex string and written by sending a memory update for
 * its address. getCellEditor sizes the text field from getValue, so the two must agree on the
 * string shown for an element.
 */
package com.ca.intertest.ui.views.data;

import com.ca.intertest.common.MemoryUpdate;
import com.ca.intertest.common.Messages;
import com.ca.intertest.common.TreeObject;
import com.ca.intertest.common.Variable;
import com.ca.intertest.common.verifyHexFixed;
import com.ca.intertest.debug.debugFile;
import com.ca.intertest.debug.debugSession;
import com.ca.intertest.tools.HexUtil;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Text;

public class HexValueEditingSupport extends BasicEditingSupport
{
	static String cacopyright =
      "Copyright " + "\u00A9" + " 2016 Example Corp";

	/**
	 * Reference implementation of cell modification support.  The element can be edited if it's one of
	 * the active elements.
	 *
	 * @param viewer The columnview class
	 * @param debugsession The debug session
	 * @param debugitem The debug program
	 * @param columnIndex The column number
	 */
	public HexValueEditingSupport(ColumnViewer viewer, debugSession debugsession,
	      debugFile debugitem, int columnIndex)
	{
	   super(viewer, debugsession, debugitem, columnIndex);
	}

	/**
	 * Indicates whether a row is editable.
	 *
	 * @param element The elemnt to edit
	 * @return True if field can be edited
	 */
	protected boolean canEdit(Object element)
	{
	   if (isBackTraceStop())
	      return false;

	   // Any element other than a Variable at a breakpoint is editable only when the session is at
	   // a breakpoint and the element is a TreeObject flagged CORE_EXPRESSION; everything else is
	   // refused.
	   if (!(session.isAtBreakpoint() && element instanceof Variable))

         if (!session.isAtBreakpoint() || !(element instanceof TreeObject))
            return false;
         else
         {
            String dataflag =
               ((TreeObject) element).getAttribute("dataflag");
            return "CORE_EXPRESSION".equals(dataflag);
         }

	   // Reached only for a Variable at a breakpoint; one with no backing data loaded is refused
	   // before the variable itself is asked.
	   if (((TreeObject) element).getBackingdata() == null)
		  return false;
	   
	   return ((Variable) element).canEditHex();
	}

	protected CellEditor getCellEditor(Object element)
	{
	   TextCellEditor celleditor = new TextCellEditor(((TreeViewer) getViewer()).getTree());
	
	   Text text = (Text) celleditor.getControl();
	   
	   text.setMenu(getViewer().getControl().getMenu());
	   
	   verifyHexFixed verifier = new verifyHexFixed();
	   text.addVerifyListener(verifier);
	   text.addVerifyListener(new verifyHexFixed());
	   // Caps input at the length of the current hex text, so an edit cannot be longer than the
	   // value shown; because this calls getValue, its fallbacks set the limit when the value
	   // cannot be read.
	   text.setTextLimit(getValue(element).toString().length());
	   
	   setEditorFont(celleditor);
	   
	   return celleditor;
	}

	protected Object getValue(Object element)
	{
      if (element instanceof Variable)
         try
         {
            return ((Variable) element).getHexValue();
         }
         catch(Exception e)
         {
            // If the hex value cannot be read, a placeholder is built from the variable's length
            // so the editor still has text to show.
            return HexUtil.null2hex(((Variable)element).getLength());
         }
      
      if (element instanceof TreeObject)
      {
         TreeObject treeobject = (TreeObject) element;
         String dataflag = treeobject.getAttribute("dataflag");
         
         if ("CORE_EXPRESSION".equals(dataflag))
            return treeobject.getHexString();
      }
      
      // Default for any other element, built for a length of one.
      return HexUtil.null2hex(1);
	}

	protected void setValue(Object element, Object hexvalue)
	{
	   if (hexvalue == null)
	      return;

      String newvalue = (String) hexvalue;
      
      if (element instanceof Variable)
      {
         Variable variable = (Variable) element;
         
         // Unchanged text sends nothing to the session.
         if (newvalue.equals((String) getValue(element)))
            return;
   	   
   	   String msg = null;
   	   
   	   try
         {
            variable.updateHexValue(session,newvalue);
         }
         catch(Exception e) 
         {
            msg = String.format(Messages.HexValueEditingSupport_2, HexUtil.getErrorText(e));
         }
   	   
   	   if (msg != null)
         {
            MessageDialog.openError(null,Messages.HexValueEditingSupport_1,msg);
         }
   	   // Runs whether or not the update failed, so the cell shows the value the variable now
   	   // reports instead of the rejected text.
   	   super.setValue(element,getValue(element));  // To refresh label
   	   return;
      }
      
      if (element instanceof TreeObject)
      {
         TreeObject treeobject = (TreeObject) element;
         String dataflag = treeobject.getAttribute("dataflag");
         
         if ("CORE_EXPRESSION".equals(dataflag))
         {
            /* Take off any spaces entered by the user & in original data */
            
            String oldvalue = HexUtil.stripSpaces(treeobject.getHexString());
            // Both sides are stripped before comparing, so re-spacing the same digits sends no
            // update.
            newvalue = HexUtil.stripSpaces(newvalue);
            
            if (newvalue.equals(oldvalue))
               return;
            
            // The update carries the new value, the old value and the object's address; this
            // branch does not refresh the cell itself.
            MemoryUpdate memory = new MemoryUpdate(session);
            memory.sendMemoryUpdateMessage(newvalue,oldvalue,treeobject.getAddress());
         }
      }
	}
}
