/*
 * Builds a wizard page that lists storage entries in an eight-column table, with four read-only
 * summary fields above it and a pair of buttons that switch between filtered and unfiltered
 * listings. Each listing comes from a new StorageData, which is both the table's content provider
 * and its input, and whose summary getters fill the text fields. Selecting a row turns the row's
 * address into a command string held in cmd. A non-empty cmd enables Next, and getNextPage passes
 * cmd to the core dump page. init must run before createControl, because every storage request is
 * built from the editor's resource.
 */
package com.ca.intertest.wizards;

import com.ca.intertest.common.Messages;
import com.ca.intertest.common.TreeObject;
import com.ca.intertest.common.decorator;
import com.ca.intertest.ui.lister.ListerEditor;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public class StorageDisplayPage extends WizardPage {
   static String cacopyright = "Copyright (c) 2016 Example Corp"; //$NON-NLS-1$
      
   // Page IDs
   private static final int PrePageID  = 1024; 
   /**
    * Button id that the double-click action passes to the MemoryWizardDialog container, so a
    * double-click acts like pressing that dialog button.
    */
   private static final int DumpID     = 1025;
   
   /** The viewer. */
   private TableViewer viewer;
   
   /**
    * Set by init and passed on to the core dump page in getNextPage together with cmd.
    */
   private ListerEditor editor;
   
   /** The resource. */
   private IResource resource;
   
   /** The double click action. */
   private Action doubleClickAction;
 
   /**
    * Key for the column data that holds each column's index, so the resize listener knows which
    * slot of width to update.
    */
   private static final String COL_WIDTH = "column_width"; //$NON-NLS-1$
   /**
    * Column widths measured in characters, one entry per table column; checkWidth multiplies each
    * by the pixel width of 'W', so with a 7-pixel 'W' the first column is 56 pixels and the last
    * is 112.
    */
   private static final int[] COLUMN_WIDTHS = new int[] {
      8, 8, 10, 8, 8, 8, 8, 16
   };
   /**
    * Pixel widths, null until checkWidth fills them; the resize listener keeps them in step with
    * the user's resizing.
    */
   private int[] width = null;


   /** local push buttons for this dialog*/
   private Button filteredPush, unfilteredPush;
   /**
    * Starts true to match the filtered button, which starts disabled; StorageData sends submessage
    * 0 when this is true and 1 when it is false.
    */
   private boolean filter = true;
   /**
    * Empty until a row is selected; canFlipToNextPage returns true only once this holds text.
    */
   private String cmd = "";
   
   private Text user24Text, user31Text, cics24Text, cics31Text;
   
   /**
    * Replaced on every request, never updated in place; the viewer's content provider and input
    * are set to the newest instance.
    */
   private StorageData storage;

	private final String CONTEXT_HELP_ID = "com.ca.intertest.storageDisplayPage";		//$NON-NLS-1$

   
   // Page Constructor
   public StorageDisplayPage(String pageName) {
      super(pageName);
   }
   
   /**
    * Must be called before createControl, since doStorageRequest builds StorageData from the
    * resource taken here.
    */
   public void init(ListerEditor editor) {
      this.editor = editor;
      this.resource = editor.getResource();
   }
   
   /**
    * Order matters: checkWidth must fill width before the columns read it, and createTopGroup must
    * create the summary fields before doStorageRequest writes to them. On this first request the
    * viewer has no content provider yet, so doStorageRequest skips its refresh and the provider
    * and input are set further down.
    */
   public void createControl(Composite parent) {        
      initializeDialogUnits(parent);

      // Initialize
      Composite dialogComposite = new Composite(parent, SWT.NONE);
      GridLayout layout = new GridLayout(1, false);
      dialogComposite.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_FILL | GridData.HORIZONTAL_ALIGN_FILL));
      dialogComposite.setLayout(layout);
      
      dialogComposite.setSize(dialogComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
      
      checkWidth(dialogComposite);
      
      createTopGroup(dialogComposite);
      
      createButtonGroup(dialogComposite);
      
      // Create the viewer
      viewer = new TableViewer(dialogComposite, 
            SWT.SINGLE | SWT.FULL_SELECTION | SWT.V_SCROLL |
            SWT.H_SCROLL | SWT.BORDER );
      
      Table table = viewer.getTable();
  		// Single and default selection both rebuild cmd from the chosen row and ask the container
  		// to update its buttons, so Next is enabled as soon as a row is picked.
  		table.addSelectionListener(new SelectionAdapter() {
  			public void widgetSelected(SelectionEvent e) {
              TableItem ti = (TableItem)e.item; 
              TreeObject to = (TreeObject)ti.getData();
              cmd = getCmd(to);
              StorageDisplayPage.this.getContainer().updateButtons();
  			}
  			
  			public void widgetDefaultSelected(SelectionEvent e) {
              TableItem ti = (TableItem)e.item; 
              TreeObject to = (TreeObject)ti.getData();
              cmd = getCmd(to);
              StorageDisplayPage.this.getContainer().updateButtons();
  			}
  		});


      // Eight titles, matching the eight entries in COLUMN_WIDTHS; the loop indexes style and
      // width with the same index, so all three arrays must stay the same length.
      String[] titles = { Messages.StorageDisplayPage_4,  Messages.StorageDisplayPage_5,  Messages.StorageDisplayPage_6,
    		  				Messages.StorageDisplayPage_7,  Messages.StorageDisplayPage_8, Messages.StorageDisplayPage_9,
    		  				Messages.StorageDisplayPage_10, Messages.StorageDisplayPage_11};
      int[] style = { SWT.LEFT | 1, SWT.LEFT, SWT.LEFT, SWT.LEFT, SWT.LEFT, 
    		  			SWT.LEFT, SWT.LEFT, SWT.LEFT };
      
      // Now create the storage columns.
      for (int ii = 0; ii < titles.length; ++ii) {
         TableViewerColumn viewerColumn =
            new TableViewerColumn(viewer, style[ii]);
         // Only the default branch exists, so every column gets a StorageColumnLabelProvider for
         // its own index.
         switch (ii) {
       
            default: {  
               viewerColumn.setLabelProvider(new StorageColumnLabelProvider(ii));
            }
         }
         viewerColumn.getColumn().setText(titles[ii]);
         viewerColumn.getColumn().setResizable(true);
         // Add custom data for persistence
         viewerColumn.getColumn().setData(COL_WIDTH, new Integer(ii));
         viewerColumn.getColumn().setMoveable(false);
         viewerColumn.getColumn().setWidth(width[ii]);
         viewerColumn.getColumn().addControlListener(
            new ControlListener()
            {
               public void controlMoved(ControlEvent e) {}
               
               // Writes the new pixel width back into width, at the index stored under COL_WIDTH.
               public void controlResized( ControlEvent e )
               {
                  TableColumn tc = (TableColumn) e.getSource();
                  if( !tc.isDisposed() ) {
                     Integer colIX =
                        (Integer) tc.getData(COL_WIDTH);
                     width[colIX.intValue()] = tc.getWidth();
                  }
               }
            }
         );
      }
      table.setHeaderVisible(true);
      table.setLinesVisible(true);
      
      // Make sure the font is the table font.
      table.setFont(JFaceResources.getTextFont());
        
        
      // Set the layout for the viewer
      GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
      table.setLayoutData(data);
      
      
      // Set the content provider
      doStorageRequest();
      
      // StorageData.getElements returns rows only when the input equals the provider itself, which
      // is why the same object is then passed to setInput.
      viewer.setContentProvider(storage);
      
      // Set the properties
      viewer.setColumnProperties(titles);
      
      // Action handlers
      makeActions();
      
      hookDoubleClickAction();
      
      // Set the input and the size...
      viewer.setInput(storage);
      
      // Uses a height of five character rows as the hint when sizing the table.
      int tableheight = convertHeightInCharsToPixels(5);
      
      table.setSize(table.computeSize(SWT.DEFAULT, 
                                      tableheight,
                                      true));
      
      dialogComposite.setSize(dialogComposite.computeSize(SWT.DEFAULT, 
                                                          SWT.DEFAULT, 
                                                          true));
      
      // Register the dialog with the help system
      PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, CONTEXT_HELP_ID);
      
      setControl(dialogComposite);
   }

   /**
    * Lays out four label and text pairs in one row of an eight-column grid. The text fields are
    * read-only and start with a single space until doStorageRequest puts in formatted sizes. For
    * example, 1572864 bytes is at least 1048576, so it is shown as 1572864 / 1048576 = "1.50 MB".
    */
   public void createTopGroup(Composite dialogComposite) {
      Group group = new Group(dialogComposite, SWT.NONE);
      group.setText(Messages.StorageDisplayPage_12);
      GridLayout gl = new GridLayout(8, false);
      group.setLayout(gl);

      GridData data = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);

      group.setLayoutData(data);

      Label user24Label = new Label(group, SWT.NONE);
      user24Label.setText(Messages.StorageDisplayPage_13);
      data = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
      user24Label.setLayoutData(data);

      user24Text = new Text(group, SWT.BORDER);
      user24Text.setText(" ");  //$NON-NLS-1$
      data = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
      data.horizontalSpan = 1;
      user24Text.setTextLimit(8);
      user24Text.setEditable(false);
      user24Text.setLayoutData(data);

      Label user31Label = new Label(group, SWT.NONE);
      user31Label.setText(Messages.StorageDisplayPage_15);
      data = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
      user31Label.setLayoutData(data);

      user31Text = new Text(group, SWT.BORDER);
      user31Text.setText(" ");  //$NON-NLS-1$
      data = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
      data.horizontalSpan = 1;
      user31Text.setTextLimit(8);
      user31Text.setEditable(false);
      user31Text.setLayoutData(data);

      Label cics24Label = new Label(group, SWT.NONE);
      cics24Label.setText(Messages.StorageDisplayPage_17);
      data = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
      cics24Label.setLayoutData(data);

      cics24Text = new Text(group, SWT.BORDER);
      cics24Text.setText(" ");  //$NON-NLS-1$
      data = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
      data.horizontalSpan = 1;
      cics24Text.setTextLimit(8);
      cics24Text.setEditable(false);
      cics24Text.setLayoutData(data);

      Label cics31Label = new Label(group, SWT.NONE);
      cics31Label.setText(Messages.StorageDisplayPage_19);
      data = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
      cics31Label.setLayoutData(data);

      cics31Text = new Text(group, SWT.BORDER);
      cics31Text.setText(" ");  //$NON-NLS-1$
      data = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
      data.horizontalSpan = 1;
      cics31Text.setTextLimit(8);
      cics31Text.setEditable(false);
      cics31Text.setLayoutData(data);
   }
   
   /**
    * At any time only the button for the mode not currently shown is enabled. A click sets filter,
    * sends a fresh request through doStorageRequest, and then swaps which button is enabled.
    */
   public void createButtonGroup(Composite dialogComposite) {
      Group group = new Group(dialogComposite, SWT.NONE);
      group.setText(Messages.StorageDisplayPage_21);
      GridLayout gl = new GridLayout(2, false);
      group.setLayout(gl);

      GridData data = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);

      group.setLayoutData(data);

      filteredPush = new Button(group, SWT.PUSH);
      data = new GridData(SWT.FILL, SWT.NONE, true, false);
      filteredPush.setLayoutData(data);
      filteredPush.setText(Messages.StorageDisplayPage_22);
      filteredPush.setEnabled(false);
      filteredPush.setToolTipText(Messages.StorageDisplayPage_23);
      filteredPush.addSelectionListener(new SelectionListener() {

         public void widgetSelected(SelectionEvent e) {
            filter = true;
            doStorageRequest();
            filteredPush.setEnabled(false);
            unfilteredPush.setEnabled(true);
         }

         public void widgetDefaultSelected(SelectionEvent e) {
         }
      });

      unfilteredPush = new Button(group, SWT.PUSH);
      data = new GridData(SWT.FILL, SWT.NONE, true, false);
      unfilteredPush.setLayoutData(data);
      unfilteredPush.setText(Messages.StorageDisplayPage_24);
      unfilteredPush.setEnabled(true);
      unfilteredPush.setToolTipText(Messages.StorageDisplayPage_25);
      unfilteredPush.addSelectionListener(new SelectionListener() {

         public void widgetSelected(SelectionEvent e) {
            filter = false;
            doStorageRequest();
            filteredPush.setEnabled(true);
            unfilteredPush.setEnabled(false);
         }

         public void widgetDefaultSelected(SelectionEvent e) {
         }
      });


   }

   /**
    * Hook double click action.
    */
   private void hookDoubleClickAction() {
      viewer.addDoubleClickListener(new IDoubleClickListener() {
         public void doubleClick(DoubleClickEvent event) {
            doubleClickAction.run();
         }
      });
   }
   
   /**
    * Make actions.
    */
   private void makeActions() {
      // A double-click builds cmd from the first selected row and then presses DumpID on the
      // container. The cast fails unless the page is hosted in a MemoryWizardDialog.
      doubleClickAction = new Action() {
         public void run() {
        	ISelection selection = viewer.getSelection();
	        Object obj = ((IStructuredSelection) selection).getFirstElement();
	        if (obj instanceof TreeObject) {
	           TreeObject treeObj = (TreeObject) obj;
	           cmd = getCmd(treeObj);
	           MemoryWizardDialog dialog = (MemoryWizardDialog)getContainer();
	           dialog.buttonPressed(DumpID);
	        }
         }
      };
   }
 
   /**
    * The StorageData constructor sends the storage request at once and fills its rows. When the
    * session is not at a breakpoint, or the request throws, it holds a single blank row instead,
    * and its summary sizes stay zero and show as "0.00 KB".
    */
   private void doStorageRequest() {
      storage = new StorageData(resource, filter);
      
      /* to refresh the newly selected storage */
      if(viewer.getContentProvider() != null) {        
         viewer.setContentProvider(storage);
         viewer.setInput(storage);
         
         Table table = viewer.getTable();
         table.setSize(table.computeSize(SWT.DEFAULT, SWT.DEFAULT));
         
         Control control = getControl();
         control.setSize(control.computeSize(SWT.DEFAULT, SWT.DEFAULT));
      }
      
      user24Text.setText(storage.getUser24());
      user31Text.setText(storage.getUser31());
      cics24Text.setText(storage.getCics24());
      cics31Text.setText(storage.getCics31());
     
   }
   
   /**
    * @return the progID
    */
   public String getProgid() {
      return decorator.getShortName(resource);
   }
   
   /**
    * Builds the command as slash-separated fields: the address, two fixed zero words, then the
    * row's "length" attribute. For example, an address string 0001A000 gives
    * "/0001A000/00000000/00000000/" followed by that attribute and a closing "/".
    */
   public String getCmd(TreeObject tobj) {
      StringBuilder cmd = new StringBuilder();
      cmd.append("/");
      cmd.append(tobj.getAddress().getAddrString());
      cmd.append("/00000000/00000000/");
      cmd.append(tobj.getAttribute("length"));
      cmd.append("/");
      return cmd.toString();
   }
   
   /**
    * Update the wizard buttons.
    */
   public void handleEvent(Event event_) {
      // Makes the wizard container ask the pages again for the state of Next and Finish.
      IWizard wiz = this.getWizard();
      wiz.getContainer().updateButtons();
   }
   
   
   /**
    * Called by the wizard when Next is pressed. It looks up the core dump page by name and hands
    * it the editor and the current cmd before returning it, so the page shown next always gets the
    * latest selection.
    */
   public IWizardPage getNextPage() {
      CoreDumpPage pg = (CoreDumpPage)getWizard().getPage(IMemoryWizard.dumppageName);
      pg.initCmd(this.editor, this.cmd, false);
      return pg;
   }
   
   /**
    * Basic LabelProvider for the storage table
    *
    */
   public class StorageColumnLabelProvider extends ColumnLabelProvider {

      /**
       * Index of the table column this provider renders, fixed at construction.
       */
      private int cellIX;

      public StorageColumnLabelProvider(int columnIndex) {
         cellIX = columnIndex;
      }
      
      public String getText(Object element) {
         if(element instanceof TreeObject) {
            TreeObject item = (TreeObject)element;
            
            switch(cellIX) {
               case 0: { 
            	   // StorageData names each row as type text, a hyphen, then the low address, so
            	   // the part before the first hyphen is the type.
            	   String[] str = item.getName().split("-");
            	   return str[0];
               }
               case 1:  {
            	   return item.getAddress().getLowString();
               }
               case 2:  {
                  // The length attribute is already hex text from StorageData; it is shown inside
                  // parentheses.
                  String buf = "(" + item.getAttribute("lth") + ")";  //$NON-NLS-1$  //$NON-NLS-2$
                  return buf;
               }
               case 3:  {
                  // The hex attribute holds 32 characters, two for each of 16 bytes, and columns 3
                  // to 6 each show one 8-character word. The blank row's 32 spaces keep these
                  // substrings within range.
                  return item.getAttribute("hex").substring(0, 8);
               }
               case 4:  {
                  return item.getAttribute("hex").substring(8, 16);
               }
               case 5:  {
                  return item.getAttribute("hex").substring(16, 24);
               }
               case 6:  {
                  return item.getAttribute("hex").substring(24, 32);
               }
               case 7:  {
            	   return item.getAttribute("chars");
               }
               case 8:  {
            	   return item.getAttribute("error");
               }
            }
         }
         // Anything other than a TreeObject, or a column index with no case, is shown as a single
         // space.
         return " ";  //$NON-NLS-1$
      }
   }
   
   /**
    * Computes pixel widths only once, from the width of 'W' in the parent's font. The GC is
    * disposed straight after measuring because it holds a native graphics resource.
    */
   private void checkWidth(Composite parent) {
      int i;
      if(width == null && parent != null) {
         GC gc = new GC(parent);
         gc.setFont(parent.getFont());
         int CHAR_WIDTH = gc.getCharWidth('W');
         gc.dispose();
         
         width = new int[COLUMN_WIDTHS.length];
         for( i = 0; i < COLUMN_WIDTHS.length; i++)
            width[i] = COLUMN_WIDTHS[i] * CHAR_WIDTH;
      }
   }   
   
   /**
    * Next is offered only after a row selection or double-click has set cmd.
    */
   public boolean canFlipToNextPage() {
      if (cmd.length()>0) {
         return true;
      }
      return false;
   }
   
   public boolean isPageComplete() {
     return super.isPageComplete();
   }
  
}
