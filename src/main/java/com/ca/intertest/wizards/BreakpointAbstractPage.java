package com.ca.intertest.wizards;

import com.ca.intertest.attributes.Attribute;
import com.ca.intertest.common.IConstants;
import com.ca.intertest.common.Logger;
import com.ca.intertest.common.Messages;
import com.ca.intertest.common.TreeObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * This is the base page for the breakpoint wizard pages
 */
public abstract class BreakpointAbstractPage
        extends WizardPage
        implements IBreakpointPage
{
    
    /** COPYRIGHT notice */
    static String cacopyright = "Copyright \u00a9 2016 Example Vendor"; //$NON-NLS-1$
    
    /** The cobol constants. */
    protected static final String[] constants      = IConstants.COBOL_CONSTANTS;
                                                           
    /** The cics core keywords. */
    protected static final String[] keywords       = IConstants.CICS_CBP_COREKEYWORDS;
                                                           
    /** The literals. */
    protected static final String[] literals       = IConstants.LITERALS;
                                                           
    /** The operators. */
    protected static final String[] operators      = IConstants.OPERATOR_TEXTS;
                                                           
    /** The cicscbp registers. */
    protected static final String[] registers      = IConstants.CICS_CBP_REGISTERS;
                                                           
    /**
     * Attributes to add to marker.
     */
    protected Map<String, Object>   attributes     = null;
    
    /** The marker type for the breakpoint marker */
    protected String                mrkrType       = null;
    
    /** 'Variable breakpoint' button */
    public Button                   buttonVbp      = null;
    
    /** variable breakpoint area group */
    protected Group                 vbpGroup       = null;
    
    /** label for the variable list area */
    protected Label                 labelVbpArea   = null;

    /** the combo list of COBOL program's variable names */
    public Combo                    vbpDataname    = null;

    /** label for the variable length override */
    protected Label                 labelVbpLength = null;

    /** Allows you to set the length override for 'ANY' length variables */
    public Text                     textVbpLength  = null;
                                                           
    /** label for the variable offset */
    protected Label                 labelVbpOffset = null;

    /** The text vbp offset. */
    public Text                     textVbpOffset  = null;
                                                           
    /** 'conditional breakpoint button */
    public Button                   buttonCbp      = null;
    
    /** conditional breakpoint area group */
    protected Group                 cbpGroup       = null;
    
    /** label for left dataname */
    protected Label                 labelLeftArea  = null;
    
    /** label for the operator */
    protected Label                 labelOperator  = null;
    
    /** label for right dataname */
    protected Label                 labelRightArea = null;
    
    /** the combo list of COBOL program's variable names */
    public Combo                    leftDataname   = null;
    
    /** the combo list of operators */
    public Combo                    operator       = null;
    
    /** the combo list of right side values */
    public Combo                    rightDataname  = null;

    /** The group left side. */
    protected Group                 groupLeftSide  = null;

    /** The group right side. */
    protected Group                 groupRightSide = null;

    /** The group operator. */
    protected Group                 groupOperator  = null;

    /** The button left var. */
    protected Button                buttonLeftVar  = null;

    /** The combo left var. */
    protected Combo                 comboLeftVar   = null;

    /** The button left key. */
    protected Button                buttonLeftKey  = null;

    /** The combo left key. */
    public Combo                    comboLeftKey   = null;

    /** The label left length. */
    protected Label                 labelLeftLength = null;

    /** The text left length. */
    public Text                     textLeftLength = null;
                                                           
    /** The label left offset. */
    protected Label                 labelLeftOffset = null;

    /** The text left offset. */
    public Text                     textLeftOffset = null;
                                                           
    /** The button right var. */
    protected Button                buttonRightVar = null;

    /** The combo right var. */
    protected Combo                 comboRightVar  = null;

    /** The button right key. */
    protected Button                buttonRightKey = null;

    /** The combo right key. */
    public Combo                    comboRightKey  = null;

    /** The button right literals. */
    protected Button                buttonRightLiterals = null;

    /** The combo right literals. */
    public Combo                    comboRightLiterals = null;

    /** The button right constants. */
    protected Button                buttonRightConstants = null;

    /** The combo right constants. */
    public Combo                    comboRightConstants = null;

    /** The label right length. */
    protected Label                 labelRightLength = null;

    /** The text right length. */
    public Text                     textRightLength = null;
                                                           
    /** The label right offset. */
    protected Label                 labelRightOffset = null;

    /** The text right offset. */
    public Text                     textRightOffset = null;
                                                           
    /** label for the newBPs field */
    protected Label                 labelNewBP     = null;

    /** If starting a new Breakpoint session, should they be used? */
    public Button                   checkNewBP     = null;
    
    /** label for the dropMonitor field */
    protected Label                 labelDropMonitor = null;

    /** Should monitoring be dropped? */
    public Button                   checkDropMonitor = null;

    /** 'Unconditional breakpoint button */
    public Button                   buttonUbp       = null;

    /** The ubp group. */
    protected Group                 ubpGroup        = null;

    /** label for the dataname field */
    protected Label                 labelUbpArea   = null;

    /** The page control. */
    protected Composite             pageControl     = null;

    /** Stop after button */
    protected Button                chkStopAfter    = null;

    /** Skip count edit box */
    protected Text                  textSkip        = null;
                                                           
    /** Is this a CICS target? */
    protected boolean               isCICS          = false;
                                                           
    /** Is this a COBOL target? */
    protected boolean               isCOBOL         = false;

    /** title of this page */
    protected String                pageTitle;
    
    /** parent wizard object */
    protected BreakpointWizard      wizard;

    /**
     * Constructor for this class.
     * 
     * @param pageName
     *            See WizardPage javadoc for more info
     */
    public BreakpointAbstractPage(String pageName)
    {
        // The page name doubles as the title that getTitle returns; this constructor does not pass
        // a separate title to the superclass.
        super(pageName);
        pageTitle = pageName;
    }

    /**
     * Get the title of this page.
     * 
     * @return the title
     * @see org.eclipse.jface.wizard.WizardPage#getTitle()
     * 
     */
    @Override
	public String getTitle()
    {
        // Returns the name given to the single-argument constructor; it is null when the
        // three-argument constructor was used.
        return pageTitle;
    }

    //
    // Constructor
    //
    /**
     * Constructor for this class.
     * 
     * @param pageName
     *            See WizardPage javadoc for more info
     * @param title
     *            See WizardPage javadoc for more info
     * @param titleImage
     *            See WizardPage javadoc for more info
     */
    public BreakpointAbstractPage(String pageName, String title, ImageDescriptor titleImage)
    {
        // pageTitle is not set here, so getTitle returns null for pages built with this
        // constructor.
        super(pageName, title, titleImage);
    }

    /**
     * Set the pages wizard
     * 
     * @param breakpointWizard
     *            The wizard that this page belongs to.
     *            
     */
    public void setBPWizard(BreakpointWizard breakpointWizard)
    {
        // Must be called before createPageControl, which reads isCICS and isCOBOL from the wizard,
        // and before any create method that uses the wizard's lister or data names.
        this.wizard = breakpointWizard;
    }

    /**
     * setMarkerAttributes
     * 
     * @param attributes
     *            See paramater name
     * @see com.ca.intertest.wizards.IBreakpointPage#setAttributes(java.util.Map)
     * 
     */
    @Override
    public void setAttributes(Map<String, Object> attributes)
    {
        // The page writes into this same map while validating and reads it while preloading, so it
        // must be set before any create or preload method runs.
        this.attributes = attributes;
    }
    
    /**
     * get label for CBP button (CICS and BATCH differ slightly)
     * 
     * @return See method name.
     */
    public abstract String getCbpButtonText();
    
    /**
     * get label for UBP button (CICS and BATCH differ slightly)
     * 
     * @return See method name.
     */
    public abstract String getUbpButtonText();
    
    /**
     * get the message for the UBP page
     * 
     * @return See method name.
     */
    public abstract String getUbpPageMessage();
    
    /**
     * get the message for the CBP page
     * 
     * @return See method name.
     */
    public abstract String getCbpPageMessage();
    
    /**
     * This method creates the top level container for the page and returns
     * it, and records whether the target is CICS and/or COBOL.
     * 
     * @param parent
     *            See param name and others
     * @return See method name.
     * 
     */
    protected Composite createPageControl(Composite parent)
    {
        GridData gridData = null;
        gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        pageControl = new Composite(parent, SWT.NULL);
        pageControl.setLayout(new GridLayout(1, true));
        pageControl.setLayoutData(gridData);
        // These flags are captured once, when the control is built, and every later create and
        // show method branches on them; changing the wizard's target afterwards has no effect on
        // this page.
        isCICS = wizard.isCICS();
        isCOBOL = wizard.isCOBOL();
        return pageControl;
    }
    
    /**
     * createInfoArea
     * 
     *  Create the Frame for information currently in StmtNum Source Project
     * 
     */
    protected void createInfoArea()
    {
        Label label;
        // group control for info boxes
        Group stmtGroup = new Group(pageControl, SWT.SHADOW_ETCHED_IN);
        stmtGroup.setLayout(new GridLayout(4, false));
        stmtGroup.setLayoutData(new GridData(SWT.FILL, SWT.NONE,
                true, false));
        stmtGroup.setText(Messages.BreakpointAbstractPage_0);

        // begin statement group
        Label labelStmt = new Label(stmtGroup, SWT.NONE);
        labelStmt.setLayoutData(new GridData(SWT.FILL,
                SWT.NONE, false, false));
        labelStmt.setText(Messages.BreakpointAbstractPage_1);

        //
        // Create the line number
        // --------------------------------
        Integer stmtNumber = (Integer) attributes.get("stmtNumber"); //$NON-NLS-1$
        Label labelStmtNum = new Label(stmtGroup, SWT.NONE);
        labelStmtNum.setLayoutData(new GridData(SWT.FILL,
                SWT.NONE, false, false));
        if ( (stmtNumber!=null) && (stmtNumber.intValue()>0) )
        {
            labelStmtNum.setText(stmtNumber.toString());
        }
        else
        {
            labelStmtNum.setText("0     ");  //$NON-NLS-1$
        }

        //
        // Create a label for the statement
        // --------------------------------
        String stmt = (String) attributes.get("source"); //$NON-NLS-1$
        if (stmt == null)
        {
            stmt = ""; //$NON-NLS-1$
            // The empty source is written back so later readers of "source", such as matchItem,
            // find a string rather than null.
            attributes.put("source", stmt); //$NON-NLS-1$
        }
        Label labelStmtSource = new Label(stmtGroup, SWT.BEGINNING);
        // The source label spans two of the four columns and keeps at least 300 pixels so long
        // statements stay readable.
        GridData gridData = new GridData(SWT.BEGINNING, SWT.NONE, true, false, 2, 1);
        gridData.minimumWidth = 300;
        labelStmtSource.setLayoutData(gridData);
        labelStmtSource.setText(stmt);

        //
        // Create name of program label and value
        // --------------------------------------
        label = new Label(stmtGroup, SWT.END);
        label.setText(Messages.BreakpointAbstractPage_4);
        label.setLayoutData(new GridData(SWT.END,
                SWT.FILL, false, false));
        String pgmName = wizard.getLister().getResource().getName();
        label = new Label(stmtGroup, SWT.BEGINNING);
        // Only the part of the resource name before the first dot is shown; for example
        // "PAYROLL.cbl" is shown as "PAYROLL".
        label.setText(pgmName.substring(0, pgmName.indexOf("."))); //$NON-NLS-1$

        //
        // Create name of project label and value
        // --------------------------------------
        label = new Label(stmtGroup, SWT.END);
        label.setText(Messages.BreakpointAbstractPage_5);
        label.setLayoutData(new GridData(SWT.END,
                SWT.FILL, false, false));
        String project = wizard.getLister().getResource().getProject().getName();
        label = new Label(stmtGroup, SWT.BEGINNING);
        label.setText(project);

    } // end createInfoArea()

    /**
     * createVariableArea
     * 
     * Create the Frame for variable-based breakpoints
     * 
     */
    protected void createVariableArea()
    {
        // radio button for variable breakpoints
        buttonVbp = new Button(pageControl, SWT.RADIO);
        buttonVbp.setLayoutData(new GridData(SWT.FILL,
                SWT.FILL, true, false));
        buttonVbp.setText(Messages.BreakpointAbstractPage_6);
        buttonVbp.addSelectionListener(new SelectionListener()
        {
            public void widgetDefaultSelected(SelectionEvent e)
            {
            }

            public void widgetSelected(SelectionEvent e)
            {
                // SWT sends a selection event to both the radio button being deselected and the
                // one being selected. The focus check makes only the button the user actually
                // clicked change the marker type and the enabled widgets.
                if (buttonVbp.isFocusControl())
                {
                    mrkrType = "com.ca.intertest.breakpoint.watch"; //$NON-NLS-1$
                    showVariable();
                    wizard.getContainer().updateButtons();
                }
            }
        });
        vbpGroup = new Group(pageControl, SWT.NONE);
        vbpGroup.setLayout(new GridLayout(2, false));
        vbpGroup.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true,
                false));

        // create label
        labelVbpArea = new Label(vbpGroup, SWT.NONE);
        labelVbpArea.setLayoutData(new GridData(SWT.FILL,
                SWT.FILL, false, false));
        labelVbpArea.setText(Messages.BreakpointAbstractPage_7);

        // name list
        vbpDataname = new Combo(vbpGroup, 24);
        vbpDataname.setLayoutData(new GridData(SWT.FILL,
                SWT.FILL, true, false));
        vbpDataname.setItems(getLeftItems());
        // Preselects the variable that the current source statement seems to refer to; it falls
        // back to the first item when nothing matches.
        int ix = matchItem( getLeftItems() );
        vbpDataname.select(ix);

        // label for override length and override offset
        if (isCICS)
        {
            Composite cicsGroup = new Composite(vbpGroup, SWT.NONE);
            cicsGroup.setLayoutData(new GridData(SWT.FILL, SWT.NONE,
                    true, false, 2, 1));
            cicsGroup.setLayout(new GridLayout(4, false));
            // labels and text boxes for 'Length' override start here

            // label for "Length"
            labelVbpLength = new Label(cicsGroup, SWT.NONE);
            labelVbpLength.setLayoutData(new GridData(SWT.FILL,
                    SWT.NONE, false, false));
            labelVbpLength.setText(Messages.BreakpointAbstractPage_8);
            // text box for "Length"
            GridData textData = new GridData(SWT.FILL,
                    SWT.NONE, false, false);
            textVbpLength = new Text(cicsGroup, SWT.BORDER);
            textVbpLength.setLayoutData(textData);
            // The length field accepts up to 10 characters and the offset field up to 20; both are
            // parsed or checked only in isVbpComplete.
            textVbpLength.setTextLimit(10);
            textData.widthHint = 65;

            // labels and text boxes for 'Offset' override start here
            // label for "Offset"
            labelVbpOffset = new Label(cicsGroup, SWT.NONE);
            labelVbpOffset.setLayoutData(new GridData(SWT.FILL,
                    SWT.NONE, false, false));
            labelVbpOffset.setText(Messages.BreakpointAbstractPage_9);

            // text box for "Offset"
            textData = new GridData(SWT.FILL, SWT.NONE,
                    false, false);
            textVbpOffset = new Text(cicsGroup, SWT.BORDER);
            textVbpOffset.setLayoutData(textData);
            textVbpOffset.setTextLimit(20);
            textData.widthHint = 130;
        } // end if isCICS
    }

    // end createVariableArea()

    /**
     * createConditionalArea
     * 
     * Create the Frame for conditional-based breakpoints
     * 
     */
    protected void createConditionalArea()
    {
        // radio button for conditional breakpoints
        buttonCbp = new Button(pageControl, SWT.RADIO);
        buttonCbp.setLayoutData(new GridData(SWT.FILL,
                SWT.FILL, true, false));
        buttonCbp.setText(getCbpButtonText());
        buttonCbp.addSelectionListener(new SelectionListener()
        {
            public void widgetDefaultSelected(SelectionEvent e)
            {
            }

            public void widgetSelected(SelectionEvent e)
            {
                // The same focus guard as the variable button: only the button the user clicked
                // switches to the conditional marker type.
                if (buttonCbp.isFocusControl())
                {
                    mrkrType = "com.ca.intertest.breakpoint.conditional"; //$NON-NLS-1$
                    showConditional();
                    wizard.getContainer().updateButtons();
                }
            }
        });
        // CICS targets get the richer left/operator/right layout instead of the simple one below,
        // so labelLeftArea and its siblings stay null for CICS.
        if (isCICS)
        {
            createCICSConditionalArea();
            return;
        }
        
        // begin statement group
        Group cbpGroup = new Group(pageControl, SWT.NONE);
        cbpGroup.setLayout(new GridLayout(2, false));
        cbpGroup.setLayoutData(new GridData(SWT.NONE, SWT.NONE, false, false));
        // create label
        labelLeftArea = new Label(cbpGroup, SWT.NONE);
        labelLeftArea.setLayoutData(new GridData(SWT.NONE, SWT.NONE, false, false));
        labelLeftArea.setText(Messages.BreakpointAbstractPage_10);

        // name list
        leftDataname = new Combo(cbpGroup, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
        leftDataname.setLayoutData(new GridData(SWT.FILL,
                SWT.NONE, true, false));
        leftDataname.setItems(getLeftItems());
        int ix = matchItem( getLeftItems() );
        leftDataname.select(ix);

        // label
        labelOperator = new Label(cbpGroup, SWT.NONE);
        labelOperator.setLayoutData(new GridData(SWT.NONE, SWT.NONE, false, false));
        labelOperator.setText(Messages.BreakpointAbstractPage_11);
        // operator list
        operator = new Combo(cbpGroup, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.READ_ONLY);
        operator.setLayoutData(new GridData(SWT.NONE, SWT.FILL, false,
                false));
        // The operator combo is read-only, so its selection index is always valid. It is stored as
        // index + 1 and restored as value - 1.
        operator.setItems(operators);
        operator.select(0);
        
        // create label
        labelRightArea = new Label(cbpGroup, SWT.NONE);
        labelRightArea.setLayoutData(new GridData(SWT.NONE, SWT.NONE, false, false));
        labelRightArea.setText(Messages.BreakpointAbstractPage_12);
        // name list
        rightDataname = new Combo(cbpGroup, SWT.NONE);
        rightDataname.setLayoutData(new GridData(SWT.FILL,
                SWT.NONE, true, false));
        // Non-CICS right items are a placeholder message, the COBOL constants and a hex template;
        // the user may also type free text because this combo is not read-only.
        rightDataname.setItems(getRightItems());
        rightDataname.select(0);
        
    }

    /**
     * createCICSConditionalArea
     * 
     * Create the Frame for CICS conditional-based breakpoints
     * 
     */
    protected void createCICSConditionalArea()
    {
        //
        // group control for left side datanames
        // -------------------------------------
        groupLeftSide = new Group(pageControl, SWT.NONE);
        groupLeftSide.setLayout(new GridLayout(2, false));
        groupLeftSide.setLayoutData(new GridData(SWT.NONE, SWT.NONE,
                false, false));
        groupLeftSide.setText(Messages.BreakpointAbstractPage_13);

        // Composite to contains radio buttons, combos
        Composite leftListGroup = new Composite(groupLeftSide, SWT.NONE);
        leftListGroup.setLayout(new GridLayout(2, false));
        leftListGroup.setLayoutData(new GridData(SWT.NONE, SWT.NONE,
                false, false));

        // left variable button + 'Variable' label
        buttonLeftVar = new Button(leftListGroup, SWT.RADIO);
        buttonLeftVar.setLayoutData(new GridData(SWT.NONE, SWT.NONE,
                false, false));
        buttonLeftVar.setText(Messages.BreakpointAbstractPage_14);
        // name list
        comboLeftVar = new Combo(leftListGroup, SWT.BORDER);
        comboLeftVar.setLayoutData(new GridData(SWT.NONE, SWT.NONE,
                false, false));
        comboLeftVar.setItems(getSortedVariables());
        comboLeftVar.select(0);

        // capture focus gain when the user uses the keyboard
        comboLeftVar.addFocusListener(new FocusListener()
        {
            public void focusGained(FocusEvent e)
            {
                buttonLeftVar.setSelection(true);
                buttonLeftKey.setSelection(false);
            }

            public void focusLost(FocusEvent e)
            {
            }
        });

        // left keyword button + 'Register/Keyword' label
        buttonLeftKey = new Button(leftListGroup, SWT.RADIO);
        buttonLeftKey.setLayoutData(new GridData(SWT.NONE, SWT.NONE,
                false, false));
        buttonLeftKey.setText(Messages.BreakpointAbstractPage_15);
        // keywords list
        comboLeftKey = new Combo(leftListGroup, SWT.BORDER | SWT.READ_ONLY);
        comboLeftKey.setLayoutData(new GridData(SWT.FILL,
                SWT.NONE, false, false));
        // The left keyword list is keywords followed by registers, in table order and unsorted,
        // unlike the sorted variable names.
        ArrayList<String> keyItems = new ArrayList<String>();
        addCoreKeywords(keyItems);
        addRegisters(keyItems);
        String[] strItems = new String[keyItems.size()];
        keyItems.toArray(strItems);
        comboLeftKey.setItems(strItems);
        comboLeftKey.select(0);

        // capture focus gain when the user uses the keyboard
        comboLeftKey.addFocusListener(new FocusListener()
        {
            public void focusGained(FocusEvent e)
            {
                buttonLeftVar.setSelection(false);
                buttonLeftKey.setSelection(true);
            }

            public void focusLost(FocusEvent e)
            {
            }
        });

        // Composite to contains length, offset edit boxes
        Composite leftOptsGroup = new Composite(groupLeftSide, SWT.NONE);
        leftOptsGroup.setLayout(new GridLayout(2, false));
        leftOptsGroup.setLayoutData(new GridData(SWT.NONE, SWT.NONE,
                false, false));

        // label for left override length
        labelLeftLength = new Label(leftOptsGroup, SWT.NONE);
        labelLeftLength.setLayoutData(new GridData(SWT.NONE, SWT.NONE,
                false, false));
        labelLeftLength.setText(Messages.BreakpointAbstractPage_16);
        // text box for "Length"
        GridData textData = new GridData(SWT.NONE, SWT.NONE, false,
                false);
        textLeftLength = new Text(leftOptsGroup, SWT.BORDER);
        textLeftLength.setLayoutData(textData);
        textLeftLength.setTextLimit(10);
        textData.widthHint = 60;
        // label for "Offset"
        labelLeftOffset = new Label(leftOptsGroup, SWT.NONE);
        labelLeftOffset.setLayoutData(new GridData(SWT.NONE, SWT.NONE,
                false, false));
        labelLeftOffset.setText(Messages.BreakpointAbstractPage_17);
        // text box for "Offset"
        textData = new GridData(SWT.NONE, SWT.NONE, false, false);
        textLeftOffset = new Text(leftOptsGroup, SWT.BORDER);
        textLeftOffset.setLayoutData(textData);
        textLeftOffset.setTextLimit(10);
        textData.widthHint = 60;

        //
        // group control for operator
        // --------------------------
        Composite operComp = new Composite(pageControl, SWT.NONE);
        operComp.setLayoutData(new GridData(SWT.NONE, SWT.NONE, false, false));
        operComp.setLayout(new GridLayout(2, true));
        groupOperator = new Group(operComp, SWT.NONE);
        groupOperator.setLayoutData(new GridData(SWT.NONE, SWT.NONE, false, false));
        groupOperator.setLayout(new GridLayout(1, true));
        groupOperator.setText(Messages.BreakpointAbstractPage_18);
        // operator list
        operator = new Combo(groupOperator, SWT.BORDER | SWT.READ_ONLY);
        operator.setLayoutData(new GridData(SWT.NONE, SWT.NONE, false, false));
        operator.setItems(operators);
        operator.select(0);

        //
        // group control for right side datanames
        // --------------------------------------
        groupRightSide = new Group(pageControl, SWT.NONE);
        groupRightSide.setLayout(new GridLayout(2, false));
        groupRightSide.setLayoutData(new GridData(SWT.NONE, SWT.NONE,
                false, false));
        groupRightSide.setText(Messages.BreakpointAbstractPage_19);

        // Composite to contains radio buttons, combos
        Composite rightListGroup = new Composite(groupRightSide, SWT.NONE);
        rightListGroup.setLayout(new GridLayout(2, false));
        rightListGroup.setLayoutData(new GridData(SWT.NONE, SWT.NONE,
                false, false));
        
        // right variable button + 'Variable' label
        buttonRightVar = new Button(rightListGroup, SWT.RADIO);
        buttonRightVar.setLayoutData(new GridData(SWT.NONE, SWT.NONE,
                false, false));
        buttonRightVar.setText(Messages.BreakpointAbstractPage_20);
        // Selecting the variable or keyword radio enables the right length and offset boxes;
        // selecting the literal or constant radio disables them.
        buttonRightVar.addSelectionListener(new SelectionListener()
        {
            public void widgetDefaultSelected(SelectionEvent e)
            {
            }

            public void widgetSelected(SelectionEvent e)
            {
                labelRightLength.setEnabled(true);
                textRightLength.setEnabled(true);
                labelRightOffset.setEnabled(true);
                textRightOffset.setEnabled(true);
            }
        });

        // name list
        comboRightVar = new Combo(rightListGroup, SWT.BORDER);
        comboRightVar.setLayoutData(new GridData(SWT.NONE, SWT.NONE,
                false, false));
        comboRightVar.setItems(getSortedVariables());
        comboRightVar.select(0);

        // capture focus gain when the user uses the keyboard
        comboRightVar.addFocusListener(new FocusListener()
        {
            public void focusGained(FocusEvent e)
            {
                buttonRightVar.setSelection(true);
                buttonRightKey.setSelection(false);
                buttonRightLiterals.setSelection(false);
                buttonRightConstants.setSelection(false);
                labelRightLength.setEnabled(true);
                textRightLength.setEnabled(true);
                labelRightOffset.setEnabled(true);
                textRightOffset.setEnabled(true);
            }

            public void focusLost(FocusEvent e)
            {
            }
        });

        // right keyword button + 'Register/Keyword' label
        buttonRightKey = new Button(rightListGroup, SWT.RADIO);
        buttonRightKey.setLayoutData(new GridData(SWT.NONE, SWT.NONE,
                false, false));
        buttonRightKey.setText(Messages.BreakpointAbstractPage_21);
        buttonRightKey.addSelectionListener(new SelectionListener()
        {
            public void widgetDefaultSelected(SelectionEvent e)
            {
            }

            public void widgetSelected(SelectionEvent e)
            {
                labelRightLength.setEnabled(true);
                textRightLength.setEnabled(true);
                labelRightOffset.setEnabled(true);
                textRightOffset.setEnabled(true);
            }
        });

        // keywords list
        comboRightKey = new Combo(rightListGroup, SWT.BORDER | SWT.READ_ONLY);
        comboRightKey.setLayoutData(new GridData(SWT.FILL,
                SWT.NONE, false, false));
        keyItems = new ArrayList<String>();
        addCoreKeywords(keyItems);
        addRegisters(keyItems);
        strItems = new String[keyItems.size()];
        keyItems.toArray(strItems);
        comboRightKey.setItems(strItems);
        comboRightKey.select(0);

        // capture focus gain when the user uses the keyboard
        comboRightKey.addFocusListener(new FocusListener()
        {
            public void focusGained(FocusEvent e)
            {
                buttonRightVar.setSelection(false);
                buttonRightKey.setSelection(true);
                buttonRightLiterals.setSelection(false);
                buttonRightConstants.setSelection(false);
                labelRightLength.setEnabled(true);
                textRightLength.setEnabled(true);
                labelRightOffset.setEnabled(true);
                textRightOffset.setEnabled(true);
            }

            public void focusLost(FocusEvent e)
            {
            }
        });

        // right literal button + 'Literal' label
        buttonRightLiterals = new Button(rightListGroup, SWT.RADIO);
        buttonRightLiterals.setLayoutData(new GridData(SWT.NONE, SWT.NONE,
                false, false));
        buttonRightLiterals.setText(Messages.BreakpointAbstractPage_22);
        buttonRightLiterals.addSelectionListener(new SelectionListener()
        {
            public void widgetDefaultSelected(SelectionEvent e)
            {
            }

            public void widgetSelected(SelectionEvent e)
            {
                labelRightLength.setEnabled(false);
                textRightLength.setEnabled(false);
                labelRightOffset.setEnabled(false);
                textRightOffset.setEnabled(false);
            }
        });
        // literals list
        comboRightLiterals = new Combo(rightListGroup, SWT.BORDER);
        comboRightLiterals.setLayoutData(new GridData(SWT.FILL,
                SWT.NONE, false, false));
        // The literal combo starts from the LITERALS table in table order; preLoadCICSCbpPage
        // relies on that order when it replaces an entry by index.
        comboRightLiterals.setItems(literals);
        comboRightLiterals.select(0);

        // capture focus gain when the user uses the keyboard
        comboRightLiterals.addFocusListener(new FocusListener()
        {
            public void focusGained(FocusEvent e)
            {
                buttonRightVar.setSelection(false);
                buttonRightKey.setSelection(false);
                buttonRightLiterals.setSelection(true);
                buttonRightConstants.setSelection(false);
                labelRightLength.setEnabled(false);
                textRightLength.setEnabled(false);
                labelRightOffset.setEnabled(false);
                textRightOffset.setEnabled(false);
            }

            public void focusLost(FocusEvent e)
            {
            }
        });
        
        // right constants button + 'Constant' label
        buttonRightConstants = new Button(rightListGroup, SWT.RADIO);
        buttonRightConstants.setLayoutData(new GridData(SWT.NONE, SWT.NONE,
                false, false));
        buttonRightConstants.setText(Messages.BreakpointAbstractPage_23);
        buttonRightConstants.addSelectionListener(new SelectionListener()
        {
            public void widgetDefaultSelected(SelectionEvent e)
            {
            }

            public void widgetSelected(SelectionEvent e)
            {
                labelRightLength.setEnabled(false);
                textRightLength.setEnabled(false);
                labelRightOffset.setEnabled(false);
                textRightOffset.setEnabled(false);
            }
        });
        // constants list
        comboRightConstants = new Combo(rightListGroup, SWT.BORDER | SWT.READ_ONLY);
        comboRightConstants.setLayoutData(new GridData(SWT.FILL,
                SWT.NONE, false, false));
        comboRightConstants.setItems(constants);
        comboRightConstants.select(0);

        // capture focus gain when the user uses the keyboard
        comboRightConstants.addFocusListener(new FocusListener()
        {
            public void focusGained(FocusEvent e)
            {
                buttonRightVar.setSelection(false);
                buttonRightKey.setSelection(false);
                buttonRightLiterals.setSelection(false);
                buttonRightConstants.setSelection(true);
                labelRightLength.setEnabled(false);
                textRightLength.setEnabled(false);
                labelRightOffset.setEnabled(false);
                textRightOffset.setEnabled(false);
            }

            public void focusLost(FocusEvent e)
            {
            }
        });

        // Composite to contains length, offset edit boxes
        Composite rightOptsGroup = new Composite(groupRightSide, SWT.NONE);
        rightOptsGroup.setLayout(new GridLayout(2, false));
        rightOptsGroup.setLayoutData(new GridData(SWT.NONE, SWT.NONE,
                false, false));

        // empty label
        Label space = new Label(rightOptsGroup, SWT.NONE);
        space.setLayoutData(new GridData(SWT.NONE, SWT.NONE, false,
                false, 2, 1));

        // label for right override length
        labelRightLength = new Label(rightOptsGroup, SWT.NONE);
        labelRightLength.setLayoutData(new GridData(SWT.NONE, SWT.NONE,
                false, false));
        labelRightLength.setText(Messages.BreakpointAbstractPage_24);
        // text box for "Length"
        textData = new GridData(SWT.NONE, SWT.NONE,
                false, false);
        textRightLength = new Text(rightOptsGroup, SWT.BORDER);
        textRightLength.setLayoutData(textData);
        textRightLength.setTextLimit(10);
        textData.widthHint = 60;
        // label for "Offset"
        labelRightOffset = new Label(rightOptsGroup, SWT.NONE);
        labelRightOffset.setLayoutData(new GridData(SWT.NONE, SWT.NONE,
                false, false));
        labelRightOffset.setText(Messages.BreakpointAbstractPage_25);
        // text box for "Offset"
        textData = new GridData(SWT.NONE, SWT.NONE,
                false, false);
        textRightOffset = new Text(rightOptsGroup, SWT.BORDER);
        textRightOffset.setLayoutData(textData);
        textRightOffset.setTextLimit(10);
        textData.widthHint = 60;
        
        // set the defaults for the controls
        buttonLeftVar.setSelection(true);
        // default is absolute literal
        buttonRightLiterals.setSelection(true);
        // default size/offset is absolute literal
        labelRightLength.setEnabled(false);
        textRightLength.setEnabled(false);
        labelRightOffset.setEnabled(false);
        textRightOffset.setEnabled(false);

    } // end createCICSConditionalArea()

    /**
     * createUnconditionalArea
     * 
     * Create the Frame for unconditional-based breakpoints
     * 
     */
    protected void createUnconditionalArea()
    {
        // radio button for unconditional breakpoints
        buttonUbp = new Button(pageControl, SWT.RADIO);
        buttonUbp.setLayoutData(new GridData(SWT.FILL,
                SWT.FILL, true, false, 1, 1));
        buttonUbp.setText(getUbpButtonText());
        buttonUbp.addSelectionListener(new SelectionListener()
        {
            public void widgetDefaultSelected(SelectionEvent e)
            {
            }

            public void widgetSelected(SelectionEvent e)
            {
                // The same focus guard as the other breakpoint-type radios.
                if (buttonUbp.isFocusControl())
                {
                    mrkrType = "com.ca.intertest.breakpoint.unconditional"; //$NON-NLS-1$
                    showUnconditional();
                    wizard.getContainer().updateButtons();
                }
            }
        }); 
    }

    /**
     * createOptionsArea
     * 
     * Create the area of the screen that deals with "options" for breakpoints
     * 
     */
    protected void createOptionsArea()
    {
        // Group frame
        Group optGroup = new Group(pageControl, SWT.NONE);
        optGroup.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
        optGroup.setLayout(new GridLayout(2, false));
        optGroup.setText(Messages.BreakpointAbstractPage_26);

        Composite optEdits = new Composite(optGroup, SWT.NONE);
        optEdits.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
        optEdits.setLayout(new GridLayout(2, false));

        // label for "Skip Count"
        Label labelSkip = new Label(optEdits, SWT.NONE);
        labelSkip.setLayoutData(new GridData(SWT.NONE, SWT.NONE, false, false));
        labelSkip.setText(Messages.BreakpointAbstractPage_27);
        // text box for "Skip Count"
        GridData gridData = new GridData(SWT.NONE, SWT.NONE, false, false);
        gridData.widthHint = 100;
        textSkip = new Text(optEdits, SWT.BORDER);
        textSkip.setLayoutData(gridData);
        // The skip count is limited to 8 characters; the initial "0" means no skipping.
        textSkip.setTextLimit(8);
        textSkip.setText("0"); //$NON-NLS-1$

        Composite optChecks = new Composite(optGroup, SWT.NONE);
        optChecks.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
        optChecks.setLayout(new GridLayout(2, false));

        // label for "Stop After Skip"
        Label labelChkStopAfter = new Label(optChecks, SWT.NONE);
        labelChkStopAfter.setLayoutData(new GridData(SWT.NONE, SWT.NONE, false, false));
        labelChkStopAfter.setText(Messages.BreakpointAbstractPage_29);
        // check box for "Stop After Skip"
        chkStopAfter = new Button(optChecks, SWT.CHECK);
        chkStopAfter.setLayoutData(new GridData(SWT.NONE, SWT.NONE, false, false));
        chkStopAfter.setSelection(false);

        // "Drop Monitoring" check box
        if (isCICS)
        {
            labelDropMonitor = new Label(optChecks, SWT.NONE);
            labelDropMonitor.setLayoutData(new GridData(SWT.FILL, SWT.NONE, false,
                    false));
            labelDropMonitor.setText(Messages.BreakpointAbstractPage_30);
            checkDropMonitor = new Button(optChecks, SWT.CHECK);
            checkDropMonitor.setLayoutData(new GridData(SWT.FILL, SWT.NONE,
                    false, false));
            checkDropMonitor.setSelection(false);
        }
    } // end createOptionsArea()

    /**
     * Set the page control and preload the page if the wizard allows it.
     */
    protected void createControlFinish()
    {
        // The control is set before preloading so that the preload works on a page whose widgets
        // all exist.
        setControl(pageControl);
        if ( wizard.canPreLoad()) preLoadPage();
    }
    
    /**
     * Add an empty line to the page.
     */
    protected void createBlankLine()
    {
        Label space = new Label(pageControl, SWT.NONE);
        space.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
    }
    
    /**
     * Enable the widgets for a variable breakpoint and disable the others.
     */
    protected void showVariable()
    {
        // WIDGETS THAT ARE TARGET SPECIFIC
        if (labelLeftArea != null)
        {
            labelLeftArea.setEnabled(false);
            leftDataname.setEnabled(false);
            labelOperator.setEnabled(false);
            operator.setEnabled(false);
            labelRightArea.setEnabled(false);
            rightDataname.setEnabled(false);
        }
        if (labelVbpLength != null)
        {
            labelVbpLength.setEnabled(true);
            textVbpLength.setEnabled(true);
            labelVbpOffset.setEnabled(true);
            textVbpOffset.setEnabled(true);
        }
        if (labelUbpArea != null) labelUbpArea.setEnabled(false);

        // WIDGETS THAT ARE COMMON
        if (labelVbpArea != null)
        {
            labelVbpArea.setEnabled(true);
            vbpDataname.setEnabled(true);
        }
        // WIDGETS THAT ARE CICS CONDITIONAL BREAKPOINTS SPECIFIC
        if (textLeftLength != null)
        {
            // left side fields
            groupLeftSide.setEnabled(false);
            buttonLeftVar.setEnabled(false);
            comboLeftVar.setEnabled(false);
            buttonLeftKey.setEnabled(false);
            comboLeftKey.setEnabled(false);
            labelLeftLength.setEnabled(false);
            textLeftLength.setEnabled(false);
            labelLeftOffset.setEnabled(false);
            textLeftOffset.setEnabled(false);

            // operator fields
            groupOperator.setEnabled(false);
            operator.setEnabled(false);

            // right side fields
            groupRightSide.setEnabled(false);
            buttonRightVar.setEnabled(false);
            comboRightVar.setEnabled(false);
            buttonRightKey.setEnabled(false);
            comboRightKey.setEnabled(false);
            buttonRightLiterals.setEnabled(false);
            comboRightLiterals.setEnabled(false);
            buttonRightConstants.setEnabled(false);
            labelRightLength.setEnabled(false);
            textRightLength.setEnabled(false);
            labelRightOffset.setEnabled(false);
            textRightOffset.setEnabled(false);
            comboRightConstants.setEnabled(false);

            // Drop monitoring stays enabled for variable and conditional breakpoints and is
            // disabled only for unconditional ones.
            labelDropMonitor.setEnabled(true);
            checkDropMonitor.setEnabled(true);
        }

        // SHOW THE 'TITLE' AND ERROR MESSAGES FOR THIS SELECTION.
        setMessage(Messages.BreakpointAbstractPage_31);
        // Clears any validation error left over from the previously selected breakpoint type.
        setErrorMessage(null);
    }
    
    /**
     * Enable the widgets for a conditional breakpoint and disable the others.
     */
    protected void showConditional()
    {
        // WIDGETS THAT ARE TARGET SPECIFIC
        if (labelLeftArea != null)
        {
            labelLeftArea.setEnabled(true);
            leftDataname.setEnabled(true);
            labelOperator.setEnabled(true);
            operator.setEnabled(true);
            labelRightArea.setEnabled(true);
            rightDataname.setEnabled(true);
        }
        if (labelUbpArea != null) labelUbpArea.setEnabled(false);

        // WIDGETS THAT ARE COMMON
        if (labelVbpArea != null)
        {
            labelVbpArea.setEnabled(false);
            vbpDataname.setEnabled(false);
        }
        if (labelVbpLength != null)
        {
            labelVbpLength.setEnabled(false);
            textVbpLength.setEnabled(false);
            labelVbpOffset.setEnabled(false);
            textVbpOffset.setEnabled(false);
        }

        // WIDGETS THAT ARE CICS CONDITIONAL BREAKPOINTS SPECIFIC
        if (textLeftLength != null)
        {
            // left side fields
            groupLeftSide.setEnabled(true);
            buttonLeftVar.setEnabled(true);
            comboLeftVar.setEnabled(true);
            buttonLeftKey.setEnabled(true);
            comboLeftKey.setEnabled(true);
            labelLeftLength.setEnabled(true);
            textLeftLength.setEnabled(true);
            labelLeftOffset.setEnabled(true);            
            textLeftOffset.setEnabled(true);
            
            // operator fields
            groupOperator.setEnabled(true);
            operator.setEnabled(true);

            // right side fields
            groupRightSide.setEnabled(true);
            buttonRightVar.setEnabled(true);
            comboRightVar.setEnabled(true);
            buttonRightKey.setEnabled(true);
            comboRightKey.setEnabled(true);
            buttonRightLiterals.setEnabled(true);
            comboRightLiterals.setEnabled(true);
            buttonRightConstants.setEnabled(true);
            comboRightConstants.setEnabled(true);
            // length/offset only apply when variable or register/keyword is selected
            if ( buttonRightVar.getSelection() ||
                    buttonRightKey.getSelection() )
            {
                labelRightLength.setEnabled(true);
                textRightLength.setEnabled(true);
                labelRightOffset.setEnabled(true);
                textRightOffset.setEnabled(true);
            }
            
            labelDropMonitor.setEnabled(true);
            checkDropMonitor.setEnabled(true);
        }
        
        // SHOW THE 'TITLE' AND ERROR MESSAGES FOR THIS SELECTION.
        setMessage(getCbpPageMessage());
        setErrorMessage(null);
    }
    
    /**
     * Enable the widgets for an unconditional breakpoint and disable the others.
     */
    protected void showUnconditional()
    {
        // WIDGETS THAT ARE TARGET SPECIFIC
        if (labelLeftArea != null)
        {
            labelLeftArea.setEnabled(false);
            leftDataname.setEnabled(false);
            labelOperator.setEnabled(false);
            operator.setEnabled(false);
            labelRightArea.setEnabled(false);
            rightDataname.setEnabled(false);
        }
        if (labelUbpArea != null) labelUbpArea.setEnabled(true);

        // WIDGETS THAT ARE COMMON
        if (labelVbpArea != null)
        {
            labelVbpArea.setEnabled(false);
            vbpDataname.setEnabled(false);
        }
        if (labelVbpLength != null)
        {
            labelVbpLength.setEnabled(false);
            textVbpLength.setEnabled(false);
            labelVbpOffset.setEnabled(false);
            textVbpOffset.setEnabled(false);
        }

        // WIDGETS THAT ARE CICS CONDITIONAL BREAKPOINTS SPECIFIC
        if (textLeftLength != null)
        {
            // left side fields
            groupLeftSide.setEnabled(false);
            buttonLeftVar.setEnabled(false);
            comboLeftVar.setEnabled(false);
            buttonLeftKey.setEnabled(false);
            comboLeftKey.setEnabled(false);
            labelLeftLength.setEnabled(false);
            textLeftLength.setEnabled(false);
            labelLeftOffset.setEnabled(false);
            textLeftOffset.setEnabled(false);

            // operator fields
            groupOperator.setEnabled(false);
            operator.setEnabled(false);

            // right side fields
            groupRightSide.setEnabled(false);
            buttonRightVar.setEnabled(false);
            comboRightVar.setEnabled(false);
            buttonRightKey.setEnabled(false);
            comboRightKey.setEnabled(false);
            buttonRightLiterals.setEnabled(false);
            comboRightLiterals.setEnabled(false);
            buttonRightConstants.setEnabled(false);
            comboRightConstants.setEnabled(false);
            labelRightLength.setEnabled(false);
            textRightLength.setEnabled(false);
            labelRightOffset.setEnabled(false);
            textRightOffset.setEnabled(false);

            labelDropMonitor.setEnabled(false);
            checkDropMonitor.setEnabled(false);
        }
        
        // SHOW THE 'TITLE' AND ERROR MESSAGES FOR THIS SELECTION.
        setMessage(getUbpPageMessage());
        setErrorMessage(null);
    }

    /**
     * get the marker type for this breakpoint
     * 
     * @return See method name *
     * @see com.ca.intertest.wizards.IBreakpointPage#getMarkerType()
     * 
     */
    @Override
    public String getMarkerType()
    {
        return mrkrType;
    }
    
    /**
     * Fill the page from the existing marker or the attributes.
     */
    protected void preLoadPage()
    {
        try
        {
            // An existing marker's type takes priority over the attribute map; with neither, the
            // page opens as an unconditional breakpoint.
            if (wizard.getMarker() != null)
                mrkrType = wizard.getMarker().getType();
            else
            {
                mrkrType = (String) attributes.get("markerType"); //$NON-NLS-1$
                if (mrkrType == null || mrkrType.length() <= 0)
                    mrkrType = "com.ca.intertest.breakpoint.unconditional"; //$NON-NLS-1$
            }
            
            if (mrkrType.equals("com.ca.intertest.breakpoint.unconditional")) //$NON-NLS-1$
            {
                showUnconditional();
                buttonUbp.setSelection(true);
                preLoadOptions();
            }
            else if (mrkrType.equals("com.ca.intertest.breakpoint.watch")) //$NON-NLS-1$
            {
                String varName = (String) attributes.get("left_variable"); //$NON-NLS-1$
                // When the name is not in the list, indexOf returns -1 and select(-1) is ignored
                // by SWT, which leaves the default selection.
                vbpDataname.select(vbpDataname.indexOf(varName));

                Integer len = (Integer) attributes.get("left_length_override"); //$NON-NLS-1$
                // Zero or missing overrides leave the boxes empty, so they read back as "no
                // override".
                if (len != null && len.intValue() > 0)
                    textVbpLength.setText(len.toString());
                
                String off = (String) attributes.get("left_offset"); //$NON-NLS-1$
                if (off != null && off.length() > 0)
                    textVbpOffset.setText(off);
                
                showVariable();
                buttonVbp.setSelection(true);
                preLoadOptions();
            }
            else if (mrkrType.equals("com.ca.intertest.breakpoint.conditional")) //$NON-NLS-1$
            {
                // CICS conditional preloading has its own layout and does its own show, selection
                // and options work, hence the early return.
                if (isCICS)
                {
                    preLoadCICSCbpPage();
                    return;
                }
                
                String dataName = (String) attributes.get("left_variable"); //$NON-NLS-1$
                // The lookup tries the name as given and then in upper case; a name found in
                // neither way is placed in the editable combo as typed text.
                int ix = getSelectionIndex(leftDataname, dataName);
                if (ix >= 0)
                    leftDataname.select(ix);
                else
                    leftDataname.setText(dataName);
                Integer oper = (Integer) attributes.get("operator"); //$NON-NLS-1$
                // Operators are stored one-based; for example a stored 1 selects the first entry
                // at index 0.
                operator.select(oper.intValue() - 1);
                dataName = (String) attributes.get("right_variable"); //$NON-NLS-1$
                ix = getSelectionIndex(rightDataname, dataName);
                // A right value that is not in the list, such as a typed literal, is put first in
                // the list and selected, so it is shown exactly as saved.
                if (ix < 0)
                {
                    String[] temp = rightDataname.getItems(); 
                    String [] newlist = new String [temp.length + 1];
                    newlist[0] = dataName;
                    // This shifts every existing item down by one; for example [A, B] with new
                    // value Z becomes [Z, A, B].
                    for( int i = 1; i < newlist.length; i++) newlist[i] = temp[i-1];
                    rightDataname.setItems(newlist);
                    rightDataname.select(0);
                }
                else
                    rightDataname.select(rightDataname.indexOf(dataName));
                showConditional();
                buttonCbp.setSelection(true);
                preLoadOptions();
            }
        }
        catch (CoreException e)
        {
            Logger.loggit(e);
        }
    }
    
    
    /**
     * Fill the options area from the attributes.
     */
    protected void preLoadOptions()
    {
        Boolean stop = (Boolean) attributes.get("stop_after"); //$NON-NLS-1$
        // A missing stop_after leaves the checkbox unchecked; skip_count has no such null guard.
        if (stop != null) chkStopAfter.setSelection(stop.booleanValue() );
        Integer skip = (Integer) attributes.get("skip_count"); //$NON-NLS-1$
        textSkip.setText(skip.toString());
    }
    
    /**
     * Fill the CICS conditional breakpoint page from the attributes.
     */
    protected void preLoadCICSCbpPage()
    {
        String leftVar = (String) attributes.get("left_variable"); //$NON-NLS-1$
        Byte typeByte;
        Integer leftType = (Integer) attributes.get("left_type"); //$NON-NLS-1$
        // A missing left_type is treated as 1, a variable; any other value is treated as a
        // register/keyword.
        if ( leftType == null) leftType = new Integer(1);
        if (leftType.byteValue() == 1)
        {
            buttonLeftVar.setSelection(true);
            buttonLeftKey.setSelection(false);
            comboLeftVar.select(comboLeftVar.indexOf(leftVar));
        }
        else
        {
            buttonLeftVar.setSelection(false);
            buttonLeftKey.setSelection(true);
            comboLeftKey.select(comboLeftKey.indexOf(leftVar));
        }
        Integer leftLen = (Integer) attributes.get("left_length_override"); //$NON-NLS-1$
        if (leftLen != null && leftLen.intValue() > 0)
            textLeftLength.setText(leftLen.toString());
        String leftOff = (String) attributes.get("left_offset"); //$NON-NLS-1$
        if (leftOff != null && leftOff.length() > 0)
            textLeftOffset.setText(leftOff);

        Integer oper = (Integer) attributes.get("operator"); //$NON-NLS-1$
        operator.select(oper.intValue() - 1);

        String rightVar = (String) attributes.get("right_variable"); //$NON-NLS-1$
        Integer rightType = (Integer) attributes.get("right_type"); //$NON-NLS-1$
        if ( rightType == null) rightType = new Integer(1);
        typeByte = rightType.byteValue();
        // The type codes match the ones isCICSPageComplete stores: 1 is a variable, 2 is a
        // register/keyword, 8 is a constant, and any other value is one of the literal types.
        switch (typeByte)
        {
        case 1:
            buttonRightVar.setSelection(true);
            buttonRightKey.setSelection(false);
            buttonRightLiterals.setSelection(false);
            buttonRightConstants.setSelection(false);
            comboRightVar.select(comboRightVar.indexOf(rightVar));
            // Only the variable case re-enables length and offset here; showConditional, called at
            // the end, also enables them for the keyword case.
            labelRightLength.setEnabled(true);
            textRightLength.setEnabled(true);
            labelRightOffset.setEnabled(true);
            textRightOffset.setEnabled(true);
            break;
        case 2:
            buttonRightVar.setSelection(false);
            buttonRightKey.setSelection(true);
            buttonRightLiterals.setSelection(false);
            buttonRightConstants.setSelection(false);
            comboRightKey.select(comboRightKey.indexOf(rightVar));
            break;
        case 8:
            buttonRightVar.setSelection(false);
            buttonRightKey.setSelection(false);
            buttonRightLiterals.setSelection(false);
            buttonRightConstants.setSelection(true);
            comboRightConstants.select(comboRightConstants.indexOf(rightVar));
            break;
        default: // literal
            buttonRightVar.setSelection(false);
            buttonRightKey.setSelection(false);
            buttonRightLiterals.setSelection(true);
            buttonRightConstants.setSelection(false);

            // replace the list entry having the same prefix with the
            // literal and select it
            String prefix = rightVar.substring(0, 1);
            for (int i = 0; i < IConstants.LITERALS.length; i++)
            {
                if (IConstants.LITERALS[i].substring(0, 1).equals(prefix))
                {
                    comboRightLiterals.setItem(i, rightVar);
                    comboRightLiterals.select(i);
                    break;
                }
            }
        }
        // right side length
        Integer rightLen = (Integer) attributes.get("right_length_override"); //$NON-NLS-1$
        if (rightLen != null && rightLen.intValue() > 0)
            textRightLength.setText(rightLen.toString());
        
        // right side offset
        String rightOffset = (String) attributes.get("right_offset"); //$NON-NLS-1$
        if (rightOffset != null && rightOffset.length() > 0)
            textRightOffset.setText(rightOffset);
        
        // drop monitoring
        Boolean drop = (Boolean) attributes.get("drop_monitoring"); //$NON-NLS-1$
        // Relies on the drop-monitor checkbox, which createOptionsArea creates only for CICS
        // targets; this method runs only for CICS.
        if (drop != null) checkDropMonitor.setSelection(drop);
        
        // show the page...
        buttonCbp.setSelection(true);
        showConditional();
        preLoadOptions();

    } // end preLoadCICSCbpPage()

        
    /**
     * Get the items for the left side lists
     * 
     * @return String[]
     */
    protected String[] getLeftItems()
    {
        ArrayList<String> itemsList = new ArrayList<String>();

        // Variables come first and sorted; keywords and registers follow unsorted. Both matchItem
        // and the default index 0 depend on this order.
        addSortedVariables( itemsList );
        if (isCICS)
        {
            addCoreKeywords( itemsList );
            addRegisters( itemsList );
        }
        String[] items = new String[itemsList.size()];
        itemsList.toArray(items);

        return items;
    }
    
        
    /**
     * Get the items for the right side list
     * 
     * @return String[]
     */
    protected String[] getRightItems()
    {
        ArrayList<String> itemsList = new ArrayList<String>();

        if (!isCICS)
        {
            if (itemsList.isEmpty())
            {
                itemsList.add(Messages.BreakpointAbstractPage_32);
            }
            for (String str: constants ) itemsList.add(str);
            // The hex template lets the user edit in place rather than type the literal syntax
            // from scratch.
            itemsList.add("X'hex'"); //$NON-NLS-1$
        }
        else
        {
            addLiterals( itemsList );
            addCoreKeywords( itemsList );
            addRegisters( itemsList );
        }
        String[] items = new String[itemsList.size()];
        itemsList.toArray(items);
        return items;
    }
    
        
    /**
     * Get The position of a variable in a combo list. If the variable is not
     * found as given, the upper case version is tried. If still not found,
     * return -1.
     * 
     * @param combo
     *            The combo controls to search
     * @param variable
     *            The variable to search the combo box for
     * 
     * @return int
     */
    protected int getSelectionIndex(Combo combo, String variable)
    {
        String upper = null;

        int ix = combo.indexOf(variable);
        if (ix >= 0) return ix;
        // Retried in upper case because names in the data-name map may be stored in upper case
        // while the source uses another case.
        upper = variable.toUpperCase();
        ix = combo.indexOf(upper);

        return ix;
    }

    /**
     * Match the associated statement to a dataname in the combo list, 
     * meaning select the most reasonable "default" selection ..
     * @param items  The left hand combo box items
     * 
     * @return See method name
     */
    protected int matchItem( String [] items )
    {
        int ix = 0;
        String source =  (String) attributes.get("source"); //$NON-NLS-1$
        // With no source, or no recognised word in it, index 0 is returned, which is the first
        // sorted variable.
        if (source == null) return ix;
        String var = null;
       
        // try and split on spaces
        String [] parts = source.split(" "); //$NON-NLS-1$
        
        // check every part to see if it matches a dataname declaration
        HashMap<String, ArrayList<TreeObject>> names = wizard.getDataNames();
        for( String part : parts )
        {
            if (names.containsKey(part) )
            {
                var = part;
                break;
            }
        }
        
        if( var == null ) return ix;
        
        // the item may be only the tail of the name used by the source
        for( int i = 0; i < items.length; i++ )
        {
            // The test is endsWith because the list entry may be only the tail of the name used in
            // the source; the first item that the source word ends with wins. Note that a short
            // item can match a longer word, since "X-TOTAL" also ends with "TOTAL".
            if ( var.endsWith(items[i] ))
            {
                ix = i;
                break;
            }
        }
        
        return ix;
        
    }

        
    /**
     * If a variable, get the var's length
     * 
     * @param variable
     *            The variable to find
     * @return Value or 0 if not found
     */
    protected Integer getVariableLength(String variable)
    {
        String var = variable;
        ArrayList<TreeObject> treeList =
                        wizard.getDataNames().get(var);
        // If null, maybe a local variable (not in LISTER "chunk")
        // so use upper case version of variable
        if (treeList == null)
        {
            var = var.toUpperCase();
            treeList = wizard.getDataNames().get(var);
            if (treeList == null) return 0;
        }
        // When several declarations share a name, only the first one's length is used.
        TreeObject to = treeList.get(0);
        Integer length = (Integer) Attribute.getValue("length", to); //$NON-NLS-1$
        return length;
    }

    /**
     * Figure out the type of literal
     * 
     * @param literal
     *            The literal to retrieve the type
     * @return The identified literal type, or -1
     */
    protected Integer getLiteralType(String literal)
    {
        Integer type = -1;
        if (!isLiteral(literal)) return type;

        // LITERALS and LITERAL_TYPES are parallel tables; the index of the first entry whose first
        // character matches the literal's first character gives the type. The match here is
        // case-sensitive, unlike isLiteral.
        String prefix = literal.substring(0, 1);
        for (int i = 0; i < IConstants.LITERALS.length; i++)
        {
            if (IConstants.LITERALS[i].substring(0, 1).equals(prefix))
            {
                type = (int) IConstants.LITERAL_TYPES[i];
                break;
            }
        }
        return type;
    }

    /**
     * Figure out the implied length of literal
     * 
     * @param literal
     *            The literal to retrieve the length
     * @return The implied length
     */
    protected Integer getLiteralImpliedLength(String literal)
    {
        Integer type = 0;
        Integer len = 0;
        type = getLiteralType(literal);
        // Implied length in bytes by type: character is 1 per character, hex is 1 per two digits,
        // packed is digits/2 + 1, halfword is 2, fullword is 4. Any other type gives 0.
        switch (type)
        {
        case 3: // Character
            String lit = getLiteralString(literal);
            len = lit.length();
            break;
        case 4: // Hex/binary
            lit = getLiteralString(literal);
            // For example X'0A1B' has 4 digits, so it is 2 bytes.
            len = lit.length() / 2;
            break;
        case 5: // Packed decimal
            lit = getLiteralString(literal);
            if (lit.length() == 1) len = 1;
            else len = (lit.length() / 2) + 1;
            break;
        case 6: // 2 bytes
            len = 2;
            break;
        case 7: // 4 bytes
            len = 4;
            break;
        }
        return len;
    }

    /**
     * Figure out length from a potential literal string
     * 
     * @param literal
     *            The literal to retrieve the length
     * @return Length of literal
     */
    protected Integer getLiteralLength(String literal)
    {
        Integer len = -1;
        if (!isLiteral(literal)) return len;
        String[] subs = literal.split("'", -1); //$NON-NLS-1$
        // This is the text between the first pair of quotes; for example C'ABC' splits into "C"
        // and "ABC", so the length is 3.
        len = subs[1].length();
        return len;
    }

    /**
     * get the string data from the literal
     * 
     * @param literal
     *            The literal to retrieve the length
     * @return String within literal
     */
    protected String getLiteralString(String literal)
    {
        String[] parts = literal.split("'", -1); //$NON-NLS-1$
        // It takes the text after the first quote and up to the next one, so any content
        // containing a quote is cut short at that quote.
        return parts[1];
    }

    /**
     * get Skip Count
     * 
     * @return int
     * @see com.ca.intertest.wizards.IBreakpointPage#getSkipCount()
     * 
     */
    @Override
    public Integer getSkipCount()
    {
        Integer count;
        try
        {
            count = new Integer(textSkip.getText());
        }
        catch (NumberFormatException nfe)
        {
            return 0;
        }
        // A negative count, or text that is not a number, is reported as 0.
        if (count.intValue() >= 0) return count;
        return 0;
    }
    
    /**
     * get Stop After
     * 
     * @return boolean
     * @see com.ca.intertest.wizards.IBreakpointPage#getStopAfter()
     * 
     */
    @Override
    public boolean getStopAfter()
    {
        return chkStopAfter.getSelection();
    }
    
    /**
     * get the state of the Drop Monitor
     * 
     * @return boolean
     * @see com.ca.intertest.wizards.IBreakpointPage#getDropMonitoring()
     * 
     */
    @Override
    public boolean getDropMonitoring()
    {
        // checkDropMonitor exists only for CICS targets.
        return checkDropMonitor.getSelection();
    } 
    
    /**
     * get the state of the New Breakpoints field
     * 
     * @return boolean
     */
    public boolean getNewBP()
    {
        // checkNewBP is never created by this class, so a subclass must create it before this is
        // called.
        return checkNewBP.getSelection();
    } 
    
    
    /**
     * Set up the attributes for a right side literal
     * 
     * @param literal
     *            The literal to retrieve the length
     */
    protected void setRightLiteralAttributes(String literal)
    {
        attributes.put("right_type", getLiteralType(literal)); //$NON-NLS-1$
        attributes.put("right_variable", literal); //$NON-NLS-1$
        // The literal's implied length is stored as both the left and the right value length, so
        // the comparison uses the literal's size on both sides.
        int literalLen = getLiteralImpliedLength(literal);
        attributes.put("right_value_len", literalLen); //$NON-NLS-1$
        attributes.put("left_value_len", literalLen); //$NON-NLS-1$
    }

    /**
     * Get the sorted data names of the program
     * 
     * @return the sorted variable names
     */
    protected String[] getSortedVariables() 
    {
        HashMap<String, ArrayList<TreeObject>> dataNames = wizard.getDataNames();
       
        ArrayList <String> itemsList = new ArrayList <String> ();
        String dataArray[] = new String[dataNames.size()];

        // put all variables in the list
        (dataNames.keySet()).toArray(dataArray);
        for (int i = 0; i < dataArray.length; i++)
        {
            (dataNames.get(dataArray[i])).get(0).getType();
            itemsList.add(dataArray[i]); 
        }
        // now sort the list
        Collections.sort(itemsList);
        
        // create an Array of String for the result
        String [] items = new String [ itemsList.size()  ];
        return itemsList.toArray ( items );
    }

    /**
     * Add the data names of the program to the list and sort it
     *
     * @param items This is the combo items list for update
     */
    protected void addSortedVariables( ArrayList <String> items) 
    {
        HashMap<String, ArrayList<TreeObject>> dataNames = wizard.getDataNames();
       
        String dataArray[] = new String[dataNames.size()];

        // put all variables in the list
        (dataNames.keySet()).toArray(dataArray);
        for (int i = 0; i < dataArray.length; i++)
        {
            (dataNames.get(dataArray[i])).get(0).getType();
            items.add(dataArray[i]); 
        }
        // now sort the list
        Collections.sort(items);
    }

    /**
     * Add core key words 
     *
     * @param items  The items array to add to
     */
    protected void addCoreKeywords( ArrayList <String> items ) 
    {
        // add all coreKeywords to the list
        for (int i = 0; i < BreakpointAbstractPage.keywords.length; i++)
        {
            items.add(BreakpointAbstractPage.keywords[i]);
        }
    }    
        
   
        
    /**
     * add registers 
     *
     * @param items The items array to add to
     */
    protected void addRegisters( ArrayList <String> items ) 
    {
        for (int j = 0; j < BreakpointAbstractPage.registers.length; j++) 
        {
            items.add(BreakpointAbstractPage.registers[j]);
        }
    }


    /**
     * add literals
     *
     * @param items The items array to add to
     */
    protected void addLiterals( ArrayList <String> items ) 
    {
        for (int i = 0; i < literals.length; i++) 
        {
            items.add(literals[i]);
        }
    }
    
    /**
     * add constants
     *
     * @param items The items array to add to
     */
    protected void addConstants( ArrayList <String> items ) 
    {
        for (int i = 0; i < constants.length; i++) 
        {
            items.add(constants[i]);
        }
    }
        
    /**
     * Validates that the contents of the form are complete and valid and
     * stores the values in the attributes. Sets appropriate messages in the
     * message line if this is not the case.
     */
    @Override
    public boolean canFinish()
    {
        // The checks run in order unconditional, variable, then conditional; conditional is
        // assumed when neither of the other radios is selected, and the non-CICS conditional check
        // assumes leftDataname exists.
        if (buttonUbp != null && buttonUbp.getSelection()) return isUbpComplete();
        if (buttonVbp != null && buttonVbp.getSelection()) return isVbpComplete();
        else if ( isCICS) return isCICSPageComplete();
        else return isBatchPageComplete();
    }
    
    /**
     * validate a variable or internal datum
     * 
     * @param variable
     *            See param attributes
     * @return boolean
     */
    protected boolean isVariable(String variable)
    {
        boolean isVariable = false;
        String var = variable;
        ArrayList<TreeObject> treeList =
                        wizard.getDataNames().get(var);
        // If null, maybe a local variable (not in LISTER "chunk")
        // so use upper case version of variable
        if (treeList == null)
        {
            var = var.toUpperCase();
            treeList = wizard.getDataNames().get(var);
            if (treeList == null) isVariable = false;
            else isVariable = true;
        }
        else isVariable = true;
        return isVariable;
    }
    
    /**
     * validate that the keyword is valid
     * 
     * @param keyword
     *            See param attributes
     * @return boolean
     */
    protected boolean isKeyword(String keyword)
    {
        boolean isKeyword = false;
        for (int i = 0; i < BreakpointAbstractPage.keywords.length; i++)
        {
            // The match is exact and case-sensitive.
            if (keyword.equals(BreakpointAbstractPage.keywords[i]))
            {
                isKeyword = true;
                break;
            }
        }
        return isKeyword;
    }
    
    /**
     * is the register string valid
     * 
     * @param reg
     *            The register string to validate
     * @return boolean
     */
    protected boolean isRegister(String reg)
    {
        boolean isRegister = false;
        for (int i = 0; i < registers.length; i++)
        {
            if (reg.equals(registers[i]))
            {
                isRegister = true;
                break;
            }
        }
        return isRegister;
    }

    /**
     * is it a valid literal signature
     * 
     * @param literal
     *            The literal to validate
     * @return boolean
     */
    protected boolean isLiteral(String literal)
    {
        boolean isLiteral = false;
        // too short to carry a literal prefix
        if (literal.length() < 2) return isLiteral;
        for (int i = 0; i < BreakpointAbstractPage.literals.length; i++)
        {
            if (BreakpointAbstractPage.literals[i]
                            .substring(0, 2).toUpperCase()
                            .equals(literal.substring(0, 2).toUpperCase()))
            {
                // Only the first table entry with a matching prefix decides; there is no further
                // search after it.
                if (literal.endsWith("'")) isLiteral = true; //$NON-NLS-1$
                break;
            }
        }
        return isLiteral;
    }
    
    /**
     * is the literal well formed?
     * 
     * @param literal
     *            The literal to validate
     * @return boolean
     */
    protected boolean isValidLiteral(String literal)
    {
        boolean isValid = true;
        // make it all upper case
        literal = literal.toUpperCase();
        
        // now split it up
        Pattern p = null;
        Matcher m = null;
        String[] parts = literal.split("'", -1); //$NON-NLS-1$
        String num = parts[1];
        
        // validate according to the literal type
        byte type = getLiteralType(literal).byteValue();
        switch(type)
        {
            case 3: // C - no validation
                break;
            case 4: // X
                p = Pattern.compile("[0-9A-F]+"); //$NON-NLS-1$
                m = p.matcher(num);
                isValid = m.matches();
                if ( ! isValid )
                    setErrorMessage(Messages.BreakpointAbstractPage_39);
                else if ( num.length() % 2 != 0 )
                {
                    isValid = false;
                    setErrorMessage(Messages.BreakpointAbstractPage_40);
                }
                break;
            case 5: // P
                // For packed literals, leading minus signs are allowed before at least one digit;
                // for example "-123" passes and "-" alone fails.
                p = Pattern.compile("[\\-0-9A-F]*[0-9A-F]+"); //$NON-NLS-1$
                m = p.matcher(num);
                isValid = m.matches();
                if ( ! isValid )
                    setErrorMessage(Messages.BreakpointAbstractPage_42);
                break;
            case 6: // H - halfword
                Integer hw = null;
                try
                {
                    hw = Integer.parseInt(num);
                    // A halfword holds at most 32767, so 32768 and above are rejected.
                    if (hw >= 32768 )
                    {
                        isValid = false;
                        setErrorMessage(Messages.BreakpointAbstractPage_43);
                    }
                }
                catch(NumberFormatException nfe)
                {
                    isValid = false;
                    setErrorMessage(Messages.BreakpointAbstractPage_44);
                }
                break;
            case 7: // F
                Integer fw = null;
                try
                {
                    fw = Integer.parseInt(num);
                    // Values equal to Integer.MIN_VALUE or Integer.MAX_VALUE are also rejected
                    // here.
                    if (fw>Integer.MIN_VALUE && fw<Integer.MAX_VALUE)
                    {
                        isValid = true;
                    }
                    else
                    {
                        isValid = false;
                        setErrorMessage(Messages.BreakpointAbstractPage_45);
                    }
                }
                catch(NumberFormatException nfe)
                {
                    isValid = false;
                    setErrorMessage(Messages.BreakpointAbstractPage_46);
                }
                break;
        }
        return isValid;
    }
    
    /**
     * is it one of the COBOL constants?
     * 
     * @param constant
     *            The constant to validate
     * @return boolean
     */
    protected boolean isConstant(String constant)
    {
        boolean isConstant = false;

        for (int i = 0; i < constants.length; i++)
        {
            if (constant.equals(constants[i]))
            {
                isConstant = true;
                break;
            }
        }
        return isConstant;
    }
    
    /**
     * is the offset given well formed?
     * 
     * @param offset
     *            The offset to validate
     * @return boolean
     */
    protected boolean isOffset(String offset)
    {
        return true;
    }

    /**
     * isCICSPageComplete
     * 
     * @return boolean
     */
    protected boolean isCICSPageComplete()
    {
        // The error is cleared first so that only problems from this pass are shown; each later
        // failure overwrites the message, so the last failing field is the one shown.
        setErrorMessage(null);

        int ix = 0;
        // handle the "left side" first, if user selected "Variable"
        String leftSide = null;
        String leftLength = null;
        String leftOffset = null;
        String rightSide = null;
        String rightLength = null;
        String rightOffset = null;
        boolean bLeftSide = false;
        
        // If neither left radio is selected, bLeftSide stays false and the page cannot finish.
        if (buttonLeftVar.getSelection())
        {
            ix = comboLeftVar.getSelectionIndex();
            if (ix >= 0) leftSide = comboLeftVar.getItem(ix);
            else leftSide = comboLeftVar.getText();
            // A typed name that is not a known data name, in its own case or in upper case, fails
            // the check.
            if (isVariable(leftSide))
            {
                bLeftSide = true;
                attributes.put("left_variable", leftSide); //$NON-NLS-1$
                attributes.put("left_type", new Integer(1)); //$NON-NLS-1$
                attributes.put("left_value_len", getVariableLength(leftSide)); //$NON-NLS-1$
            }
            else
            {
                bLeftSide = false;
                setErrorMessage(Messages.BreakpointAbstractPage_47);
            }
        }

        if (buttonLeftKey.getSelection())
        {
            ix = comboLeftKey.getSelectionIndex();
            if (ix >= 0) leftSide = comboLeftKey.getItem(ix);
            else leftSide = comboLeftKey.getText();

            // Either a core keyword or a register is accepted; both are stored as type 2 with a
            // value length of 1.
            if (!isKeyword(leftSide) &&
                !isRegister(leftSide))
            {
                bLeftSide = false;
                setErrorMessage(Messages.BreakpointAbstractPage_48);
            }
            else
            {
                bLeftSide = true;
                attributes.put("left_variable", leftSide); //$NON-NLS-1$
                // type is keyword, one byte
                attributes.put("left_type", new Integer(2)); //$NON-NLS-1$
                attributes.put("left_value_len", 1); //$NON-NLS-1$
            }
        }
        
        // we now have the left side - make sure it's ok
        // ============================================================
        boolean bLeftLength = true;
        leftLength = textLeftLength.getText();
        // An empty length or offset counts as valid, meaning no override, and nothing is stored
        // for it.
        if (leftLength != null && leftLength.length()>0)
        {
            try
            {
                Integer len = Integer.valueOf(leftLength);
                bLeftLength = true;
                // add to local attributes for caller to set
                attributes.put("left_length_override", len); //$NON-NLS-1$
            }
            catch(NumberFormatException nfe)
            {
                setErrorMessage(Messages.BreakpointAbstractPage_49);
                bLeftLength = false;
            }
        }
        
        boolean bLeftOffset = true;;
        leftOffset = textLeftOffset.getText();
        if (leftOffset != null && leftOffset.length()>0)
        {
            bLeftOffset = isOffset(leftOffset);
            if ( bLeftOffset )
                attributes.put("left_offset", leftOffset); //$NON-NLS-1$
            else
                setErrorMessage(Messages.BreakpointAbstractPage_50);
        }

        // we now have the operator
        //  ----------------------------
        Integer oper = operator.getSelectionIndex();
        // Stored one-based so that the first operator is 1; preload subtracts 1 again.
        attributes.put("operator", oper.intValue() + 1); //$NON-NLS-1$

        // We now have either the right side dataname or the literal or constant
        // selection.
        // ============================================
        boolean bRightSide = false;;
        if (buttonRightVar.getSelection())
        {
            ix = comboRightVar.getSelectionIndex();
            if (ix >= 0) rightSide = comboRightVar.getItem(ix);
            else rightSide = comboRightVar.getText();
            if (isVariable(rightSide))
            {
                bRightSide = true;
                // add to local attributes for caller to set
                attributes.put("right_variable", rightSide); //$NON-NLS-1$
                attributes.put("right_type", new Integer(1)); //$NON-NLS-1$
                attributes.put("right_value_len", getVariableLength(rightSide)); //$NON-NLS-1$
            }
            else
            {
                bRightSide = false;
                setErrorMessage(Messages.BreakpointAbstractPage_51);
            }
        }
        
        if (buttonRightKey.getSelection())
        {
            ix = comboRightKey.getSelectionIndex();
            if (ix >= 0) rightSide = comboRightKey.getItem(ix);
            else rightSide = comboRightKey.getText();
            if (!isKeyword(rightSide) &&
                !isRegister(rightSide))
            {
                bRightSide = false;
                setErrorMessage(Messages.BreakpointAbstractPage_52);
            }
            else
            {
                bRightSide = true;
                attributes.put("right_variable", rightSide); //$NON-NLS-1$
                // type is keyword, one byte
                attributes.put("right_type", new Integer(2)); //$NON-NLS-1$
                attributes.put("right_value_len", 1); //$NON-NLS-1$
            }
        }
        
        if (buttonRightLiterals.getSelection())
        {
            ix = comboRightLiterals.getSelectionIndex();
            if (ix >= 0) rightSide = comboRightLiterals.getItem(ix);
            else rightSide = comboRightLiterals.getText();
            // hex literals are kept in upper case
            String prefix = rightSide.substring(0, 1);
            // Hex literals are upper-cased so that the stored value matches the upper-case checks
            // in isValidLiteral.
            if (prefix.equals("X") || prefix.equals("x")) //$NON-NLS-1$ //$NON-NLS-2$
            {
                rightSide = rightSide.toUpperCase();
            }
            // isValidLiteral sets its own error message, but a literal that fails isLiteral shows
            // none.
            if (isLiteral(rightSide) &&
                isValidLiteral(rightSide))
            {
                bRightSide = true;
                setRightLiteralAttributes(rightSide);
            }
            else
            {
                bRightSide = false;
            }
        }
        
        if (buttonRightConstants.getSelection())
        {
            ix = comboRightConstants.getSelectionIndex();
            if (ix >= 0) rightSide = comboRightConstants.getItem(ix);
            else rightSide = comboRightConstants.getText();
            if (isConstant(rightSide))
            {
                bRightSide = true;
                attributes.put("right_variable", rightSide); //$NON-NLS-1$
                // Type 8 marks a constant, the code that preLoadCICSCbpPage switches on.
                attributes.put("right_type", new Integer(8)); //$NON-NLS-1$
            }
            else
            {
                bRightSide = false;
            }
        }

        // we now have the right side - make sure it's ok
        // ============================================================
        boolean bRightLength = true;
        rightLength = textRightLength.getText();
        if (rightLength != null && rightLength.length()>0)
        {
            try
            {
                Integer len = Integer.valueOf(rightLength);
                bRightLength = true;
                // add to local attributes for caller to set
                attributes.put("right_length_override", len); //$NON-NLS-1$
            }
            catch(NumberFormatException nfe)
            {
                setErrorMessage(Messages.BreakpointAbstractPage_55);
                bRightLength = false;
            }
        }
        
        boolean bRightOffset = true;
        rightOffset = textRightOffset.getText();
        if (rightOffset != null && rightOffset.length()>0)
        {
            bRightOffset = isOffset(rightOffset);
            if ( bRightOffset )
                attributes.put("right_offset", rightOffset); //$NON-NLS-1$
            else
                setErrorMessage(Messages.BreakpointAbstractPage_56);
        }

        // All six checks must pass; the attributes already written for the fields that passed stay
        // in the map even when this returns false.
        if (bLeftSide && bRightSide &&
            bLeftLength && bLeftOffset &&
            bRightLength && bRightOffset)
        {
            return true;
        }
        else
        {
            return false;
        }
    }
    
    /**
     * isBatchPageComplete
     * 
     * @return boolean
     */
    protected boolean isBatchPageComplete()
    {
        boolean bLeft = false;
        String left = null;
        int ix = leftDataname.getSelectionIndex();
        if (ix >= 0) left = leftDataname.getItem(ix);
        else left = leftDataname.getText();
        if (isVariable(left))
        {
            bLeft = true;
            attributes.put("left_variable", left); //$NON-NLS-1$
            attributes.put("left_type", new Integer(1)); //$NON-NLS-1$
            attributes.put("left_value_len", getVariableLength(left)); //$NON-NLS-1$
        }
        else
        {
            bLeft = false;
        }

        Integer oper = operator.getSelectionIndex();
        attributes.put("operator", oper.intValue() + 1); //$NON-NLS-1$
        
        String rightSide = null;
        boolean bRight = false;;
        ix = rightDataname.getSelectionIndex();
        if (ix >= 0) rightSide = rightDataname.getItem(ix);
        else rightSide = rightDataname.getText();
        // For batch pages the right side is tried as a variable, then as a constant, and anything
        // else is accepted as a literal or plain text.
        if (isVariable(rightSide))
        {
            bRight = true;
            attributes.put("right_variable", rightSide); //$NON-NLS-1$
            attributes.put("right_type", new Integer(1)); //$NON-NLS-1$
            attributes.put("right_value_len", getVariableLength(rightSide)); //$NON-NLS-1$
        }
        else if (isConstant(rightSide))
        {
            bRight = true;
            attributes.put("right_variable", rightSide); //$NON-NLS-1$
            attributes.put("right_type", new Integer(8)); //$NON-NLS-1$
            attributes.put("right_value_len", rightSide.length()); //$NON-NLS-1$
        }
        else
        {
            bRight = true;
            attributes.put("right_variable", rightSide); //$NON-NLS-1$
            // Text that does not look like a literal is stored as type 3, the character type, with
            // its full text length.
            if (isLiteral(rightSide)) attributes.put("right_type", getLiteralType(rightSide)); //$NON-NLS-1$
            else attributes.put("right_type", new Integer(3)); //$NON-NLS-1$
            // Unlike the CICS path, this stores the length of the whole text including any prefix
            // and quotes; for example X'0A' gives 5.
            attributes.put("right_value_len", rightSide.length()); //$NON-NLS-1$
        }
        
        if (bLeft && bRight) return true;
        return false;
    }
    
    /**
     * isUbpComplete - no data on the page, so this condition is always true.
     * 
     * @return boolean
     */
    protected boolean isUbpComplete()
    {
        return true;
    }
    
    /**
     * Validates that the Variable breakpoint is complete & valid.
     * @return boolean
     */
    protected boolean isVbpComplete()
    {
        String var = null;
        boolean bVar = false;
        int ix = vbpDataname.getSelectionIndex();
        if (ix >= 0) var = vbpDataname.getItem(ix);
        else var = vbpDataname.getText();
        // If the name is not a known variable, bVar stays false and no left attributes are
        // written.
        if (isVariable(var))
        {
            bVar = true;
            attributes.put("left_variable", var); //$NON-NLS-1$
            // The left type is stored here as a Byte, whereas the conditional paths store an
            // Integer.
            attributes.put("left_type", (byte) 1); //$NON-NLS-1$
            attributes.put("left_value_len", getVariableLength(var)); //$NON-NLS-1$
        }

        // get Len & Off if CICS
        boolean bLen = true;
        boolean bOff = true;
        if (isCICS)
        {
            bLen = true;
            String len = textVbpLength.getText();
            if (len != null && len.length() > 0)
            {
                try
                {
                    Integer iLen = Integer.valueOf(len);
                    bLen = true;
                    // add to local attributes for caller to set
                    attributes.put("left_length_override", iLen); //$NON-NLS-1$
                }
                catch (NumberFormatException nfe)
                {
                    setErrorMessage(Messages.BreakpointAbstractPage_57);
                    bLen = false;
                }
            }

            bOff = true;;
            String off = null;
            off = textVbpOffset.getText();
            if (off != null && off.length() > 0)
            {
                // isOffset accepts any text, so a non-empty offset is always stored.
                bOff = isOffset(off);
                if (bOff) attributes.put("left_offset", off); //$NON-NLS-1$
                else
                {
                    bOff = false;
                    setErrorMessage(Messages.BreakpointAbstractPage_58);
                }
            }
        }
        if (bVar && bLen && bOff) return true;
        return false;
    }

}
