package com.ca.intertest.common;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Text;

/**
 * Sizes SWT widgets in units of the width of "W" in the widget's current font.
 */
public class TextUtil 
{
	static String cacopyright = "Copyright (c) 2016 Example Corp"; 
	
	
	private TextUtil() { }
	
	/**
	 * setWidth
	 * Set the minimum number of characters wide for a field and set the maximum number of characters
	 * to the maximum allowed by the field data or the maximum specified by the application. Whichever
	 * is the smallest of the two.
	 * 
	 * @param text
	 * @param minimum
	 * @param maximum
	 */
	public static void setWidth(Text text, int minimum, int maximum) {
		// Throws ClassCastException if the widget already has layout data that is not a GridData.
		GridData data = (GridData) text.getLayoutData();
		if (data == null) {
			  data = new GridData();
			  text.setLayoutData(data);
			}
			GC gc = new GC(text);
			try {
			  Point extent = gc.textExtent("W"); //$NON-NLS-1$
			  // A maximum below 1 means no limit, so Text.LIMIT is used.
			  if (maximum < 1) {
			    maximum = Text.LIMIT;
			  }
			  // With "W" 8 px wide, minimum 5, maximum 20 and text 100 px wide, maxwidth is
			  // min(160, 100) = 100, minwidth is 40, and widthHint is 100. The product is
			  // taken as a long so that Text.LIMIT does not overflow int.
			  int maxwidth = (int) Math.min((long) extent.x * maximum, gc.textExtent(text.getText()).x);
			  int minwidth = extent.x * minimum;
			  data.minimumWidth = minwidth;
			  data.widthHint = Math.max(minwidth, maxwidth);
			} finally {
			  // A GC holds a native graphics resource, so it is disposed even if measuring throws.
			  gc.dispose();
			}
		  
	}
	
	/**
	 * setWidth
	 * Set the minimum number of characters wide for a field and set the maximum number of characters
	 * to the maximum allowed by the field data or the maximum specified by the application. Whichever
	 * is the smallest of the two.
	 * 
	 * @param text
	 * @param minimum
	 * @param maximum
	 */
	public static void setWidth(StyledText text, int minimum, int maximum) {
		GridData data = (GridData) text.getLayoutData();
		if (data == null) {
			  data = new GridData();
			  text.setLayoutData(data);
			}
			GC gc = new GC(text);
			try {
			  Point extent = gc.textExtent("W"); //$NON-NLS-1$
			  if (maximum < 1) {
			    maximum = Text.LIMIT;
			  }
			  int maxwidth = (int) Math.min((long) extent.x * maximum, gc.textExtent(text.getText()).x);
			  int minwidth = extent.x * minimum;
			  data.minimumWidth = minwidth;
			  data.widthHint = Math.max(minwidth, maxwidth);
			} finally {
			  gc.dispose();
			}
		  
	}

	/**
	 * setWidth
	 * Set the minimum number of characters wide for a field and set the maximum to the
	 * maximum possible size.  This begs whether it should just be made the maximum possible length of the field.
	 * 
	 * 
	 * @param text
	 * @param minimum
	 */
	public static void setWidth(Text text, int minimum) {
		setWidth(text, minimum, Text.LIMIT);
	}
	
	
	/**
	 * setWidth
	 * Set the minimum number of characters wide for a field and set the maximum number of characters
	 * to the maximum allowed by the field data or the maximum specified by the application. Whichever
	 * is the smallest of the two.
	 * 
	 * @param list
	 * @param minimum
	 * @param maximum
	 */
	public static void setWidth(List list, int minimum, int maximum) {
		GridData data = (GridData) list.getLayoutData();
		
		if (data == null)
		{  
		  data = new GridData();
		  list.setLayoutData(data);
		}
		GC gc = new GC(list);
		try
		{
		  Point extent = gc.textExtent("W"); //$NON-NLS-1$
		  if (maximum < 1) maximum = Text.LIMIT;
		  // The width hint grows to the widest item, capped at extent.x * maximum. With no items it
		  // stays at extent.x * maximum, or at the minimum when the maximum is unlimited.
		  long cap = (long) extent.x * maximum;
		  long maxwidth = (list.getItemCount() == 0 && maximum < Text.LIMIT) ? cap : 0;
		  for (String item : list.getItems())
			  maxwidth = Math.max(maxwidth, gc.textExtent(item).x);
		  maxwidth = Math.min(maxwidth, cap);
		  int minwidth = extent.x * minimum;
		  data.minimumWidth = minwidth;
		  data.widthHint = (int) Math.max(minwidth, Math.min(maxwidth, Integer.MAX_VALUE));
		}
		finally {
		  gc.dispose();
		}
	}

	/**
	 * setWidth
	 * Set the minimum number of characters wide for a list and set the maximum to the
	 * maximum possible size.  This begs whether it should just be made the maximum possible length of the field.
	 * 
	 * 
	 * @param list
	 * @param minimum
	 */
	public static void setWidth(List list, int minimum) {
		setWidth(list, minimum, Text.LIMIT);
	}
	
	/**
	 * setWidth
	 * Set the minimum number of characters wide for a combo and set the maximum number of characters
	 * to the maximum allowed by the field data or the maximum specified by the application. Whichever
	 * is the smallest of the two.
	 * 
	 * @param combo
	 * @param minimum
	 * @param maximum
	 */
	public static void setWidth(Combo combo, int minimum, int maximum) {
		GridData data = (GridData) combo.getLayoutData();
		
		if (data == null)
		{  
		  data = new GridData();
		  combo.setLayoutData(data);
		}
		GC gc = new GC(combo);
		try
		{
		  Point extent = gc.textExtent("W"); //$NON-NLS-1$
		  if (maximum < 1) maximum = Text.LIMIT;
		  long cap = (long) extent.x * maximum;
		  long maxwidth = (combo.getItemCount() == 0 && maximum < Text.LIMIT) ? cap : 0;
		  for (String item : combo.getItems())
			  maxwidth = Math.max(maxwidth, gc.textExtent(item).x);
		  maxwidth = Math.min(maxwidth, cap);
		  int minwidth = extent.x * minimum;
		  data.minimumWidth = minwidth;
		  data.widthHint = (int) Math.max(minwidth, Math.min(maxwidth, Integer.MAX_VALUE));
		}
		finally {
		  gc.dispose();
		}
	}

	/**
	 * setWidth
	 * Set the minimum number of characters wide for a combo and set the maximum to the
	 * maximum possible size.  This begs whether it should just be made the maximum possible length of the field.
	 * 
	 * 
	 * @param combo
	 * @param minimum
	 */
	public static void setWidth(Combo combo, int minimum) {
		setWidth(combo, minimum, Text.LIMIT);
	}

}
