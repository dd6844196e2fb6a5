/*
 * Hosts a single NewItemPage that adds an item to a debug session. The session comes from one of
 * the init overloads. It is either resolved from the first selected workspace resource or debug
 * element, or passed in directly. It must be set before the page builds its controls, because
 * createControl reads it through getSession. performFinish records the entered name and then
 * delegates the real work to the page's doFinish.
 */
package com.ca.intertest.wizards;

import com.ca.intertest.IntertestPlugin;
import com.ca.intertest.common.Messages;
import com.ca.intertest.debug.Debug;
import com.ca.intertest.debug.IDebug;
import com.ca.intertest.debug.debugSession;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

/**
 * 
 * New program or file wizard
 * 
 */
public class NewItemWizard extends Wizard implements INewWizard {
    
    /** The copyright. */
    static String cacopyright = "Copyright \u00a9 2016 Example Corp";

    private debugSession session;
    protected NewItemPage page;
    private boolean isCompositeSetup = false;;
    private String mainProgramName;

    /**
     * Constructor
     */
    public NewItemWizard() {
        setForcePreviousAndNextButtons(false);
        setWindowTitle(Messages.NewItemWizard_Title);
    }

    /**
     * Constructor
     * @param isCompositeSetup
     */
    public NewItemWizard(boolean isCompositeSetup) {
        // This flag is passed on to the page in addPages, and the no-argument constructor leaves
        // it false.
        this.isCompositeSetup = isCompositeSetup;
        setForcePreviousAndNextButtons(false);
        setWindowTitle(Messages.NewItemWizard_Title);
    }
    
    /**
     * Make the stuff inside this wizard happen
     * 
     * @see org.eclipse.jface.wizard.Wizard#performFinish()
     */
    public boolean performFinish() {
        // The name is captured before doFinish runs, so getProgramName returns it even when
        // finishing fails.
        mainProgramName = page.getProgramName();
        return page.doFinish();
    }

    /**
     * Put the stuff inside this wizard here
     * 
     * @see org.eclipse.jface.wizard.IWizard#addPages()
     */
    @Override
    public void addPages() {        
        page = new NewItemPage("NewItem", isCompositeSetup); //$NON-NLS-1$
        addPage(page);
        super.addPages();
    }

    /*
     * (non-Javadoc) Method declared on IWorkbenchWizard.
     */
    public void init(IWorkbench workbench, IStructuredSelection selection) {
        // Only the first selected element is used. Any other type, or null from an empty
        // selection, leaves the session unchanged.
        Object selected = selection.getFirstElement();
        if (selected instanceof IResource) {
            this.session = Debug.getInstance().getSession((IResource) selected);
        } else if (selected instanceof IDebug) {
            this.session = ( (IDebug) selected).getSession();
        }

    }

    public debugSession getSession() {
        return session;
    }

    /**
     * Set the session for the wizard
     * 
     * @param session debugsesssion object
     */
    public void init(debugSession session) {
        this.session = session;
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.jface.wizard.IWizard#getDefaultPageImage()
     */
    @Override
    public Image getDefaultPageImage() {
       // The descriptor lookup only tests whether the image is registered, and without it the
       // default wizard image is used.
       ImageDescriptor newimage = IntertestPlugin.getDefault().getImageRegistry().getDescriptor("BANNER_ICON_NEW_ITEM");
       if (newimage != null) {
          // The registry's shared image is returned; the registry disposes it.
          return IntertestPlugin.getDefault().getImageRegistry().get("BANNER_ICON_NEW_ITEM");
       }
       return super.getDefaultPageImage();     
    }
    
    public String getProgramName() {
        return mainProgramName;
    }
}
