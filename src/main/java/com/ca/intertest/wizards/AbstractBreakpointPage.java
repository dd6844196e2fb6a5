package com.ca.intertest.wizards;

import com.ca.intertest.attributes.Attribute;
import com.ca.intertest.common.IConstants;
import com.ca.intertest.common.Messages;
import com.ca.intertest.common.TextUtil;
import com.ca.intertest.common.TreeObject;
import com.ca.intertest.common.verifyDigit;
import com.ca.intertest.tools.BreakpointMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * Base page for all breakpoint wizards. All breakpoint wizard pages inherit from this class.
 */
public abstract class AbstractBreakpointPage extends WizardPage implements IBreakpointPage {
    /** Not used */
    static String cacopyright = "Copyright \u00a9 2016 Example Vendor"; //$NON-NLS-1$
    /** Cobol constants */
    protected static final String[] constants = IConstants.COBOL_CONSTANTS;
    /** CICS core keywords */
    protected static final String[] keywords = IConstants.CICS_CBP_COREKEYWORDS;
    /** Literals */
    protected static final String[] literals = IConstants.LITERALS;
    /** Cobol operators */
    protected static final String[] operators = IConstants.OPERATOR_TEXTS;
    /** CICS register names */
    protected static final String[] registers = IConstants.CICS_CBP_REGISTERS;

    private static final String TITLE_FORMAT = Messages.AbstractBreakpointPage_0;
    private static final String TITLE_FORMAT_LINE = TITLE_FORMAT +
    		Messages.AbstractBreakpointPage_1;

    /** The breakpoint attributes, as a map */
    protected Map<String, Object> attributes;

    // drop monitoring
    protected Button checkDropMonitor = null;

    /** "Stop after" checkbox */
    protected Button chkStopAfter = null;

    // whether to make a new BP
    protected Button checkNewBP = null;

    /** Marker type */
    protected String mrkrType;

    /** Group holding one radio button per breakpoint page */
    protected Group radiobuttons;

    /** Skip text field */
    protected Text textSkip = null;

    /** The currently active button */
    protected Button thisbutton = null;

    /** The wizard containing the page */
    protected AbstractBreakpointWizard wizard;

    /** The Wizard Dialog within which the wizard is contained */
    protected WizardDialog wizarddialog;

    /** Key for the saved combo selection index */
    protected static final String SAVED_IX = Messages.AbstractBreakpointPage_2;
    /** Key for the saved combo items */
    protected static final String SAVED_ARRAY = Messages.AbstractBreakpointPage_3;
    /** Key for the saved combo input text */
    protected static final String SAVED_STRING = Messages.AbstractBreakpointPage_4;
    /** Key for whether uppercase is used */
    protected static final String SAVED_UPPERCASE = Messages.AbstractBreakpointPage_5;
    /** Combo style: border with scroll bars */
    protected static final int COMBO_STYLE = SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL;

    /**
     * Constructor for a breakpoint wizard page.
     * Calls the other constructor to set the page title.
     */
    protected AbstractBreakpointPage(AbstractBreakpointWizard wizard, String pageName, String mrkrType) {
        // The constructor passes three format arguments: page name, debug file name and statement
        // number. TITLE_FORMAT_LINE appends to TITLE_FORMAT, so a global wizard uses the shorter
        // format and leaves the statement number unused.
        this(pageName, String.format(wizard.isGlobal() ? TITLE_FORMAT : TITLE_FORMAT_LINE,
                pageName, wizard.getDebugfile().getName(), wizard.getStmtNumber()), null);
        // The wizard field is assigned only after the delegated constructor returns. Nothing in
        // that constructor chain may call an overridable method that reads wizard or attributes,
        // because both are still null there.
        this.wizard = wizard;
        // Both the page and the wizard start out sharing the wizard's attribute map. setAttributes
        // can later replace the page's reference, while getLocation always reads the wizard's map.
        this.attributes = wizard.getAttributes();
    }

    /**
     * Constructor, all parameters passed to super class.
     *
     * @param pageName
     * @param title
     * @param titleImage
     */
    private AbstractBreakpointPage(String pageName, String title, ImageDescriptor titleImage) {
        super(pageName, title, titleImage);
    }

    /*
      * (non-Javadoc)
      * @see org.eclipse.jface.wizard.WizardPage#canFlipToNextPage()
      */
    @Override
    public boolean canFlipToNextPage() {
        return true;
    }

    // WizardPage methods
    /**
     * Create the wizard's control
     *
     */
    public void createControl(Composite parent) {
        Composite composite = new Composite(parent,SWT.NONE);
        GridLayout layout = new GridLayout(1,false);
        composite.setLayout(layout);

        // Radio Tool buttons go here
        radiobuttons = new Group(composite,SWT.NONE);
        // Each page gets one grid column, so all the radio buttons sit in a single row.
        layout = new GridLayout(wizard.getBreakpointpages().length,false);
        radiobuttons.setLayout(layout);
        radiobuttons.setText(Messages.AbstractBreakpointPage_7);
        // Every page builds its own full set of radio buttons, one per wizard page, and each
        // button's data holds the page it stands for. The button for this page is kept in
        // thisbutton.
        for (AbstractBreakpointPage item : wizard.getBreakpointpages()) {
            Button radio = new Button(radiobuttons,SWT.RADIO);
            radio.setText(item.getName());
            if (this == item) {
                radio.setSelection(this == item);
                thisbutton = radio;
            } else {
                radio.setSelection(false);
            }
            radio.setData(item);
            radio.addSelectionListener(new SelectionListener() {
                public void widgetDefaultSelected(SelectionEvent e) {
                }

                // Make sure we show the correct page
                public void widgetSelected(SelectionEvent e) {
                    Button button = (Button) e.getSource();
                    if (button.getSelection()) {
                        AbstractBreakpointPage newpage = (AbstractBreakpointPage) button.getData();
                        // Selecting this page's own button does nothing. Without this check,
                        // notifyButton(thisbutton) in createControl and setVisible would call
                        // showPage on the page that is already showing.
                        if (newpage != AbstractBreakpointPage.this) {
                            // This is a local variable that shadows the wizarddialog field. The
                            // field itself is never assigned here.
                            WizardDialog wizarddialog = (WizardDialog)
                                    AbstractBreakpointPage.this.getContainer();
                            wizarddialog.showPage(newpage);
                        }
                    }
                }
            });
        }

        Composite options = new Composite(composite, SWT.NONE);
        layout = new GridLayout(1,false);
        options.setLayout(layout);
        // Subclass options are added before the fixed options, so they appear above the stop
        // after, skip and drop monitoring group.
        setOptions(options);
        setFixedOptions(options);
        PlatformUI.getWorkbench().getHelpSystem().setHelp(parent,CONTEXT_HELP_ID);
        setControl(composite);

        // This is done AFTER the setControl because the handlers require the
        // controls to exist
        notifyButton(thisbutton);
    }

    /**
     * Send a selection notification to the button's listeners.
     *
     * @param button
     */
    protected void notifyButton(Button button) {
        Event event = new Event();
        event.widget = button;
        button.notifyListeners(SWT.Selection, event);
    }

    /**
     * Return the page name. Each page must supply this.
     *
     * @return page name
     */
    public abstract String getName();

    /*
      * (non-Javadoc)
      * @see org.eclipse.jface.wizard.IWizardPage#isPageComplete()
      */
    @Override
    public boolean isPageComplete() {
        // Pages without a skip field, which is every page except UnconditionalBreakpointPage, are
        // always complete.
        if (textSkip == null) {
            return true;
        }
        String string = textSkip.getText();
        // An empty skip field is accepted. performBaseFinish treats it as 0.
        if (string.length() > 0) {
            try {
                // The skip field accepts digits only and has an 8 character limit, so parseInt
                // fails here only on input that the verify listener did not stop.
                Integer.parseInt(string);
            } catch (NumberFormatException e) {
                setErrorMessage(Messages.AbstractBreakpointPage_8);
                return false;
            }
        }
        showLocation();
        setErrorMessage(null);
        return true;
    }

    /**
     * Performs page-specific processing on finish.
     *
     * @return BreakpointMessage to be processed after creating the breakpoint
     */
    public abstract BreakpointMessage performFinish();

    /**
     * setVisible indicates we are on this page.
     *
     */
    @Override
    public void setVisible(boolean visible) {
        // if visibility is set before page control is created, do notify when it is
        if (visible && (thisbutton != null)) {
            // Saved attribute values are loaded into the controls each time the page becomes
            // visible. This happens before the button notification, so the selection handlers see
            // the loaded values.
            preLoadOptions();
            for (Control item : radiobuttons.getChildren()) {
                if (item instanceof Button) {
                    ((Button) item).setSelection(item == thisbutton);
                    // This call sits inside the loop, so thisbutton is notified once for every
                    // button child. For example, with three pages the handlers run three times.
                    notifyButton(thisbutton);
                }
            }
        }
        super.setVisible(visible);
        showLocation();
    }

    /**
     * Show the source location in the title, just under the page title. For a Global TBP,
     * disregard. The title is set when the wizard is invoked.
     */
    protected void showLocation() {
        // For a global wizard the location is not shown; the title set in the constructor already
        // covers it.
        if (!wizard.isGlobal()) {
            this.setDescription(getLocation());
        }
    }

    /**
     * Add the Constants to the list of items
     *
     * @param items ArrayList<String>
     */
    protected void addConstants(ArrayList<String> items) {
        for (String item : constants) {
            items.add(item);
        }
    }

    /**
     * Add the CICS Core keywords to the list of items
     *
     * @param items ArrayList<String>
     */
    protected void addCoreKeywords(ArrayList<String> items) {
        for (String item : keywords) {
            items.add(item);
        }
    }

    /**
     * Add the literals to the list of items
     *
     * @param items ArrayList<String>
     */
    protected void addLiterals(ArrayList<String> items) {
        for (String item : literals) {
            items.add(item);
        }
    }

    /**
     * Add the Register names to the list of items
     *
     * @param items ArrayList<String>
     */
    protected void addRegisters(ArrayList<String> items) {
        for (String item : registers) {
            items.add(item);
        }
    }

    /**
     * Append the variables and sort the list
     *
     * @param items ArrayList<String>
     */
    protected void addSortedVariables(ArrayList<String> items) {
        // The list is sorted after the variables are added, so anything already in it is sorted
        // together with them. getRightItems relies on this for its leading entry.
        items.addAll(wizard.getVariableNames());
        // This is a natural String sort, so it is case-sensitive and uppercase letters sort before
        // lowercase ones.
        Collections.sort(items);
    }

    /**
     * Get the sorted variable names for the selected program
     */
    protected String[] getSortedVariables() {
        ArrayList<String> itemsList = new ArrayList<>();
        addSortedVariables(itemsList);
        return itemsList.toArray(new String[itemsList.size()]);
    }

    /**
     * Get the items for the left combo. Items are added in the following order:
     *
     *   1. Variables (sorted)
     *   2. CICS Core Keywords 					(CICS Only)
     *   3. CICS Register names                     (CICS Only)
     *
     * @return String[] list of items
     */
    protected String[] getLeftItems() {
        ArrayList<String> itemsList = new ArrayList<>();
        addSortedVariables(itemsList);
        // Keywords and registers are added after the sort, so they stay unsorted at the end in
        // their fixed order.
        if (wizard.isCICS()) {
            addCoreKeywords(itemsList);
            addRegisters(itemsList);
        }
        return itemsList.toArray(new String[itemsList.size()]);
    }

    /**
     * Return the statement number and source line as location text.
     */
    protected String getLocation() {
        Map<String, Object> attributes = wizard.getAttributes();
        String format = Messages.AbstractBreakpointPage_10;
        String stmt = (String) attributes.get("source"); //$NON-NLS-1$
        // A missing source entry is stored back into the wizard's map as an empty string. Later
        // readers such as getMarkerMessage and matchItem then find a value instead of null.
        if (stmt == null) {
            stmt = ""; //$NON-NLS-1$
            attributes.put("source",stmt); //$NON-NLS-1$
        }
        return String.format(format,wizard.getStmtNumber(),stmt);
    }

    /**
     * Return the marker message
     */
    protected String getMarkerMessage(String type) {
        StringBuilder msg = new StringBuilder(type + ": "); //$NON-NLS-1$
        msg.append(wizard.getDebugfile().getName());

        // add statement number if present
        Object stmnt = attributes.get("stmtNumber"); //$NON-NLS-1$
        if (stmnt != null) {
            // The label is built with string concatenation, for example "UBP: PROG1 [Statement:
            // 42] - MOVE A TO B". If the source entry is missing, "null" is appended.
            msg.append(" [Statement: "+attributes.get("stmtNumber").toString()+"]");    //$NON-NLS-1$ //$NON-NLS-2$
        }
        // append the source code
        msg.append(" - "+attributes.get("source")); //$NON-NLS-1$ //$NON-NLS-2$

        // The composed message is also stored in the page's attribute map under "message".
        attributes.put("message",msg.toString()); //$NON-NLS-1$

        return msg.toString();
    }

    /**
     * Get the items for the right combo. Items are added in the following order:
     *
     *   COBOL:
     *   1. Leading default entry
     *   2. Variables (sorted together with the entry above)
     *   3. COBOL Constants
     *   4. Hex literal placeholder
     *
     *   CICS:
     *   1. All literals
     *   2. All Core keywords
     *   3. Register names
     * @return String[] list
     */
    protected String[] getRightItems() {
        ArrayList<String> itemsList = new ArrayList<>();
        if (!wizard.isCICS()) {
            // The list was just created, so it is always empty here. The default entry is always
            // added and then sorted along with the variables, which means it may not stay first.
            if (itemsList.isEmpty()) {
                itemsList.add(Messages.AbstractBreakpointPage_16);
            }
            addSortedVariables(itemsList);
            for (String item : IConstants.COBOL_CONSTANTS) {
                itemsList.add(item);
            }
            itemsList.add("X'hex'"); //$NON-NLS-1$
        } else {
            // CICS
            addLiterals(itemsList);
            addCoreKeywords(itemsList);
            addRegisters(itemsList);
        }
        String[] items = new String[itemsList.size()];
        itemsList.toArray(items);
        return items;
    }

    /**
     * Return index of passed entry. Check if entry exists by index and by
     * uppercase
     *
     * @param combo Combo control being checked
     * @param variable CharVar or IntVar whose presence is being checked in the combo
     * @return int index of variable, -1 means not present
     */
    protected int getSelectionIndex(Combo combo, String variable) {
        String upper = null;
        // First check exact case
        int ix = -1;
        if (variable == null) {
            return ix;
        }
        ix = combo.indexOf(variable);
        if (ix >= 0) {
            return ix;
        }
        // Now convert to uppercase, which is how many items in a source listing appear
        upper = variable.toUpperCase();
        ix = combo.indexOf(upper);
        // If neither form is found, the combo text is set to the original, unconverted variable
        // and -1 is returned. This lets the caller keep the free text.
        if (ix < 0) {
            // Set a text value
            combo.setText(variable);
        }
        return ix;
    }

    /**
     * Match one of the line items. It may possibly have a different case. That's ok.
     *
     * @param items
     * @return index of the matching item, 0 if none
     */
     protected int matchItem(String[] items) {
        int ix = 0;
        String var = null;
        String source = (String) attributes.get("source");  //$NON-NLS-1$
        if (source == null) {
            return ix;
        }
        // find out if the source line contains a variable
        String[] parts = source.split("[\\s.]");            //$NON-NLS-1$
        List<String> names = wizard.getVariableNames();
        String upperCase = null;
        for (String part: parts) {
            upperCase = part.toUpperCase();
            // Variable names are compared in uppercase. The first source token that matches a
            // variable name wins.
            if (names.contains(upperCase)) {
                var = part;
                break;
            }
        }
        if (var != null) {
             // point to the variable
            for (int i=0; i<items.length; i++) {
                // upperCase still holds the uppercase form of the matched token. An item matches
                // when it is a suffix of that token, so a short item can match a longer name. If
                // nothing matches, the result stays at 0.
                if (upperCase.endsWith(items[i])) {
                    ix = i;
                    break;
                }
            }
        }
        return ix;
    }

    /**
     * Set items not variable upon the options pane <br> <ul> <li>stop after</li>
     * <li>skip count</li> <li>drop-monitoring</li> </ul>
     *
     * @param options Composite on which to place the components
     */
    protected void setFixedOptions(Composite options) {
        GridData gridData = new GridData(SWT.NONE, SWT.NONE, false, false);
        gridData.verticalAlignment = SWT.CENTER;
        Group optGroup = new Group(options, SWT.NONE);
        optGroup.setLayoutData(gridData);
        optGroup.setLayout(new GridLayout(3, false));
        optGroup.setText(Messages.AbstractBreakpointPage_18);
        chkStopAfter = new Button(optGroup, SWT.CHECK);
        gridData = new GridData(SWT.NONE, SWT.NONE, false, false);
        gridData.verticalAlignment = SWT.CENTER;
        chkStopAfter.setLayoutData(gridData);
        chkStopAfter.setSelection(false);
        chkStopAfter.setText(Messages.AbstractBreakpointPage_19);

        // skip count
        if (this instanceof UnconditionalBreakpointPage) {
            Label labelSkip = new Label(optGroup, SWT.NONE);
            gridData = new GridData(SWT.NONE, SWT.NONE, false, false);
            gridData.verticalAlignment = SWT.CENTER;
            gridData.horizontalAlignment = SWT.END;
             labelSkip.setLayoutData(gridData);
            labelSkip.setText(Messages.AbstractBreakpointPage_20);
            textSkip = new Text(optGroup, SWT.BORDER);
            gridData = new GridData(SWT.NONE, SWT.NONE, false, false);
            gridData.horizontalAlignment = SWT.END;
            gridData.verticalAlignment = SWT.CENTER;
            textSkip.setLayoutData(gridData);
            // The 8 digit limit keeps the value within int range, which protects the later
            // parseInt and decode calls. The verify listener is used with digits only.
            textSkip.setTextLimit(8);
            textSkip.setText("0"); //$NON-NLS-1$
            textSkip.addVerifyListener(new verifyDigit(false));
            TextUtil.setWidth(textSkip,4,4);
        }

        if (wizard.isCICS()) {
            // Drop monitoring is offered only on CICS pages that are neither paragraph nor
            // unconditional pages. getDropMonitoring dereferences checkDropMonitor without a null
            // check, so callers must stay on pages that create it.
            if ( !(this instanceof ParagraphsBreakpointPage) ) {
                if (!(this instanceof UnconditionalBreakpointPage)) {
                    checkDropMonitor = new Button(optGroup, SWT.CHECK);
                    checkDropMonitor.setLayoutData(new GridData(SWT.FILL,
                            SWT.NONE, false, false));
                    checkDropMonitor.setSelection(false);
                    checkDropMonitor.setText(Messages.AbstractBreakpointPage_22);
                    gridData = new GridData(SWT.NONE,SWT.NONE, false, false);
                    gridData.horizontalSpan = 3;
                    checkDropMonitor.setLayoutData(gridData);
                }
            }
            // offer a new breakpoint only when a breakpoint already exists for this statement
            if (wizard instanceof CICSLineBreakpointWizard) {
                boolean showNewBP = false;
                // check if a BP already exists
                boolean cbpExists = ((CICSLineBreakpointWizard) wizard).isCbpExists();
                boolean ubpExists = ((CICSLineBreakpointWizard) wizard).isUbpExists();
                // A conditional page offers the new-breakpoint box when either kind of breakpoint
                // exists. Any other page offers it only when a conditional breakpoint exists and
                // no unconditional one does.
                if (this instanceof ConditionalBreakpointPage) {
                    if (cbpExists || ubpExists) {
                        showNewBP = true;
                    }
                } else {    // UBP
                    if (ubpExists) {
                        showNewBP = false;
                    } else {
                        if (cbpExists) {
                            showNewBP = !ubpExists;
                        }
                    }
                }
                if (showNewBP) {
                    checkNewBP = new Button(optGroup, SWT.CHECK);
                    checkNewBP.setLayoutData(new GridData(SWT.FILL, SWT.NONE, false, false));
                    checkNewBP.setText(Messages.AbstractBreakpointPage_23);
                    checkNewBP.setSelection(false);
                }
            }
        }
    }

    /**
     * Sets options that are breakpoint type specific
     *
     */
    protected abstract void setOptions(Composite options);

    // IBreakpointPage method

    @Override
    public boolean canFinish() {
        return isPageComplete();
    }

    /**
     * Return whether the breakpoint is drop-monitor
     */
    public boolean getDropMonitoring() {
        return checkDropMonitor.getSelection();
    }

    /**
     * Return number of passes to skip before starting
     */
    public Integer getSkipCount() {
        if (textSkip == null) {
            return 0;
        }
        try {
            // decode also accepts hex and octal prefixes, but the digit-only field makes its
            // result equal to parseInt here. Leading zeros are the exception: decode reads "010"
            // as octal 8, while performBaseFinish stores 10 for the same text.
            return Integer.decode(textSkip.getText());
        } catch (NumberFormatException e) {
            return new Integer(0);
        }
    }

    /**
     * Return whether the breakpoint is stop after
     */
    public boolean getStopAfter() {
        return chkStopAfter.getSelection();
    }

    /**
     * Put the created attributes where the wizard can access it.
     */
    public void setAttributes(Map<String, Object> attributes) {
        this.attributes = attributes;
    }

    /**
     * From the specified Control, retrieve the combo data and set the Combo with it.
     * The data was saved when the control was deselected. This data is the array of
     * names being displayed, the last index, and, if the index was -1, the user input string.
     *
     * @param e SelectionEvent making the call.
     * @param varCombo Variable Combo box to be updated.
     */
    protected void setComboData(SelectionEvent e, Combo varCombo) {
        Button button = (Button) e.getSource();
        // Button is being selected - restore the settings
        if (button.getSelection()) {
            varCombo.setItems((String[]) button.getData(SAVED_ARRAY));
            try {
                // The saved index comes back as an Integer. A button whose state was never saved
                // has null data, and unboxing that throws NullPointerException, not the
                // NumberFormatException caught here.
                int ix = (Integer) button.getData(SAVED_IX);
                if (ix < 0) {
                    // need to reset the text
                    String result = (String) button.getData(SAVED_STRING);
                    // if the select returned -1, then the value isn't in the list
                    varCombo.setText(result);
                }
                // After the free text is restored, select(-1) leaves the selection unchanged, so
                // the restored text stays visible.
                varCombo.select(ix);
            } catch (NumberFormatException e1) {
                varCombo.select(0);
            }
        } else {
            // save data from current control
            int ix = varCombo.getSelectionIndex();
            if (ix < 0) {
                // not found; use as is - saved data is used to fix the combo
                String result = varCombo.getText();
                // SAVED_UPPERCASE must be set on the button before the first deselection. Unboxing
                // a missing value throws.
                if ((Boolean) button.getData(SAVED_UPPERCASE)) {
                    result = result.toUpperCase();
                }
                // Look again with the uppercase text
                ix = varCombo.indexOf(result);
                if (ix >= 0) {
                    varCombo.select(ix);
                }
                button.setData(SAVED_STRING,result);
            }
            button.setData(SAVED_IX,new Integer(ix));
        }
    }

    /**
     * Prepare attributes for editing, generally by preloading the values in the model.
     */
    public abstract void preLoad();

    /**
     * Preload the stop after, skip count and drop monitoring fields
     */
    public void preLoadOptions() {
        // stop_after must be present. toString throws on a missing value, and the value may be a
        // Boolean or a String.
        boolean stop = Boolean.parseBoolean(attributes.get("stop_after").toString()); //$NON-NLS-1$
        chkStopAfter.setSelection(stop);
        Integer skip = (Integer)attributes.get("skip_count"); //$NON-NLS-1$
        if ( (skip != null) && (textSkip != null) ) {
            textSkip.setText(skip.toString());
        }
        if (wizard.isCICS() && (checkDropMonitor != null) ) {
            Boolean drop = (Boolean) attributes.get("drop_monitoring"); //$NON-NLS-1$
            if ((drop != null) && (checkDropMonitor != null)) {
                checkDropMonitor.setSelection(drop);
            } else {
                checkDropMonitor.setSelection(false);
            }
        }
    }

    /**
     * Get the Tree list that was created when the file Outline was created.
     * The simple var name is passed as a parameter, returning an ArrayList
     * of TreeObjects. Normally, only the first object in the array is needed.
     * If the name is not found as is, it is looked up again in uppercase;
     * null is returned if both lookups fail.
     *
     * @param variable simple name for which the array is returned.
     * @return ArrayList<TreeObject>
     */
    protected ArrayList<TreeObject> getTreeList(String variable) {
        HashMap<String, ArrayList<TreeObject>> map =
                wizard.getEditor().getOutline().getNames();
        // Names are looked up as typed first, then in uppercase. This follows the same order as
        // getSelectionIndex.
        ArrayList<TreeObject> treeList = map.get(variable);      // try as is
        if (treeList == null) {
            variable = variable.toUpperCase();
            treeList = map.get(variable);
        }
        return treeList;
    }

    /**
     * Get the variable length, using TreeList only. It is located in the first
     * element (entry) of the ArrayList obtained from the outline names.
     * Returns 0 if the variable is not found.
     *
     * @param variable String name of the variable
     * @return int length of the value
     */
    protected Integer getVariableLength(String variable) {
        ArrayList<TreeObject> treeList = getTreeList(variable);
        if (treeList == null) {
            return 0;
        }
        // start with varName, 1st entry
        TreeObject to = treeList.get(0);
        // Only the first tree entry for the name supplies the length. An empty list would throw
        // here.
        return (Integer)Attribute.getValue("length",to);
    }

    /**
     * Tell whether the supplied string is a constant or a variable. The set
     * of possible constants are in a fixed list. Since this set does not change,
     * simply perform a direct test (equals).
     *
     * @param constant String value tested
     * @return boolean true if constant, false if not
     */
    protected boolean isConstant(String constant) {
        for (String item : constants) {
            if (item.equals(constant)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Performs base class processing on finish: sets the stop after,
     * skip count and drop-monitoring attributes.
     */
    public void performBaseFinish() {
        if (chkStopAfter != null) {
            attributes.put("stop_after",chkStopAfter.getSelection()); //$NON-NLS-1$
        } else {
            // When there is no checkbox, false is stored so the attribute is always present for
            // preLoadOptions.
            attributes.put("stop_after",false);    // default
        }
        String skip = null;
        if (textSkip != null) {
            skip = textSkip.getText();
            if ( (skip == null) || (skip.length() <= 0) ) {
                skip = "0"; //$NON-NLS-1$
            }
        } else {    // if there's no skip text field, set skip to '0'
            skip = "0"; //$NON-NLS-1$
        }
        // skip_count is always written, with 0 used for a blank or absent field. drop_monitoring
        // is written only on CICS pages that have the checkbox.
        attributes.put("skip_count",Integer.parseInt(skip)); //$NON-NLS-1$
        if (wizard.isCICS() && (checkDropMonitor != null)) {
            attributes.put("drop_monitoring",checkDropMonitor.getSelection()); //$NON-NLS-1$
        }
    }

    /**
     * Get Array list index of matching item - default is 0
     */
    protected int getArrayIndex(String[] items, String var) {
        int ix = 0;
        for (int i=0; i<items.length; i++) {
            // An exact, case-sensitive match is required. If nothing matches, the index falls back
            // to 0, which cannot be told apart from a match on the first item.
            if (var.equals(items[i])) {
                ix = i;
                break;
            }
        }
        return ix;
    }

    /**
     * Is this page for a new breakpoint?
     */
    public boolean isNewBP() {
        if (checkNewBP != null) {
            return checkNewBP.getSelection();
        }
        return false;
    }

    /** The context help id corresponding to a context in the plugin.xml file. */
    private final String CONTEXT_HELP_ID = "com.ca.intertest."+   //$NON-NLS-1$
            "abstractBreakpointPage";    //$NON-NLS-1$
}
