/*
 * Extends the standard new-project page to create an Intertest project of CICS or batch type that
 * is bound to configured servers. createControl appends a server group with a file-server combo,
 * plus a CICS-region combo for CICS projects. It also adds a PL/I checkbox for batch projects and
 * an import checkbox. finish creates and opens the project with its natures and writes the server
 * choices and a unique uid to the project's property store. It then registers a debug session and
 * optionally runs the listing import wizard. The setDefault methods may be called before the
 * controls exist, since createControl reapplies the stored defaults.
 */
package com.ca.intertest.wizards;

import com.ca.intertest.IntertestPlugin;
import com.ca.intertest.common.Logger;
import com.ca.intertest.common.Messages;
import com.ca.intertest.common.ResourceProperty;
import com.ca.intertest.debug.Debug;
import com.ca.intertest.dialogs.IT_ErrorDialog;
import com.ca.intertest.server.FileServer;
import com.ca.intertest.server.ServerElement;
import com.ca.intertest.server.ServerList;
import com.ca.intertest.tools.HexUtil;
import com.ca.intertest.tools.ITException;

import java.io.File;
import java.net.URI;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.dialogs.WizardNewProjectCreationPage;

/**
 * Wizard page for creating a new Intertest project.
 */
public class ProjectCreationPage extends WizardNewProjectCreationPage {
   /**  The copyright. */
   static String cacopyright = "Copyright \u00a9 2016 Example Corp";
   
   /**
    * Both combos hold a placeholder at index 0 followed by server names. cicsserverid exists only
    * for CICS projects and pl1 only for batch ones, matching the switch in finish.
    */
   private Combo /* File Server*/serverid;
   private Combo /* CICS Region */cicsserverid;
   private Button pl1;
   private Button getfiles;

   private IWorkbench workbench;
   private StructuredSelection selection = null;
   public static final int CICS = 1;
   public static final int BATCH = 2;
   public static final String PAGE_NAME = Messages.ProjectCreationPage_PageName;

   private IProject project = null;
   private String defaultFileServer = "";
   private String defaultCICSServer = "";
   private int projtype = 0;
   private ServerList servers;
   private String projectTypeString;

   private static int nameCounter = 1;
   /**
    * Constructor
    * 
    * @param workbench window to attach to
    */
   public ProjectCreationPage(IWorkbench workbench, IStructuredSelection selection, int projtype) {
      super(PAGE_NAME);
      this.workbench = workbench;

      if (selection != null && selection instanceof StructuredSelection)
         this.selection = (StructuredSelection) selection;

      this.projtype = projtype;
      // Any projtype other than CICS is labelled BATCH: 1 gives CICS, while 2 or any other value
      // gives BATCH. The label fills the title and description formats.
      projectTypeString = projtype == CICS ? "CICS" : "BATCH";
      this.setTitle(String.format(Messages.ProjectCreationPage_Title, projectTypeString));
      this.setDescription(String.format(Messages.ProjectCreationPage_Description, projectTypeString));
   }

   @Override
   public void createControl(Composite parent) {
      super.createControl(parent);
      Composite composite = (Composite) this.getControl();

      Group servergroup = new Group(composite, SWT.NONE);
      GridLayout serverlayout= new GridLayout();
      serverlayout.numColumns = 2;
      servergroup.setLayout(serverlayout);
      servergroup.setText(Messages.SERVER_SETTINGS_TITLE);
      servers = ServerList.getInstance();
      new Label(servergroup, SWT.NONE).setText(Messages.ProjectCreationPage_Server);
      serverid = new Combo(servergroup, SWT.BORDER | SWT.DROP_DOWN | SWT.READ_ONLY);
      // This local string is the placeholder label, not the selection field, and index counts
      // entries so each server name lands after it.
      String selection = Messages.NONE_SELECTED; int index = 0;
      serverid.add(selection, index++);
      for(FileServer element : servers.getFileServers())
         serverid.add(element.getName(), index++);
      // This reapplies a default that was set before the controls existed, falling back to the
      // placeholder when the name is not listed.
      this.setDefaultFileServer(defaultFileServer);
      if (projtype == CICS) {
         new Label(servergroup, SWT.RIGHT).setText(Messages.ProjectCreationPage_Region);
         cicsserverid = new Combo(servergroup, SWT.BORDER | SWT.DROP_DOWN | SWT.READ_ONLY);
         index = 0;
         cicsserverid.add(selection, index++);
         for(ServerElement element : servers.getCICSServers())
            cicsserverid.add(element.getName(), index++);
      } 
      // This is called for batch projects too, where the combo is null and only the value is
      // stored.
      this.setDefaultCICSServer(defaultCICSServer);

      if (projtype == BATCH) {
         pl1 = new Button(composite, SWT.CENTER | SWT.CHECK);
         pl1.setText(Messages.ProjectCreationPage_pliText);
         GridData data=new GridData();
         pl1.setLayoutData(data);
      } 

      getfiles = new Button(composite, SWT.CENTER | SWT.CHECK);
      getfiles.setText(Messages.ProjectCreationPage_ImportFiles);
      GridData data=new GridData();
      
      getfiles.setLayoutData(data);
      getfiles.setEnabled(true);
      
      // Validation runs after the extra controls exist, so the initial completion state reflects
      // the location check.
      setPageComplete(this.validatePage());
   }

   public boolean finish() {
      URI location = null;

      // A null location makes the project use the workspace default location.
      if (!useDefaults()) {
         location = getLocationURI();
      } 

      project = getProjectHandle();
      IProjectDescription projectdesc = null;

      // Set the Nature of the project
      int index;
      // Every project gets the common Intertest nature plus one nature for its type.
      String[] natures = new String[2];

      natures[0] = "com.ca.intertest.natures.intertest";
      natures[1] = (projtype == CICS ? "com.ca.intertest.natures.cics" : "com.ca.intertest.natures.batch");

      IWorkspace workspace = ResourcesPlugin.getWorkspace();

      projectdesc = workspace.newProjectDescription(project.getName());
      projectdesc.setLocationURI(location);
      projectdesc.setNatureIds(natures);
      index = serverid.getSelectionIndex();
      String newserver = "";
      // Index 0 is the placeholder and -1 means no selection, so both store an empty server. For
      // example, selecting entry 1, SRV1, stores the UUID string of the file server named SRV1.
      if ( index > 0 ) {
         newserver = servers.getFileServer(serverid.getItem(index)).getUUIDString();
      }     
      try {
         project.create(projectdesc, null);
         project.open(null);

         ResourceProperty store = ResourceProperty.getStore(project);

         store.setValue("PROJECT_TYPE", projectTypeString);
         store.setValue("com.ca.intertest.server", newserver);

         int UID = IntertestPlugin.generateUID();
         // A fresh uid is drawn until no existing debug session uses it.
         while ( Debug.getInstance().getSession(UID) != null ) {
             UID = IntertestPlugin.generateUID();
         }
         store.setValue("uid", UID);
         String newdebugserver;
         switch (projtype) {
         case CICS:
            // CICS projects store the selected region as debug server, or empty for the
            // placeholder. Batch projects reuse the file-server UUID and also store the PL/I flag.
            index = cicsserverid.getSelectionIndex();
            newdebugserver = "";
            if ( index > 0 ) {
               newdebugserver = servers.getCICSServer(cicsserverid.getItem(index)).getUUIDString();
            }
            store.setValue("com.ca.intertest.debugserver", newdebugserver);
            break;

         case BATCH:
            store.setValue("PL/I", pl1.getSelection());
            store.setValue("com.ca.intertest.debugserver", newserver);
            break;

         default:
            break;
         }

         //Save properties
         store.save();
      } catch (Exception e) {
         // A failure while creating the project or writing properties shows an error dialog and
         // returns false before any debug session is registered.
         this.ErrorMessage(HexUtil.getErrorText(e), e);
         return false;
      }
      
      nameCounter++;

      try {
         // The project is registered as a debug session first, and the import wizard is then given
         // the new project as its selection.
         Debug.getInstance().addDebugSession(this.project);
         
         if (getfiles.getSelection() ){
             
             ImportListingWizard wizard = new ImportListingWizard();
             selection = new StructuredSelection(project);
             wizard.init(workbench, selection);
             
             Shell shell = IntertestPlugin.getDefault().getWorkbench(). getActiveWorkbenchWindow().getShell();
             IntertestWizardDialog dialog = new IntertestWizardDialog(shell, wizard);
             dialog.create();
             dialog.open();
         }
      } catch (ITException e) {
         Logger.loggit(e);
         return false;
      } 
      
      return true;
   }

   /**
    * Pop-up error message
    * 
    * @param text [in] Original message
    * @param e [in] original exception
    */
   private void ErrorMessage(String text, Throwable e) {
      IT_ErrorDialog.openError(getShell(), getWizard().getWindowTitle(), text, e);
   }

   public IProject getProject() {
      return project;
   }

   /**
    * Set the last used CICS server
    * 
    * @param newdefaultCICSServer string value of last used CICS server
    */
   public void setDefaultCICSServer(String newdefaultCICSServer) {
      this.defaultCICSServer = newdefaultCICSServer;

      if (cicsserverid != null) {
         // A name not found in the combo selects index 0, the placeholder.
         int ix = cicsserverid.indexOf(newdefaultCICSServer);
         if (ix < 0)
            ix = 0;
         cicsserverid.clearSelection();
         cicsserverid.select(ix);
      }

   }

   /**
    * Set the last used file server
    * 
    * @param newdefaultFileServer string value of last used file server
    */
   public void setDefaultFileServer(String newdefaultFileServer) {
      this.defaultFileServer = newdefaultFileServer;

      if (serverid != null) {
         int ix = serverid.indexOf(newdefaultFileServer);
         if (ix < 0)
            ix = 0;
         serverid.clearSelection();
         serverid.select(ix);
      }

   }

   @Override
   protected boolean validatePage() {
      if (!super.validatePage()) {
         return false;
      } 

      // Only a custom location is checked. An existing folder with any entry is rejected, while a
      // path that is missing or not a directory gives null from listFiles and passes.
      if (!useDefaults()) {
         IPath path = getLocationPath();
         if (path != null) {
            File file = path.toFile();
            if (file != null) {
               File[] children = file.listFiles();
               if (children != null) {
                  if (children.length > 0) {
                     this.setErrorMessage(Messages.ProjectCreationPage_0);
                     return false;
                  }
               }
            }
         }
      }

      return true;

   }

}
