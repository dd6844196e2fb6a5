/*
 * Builds a wizard page that fetches a block of memory from the debug session and shows it in a
 * table of address, offset, four hex columns and characters. The user picks the start point in one
 * of three ways: an address with offset and ALET, an expression, or a program variable. Each fetch
 * path sets shared fields such as startAddr, datalength, exprCmd and varName, then hands them to
 * CoreDumpRowList. When the row list reports an init flag of 1, the table viewer is rebound to it.
 * Callers can preset the page through init, initCmd or initVar before its controls exist, and
 * initialChecks replays that preset when the controls are built and again whenever the page is
 * shown. Going to the next page lays the fetched bytes over a chosen structure for
 * CoreStructurePage, and Post stores the current request as a named expression marker on the
 * resource.
 */
package com.ca.intertest.wizards;

import com.ca.intertest.IntertestPlugin;
import com.ca.intertest.attributes.Attribute;
import com.ca.intertest.common.ASMVariable;
import com.ca.intertest.common.CobolVariable;
import com.ca.intertest.common.Expressions;
import com.ca.intertest.common.Logger;
import com.ca.intertest.common.MRUList;
import com.ca.intertest.common.MemoryRequest;
import com.ca.intertest.common.Messages;
import com.ca.intertest.common.Outline;
import com.ca.intertest.common.PLIVariable;
import com.ca.intertest.common.TreeObject;
import com.ca.intertest.common.decorator;
import com.ca.intertest.common.verifyHexFixed;
import com.ca.intertest.debug.Debug;
import com.ca.intertest.debug.debugFile;
import com.ca.intertest.debug.debugSession;
import com.ca.intertest.dialogs.CoreExprDumpDialog;
import com.ca.intertest.dialogs.CoreExprNameDialog;
import com.ca.intertest.dialogs.CoreExprStructDialog;
import com.ca.intertest.dialogs.CoreFindDialog;
import com.ca.intertest.dialogs.CoreTextDialog;
import com.ca.intertest.tools.HexUtil;
import com.ca.intertest.tools.MFAddress;
import com.ca.intertest.ui.lister.ListerEditor;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.jface.viewers.FocusCellOwnerDrawHighlighter;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TableViewerEditor;
import org.eclipse.jface.viewers.TableViewerFocusCellManager;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * Implements the SWT Listener interface so that handleEvent can ask the wizard container to
 * recompute its button states.
 */
public class CoreDumpPage extends WizardPage implements Listener {

	static String cacopyright = "Copyright \u00a9 2016 Example Vendor";

	private static final String ADDRESS_COLUMN = Messages.CoreDumpPage_2;
	private static final String CHARACTER_COLUMN = Messages.CoreDumpPage_3;
	private static final String COL_WIDTH = Messages.CoreDumpPage_4;
	/**
	 * Column widths in character units, one per entry of columnNames. checkWidth converts them to
	 * pixels.
	 */
	private static final int[] column_width = { 10, 10, 10, 10, 10, 10, 20 };
	private static final Debug debug = Debug.getInstance();
	private static final String HEX_0_COLUMN = Messages.CoreDumpPage_5;
	private static final String HEX_1_COLUMN = Messages.CoreDumpPage_6;
	private static final String HEX_2_COLUMN = Messages.CoreDumpPage_7;
	private static final String HEX_3_COLUMN = Messages.CoreDumpPage_8;
	/**
	 * Direction value passed to ViewerCell.getNeighbor in doCoreBranch. In eight-byte mode it
	 * finds the cell that holds the high half of the address.
	 */
	private static final int LEFT = 4;
	private static final String OFFSET_COLUMN = Messages.CoreDumpPage_9;

	/**
	 * Column order matters: createTable picks label and editing support by index, with 0 for
	 * address, 1 for offset, 6 for characters and 2 to 5 for hex.
	 */
	private static final String[] columnNames = new String[] { ADDRESS_COLUMN, OFFSET_COLUMN, HEX_0_COLUMN,
			HEX_1_COLUMN, HEX_2_COLUMN, HEX_3_COLUMN, CHARACTER_COLUMN };
	private static final int[] styles = new int[] { SWT.LEFT, SWT.LEFT, SWT.LEFT, SWT.LEFT,
			SWT.LEFT, SWT.LEFT, SWT.LEFT };

	private Button addrButton = null;

	private Composite addressgroup;

	private Composite expressiongroup;
	private Composite variablegroup;

	private Text addrText = null;

	private Text aletText = null;

	private HashMap<String, String> attributes;
	private Button branchPush;
	private TreeObject structureTreeObject = null;
	private String pgmstruct = null;

	private Button builderPush;
	private TreeObject cmdTreeObject;
	/**
	 * Number of bytes asked for on the last fetch. doCoreRequest resets it from requestlength or
	 * the CORE_MEMLENGTH preference.
	 */
	private int datalength = 0;
	private ListerEditor editor;
	/**
	 * Controls whether the Post button starts enabled. It is set by initCmd and by the expression
	 * builder.
	 */
	private boolean enablePost = false;

	private Button exprButton = null;
	/**
	 * Pending or current expression text. initialChecks treats a value that starts with "/" as an
	 * encoded address request rather than an expression.
	 */
	private String exprCmd = "";
	private Combo exprCombo;
	private String[] exprList = new String[50];
	private String exprName;

	private Button fetchPush;

	private GridData gridData;

	private Group group;

	/**
	 * Result code of the last CoreDumpRowList fetch. 1 means rows are ready to show, 2 means a
	 * text result is shown in CoreTextDialog, and any other value is ignored.
	 */
	private int initFlag;
	/**
	 * Records how the page was preset: "" for none, "cmd0" for a command with no structure, "cmd"
	 * for a command with a structure, and "var" for a variable. getNextPage and setLayoutText
	 * branch on it.
	 */
	private String initMode = "";
	private String initProgram = "";
	private String initStructure = "";
	private TreeObject initTreeObject;

	/**
	 * Taken from the "addrsize" preference in init. When true, a branch builds the address from
	 * two adjacent hex cells instead of one.
	 */
	private boolean isEightByte = false;
	private Object[] keys;

	private int lang;
	private Text lthText;

	/**
	 * Maps each outline name to its tree objects. Variable lookups use the first entry for a name.
	 */
	private HashMap<String, ArrayList<TreeObject>> names;

	private Button nextPush;

	/**
	 * Offset from startAddr, parsed as hex from offsetText or from an encoded request string.
	 */
	private int offset = 0;
	private Text offsetText;
	private Text layoutName;

	private Outline outline;
	private String postCmd;
	private Button postPush;

	private Button prevPush;
	private String progid = "";

	/**
	 * Encoded "/addr/offset/alet/length/" string, or a quoted variable name, for the last fetch.
	 * initialChecks replays it and Post stores it.
	 */
	private String requestCmd = "";

	/**
	 * One-shot override for the next fetch length. doCoreRequest uses it once and then resets it
	 * to 0.
	 */
	private int requestlength = 0;
	private IResource resource;
	private CoreDumpRowList rowList;
	private Button searchPush;
	private debugSession session;
	private debugFile debugfile;
	private String sMsg = "";
	private MFAddress startAddr = MFAddress.ZERO_ADDR;
	private int stmt = 0;
	private final IPreferenceStore store = IntertestPlugin.getConfigurationPreferences();
	private TableViewer tableViewer;
	private String thisTitle;
	private TreeObject treeobject;
	private Button varButton = null;
	private Combo varCombo;
	private String varName = "";
	private int[] width = null;
	private Button layoutPush;
	private final String CONTEXT_HELP_ID = "com.ca.intertest.coreDumpPage";

	public CoreDumpPage(String pageName) {
		super(pageName);
	}

	/**
	 * The wizard can move forward only after a fetch has filled the row list with at least one
	 * row.
	 */
	public boolean canFlipToNextPage() {
		if (rowList.size() != 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Controls must exist before initialChecks runs, because replaying a preset writes into the
	 * text fields, radios and table.
	 */
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		composite.setLayout(layout);
		initializeDialogUnits(composite);

		createRequestGroup(composite);
		createTable(composite);

		initialChecks();
		setControl(composite);

		// If the user went to the next page they may have changed stuff and
		// come back, therefore set the button back to Fetch
		((WizardDialog) this.getContainer()).addPageChangedListener(new IPageChangedListener() {
			@Override
			public void pageChanged(PageChangedEvent event) {
				// Only reacts when this page becomes the selected one, so Fetch becomes the
				// default button again and any pending preset or last request is replayed.
				if (event.getSelectedPage() == CoreDumpPage.this) {
					CoreDumpPage.this.getShell().setDefaultButton(fetchPush);
					initialChecks();
				}
			}

		});

		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, CONTEXT_HELP_ID);
	}

	/**
	 * Returns the structure page with backing data loaded, or null (staying on this page) when no
	 * layout is chosen or the variable's data cannot be loaded.
	 */
	public IWizardPage getNextPage() {
		// Starts below 1 so that, when initTreeObject has no level-1 ancestor, the variable itself
		// is used as the structure's data source.
		Integer level = -2;
		CoreStructurePage structurepage = (CoreStructurePage) getWizard().getPage(IMemoryWizard.structurepageName);

		if (pgmstruct == null || pgmstruct.length() == 0) {
			// Asks the user for a layout if none is set yet. If the dialog is cancelled, pgmstruct
			// stays null and the method returns null.
			getStructure();
		}

		if (pgmstruct != null) {
			byte[] coredata;

			// In variable mode, the whole level-1 group is fetched again so the structure gets the
			// group's full bytes and address, not just the selected field.
			if (initMode.equals("var")) {
				TreeObject parent = getParent(initTreeObject);
				if (parent != null) {
					level = (Integer) parent.getValue("level");
				}
				if (level.intValue() < 1) {
					parent = initTreeObject;
				}
				coredata = loadParentData(parent);
				if (coredata == null) {
					return null;
				}
				structureTreeObject.setBackingdataAddress(parent.getAddress());
			} else {
				// Otherwise the bytes already fetched are used, padded with zeros up to the
				// structure length, at the page's current start address.
				coredata = loadCurrentData(structureTreeObject);
				structureTreeObject.setBackingdataAddress(startAddr);
			}
			structureTreeObject.setBackingdata(ByteBuffer.wrap(coredata));
			structureTreeObject.setKeyword("");
			structurepage.setStructureTreeObject(structureTreeObject);
			structurepage.refreshViewer();
			return structurepage;
		}

		return null;
	}

	/**
	 * Opens the structure-selection dialog. A return code of 0 stores the result as
	 * "PROGRAM.STRUCTURE", keeps the dialog's cloned tree object, and refreshes the layout label.
	 */
	private void getStructure() {

		CoreExprStructDialog dialog = new CoreExprStructDialog(this.getShell());

		dialog.init(editor, resource, initProgram, initStructure, 0, null, session);

		int rc = dialog.open();
		dialog.close();
		if (rc == 0) {
			pgmstruct = dialog.getUseProgram() + "." + dialog.getUseStructure();
			structureTreeObject = dialog.getCloneTreeObject();
			setLayoutText();
		}
	}

	/**
	 * Given a child TreeObject return its level 1 ancestor
	 * 
	 * @param child
	 *            TreeObject whose ancestor is to be found
	 * @return the level 1 ancestor of the given child, or null if there is none
	 */
	public TreeObject getParent(TreeObject child) {

		// Walks up one parent per recursive call. For example, a level-5 field under a level-3
		// group under a level-1 record returns the level-1 record. A negative level ends the
		// search with null, and level 0 keeps climbing.
		if (child == null) {
			return null;
		}
		TreeObject parent = child.getParent();
		if (parent == null) {
			return null;
		}

		Integer level = (Integer) parent.getValue("level");
		if (level < 0) {
			return null;
		}
		if (level == 1) {
			return parent;
		}

		// Keep looking until 'parent' reaches level 1
		return getParent(parent);
	}

	public String getTitle() {
		return IMemoryWizard.CORE_WORD + Messages.CoreDumpPage_22;
	}

	/**
	 * Registered as a generic listener. Any event only triggers a refresh of the wizard's Next and
	 * Finish enablement.
	 */
	public void handleEvent(Event event) {
		this.getWizard().getContainer().updateButtons();
	}

	/**
	 * Must run before createControl because it sets the editor, outline, session and debug file
	 * that the controls and row lists use. lang comes from the debug file's "gt_m_lang" setting,
	 * and the description changes when the session is stopped for a back trace.
	 */
	public void init(ListerEditor lsteditor) {
		editor = lsteditor;
		outline = lsteditor.getOutline();
		resource = lsteditor.getResource();
		progid = this.getProgid();
		session = (debugSession) debug.getResource(editor.getResource().getProject());
		Debug g_debug = Debug.getInstance();
		debugfile = (debugFile) g_debug.getResource(resource);
		lang = debugfile.getStore().getHex("gt_m_lang");
		initTreeObject = null;
		thisTitle = new decorator().decorateText(resource.getName(), resource);
		isEightByte = store.getBoolean("addrsize");

		if (session.isBackTraceStop(debugfile)) {
			setDescription(Messages.CoreDumpPage_112);
		} else {
			setDescription(" "); // blank if none;
		}
	}

	/**
	 * Presets an expression command to be run by initialChecks. With no earlier initMode it marks
	 * a command without a structure ("cmd0"); otherwise it keeps the tree object passed to the
	 * longer overload.
	 */
	public void initCmd(ListerEditor lsteditor, String cmd, boolean postFlag) {
		init(lsteditor);

		String thisTitle = this.thisTitle;
		this.thisTitle = thisTitle + " - " + cmd;

		exprCmd = cmd;
		enablePost = postFlag;

		if (initMode.length() == 0) {
			initMode = "cmd0";
		} else {
			initTreeObject = cmdTreeObject;
		}
	}

	/**
	 * Sets the program, structure and tree first and marks the mode "cmd", so the delegated
	 * initCmd takes its branch that reuses cmdTreeObject as initTreeObject.
	 */
	public void initCmd(
		ListerEditor lsteditor,
		String cmd,
		boolean postFlag,
		CoreStructurePage page,
		String strProgram,
		String strStructure,
		TreeObject tree) {
		initProgram = strProgram;
		initStructure = strStructure;
		cmdTreeObject = tree;
		initMode = "cmd";

		initCmd(lsteditor, cmd, postFlag);
	}

	/**
	 * Presets a variable fetch. varName, startAddr and the statement number are stored so
	 * initialChecks calls doCoreVar, and the variable's own name becomes the initial structure
	 * name.
	 */
	public void initVar(
		ListerEditor lsteditor,
		TreeObject treeobject,
		int zstmt,
		CoreStructurePage page) {

		init(lsteditor);

		String thisTitle = this.thisTitle;
		this.thisTitle = thisTitle + " - " + varName;

		initTreeObject = treeobject;
		varName = treeobject.toString();
		startAddr = treeobject.getAddress();
		stmt = zstmt;
		initProgram = progid;
		initStructure = initTreeObject.getName();
		initMode = "var";
	}

	public boolean ok2process() {
		return true;
	}

	/**
	 * A null value removes the key. The map is created on first use and accumulates the attributes
	 * that save_exprcmd writes onto the marker.
	 */
	public void setAttribute(String key, String value) {
		if (value == null) {
			unsetAttribute(key);
		} else {
			if (attributes == null) {
				attributes = new HashMap<String, String>();
			}
			attributes.put(key, value);
		}
	}

	/**
	 * Only rejects empty text. The failure message goes into sMsg for the caller to show.
	 */
	public boolean verifyInput(Text address) {
		String sAddressText;

		sAddressText = address.getText();
		if (sAddressText.length() == 0) {
			sMsg = Messages.CoreDumpPage_29;
			return false;
		}

		return true;
	}

	/**
	 * Encodes the current request as "/address/offset/alet/length/", for example
	 * "/<addr>/000010/<alet>/256/". doRequestCmd can split this string back into the same fields.
	 */
	private String buildRequestCmd() {
		String ret = String.format(
			"/%s/%s/%s/%s/",
			startAddr.getAddrString(),
			offsetText.getText(),
			startAddr.getAletString(),
			Integer.toString(datalength));
		return ret;
	}

	private void checkWidth(Control control) {
		int CHAR_WIDTH;

		// Pixel widths are computed once, from the width of 'W' in the table font plus 20 percent.
		// With an 8-pixel 'W', a hex column is 10*8*1.2 = 96 px and the character column is 192
		// px.
		if (width == null) {
			GC gc = new GC(control);
			gc.setFont(control.getFont());
			CHAR_WIDTH = gc.getCharWidth('W');
			gc.dispose();

			width = new int[column_width.length];

			for (int j = 0; j < column_width.length; j++) {
				width[j] = (int) (column_width[j] * CHAR_WIDTH * 1.2);
			}
			return;
		}
	}

	private void createAddressLine(Composite parent) {

		addrButton = new Button(parent, SWT.RADIO);
		addrButton.setText("");
		// The address radio starts selected. createRequestGroup then fires its listener so the
		// enabled states of the three input groups match.
		addrButton.setSelection(true);
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		gridData.horizontalSpan = 1;
		gridData.horizontalIndent = 30;
		addrButton.setLayoutData(gridData);

		addrButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				; // Do nothing!
			}

			// Each radio listener sets all three selections and group enablement itself, so firing
			// it in code (as createRequestGroup does) leaves a consistent state.
			public void widgetSelected(SelectionEvent e) {
				addrButton.setSelection(true);
				exprButton.setSelection(false);
				varButton.setSelection(false);

				setEnabled(addressgroup, true);
				setEnabled(expressiongroup, false);
				setEnabled(variablegroup, false);
				// Resizes the group to its preferred size after the enabled controls change.
				group.setSize(group.computeSize(-1, -1));
			}
		});

		addressgroup = new Composite(parent, SWT.NONE);
		GridLayout groupLayout = new GridLayout(7, false);
		addressgroup.setLayout(groupLayout);
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		addressgroup.setLayoutData(gridData);

		Label addrLabel = new Label(addressgroup, SWT.NONE);
		addrLabel.setText(Messages.CoreDumpPage_32);
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		addrLabel.setLayoutData(gridData);

		addrText = new Text(addressgroup, SWT.BORDER);
		addrText.setText(startAddr.getAddrString());
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		gridData.horizontalSpan = 1;
		// The address field allows up to 17 characters, the offset field 6 and the ALET field 8.
		// Each field gets a verifyHexFixed verify listener.
		addrText.setTextLimit(17);
		addrText.setLayoutData(gridData);
		addrText.addVerifyListener(new verifyHexFixed());

		Label offsetLabel = new Label(addressgroup, SWT.NONE);
		offsetLabel.setText(Messages.CoreDumpPage_33);
		gridData = new GridData();
		offsetLabel.setLayoutData(gridData);

		offsetText = new Text(addressgroup, SWT.BORDER);
		offsetText.setText("000000");
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		gridData.horizontalSpan = 1;
		offsetText.setTextLimit(6);
		offsetText.setLayoutData(gridData);
		offsetText.addVerifyListener(new verifyHexFixed());

		Label aletLabel = new Label(addressgroup, SWT.NONE);
		aletLabel.setText(Messages.CoreDumpPage_35);
		gridData = new GridData();
		aletLabel.setLayoutData(gridData);

		aletText = new Text(addressgroup, SWT.BORDER);
		aletText.setText(startAddr.getAletString());
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		gridData.horizontalSpan = 2;
		aletText.setTextLimit(8);
		aletText.setLayoutData(gridData);
		aletText.addVerifyListener(new verifyHexFixed());
	}

	private void createButtonsLine(Composite parent) {

		Composite rightcolumn = new Composite(parent, SWT.NONE);
		GridLayout groupLayout = new GridLayout(7, false);
		rightcolumn.setLayout(groupLayout);
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		gridData.horizontalSpan = 2;
		rightcolumn.setLayoutData(gridData);

		fetchPush = new Button(rightcolumn, SWT.PUSH);
		gridData = new GridData(SWT.FILL, SWT.NONE, true, false);
		fetchPush.setLayoutData(gridData);
		fetchPush.setText(Messages.CoreDumpPage_36);
		fetchPush.setToolTipText(Messages.CoreDumpPage_37);
		fetchPush.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				; // do nothing!
			}

			// Runs a fetch for whichever radio is selected, then updates Next, since
			// canFlipToNextPage depends on the row count.
			public void widgetSelected(SelectionEvent e) {
				doCoreRequest();
				getContainer().updateButtons();
			}
		});

		postPush = new Button(rightcolumn, SWT.PUSH);
		gridData = new GridData(SWT.FILL, SWT.NONE, true, false);
		postPush.setLayoutData(gridData);
		postPush.setText(Messages.CoreDumpPage_38);
		postPush.setToolTipText(Messages.CoreDumpPage_39);
		// Post starts in the state given by enablePost. doCoreRequest and selectCoreVar enable it
		// later, and a completed post disables it.
		postPush.setEnabled(enablePost);
		postPush.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				; // do nothing!
			}

			public void widgetSelected(SelectionEvent e) {
				doPostRequest();
				getContainer().updateButtons();
			}
		});

		searchPush = new Button(rightcolumn, SWT.PUSH);
		gridData = new GridData(SWT.FILL, SWT.NONE, true, false);
		searchPush.setLayoutData(gridData);
		searchPush.setText(Messages.CoreDumpPage_40);
		// Search stays disabled until a fetch, next, previous or search succeeds with init flag 1.
		searchPush.setEnabled(false);
		searchPush.setToolTipText(Messages.CoreDumpPage_41);
		searchPush.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				; // do nothing!
			}

			public void widgetSelected(SelectionEvent e) {
				doCoreSearch();
				getContainer().updateButtons();
			}
		});

		prevPush = new Button(rightcolumn, SWT.PUSH);
		gridData = new GridData(SWT.FILL, SWT.NONE, true, false);
		prevPush.setLayoutData(gridData);
		prevPush.setText(Messages.CoreDumpPage_42);
		prevPush.setToolTipText(Messages.CoreDumpPage_43);
		prevPush.setEnabled(true);
		prevPush.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				; // do nothing!
			}

			public void widgetSelected(SelectionEvent e) {
				doCorePrevCheck();
				getContainer().updateButtons();
			}
		});

		nextPush = new Button(rightcolumn, SWT.PUSH);
		gridData = new GridData(SWT.FILL, SWT.NONE, true, false);
		nextPush.setLayoutData(gridData);
		nextPush.setText(Messages.CoreDumpPage_44);
		nextPush.setToolTipText(Messages.CoreDumpPage_45);
		nextPush.setEnabled(true);
		nextPush.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				; // do nothing!
			}

			public void widgetSelected(SelectionEvent e) {
				doCoreNextCheck();
				getContainer().updateButtons();
			}
		});

		branchPush = new Button(rightcolumn, SWT.PUSH);
		gridData = new GridData(SWT.FILL, SWT.NONE, true, false);
		branchPush.setLayoutData(gridData);
		branchPush.setText(Messages.CoreDumpPage_46);
		branchPush.setToolTipText(Messages.CoreDumpPage_47);
		branchPush.setEnabled(true);
		branchPush.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				; // do nothing!
			}

			public void widgetSelected(SelectionEvent e) {
				doCoreBranch();
				getContainer().updateButtons();
			}
		});

		layoutPush = new Button(rightcolumn, SWT.PUSH);
		gridData = new GridData(SWT.FILL, SWT.NONE, true, false);
		layoutPush.setLayoutData(gridData);
		layoutPush.setText(Messages.CoreDumpPage_48);
		layoutPush.setToolTipText(Messages.CoreDumpPage_49);
		layoutPush.setEnabled(true);
		layoutPush.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				; // do nothing!
			}

			// Lets the user pick a different structure layout for the next page without fetching
			// again.
			public void widgetSelected(SelectionEvent e) {
				getStructure();
				getContainer().updateButtons();
			}
		});

		Label layoutLabel = new Label(rightcolumn, SWT.NONE);
		layoutLabel.setText(Messages.CoreDumpPage_50);

		layoutName = new Text(rightcolumn, SWT.READ_ONLY);
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		gridData.horizontalSpan = 6;
		layoutName.setLayoutData(gridData);
		setLayoutText();
	}

	/**
	 * Works out pgmstruct and structureTreeObject from initProgram and initStructure, then shows
	 * the result. Both names are cleared afterwards, so a later call only redisplays pgmstruct
	 * unless new names are set first.
	 */
	private void setLayoutText() {

		if (initProgram.length() > 0 && initStructure.length() > 0) {

			TreeObject parent = null;

			// For a variable, the layout is its level-1 record: the variable itself if it is level
			// 1, otherwise its level-1 ancestor. With no ancestor, pgmstruct becomes null and the
			// "none" message is shown.
			if (initMode.equals("var")) {
				Integer level = (Integer) Attribute.getValue("level", initTreeObject);
				if (level.intValue() == 1) {
					parent = initTreeObject;
				} else {
					parent = getParent(initTreeObject);
				}
				if (parent != null) {
					pgmstruct = initProgram + "." + parent.getName();
					structureTreeObject = parent;
				} else {
					pgmstruct = null;
				}
			} else {
				pgmstruct = initProgram + "." + initStructure;
				structureTreeObject = initTreeObject;
			}
		}
		initProgram = "";
		initStructure = "";

		layoutName.setText(pgmstruct == null ? Messages.CoreDumpPage_57 : pgmstruct);
		layoutName.setSize(layoutName.computeSize(-1, -1));
	}

	private void createExpressionLine(Composite parent) {

		exprButton = new Button(parent, SWT.RADIO);
		exprButton.setText("");
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		gridData.horizontalSpan = 1;
		gridData.horizontalIndent = 30;
		exprButton.setLayoutData(gridData);
		exprButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				; // Do nothing!
			}

			public void widgetSelected(SelectionEvent e) {
				addrButton.setSelection(false);
				exprButton.setSelection(true);
				varButton.setSelection(false);

				setEnabled(addressgroup, false);
				setEnabled(expressiongroup, true);
				setEnabled(variablegroup, false);
				group.setSize(group.computeSize(-1, -1));
				getContainer().updateButtons();
			}
		});

		expressiongroup = new Composite(parent, SWT.NONE);
		GridLayout groupLayout = new GridLayout(7, false);
		expressiongroup.setLayout(groupLayout);
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		expressiongroup.setLayoutData(gridData);

		Label exprLabel = new Label(expressiongroup, SWT.NONE);
		exprLabel.setText(Messages.CoreDumpPage_59);
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		exprLabel.setLayoutData(gridData);

		exprCombo = new Combo(expressiongroup, SWT.DROP_DOWN | SWT.V_SCROLL);
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		gridData.horizontalSpan = 5;
		exprCombo.setTextLimit(40);
		gridData.grabExcessHorizontalSpace = false;
		// Sizes the combo to 40 characters, matching its text limit.
		int controlwidth = convertWidthInCharsToPixels(40);
		gridData.minimumWidth = controlwidth;
		gridData.widthHint = controlwidth;
		// Fills the combo from the most-recently-used list stored under "CORE_EXPRESSION".
		MRUList exprs = new MRUList("CORE_EXPRESSION");
		exprList = exprs.GetNames();
		for (String element : exprList) {
			exprCombo.add(element);
		}
		exprCombo.setLayoutData(gridData);
		exprCombo.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent e) {
				MRUList exprs = new MRUList("CORE_EXPRESSION");
				String cText = exprCombo.getText();
				// An expression not already in the combo is added to both the combo and the MRU
				// list, and the combo items are then sorted. The current text is put back because
				// setItems replaces the items.
				if (exprCombo.indexOf(cText) < 0) {
					exprCombo.add(cText);
					exprs.add(cText);
					exprList = exprCombo.getItems();
					Arrays.sort(exprList);
					exprCombo.setItems(exprList);
				}
				exprCombo.setText(cText);
				group.setSize(group.computeSize(-1, -1));
			}

			public void widgetSelected(SelectionEvent e) {
				MRUList exprs = new MRUList("CORE_EXPRESSION");
				String cText = exprCombo.getText();
				if (exprCombo.indexOf(cText) < 0) {
					exprCombo.add(cText);
					exprs.add(cText);
					exprList = exprCombo.getItems();
					Arrays.sort(exprList);
					exprCombo.setItems(exprList);
				}
				exprCombo.setText(cText);
				group.setSize(group.computeSize(-1, -1));
				getContainer().updateButtons();
			}
		});

		builderPush = new Button(expressiongroup, SWT.PUSH);
		gridData = new GridData(SWT.FILL, SWT.NONE, true, false);
		builderPush.setLayoutData(gridData);
		builderPush.setText(Messages.CoreDumpPage_60);
		builderPush.setToolTipText(Messages.CoreDumpPage_61);
		builderPush.setEnabled(true);
		builderPush.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				; // do nothing!
			}

			public void widgetSelected(SelectionEvent e) {

				CoreExprDumpDialog dlg = new CoreExprDumpDialog(tableViewer.getTable().getShell());

				// The builder dialog starts from the current exprCmd and the session's version.
				dlg.init(editor, resource, session.getVersion(), exprCmd, 0, null, session);

				int result = dlg.open();
				if (result == Window.OK) {

					String expression = dlg.getExpression();

					// An empty expression from the dialog does nothing, even after OK.
					if (expression.length() > 0) {

						initTreeObject = dlg.getTreeObject();

						enablePost = true;
						if (initTreeObject != null) {
							// The chosen tree's alternate name is split at the dot into program
							// and structure so setLayoutText can show it. Without a tree, the
							// layout is cleared.
							String[] parts = initTreeObject.getAlternateName().split("[.]");
							pgmstruct = initTreeObject.getAlternateName();
							initProgram = parts[0];
							initStructure = parts[1];
							setLayoutText();
						} else {
							pgmstruct = "";
							initProgram = "";
							initStructure = "";
						}
						// The built expression is fetched at once, and Post becomes available for
						// it.
						doCoreCmd(expression);
						getContainer().updateButtons();
					}
				}
			}
		});
	}

	private void createRequestGroup(Composite parent) {

		group = new Group(parent, SWT.NONE);
		group.setText(Messages.CoreDumpPage_66);
		GridLayout groupLayout = new GridLayout(2, false);
		group.setLayout(groupLayout);
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		group.setLayoutData(gridData);

		createAddressLine(group);

		createExpressionLine(group);

		createVariableLine(group);

		createButtonsLine(group);
		// Fires the address radio's listener so the address group starts enabled and the
		// expression and variable groups start disabled.
		addrButton.notifyListeners(SWT.Selection, new Event());
	}

	private void createTable(Composite parent) {
		tableViewer = new TableViewer(parent,
				SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);

		final Table table = tableViewer.getTable();
		table.setFont(JFaceResources.getTextFont());
		// The row height estimate is five times the font's point height. The initial table height
		// below uses 5 rows, or 10 when the list already has more than 10.
		int cellheight = table.getFont().getFontData()[0].getHeight() * 5;
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		table.setLayoutData(data);
		checkWidth(table);

		TableViewerFocusCellManager mgr = new TableViewerFocusCellManager(tableViewer, new FocusCellOwnerDrawHighlighter(tableViewer));

		ColumnViewerEditorActivationStrategy actSupport = new ColumnViewerEditorActivationStrategy(tableViewer) {

			@Override
			protected boolean isEditorActivationEvent(ColumnViewerEditorActivationEvent event) {

				// Editors open on the event types listed here, and on a key event only
				// for Enter or space.
				if (event.eventType == ColumnViewerEditorActivationEvent.TRAVERSAL
						|| event.eventType == ColumnViewerEditorActivationEvent.MOUSE_CLICK_SELECTION
						|| (event.eventType == ColumnViewerEditorActivationEvent.KEY_PRESSED && (event.keyCode == SWT.CR || event.character == ' '))
						|| event.eventType == ColumnViewerEditorActivationEvent.PROGRAMMATIC) {
					return true;
				}

				return false;
			}
		};

		TableViewerEditor.create(
			tableViewer,
			mgr,
			actSupport,
			58);

		// Addresses and offsets share one label provider and editing support, characters have
		// their own, and columns 2 to 5 are hex cells. Every editor gets the session and debug
		// file so edits can act on the debug session.
		for (int columnIndex = 0; columnIndex < columnNames.length; columnIndex++) {
			TableViewerColumn column = new TableViewerColumn(tableViewer, styles[columnIndex]);

			switch (columnIndex) {
			// Address column
				case 0:
					column.setLabelProvider(new CoreAddrColumnLabelProvider(columnIndex));
					column.setEditingSupport(
						new AddressOffsetEditingSupport(tableViewer, session, debugfile, columnIndex));
					break;
				// Offset column
				case 1:
					column.setLabelProvider(new CoreAddrColumnLabelProvider(columnIndex));
					column.setEditingSupport(
						new AddressOffsetEditingSupport(tableViewer, session, debugfile, columnIndex));
					break;
				// Character Column
				case 6:
					column.setLabelProvider(new CoreCharsColumnLabelProvider());
					column.setEditingSupport(
						new CharacterCellEditingSupport(tableViewer, session, debugfile, columnIndex));
					break;
				default:
					column.setLabelProvider(new CoreCellsColumnLabelProvider(columnIndex));
					column.setEditingSupport(
						new HexCellsEditingSupport(tableViewer, session, debugfile, columnIndex));
					break;
			}
			column.getColumn().setText(columnNames[columnIndex]);
			column.getColumn().setResizable(true);
			// Stores each column's index under the COL_WIDTH key so code holding only the column
			// can find its index.
			column.getColumn().setData(COL_WIDTH, new Integer(columnIndex));
			column.getColumn().setMoveable(false);
			column.getColumn().setWidth(width[columnIndex]);
		}
		table.setHeaderVisible(true);
		table.setLinesVisible(true);

		// rowList is both the content provider and the input. Each fetch refills it and calls
		// setInput again to refresh the table.
		rowList = new CoreDumpRowList(resource, editor, tableViewer);
		tableViewer.setContentProvider(rowList);
		tableViewer.setColumnProperties(columnNames);

		setControl(tableViewer.getControl());
		tableViewer.setInput(rowList);
		int height = rowList.size();
		if (height > 10)
			height = 10;
		else
			height = 5;
		table.setSize(table.computeSize(-1, height * cellheight));
	}

	private void createVariableLine(Composite parent) {

		varButton = new Button(parent, SWT.RADIO);
		varButton.setText("");
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		gridData.horizontalSpan = 1;
		gridData.horizontalIndent = 30;
		varButton.setLayoutData(gridData);
		varButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				; // Do nothing!
			}

			public void widgetSelected(SelectionEvent e) {
				addrButton.setSelection(false);
				exprButton.setSelection(false);
				varButton.setSelection(true);

				setEnabled(addressgroup, false);
				setEnabled(expressiongroup, false);
				setEnabled(variablegroup, true);
				getContainer().updateButtons();
			}
		});

		variablegroup = new Composite(parent, SWT.NONE);
		GridLayout groupLayout = new GridLayout(7, false);
		variablegroup.setLayout(groupLayout);
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		variablegroup.setLayoutData(gridData);

		Label varLabel = new Label(variablegroup, SWT.NONE);
		varLabel.setText(Messages.CoreDumpPage_68);
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		varLabel.setLayoutData(gridData);

		varCombo = new Combo(variablegroup, SWT.DROP_DOWN | SWT.V_SCROLL);
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		gridData.horizontalSpan = 6;
		varCombo.setTextLimit(40);
		gridData.grabExcessHorizontalSpace = false;
		// Needs outline, so init must have run before createControl.
		names = outline.getNames();
		keys = names.keySet().toArray();
		Arrays.sort(keys);
		// Lists only names whose first tree object is a COBOL, PL/I or assembler variable. Other
		// outline entries cannot be chosen here.
		for (Object key : keys) {
			ArrayList<TreeObject> vals = names.get(key);
			TreeObject tree = vals.get(0);
			if ((tree instanceof CobolVariable) || (tree instanceof PLIVariable)
					|| (tree instanceof ASMVariable)) {
				varCombo.add(key.toString());
			}
		}
		varCombo.setLayoutData(gridData);
		varCombo.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {

				int ptr = varCombo.getSelectionIndex();
				// the combo only lists the variable keys, so look up by the item text
				ArrayList<TreeObject> array = names.get(varCombo.getItem(ptr));
				// When a name maps to several tree objects, each pass overwrites the fields, so
				// the last one in the list wins.
				for (TreeObject tree : array) {
					varName = tree.getName();
					stmt = (Integer) Attribute.getValue("statementnumber", tree);
					initTreeObject = tree;
					initStructure = initTreeObject.getName();
					initMode = "var";
					initProgram = getProgid();
				}
				getContainer().updateButtons();
			}
		});
	}

	/**
	 * Use the currently selected cell to be the start address on this page
	 */
	private void doCoreBranch() {

		// Get the cell in which the cursor is displayed and adjust the displayed address to match that cursor
		try {

			ViewerCell vc = tableViewer.getColumnViewerEditor().getFocusCell();
			// high half of an eight byte address comes from the left neighbour
			String leftNeighbor = "00000000";

			// The focused cell gives the low 32 bits. In eight-byte mode the cell to its left
			// gives the high half, for example "00000001" + "_" + "2000A000". Otherwise the high
			// half is "00000000".
			if (isEightByte) {
				leftNeighbor = vc.getNeighbor(LEFT, false).getText();
			}

			this.startAddr = new MFAddress(leftNeighbor + "_" + vc.getText());

		} catch (Exception e) {
			// With no focus cell, or text that cannot be parsed, the branch falls back to address
			// zero and logs the exception.
			startAddr = MFAddress.ZERO_ADDR;
			Logger.loggit(e);
		}

		// A branch always starts a fresh address request at offset 0 and drops any expression, so
		// doCoreRequest takes the address path.
		offset = 0;
		exprCmd = "";

		// Set the fields back visible
		addrButton.setSelection(true);
		exprButton.setSelection(false);
		varButton.setSelection(false);

		setEnabled(addressgroup, true);
		setEnabled(expressiongroup, false);
		setEnabled(variablegroup, false);

		addrText.setText(startAddr.getAddrString());
		offsetText.setText(HexUtil.toHex(offset));
		aletText.setText(startAddr.getAletString());

		doCoreRequest();
	}

	private void doCoreCmd(String cmd) {

		// Expression fetches always use the default length from the CORE_MEMLENGTH preference.
		datalength = store.getInt("CORE_MEMLENGTH");

		// store the expression and let the normal flow of request manager take
		// over
		exprCmd = cmd;

		exprCombo.setText(exprCmd);

		addrButton.setSelection(false);
		exprButton.setSelection(true);

		setEnabled(addressgroup, false);
		setEnabled(expressiongroup, true);
		setEnabled(variablegroup, false);

		varButton.setSelection(false);
		thisTitle = Messages.CoreDumpPage_73 + exprCmd;
		// Clears any tree object held from an earlier variable fetch before loading plain
		// expression data.
		rowList.nullTreeObject();
		rowList.initData(startAddr, datalength, offset, exprCmd, progid, stmt, varName);
		initFlag = rowList.getInitFlag();
		switch (initFlag) {
			// On flag 1 the address fields show where the expression resolved. On flag 2 the
			// result is text and is shown in a dialog instead of the table.
			case 1:
				postPush.setEnabled(enablePost);
				searchPush.setEnabled(true);
				startAddr = rowList.getStartAddr();
				addrText.setText(startAddr.getAddrString());
				aletText.setText(startAddr.getAletString());
				tableViewer.setInput(rowList);
				break;
			case 2:
				String buf[] = rowList.getTextstring();
				CoreTextDialog ctd = new CoreTextDialog(this.getShell());
				ctd.init(exprCmd, buf);
				ctd.open();
				break;
			default:
				;
		}
	}

	/**
	 * If the last fetch was shorter than the default length, the same start is read again at full
	 * length. Otherwise the start moves forward by one default block, for example from X to X+256
	 * when CORE_MEMLENGTH is 256.
	 */
	private void doCoreNext() {
		int memsize = store.getInt("CORE_MEMLENGTH");
		if (datalength < memsize)
			datalength = memsize;
		else
			startAddr = startAddr.add(memsize);

		addrText.setText(startAddr.getAddrString());

		// Paging always works on raw addresses, so any expression is dropped.
		exprCmd = "";
		rowList.nullTreeObject();
		rowList.initData(startAddr, datalength, offset, exprCmd, progid, stmt, varName);
		initFlag = rowList.getInitFlag();
		if (initFlag == 1) {
			searchPush.setEnabled(true);
			// The new position is recorded so it can be replayed when the page is shown again, or
			// posted.
			requestCmd = buildRequestCmd();
			tableViewer.setInput(rowList);
		}
	}

	private void doCoreNextCheck() {
		if (ok2process()) {
			doCoreNext();
		}
	}

	/**
	 * Moves the start back by one default block and shows the offset reduced by the same amount,
	 * floored at 0. For example, with an offset of 0x40 and a length of 0x100 the field shows 0.
	 */
	private void doCorePrev() {
		datalength = store.getInt("CORE_MEMLENGTH");
		MFAddress backaddr = startAddr.subtract(datalength);
		startAddr = backaddr;
		addrText.setText(startAddr.getAddrString());

		int prevOffset = offset - datalength;
		if (prevOffset < 0)
			prevOffset = 0;
		offsetText.setText(HexUtil.toHex(prevOffset));

		exprCmd = "";
		rowList.nullTreeObject();
		rowList.initData(startAddr, datalength, offset, exprCmd, progid, stmt, varName);

		initFlag = rowList.getInitFlag();
		if (initFlag == 1) {
			searchPush.setEnabled(true);
			requestCmd = buildRequestCmd();
			tableViewer.setInput(rowList);
		}
	}

	private void doCorePrevCheck() {
		if (ok2process()) {
			doCorePrev();
		}
	}

	/**
	 * Sets the length before calling the handler for the selected radio, because the address and
	 * expression handlers read datalength.
	 */
	private void doCoreRequest() {
		postPush.setEnabled(true);
		if (requestlength == 0) {
			datalength = store.getInt("CORE_MEMLENGTH"); // get default
			// request
			// length
		} else {
			datalength = requestlength;
			// Resets the override so only the fetch that follows an encoded request uses its
			// length.
			requestlength = 0;
		}

		if (addrButton.getSelection())
			processAddrButton();
		else if (exprButton.getSelection())
			processExprButton();
		else if (varButton.getSelection())
			processVarButton();
		else {
			String sMsg = Messages.CoreDumpPage_76;
			MessageDialog.openWarning(this.getShell(), this.getWizard().getWindowTitle(), sMsg);
		}
	}

	private void doCoreSearch() {
		CoreFindDialog dlg = new CoreFindDialog(tableViewer.getTable().getShell());

		dlg.init();
		dlg.open();

		// The go flag reports whether the user confirmed the search. A cancelled search changes
		// nothing.
		boolean goFlag = dlg.getGoFlag();
		if (goFlag) {
			rowList.initFindData(
				startAddr,
				datalength,
				dlg.getDirection(),
				dlg.getSearchString(),
				dlg.getRange(),
				dlg.getType());

			initFlag = rowList.getInitFlag();
			if (initFlag == 1) {
				searchPush.setEnabled(true);
				// A successful search moves the view to the start address reported by the row
				// list.
				startAddr = rowList.getStartAddr();
				addrText.setText(startAddr.getAddrString());
				aletText.setText(startAddr.getAletString());
				requestCmd = buildRequestCmd();
				tableViewer.setInput(rowList);
			}
		}
	}

	/**
	 * Decides the length of the variable fetch. With no tree object it uses the default length.
	 * When gt_dptyp is 4 the length is read from memory, and if that yields 0 the variable's
	 * declared "length" attribute is used.
	 */
	private void doCoreVar() {

		if (initTreeObject == null) {
			int memsize = store.getInt("CORE_MEMLENGTH");

			datalength = memsize;
		} else {
			datalength = 0;
			int dptyp = (Integer) Attribute.getValue("gt_dptyp", initTreeObject);
			if (dptyp == 4) {
				// variable-length item: read its length from memory
				datalength = fetchDataLength(initTreeObject);
			}
			if (datalength == 0)
				datalength = (Integer) Attribute.getValue("length", initTreeObject);
		}

		addrButton.setSelection(false);
		exprButton.setSelection(false);

		setEnabled(addressgroup, false);
		setEnabled(expressiongroup, false);
		setEnabled(variablegroup, true);

		varButton.setSelection(true);
		varCombo.setText(varName);
		// Rebuilds the title from the resource name plus the variable, so repeated fetches do not
		// keep appending suffixes.
		thisTitle = new decorator().decorateText(resource.getName(), resource);
		String thisTitle = this.thisTitle;
		this.thisTitle = thisTitle + " - " + varName;
		rowList.initVarData(startAddr, datalength, offset, exprCmd, progid, stmt, varName, initTreeObject);

		initFlag = rowList.getInitFlag();
		if (initFlag == 1) {
			searchPush.setEnabled(true);
			startAddr = rowList.getStartAddr();
			addrText.setText(startAddr.getAddrString());
			aletText.setText(startAddr.getAletString());
			// The statement number is used only for the first successful lookup and then cleared,
			// so later fetches of this variable pass 0.
			if (stmt > 0) {
				stmt = 0;
			}
			tableViewer.setInput(rowList);
		}
	}

	/**
	 * Saves the current request under a user-given name. postCmd defaults to the expression, but
	 * an encoded address or variable request in requestCmd takes priority.
	 */
	private void doPostRequest() {
		postCmd = exprCmd;

		CoreExprNameDialog exprNameDlg = new CoreExprNameDialog(this.getShell());
		exprNameDlg.init(Messages.CoreDumpPage_79);

		if (exprNameDlg.open() == Window.OK) {
			postPush.setEnabled(false);

			String nam = exprNameDlg.getExprName();

			if (nam.length() != 0) {
				String view = exprNameDlg.getView();
				exprName = nam;
				if (requestCmd.length() != 0) {
					postCmd = requestCmd;
				}

				if (postCmd.length() != 0) {
					// The named tree gets the request as its alternate name and the current start
					// address. It also gets a copy of the fetched bytes as backing data, wrapped
					// from rowList.getCoredata().
					treeobject = Expressions.getTree(exprName, "CORE_EXPRESSION");
					treeobject.setKeyword(exprName);
					treeobject.setAlternateName(postCmd);
					treeobject.setAddress(startAddr);

					// The stored length comes from the DATAVIEW_ASM_VAR_DEFAULT_LENGTH preference,
					// or 20 when that preference is 0.
					Integer len = store.getInt("DATAVIEW_ASM_VAR_DEFAULT_LENGTH");
					if (len == 0)
						len = 20;

					treeobject.setBackingdata(ByteBuffer.wrap(rowList.getCoredata()));
					treeobject.setAttribute("length", Integer.toString(len));

					save_exprcmd(view);
				}

			}
		}
	}

	/**
	 * Only strings starting with "/" are handled. Splitting "/A/O/L/N/" gives ["", A, O, L, N],
	 * because the trailing empty string is dropped, so the address is parms[1], hex offset
	 * parms[2], hex ALET parms[3] and decimal length parms[4].
	 */
	private void doRequestCmd(String cmd) {
		if (cmd.charAt(0) == '/') {
			String[] parms = cmd.split("/");
			// Each field is parsed in its own try block, so a bad or missing field is logged
			// without blocking the others. The address falls back to zero, the offset to 0, and
			// the ALET keeps whatever the address carries.
			try{
				startAddr = new MFAddress(parms[1]);
			} catch (Exception e) {
				startAddr = MFAddress.ZERO_ADDR;
				Logger.loggit(e);
			}

			try {
				offset = Integer.parseInt(parms[2], 16);
			} catch (Exception e) {
				offset = 0;
				Logger.loggit(e);
			}

			try {
				startAddr.setAlet(Long.parseLong(parms[3], 16) );
			} catch (Exception e) {
				Logger.loggit(e);
			}

			// The length is optional. When present, it overrides the default for the fetch below
			// only, through requestlength.
			if (parms.length == 5) {
				String str = parms[4];
				if (str.length() > 0) {
					requestlength = (Integer.valueOf(str)).intValue();
				}
			}

			// Replays the request as an address fetch: the address radio is selected, the fields
			// are filled, and doCoreRequest runs.
			exprCmd = "";
			addrButton.setSelection(true);
			exprButton.setSelection(false);

			setEnabled(addressgroup, true);
			setEnabled(expressiongroup, false);
			setEnabled(variablegroup, false);

			varButton.setSelection(false);
			addrText.setText(startAddr.getAddrString());
			offsetText.setText(HexUtil.toHex(offset));
			aletText.setText(startAddr.getAletString());

			doCoreRequest();
		}
	}

	private String getProgid() {
		return decorator.getShortName(resource);
	}

	/**
	 * Replays at most one pending request. A variable name comes first, then an expression (or
	 * encoded "/..." request), then requestCmd. All three are then cleared, so a later call acts
	 * only on values set again in between.
	 */
	private void initialChecks() {

		if (varName.length() != 0) {
			doCoreVar();
		} else if (exprCmd.length() != 0) {
			if (exprCmd.substring(0, 1).equals("/"))
				doRequestCmd(exprCmd);
			else
				doCoreCmd(exprCmd);
		} else if (requestCmd.length() != 0)
			doRequestCmd(requestCmd);

		varName = "";
		exprCmd = "";
		requestCmd = "";
	}

	/**
	 * Pads the fetched bytes with zeros up to the structure's "length" attribute. For example, 256
	 * fetched bytes and a 300-byte structure give 256 bytes of data plus 44 zeros. When the fetch
	 * is at least as long, the row list's array is returned as is.
	 */
	private byte[] loadCurrentData(TreeObject structureTreeObject) {

		if (structureTreeObject == null)
			return new byte[] {};

		byte coredata[];
		int toDataLth = (Integer) Attribute.getValue("length", structureTreeObject);
		int cdDataLth = rowList.getCoredata().length;

		if (toDataLth > cdDataLth) {
			coredata = new byte[toDataLth];
			byte coredata0[] = rowList.getCoredata();
			for (int i = 0; i < toDataLth; i++) {
				if (i < cdDataLth) {
					coredata[i] = coredata0[i];
				} else {
					coredata[i] = 0;
				}
			}
			return coredata;
		} else {
			coredata = rowList.getCoredata();
		}
		return coredata;
	}

	/**
	 * Fetches the record's full length into a separate CoreDumpRowList, so the page's own rowList
	 * keeps its data. Returns null when that fetch does not report init flag 1.
	 */
	private byte[] loadParentData(TreeObject structureTreeObject) {
		CoreDumpRowList tempList = new CoreDumpRowList(resource, editor, tableViewer);

		int tempStmt = (Integer) Attribute.getValue("statementnumber", structureTreeObject);
		int tempDataLength = (Integer) Attribute.getValue("length", structureTreeObject);
		String tempVarName = structureTreeObject.getName();

		tempList.initVarData(
			MFAddress.ZERO_ADDR,
			tempDataLength,
			0,
			"",
			progid,
			tempStmt,
			tempVarName,
			structureTreeObject);
		if (tempList.getInitFlag() == 1)
			return tempList.getCoredata();

		return null;
	}

	private void processAddrButton() {

		// An empty address shows the warning and leaves all request state unchanged.
		boolean rc = verifyInput(addrText);
		if (!rc) {
			MessageDialog.openWarning(this.getShell(), this.getWizard().getWindowTitle(), sMsg);
		} else {
			try {
				startAddr = new MFAddress(addrText.getText());
			} catch (Exception e) {
				Logger.loggit(e);
				startAddr = MFAddress.ZERO_ADDR;
			}

			// Switching to address mode clears any expression and variable preset, so a later
			// getNextPage uses the current data rather than a variable's record.
			offset = Integer.parseInt(offsetText.getText(), 16);
			exprCmd = "";
			varName = "";
			initTreeObject = null;
			initStructure = "";
			initMode = "";

			// A length of 0 (for example a CORE_MEMLENGTH preference of 0) falls back to 1200
			// bytes.
			if (datalength == 0) {
				datalength = 1200;
				if (lthText != null) {
					lthText.setText("1200");
				}
			}

			// Built before the fetch so the exact request can be replayed or posted.
			requestCmd = buildRequestCmd();
			rowList.nullTreeObject();
			rowList.initData(startAddr, datalength, offset, exprCmd, progid, stmt, varName);
			initFlag = rowList.getInitFlag();
			if (initFlag == 1) {
				searchPush.setEnabled(true);
				startAddr = rowList.getStartAddr();
				addrText.setText(startAddr.getAddrString());
				aletText.setText(startAddr.getAletString());
				thisTitle = new decorator().decorateText(resource.getName(), resource);
				String thisTitle = this.thisTitle;
				this.thisTitle = thisTitle + Messages.CoreDumpPage_92 + startAddr.getAddrString();
				tableViewer.setInput(rowList);
			}
		}
	}

	private void processExprButton() {
		// Expressions are resolved from scratch: the address and offset are zeroed and any
		// variable preset is cleared before the upper-cased text is sent.
		startAddr = MFAddress.ZERO_ADDR;
		offset = 0;
		requestCmd = "";
		varName = "";
		initTreeObject = null;
		initStructure = "";
		initMode = "";

		exprCmd = exprCombo.getText().toUpperCase();
		exprCombo.setText(exprCmd);

		if (exprCmd.length() == 0) {
			sMsg = Messages.CoreDumpPage_97;
			MessageDialog.openWarning(this.getShell(), this.getWizard().getWindowTitle(), sMsg);
		} else {
			rowList.nullTreeObject();
			rowList.initData(startAddr, datalength, offset, exprCmd, progid, stmt, varName);
			initFlag = rowList.getInitFlag();
			thisTitle = Messages.CoreDumpPage_98 + exprCmd;

			switch (initFlag) {
				case 1:
					searchPush.setEnabled(true);
					startAddr = rowList.getStartAddr();
					addrText.setText(startAddr.getAddrString());
					aletText.setText(startAddr.getAletString());
					tableViewer.setInput(rowList);
					break;
				case 2:
					String buf[] = rowList.getTextstring();
					CoreTextDialog ctd = new CoreTextDialog(this.getShell());
					ctd.init(exprCmd, buf);
					ctd.open();
					break;
				default:
					;
			}
		}
	}

	private void processVarButton() {
		// Variable names are upper-cased before lookup, since the lookup in names matches case
		// exactly.
		varName = varCombo.getText().toUpperCase();
		String var = varName;
		exprCmd = "";
		startAddr = MFAddress.ZERO_ADDR;
		if (varName.length() == 0) {
			varCombo.setText("");
			MessageDialog.openWarning(this.getShell(), this.getWizard().getWindowTitle(), Messages.CoreDumpPage_101);
			return;
		} else {
			// For lang 16, a name such as "R12.FIELD" (starting with R, dot at index 2 or 3, text
			// after the dot) is looked up by the part after the dot, here "FIELD". Outside CICS
			// the shown variable name is shortened too.
			if (lang == 16) {
				int dot = var.indexOf(".");
				if ((dot == 2 || dot == 3) && var.substring(0, 1).equals("R") && var.length() > dot + 1) {
					String v[] = var.split("[.]");
					var = v[1];
					if (session.isCICS() == false)
						varName = var;
				}

			}

			ArrayList<TreeObject> namelist = names.get(var);
			if (namelist == null) {
				MessageDialog.openWarning(
					this.getShell(),
					this.getWizard().getWindowTitle(),
					Messages.CoreDumpPage_105 + var);
				return;
			}

			// The first tree object for the name is used, and its statement number is passed to
			// the fetch.
			initTreeObject = namelist.get(0);
			initStructure = initTreeObject.getName();
			initMode = "var";
			stmt = (Integer) Attribute.getValue("statementnumber", initTreeObject);
			// Sets the layout label before the fetch so the record layout matches the variable
			// chosen.
			setLayoutText();
			selectCoreVar();
		}
	}

	/**
	 * Writes the posted expression as a "com.ca.intertest.keep" marker on the resource. The work
	 * runs as a workspace operation scoped to the project with AVOID_UPDATE, and does nothing when
	 * there is no resource.
	 */
	private synchronized void save_exprcmd(final String view) {
		if (resource != null) {
			IWorkspaceRunnable rr = new IWorkspaceRunnable() {

				public void run(IProgressMonitor monitor) throws CoreException {

					try {
						// These attributes go into the shared attributes map, so any keys left
						// from earlier calls are written onto the marker too.
						setAttribute("altname", postCmd);
						setAttribute("keeptype", "DATAVIEW_EXPRESSION");
						setAttribute("keyword", exprName);
						setAttribute("name", treeobject.getName());
						setAttribute("postview", view);

						IMarker marker = resource.createMarker("com.ca.intertest.keep");

						if (marker != null && marker.exists()) {
							marker.setAttributes(attributes);
						}
					} catch (CoreException e) {
						;
					}
				}
			};

			try {
				resource.getWorkspace().run(rr, resource.getProject(), IWorkspace.AVOID_UPDATE, null);
			} catch (CoreException e) {
				Logger.loggit(e);
			}
		}
	}

	/**
	 * Prepares and runs a variable fetch. requestCmd records the variable name in quotes, or for
	 * an assembler variable in a CICS session the name built by MemoryRequest, so the request can
	 * be posted later.
	 */
	private void selectCoreVar() {
		postPush.setEnabled(true);
		offset = 0;
		exprCmd = "";
		startAddr = MFAddress.ZERO_ADDR;
		thisTitle = new decorator().decorateText(resource.getName(), resource);
		String thisTitle = this.thisTitle;
		this.thisTitle = thisTitle + " - " + varName;
		requestCmd = varName;

		if (session.isCICS() && (initTreeObject instanceof ASMVariable)) {
			MemoryRequest mr = new MemoryRequest(session, editor, progid, lang);
			requestCmd = mr.getASMVarName(initTreeObject, editor, varName, 0L);
		}

		requestCmd = "'" + requestCmd + "'";
		doCoreVar();
	}

	/**
	 * Enables or disables the composite and its direct children only. Nested composites below them
	 * are not visited.
	 */
	private void setEnabled(Composite group, boolean enabled) {
		group.setEnabled(enabled);
		Control[] children = group.getChildren();
		for (Control control : children) {
			control.setEnabled(enabled);
		}
	}

	private void unsetAttribute(String key) {
		if (attributes != null) {
			attributes.remove(key);
		}
	}

	/**
	 * Reads a variable-length item's length from memory. A 2-byte fetch is sent at the address of
	 * the outline's length field, and the signed 16-bit value read plus 2 is returned, so a stored
	 * 16 gives 18. Returns 0 when the outline has no length field, and doCoreVar then uses the
	 * declared length.
	 */
	private int fetchDataLength(TreeObject initTreeObject) {

		int varLen = 0;
		TreeObject varLenTree = outline.getVarLenTreeobject(initTreeObject);
		if (varLenTree == null)
			return 0;

		MemoryRequest memRequest = new MemoryRequest(session, editor, initProgram, lang);
		TreeObject tree = Expressions.getTree(varLenTree.getName(), "CORE_EXPRESSION");
		tree.setKeyword(varLenTree.getName());
		// Encoded request at the length field's address with offset 0, ALET 00000000 and length 2.
		String expr = "/" + varLenTree.getAddress().getAddrString() + "/0/00000000/2";
		tree.setAlternateName(expr);
		tree.setAttribute("length", Integer.toString(2));
		memRequest.sendMemoryMessage(tree);
		varLen = tree.getBackingdata().getShort() + 2;
		return varLen;
	}
}
