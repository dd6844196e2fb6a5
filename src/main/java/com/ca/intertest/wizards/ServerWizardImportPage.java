package com.ca.intertest.wizards;

import com.ca.intertest.common.Logger;
import com.ca.intertest.common.Messages;
import com.ca.intertest.server.ServerList;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.XMLMemento;
import org.eclipse.ui.dialogs.WizardDataTransferPage;

/**
 * The ServerWizardImportPage class implements the "Import" portion of the server configuration file management.
 * 
 * 
 */
public class ServerWizardImportPage extends WizardDataTransferPage
{
    static String cacopyright = "Copyright © 2016 CA";

    // persistence stores
    private static final String STORE_SOURCE_NAMES_ID = "destination_names"; //$NON-NLS-1$

    /**
     * Creates a new import wizard page.
     *
     * @param pageName the name of the page
     */
    protected ServerWizardImportPage(String pageName)
    {
        super(pageName);

        setTitle(Messages.ServerWizardImportPage_0);
        setDescription(Messages.ServerWizardImportPage_1);
    }

    /**
     * Creates a new import wizard page.
     */
    protected ServerWizardImportPage()
    {
        super(Messages.ServerWizardImportPage_2);
    }

    /**
     * Called when the "Cancel" button is clicked. This method will cancel all of the processing that has taken place in the wizard.
     */
    public boolean cancel()
    {
        // Cancel still records the source path for the next opening. Returning true lets the
        // wizard close.
        saveWidgetValues();
        return true;
    }

    /**
     * Called when the "Finish" button is clicked. This method will initiate the processing of the wizard's data.
     */
    public boolean finish()
    {
        // Here source is the server property file, which the import overwrites, and importfile is
        // the file chosen by the user.
        File source = ServerList.getInstance().getPropertyFile();
        File importfile = new File(getSourceValue());
        
        try
        {
            FileReader fileReader = new FileReader(importfile);

            // Parsing the file ensures only well-formed XML is written into the property file.
            XMLMemento xml = XMLMemento.createReadRoot(fileReader);
            // Opening this writer empties the property file, so it is opened only once the import
            // file has been parsed.
            FileWriter fileWriter = new FileWriter(source);

            xml.save(fileWriter);
            saveWidgetValues();
            // The list is reloaded only after the new contents are written, then marked changed
            // and saved so the list and the file agree.
            ServerList.load();
            ServerList.getInstance().setChanged();
            ServerList.save();
            return true;
        }
        catch (Exception e)
        {
            Logger.loggit(e);
            setErrorMessage(Messages.ServerWizardImportPage_3);
        }
        return false;
    }

    /**
     * Handles widget events: opens the file browser for the browse button and updates the page completion.
     * 
     * @param event the event
     */
    public void handleEvent(Event event)
    {
        Widget source = event.widget;
        if (source == sourceBrowseButton)
        {
            handleSourceBrowseButtonPressed();
        }

        // Runs for every event so a path filled in by the browse dialog is validated at once.
        updatePageCompletion();
    }


    /**
     * (non-Javadoc)
     * 
     * @see IDialogPage#createControl(Composite)
     */
    public void createControl(Composite parent)
    {
        initializeDialogUnits(parent);

        Composite composite = new Composite(parent, SWT.NULL);
        composite.setLayout(new GridLayout());
        composite.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL));
        composite.setFont(parent.getFont());

        createSourceGroup(composite);
        createOptionsGroup(composite);

        restoreWidgetValues();
        updateWidgetEnablements();
        // Completion is computed after restore so a restored source that still exists completes
        // the page immediately.
        setPageComplete(determinePageCompletion());
        // Clears any error set by validation of an empty field, so the page opens without a
        // complaint.
        setErrorMessage(null); // should not initially have error message

        setControl(composite);
    }

    protected boolean allowNewContainerName()
    {
        return false;
    }

    /**
     * This page has no options, so no widgets are created.
     * 
     * @param parent
     *            org.eclipse.swt.widgets.Composite
     */
    protected void createOptionsGroup(Composite parent)
    {
    }

    /**
     * Creates the source specification widgets: a label, a name entry field and a browse button.
     * 
     * @param parent
     *            the parent composite
     */
    protected void createSourceGroup(Composite parent)
    {
        Font font = parent.getFont();
        // source specification group
        Composite sourceSelectionGroup = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.numColumns = 3;
        sourceSelectionGroup.setLayout(layout);
        sourceSelectionGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        sourceSelectionGroup.setFont(font);

        Label dest = new Label(sourceSelectionGroup, SWT.NONE);
        dest.setText(Messages.ServerWizardImportPage_4);
        dest.setFont(font);

        // source name entry field
        sourceNameField = new Combo(sourceSelectionGroup, SWT.SINGLE | SWT.BORDER);
        // Both typing and choosing a history entry trigger validation.
        sourceNameField.addListener(SWT.Modify, this);
        sourceNameField.addListener(SWT.Selection, this);
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        sourceNameField.setLayoutData(data);
        sourceNameField.setFont(font);

        // source browse button
        sourceBrowseButton = new Button(sourceSelectionGroup, SWT.PUSH);
        sourceBrowseButton.setText(Messages.ServerWizardImportPage_5);
        sourceBrowseButton.setLayoutData(
                new GridData(GridData.HORIZONTAL_ALIGN_FILL));

        sourceBrowseButton.addListener(SWT.Selection, this);
        sourceBrowseButton.setFont(font);
    }

    /**
     * Returns the source file name entered in the entry field.
     * 
     * @return java.lang.String
     */
    protected String getSourceValue()
    {
        return sourceNameField.getText().trim();
    }

    /**
     * Sets the value of this page's source name entry field to the passed value
     * 
     * @param value
     *            java.lang.String
     */
    protected void setSourceValue(String value)
    {
        sourceNameField.setText(value);
    }

    /**
     * Open an appropriate source browser so that the user can specify a source to import from
     */
    protected void handleSourceBrowseButtonPressed()
    {
        FileDialog dialog = new FileDialog(getContainer().getShell(), getFileDialogStyle());
        dialog.setText(Messages.ServerWizardImportPage_6);
        dialog.setFilterPath(getSourceValue());
        dialog.setFilterExtensions(new String[] { "*.xml", "*.*" });
        // Null means the dialog was cancelled, and the field keeps its value.
        String selectedFileName = dialog.open();
        if (selectedFileName != null)
        {
            setSourceValue(selectedFileName);
        }
    }
    
    protected int getFileDialogStyle()
    {
        // OPEN mode makes the dialog pick an existing file to read.
        return SWT.OPEN;
    }

    /**
     * Initializes states of the controls using values from the dialog settings
     */
    protected void restoreWidgetValues()
    {
        IDialogSettings settings = getDialogSettings();
        if (settings != null)
        {

            String[] directoryNames = settings.getArray(STORE_SOURCE_NAMES_ID);
            if (directoryNames == null)
            {
                return; // ie.- no settings stored
            }
            // source
            setSourceValue(directoryNames[0]);
            // The first stored entry is the most recent one, and it pre-fills the field. All
            // entries go into the dropdown.
            for (int i = 0; i < directoryNames.length; i++)
            {
                addSourceItem(directoryNames[i]);
            }

        }
    }
    
    /**
     * Add the passed value to the list of source items for the receiver's source combo.
     * 
     * @param value
     *            java.lang.String
     */
    protected void addSourceItem(String value)
    {
        sourceNameField.add(value);
    }

    /**
     * Writes widget values to the dialog store so that they will persist into the next invocation of this wizard page
     */
    @Override
    protected void saveWidgetValues()
    {
        super.saveWidgetValues();

        IDialogSettings settings = getDialogSettings();
        if (settings != null)
        {
            String[] directoryNames = settings.getArray(STORE_SOURCE_NAMES_ID);

            if (directoryNames == null)
            {
                directoryNames = new String[0];
            }

            // The current path moves to the front of the history without duplicates.
            directoryNames = addToHistory(directoryNames, getSourceValue());
            settings.put(STORE_SOURCE_NAMES_ID, directoryNames);
        }
    }

    /**
     * Method declared on WizardDataTransferPage
     */
    protected boolean validateSourceGroup()
    {
        if (!validSource())
        {
            setErrorMessage(getInvalidSourceMessage());
            return false;
        }

        return true;
    }
    
    private String getInvalidSourceMessage()
    {
        return Messages.ServerWizardImportPage_7;
    }
    
    protected boolean validSource()
    {
        File file = new File(getSourceValue());

        // Unlike the export destination, the import file must already exist and be a plain file.
        return file.exists() && !file.isDirectory();
    }

    // widgets

    private Button sourceBrowseButton;
    protected Combo sourceNameField;


}
