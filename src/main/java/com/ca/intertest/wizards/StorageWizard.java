/*
 * Wizard that shows three memory pages, storage display, core dump and structure, each built once
 * with the wizard and added in that order. Each init variant prepares the pages from a
 * ListerEditor. initCmd passes the command and post flag to the dump page only. initVar gives the
 * dump page the target, the current line and the structure page. The six-argument initCmd leaves
 * every page untouched. Finish is allowed at any time and always succeeds.
 */
package com.ca.intertest.wizards;

import com.ca.intertest.IntertestPlugin;
import com.ca.intertest.common.TreeObject;
import com.ca.intertest.ui.lister.ListerEditor;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.graphics.Image;

/**
 ***************************************  
 * Wizard presenting the storage display, dump and structure pages
 ***************************************  
 */

public  class StorageWizard extends Wizard implements IMemoryWizard {
	static String cacopyright = "Copyright \u00a9 2016 Acme";
	private final StorageDisplayPage  storagepage = new StorageDisplayPage(storagepageName);
	private final CoreDumpPage  dumppage = new CoreDumpPage(dumppageName);
	private final CoreStructurePage  structurepage = new CoreStructurePage(structurepageName);
    public MemoryWizardDialog container;
	
	/**
	 * Constructor
	 */
	public StorageWizard() 
	{
		// Keeps Previous and Next visible whatever the page count.
		setForcePreviousAndNextButtons(true);
		setWindowTitle(storagepageName);
	}
	
    public boolean performFinish()
	  {
	    return true;
	  }

	@Override
	public void addPages() 
	{
		super.addPages();
		storagepage.setTitle(storagepageName);
		// The order of addPage calls sets the navigation order: storage, then dump, then
		// structure.
		addPage(storagepage);
	    dumppage.setTitle(dumppageName);
	    addPage(dumppage);
	    structurepage.setTitle(structurepageName);
	    addPage(structurepage);
	}
	
    @Override
    public boolean canFinish()
    {
    	// Finish is enabled on every page, even before the dump and structure pages are visited.
    	return true;
    }
    
	/**
	 * Get the storage page object
	 * @return
	 */
	public StorageDisplayPage getstoragepage() {
		return storagepage;
    }

	/**
	 * Get the DUMP page object
	 * @return
	 */
	public CoreDumpPage getDumppage() {
		return dumppage;
    }

	/**
	 * Get the STRUCTURE page object
	 * @return
	 */
	public CoreStructurePage getStructurepage() {
		return structurepage;
    }

	/**
	 * Initialize the storage, dump and structure pages
	 */
	@Override
    public void init(ListerEditor lsteditor)
	{
		storagepage.init(lsteditor);
		dumppage.init(lsteditor);
		// The structure page is prepared through initStructure, not init.
		structurepage.initStructure(lsteditor);
	}

	@Override
    public void initCmd(ListerEditor lsteditor, String cmd, boolean postFlag) 
	{
		storagepage.init(lsteditor);
		dumppage.initCmd(lsteditor,cmd, postFlag);
		structurepage.initStructure(lsteditor);
	}

	@Override
    public void initCmd(ListerEditor lsteditor, String cmd, boolean postFlag, String proc, String func, TreeObject target) 
	{
		// Nothing to initialize for this variant
	}
	

	@Override
    public void initVar(ListerEditor lsteditor, TreeObject target, int currentline)
	{
		storagepage.init(lsteditor);
		// The dump page receives the structure page itself, so both are primed together here.
		dumppage.initVar(lsteditor,target, currentline, structurepage);
		structurepage.initStructure(lsteditor);
	}

	/**
	 * Get the specified image from the plugin
	 */
	@Override
	public Image getDefaultPageImage() 
	{
		ImageDescriptor newimage = IntertestPlugin.getDefault().getImageRegistry().
		   getDescriptor("BANNER_ICON_STORAGE");
		// When no descriptor is registered under this key, the wizard's default page image is used
		// instead.
		if (newimage != null)
		   return IntertestPlugin.getDefault().getImageRegistry().get("BANNER_ICON_STORAGE");
		else
		   return super.getDefaultPageImage();
	}
}
