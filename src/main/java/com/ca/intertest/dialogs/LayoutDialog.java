/*
 * Lets the user pick a program and then one of that program's structures from two linked read-only
 * drop-downs. buildUseControls adds a label and combo for each into a composite the caller
 * supplies, and fills the program list from the debug session. Choosing a program calls
 * loadStructures, which gets that program's tree objects and structure names from Structures and
 * refills the structure combo. The session, initProgram and initStructure must be set before
 * buildUseControls runs, because it reads them at once.
 */
package com.ca.intertest.dialogs;

import com.ca.intertest.common.Messages;
import com.ca.intertest.common.Structures;
import com.ca.intertest.common.TreeObject;
import com.ca.intertest.debug.debugSession;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * LayoutDialog allows input of program and top-level structure to work with
 * 
 */
public class LayoutDialog extends IntertestDialog {

	static String cacopyright = "Copyright \u00a9 2016 Example Corp"; 
  /**
   * Shown in the disabled structure combo whenever no program is selected.
   */
  private String initStructure = " ";
  private String initProgram = "";
  protected String useProgram = "";
  protected String useStructure = "";
  protected Combo useProgramCombo;
  protected Combo useStructureCombo;
  protected ArrayList<String> structs;
  protected ArrayList<String> progs;
  protected HashMap<String, TreeObject> treeobjs;
  protected ArrayList<TreeObject> structobjs;
  /**
   * Passed to Structures.getAvailableStructures on every reload of the structure list.
   */
  protected int levelOption = 1;
  protected String version = "";
  protected String serverType="";
	protected static final String CICS_LITERAL = "cics";
	protected static final String BATCH_LITERAL = "batch";
	protected debugSession session;

  public LayoutDialog(Shell parentShell) {
      super(parentShell);
  }

  public LayoutDialog(IShellProvider parentShell) {
      super(parentShell);
  }

	public void buildUseControls(Composite input) {
		
		Label label = new Label(input,SWT.NONE);
		label.setText(Messages.LayoutDialog_8);
		GridData gridData =  new GridData(GridData.HORIZONTAL_ALIGN_END);
		label.setLayoutData(gridData);
		
		useProgramCombo = new Combo(input,SWT.DROP_DOWN | SWT.READ_ONLY | SWT.V_SCROLL);
		gridData =  new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		gridData.horizontalSpan = 1;
		useProgramCombo.setTextLimit(8);
        gridData.grabExcessHorizontalSpace = false;
    	
		// Reads the program list from session, so session must already be set; progs is kept
		// because loadStructures passes it on as well.
		progs = Structures.getAvailablePrograms(session);
  	    
        Object[] obj = progs.toArray();
        String[] programValues = new String[obj.length];
        for (int j=0;j < obj.length; j++) programValues[j] = (String)obj[j];
        Arrays.sort(programValues);
		// A blank first item lets the user pick no program; the sorted names follow at index 1
		// onward.
		useProgramCombo.add(" ");  
        for (int i= 0;i < programValues.length; i++) {
      	    useProgramCombo.add(programValues[i]);
        }
        
        // On a read-only combo this selects the matching item if there is one and otherwise leaves
        // nothing selected.
        useProgramCombo.setText(initProgram);  
        useProgramCombo.setLayoutData(gridData);
        useProgramCombo.addSelectionListener(
        	new SelectionAdapter() {
        	    public void widgetSelected(SelectionEvent e) {
        	    	loadStructures(useProgramCombo.getText().trim());
        	    }

        	    public void widgetDefaultSelected(SelectionEvent e) {
        	    	loadStructures(useProgramCombo.getText().trim());
        	    }
        	});
		
       
        label = new Label(input,SWT.NONE);
		label.setText(Messages.LayoutDialog_10);
		gridData =  new GridData(GridData.HORIZONTAL_ALIGN_END);
		label.setLayoutData(gridData);
		
        useStructureCombo = new Combo(input,SWT.DROP_DOWN | SWT.READ_ONLY | SWT.V_SCROLL);
	    gridData =  new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
	    gridData.horizontalSpan = 1;
	    useStructureCombo.setTextLimit(60);
        gridData.grabExcessHorizontalSpace = false;
        // Fills the structure combo for initProgram; with the default empty initProgram and no
        // selection, this takes the disabled branch.
        loadStructures(initProgram);
  		
	}
    
	private void loadStructures(String initProgram) {
		String selProg = "";
		// An empty argument falls back to the combo's current selection. For example, the first
		// call with "" and nothing selected leaves selProg empty, while a trimmed name such as
		// "PROGA" is used as given.
		if (initProgram.length() == 0) {
			int sel = useProgramCombo.getSelectionIndex();
			if (sel < 0) {
				selProg = "";
			}
			else {
			    selProg = useProgramCombo.getItem(sel);
			}
		}
		else {
			selProg = initProgram.trim();
		}
		if (selProg.length() != 0) {
			useStructureCombo.setEnabled(true);
			treeobjs = Structures.getProgObjs(session, selProg);
		    Object[] obj = Structures.getAvailableStructures(selProg, treeobjs, progs, levelOption).toArray();
	        String[] structureValues = new String[obj.length];
	        for (int j=0;j < obj.length; j++) structureValues[j] = (String)obj[j];
	        Arrays.sort(structureValues);
	        // Clears the previous program's structures before adding the new list, which again
	        // starts with a blank item.
	        useStructureCombo.removeAll();
	        useStructureCombo.add(" ");
	        for (int i= 0;i < structureValues.length; i++) {
	      	    useStructureCombo.add(structureValues[i]);
	        }
		}
		else {
			String[] structureValues = new String[1];
			structureValues[0] = initStructure;
			Arrays.sort(structureValues);
			for (int i=0; i< structureValues.length;i++) {
				useStructureCombo.add(structureValues[i]);
			}
			useStructureCombo.setText(structureValues[0]);
			useStructureCombo.setEnabled(false);
		}
   	    // The new list can be wider than the old one, so the parent composite is resized to its
   	    // preferred size.
   	    Composite parent = useStructureCombo.getParent();
   	    parent.setSize(parent.computeSize(SWT.DEFAULT,SWT.DEFAULT));
  	    // getDialogArea() stays null until the dialog area has been created, so the shell is
  	    // resized only once the dialog is built.
  	    Control owner = getDialogArea();
  	    if (owner != null) {
  	    	Shell shell = getShell();
  	    	shell.setSize(shell.computeSize(SWT.DEFAULT,SWT.DEFAULT));
  	    }
        
	}
	
	protected void setInitStructure(String initStructure) {
		this.initStructure = initStructure;
	}

	protected void setInitProgram(String initProgram) {
		this.initProgram = initProgram;
	}


}
