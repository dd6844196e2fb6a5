/*
 * Writes a marker's type, id, resource and attributes to the log as one text block. It runs only
 * when plugin tracing is on and the "com.ca.intertest/debug/markers" option is "true". That flag
 * is read once, when the class loads.
 */
package com.ca.intertest.common;

import com.ca.intertest.IntertestPlugin;

import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Platform;

public class DumpMarker {
	private static final boolean dump =
			IntertestPlugin.isTracing() &&
			Boolean.parseBoolean(Platform.getDebugOption("com.ca.intertest/debug/markers"));
	static String cacopyright = "Copyright © 2016 Sample Vendor";
  private static final String format = "[%s:%s]";
  private static final String format2 = "Marker:%s:ID:%d";
	private DumpMarker() {
		
	}
	
  public static void dump(IMarker marker) {
	if(dump) {
	  try {
		String type = marker.getType();
		Map map = marker.getAttributes();
		StringBuilder string = new StringBuilder(1000);
		string.append(String.format(format2, type, marker.getId()));
		string.append(IConstants.LINEFEED);
		string.append("Resource:");
		IResource res = marker.getResource();
		// Resources other than projects are prefixed with their project name, for example
		// "PROJ/source.cbl".
		if(res.getType() != IResource.PROJECT) {
		  string.append(res.getProject().getName());
		  string.append("/");
		}
		string.append(res.getName());
		string.append(IConstants.LINEFEED);
		if(map != null) {
		  Set<Map.Entry<String, Object>> attrs = map.entrySet();
		  for(Map.Entry<String, Object> item : attrs) {
			Object value = item.getValue();
			// Null attribute values print as "[null]", which keeps toString from failing.
			if(value == null)
			  value = "[null]";
			string.append(String.format(format, item.getKey(), value.toString()));
			string.append(IConstants.LINEFEED);
		  }
		}
		Logger.loggit(0,string.toString());
	  } catch (CoreException e) {
		Logger.loggit(e);
	  }
	}
  }
	
  public static void dump(IMarker[] markers) {
	if(dump) {
	  for(IMarker marker : markers) {
		dump(marker);
	  }
	}
  }
}
