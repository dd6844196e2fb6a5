/*
 * Builds the plug-in's preference page as a grid of field editors bound to the preference store
 * set in the constructor, then runs follow-up actions when the user presses OK. createFieldEditors
 * makes each editor, limits its range and text length, narrows its text box to a few character
 * widths, right-aligns its label through rightAlignLabel and registers it with addField. The
 * MRU_CLEAR and SIZE_CLEAR check boxes and the timeout editor are kept in fields because performOk
 * reads them after the base class has saved the store. A checked box triggers a one-time action,
 * either clearing the PROTSYM recent list or zeroing each stored class_length dialog setting, and
 * its key is then written back as false.
 */
package com.ca.intertest.ui.preferences;

import com.ca.intertest.IntertestPlugin;
import com.ca.intertest.common.MRUList;
import com.ca.intertest.common.Messages;
import com.ca.intertest.common.verifyDigit;
import com.ca.intertest.server.ServerList;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

/**
 * Preference page implements the eclipse Preferences menu
 */
public class PreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {
	static String cacopyright = "Copyright © 2016 Example Corp";
	private BooleanFieldEditor clearit;
	private BooleanFieldEditor resetSize;
	private IntegerFieldEditor connecttime;
	private BooleanFieldEditor exitWithoutConfirmation;

	/**
	 * Constructor.
	 */
	public PreferencePage() {
		// GRID style lays out each editor's label and control as rows of a shared column grid.
		super(GRID);
		// Preferences are read from and written to the configuration scope under the "com.ca.intertest"
		// node, where the rest of the plug-in reads them.
		this.setPreferenceStore(IntertestPlugin.getConfigurationPreferences());
		setDescription(Messages.PreferencePage_description);
	}

	/**
	 * Creates the field editors. Field editors are abstractions of the common
	 * GUI blocks needed to manipulate various types or preferences.
	 */
	@Override
	public void createFieldEditors() {
		Composite parent = getFieldEditorParent();

		// The fourth argument is the text limit; values from 0 to 65534 are accepted.
		IntegerFieldEditor localport = new IntegerFieldEditor("LISTENER_PORT", Messages.PreferencePage_listener_port, //$NON-NLS-1$
				parent, 5);
		localport.setValidRange(0, 65534);
		localport.setTextLimit(5);
		Text text = localport.getTextControl(parent);
		text.setToolTipText(Messages.PreferencePage_port_tooltip);
		GridData data = (GridData) text.getLayoutData();
		// The GC measures glyphs in the text box's font and holds a native resource, so it is
		// disposed in finally. Five widths of "8" fit five digits, e.g. a 7-pixel glyph gives a
		// 35-pixel hint.
		GC gc = new GC(text);
		try {
			org.eclipse.swt.graphics.Point extent = gc.textExtent("8"); //$NON-NLS-1$
			data.widthHint = 5 * extent.x;
		} finally {
			gc.dispose();
		}
		// Keeps the box at its hinted width instead of stretching across the page.
		data.grabExcessHorizontalSpace = false;
		data.horizontalAlignment = GridData.BEGINNING;
		rightAlignLabel(parent, localport, null);
		addField(localport);

		// Recent-list maximum, 0 to 99 and two characters; the width is measured with "W", a wide
		// glyph, so two digits always fit.
		IntegerFieldEditor mru = new IntegerFieldEditor("PROTSYM.MAX_MRU", //$NON-NLS-1$
				Messages.PreferencePage_max_list, parent, 5);
		mru.setValidRange(0, 99);
		mru.setTextLimit(2);
		text = mru.getTextControl(parent);
		data = (GridData) text.getLayoutData();
		gc = new GC(text);
		try {
			org.eclipse.swt.graphics.Point extent = gc.textExtent("W"); //$NON-NLS-1$
			data.widthHint = 2 * extent.x;
		} finally {
			gc.dispose();
		}
		data.grabExcessHorizontalSpace = false;
		data.horizontalAlignment = GridData.BEGINNING;
		mru.getTextControl(parent).addVerifyListener(new verifyDigit(false));
		rightAlignLabel(parent, mru, Messages.PreferencePage_max_list_tooltip);
		addField(mru);

		// Acts as an action trigger rather than a lasting setting: performOk clears the list and
		// resets this key.
		clearit = new BooleanFieldEditor("MRU_CLEAR", Messages.PreferencePage_clear_mru, 1, parent); //$NON-NLS-1$
		rightAlignLabel(parent, clearit, null);
		clearit.loadDefault();
		addField(clearit);

		IntegerFieldEditor coresize = new IntegerFieldEditor("CORE_MEMLENGTH", Messages.PreferencePage_core_size, //$NON-NLS-1$
				parent);
		// Range 24 to 8192, so four characters hold the largest value.
		coresize.setValidRange(24, 8192);
		coresize.setTextLimit(4);
		text = coresize.getTextControl(parent);
		text.setToolTipText(Messages.PreferencePage_core_size_tooltip);
		text.addVerifyListener(new verifyDigit(false));
		data = (GridData) text.getLayoutData();
		gc = new GC(text);
		try {
			org.eclipse.swt.graphics.Point extent = gc.textExtent("W"); //$NON-NLS-1$
			data.widthHint = 4 * extent.x;
		} finally {
			gc.dispose();
		}
		data.grabExcessHorizontalSpace = false;
		data.horizontalAlignment = GridData.BEGINNING;
		rightAlignLabel(parent, coresize, null);
		addField(coresize);

		BooleanFieldEditor logging = new BooleanFieldEditor("logging", Messages.PreferencePage_logging, 1, parent); //$NON-NLS-1$
		rightAlignLabel(parent, logging, null);
		addField(logging);

		BooleanFieldEditor addrsize = new BooleanFieldEditor("addrsize", Messages.PreferencePage_addr_size, 1, parent); //$NON-NLS-1$
		rightAlignLabel(parent, addrsize, null);
		addField(addrsize);

		// Same one-shot pattern as MRU_CLEAR; performOk resets the key after zeroing the stored
		// sizes.
		resetSize = new BooleanFieldEditor("SIZE_CLEAR", Messages.PreferencePage_0, 1, parent); //$NON-NLS-1$
		rightAlignLabel(parent, resetSize, null);
		resetSize.loadDefault();
		addField(resetSize);

		connecttime = new IntegerFieldEditor("DEFAULT_SERVER_CONNECT_TIMEOUT", Messages.PreferencePage_timeout, //$NON-NLS-1$
				parent, 5);
		// Accepts -1 up to 99999; performOk also passes the value to ServerList.
		connecttime.setValidRange(-1, 99999);
		connecttime.setTextLimit(5);
		text = connecttime.getTextControl(parent);
		text.addVerifyListener(new verifyDigit(false));
		text.setToolTipText(Messages.PreferencePage_1);
		data = (GridData) text.getLayoutData();
		gc = new GC(text);
		try {
			org.eclipse.swt.graphics.Point extent = gc.textExtent("8"); //$NON-NLS-1$
			data.widthHint = 5 * extent.x;
		} finally {
			gc.dispose();
		}
		data.grabExcessHorizontalSpace = false;
		data.horizontalAlignment = GridData.BEGINNING;
		rightAlignLabel(parent, connecttime, null);
		addField(connecttime);

		IntegerFieldEditor expressionLength = new IntegerFieldEditor("DATAVIEW_ASM_VAR_DEFAULT_LENGTH", //$NON-NLS-1$
				Messages.PreferencePage_expression_length, parent, 2);
		// Accepts 24 to 99, so two characters are enough.
		expressionLength.setValidRange(24, 99);
		expressionLength.setTextLimit(2);
		text = expressionLength.getTextControl(parent);
		text.setToolTipText(Messages.PreferencePage_expression_length_tooltip);
		data = (GridData) text.getLayoutData();
		gc = new GC(text);
		try {
			org.eclipse.swt.graphics.Point extent = gc.textExtent("8"); //$NON-NLS-1$
			data.widthHint = 2 * extent.x;
		} finally {
			gc.dispose();
		}
		data.grabExcessHorizontalSpace = false;
		data.horizontalAlignment = GridData.BEGINNING;
		rightAlignLabel(parent, expressionLength, null);
		addField(expressionLength);

		exitWithoutConfirmation = new BooleanFieldEditor("EXIT_WITHOUT_CONFIRMATION", //$NON-NLS-1$
				Messages.PreferencePage_confirmExit, 1, parent);
		rightAlignLabel(parent, exitWithoutConfirmation, null);
		addField(exitWithoutConfirmation);

	}

	/**
	 * Right-aligns the label text and pins the label to the end of its cell, so labels line up
	 * against their controls. A GridData is created when the label has none, and a null tooltip
	 * leaves the label's tooltip unchanged.
	 */
	private void rightAlignLabel(Composite parent, FieldEditor editor, String tooltip) {
		Label label = editor.getLabelControl(parent);
		label.setAlignment(SWT.RIGHT);
		GridData data = (GridData) label.getLayoutData();
		if (data == null) {
			data = new GridData();
			label.setLayoutData(data);
		}
		data.grabExcessHorizontalSpace = false;
		data.horizontalAlignment = GridData.END;
		if (tooltip != null) {
			label.setToolTipText(tooltip);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void init(IWorkbench workbench) {
	}

	@Override
	public boolean performOk() {
		// Hands the timeout currently typed in the editor to the shared ServerList before the base
		// class saves the store.
		ServerList.getInstance().setConnecttime(connecttime.getIntValue());
		boolean result = super.performOk();
		// The follow-up actions run only when the base class reports that the store was updated.
		if (result) {
			if (clearit.getBooleanValue()) {
				MRUList names = new MRUList("PROTSYM"); //$NON-NLS-1$
				names.clear();
				// Writing false back makes the clear happen once rather than on every later OK.
				getPreferenceStore().setValue("MRU_CLEAR", false); //$NON-NLS-1$
			}
			if (resetSize.getBooleanValue()) {
				getPreferenceStore().setValue("SIZE_CLEAR", false); //$NON-NLS-1$
				IDialogSettings workbenchSettings = IntertestPlugin.getDefault().getDialogSettings();
				// When no dialog settings exist, there are no stored sizes to reset.
				if (workbenchSettings != null) {
					resetSizes(workbenchSettings);
				}
			}

		}
		return result;
	}

	/**
	 * Walks the settings tree depth-first, setting class_length to 0 only in sections that already
	 * hold it, so the key is never added. Example: a root without the key and a child holding
	 * "120" leave the root unchanged and set the child to "0".
	 */
	private void resetSizes(IDialogSettings settings) {
		if (settings.get("class_length") != null) { //$NON-NLS-1$
			settings.put("class_length", 0L); //$NON-NLS-1$
		}
		for (IDialogSettings child : settings.getSections()) {
			resetSizes(child);
		}
	}

	@Override
	protected void performDefaults() {
		super.performDefaults();
	}
}
