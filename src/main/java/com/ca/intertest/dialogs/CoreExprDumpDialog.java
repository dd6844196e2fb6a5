package com.ca.intertest.dialogs;

import com.ca.intertest.common.Keywords;
import com.ca.intertest.common.Logger;
import com.ca.intertest.common.Messages;
import com.ca.intertest.common.TreeObject;
import com.ca.intertest.debug.Debug;
import com.ca.intertest.debug.debugFile;
import com.ca.intertest.debug.debugSession;
import com.ca.intertest.ui.lister.ListerEditor;
import com.ca.intertest.ui.views.data.AbstractDataViewPage;
import com.ca.intertest.ui.views.data.AutoDataViewPage;
import com.ca.intertest.ui.views.data.DataViewPage;
import com.ca.intertest.ui.views.data.SessionViewPage;
import com.ca.intertest.wizards.IMemoryWizard;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.XMLMemento;

/**
 * This is the dialog that prompts users for their input
 * when requesting to dump storage
 */ 

public class CoreExprDumpDialog extends CoreExpressionDialog
{
	private static final String EMPTY = "";
	protected static final Debug debug = Debug.getInstance();
	
	public CoreExprDumpDialog(Shell parentShell) {
		super(parentShell);
	}

	public CoreExprDumpDialog(IShellProvider parentShell) {
		super(parentShell);
	}

	/**
	 * Set the title of the dialog.
	 * 
	 * @param newShell the shell for this dialog
	 * 
	 *  @return none
	 */
	protected void configureShell(Shell newShell)  {
		super.configureShell(newShell);
		newShell.setText(title);
	}

	/**
	 * This method initializes all of the data needed to initialize
	 * the dialog properly.
	 * 
	 * @param lsteditor the lister editor instance for this program
	 * @param res the resource for this program
	 * @param version the version for this program
	 * @param cmd the target commands for this dialog and its target
	 * @param pgmlang the language code for this program
	 * @param pageparm the page specified as an AbstractDataViewPage
	 * 
	 * @return none
	 */
    public void init(	ListerEditor lsteditor, IResource res, String version, 
    						String cmd, int pgmlang, AbstractDataViewPage pageparm, debugSession currSession) {
    	CONTEXT_ID = "coreExpressionDialog";
		page = pageparm;
		listeditor = lsteditor;
		title = IMemoryWizard.CORE_WORD + Messages.CoreExprDumpDialog_2;
		resource = res;
		session = (debugSession) debug.getResource(lsteditor.getResource().getProject());
		this.version = version;
		isCICS = session.isCICS();
	    debugFile debugfile = (debugFile) debug.getResource(resource);
		lang = debugfile.getLanguage();
		initialCmd = cmd;
		// A null page marks this as a dump request.
		setDump(pageparm == null);
    	if (pageparm instanceof AutoDataViewPage || pageparm instanceof DataViewPage)
    	{
    		view = "com.ca.intertest.ui.views.dataview";
    	}
    	else if (pageparm instanceof SessionViewPage)
    	{
    		view = "com.ca.intertest.ui.views.sessionview";
    	}
   		
    	// The keyword set is chosen by server type ("cics" or "batch") and by version.
    	serverType = ((isCICS) ? "cics" : "batch");
		map = Keywords.getKeywords(serverType, version);
		
		// keySet and values are walked in parallel by index j. This relies on both arrays coming
		// back in the same map iteration order.
		Object [] keyobjs = map.keySet().toArray();
		Object [] objs = map.values().toArray();
		
		int j = 0;
		systemCount = 0;
		taskCount = 0;
		keywordCount = 0;
		for (Object obj: objs)
		{
			XMLMemento xml = (XMLMemento)obj;
			key = keyobjs[j].toString();
			type = xml.getString("type");
			dsect = xml.getString("DSECT");
			// Set before the type check, so every keyword defaults to the data view unless it is a
			// system or task area.
			view  = "com.ca.intertest.ui.views.dataview";

			if (("system".equals(type)) || ("task".equals(type)))
			{
				view = "com.ca.intertest.ui.views.sessionview";
			}
			views.put(key, view);
			String str = xml.getTextData();
			// Only the first line of the keyword's text is kept, as in "KEY -- first line". A
			// newline at index 0 keeps the whole text.
			int idx = str.indexOf("\n");
			if (idx > 0)
			{
				str = str.substring(0, idx);
			}
			str = key + " -- " + str;
			
			// A keyword without a type is mapped to the data view only. A keyword whose
			// type is not one of the four listed is still mapped to a view but is not added to any
			// list.
			if (type != null)
			{
				if (type.equals("system"))
				{
					cicsSystemAreasValues.add(str);
					systemCount ++;
				}
				else if (type.equals("task"))
				{
					cicsTaskAreasValues.add(str);						
					taskCount ++;
				}
				else if (type.equals("breakpoint"))
				{
					keywordAreasValues.add(str);	
					keywordCount ++;
				}
				else if (type.equals("program"))
				{
					programAreasValues.add(str);
					programCount ++;
				}
			}
			j ++;
		}
    
    }  

    /**
     * This method builds all of the radiobuttons as selectors
     * for general types 
     * 
     * @param parent the containing composite
     * 
     * @return  none
     */
    protected void createSelectionGroup(Composite parent) {
    	selectionGroup = new Group(parent, SWT.NONE);
    	selectionGroup.setText(Messages.CoreExprDumpDialog_5);
    	GridLayout groupLayout = new GridLayout();
    	groupLayout.numColumns = 2;
    	selectionGroup.setLayout(groupLayout);
    	gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
    	selectionGroup.setLayoutData(gridData);

    	createCoreExpressionRadioButton();
    	
    	// Each optional button is created under the same condition that okPressed, checkSettings
    	// and grayControls use before touching it. If these conditions differ, the code reaches a
    	// button that was never created.
    	if ((systemCount > 0) && (isCICS))
    	{
    		createCICSSystemAreasRadioButton();
    	}
    	if ((taskCount > 0) && (isCICS))
    	{
    		createCICSTaskAreasRadioButton();
    	}
    	if (keywordCount > 0)
    	{
    		createKeywordAreasRadioButton();
    	}
    	if (isCICS)
    	{
    		createProgramRadioButton();
    	}
    	// Language code 16 enables the assembler area choices.
    	if (lang == 16)
    	{
    		createAssemblerAreasRadioButton();
    	}
    	selectionGroup.setSize(selectionGroup.computeSize(-1, -1));
    	createOptionsGroup(parent);
    }

	/**
	 * This method handles the OK button event
	 * 
	 * This is used to do any pre- processing before the
	 * data is used to initiate the Dialog
	 *
	 * @return none
	 */
	protected void okPressed()
	{
		errLevel = 0;
		// Every output is reset to EMPTY on each OK, so values left from an earlier selection are
		// not reused.
		exprCmd = EMPTY;
		keyWord = EMPTY;
		program = EMPTY;
		options = EMPTY;
		dsect = EMPTY;
		member = EMPTY;
		view = EMPTY;
		asmRegister = -1;
		asmArgument = -1;
		noDsect = false;
		
		if (coreExpressionRadioButton.getSelection())
		{
			doCoreExpression();
		}
		if ((systemCount > 0) && (cicsSystemAreasRadioButton.getSelection()))
		{
			doCicsSystemAreas();
		}
		if ((taskCount > 0) && (cicsTaskAreasRadioButton.getSelection()))
		{
			doCicsTaskAreas();
		}
		if ((keywordCount > 0) && (keywordAreasRadioButton.getSelection()))
		{
			doKeywordAreas();
		}
		if ((isCICS) && (programRadioButton.getSelection()))
		{
			doProgram();
		}
		if ((lang == 16) && (assemblerAreasRadioButton.getSelection()))
		{
			doAssemblerAreas();
		}
		doOptions();
		
    	// A reference comparison with EMPTY. It holds while program keeps the same constant that
    	// was assigned above.
    	if ((isCICS) && (program != EMPTY))
    	{
    		Logger.loggit(0, IMemoryWizard.CORE_WORD + Messages.CoreExprDumpDialog_6 + program);
    	}
		doProcessKeywords();
    	doProcessExpressions();
    	// An error level of 5 or more keeps the dialog open.
    	if (errLevel < 5)
    	{
    		super.okPressed();
    	}
    	
	}
	
	/**
	 * Persist the current data
	 * 
	 * @param none
	 * 
	 * @return none
	 */
    protected void checkSettings() {
		
		settings.put("expression", coreExpressionRadioButton.getSelection());
		
		if ((systemCount > 0) && (isCICS))
		{
			settings.put("system", cicsSystemAreasRadioButton.getSelection());
    	}
    	if ((taskCount > 0) && (isCICS))
    	{
			settings.put("task", cicsTaskAreasRadioButton.getSelection());
    	}
    	if (keywordCount > 0)
    	{
			settings.put("keyword", keywordAreasRadioButton.getSelection());
    	}
    	if (lang == 16)
    	{
			settings.put("assembler", assemblerAreasRadioButton.getSelection());
    	}
    	if (isCICS)
    	{
			settings.put("program", programRadioButton.getSelection());
    	}
	}
	
	
	/**
	 * This method initializes the settings for all of the fields
	 * 
	 * This also takes the previously saved inputs from the previous
	 * invocation of the class and sets the values to match.
	 * 
	 * @return the current setting used to initialize
	 */
    protected int initSettings() {
		
		if (settings.getBoolean("expression"))
		{
			return 7;
    	}
		
    	if ((systemCount > 0) && (isCICS) && (settings.getBoolean("system")))
    	{
    		return 1;
    	}
    	
    	if ((taskCount > 0) && (isCICS) && (settings.getBoolean("task")))
    	{
    		return 3;
    	}
    	
    	if ((keywordCount > 0) && (settings.getBoolean("keyword")))
    	{
    		return 4;
    	}
    	
    	if ((lang == 16) && (settings.getBoolean("assembler")))
    	{
    		return 6;
    	}
    	
    	if ((isCICS) && (settings.getBoolean("program")))
    	{
    		return 5;
    	}
    	
    	return 0;
	}  

	/**
	 * This method controls graying of items as they are called for
	 * 
	 * @param ptr the current selection
	 * 
	 * @return none
	 */
	protected void grayControls(int ptr)
	{
	    if ((systemCount > 0) && (isCICS))
	    {
			cicsSystemAreasCombo.setEnabled(setGray(ptr, 1));
	    }
    	if ((taskCount > 0) && (isCICS))
    	{
	    	cicsTaskAreasCombo.setEnabled(setGray(ptr, 3));
    	}
    	if (keywordCount > 0)
    	{
	    	keywordAreasCombo.setEnabled(setGray(ptr, 4));
    	}
    	if (isCICS)
    	{
	    	programCombo.setEnabled(setGray(ptr, 5));
	    	programParmText.setEnabled(setGray(ptr, 9));
    	}
    	if (lang == 16)
    	{
    		baseText.setEnabled(setGray(ptr, 10));
    		labelText.setEnabled(setGray(ptr, 11));
    		registerText.setEnabled(setGray(ptr, 12));
    		argumentText.setEnabled(setGray(ptr, 13));
    		registerSymbolCombo.setEnabled(setGray(ptr, 12));
    		
    	}
		coreExpressionText.setEnabled(setGray(ptr, 22));
    	offsetText.setEnabled(setGray(ptr, 26));
    	whereCheckbox.setEnabled(setGray(ptr, 29));
    	useProgramCombo.setEnabled(setGray(ptr, 27));
  
	}
	
	/**
	 * Decide whether a control is enabled for the current selection
	 * 
	 * @param ptr the current selection
	 * @param idx the control to check
	 * 
	 * @return true if the control is enabled
	 */
	protected boolean setGray(int ptr, int idx)
	{
		if (idx == 0)
		{
			return false;
		}
		boolean flag = false;
		switch (ptr)
		{
			case 0 :
				flag = false;
				break;
			case 1 :
				if (idx == 1
					|| idx == 26
					|| idx == 27
					|| idx == 29)
				{
					flag = true;
				}
				break;
			case 3 :
				if (idx == 3
					|| idx == 7
					|| idx == 15
					|| idx == 26
					|| idx == 27
					|| idx == 29)
				{
					flag = true;
				}
				break;
			case 4 :
				if (idx == 4
					|| idx == 8
					|| idx == 16
					|| idx == 26
					|| idx == 27
					|| idx == 29)
				{
					flag = true;
				}
				break;
			case 5 :
				if (idx == 5
					|| idx == 9
					|| idx == 17
					|| idx == 26
					|| idx == 27
					|| idx == 29)
				{
					flag = true;
				}
				break;
			case 6 :
				if (idx == 10 
					|| idx == 11 
					|| idx == 12
					|| idx == 13
					|| idx == 18
					|| idx == 19
					|| idx == 20
					|| idx == 21
					|| idx == 26
					|| idx == 27
					|| idx == 29)
				{	
					flag = true;
				}
				break;
			case 7 :
				if (idx == 22 
					|| idx == 26
					|| idx == 27
					|| idx == 29)
				{
					flag = true;
				}
				break;
			// No selection returned by initSettings produces 8. Under 8, WHERE (29) is still
			// enabled.
			case 8 :
				if (idx == 23
					|| idx == 24
					|| idx == 25
					|| idx == 28
					|| idx == 29)
				{
					flag = true;
				}
				break;
		}
		return flag;
	}
	
	/**
	 * This method handles the Cancel button event
	 * 
	 * This is used to Cancel the dialog
	 *
	 * @return none
	 */
	protected void cancelPressed()
	{
		super.cancelPressed();
	}
	

	
	/**
	 * Convenience method
	 */
	protected void doCicsSystemAreas()
	{
		// The combo text is "KEY -- description", so its first token is the keyword key used in
		// map.
		values = cicsSystemAreasCombo.getText().split(" ");
		IMemento im = map.get(values[0]);					
		dsect = im.getString("DSECT");
		member = im.getString("member");
		// A keyword with no DSECT is sent as a raw expression and flagged noDsect. Otherwise it is
		// sent as a keyword.
		if (dsect == null)
		{
			exprCmd = values[0];
			noDsect = true;
		}
		else
		{
			keyWord = values[0];
		}
		view = "com.ca.intertest.ui.views.sessionview";
	}
	
	/**
	 * This method builds a checkbox as WHERE to indicate if you want to designate a
	 * conditional parameter and the where field related to that.
	 *  
	 * @param parent
	 * 
	 * @return none
	 */
    protected void buildWhereCheckbox(Composite parent)
    {
    	
    	useWhere = true;
    	whereCheckbox = new Button(parent, SWT.CHECK);
    	whereCheckbox.setText("WHERE");
    	gridData = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
    	gridData.horizontalSpan = 1;
    	gridData.widthHint = 100;
    	whereCheckbox.setLayoutData(gridData);
    	
    }

	/**
	 * Convenience method
	 */
	protected void doCicsTaskAreas()
	{
		values = cicsTaskAreasCombo.getText().split(" ");
		IMemento im = map.get(values[0]);					
		dsect = im.getString("DSECT");
		member = im.getString("member");
		if (dsect == null)
		{
			exprCmd = values[0];
			noDsect = true;			
		}
		else
		{
			keyWord = values[0];
		}
		view = "com.ca.intertest.ui.views.sessionview";
	}

    /**
     * This method gets the outgoing TreeObject
     * 
     * @return the treeobject of this debug resource
     */
	public TreeObject getTreeObject() {
		return treeobject;
	}
    
	/**
	 * This method gets the Expression to process
	 * 
	 * @return the expression
	 */
	public String getExpression() {
		return exprCmd;
	}
    
	/**
	 * This method gets the program to use
	 * 
	 * @return the name of the program
	 */
	public String getUseProgram() {
		return useProgram;
	}

	/**
	 * This method gets the structure to use
	 * 
	 * @return the name of the structure
	 */
	public String getUseStructure() {
		return useStructure;
	}
 }
