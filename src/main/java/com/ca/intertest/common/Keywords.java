package com.ca.intertest.common;

import com.ca.intertest.IntertestPlugin;
import com.ca.intertest.tools.ITException;
import com.ca.intertest.tools.XMLFile;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.ui.IMemento;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.XMLMemento;
import org.osgi.framework.Bundle;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Loads keywords.xml from the plugin bundle once and maps each type plus version to its keywords
 * by name.
 */
public class Keywords {
	
	static String cacopyright = "Copyright © 2016 Example Corp";
	
	static TreeObject pgmtree = null;
	static Keywords keywords = null;
	
	protected HashMap<String, HashMap<String, IMemento>> versionsmap;
	
	protected Bundle bundle;
	
	private Keywords() throws ITException {
		
		URL urlEntry = null;
		
		InputStreamReader urlReader = null;
		InputStream urlStream = null;
		
		// These variables are used to format and throw ITExceptions
		String name = this.getClass().getSimpleName();
		String format = "%s:%s";
		
		// Only IOException and WorkbenchException are wrapped; the reader and stream are never
		// closed.
		try {
			
			// Attempt to find the bundle
			bundle = IntertestPlugin.getDefault().getBundle();
			if (bundle == null) {
				throw new ITException (String.format(format, name, Messages.Keywords_1));
			}				
			
			// Attempt to open the keywords file
			urlEntry = bundle.getEntry("keywords.xml");
			if (urlEntry == null) {
				throw new ITException(String.format(format, name, Messages.Keywords_3));
			}
				
			urlStream = urlEntry.openStream();
			urlReader = new InputStreamReader(urlStream);
			XMLMemento memento = XMLMemento.createReadRoot(urlReader);
			
			// Parse the file and populate the map
			IMemento [] major = memento.getChildren("keywords");
			IMemento item, word;
			IMemento [] majorItems = major;
			int majorCount = major.length;
			int minorCount;
			
			IMemento [] minor;
			IMemento [] minorItems;
			
			versionsmap = new HashMap<String, HashMap<String, IMemento>>(majorCount);
			
			String key, version, type, error;
			
			// One keywords entry per type and version
			for (int i = 0; i < majorCount; i++ ) {
				
				
				item = majorItems[i];
				type = item.getString("type");
				version = item.getString("version");
				
				// Every keywords entry needs both type and version, or the whole load fails.
				if (type == null || version == null) {
					throw new ITException(String.format(format, name, Messages.Keywords_7 + item.toString()));
				}
			
				
				minor = item.getChildren("keyword");
				minorItems = minor;
				minorCount = minor.length;

				HashMap<String, IMemento>map = new HashMap<String, IMemento>(minorCount);
				
				// Put the keyword from this file in the map
				for(int j = 0; j < minorCount; j++) {
					word = minorItems[j];
					key = word.getString("name");
					
					// A repeated keyword name within one type and version aborts loading.
					if (map.containsKey(key)) {
						error = String.format(Messages.Keywords_10,key, type, version);
						throw new ITException(String.format(format, name, error));
					}
					
					// map the keyword and the element together
					map.put(key, word);
				}
				
				// The key is type and version joined with no separator, so "cics"+"420" and
				// "cics4"+"20" would collide and be reported as a duplicate.
				if (versionsmap.containsKey(type+version)) {
					error = String.format(Messages.Keywords_11, type, version);
					throw new ITException(String.format(format, name, error));
				}
				
				// map the type and version to the keywords map
				versionsmap.put(type+version, map);
			}
	
		} catch (IOException e) {
			throw new ITException(e);		
		} catch (WorkbenchException e) {
			throw new ITException(e);
		}

	}
	
	/*
	 * Look up a keyword and build the tree of its declaration
	 * from the protected symbols file it refers to.
	 */
	private TreeObject _getTree(String name, String type, String version) throws ITException {

		// The declaration tree hangs under a fresh "root" node each call.
		TreeObject tree = new TreeObject("root", "root");
		
		HashMap<String, IMemento> map = versionsmap.get(type + version);
		if (map == null) {
			throw new ITException (String.format(Messages.Keywords_14, type, version));
		}
		
		IMemento item = map.get(name);
		if (item == null) {
			throw new ITException (String.format(Messages.Keywords_15, name, type, version));
		}
		
		// Get the information from the keywords.xml file
		String protsym = item.getString("member");
		if (protsym == null) {
			throw new ITException(String.format(Messages.Keywords_17, name, type, version));
		}
		
		// member and DSECT are required for every keyword; select is optional.
		String DSECT = item.getString("DSECT");
		if (DSECT == null) {
			throw new ITException(String.format(Messages.Keywords_19, name, type, version));
		}
		
		String select = item.getString("select");
		
		protsym = String.format( Messages.Keywords_21, protsym);
		
		// Get the protected symbols xml output from the bundle
		URL urlEntry = null;
		InputStream urlStream = null;
		
		urlEntry = bundle.getEntry(protsym);		
		if (urlEntry == null) {
			throw new ITException (String.format(Messages.Keywords_22, protsym));
		}
		
		try {
			urlStream = urlEntry.openStream();
		} catch (IOException e) {
			throw new ITException(e);
		}
		
		// Wrap the protected symbols file in an XMLFile object
		XMLFile xml = new XMLFile(urlStream);
		
		// Get the first Member element
		Element member = xml.getFirstMember();
		NodeList list = null;
		Element element = null;
		
		if (member == null) {
			throw new ITException(Messages.Keywords_23);
		}
		
		// Parse to the first pgmlabel element list
		list = member.getElementsByTagName("symbols");
		if (list == null || list.getLength() == 0) {
			throw new ITException(Messages.Keywords_24);
		}
		
		list = ((Element)list.item(0)).getElementsByTagName("pgmlabel");
		if (list == null || list.getLength() == 0) {
			throw new ITException(Messages.Keywords_25);
		}
		
		// We want the variable with the name of the declaration
		list = list.item(0).getChildNodes();
			
		// Parse the variables elements until we find the DSECT we want
		for (int i = 0; i < list.getLength(); i++) {
			
			// Casts each child node to Element, so text or comment nodes between elements would
			// throw ClassCastException.
			element = (Element)list.item(i);
			
			if (element.getNodeName().equals("variables")) {
				if ( DSECT.equals(element.getAttribute("name"))){
					
				// With no select the whole DSECT is built; otherwise only its child whose name
				// matches select.
				if (select == null)
					return buildTree (element, tree);
				
				list = element.getChildNodes();
				for (int j = 0; j < list.getLength(); j++) {
					element = (Element) list.item(j);
					if (select.equals(element.getAttribute("name"))) {
						return buildTree(element, tree);
					}
				}
				
				// The DSECT was found but no child matched select.
				throw new ITException(Messages.Keywords_26);
				}
			}
		}
		
		throw new ITException(Messages.Keywords_27);
	}
	
	/*
	 * Parse the file PROT<type><version>, for example PROTcics420, and
	 * return a tree for each of its variables.
	 */
	private TreeObject[] _getTrees(String protLit, String version) throws ITException {
		
		ArrayList<TreeObject> keywordObjects = new ArrayList<TreeObject>();
		// Builds the file name, for example "cics" and "420" give PROTcics420.
		String protsym = (new StringBuilder("PROT")).append(protLit).append(version).toString();

		// The PROT tree is kept in the static pgmtree.
		pgmtree = new TreeObject(protsym, "root");
		 
		protsym = String.format("keyword_metadata/%s.xml", protsym);

		// Get the protected symbols xml output from the bundle
		URL urlEntry = null;
		InputStream urlStream = null;
		
		urlEntry = bundle.getEntry(protsym);		
		if (urlEntry == null) {
			throw new ITException (String.format(Messages.Keywords_31, protsym));
		}
		
		try {
			urlStream = urlEntry.openStream();
		}  catch (IOException e) {
			throw new ITException(e);
		}
		
		// Wrap the protected symbols file in an XMLFile object
		XMLFile xml = new XMLFile(urlStream);
		
		// Get the first Member element
		Element member = xml.getFirstMember();
		NodeList list = null;
		Element element = null;
		
		if (member == null) {
			throw new ITException(Messages.Keywords_32);
		}
		
		// Parse to the first pgmlabel element list
		list = member.getElementsByTagName("symbols");
		if (list == null || list.getLength() == 0) {
			throw new ITException(Messages.Keywords_33);
		}
		
		list = ((Element)list.item(0)).getElementsByTagName("pgmlabel");
		if (list == null || list.getLength() == 0) {
			throw new ITException(Messages.Keywords_34);
		}
		
		// We want all of the variables in the first pgmlabel
		list = list.item(0).getChildNodes();
			
		// Build them all into their trees, and add them together on this tree
		for (int i = 0; i < list.getLength(); i++) {
			
			element = (Element)list.item(i);
			
			if (element.getNodeName().equals("variables")) {
				// Each variables element is built under the shared PROT node and also returned on
				// its own.
				keywordObjects.add(buildTree(element, pgmtree));
			}
		}
		
		// Return a tree of everything in this PROT file
		
		return keywordObjects.toArray(new TreeObject[keywordObjects.size()]);
	}

	public static TreeObject getPgmTree() {
		
		return pgmtree;
		
	}
	
	/*
	 * Build a TreeObject subtree from an XML element provided to us from the XMLFile class
	 */
	private TreeObject buildTree (Element child, TreeObject parent) {
		
        // Language code: 16 assembler, 32 COBOL, 128 PL/I
        int language = 16;
        
        if (child == null)
			return parent;
		
		TreeObject current = parent;
		String type = child.getTagName();
		
		if(type.equals("variables")) {
			
			try {
				switch (language) {
				case 16:
					current = new ASMVariable(child);
					break;
				case 32:
					current = new CobolVariable(child);
					break;
				case 128:
					current = new PLIVariable(child);
					break;
				default:
					current = new TreeObject(child);	
				}
				
			} catch (ITException e) {
				// A variable that cannot be parsed is logged and kept as a plain TreeObject so
				// building goes on.
				Logger.loggit(e);
				current = new TreeObject(child);
			}
		} else {
			
			current = new TreeObject(child);
		}
		
		parent.addChild(current);
		
		NodeList children = child.getChildNodes();
		for(int i = 0; i < children.getLength(); i++) {
			// Child nodes are cast to Element; a non-element child throws ClassCastException.
			buildTree((Element)children.item(i), current);
		}
		
		return current;
		
	}
	
	/*
	 * Return the single Keywords instance, creating it on first use.
	 */
	public static Keywords getInstance() throws ITException {
		
		// Lazy creation with no locking; concurrent first calls can each build an instance. A
		// failed load is retried on the next call.
		if (keywords == null) {
			keywords = new Keywords();
		}
			
		return keywords;
		
	}
	
	/*
	 * Return the keyword map for a type and version, or null
	 * if the keywords could not be loaded.
	 */	
	public static HashMap<String, IMemento> getKeywords(String type, String version) {
		
		// Load failures are logged and reported as null, the same as an unknown type and version.
		try {
			return getInstance().versionsmap.get(type + version);
		} catch (ITException e) {
			Logger.loggit(e);
		}
		
		return null;
	}
	
	/*
	 * Look up a keyword and build the tree of its declaration.
	 */
	public static TreeObject getTree(String name, String type, String version) throws ITException {
		
		return getInstance()._getTree(name, type, version);
	}
	
	
	/*
	 * Parse the file PROT<type><version>, for example PROTcics420,
	 * and return its trees.
	 */
	public static TreeObject [] getTrees(String type, String version) throws ITException {
		
		return getInstance()._getTrees(type, version);
	}
}
