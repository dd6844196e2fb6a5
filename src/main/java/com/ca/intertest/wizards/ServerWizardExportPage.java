package com.ca.intertest.wizards;

import com.ca.intertest.common.Logger;
import com.ca.intertest.common.Messages;
import com.ca.intertest.server.ServerList;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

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
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.XMLMemento;
import org.eclipse.ui.dialogs.WizardDataTransferPage;

/**
 * The ServerWizardExportPage class implements the "Export" portion of the server configuration file management.
 * 
 * 
 */
public class ServerWizardExportPage extends WizardDataTransferPage
{
    static String cacopyright = "Copyright © 2016 CA";

    // persistence stores
    private static final String STORE_DESTINATION_NAMES_ID = "destination_names";
    /**
     * These keys name the stored values in the dialog settings. Changing either string loses
     * values saved by earlier runs.
     */
    private static final String STORE_OVERWRITE_EXISTING_FILES_ID = "ovewrite_existing";

    /**
     * Creates a new export wizard page.
     *
     * @param pageName the name of the page
     */
    public ServerWizardExportPage(String pageName)
    {
        super(pageName);

        setTitle(Messages.ServerWizardExportPage_0);
        setDescription(Messages.ServerWizardExportPage_1);
    }

    public ServerWizardExportPage()
    {
        super( Messages.ServerWizardExportPage_2);
    }

    /**
     * Called when the "Finish" button is clicked. This method will initiate the processing of the wizard's data.
     */
    public boolean finish()
    {
        // The list is saved first so that the property file read below reflects the current server
        // list.
        ServerList.save();
        File source = ServerList.getInstance().getPropertyFile();
        // If the file is still missing after saving, the page shows an error and returning false
        // keeps the wizard open.
        if (!source.exists())
        {
            setErrorMessage(Messages.ServerWizardExportPage_3);
            return false;
        }
        File exportfile = new File(getDestinationValue());
        // This may delete an existing target or create missing parent folders. On false no error
        // is set; the user simply declined to overwrite.
        if (!ensureTargetIsValid(exportfile))
        {
            return false;
        }
        
        try
        {
            FileReader fileReader = new FileReader(source);
            FileWriter fileWriter = new FileWriter(exportfile);

            // The file is parsed and rewritten rather than copied, so a source that is not
            // well-formed XML fails with WorkbenchException. The writer is already open at this
            // point, so the destination has been created or emptied by then.
            XMLMemento xml = XMLMemento.createReadRoot(fileReader);

            xml.save(fileWriter);
            // History and checkbox state are stored only after a successful export.
            saveWidgetValues();
            return true;
        }
        catch (FileNotFoundException e)
        {
            Logger.loggit(e);
        }
        catch (WorkbenchException e)
        {
            Logger.loggit(e);
        }
        catch (IOException e)
        {
            Logger.loggit(e);
        }

        // Reached after any of the three failures. The cause is logged and the page stays open.
        setErrorMessage(Messages.ServerWizardExportPage_4);
        return false;
    }

    /**
     * Called when the "Cancel" button is clicked. This method will cancel all of the processing that has taken place in the wizard.
     */
    public boolean cancel()
    {
        // Cancel still records the destination and checkbox so they are offered next time.
        // Returning true lets the wizard close.
        saveWidgetValues();
        return true;
    }

    /**
     * Checks to ensure that the certain constraints have been satisfied before returning successfully.
     * 
     * @return false if the destination exists, overwrite is not set and the user declines to replace it, else true
     */
    private boolean ensureTargetIsValid(File file)
    {
        String msgtext = Messages.ServerWizardExportPage_5;

        // An existing target is deleted without asking when overwrite is checked; otherwise the
        // user must confirm.
        if (file.exists())
        {
            if (!getOverwriteExisting())
            {
                // ServerWizardExportPage_5 takes one placeholder, the absolute path of the target.
                String msg = String.format(msgtext, file.getAbsolutePath());
                if (!queryYesNoQuestion(msg))
                {
                    return false;
                }
            }
            file.delete();
        }
        else if (!file.isDirectory())
        {
            File parent = file.getParentFile();
            if (parent != null)
            {
                // The result of mkdirs is not checked. A failure shows up later as
                // FileNotFoundException when the writer opens.
                file.getParentFile().mkdirs();
            }
        }
        return true;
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

        createDestinationGroup(composite);
        createOptionsGroup(composite);

        // This must follow widget creation because it writes to the checkbox and combo. Completion
        // is computed afterwards so a restored destination can complete the page at once.
        restoreWidgetValues();
        updateWidgetEnablements();
        setPageComplete(determinePageCompletion());
        // Validation may have set an error for an empty field, so it is cleared to open the page
        // without a complaint.
        setErrorMessage(null); // should not initially have error message

        setControl(composite);
    }

    protected boolean allowNewContainerName()
    {
        return false;
    }

    /**
     * Create the options specification widgets.
     * 
     * @param parent
     *            org.eclipse.swt.widgets.Composite
     */
    protected void createOptionsGroup(Composite parent)
    {
        Font font = parent.getFont();
        // options group
        Composite optionsGroup = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.marginHeight = 0;
        optionsGroup.setLayout(layout);
        optionsGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        optionsGroup.setFont(font);

        // overwrite... checkbox
        overwriteExistingFilesCheckbox = new Button(optionsGroup, SWT.CHECK | SWT.LEFT);
        overwriteExistingFilesCheckbox.setText(Messages.ServerWizardExportPage_9);
        overwriteExistingFilesCheckbox.setFont(font);
    }

    /**
     * Creates the destination specification widgets: a label, a name entry field and a browse button.
     * 
     * @param parent
     *            the parent composite
     */
    protected void createDestinationGroup(Composite parent)
    {
        Font font = parent.getFont();
        // destination specification group
        Composite destinationSelectionGroup = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        // Three columns hold the label, combo and browse button in one row.
        layout.numColumns = 3;
        destinationSelectionGroup.setLayout(layout);
        destinationSelectionGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        destinationSelectionGroup.setFont(font);

        Label dest = new Label(destinationSelectionGroup, SWT.NONE);
        dest.setText(Messages.ServerWizardExportPage_6);
        dest.setFont(font);

        // destination name entry field
        destinationNameField = new Combo(destinationSelectionGroup, SWT.SINGLE | SWT.BORDER);
        // Typing fires Modify and choosing a history entry fires Selection; both re-evaluate page
        // completion.
        destinationNameField.addListener(SWT.Modify, this);
        destinationNameField.addListener(SWT.Selection, this);
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        destinationNameField.setLayoutData(data);
        destinationNameField.setFont(font);

        // destination browse button
        destinationBrowseButton = new Button(destinationSelectionGroup, SWT.PUSH);
        destinationBrowseButton.setText(Messages.ServerWizardExportPage_7);
        destinationBrowseButton.setLayoutData(
                new GridData(GridData.HORIZONTAL_ALIGN_FILL));

        destinationBrowseButton.addListener(SWT.Selection, this);
        destinationBrowseButton.setFont(font);
    }

    /**
     * Handles widget events: opens the file browser for the browse button and updates the page completion.
     * 
     * @param event
     *            the event
     */
    public void handleEvent(Event event)
    {
        Widget source = event.widget;
        if (source == destinationBrowseButton)
        {
            handleDestinationBrowseButtonPressed();
        }

        // Runs for every event. A chosen file set by the browse dialog also fires Modify on the
        // combo.
        updatePageCompletion();
    }

    /**
     * Returns the destination file name entered in the entry field.
     * 
     * @return java.lang.String
     */
    protected String getDestinationValue()
    {
        // The value is trimmed so surrounding spaces never become part of the file name, and blank
        // input counts as empty.
        return destinationNameField.getText().trim();
    }

    /**
     * Sets the value of this page's destination name entry field to the passed value
     * 
     * @param value
     *            java.lang.String
     */
    protected void setDestinationValue(String value)
    {
        destinationNameField.setText(value);
    }

    /**
     * Open an appropriate destination browser so that the user can specify a file to export to
     */
    protected void handleDestinationBrowseButtonPressed()
    {
        FileDialog dialog = new FileDialog(getContainer().getShell(), getFileDialogStyle());
        dialog.setText(Messages.ServerWizardExportPage_8);
        dialog.setFilterPath(getDestinationValue());
        dialog.setFilterExtensions(new String[] { "*.xml", "*.*" });
        // Null means the user cancelled, and the field is then left unchanged.
        String selectedFileName = dialog.open();
        if (selectedFileName != null)
        {
            setDestinationValue(selectedFileName);
        }
    }
    
    protected int getFileDialogStyle()
    {
        return SWT.SAVE;
    }

    /**
     * Initializes states of the controls using values from the dialog settings
     */
    protected void restoreWidgetValues()
    {
        IDialogSettings settings = getDialogSettings();
        if (settings != null)
        {
            // A missing key reads as false, so the checkbox starts cleared on first use.
            overwriteExistingFilesCheckbox.setSelection(settings.getBoolean(STORE_OVERWRITE_EXISTING_FILES_ID));

            String[] directoryNames = settings.getArray(STORE_DESTINATION_NAMES_ID);
            if (directoryNames == null)
            {
                return; // ie.- no settings stored
            }
            // destination
            setDestinationValue(directoryNames[0]);
            // The first stored entry is the most recent one, and it pre-fills the field. Every
            // entry, including that one, is added to the dropdown.
            for (int i = 0; i < directoryNames.length; i++)
            {
                addDestinationItem(directoryNames[i]);
            }

        }
    }
    
    /**
     * Add the passed value to the list of destination items for the receiver's destination combo.
     * 
     * @param value
     *            java.lang.String
     */
    protected void addDestinationItem(String value)
    {
        destinationNameField.add(value);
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
            String[] directoryNames = settings.getArray(STORE_DESTINATION_NAMES_ID);

            if (directoryNames == null)
            {
                directoryNames = new String[0];
            }

            // addToHistory puts the current value first and removes an earlier copy of it.
            directoryNames = addToHistory(directoryNames, getDestinationValue());

            settings.put(STORE_DESTINATION_NAMES_ID, directoryNames);
            // Stored next to the history so the next restore sets the checkbox again.
            settings.put(STORE_OVERWRITE_EXISTING_FILES_ID, overwriteExistingFilesCheckbox.getSelection());
        }
    }

    /* (non-Javadoc)
     * Method declared on WizardDataTransferPage
     */
    protected boolean validateDestinationGroup()
    {
        // Called from the inherited completion check. Setting the message here is what shows the
        // user why Finish is disabled.
        if (!validDestination())
        {
            setErrorMessage(getInvalidDestinationMessage());
            return false;
        }
        return true;
    }
    private String getInvalidDestinationMessage()
    {
        return Messages.ServerWizardExportPage_10;
    }
    
    protected boolean validDestination()
    {
        File file = new File(getDestinationValue());

        // An empty path or an existing directory is rejected. An existing file is accepted here
        // because overwriting is decided at finish.
        return file.getPath().length() > 0 && !file.isDirectory();
    }
    private boolean getOverwriteExisting()
    {
        return overwriteExistingFilesCheckbox.getSelection();
    }
    
    // widgets

    
    protected Combo destinationNameField;
    private Button destinationBrowseButton;
    private Button overwriteExistingFilesCheckbox;


}
