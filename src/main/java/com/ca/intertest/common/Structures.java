package com.ca.intertest.common;

import com.ca.intertest.attributes.Attribute;
import com.ca.intertest.debug.Debug;
import com.ca.intertest.debug.debugFile;
import com.ca.intertest.debug.debugSession;
import com.ca.intertest.tools.ITException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Keeps the last selected program and structure and the shared lists of names and tree objects
 * that the UI reads back after a lookup. The lists are static, so each new lookup replaces what
 * the previous one built.
 */
public class Structures {
	static String cacopyright = "Copyright © 2016 Example Corp"; 

	private TreeObject treeobject;
	private String program;
	private String structure;
	static Structures Structures = null;
	
	private static ArrayList<TreeObject> structobjs;
	private static HashMap<String,TreeObject> progobjs;
	
	private static ArrayList<String> structs;
	private static ArrayList<String> progs;
	private static final int LEVEL1_VARIABLES = 1;
	private static final int ALL_VARIABLES    = 2;
	private static final int GROUP_VARIABLES  = 3;
	/**
	 * Keyword names tried, in this order, when a CICS session has no program file that matches.
	 */
	private static String[] protLit = new String [] {"CI","IN"};
	
	private TreeObject _getTree(String altname, int structOpt, debugSession session)
	{
		// altname must have the form "program.structure", e.g. "PAYROLL.EMP-REC" gives program
		// PAYROLL and structure EMP-REC. A name without a dot throws
		// ArrayIndexOutOfBoundsException.
		String[] tokens = altname.split("[.]");
		program = tokens[0];
		structure = tokens[1];
		TreeObject pgmtree = getProgramTree(program, session);
		if (pgmtree == null)
			return pgmtree;
		treeobject = getStructureTree(pgmtree, structure, structOpt);
		return treeobject;
	}
	
	
	/**
	 * Searches only the given session. Within it, breakpoint files are tried first, then loaded
	 * files, then the CICS keyword trees. Returns null if nothing matches.
	 */
	private TreeObject getProgramTree(String pgm, debugSession currSession)
	{
	TreeObject tree = null;
	String dbugpgm;
		
	Debug dbug = Debug.getInstance();
	for (debugSession session : dbug.getSessions())
	{
		if (session.equals(currSession))   // session selected?
		{
 		  // A session with an empty name is skipped.
 		  if ("".equals(session.getName()))     // connected session?
			 continue;						
			// get program tree from current break points list
			for (debugFile debugfile : session.getMonitored(true)) 
			{
				dbugpgm = debugfile.getName();
				if (dbugpgm.equals(pgm)) 
				{
					tree = getProgramTreeObject(debugfile);
				}
				if (tree != null)
					break;
			}
			if (tree != null)
				break;
			
			//	get program tree from loaded list
			for (debugFile debugfile : session.getMonitored(false)) 
			{
				dbugpgm = debugfile.getName();
				if (dbugpgm.equals(pgm)) 
					tree = getProgramTreeObject(debugfile);
				if (tree != null)
					break;
			}
			if (tree != null)
				break;
			
			// check if cics program and update tree accordingly
			if (session.isCICS())
			{
				// no way to tell, through debugger, what program is running
				// so this is a approximation. we compare against the parent
				// of the first keyword tree
				for (int i=0; i<2; i++)
				{
					try {
						TreeObject[] tos = Keywords.getTrees(protLit[i], session.getVersion());
						if (tos != null && tos.length>0)
						{
							String dsect = tos[0].getParent().getName();
							if (dsect.equals(pgm))
								tree = getProgramTreeObject(tos[0].getParent());
							if (tree != null)
								break;
						}
					}
					catch (ITException e) { }
				}
				if (tree != null)
					break;
			}
		}
	}
	return tree;
	}
	
	
	
	
	private TreeObject getProgramTreeObject(TreeObject tree)
	{
		return tree;
	}
	
	private TreeObject getProgramTreeObject(debugFile debugfile)
	{
		TreeObject tree = null;
		Outline out;
		
		try {
			out = Outline.getInstance(debugfile);
			tree = out.getTree();
		} catch (ITException e) {
			Logger.loggit(e);
		}
		return tree;
	}
	
	/**
	 * get the programs from the currently loaded programs as well as the
	 * breakpoints that could affect currently running programs
	 */
	public static ArrayList<String> getAvailablePrograms(debugSession currSession)
	{
		progs = new ArrayList<String>();
		progobjs = new HashMap<String,TreeObject>();
		Debug dbug = Debug.getInstance();
		for (debugSession session : dbug.getSessions())
		{
		  if (session.equals(currSession))   // session selected?
		  {
			if (session.isAtBreakpoint())     // during a session?
			  if (!"".equals(session.getName()))     // connected session?
			  {
				// get break points list
				for (debugFile debugfile : session.getMonitored(true)) {
					if (!debugfile.isProgram())
						continue;
					progs.add(debugfile.getName());
				}
				// get load point list
				for (debugFile debugfile : session.getMonitored(false)) {
					if (!debugfile.isProgram())
						continue;
					progs.add(debugfile.getName());
				}
				// check if cics program and update tree accordingly
				if (session.isCICS())
				{
					// no way to tell, through debugger, what program is running
					// so this is a approximation. we take the parent of the
					// first keyword tree
					for (int i=0; i<2; i++)
					{
						try {
							TreeObject[] tos = Keywords.getTrees(protLit[i], session.getVersion());
							if (tos != null && tos.length>0)
							{
								TreeObject parent = tos[0].getParent();
								progs.add(parent.getName());
								// Only CICS parents are stored here. getProgObjs adds ordinary
								// programs on demand.
								progobjs.put(parent.getName(), parent);
							}
						}
						catch (ITException e) { }
					}
				}
			  }
		  }
        }
		return progs;
	}
	
	/**
	 * Writes into the map built by getAvailablePrograms, so that method must run first or progobjs
	 * is null. Loaded files are searched only when no breakpoint file matched.
	 */
	public static HashMap<String,TreeObject> getProgObjs(debugSession sess, String prog)
	{
		Outline out;
		// gather the open breakpoints
		boolean progFound = false;
		for (debugFile debugfile : sess.getMonitored(true)) {
			if (debugfile.getName().equals(prog)) {  
				try {
					out = Outline.getInstance(debugfile);
					progobjs.put(prog, out.getTree());
					progFound = true;
				} catch (ITException e) {
					Logger.loggit(e);
				}
			}
		}
		
		if (!progFound)
		// gather the loaded programs
		for (debugFile debugfile : sess.getMonitored(false)) {
			if (debugfile.getName().equals(prog)) {  
				try {
					out = Outline.getInstance(debugfile);
					progobjs.put(prog, out.getTree());
				} catch (ITException e) {
					Logger.loggit(e);
				}
			}
		}
		
		return progobjs;
	}
	
	public static ArrayList<TreeObject> getStructObjs()
	{
		return structobjs;
	}
	
	
	/**
	 * Collects every variable selected by opt and returns a clone of the first one whose name
	 * matches. A clone is used so the caller cannot change the program's tree. Returns null when
	 * there is no match or cloning fails.
	 */
	private TreeObject getStructureTree(TreeObject pgmtree, String struct, int opt)
	{
		TreeObject element;
		TreeObject elementclone = null;
		
		structobjs = new ArrayList<TreeObject>();
		structs = new ArrayList<String>();
		
		// get the variables selected by opt from the tree
		loadChildren(pgmtree, opt);
		
		// get the selected structure from the tree and 
		// return a clone object
        Iterator<TreeObject> iterator = structobjs.iterator(); 
        while (iterator.hasNext()) 
       { 
        	element = iterator.next(); 
        	if (element.getName().equals(struct))
        	{
        		try {
					elementclone = (TreeObject) element.clone();
				} catch (Exception e2) {
					Logger.loggit(e2);
				}
        		break;
        	}
       } 
		
		return elementclone;
	}
	
	/**
	 * loadChildren
	 * recursively load the variables selected by opt into the structure lists
	 * @param to			cobol program tree
	 * @param opt			LEVEL1_VARIABLES, ALL_VARIABLES or GROUP_VARIABLES
	 */
	public static void loadChildren(TreeObject to, int opt)
	{
		boolean hitFlag;
		
		for (TreeObject element : to.getChildren())
		{
			if (element.getType() == TreeObject.VARIABLE)
			{
				hitFlag = false;
				switch (opt)
				{
				case LEVEL1_VARIABLES:
					Integer level = (Integer) Attribute.getValue("level", element);
					// Unboxing throws NullPointerException if the level attribute gives no
					// Integer.
					if (level == 1) hitFlag = true;
					break;
				case ALL_VARIABLES:
					hitFlag = true;
					break;
				case GROUP_VARIABLES:
					if (element.hasChildren()) hitFlag = true;
					break;
				}
				if (hitFlag)
				{
					structs.add(element.getName());
					structobjs.add(element);
				}
			}
			loadChildren(element, opt);
		}
		
	}
	
	
	/**
	 * The progs argument is not used. selProg must be a key in treeobjs, otherwise loadChildren
	 * gets null.
	 */
	public static  ArrayList<String> getAvailableStructures(String selProg, HashMap<String,TreeObject> treeobjs, ArrayList<String> progs, int opt)
	{
		structs = new ArrayList<String>();
		structobjs = new ArrayList<TreeObject>();
		TreeObject tree = treeobjs.get(selProg);
		loadChildren(tree, opt);
		return structs;
	}
	
	/**
	 * Lazy singleton. It is not synchronized, so it assumes calls come from one thread.
	 */
	public static Structures getInstance() 
	{			
		if (Structures == null)            // if instance doesn't exist,
			Structures = new Structures();    // make one
		return  Structures;    // return the instance
	}
	
	public static TreeObject getTree(String altname, int opt, debugSession session)
	{
		return  getInstance()._getTree(altname, opt, session);
	}
}
