/*
 * Two-page memory wizard: a core dump page followed by a structure page, both named by the
 * constants in IMemoryWizard. Each init variant first prepares the dump page from the editor,
 * command or variable, then runs initStructure on the structure page with the same editor. Some
 * variants also pass the structure page to the dump page. Finish is always enabled and does no
 * work beyond closing the wizard.
 */
package com.ca.intertest.wizards;

import com.ca.intertest.IntertestPlugin;
import com.ca.intertest.common.Messages;
import com.ca.intertest.common.TreeObject;
import com.ca.intertest.ui.lister.ListerEditor;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class CoreWizard extends Wizard implements IMemoryWizard {
	
	static String cacopyright = "Copyright © 2016 Example Corp";
	
	/**
	 * Both pages are created once in the constructor and reused for the life of the wizard.
	 */
	private final CoreDumpPage				dumppage;
	private final CoreStructurePage	 		structurepage;
	protected boolean		    			startwithdialog;
	
	public CoreWizard() {
	    this.dumppage = new CoreDumpPage(dumppageName);
	    this.structurepage = new CoreStructurePage(structurepageName);
	    this.startwithdialog = false;

	    setForcePreviousAndNextButtons(true);
		setWindowTitle(Messages.CoreWizard_0);
	}

	/**
	 * Nothing to do on finish
	 * @see Wizard#performFinish()
	 */
	public boolean performFinish() {
		return true;
	}

	/**
	 * Add pages to wizard
	 * @see Wizard#addPages()
	 */
	public void addPages() {
		super.addPages();
		dumppage.setTitle(dumppageName);
		// The dump page is added first, so it is the page the wizard starts on.
		addPage(dumppage);
		structurepage.setTitle(structurepageName);
		addPage(structurepage);
	}

	/**
	 * Can always finish.
	 * @see Wizard#canFinish()
	 */
	public boolean canFinish() {
		return true;
	}

    /**
     * Create pages
     * @see Wizard#createPageControls(Composite)
     */
    public void createPageControls(Composite pageContainer) {
        Button     button;
        MemoryWizardDialog	container;

        // The cast requires the wizard to be shown in a MemoryWizardDialog; any other container
        // throws ClassCastException.
        container = (MemoryWizardDialog) getContainer();
        button = container.getButton(IDialogConstants.NEXT_ID);
        if (button != null)
            button.setText("&" + STRUCTURE_WORD);
        button = container.getButton(IDialogConstants.BACK_ID);
        if (button != null)
            button.setText(Messages.CoreWizard_2);
        button = container.getButton(IDialogConstants.FINISH_ID);
        if (button != null)
            button.setText(Messages.CoreWizard_3);
        super.createPageControls(pageContainer);
    }

	public CoreDumpPage getDumppage() {
		return dumppage;
	}

    public CoreStructurePage getStructurepage() {
        return this.structurepage;
    }

    /**
     * The dump page is initialised before the structure page; both receive the same editor.
     */
    public void init(ListerEditor lsteditor) {
        this.dumppage.init(lsteditor);	
        this.structurepage.initStructure(lsteditor);
	}

	public void initCmd(ListerEditor lsteditor, String cmd, boolean postFlag) {
        this.dumppage.initCmd(lsteditor, cmd, postFlag);	
        this.structurepage.initStructure(lsteditor);
	}

	public void initCmd(ListerEditor lsteditor, String cmd, boolean postFlag, 
						   				String arg1, String arg2, TreeObject tree) {
        this.dumppage.initCmd(lsteditor, cmd, postFlag, this.structurepage, arg1, arg2, tree);	
        this.structurepage.initStructure(lsteditor);
	}

	public void initVar(ListerEditor lsteditor, TreeObject treeobject, int zstmt) {
        this.dumppage.initVar(lsteditor, treeobject, zstmt, this.structurepage);	
        this.structurepage.initStructure(lsteditor);
	}

	/**
	 * Returns default wizard banner image.
	 * Overridden to return banner icon for memory wizard.
	 */
	public Image getDefaultPageImage() {
		// The image is fetched only if a descriptor is registered under the key; otherwise the
		// default banner is used.
		ImageDescriptor newimage = IntertestPlugin.getDefault().getImageRegistry().getDescriptor("BANNER_ICON_MEMORY");
		if (newimage != null)
			return IntertestPlugin.getDefault().getImageRegistry().get("BANNER_ICON_MEMORY");
		return super.getDefaultPageImage();
	}

}
