package com.ca.intertest.ui.views.data;

import com.ca.intertest.IntertestPlugin;
import com.ca.intertest.attributes.Attribute;
import com.ca.intertest.common.Expressions;
import com.ca.intertest.common.Logger;
import com.ca.intertest.common.MemoryRequest;
import com.ca.intertest.common.TreeObject;
import com.ca.intertest.common.Variable;
import com.ca.intertest.common.VariableArrays;
import com.ca.intertest.debug.CVMI;
import com.ca.intertest.debug.CVMO;
import com.ca.intertest.debug.DebugTalker;
import com.ca.intertest.debug.IDebugListener;
import com.ca.intertest.debug.debugFile;
import com.ca.intertest.tools.AutoKeepMessage;
import com.ca.intertest.tools.DataRequestMessage;
import com.ca.intertest.tools.DebugMessage;
import com.ca.intertest.tools.MFAddress;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.Viewer;

/**
 * AutoViewData is the content provider for the Autodata view.
 *
 * This class gets memory values from the last breakpoint message received from the backend using data from Keep statements
 * in the program
 */

public class AutoViewData extends ViewData {

	static String cacopyright="Copyright © 2016 Example Vendor";

	protected debugFile debugfile; // debug file associated with page
	protected Integer lang; // program language

	protected int defaultLength;
	protected IDebugListener listener;

	/**
	 * Content provider that builds its rows from the Keep messages in the breakpoint output and
	 * then fetches their memory.
	 */
	public AutoViewData(IResource resource, AbstractDataViewPage viewpage) {
		super(resource, viewpage);
		refreshed = false;
		debugfile = (debugFile) debugitem;
		lang = (Integer)Attribute.getValue("gt_m_lang", debugfile.getStore());
		// A value of 0, whether unset or set to zero, falls back to 20 bytes as the length of
		// expressions that report no length.
		defaultLength = IntertestPlugin.getConfigurationPreferences().getInt("DATAVIEW_ASM_VAR_DEFAULT_LENGTH");
		if(defaultLength==0)
			defaultLength = 20;

	}

	public TreeObject[] findObjects(String variablename) {
		return null;
	}

	public boolean deleteObject(TreeObject treeobject) {
		return false;
	}

	/**
	 *  Sends a request to fetch data for a leaf variable.
	 *  @param treeobject is a leaf variable of the parent structure.
	 *  @param parent is a structure or composite. A composite variable will be reported as a single object.
	 */
	public void sendMemoryMessage(TreeObject treeobject, TreeObject parent) {
		int lth = 0;
		TreeObject tree = treeobject;
		TreeObject child = tree;
		DataRequestMessage msg = null;

		// Requests are only queued at a breakpoint; otherwise the call does nothing.
		if(session.isAtBreakpoint()){
			try{
				// lang is a raw language code; 16 requests data by the variable's alternate name,
				// 32 and 128 request it by address, and any other value sends nothing.
				switch(lang){
				case 16:
				{
					// request by variable name
					msg = new DataRequestMessage((short) 1);
					msg.setProgram(debugitem.getName());
					lth = (Integer) Attribute.getValue("length",tree);
					msg.setDataLength(lth);
					msg.setCoreCmd(tree.getAlternateName());
				}
				break;
				case 32:
				case 128:
				{
					// request by address
					msg = new DataRequestMessage((short) 2);
					int dmax = (Integer) Attribute.getValue("gt_dmax1", tree);
					// Array items are fetched from their own address, using the item length.
					if(dmax>0){
						MFAddress baseaddr = tree.getAddress();
						msg.setAddress(baseaddr);
						lth = (Integer) Attribute.getValue("length",tree);
					} else {
						int offset = (Integer) Attribute.getValue("structureoffset",tree);
						lth = (Integer) Attribute.getValue("length",tree);
						int parentoffset = 0;
						int parentlth = 0;
						// For a member of a nested structure the whole parent is fetched instead,
						// and the child offset is made relative to the parent. For example, a
						// child at offset 24 in a parent at offset 16 with length 40 gives a
						// request for 40 bytes at the child address minus 8.
						if(parent!=null){                       // request refers to a nested structure
							int level = ((Integer) Attribute.getValue("level",parent)).intValue();
							if(level>0){
								parentoffset =(Integer) Attribute.getValue("structureoffset",parent);
								parentlth = (Integer) Attribute.getValue("length",parent);
								tree = parent;
							}
						}
						if(offset<0)
							offset = 0;

						if(parentlth>0){
							lth = parentlth;
							offset -= parentoffset;
						}
						MFAddress baseaddr = child.getAddress().subtract(offset); // get base address for the data array
						msg.setAddress(baseaddr);
					}
				}
				break;
				}

				if(msg!=null){
					msg.setDataLength(lth);
					cvmiPacket.addMessage(msg);
					msgcnt++;
					// The object whose data comes back is recorded in the same order as the
					// message, so replies can be matched to it.
					fetchObjects.add(tree);
				}

			} catch (Exception e){
				Logger.loggit(e);
			}
		}
	}

	/**
	 *  Returns the elements to display in the viewer
	 *  @param inputElement the Object from <code>getViewSite()</code>
	 *  @return the displayed objects
	 */
	public Object[] getElements(Object inputElement) {

		// New message packet coming - clear out old
		if(inputElement instanceof CVMI){
			for (TreeObject element : keepObjects) {
				element.setAttribute(UniqueKey, null);
				TreeObject parent = element.getParent();
				if (parent != null && parent.getType() == 1)
					parent.nullBackingdata(); // remove data arrays allocated for parent structures
				else if (element.getType() == 1)
					element.nullBackingdata(); // remove data arrays allocated for parent structures
			}
			keepObjects.clear();

		} else if(inputElement instanceof CVMO){ // Received CVM output
			keepObjects.clear();
			if(debugfile!=null && !refreshed){
				DebugTalker talker = debugfile.getSession().getTalker();
				// Only output from the talker for this page's debug file is used; output for
				// another program leaves the view empty.
				if(talker!=null && debugfile.equals(talker.getDebugfile())){

					CVMO cvmo = (CVMO) inputElement;

					for(DebugMessage msg : cvmo.getMessages()){

						int idx = -1;
						switch(msg.getMessageID()){
						case 7: // Program keep message
						{
							AutoKeepMessage message = (AutoKeepMessage) msg;
							String varname = message.getVarName();
							String itemname = varname;
							MFAddress varAddr = message.getAddress();
							int statement = message.getStatement();

							switch(lang){
							case 128:
							{
								// "A OF B" becomes "B.A": each token is inserted at the front, so
								// the outermost qualifier comes first.
								String[] tokens = varname.split(" OF "); //$NON-NLS-1$
								if(tokens.length>1){
									StringBuilder sb = new StringBuilder(varname.length());
									for(String token:tokens)
										sb.insert(0, token+'.');
									sb.setLength(sb.length()-1);
									varname = sb.toString();
								}

								// The text after the last "->" is used as the name to look up in
								// the outline.
								idx = varname.lastIndexOf("->"); //$NON-NLS-1$
								if(idx>-1){
									itemname = varname.substring(idx+2, varname.length());
								}
							}
							// falls through
							case 32:
							{
								int chk = varname.indexOf("("); //$NON-NLS-1$
								// A "(" is only cut off when it comes after the last "->".
								if(chk!=-1 && chk>idx)
									varname = varname.substring(0, chk);
								String savename = varname;
								chk = itemname.indexOf("("); //$NON-NLS-1$
								if(chk!=-1)
									itemname = itemname.substring(0, chk);

								TreeObject item = viewpage.getOutline().getPostedTreeObject(itemname, statement);
								if(item!=null){
									try{
										// The outline item is cloned so that the address and
										// offsets set here do not change the shared outline entry.
										Variable cloneItem = (Variable) item.clone();
										cloneItem.setName(itemname);
										cloneItem.setAttribute(UniqueKey, Long.toString(-1L));
										cloneItem.setAttribute("isclean", "true");
										cloneItem.setAddress(varAddr);
										cloneItem.nullBackingdata();

										// resets the structureoffset for the object and its children to 0
										int topOffset = cloneItem.baseoffset;
										// Offsets are rebased so the clone becomes the root of its
										// own structure at offset 0, and its children are then
										// addressed from the Keep address.
										doChildOffsets(cloneItem,topOffset,Integer.valueOf(cloneItem.getAttribute("structureoffset")));
										cloneItem.setAttribute("structureoffset", "0");
										cloneItem.baseoffset = 0;

										int dmax = (Integer) Attribute.getValue("gt_dmax1", item);
										if(dmax>0){
											String str="";
											// Subscripts are only worked out when the kept name is
											// the item itself and not a path through "->".
											if(itemname.equals(varname))
												str = getSubscripts(item,varAddr);
											cloneItem.setAttribute("gt_dmax1", "0");
											cloneItem.setAlternateName(savename+str);
											cloneItem.setAttribute("autoarray", "true");
										}
										addObject(cloneItem);
									} catch (CloneNotSupportedException e){
										Logger.loggit(e);
									}
								}

							}
							break;
							case 16:
							{
								String exprName = "Expr:" + varname; //$NON-NLS-1$
								TreeObject treeobject = Expressions.getTree(exprName,"CORE_EXPRESSION"); // add this object to the view
								treeobject.setKeyword(varname);
								treeobject.setAlternateName(varname);
								treeobject.setAttribute("isclean", "true");
								long len = message.getAlet();
								// A length of 0 falls back to defaultLength, and the length is
								// capped at 4096 bytes.
								if(len==0L)
									len = defaultLength;
								if(len>4096L)
									len=4096L;
								treeobject.setAttribute(UniqueKey, Long.toString(-1L));
								treeobject.setAttribute("length", Long.toString(len));
								treeobject.setAttribute("structureoffset", "0");
								addObject(treeobject);
							}
							break;
							}
						}
						break;
						}
					}

				}
			} else{ // no file associated or page already refreshed
				keepObjects.clear();
			}
		}

		// Backing data is fetched once for each refresh cycle; the flag is cleared again by
		// setRefreshed or propertyChange.
		if(!refreshed){ // page needs to be refreshed
			fetchBackingData(false);
			refreshed = true;
		}

		return(keepObjects.toArray(new TreeObject[keepObjects.size()]));
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}

	@Override
	public void dispose() {
		debugitem.removeDebugListener(listener);
		super.dispose();
	}

	/**
	 *  Returns subscripts for an array variable
	 *  @param tree the variable
	 *  @param varaddr the calculated address of the variable
	 */
	public String getSubscripts(TreeObject tree, MFAddress varaddr){

		TreeObject topParent = tree;
		boolean flag=true;

		// Walks up to the outermost parent whose level is 1 or more, that is, the top structure
		// holding the array.
		while(flag){
			TreeObject parent = topParent.getParent();
			if(parent==null){
				flag=false;
			}
			else {
				Integer level = (Integer) parent.getValue("level");
				if(level.intValue()<1)
					flag=false;
				else
					topParent = parent;
			}
		}

		MemoryRequest mr = new MemoryRequest(session,viewpage.getEditor(),debugitem.getName(),lang);
		MFAddress parentAddr = mr.fetchAddressMessage(topParent);
		// Without a base address for that structure the index cannot be derived, so a placeholder
		// is shown.
		if(parentAddr==null || parentAddr.equals(MFAddress.ZERO_ADDR))
			return "[(unknown)]";
		int offset = (int) varaddr.subtract(parentAddr);
		return VariableArrays.getArrayIndexes((Variable) tree, lang, offset);
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		setRefreshed(false);
		super.propertyChange(event);
	}

	/**
	 * Resets the offsets for all child variables of a structure
	 * @param to the structure's parent
	 * @param topOffset the parent's offset
	 * @param topStructureoffset the parent's total structure offset
	 */
	protected void doChildOffsets(Variable to, int topOffset, int topStructureoffset){
		TreeObject[] children = to.getChildren();
		for(TreeObject element:children){
			Variable varElement = (Variable) element;
			// Offsets below the rebased top are clamped to 0 rather than becoming negative.
			int offset = varElement.baseoffset - topOffset;
			if(offset<0)
				offset = 0;
			varElement.baseoffset = offset;

			int elementOffset = (Integer) Attribute.getValue("structureoffset", element);
			offset = elementOffset - topStructureoffset;
			if(offset<0)
				offset=0;
			element.setAttribute("structureoffset", String.valueOf(offset));
			doChildOffsets(varElement, topOffset, topStructureoffset);
		}

	}

}
