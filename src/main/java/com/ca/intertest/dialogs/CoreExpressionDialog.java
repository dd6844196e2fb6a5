/*
 * Builds an abstract JFace dialog where the user picks one source of memory to display: a core
 * expression, a CICS system or task area, a keyword area, a program, or an assembler register,
 * argument or base and label. It also offers offset, where and use options. Subclasses supply
 * init, grayControls, initSettings, checkSettings and the where checkbox, and choose which create*
 * methods run. The do* methods copy widget contents into shared string fields such as exprCmd,
 * keyWord, dsect, member, view and offsetIncre. doProcessKeywords and doProcessExpressions then
 * turn those fields into a tree object and a workspace marker. errLevel links the steps: any value
 * of 5 or more stops the later steps and keeps the dialog open.
 */
package com.ca.intertest.dialogs;

import com.ca.intertest.IntertestPlugin;
import com.ca.intertest.common.Expressions;
import com.ca.intertest.common.Keywords;
import com.ca.intertest.common.Logger;
import com.ca.intertest.common.Messages;
import com.ca.intertest.common.Structures;
import com.ca.intertest.common.TreeObject;
import com.ca.intertest.common.verifyDigit;
import com.ca.intertest.common.verifytoUpperCase;
import com.ca.intertest.debug.Debug;
import com.ca.intertest.debug.debugSession;
import com.ca.intertest.ui.lister.ListerEditor;
import com.ca.intertest.ui.views.data.AbstractDataViewPage;
import com.ca.intertest.wizards.CoreWizard;
import com.ca.intertest.wizards.MemoryWizardDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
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
import org.eclipse.ui.IMemento;

public abstract class CoreExpressionDialog extends LayoutDialog {
    static String cacopyright = "Copyright (c) 2016 CA";
/**
 * Mode codes passed to grayControls. Each radio button's listener sends its own code, and
 * createDialogArea sends the code returned by initSettings.
 */
protected static final int ALL_GRAY = 0;
protected static final int CICS_SYSTEM_AREAS = 1;
protected static final int CICS_TASK_AREAS = 3;
protected static final int KEYWORD_AREAS = 4;
protected static final int PROGRAM = 5;
protected static final int ASSEMBLER_AREAS = 6;
protected static final int CORE_EXPRESSION = 7;
protected static final int CORE_LOCATION = 8;
/**
 * Keys read from the memento stored in map for each area name, and from the dialog settings that
 * restore which radio button is selected.
 */
protected static final String TYPE_LITERAL = "type";
protected static final String DSECT_LITERAL = "DSECT";
protected static final String SYSTEM_LITERAL = "system";
protected static final String MEMBER_LITERAL = "member";
protected static final String TASK_LITERAL = "task";
protected static final String BREAKPOINT_LITERAL = "breakpoint";
protected static final String PROGRAM_LITERAL = "program";
protected static final String ONE_SPACE = " ";
protected static final String NULL_STRING = "";
protected static final int LEVEL1_VARIABLES = 1;
protected static final int ALL_VARIABLES = 2;
protected static final int GROUP_VARIABLES = 3;

protected final IPreferenceStore store = IntertestPlugin.getConfigurationPreferences();
/**
 * Maps the first word of a combo entry to a memento holding its DSECT and member. The
 * doCicsSystemAreas, doCicsTaskAreas and doKeywordAreas lookups expect every listed name to be
 * present.
 */
protected HashMap<String, IMemento>	map = new HashMap<String, IMemento>();
/**
 * Marker attributes built up by setAttribute. The map is created lazily and kept across saves, so
 * a key written by one save stays unless a later save overwrites it or passes null.
 */
protected HashMap<String, String> attributes;
/**
 * Maps a keyword-area name to the view id stored in the marker's postview attribute.
 */
protected HashMap<String, String> views = new HashMap<String, String>();

protected static final int SELECTIONGROUP_COLUMNS = 2;

protected Group selectionGroup = null;
protected Group optionsGroup = null;

protected IResource resource;
protected IDialogSettings settings;

protected static final String KEYWORD_LITERAL   = "keyword";
protected static final String EXPRESSION_LITERAL = "expression";
protected static final String ASSEMBLER_LITERAL = "assembler";

/**
 * doProcessKeywords and doProcessExpressions run only while this is below 5. The value 99 passed
 * to doError is a success sentinel that resets it to 0, and 5 is set when the name dialog is not
 * confirmed.
 */
protected int goFlag ;
protected int systemCount ;
protected int taskCount ;
protected int keywordCount;
protected int programCount;
protected int lang;
protected ListerEditor listeditor;
protected AbstractDataViewPage page;
protected Debug debug = Debug.getInstance();

protected Button coreExpressionRadioButton = null;
protected Button locationRadioButton = null;
protected Button cicsSystemAreasRadioButton = null;
protected Button cicsTaskAreasRadioButton = null;
protected Button keywordAreasRadioButton = null;
protected Button programRadioButton = null;
protected Button assemblerAreasRadioButton = null;
protected Button whereCheckbox = null;
protected Button enquoteCheckbox = null;
protected Button enquote2Checkbox = null;

protected GridData gridData;
protected GridData gridData2;

protected Combo cicsSystemAreasCombo;
protected Combo cicsTaskAreasCombo;
protected Combo keywordAreasCombo;
protected Combo programCombo;
protected Combo registerSymbolCombo;

protected Text offsetText = null;
protected Text coreExpressionText = null;
protected Text locationText = null;
protected Text displacementText = null;
protected Text keywordAreasParmText = null;
protected Text programParmText = null;
protected Text baseText = null;
protected Text labelText = null;
protected Text registerText = null;
protected Text argumentText = null;

public TreeObject treeobject;
public TreeObject useTreeobject;

protected boolean whereFlag = false;
protected boolean useWhere = false;
protected boolean decimalFlag = false;
protected boolean go2core = false;
private boolean isDump = false;
protected int grayFlag = 0;
/**
 * Set when the chosen area has no DSECT. doProcessExpressions then uses exprCmd as the expression
 * name instead of asking for one.
 */
protected boolean noDsect = false;
protected boolean isCICS;
protected String title;

/**
 * Initial text of the core expression field.
 */
protected String initialCmd = " ";
protected String key = "";
protected String type = "";
protected String dsect = "";
protected String member = "";
protected String exprCmd = "";
protected String keyWord = "";
protected String[] values;
protected String program = "";


protected String options ="";
protected String smsg = "";
protected String offsetIncre = "";
protected String errMsg = "";
protected String asmBase = "";
protected String asmLabel = "";
protected String displacement = "";
protected String view = "";
protected String description = "";

protected short asmRegister = 0;
protected short asmArgument = 0;
protected short errLevel = 0;


protected ArrayList<String> cicsSystemAreasValues = new ArrayList<String>();
protected ArrayList<String> cicsTaskAreasValues = new ArrayList<String>();
protected ArrayList<String> keywordAreasValues = new ArrayList<String>();
protected ArrayList<String> programAreasValues = new ArrayList<String>();

protected boolean isSession = false;
/**
 * Scratch array shared by every combo builder. It holds the sorted values of whichever list was
 * filled last.
 */
protected Object[] objstr;

public CoreExpressionDialog (Shell parentShell) {
	super(parentShell);
	}
public CoreExpressionDialog (IShellProvider parentShell) {
	super(parentShell);
	}

@Override
protected void configureShell(Shell newShell) {
	super.configureShell(newShell);
	newShell.setText(title);
	}

public abstract void init(ListerEditor editor, IResource resource,
	               String serverType, String version, int flag,
	               AbstractDataViewPage page, debugSession session);

protected Control createDialogArea(Composite parent) {
	// Settings are read before any control is built, because each radio button restores its
	// selection from them.
	settings = this.getDialogSettings();
	// The subclass loads its saved state here and returns the mode that grayControls applies once
	// the controls exist.
	grayFlag = initSettings();

	Composite composite = (Composite) super.createDialogArea(parent);

	gridData = new GridData(GridData.FILL_BOTH);
	composite.setLayoutData(gridData);

	GridLayout layout = new GridLayout(1, false);
	composite.setLayout(layout);

	createSelectionGroup(composite);
	grayControls(grayFlag);
	// -1 is SWT.DEFAULT for both dimensions, so the composite is sized to its preferred size.
	composite.setSize(composite.computeSize(-1, -1));
	return composite;
	}

protected void createSelectionGroup(Composite parent) {
	selectionGroup = new Group(parent, SWT.NONE);
	selectionGroup.setText(Messages.CoreExpressionDialog_16);
	GridLayout groupLayout = new GridLayout();
	// Four columns let two radio-and-field pairs share a row. The assembler row uses spans of two
	// for its button and its field block instead.
	int columns = 4 ;
	groupLayout.numColumns = columns ;
	selectionGroup.setLayout(groupLayout);
	gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
	selectionGroup.setLayoutData(gridData);

}

protected void createCoreExpressionRadioButton() {
	coreExpressionRadioButton = new Button(selectionGroup, SWT.RADIO);
	coreExpressionRadioButton.setText(Messages.CoreExpressionDialog_17);
	// The button starts selected only if the dialog settings hold true under the expression key.
	coreExpressionRadioButton.setSelection(settings.getBoolean(EXPRESSION_LITERAL));

	gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
	coreExpressionRadioButton.setLayoutData(gridData);

	coreExpressionRadioButton.addSelectionListener(new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {
			grayControls(CORE_EXPRESSION);
			}
		});

	coreExpressionText = new Text(selectionGroup, SWT.BORDER);
	coreExpressionText.setText(initialCmd);
	gridData = new GridData (GridData.HORIZONTAL_ALIGN_BEGINNING);
	gridData.widthHint = 300;
	// The verify listener from the shared helpers is attached to convert typed input to upper
	// case, with entries capped at 128 characters.
	coreExpressionText.setTextLimit(128);
	coreExpressionText.setLayoutData(gridData);
	coreExpressionText.addVerifyListener(new verifytoUpperCase());

}

protected void createCICSSystemAreasRadioButton() {
	cicsSystemAreasRadioButton = new Button(selectionGroup, SWT.RADIO);
	cicsSystemAreasRadioButton.setText(Messages.CoreExpressionDialog_18);
	cicsSystemAreasRadioButton.setSelection(settings.getBoolean(SYSTEM_LITERAL));

	gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
	cicsSystemAreasRadioButton.setLayoutData(gridData);

	cicsSystemAreasRadioButton.addSelectionListener(new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {
			grayControls(CICS_SYSTEM_AREAS);
			}
		});

	cicsSystemAreasCombo = new Combo (selectionGroup, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.V_SCROLL);
	gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
	cicsSystemAreasCombo.setTextLimit(12);
	gridData.grabExcessHorizontalSpace=false;

	// Values are sorted before being added, and the first sorted value becomes the initial text.
	// The list therefore must not be empty when this runs, or indexing objstr[0] fails.
	objstr = cicsSystemAreasValues.toArray();
	Arrays.sort(objstr);
	for (Object ss:objstr){
	 	cicsSystemAreasCombo.add((String)ss);
		}

	cicsSystemAreasCombo.setText((String)objstr[0]);
	cicsSystemAreasCombo.setLayoutData(gridData);

	// Empty handlers: the selection is read only later, through getText in doCicsSystemAreas.
	cicsSystemAreasCombo.addSelectionListener(new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {
		}
		public void widgetDefaultSelected(SelectionEvent e) {
		}
	});

	}

protected void createCICSTaskAreasRadioButton() {
	cicsTaskAreasRadioButton = new Button(selectionGroup, SWT.RADIO);
	cicsTaskAreasRadioButton.setText(Messages.CoreExpressionDialog_19);
	cicsTaskAreasRadioButton.setSelection(settings.getBoolean(TASK_LITERAL));

	gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
	cicsTaskAreasRadioButton.setLayoutData(gridData	);

	cicsTaskAreasRadioButton.addSelectionListener(new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {
			grayControls(CICS_TASK_AREAS);
			}
		});

	// Built the same way as the system-area combo. cicsTaskAreasValues must hold at least one
	// entry, since its first sorted value is shown.
	cicsTaskAreasCombo = new Combo (selectionGroup, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.V_SCROLL);
	gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
	cicsTaskAreasCombo.setTextLimit(12);
	gridData.grabExcessHorizontalSpace=false;

	objstr = cicsTaskAreasValues.toArray();
	Arrays.sort(objstr);
	for (Object ss:objstr){
	 	cicsTaskAreasCombo.add((String)ss);
		}
	cicsTaskAreasCombo.setText((String)objstr[0]);
	cicsTaskAreasCombo.setLayoutData(gridData);

	cicsTaskAreasCombo.addSelectionListener(new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {
		}
		public void widgetDefaultSelected(SelectionEvent e) {
		}
	});

	}

protected void createKeywordAreasRadioButton() {
	keywordAreasRadioButton = new Button(selectionGroup, SWT.RADIO);
  	keywordAreasRadioButton.setText(Messages.CoreExpressionDialog_20);
	keywordAreasRadioButton.setSelection(settings.getBoolean(KEYWORD_LITERAL));
	gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
	keywordAreasRadioButton.setLayoutData(gridData);

	keywordAreasRadioButton.addSelectionListener(new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {
			grayControls(KEYWORD_AREAS);
			}
		});

	// Filled from keywordAreasValues in sorted order. An empty list fails at the objstr[0] lookup.
	keywordAreasCombo = new Combo (selectionGroup, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.V_SCROLL);
	gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
	keywordAreasCombo.setTextLimit(12);
	gridData.grabExcessHorizontalSpace=false;

	objstr = keywordAreasValues.toArray();
	Arrays.sort(objstr);
	for (Object ss:objstr){
	 	keywordAreasCombo.add((String)ss);
		}
	keywordAreasCombo.setText((String)objstr[0]);
	keywordAreasCombo.setLayoutData(gridData);

	keywordAreasCombo.addSelectionListener(new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {
		}
		public void widgetDefaultSelected(SelectionEvent e) {
		}
	});

	}

protected void createProgramRadioButton() {
	programRadioButton = new Button(selectionGroup, SWT.RADIO);
 	programRadioButton.setText(Messages.CoreExpressionDialog_21);

	programRadioButton.setSelection(settings.getBoolean(PROGRAM_LITERAL));

	gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
	programRadioButton.setLayoutData(gridData);

	programRadioButton.addSelectionListener(new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {
			grayControls(PROGRAM);
			}
		});

	// An inner three-column composite places the program combo, its label and the parameter field
	// in the single cell beside the radio button.
	Composite programgroup = new Composite(selectionGroup, SWT.NONE);
	GridLayout groupLayout = new GridLayout();
	int columns = 3;
	groupLayout.numColumns = columns ;
	programgroup.setLayout(groupLayout);

	programCombo = new Combo (programgroup, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.V_SCROLL);
	gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
	programCombo.setTextLimit(12);
	gridData.grabExcessHorizontalSpace=false;

	// Requires at least one program value, since the first sorted value becomes the combo text.
	objstr = programAreasValues.toArray();
	Arrays.sort(objstr);
	for (Object ss:objstr){
	 	programCombo.add((String)ss);
		}
	programCombo.setText((String)objstr[0]);
	programCombo.setLayoutData(gridData);

	programCombo.addSelectionListener(new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {
		}
		public void widgetDefaultSelected(SelectionEvent e) {
		}
	});

	Label label = new Label(programgroup, SWT.NONE);
	label.setText(Messages.CoreExpressionDialog_22);
	gridData = new GridData(GridData.HORIZONTAL_ALIGN_END);

	label.setLayoutData(gridData);

	programParmText = new Text(programgroup, SWT.BORDER);
	programParmText.setText(NULL_STRING);
	gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
	// The parameter is limited to 8 characters. doProgram upper-cases it before building exprCmd
	// and rejects more than 4 for one particular selection.
	programParmText.setTextLimit(8);
	programParmText.setLayoutData(gridData);

	}

protected void createAssemblerAreasRadioButton() {
	assemblerAreasRadioButton = new Button(selectionGroup, SWT.RADIO);
	assemblerAreasRadioButton.setText(Messages.CoreExpressionDialog_23);
	assemblerAreasRadioButton.setSelection(settings.getBoolean(ASSEMBLER_LITERAL));

	gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
	// The button spans two of the selection group's four columns, and the field block below spans
	// the other two.
	gridData.horizontalSpan = 2;
	assemblerAreasRadioButton.setLayoutData(gridData);

	assemblerAreasRadioButton.addSelectionListener(new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {
			grayControls(ASSEMBLER_AREAS);
			}
		});

	Composite asmgroup = new Composite(selectionGroup, SWT.NONE);
	GridLayout groupLayout = new GridLayout();
	int columns = 4;
	groupLayout.numColumns = columns ;
	asmgroup.setLayout(groupLayout);

	gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
	gridData.horizontalIndent = 10;
	gridData.horizontalSpan = 2;
	asmgroup.setLayoutData(gridData);

	Label label = new Label(asmgroup, SWT.NONE);
    label.setText(Messages.CoreExpressionDialog_24);
    gridData = new GridData(GridData.HORIZONTAL_ALIGN_END);

	label.setLayoutData(gridData);

	baseText = new Text(asmgroup, SWT.BORDER);
	baseText.setText(NULL_STRING);
	gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
	gridData.horizontalSpan = 1;
	baseText.setTextLimit(8);
	baseText.setLayoutData(gridData);
	baseText.addVerifyListener(new verifytoUpperCase());

	label = new Label(asmgroup, SWT.NONE);
	label.setText(Messages.CoreExpressionDialog_25);
	gridData = new GridData(GridData.HORIZONTAL_ALIGN_END);
	label.setLayoutData(gridData);

	labelText = new Text(asmgroup, SWT.BORDER);
	labelText.setText(NULL_STRING);
	gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
	gridData.horizontalSpan = 1;
	labelText.setTextLimit(8);
	labelText.setLayoutData(gridData);
	labelText.addVerifyListener(new verifytoUpperCase());

	label = new Label(asmgroup, SWT.NONE);
	label.setText(Messages.CoreExpressionDialog_26);
	gridData = new GridData(GridData.HORIZONTAL_ALIGN_END);
	label.setLayoutData(gridData);

	registerText = new Text(asmgroup, SWT.BORDER);
	registerText.setText(NULL_STRING);
	gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
	gridData.horizontalSpan = 1;
	registerText.setTextLimit(2);
	registerText.setLayoutData(gridData);
	// Only digits are accepted, at most two. This lets doAssemblerAreas parse the text with
	// Short.valueOf.
	registerText.addVerifyListener(new verifyDigit(false));

	label = new Label(asmgroup, SWT.NONE);
	label.setText(Messages.CoreExpressionDialog_27);
	gridData = new GridData(GridData.HORIZONTAL_ALIGN_END);
	label.setLayoutData(gridData);

	registerSymbolCombo = new Combo (asmgroup, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.V_SCROLL);
	gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
	gridData.horizontalSpan = 1;
	registerSymbolCombo.setTextLimit(12);
	gridData.grabExcessHorizontalSpace=false;

	// The single-space entry means no register symbol. After sorting, doAssemblerAreas appends a
	// symbol only when the selected index is above 0.
	String[] registerSymbolValues = {" ",
									 Messages.CoreExpressionDialog_28,
									 Messages.CoreExpressionDialog_29,
									 Messages.CoreExpressionDialog_30
									 };
	Arrays.sort(registerSymbolValues);
	for (int i=0; i<registerSymbolValues.length; i++) {
			registerSymbolCombo.add(registerSymbolValues[i]);
		}
	// Starts on whichever entry sorted first.
	registerSymbolCombo.setText(registerSymbolValues[0]);
	registerSymbolCombo.setLayoutData(gridData);

	registerSymbolCombo.addSelectionListener(new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {
		}
		public void widgetDefaultSelected(SelectionEvent e) {
		}
	});

	label = new Label(asmgroup, SWT.NONE);
	label.setText(Messages.CoreExpressionDialog_31);
	gridData = new GridData(GridData.HORIZONTAL_ALIGN_END);
	label.setLayoutData(gridData);

	argumentText = new Text(asmgroup, SWT.BORDER);
	argumentText.setText(NULL_STRING);
	gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
	gridData.horizontalSpan = 1;
	argumentText.setTextLimit(2);
	argumentText.setLayoutData(gridData);
	argumentText.addVerifyListener(new verifyDigit(false));
	}

protected void createOptionsGroup(Composite parent){
	optionsGroup = new Group(parent, SWT.NONE);
	optionsGroup.setText(Messages.CoreExpressionDialog_32);
	GridLayout groupLayout = new GridLayout();
	int columns = 4;
	groupLayout.numColumns = columns ;
	optionsGroup.setLayout(groupLayout);
	gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
	optionsGroup.setLayoutData(gridData);

	Label label = new Label(optionsGroup, SWT.NONE);
    label.setText(Messages.CoreExpressionDialog_33);
    gridData = new GridData(GridData.HORIZONTAL_ALIGN_END);

	label.setLayoutData(gridData);

	offsetText = new Text(optionsGroup, SWT.BORDER);
	offsetText.setText(NULL_STRING);
	gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
	gridData.horizontalSpan = 1;
	// The offset text is up to 9 characters. doOptions prefixes "+" when it lacks a leading
	// operator, and doProcessExpressions appends it to exprCmd.
	offsetText.setTextLimit(9);
	offsetText.setLayoutData(gridData);

	// Order fills the grid cells after the offset field: the subclass's where checkbox, a blank
	// spacer label, then the use-program controls.
	buildWhereCheckbox(optionsGroup);
	buildNullLabel(optionsGroup);
	buildUseControls(optionsGroup);
	optionsGroup.setSize(optionsGroup.computeSize(-1, -1));

	}

/**
 * A label holding one space, used only to fill a grid cell so the following controls start in the
 * next column.
 */
protected void buildNullLabel(Composite parent){
	Label nullLabel = new Label(parent, SWT.NONE);
	nullLabel.setText(" ");
	gridData=new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
	nullLabel.setLayoutData(gridData);
}

protected abstract void buildWhereCheckbox(Composite parent);

protected void doProcessKeywords(){

	// Runs only while no earlier step has recorded an error of 5 or more.
	if (errLevel < 5) {
          boolean b= true;
		// an offset or where clause on a plain keyword turns it into an expression
		if( keyWord.length() > 0 && exprCmd.length() == 0 && ( offsetIncre.length() > 0 || whereFlag) ) {
			// Moving the keyword into exprCmd and clearing b skips the tree work here, so
			// doProcessExpressions handles it as an expression with the offset or where clause
			// added.
			exprCmd = keyWord;
			b = false;
		}
                if (b) {
		  // A keyword without a DSECT name is left untouched, because the do*Areas methods already
		  // put such names into exprCmd.
		  if (dsect != null && dsect.length() > 0) {
			try {
				// With no use program, the keyword's tree is looked up by server type and version
				// and given the name DSECT.member. With a use program, the structure's tree object
				// is reused, its name becomes program.structure, and server type and version are
				// cleared so they are stored empty.
				if(useProgram.length()==0){
					treeobject = Keywords.getTree(keyWord, serverType, version);
					treeobject.setAlternateName(dsect+"."+member);
				}
				else{
					treeobject = useTreeobject;
					treeobject.setAlternateName(useProgram+"."+useStructure);
					serverType = "";
					version = "";

		        }
			// A null tree from the lookup skips all saving silently.
			if (treeobject != null) {
				String prefix = "";
				errMsg = Messages.CoreExpressionDialog_36 + Messages.CoreExpressionDialog_37 + prefix + keyWord;
				if(useProgram.length()>0){
					errMsg += Messages.CoreExpressionDialog_38+useProgram+"."+useStructure;
				}
				else{
					errMsg += Messages.CoreExpressionDialog_40 + dsect +
					  Messages.CoreExpressionDialog_41 + member +
					  Messages.CoreExpressionDialog_42 + serverType +
					  Messages.CoreExpressionDialog_43 + version;
				}
				// doError with 99 only resets errLevel to 0 and shows nothing. The message built
				// above is therefore not displayed, and the errLevel check below passes.
				errLevel = 99;
				doError(errMsg, errLevel);
				if (errLevel == 0) {
					treeobject.setKeyword(keyWord);
					// In dump mode nothing is saved. The keyword is handed on through exprCmd
					// instead.
					if(!isDump) {
					save_keyword();
					}
					else{
						exprCmd = keyWord;
					}
				}
			}
			} catch(Exception e) {Logger.loggit(e);}
			}
		}
		}
	}

protected void doProcessExpressions() {
   String exprName = NULL_STRING;
   	if (errLevel < 5) {
		if (exprCmd.length() > 0 && exprCmd != null) {
			// The offset already carries its operator from doOptions. For example, exprCmd ABC
			// with offset +10 becomes ABC+10.
			if (offsetIncre.length() > 0) {
				exprCmd += offsetIncre;
				}
			if (whereFlag) {
				exprCmd += Messages.CoreExpressionDialog_44;
				}
			errMsg =  Messages.CoreExpressionDialog_45 + Messages.CoreExpressionDialog_46 + exprCmd;
			if(useProgram.length()>0){
				errMsg+=Messages.CoreExpressionDialog_38+useProgram+"."+useStructure;
			}
			// As in doProcessKeywords, 99 clears errLevel without showing the message, so the
			// block below always runs when exprCmd is non-empty.
			errLevel = 99;
			doError(errMsg, errLevel);
			if (errLevel == 0) {
				// With a use program, the expression also becomes the keyword of the structure's
				// tree. When no view was chosen, the view defaults to the session view in a
				// session and the data view otherwise.
				if(useProgram.length()>0){
					keyWord=exprCmd;
					treeobject = useTreeobject;
					treeobject.setAlternateName(useProgram+"."+useStructure);
					treeobject.setKeyword(keyWord);
					serverType = "";
					version = "";
					if(view.length()<1){
						if (isSession) {
						view = "com.ca.intertest.ui.views.sessionview";
						}
						else{
							view = "com.ca.intertest.ui.views.dataview";
						}

					}
				}
				if(!isDump) {
				    int dlgFlag = 99;
				    if(noDsect) {
				    	dlgFlag = 0; // i.e. use exprCmd to replace "exprName"...
				    	exprName = exprCmd;
					}
					else {
						CoreExprNameDialog exprNameDlg = new CoreExprNameDialog(this.getShell());
						exprNameDlg.init(Messages.CoreExpressionDialog_50);
						exprNameDlg.setView(view);
						// open returns 0 (Window.OK) only when the user confirms a name. Any other
						// result falls through to errLevel 5 below, which keeps this dialog open.
						dlgFlag = exprNameDlg.open();
					if (dlgFlag == 0) { // We have a good "expression name" corresponding to "exprCmd" here:
						exprName =  exprNameDlg.getExprName();
						}
					}
					if (dlgFlag == 0) {
						// The tree object is named after the user's expression name and keeps the
						// command as its alternate name. The marker saved next records both
						// values.
						treeobject = Expressions.getTree(exprName,"CORE_EXPRESSION");
					    treeobject.setKeyword(exprName);
					    treeobject.setAlternateName(exprCmd);
					    // A stored length of 0 is treated as unset and replaced by 20.
					    Integer len = store.getInt("DATAVIEW_ASM_VAR_DEFAULT_LENGTH");
					    if (len ==0) { len = 20;} //ensure reasonable default
					    treeobject.setAttribute("length", Integer.toString(len));
					    save_exprcmd(exprName, exprCmd);
						// After saving, the command is passed to a memory wizard opened on the
						// data page's shell. page must therefore be set whenever this path can
						// run.
						CoreWizard wizard = new CoreWizard();
					    wizard.initCmd(listeditor, exprCmd, true);
					    MemoryWizardDialog dialog = new MemoryWizardDialog
						  (page.getSite().getShell(), wizard);
					    dialog.create();
					   	dialog.open();
					}
					else { errLevel = 5;}
				}
			}
		}
	}
	// The dialog closes with OK only if no step raised errLevel to 5 or more. checkSettings runs
	// first so the subclass can store the choices.
	if (errLevel < 5) {checkSettings(); super.okPressed();}
}

/**
 * Records an expression as a keep marker on the resource. Nothing is saved when resource is null.
 */
private synchronized void save_exprcmd(final String exprName, final String postCmd) {
	if(resource != null){
		IWorkspaceRunnable  rr = new IWorkspaceRunnable() {
			public void run(IProgressMonitor monitor) throws CoreException {
				try{
					// Each value goes into the shared attributes map. A null value, such as a tree
					// with no name, removes that key instead of storing it.
					setAttribute("altname",postCmd);
					 	setAttribute("keeptype","DATAVIEW_EXPRESSION");
					 	setAttribute("keyword",exprName);
					 	setAttribute("name",treeobject.getName());
					 	setAttribute("postview",view);
					 	IMarker marker = resource.createMarker("com.ca.intertest.keep");

					 	// The attributes are copied onto the new marker in one call. A
					 	// CoreException inside the runnable is dropped without logging.
					 	if (marker != null && marker.exists()) {
					   	marker.setAttributes(attributes);}
						 	}
					catch(CoreException e){}

			}};

	  // The work runs as one workspace operation, locked on the project, with AVOID_UPDATE so
	  // change notifications are batched. Failures of the run itself are logged.
	  try {resource.getWorkspace().run(rr, resource.getProject(), IWorkspace.AVOID_UPDATE, null);}
		catch(CoreException e){Logger.loggit(e);}
	}

}

protected abstract void checkSettings();

protected abstract int initSettings() ;

/**
 * Records a keyword as a keep marker, with its server type and version, using the same attribute
 * map and workspace pattern as save_exprcmd.
 */
public synchronized void save_keyword() {
	if(resource != null){
	IWorkspaceRunnable r = new IWorkspaceRunnable() {
		public void run(IProgressMonitor monitor) throws CoreException {
			try{
		 	// The alternate name was set by doProcessKeywords to either DSECT.member or
		 	// program.structure.
		 	setAttribute("altname",treeobject.getAlternateName());
		 	setAttribute("keeptype","DATAVIEW_KEYWORD");
		 	setAttribute("keyword",keyWord);
		 	setAttribute("name",treeobject.getName());
		 	setAttribute("postview",view);
		 	setAttribute("servertype",serverType);
			setAttribute("serverversion",version);
		 	IMarker marker = resource.createMarker("com.ca.intertest.keep");
		 	if (marker != null && marker.exists()) {
		   	marker.setAttributes(attributes);
			}
			}
			catch(CoreException e){}
		}
		};
		try {resource.getWorkspace().run(r, resource.getProject(), IWorkspace.AVOID_UPDATE, null);}
			catch(CoreException e){Logger.loggit(e);}
	}

}

protected void cancelPressed() {
  super.cancelPressed();
   }

protected void doCoreExpression()
{ exprCmd = coreExpressionText.getText();
	// Either of the two register texts switches the view used in the saved marker to the register
	// view.
	if (exprCmd.equals(Messages.CoreExpressionDialog_51)
			|| exprCmd.equals(Messages.CoreExpressionDialog_52) ) {
			view = "com.ca.intertest.ui.views.registerview";
		}

}

protected void doCicsSystemAreas()
{
	// Only the first space-separated word names the area. For combo text such as "AAA BBB",
	// values[0] is "AAA".
	values = cicsSystemAreasCombo.getText().split(ONE_SPACE);
	
	  // The name must be a key in map. A missing entry leaves im null, and the next line fails.
	  IMemento im = this.map.get(values[0]);
	
	  //am I actually a DSECT or alias to one? 
      dsect = im.getString(DSECT_LITERAL);
	  member = im.getString(MEMBER_LITERAL);
      // With no DSECT, the name is used directly as the expression, and noDsect skips the name
      // prompt. Otherwise it becomes a keyword for doProcessKeywords.
      if(dsect == null) {
		  exprCmd = values[0]; noDsect = true;
      }
      else {
		keyWord = values[0];
      }
}

protected void doCicsTaskAreas()
{
	values = cicsTaskAreasCombo.getText().split(ONE_SPACE);
	
	  // Same lookup as doCicsSystemAreas, applied to the task-area combo. The first word must be a
	  // key in map.
	  IMemento im = this.map.get(values[0]);

	  //the combo only returns the text, so look up the supplemental data for the selected member
      dsect = im.getString(DSECT_LITERAL);
	  member = im.getString(MEMBER_LITERAL);
      if(dsect == null) {
		  exprCmd = values[0]; noDsect = true;
      }
      else {
		keyWord = values[0];
      }

}

protected void doKeywordAreas()
{
	
	//look up the memento of the selected keyword and take its DSECT, member and view
	values = keywordAreasCombo.getText().split(ONE_SPACE);
	
	  IMemento im = this.map.get(values[0]);

	dsect = im.getString(DSECT_LITERAL);
	member = im.getString(MEMBER_LITERAL);
	// A name with no registered view gets an empty view. doProcessExpressions may then choose a
	// default when a use program is set.
	view = views.get(values[0]);
	if (view == null) view = NULL_STRING;

	if (dsect == null) {
		exprCmd = values[0]; noDsect = true;
	} else {
		keyWord = values[0];
	}	 
	// Only the third word is kept. For text "A B C D", description becomes "C", not "C D".
	if (values.length > 2) {description = values[2];}
}

protected void doProgram()
{
	values = programCombo.getText().split(ONE_SPACE);
	String val = values[0];
	program = programParmText.getText().toUpperCase();
	if(program.length()>0){
		// For one particular selection, a program name longer than 4 characters shows a level-16
		// error. exprCmd is still built, but errLevel 16 blocks the later steps.
		if(val.equals(Messages.CoreExpressionDialog_55) && program.length() > 4){
			errMsg = Messages.CoreExpressionDialog_56 + program;
			errLevel = 16;
			doError(errMsg, errLevel);
		}
		// For example, selection X with parameter abc gives X=ABC, since the parameter was
		// upper-cased above.
		exprCmd = val+"="+program;
	}
	else{
		// An empty parameter is reported and leaves exprCmd as it was. errLevel 16 stops
		// processing.
		errMsg = Messages.CoreExpressionDialog_58 + values[0];
		errLevel = 16;
		doError(errMsg, errLevel);
	}
}

protected void doAssemblerAreas()
{
	// errLevel is reset here, so any error recorded by an earlier step is cleared when this method
	// runs.
	errLevel = 0;
	asmBase = "";
	asmLabel = "";
	// -1 marks the register and argument as not given, because the fields accept only digits and
	// therefore never parse to a negative number.
	asmRegister = -1;
	asmArgument = -1;

	// A base of a single space counts as empty.
	if (baseText.getText().length() > 0 && !baseText.getText().equals(" ")) {asmBase = baseText.getText();}
	asmLabel = labelText.getText();
	if (registerText.getText().length() > 0) {asmRegister	= Short.valueOf(registerText.getText());}
	if (argumentText.getText().length() > 0) {asmArgument	= Short.valueOf(argumentText.getText()); }
	//not any combination of both a (base||label)(reg||arg)
	if (argumentText.getText().length() > 0 && (registerText.getText().length() > 0
								 || asmBase.length() >0 ||
								 asmLabel.length() >0)) {
		// Each rule overwrites errMsg, so when several rules fail, only the last message is shown.
		errMsg = Messages.CoreExpressionDialog_59;
		errLevel = 16;}
	if (registerText.getText().length() > 0 && (argumentText.getText().length() > 0
								 || asmBase.length() > 0
								 || asmLabel.length() > 0)) {
		errMsg = Messages.CoreExpressionDialog_60;
		errLevel = 16;}

	//a base may not be combined with a register or an argument
	if (asmBase.length() > 0 && (registerText.getText().length() > 0
								|| argumentText.getText().length() > 0)) {
		errMsg = Messages.CoreExpressionDialog_61;
		errLevel = 16;}
	//a label needs a base
	if (asmLabel.length() > 0 && asmBase.length() == 0 ) {
		errMsg = Messages.CoreExpressionDialog_62;
		errLevel = 16;}
	// Any failed rule shows one error at level 16 and leaves exprCmd unchanged.
	if (errLevel > 4) {doError(errMsg, errLevel);}
	else {
		// Register 12 gives R12, plus the first word of the chosen register symbol when an entry
		// after the first is selected. Argument 3 gives ARG3. Base ABC with label L gives 'ABC.L',
		// and base ABC alone gives 'ABC'.
		if (asmRegister > -1) { //uses a reg
			exprCmd = "R" + registerText.getText();
			values = registerSymbolCombo.getText().split(ONE_SPACE);
			if (registerSymbolCombo.getSelectionIndex() > 0) {
				exprCmd += values[0];
				}
			}
		else if (asmArgument > -1) { //uses an arg
			exprCmd = "ARG" + argumentText.getText();
			}
		else if (asmBase.length() > 0) { //uses a base||labelname||'
			exprCmd = "'" + asmBase;
			if (asmLabel.length() > 0) {
				exprCmd += "." + asmLabel + "'";
				}
			else { exprCmd += "'";}
			}
		// On success errMsg holds the built command, not an error text. If no field was filled in,
		// exprCmd keeps its earlier value.
		errMsg = exprCmd;
		}
	}

protected void doOptions()
{
	offsetIncre = offsetText.getText();
	if(offsetIncre.length()>0){
		// An offset without a leading operator gets "+". For example, 10 becomes +10, while -4 is
		// kept as is. CICS allows the operators - + @ %, and other servers allow - + ! ? %.
		if( isCICS ) {
			if (!offsetIncre.substring(0, 1).equals("-") && !offsetIncre.substring(0, 1).equals("+") &&
			   !offsetIncre.substring(0, 1).equals("@") && !offsetIncre.substring(0, 1).equals("%")) {
		    //no leading operator, so default to a positive offset
		    	offsetIncre = "+" + offsetIncre;
			   }
		    }
		else {
			if (!offsetIncre.substring(0, 1).equals("-") && !offsetIncre.substring(0, 1).equals("+") &&
			   !offsetIncre.substring(0, 1).equals("!") && !offsetIncre.substring(0, 1).equals("?")&&
			   !offsetIncre.substring(0, 1).equals("%")) {
		    //no leading operator, so default to a positive offset
		    	offsetIncre = "+" + offsetIncre;
			   }
		     }
	}
	// The where checkbox is read only when useWhere is set. Otherwise whereFlag keeps its earlier
	// value.
	if (useWhere) {
		whereFlag = whereCheckbox.getSelection();
		}
	// Use-program handling always follows, so its errors can also raise errLevel.
	doUse();
}

protected void doUse()
{
	useProgram = useProgramCombo.getText();
	useStructure = useStructureCombo.getText();
	 // The chosen structure name is matched against the known structure objects. If several match,
	 // the last one wins. If none match, useTreeobject keeps its earlier value.
	 if(useStructure.length()>0 && !useStructure.equals(" ")){
	 	structobjs = Structures.getStructObjs();
		for(int i = 0; i < structobjs.size(); i++) {
        	if(useStructure.equals(structobjs.get(i).getName())){
        		useTreeobject = structobjs.get(i);}
		}
	}
	else{
		useProgram = "";
		useStructure = "";
	}
	// A structure without a program shows a level-8 error and clears both. Level 8 is high enough
	// to stop doProcessKeywords and doProcessExpressions.
	if(useStructure.length()>0 && useProgram.length()==0){
		errMsg = Messages.CoreExpressionDialog_80;
		errLevel = 8;
		doError(errMsg,errLevel);
		useProgram = "";
		useStructure = "";
	}
	else if(useStructure.length()==0 && useProgram.length()>0){
		errMsg = Messages.CoreExpressionDialog_81;
		errLevel = 16;
		doError(errMsg,errLevel);
	}
}

/**
 * Level 99 is the success sentinel: it resets errLevel to 0 and shows nothing. Any other level
 * opens an error box whose title ends with the level and does not change errLevel, which callers
 * set beforehand.
 */
protected void doError(String msg, short level) {
	if (level == 99) {
		errLevel = 0;
		}
	else {
		MessageDialog.openError(getShell(), Messages.CoreExpressionDialog_82+Messages.CoreExpressionDialog_83 + level, msg+"\n");
		}
	}

public String getExprCmd() { return exprCmd; }
public String getKeyWord() { return keyWord; }
public String getProgram() { return program; }

public boolean getGo2Core() {
  return go2core;
   }

public HashMap<String, String> getAttributes() {
	return attributes;
	}

protected void unsetAttribute(String key) {
	if (attributes != null) {
	   	attributes.remove(key);
		}
	}
/**
 * Passing null removes the key rather than storing null. The map is created on the first non-null
 * value.
 */
public void setAttribute(String key, String value) {
	if (value == null) {
	   	unsetAttribute(key);
		}
	else {
		if (attributes == null) {
			attributes = new HashMap<String, String>();
			}
		attributes.put(key, value);
		}
	}

	protected abstract void grayControls(int flag) ;

/**
 * 0 sets neither persist flag, so the dialog's size and location are not restored from a previous
 * run.
 */
protected int getDialogBoundsStrategy() {
	return 0;
 	}

protected boolean isDump() {
    return this.isDump;
}

/**
 * Dump mode makes doProcessKeywords pass the keyword on through exprCmd. It also stops
 * doProcessExpressions from saving markers or opening the name dialog and memory wizard.
 */
protected void setDump(boolean isDump) {
    this.isDump = isDump;
}
}
