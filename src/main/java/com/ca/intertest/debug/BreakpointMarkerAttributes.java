/*
 * Builds the default attribute set for a new breakpoint marker: a statement number and skip count
 * of 0, sub_type 2, the breakpoint enabled, flags false and text fields empty. Each call returns a
 * new mutable HashMap, so a caller can change its copy freely.
 */
package com.ca.intertest.debug;

import java.util.HashMap;
import java.util.Map;

public class BreakpointMarkerAttributes {
	static String cacopyright = "Copyright © 2016 Example Corp";
	public static Map<String, Object> getBaseAttributes()
	{
		Map<String, Object> attributes = new HashMap<>(20);
		attributes.put("stmtNumber",new Integer(0));
		attributes.put("sub_type", new Integer(2));
		attributes.put("source", "");
		attributes.put("BREAKPOINT_ENABLED", true);
		attributes.put("name","");
		attributes.put("skip_count",new Integer(0));
		attributes.put("stop_after",false);
		attributes.put("name","");
		attributes.put("message", "");
		attributes.put("CICS",false);
		attributes.put("programid","");
		attributes.put("markerType","");
		return attributes;
	}
}
