/*
 * Find dialog for searching core memory. It takes a search string from a most-recently-used combo,
 * a direction (next or previous), a type (character or hex) and a range length. The last values
 * used are restored from the dialog settings when the controls are built. okPressed checks the
 * input through verifyInput, which records a reason in sMsg on failure and shows it in a warning.
 * When the input is valid, okPressed records the direction and type, saves the history and
 * settings, and sets goFlag. Callers read the getters after the dialog closes and use getGoFlag to
 * tell whether the search was confirmed.
 */
package com.ca.intertest.dialogs;

import com.ca.intertest.IntertestPlugin;
import com.ca.intertest.common.Messages;
import com.ca.intertest.common.TextUtil;
import com.ca.intertest.common.verifyDigit;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class CoreFindDialog extends IntertestDialog implements SelectionListener {
    static String cacopyright = "Copyright (c) 2016 CA";

    /*
     * Preference Store
     */
    private final IPreferenceStore store = IntertestPlugin.getConfigurationPreferences();

    // Fields
    private Shell sShell = null; // @jve:decl-index=0:visual-constraint="83,17"
    private Label searchLabel = null;
    private Label nullLabel = null;
    private Group directionGroup = null;
    private Button nextRadioButton = null;
    private Button prevRadioButton = null;
    private Label rangeLabel = null;
    private Text rangeText = null;
    private Group columnGroup = null;
    private Button hexRadioButton = null;
    private Button charRadioButton = null;
    private IDialogSettings settings;

    private MRUCombo FindString;
    private Combo combo;

    private String title;
    private String sSearchText = "";
    /**
     * Parsed from the range field in verifyInput; zero is rejected.
     */
    private int iRangeText = 0;;
    private String sMsg = "";
    /**
     * Becomes true only after OK passes validation; a cancel leaves it false.
     */
    private boolean goFlag = false;
    /**
     * 0 means Next and 1 means Previous; set by doDirection.
     */
    public int direction = 0;
    /**
     * 0 means Hex and 1 means Character; set by doType.
     */
    public int type = 0;

    /**
     * Dialog settings keys; SEARCHSTRING is also passed to MRUCombo as its history key.
     */
    final private static String SEARCHSTRING = "core_find_string";
    final private static String RANGE = "core_find_range";
    final private static String TYPE = "core_find_type";
    final private static String DIRECTION = "core_find_direction";

    /**
     * CoreFindDialog constructor
     * @param parentShell 
     * 
     */
    public CoreFindDialog(Shell parentShell) {
        super(parentShell);
    }

    public CoreFindDialog(IShellProvider parentShell) {

        super(parentShell);
    }

    /**
     * Configure Shell (title)
     * 
     */
    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(title);
        // Kept so the validation warning in okPressed has a parent shell.
        sShell = newShell;
    }

    /**
     * Initialize the Dialog
     * 
     */
    public void init() {
        CONTEXT_ID = "coreDumpPage";
        title = Messages.CoreFindDialog_4;
    }

    /**
     * Add Find controls
     * 
     * @param parent Composite
     * 
     */
    @Override
    protected Control createDialogArea(Composite parent) {

        // Get the settings and stored values
        settings = getDialogSettings();

        // Set up composite and layout
        Composite composite = (Composite) super.createDialogArea(parent);
        GridLayout layout = (GridLayout) composite.getLayout();
        layout.horizontalSpacing = 4;
        layout.verticalSpacing = 4;
        // Four columns; the blank labels added below fill each row so the next item starts a new
        // row.
        layout.numColumns = 4;
        composite.setLayout(layout);
        composite.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, true, true));

        // Add label for input field
        searchLabel = new Label(composite, SWT.NONE);
        searchLabel.setText(Messages.CoreFindDialog_5);
        GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
        gridData.horizontalSpan = 4;
        gridData.widthHint = 120;
        searchLabel.setLayoutData(gridData);

        // Add input field
        FindString = new MRUCombo(composite, SWT.DROP_DOWN,SEARCHSTRING);
        combo = FindString.getCombo();
        combo.setTextLimit(44);
        TextUtil.setWidth(FindString.getCombo(), 20, 44);
        gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
        gridData.horizontalSpan = 4;
        gridData.widthHint = 200;
        String str = settings.get(SEARCHSTRING);
        // Reselects the last search string if it is still in the history list; when it is missing,
        // indexOf returns -1, and Combo.select ignores an out-of-range index.
        int index = (str == null ? -1 : combo.indexOf(str));
        combo.select(index);
        combo.setLayoutData(gridData);

        // Add Directions Group
        createDirectionGroup(composite);
        // Two blank cells complete the row after the two-column direction group.
        doNullLabel(composite);
        doNullLabel(composite);

        // Add Column Group
        createColumnGroup(composite);
        // This blank label and the next one fill the rest of the column-group row, so the range
        // label and field start their own row.
        doNullLabel(composite);

        // Add Range Label and value
        doNullLabel(composite);
        rangeLabel = new Label(composite, SWT.NONE);
        rangeLabel.setText(Messages.CoreFindDialog_6);
        gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
        gridData.horizontalSpan = 1;
        gridData.widthHint = 120;
        rangeLabel.setLayoutData(gridData);
        rangeText = new Text(composite, SWT.BORDER);
        gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
        gridData.horizontalSpan = 1;
        gridData.widthHint = 76;
        rangeText.setTextLimit(8);
        str = settings.get(RANGE);
        // With no saved range, the configured memory length preference is used as the default.
        if (str == null || str.length() == 0)
            str = String.valueOf(store.getInt("CORE_MEMLENGTH"));
        rangeText.setText(str);
        rangeText.setLayoutData(gridData);
        rangeText.addVerifyListener(new verifyDigit(false));

        // Both listener methods are empty, so selecting an item from the history has no effect
        // beyond filling the combo.
        FindString.getCombo().addSelectionListener(this);

        return composite;
    }

    /**
     * Add Null Label
     * @param parent Composite
     * 
     */
    public void doNullLabel(Composite parent) {
        nullLabel = new Label(parent, SWT.NONE);
        nullLabel.setText(" ");
        GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
        gridData.widthHint = 120;
        nullLabel.setLayoutData(gridData);
    }

    /**
     * Add Direction Radio buttons
     * 
     * @param composite
     * 
     */
    private void createDirectionGroup(Composite composite) {
        // Create Group and layout
        directionGroup = new Group(composite, SWT.NONE);
        directionGroup.setText(Messages.CoreFindDialog_8);
        directionGroup.setLayout(new GridLayout(2, true));
        GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
        gridData.horizontalSpan = 2;
        gridData.widthHint = 200;
        directionGroup.setLayoutData(gridData);

        // getBoolean returns false for a missing key, so on first use the dialog defaults to Next
        // and Character.
        boolean directionFlag = settings.getBoolean(DIRECTION);

        // Next radio button
        nextRadioButton = new Button(directionGroup, SWT.RADIO);
        nextRadioButton.setText(Messages.CoreFindDialog_9);
        nextRadioButton.setSelection(!directionFlag);
        gridData = new GridData(GridData.FILL, GridData.CENTER, true, false, 1, 1);
        gridData.widthHint = 80;
        nextRadioButton.setLayoutData(gridData);

        // Previous radio button
        prevRadioButton = new Button(directionGroup, SWT.RADIO);
        prevRadioButton.setText(Messages.CoreFindDialog_10);
        prevRadioButton.setSelection(directionFlag);
        gridData = new GridData(GridData.FILL, GridData.CENTER, true, false, 1, 1);
        gridData.widthHint = 80;
        prevRadioButton.setLayoutData(gridData);

    }

    /**
     * Add Column Radio Buttons
     * 
     * @param composite
     * 
     */
    private void createColumnGroup(Composite composite) {

        // Create Group and layout
        columnGroup = new Group(composite, SWT.NONE);
        columnGroup.setText(Messages.CoreFindDialog_11);
        columnGroup.setLayout(new GridLayout(2, true));
        GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
        gridData.horizontalSpan = 2;
        gridData.widthHint = 200;
        columnGroup.setLayoutData(gridData);

        boolean typeFlag = settings.getBoolean(TYPE);

        // Character button
        charRadioButton = new Button(columnGroup, SWT.RADIO);
        charRadioButton.setText(Messages.CoreFindDialog_12);
        charRadioButton.setSelection(!typeFlag);
        gridData = new GridData(GridData.FILL, GridData.CENTER, true, false, 1, 1);
        gridData.widthHint = 80;
        charRadioButton.setLayoutData(gridData);

        // Hex button
        hexRadioButton = new Button(columnGroup, SWT.RADIO);
        hexRadioButton.setText(Messages.CoreFindDialog_13);
        hexRadioButton.setSelection(typeFlag);
        gridData = new GridData(GridData.FILL, GridData.CENTER, true, false, 1, 1);
        gridData.widthHint = 80;
        hexRadioButton.setLayoutData(gridData);

    }

    /**
     * @see org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent)
     */
    @Override
    public void widgetDefaultSelected(SelectionEvent e) {
        //not using
    }

    /**
     * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
     */
    @Override
    public void widgetSelected(SelectionEvent event) {
        //not using
        
    }

    /**
     * Pressed OK button
     * 
     */
    @Override
    protected void okPressed() {
        boolean rc = verifyInput();
        if (!rc) {
            // sMsg holds the reason set by verifyInput or chkHex; the dialog stays open so the
            // user can correct the input.
            MessageDialog.openWarning(sShell, Messages.CoreFindDialog_14, sMsg);
        } else {
            goFlag = true;
            // Direction and type are recorded before the dialog closes so the getters return them.
            doDirection();
            doType();
            FindString.save();
            // The saved values are the processed ones: hex text in upper case, and the range as a
            // parsed int, so "0100" is saved as "100".
            settings.put(SEARCHSTRING, sSearchText);
            settings.put(RANGE, String.valueOf(iRangeText));
            // A stored true means Previous for DIRECTION and Hex for TYPE, matching how the group
            // builders read them back.
            settings.put(DIRECTION, !nextRadioButton.getSelection());
            settings.put(TYPE, !charRadioButton.getSelection());
            super.okPressed();
        }

    }

    /**
     * Pressed Cancel button
     * 
     */
    @Override
    protected void cancelPressed() {
        super.cancelPressed();
    }

    /**
     * Set Type
     * 
     */
    public void doType() {
        // If neither button is selected, the previous value is kept.
        if (hexRadioButton.getSelection())
            type = 0;
        else if (charRadioButton.getSelection())
            type = 1;
    }

    /**
     * Set Direction
     * 
     */
    public void doDirection() {
        if (nextRadioButton.getSelection())
            direction = 0;
        else if (prevRadioButton.getSelection())
            direction = 1;
    }

    /**
     * Verify input fields
     * 
     * @return true if the input is valid
     */
    public boolean verifyInput() {
        // Checks run in this order: range, empty search text, then even length and valid digits
        // for hex.
        sSearchText = combo.getText();
        if (rangeText.getText().length() > 0)
            iRangeText = Integer.valueOf(rangeText.getText());
        else
            iRangeText = 0;
        if (iRangeText == 0) {
            sMsg = Messages.CoreFindDialog_15;
            return false;
        }
        if (hexRadioButton.getSelection()) {
          // Upper-casing first lets lowercase a to f pass chkHex, and the stored search string
          // ends up in upper case.
          sSearchText = sSearchText.toUpperCase();
        }
        if (sSearchText.length() == 0) {
            sMsg = Messages.CoreFindDialog_17;
            return false;
        }
        if (hexRadioButton.getSelection()) {
          int chkLth = sSearchText.length();
          // This is the length mod 2: a length of 5 gives 5 - 4 = 1 and is rejected, while 6 gives
          // 0, so the hex string always covers whole bytes.
          chkLth -= (chkLth/2)*2;
          if (chkLth != 0) {
            sMsg = Messages.CoreFindDialog_18;
            return false;
          }
          return chkHex(sSearchText);
        }
        return true;
    }

  /**
   * Check that the string holds only hex digits
   * @param str string to check
   * @return boolean true if all characters are hex digits
   */
  public boolean chkHex(String str) {
    String hexchars = "0123456789ABCDEF";
    boolean result = true;
    int p;
    // Each character is looked up on its own; the first one that is not a hex digit sets sMsg and
    // ends the check, so "0G" fails at G.
    for (int i=0; i<str.length(); i++) {
      String sub = str.substring(i,i+1);
      p = hexchars.indexOf(sub);
      if (p < 0){
        sMsg = Messages.CoreFindDialog_20;
        return false;
      }
    }
    return result;
  }
    
    /**
     * getGoFlag
     * 
     * @return boolean
     */
    public boolean getGoFlag() {
        return goFlag;
    }
    
    /**
     * @return String
     */
    public String getSearchString() {
        return sSearchText;
    }

    /**
     * @return int
     */
    public int getDirection() {
        return direction;
    }
    
    /**
     * @return int
     */
    public int getType() {
        return type;
    }
    
    /**
     * @return int
     */
    public int getRange() {
        return iRangeText;
    }
    

}
