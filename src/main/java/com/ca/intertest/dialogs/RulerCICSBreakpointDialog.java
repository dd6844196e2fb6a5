/*
 * Shows a list of breakpoint markers, one line per marker, and records which entries the user
 * picked. The caller builds the dialog with the change flag and passes the markers to init before
 * opening it. After the dialog closes, the caller reads the selection through the three getters,
 * whose indices match positions in the marker array. With change true the list allows one
 * selection and OK closes at once. With change false the list allows several selections, adds
 * Select All and Deselect All buttons, and asks a yes/no question before closing.
 */
package com.ca.intertest.dialogs;

import com.ca.intertest.common.IConstants;
import com.ca.intertest.common.Logger;
import com.ca.intertest.common.Messages;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;

public class RulerCICSBreakpointDialog extends IntertestDialog {

	static String cacopyright = "Copyright © 2016 Example Corp";

	/**
	 * Set by init and read by createDialogArea, so init must run before the dialog is opened.
	 */
	private IMarker[] markers = null;
	private List markerView = null;
	/**
	 * Chooses the mode: true gives single selection and a direct OK, false gives multiple
	 * selection with select buttons and a confirmation. configureShell and createDialogArea read
	 * it, so it has to be set in the constructor, before the shell exists.
	 */
	private boolean change = true;	
	/**
	 * Selection captured by okPressed: the first selected index, the count and all indices. Until
	 * OK is pressed they stay 0, 0 and null.
	 */
	private int ix = 0;
	private int ixCount = 0;
	private int[] ixArray;	

	/**
	 * Creates a dialog listing the breakpoint markers.
	 * 
	 * @param parentShell
	 * @param change - true, single selection; false, multiple selection confirmed by a question
	 */
	public RulerCICSBreakpointDialog(Shell parentShell, boolean change) {
		this(parentShell);
		this.change = change;
	}
	
	public RulerCICSBreakpointDialog(Shell parentShell) {
		super(parentShell);
	}
	
	public RulerCICSBreakpointDialog(IShellProvider parentShell) {
		super(parentShell);
	}
	
	public void init(IMarker[] markers) {
		this.markers = markers;
		
		CONTEXT_ID = "abstractBreakpointPage";
	}	
	
	@Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        
        // The title depends on the mode.
        String title = change ? Messages.RulerCICSBreakpointDialog_1 : Messages.RulerCICSBreakpointDialog_2;
        
        newShell.setText(title);
    }
	
	public int getSelectedIndex() {
		return ix;
	}	
	
	public int getSelectionCount() {
		return ixCount;
	}	
	
	public int[] getSelectionIndices() {
		return ixArray;
	}	
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.grabExcessHorizontalSpace=true;
		gd.grabExcessVerticalSpace=true;

		composite.setLayoutData(gd);
		composite.setLayout(new GridLayout(1,true));
		
		String[] markerList = null;
		
		Composite dcomp = new Composite(composite, SWT.NULL);
		gd = new GridData(GridData.FILL_BOTH);
		gd.grabExcessHorizontalSpace=true;
		gd.grabExcessVerticalSpace=true;
		dcomp.setLayoutData(gd);		
		dcomp.setLayout(new GridLayout(1,true));
		
		Group group = new Group(dcomp, SWT.NONE);
		gd = new GridData(GridData.FILL_BOTH);
		gd.grabExcessHorizontalSpace=true;
		gd.grabExcessVerticalSpace=true;
		group.setLayoutData(gd);
		group.setLayout(new GridLayout(1,true));
		
		String text = change ? Messages.RulerCICSBreakpointDialog_3 : Messages.RulerCICSBreakpointDialog_4;
		
		group.setText(text);
		
		int viewStyle = SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL;
		
		// SINGLE and MULTI are exclusive list styles, so exactly one is added, following the mode.
		if (change) {
			viewStyle = viewStyle | SWT.SINGLE;
		} else {
			viewStyle = viewStyle | SWT.MULTI;
		}
		
		markerView = new List(group, viewStyle);
		
		gd = new GridData(GridData.FILL_BOTH);
		gd.grabExcessHorizontalSpace=true;
		gd.grabExcessVerticalSpace=true;
		markerView.setLayoutData(gd);
		
		// Items are set only when markers exist, in marker order, so list index i stands for
		// markers[i]; with no markers the list shows nothing.
		if (markers != null && markers.length > 0) {
			markerList = getMarkerItems();
			markerView.setItems(markerList);
		} else {
			markerList = new String[1];
			markerList[0] = Messages.RulerCICSBreakpointDialog_5;
		}
		
		// A double-click takes the same path as OK, so in multiple-selection mode it also raises
		// the confirmation question.
		markerView.addMouseListener(new MouseListener() {

			public void mouseDoubleClick(MouseEvent e) {
				okPressed();				
			}

			public void mouseDown(MouseEvent e) {
			}

			public void mouseUp(MouseEvent e) {
			}			
		});
		
		// Select All and Deselect All exist only in multiple-selection mode, side by side in a
		// two-column row under the list.
		if (!change) {
			Composite buttonGroup = new Composite(dcomp, SWT.NULL);
			gd = new GridData(GridData.FILL_BOTH);
			gd.grabExcessHorizontalSpace=true;
			gd.grabExcessVerticalSpace=true;
			buttonGroup.setLayoutData(gd);		
			buttonGroup.setLayout(new GridLayout(2,false));

			Button selectAll = new Button(buttonGroup, SWT.NONE);
			gd = new GridData(SWT.RIGHT, SWT.FILL, true, true);
			gd.grabExcessHorizontalSpace=true;
			gd.grabExcessVerticalSpace=true;
			selectAll.setLayoutData(gd);		
			selectAll.setText(Messages.RulerCICSBreakpointDialog_6);			
			selectAll.addSelectionListener(new SelectionListener() {

				public void widgetDefaultSelected(SelectionEvent e) {
				}

				public void widgetSelected(SelectionEvent e) {
					markerView.selectAll();
				}				
			});
			
			Button deselectAll = new Button(buttonGroup, SWT.NONE);
			gd = new GridData(SWT.RIGHT, SWT.FILL, false, true);
			gd.grabExcessHorizontalSpace=false;
			gd.grabExcessVerticalSpace=true;	
			deselectAll.setLayoutData(gd);		
			deselectAll.setText(Messages.RulerCICSBreakpointDialog_7);	
			deselectAll.addSelectionListener(new SelectionListener() {

				public void widgetDefaultSelected(SelectionEvent e) {
				}

				public void widgetSelected(SelectionEvent e) {
					markerView.deselectAll();
				}				
			});	
			
			selectAll.pack(true);
			deselectAll.pack(true);
		}	
		
		return composite;
	}
	
	@Override
	protected void okPressed() {
		// The selection must be read here, before super.okPressed closes the dialog and disposes
		// the list. In multiple mode the values are stored even if the user then answers no.
		ixCount = markerView.getSelectionCount();
		ixArray = markerView.getSelectionIndices();
		ix = markerView.getSelectionIndex();
		
		if (change) {
			super.okPressed();
		} else {
			boolean choice = MessageDialog.openQuestion(getShell(), Messages.RulerCICSBreakpointDialog_8,
					Messages.RulerCICSBreakpointDialog_9);
			// Answering no leaves the dialog open so the selection can be changed.
			if (!choice) {
				return;
			}
			super.okPressed();
		}
	}
	
	/**
	 * Builds one display line per marker, in array order. Conditional markers show the statement
	 * number, the left variable, the operator and the right variable. Every other type shows only
	 * the statement number.
	 */
	protected String[] getMarkerItems() {
		
		String[] items = new String[markers.length];
		
		for (int i=0;i<markers.length;i++) {
			try {
				String type = markers[i].getType();
				
				String text = null;
				StringBuffer buildText = new StringBuffer();
				
				if (type.equals("com.ca.intertest.breakpoint.conditional")) {
					buildText.append(Messages.RulerCICSBreakpointDialog_10);
					buildText.append(((Integer)markers[i].getAttribute("stmtNumber")).toString() + Messages.RulerCICSBreakpointDialog_18);
					buildText.append((String)markers[i].getAttribute("left_variable") + Messages.RulerCICSBreakpointDialog_19);
					Integer oper = (Integer)markers[i].getAttribute("operator");
					// The operator attribute is 1-based: a value of 1 reads OPERATOR_TEXTS[0].
					// Only the first two characters of that text are shown, followed by three
					// spaces.
					buildText.append(IConstants.OPERATOR_TEXTS[oper.intValue()-1].substring(0, 2) + "   ");
					buildText.append((String)markers[i].getAttribute("right_variable"));
					
					text = buildText.toString();
				} else {
					buildText.append(Messages.RulerCICSBreakpointDialog_14);
					buildText.append(((Integer)markers[i].getAttribute("stmtNumber")).toString());
					
					text = buildText.toString();
				}
				
				items[i] = text;
			} catch (CoreException e) {
				Logger.loggit(e);
			}
		}
		
		return items;
	}

}
