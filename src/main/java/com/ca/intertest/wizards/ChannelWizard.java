/*
 * Assembles a three-page memory wizard (channel display, core dump, core structure) and passes
 * initialization from a lister editor on to each page. Each populated init variant sets up the
 * channel and structure pages the same way and differs only in how the core dump page is
 * initialized. initVar also hands the structure page to the dump page. Finish is always enabled
 * and does no work of its own. The banner image comes from the plugin image registry when its key
 * is registered.
 */
package com.ca.intertest.wizards;

import com.ca.intertest.IntertestPlugin;
import com.ca.intertest.common.TreeObject;
import com.ca.intertest.ui.lister.ListerEditor;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.graphics.Image;

@SuppressWarnings("restriction")
public class ChannelWizard extends Wizard implements IMemoryWizard {
	static String cacopyright = "Copyright \u00A9 2016 Example Corp";
	private final ChannelDisplayPage channelpage = 
			new ChannelDisplayPage(channelpageName);
	private final CoreDumpPage dumppage = 
			new CoreDumpPage(dumppageName); 
	private final CoreStructurePage structurepage = 
			new CoreStructurePage(structurepageName);
	public MemoryWizardDialog container;
	
	public ChannelWizard()
	{
		// Keeps the Back and Next buttons shown whatever the number of pages.
		setForcePreviousAndNextButtons(true);
		this.setWindowTitle(channelpageName);
	}
	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.Wizard#performFinish()
	 */
	public boolean performFinish() 
	{
		return true;
	}

	public void addPages() 
	{
		super.addPages();
		channelpage.setTitle(channelpageName);
		// Pages appear in the order they are added: channel, then dump, then structure.
		addPage(channelpage);
		dumppage.setTitle(dumppageName);
		addPage(dumppage);
		structurepage.setTitle(structurepageName);
		addPage(structurepage);
	}	
	/**
	 * Finish is enabled from every page, and no page completeness is checked.
	 */
	public boolean canFinish()
	{
		return true;
	}
	public ChannelDisplayPage getChannelpage() 
	{
		return channelpage;
	}

	public CoreDumpPage getDumppage() 
	{
		return dumppage;
	}

	public CoreStructurePage getStructurepage() 
	{
		return structurepage;
	}
	public void init(ListerEditor lsteditor) 
	{
		this.channelpage.init(lsteditor);
		this.dumppage.init(lsteditor);
		this.structurepage.initStructure(lsteditor);
	}

	public void initCmd(ListerEditor lsteditor, String cmd,
			boolean postFlag) 
	{
		this.channelpage.init(lsteditor);
		this.dumppage.initCmd(lsteditor, cmd, postFlag);
		this.structurepage.initStructure(lsteditor);
	}

	public void initVar(ListerEditor lsteditor, TreeObject tobj, int op1Defined) 
	{
		this.channelpage.init(lsteditor);
		// The dump page receives the structure page before the next line initializes that
		// structure page.
		this.dumppage.initVar(lsteditor, tobj, op1Defined, this.structurepage);
		this.structurepage.initStructure(lsteditor);
	}
	public void initCmd(ListerEditor lsteditor, String cmd,
			boolean postFlag, String firstArg, String secondArg, TreeObject tree) 
	{
	}

	public Image getDefaultPageImage() 
	{
		ImageDescriptor newimage = IntertestPlugin.getDefault().getImageRegistry().getDescriptor("BANNER_ICON_CHANNEL");
		if(newimage != null)
		{
			return IntertestPlugin.getDefault().getImageRegistry().get("BANNER_ICON_CHANNEL");
		}
		else return super.getDefaultPageImage();
	}
}
