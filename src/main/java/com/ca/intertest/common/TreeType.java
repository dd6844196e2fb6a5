/*
 * Pairs each kind of node shown in the debugger trees with the Java class of the object behind it,
 * which get returns; the class is fixed per constant when the constant is built.
 */
package com.ca.intertest.common;

import com.ca.intertest.debug.debugFile;
import com.ca.intertest.debug.debugMarker;
import com.ca.intertest.debug.debugMarkerGroup;
import com.ca.intertest.debug.debugSession;

import java.util.HashMap;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;

public enum TreeType {
	  SESSION(debugSession.class),
	  PROGRAM(debugFile.class),
	  MARKER(IMarker.class),
	  /**
	   * VARIABLE, LABEL and STRUCTURE all map to Outline, so a class alone cannot tell these three
	   * kinds apart.
	   */
	  VARIABLE(Outline.class),
	  LABEL(Outline.class),      
	  STRUCTURE(Outline.class),
	  MARKERGROUP(debugMarkerGroup.class),
	  DEBUGMARKER(debugMarker.class),
	  FILE(IFile.class),
	  PROJECT(IProject.class),
	  TAG(String.class),
	  ATTRIBUTES(HashMap.class);
	  
	  static final String cacopyright = "Copyright © 2016 Example Corp"; 
	    
	  private final Class<?> typeClass;
	    
	  private TreeType(Class<?> typeClass)
	  {
	    this.typeClass = typeClass;
	  }
	    
	  public Class<?> get()
	  {
	    return typeClass;
	  }
	}
