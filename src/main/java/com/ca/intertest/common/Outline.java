package com.ca.intertest.common;

import com.ca.intertest.attributes.Attribute;
import com.ca.intertest.debug.Debug;
import com.ca.intertest.debug.debugFile;
import com.ca.intertest.dialogs.ArrayRowList;
import com.ca.intertest.tools.ITException;
import com.ca.intertest.tools.Statement;
import com.ca.intertest.tools.StatementType;
import com.ca.intertest.tools.XMLFile;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

/**
 * Symbol tree, name index, statement tree and line/statement cross-reference for one debug file,
 * loaded from its settings XML. Get it through getInstance, which keeps one instance per
 * debugFile.
 */
public class Outline
{
    static String cacopyright = "Copyright (c) 2016 Example Software";
    /**
     * Qualified-lookup key "statement:name" with a 6-digit, zero-padded statement. For example, 42
     * and "X" give "000042:X".
     */
    private static final String FORMAT_NUMBER = "%06d:%s";

    private static final Debug debug = Debug.getInstance();

    private debugFile                                  debugfile;
    private HashMap<String, ArrayList<TreeObject>>     names;

    private ArrayList<ArrayRowList> arrayObjects = new ArrayList<ArrayRowList>();

    private HashMap<String, NamedNodeMap>              altvars        = new HashMap<String, NamedNodeMap>();

    private HashMap<Integer, Integer> statementXref;
    private HashMap<Integer, Integer> lineXref;


    private int                                        language;
    private TreeObject                                 tree;
    private Statement                                  stmtTree;


    private static final TreeObject[] EMPTYTREE = new TreeObject[0];

    /**
     * Regular expression for splitting a COBOL name such as "A OF B" or "A IN B". The spaces are
     * part of the delimiter.
     */
    private static final String COBOLDELIMITER   = " IN | OF ";
    private static final String DEFAULTDELIMITER = "\\.";  // dot is regular expression character

    /**
     * Keyed by variable name, so a later pointer with the same name replaces an earlier one. This
     * map is never cleared on reLoad.
     */
    private final HashMap<String,TreeObject> pointers = new HashMap<String,TreeObject>();

    // --------------------------------------------------------------- Outline() --
    private Outline(debugFile debugfile) throws ITException
    {
        tree = new TreeObject("root", "root");
        this.debugfile = debugfile;
        reLoad();
    }

    // ---------------------------------------------------------------- reLoad() --
    public void reLoad() throws ITException
    {

        // Clears the previous tree before rebuilding. This loops over tree.getChildren() while
        // removing from it.
        for (TreeObject item : tree.getChildren())
        {
            tree.removeChildTree(item);
        }

        language = debugfile.getLanguage();

        XMLFile xml = null;

        // Get the parsed X-REF data from the resource plug-in
        InputStream settingsfile = debugfile.getSettingsstream();

        if (settingsfile == null)
            throw new ITException(Messages.Outline_5);

        xml = new XMLFile(settingsfile);
        // The stream is closed right after parsing. The XML DOM is used only from here on.
        debugfile.closeSettingsFile();


        if (xml == null)
            throw new ITException(Messages.Outline_6);

        Element member = xml.getFirstMember();

        if (member == null)
            throw new ITException(Messages.Outline_7);

        // get variables
        NodeList list = member.getElementsByTagName("symbols");

        // A file without a symbols element cannot be outlined, so it fails the same way as one
        // with no member.
        if (list.getLength() < 1)
            throw new ITException(Messages.Outline_7);


        // The name index is rebuilt from scratch. buildTree fills it while it walks the symbols.
        names = new HashMap<String, ArrayList<TreeObject>>();
        NodeList subnodes = list.item(0).getChildNodes();

        // spit out the tree
        int limit = subnodes.getLength();

        for (int x = 0; x < limit; x++)
        {
            // Every child node is cast to Element. Any text or whitespace node here would throw
            // ClassCastException.
            Element child = (Element) subnodes.item(x);
            buildTree(child, tree);
        }

        // get statements
        list = member.getElementsByTagName("statement");

        if (list.getLength() > 0)
        {
            stmtTree = new Statement((Element) list.item(0));
        }
        else
        {
            // With no statement data, a NOOP statement is used, so stmtTree is never null after a
            // load.
            stmtTree = new Statement(StatementType.NOOP, 0, 0, 0);
        }


        // Goto node zero then get the virtual linenumbers
        list = member.getElementsByTagName("linenumbers");

        if (list.getLength() > 0)
        {
            // Capacity is sized from the symbol node count and is only a hint.
            statementXref = new HashMap<Integer,Integer>(subnodes.getLength());
            lineXref      = new HashMap<Integer,Integer>(subnodes.getLength());

            subnodes = list.item(0).getChildNodes();

            // write the line numbers
            limit = subnodes.getLength();

            for (int x = 0; x < limit; x++)
            {
                Element child = (Element) subnodes.item(x);

                // Both maps are filled from the same entries. A repeated statement or line number
                // keeps the last mapping.
                statementXref.put(Integer.valueOf(child.getAttribute("statementnumber")),
                                  Integer.valueOf(child.getAttribute("linenumber")));

                lineXref.put(Integer.valueOf(child.getAttribute("linenumber")),
                             Integer.valueOf(child.getAttribute("statementnumber")));
            }
        }
        else
        {
            // Empty maps instead of null, so getLineNumber and getStatementNumber return 0 rather
            // than throwing.
            statementXref = new HashMap<Integer,Integer>(0);
            lineXref      = new HashMap<Integer,Integer>(0);
        }

        // get alternate variable names
        list = member.getElementsByTagName("altvarnames");

        if (list.getLength() > 0)
        {
            subnodes = list.item(0).getChildNodes();
            altvars = new HashMap<String,NamedNodeMap>(subnodes.getLength());

            // write the alternate objects
            limit = subnodes.getLength();

            for (int x = 0; x < limit; x++)
            {
                Element child = (Element) subnodes.item(x);

                NamedNodeMap attrs = child.getAttributes();

                // Alternate names are keyed by the name attribute. A duplicate name keeps the last
                // entry's attributes.
                altvars.put(child.getAttribute("name"), attrs);

            }
        }
        else
        {
            altvars = new HashMap<String,NamedNodeMap>(0);
        }


        // set the fully qualified names

        for (Map.Entry<String,ArrayList<TreeObject>> name : names.entrySet())
        {
            for (TreeObject item : name.getValue())
            {
                // Runs only once the whole tree and name index exist, because qualification looks
                // up every candidate by name.
                item.setAttribute("name", getQualifiedName(item));
            }
        }
    }

//--------------------------------------------------------------------------------------------------------------------------------------------------
    public TreeObject getVarLenTreeobject (TreeObject varLenTreeobject)
    {
        // look for data type of 11 here

        int varLenStmt = ((Integer) Attribute.getValue("statementnumber", varLenTreeobject)).intValue();
        int stmt;
        int i=0;
        // Keyed by statement number, so two symbols on the same statement keep only the last one.
        // They are still counted twice in stmts.
        HashMap<Integer,TreeObject> tos = new HashMap<Integer,TreeObject>(names.size());
        Object[] objstmt;

        ArrayList<Integer> stmts = new ArrayList<Integer>();
        for (Object obj : names.keySet().toArray())
        {
            String str = (String) obj;
            ArrayList<TreeObject> treeList = names.get(str);
            for (TreeObject treeobject : treeList)
            {
                stmt = ((Integer) Attribute.getValue("statementnumber", treeobject)).intValue();
                tos.put(stmt, treeobject);
                stmts.add(stmt);
                i++;
            }

        }

        // This allocation is replaced on the next line by stmts.toArray().
        objstmt = new Object[i];
        objstmt = stmts.toArray();
        // Sorting by statement number makes the next element the symbol declared right after the
        // variable.
        Arrays.sort(objstmt);

        for (int j = 0; j < objstmt.length; j++)
        {
            TreeObject tree = tos.get((Integer)objstmt[j]);
            if (tree.getName().equals(varLenTreeobject.getName()))
            {
                // the length field is the symbol that follows the variable
                if (varLenStmt == ((Integer) objstmt[j]).intValue() && j + 1 < objstmt.length)
                {
                    TreeObject lenTree = tos.get((Integer)objstmt[j+1]);
                    // Data type 11 on that following symbol marks it as the length field.
                    int dptyp = ((Integer)Attribute.getValue("gt_dptyp", lenTree)).intValue();
                    if (dptyp == 11)
                        return lenTree;
                }
            }

        }

        return null;
    }
//---------------------------------------------------------------------------------------------------------------------------------------------------

    // -------------------------------------------------------------- BuildTree() --
    /**
     * Builds a tree from the X-Ref XML file.
     */
    private TreeObject buildTree(Element child, TreeObject parent)
    {
        // A null child leaves the parent unchanged.
        if (child == null)
            return parent;

        TreeObject current = parent;
        String     type    = child.getTagName();

        if (type.equals("variables"))
        {
            try
            {
                // The language code picks the variable class: 16 ASMVariable, 32 CobolVariable,
                // 128 PLIVariable. Any other code gets a plain TreeObject.
                switch (language)
                {
                    case 16:
                        current = new ASMVariable(child);
                        break;

                    case 32:
                        current = new CobolVariable(child);
                        break;

                    case 128:
                    {
                        current = new PLIVariable(child);
                        // gt_pvltp is a hex string. Bit 0x10 marks a PL/I pointer, so "10" or "1F"
                        // is recorded and "0F" is not.
                        int hpvltp = Integer.parseInt((String)Attribute.getValue("gt_pvltp", current),16);

                        if ((hpvltp & 0x10) != 0)
                            pointers.put(current.getName(), current);
                    }
                    break;

                    default:
                        current = new TreeObject(child);
                        break;
                }
            }
            catch (ITException e)
            {
                Logger.loggit(e);
                // If a language-specific parse fails, the node is still added as a plain
                // TreeObject, so the tree stays complete.
                current = new TreeObject(child);
            }
        }
        else
            current = new TreeObject(child);

        if (language == 16)
        {
            // For language 16, a first child that repeats its parent's name is skipped. Its
            // subtree is not built and null is returned.
            if (!parent.hasChildren() && parent.toString().equals(current.toString()))
                return null; // variable with the same name as its member

            parent.addChild(current);
        }
        else
            parent.addChild(current);

        switch (current.getType())
        {
            // Only types 1 and 2 go into the name index. They are the only ones lookups and
            // qualification can find.
            case 1:     /* fall through */
            case 2:
            {
                // add to list of objects by name

                String key   = current.getName();

                ArrayList<TreeObject> array = names.get(key);

                if (array == null)
                {
                    array = new ArrayList<TreeObject>(1);
                    names.put(key, array);
                }

                array.add(current);
            }
            break;

            default:
                break;
        }

        NodeList subnodes = child.getChildNodes();

        // spit out the tree
        int limit = subnodes.getLength();

        for (int x = 0; x < limit; x++)
        {
            // Child nodes are again assumed to be Elements, as in reLoad.
            Element strange = (Element) subnodes.item(x);
            buildTree(strange, current);
        }

        return current;
    }

    // -------------------------------------------------------------- getNames() --
    public HashMap<String, ArrayList<TreeObject>> getNames()
    {
        return names;
    }

    // ------------------------------------------------------------- getParent() --
    private TreeObject getParent(String name, TreeObject child)
    {
        if (child == null)
            return null;

        TreeObject parent = child.getParent();

        if (parent == null)
            return null;

        // Climbing stops at a parent with a negative level, so names above that node never qualify
        // a match.
        Integer level = (Integer) parent.getValue("level");

        if (level.intValue() < 0)
            return null;

        if (parent.getName().equals(name))
            return parent;

        return getParent(name, parent);
    }

    // ------------------------------------------------------ getQualifiedName() --
    /**
     * Invoked to build the fully qualified names for each variable
     *
     * @param  element  -  current TreeObject
     */
    public String getQualifiedName(TreeObject element)
    {
        // A level below 1 has no qualified name. The name attribute is then set to null.
        int ilevel = (Integer)(Attribute.getValue("level", element));

        if (ilevel < 1)
            return null;

        String name = element.getName();
        if (language == 16)
            return name;

        if (language == 32 && "FILLER".equalsIgnoreCase(name))
            return name;

        // Qualification grows one ancestor at a time until the name is unique. For example, COBOL
        // "X" becomes "X OF B", and PL/I "X" becomes "B.X".
        TreeObject namelist[] = getQualifiedObjects(name);

        while (namelist.length > 1)
        {
            StringBuilder fullname = new StringBuilder(name);

            element = element.getParent();

            // Once the next parent is the root, the loop ends and keeps the name built so far,
            // even if it is still ambiguous.
            if (element.getParent() == null)  // next parent is root --> can't do any further
            {
                namelist = new TreeObject[0];
                continue;
            }

            String parentname = element.getName();

            if (parentname != null)
            {
                switch (language)
                {
                    case 32:
                        fullname.append(" OF ");
                        fullname.append(parentname);
                        break;

                    case 128:
                        fullname.insert(0, '.');
                        fullname.insert(0, parentname);
                        break;

                    // Language 16 appends nothing, so the name never changes. The loop only ends
                    // at the root.
                    case 16:
                        // there is no naming convention in Assembler
                        break;

                    default:
                        break;
                }
            }

            name     = fullname.toString();
            namelist = getQualifiedObjects(name);
        }

        return name;
    }

    // ------------------------------------------------------- getPostedObject() --
    /**
     * Retrieve the post object
     */
    public TreeObject getPostedTreeObject(String name, int statement)
    {
        // A positive statement is encoded into the key so getQualifiedObjects can pick among
        // duplicates. 0 or a negative number looks up by name only.
        String key = statement > 0 ? String.format(FORMAT_NUMBER, Integer.valueOf(statement), name) : name;

        // Returns null for no match and also for more than one match.
        TreeObject trees[] = getQualifiedObjects(key);

        // If nothing is found return nothing

        return trees.length == 1 ? trees[0] : null;
    }

    // ----------------------------------------------------- getQualifiedObject() --
    /**
     * Retrieve the object in a program resource with fully qualified
     * names (not object.parent)
     *
     * @param  name  - name to search for (format: statement:name)
     *
     * @return  TreeObject - with specific name
     */
    @SuppressWarnings("boxing")
    public TreeObject[] getQualifiedObjects(String name)
    {

        // The object without a name is no object.
        if (name == null)
        {
            return EMPTYTREE;
        }
        // trim the object's name (names may be loaded with non-visible characters.)
        name = name.trim();

        // The object with an empty name is also no object.
        if (name.length() == 0)
        {
            return EMPTYTREE;
        }

        // The name must be upper case in Cobol and Assembler
        if (language != 128)
           name = name.toUpperCase();


        // Runs of spaces are collapsed so " OF " splitting works on names typed with extra spaces.
        name = name.replaceAll("[ ]+", " ");

        // Break out statement number
        int statement = 0;

        // A prefix counts only as exactly six characters and a colon at index 6. A non-numeric
        // prefix is logged, leaves statement 0, and is still stripped.
        if (name.length() > 7 && name.charAt(6) == ':')
        {
            try
            {
                statement = Integer.parseInt(name.substring(0, 6));
            }
            catch (NumberFormatException e)
            {
                Logger.loggit(e);
            }

            name = name.substring(7);
        }

        // Break out name components
        String namelist[];

        switch (language)
        {
            case 32:
                namelist = name.split(COBOLDELIMITER);
                break;

            case 128:
                namelist = name.split(DEFAULTDELIMITER);
                break;

            default:
                namelist = new String[] { name };
                break;
        }


        if (namelist.length == 0)
            namelist = new String[] { name };

        // Remove any nulls
        ArrayList<String> qnames = new ArrayList<String>(namelist.length);

        // After this step, qnames starts with the innermost name and is followed by its
        // qualifiers, whatever the language.
        if (language == 32)   // components are supplied with most significant component first.
        {
            for (String item : namelist)
            {
                if (item != null)
                    qnames.add(item);
            }
        }
        else  // components are supplied with most significant component last.  Reverse the array list
        {
            for (int x = namelist.length - 1; x>=0; x--)
            {
                if (namelist[x] != null)
                    qnames.add(namelist[x]);
            }
        }

        if (qnames.size() == 0)
            return EMPTYTREE;      // Should never occur, but just in case

        // Add the last name first
        String candidatename = qnames.get(0);

        // Lookup is exact and case-sensitive on the normalized name. PL/I names are not
        // upper-cased.
        ArrayList<TreeObject> candidates = names.get(candidatename);

        if (candidates == null || candidates.size() == 0)
            return EMPTYTREE;         // No match

        if (candidates.size() > 1)
        {
            // A matching statement number returns that single symbol right away and skips the
            // qualifier checks.
            if (statement != 0)
            {
                for (TreeObject item : candidates)
                {
                    int newstatement = ((Integer)(Attribute.getValue("statementnumber", item))).intValue();
                    if (statement == newstatement)
                        return new TreeObject[] { item };
                }
            }

            // Remove that which is not a candidate.

            candidates = new ArrayList<TreeObject>(candidates);

            qnames.remove(0);

            for (String qname : qnames)
            {
                // Stops once at most one candidate remains. Filtering can also leave zero.
                if (candidates.size() <= 1)
                    break;

                for (Iterator<TreeObject> it = candidates.iterator(); it.hasNext(); )
                {
                    TreeObject next = it.next();

                    // test the up chain

                    TreeObject result = getParent(qname, next);

                    if (result == null)
                        it.remove();

                } // for  tree elements
            }  // for candidate qualifying names
        }  // if more than one candidate

        return candidates.toArray(new TreeObject[candidates.size()]);
    }

    // ----------------------------------------------------------- getTree() --
    /**
     * Returns the root of the tree.
     *
     * @return TreeObject - the root of the tree (type==ROOT)
     */
    public TreeObject getTree()
    {
        return tree;
    }

    public HashMap<Integer, Integer> getStatementXref()
    {
        return statementXref;
    }

    // ---------------------------------------------------------- getLineNumber() --
    /**
     * Return the canonical line number corresponding to the statement number.
     *
     * @param   statement  - Statement number
     *
     * @return  canonical line number, 0 if none
     */
    public int getLineNumber(int statement)
    {
        Integer result = statementXref.get(statement);

        if (result == null)
            return 0;

        return result.intValue();
    }

    public debugFile getDebugfile()
    {
        return debugfile;
    }

    public int getLanguage()
    {
        return language;
    }

    // ----------------------------------------------------------- getStmtTree() --
     public final Statement getStmtTree()
    {
        return stmtTree;
    }

    // --------------------------------------------------------- getAltVars() --
     public final HashMap<String, NamedNodeMap> getAltVars()
    {
        return altvars;
    }

    // ----------------------------------------------------------- getLineXref() --
     public final HashMap<Integer, Integer> getLineXref()
    {
        return lineXref;
    }

    // ---------------------------------------------------------getStatementNumber() --
    /**
     * Return the statement number for a given line number
     */
    public int getStatementNumber(int liennumber)
    {
        Integer result = lineXref.get(liennumber);

        if (result == null)
            return 0;

        return result.intValue();
    }

    // ----------------------------------------------------------- getInstance() --
    public static final Outline getInstance(IFile file) throws ITException
    {
        // The lookup is done twice, and the second result is the one used.
        debugFile debugfile = (debugFile) debug.getResource(file);
        debugfile = (debugFile) debug.getResource(file);

        if (debugfile == null)
            throw new ITException(Messages.Outline_17);

        return getInstance(debugfile);
    }

    // ----------------------------------------------------------- getInstance() --
    public static final Outline getInstance(debugFile debugfile) throws ITException
    {
        if (debugfile == null)
            throw new ITException(Messages.Outline_18);

        // Each debugFile caches its Outline. An existing instance is returned without reloading.
        Outline outline = debugfile.getOutline();

        if (outline == null)
        {
            outline = new Outline(debugfile);
            debugfile.setOutline(outline);
        }

        return outline;
    }

    // --------------------------------------------------------- hasLinenumber() --
    /**
     * Do we have a statement corresponding to a line number?
     * 
     * @param  linenumber line number
     * @return statement tree of the line.
     */
    public Statement hasLinenumber(int linenumber)
    {
        return stmtTree.hasLinenumber(linenumber);
    }

    // --------------------------------------------------------- hasStatement() --
    /**
     * Return statement for the statement number.
     *
     * @param statement statement number.
     */
    public Statement hasStatement(int statement)
    {
        return stmtTree.hasStatement(statement);
    }

    // ------------------------------------------------------------ hasOffset() --
    /**
     * Return statement tree candidate for a program offset.
     *
     * @param   offset   - offset (virtual address) to search for
     * @param   type     - statement type
     *
     * @return  Statement containing information to display source code.
     */
    public Statement hasOffset(byte[] offset, StatementType type)
    {
        return stmtTree.hasOffset(offset, type);
    }

    // ---------------------------------------------------------------- getArrayObjects() --
    public ArrayList<ArrayRowList> getArrayObjects()
    {
        return arrayObjects;
    }

    // ---------------------------------------------------------------- setArrayObjects() --
    public void setArrayObjects(ArrayList<ArrayRowList> objs)
    {
        this.arrayObjects = objs;
    }


    /**
     * Returns a collection of TreeObjects which are PL/I pointers.
     *
     * @return HashMap  Table of pointer variables keyed by name
     */
    public HashMap<String,TreeObject>  getPLIPointerObjects()
    {
        return pointers;
    }

}


// End of Outline.java
