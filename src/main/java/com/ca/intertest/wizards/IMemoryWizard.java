/*
 * Shared names and init entry points for memory wizards. Page names and button words come from
 * Messages. CoreWizard and CoreStructurePage use these names to add pages and to look them up by
 * name.
 */
package com.ca.intertest.wizards;

import com.ca.intertest.common.Messages;
import com.ca.intertest.common.TreeObject;
import com.ca.intertest.ui.lister.ListerEditor;

public interface IMemoryWizard {
    static String cacopyright = "Copyright © 2016 Example Corp";

	public static final String CHANNEL_WORD = Messages.IMemoryWizard_0;
	public static final String STORAGE_WORD = Messages.IMemoryWizard_1;
	public static final String CORE_WORD = Messages.IMemoryWizard_2;
	public static final String STRUCTURE_WORD = Messages.IMemoryWizard_3;
	
	public static final String storagepageName = Messages.IMemoryWizard_4;
	public static final String channelpageName = Messages.IMemoryWizard_5;
	/**
	 * The dump page name is CORE_WORD followed by a further message.
	 */
	public static final String dumppageName =    CORE_WORD + Messages.IMemoryWizard_6;
	/**
	 * The structure page is named with the same word that CoreWizard puts on its Next button.
	 */
	public static final String structurepageName = STRUCTURE_WORD;

	public void init(ListerEditor lsteditor);
	public void initCmd(ListerEditor lsteditor, String cmd, boolean postFlag);
	public void initCmd(ListerEditor lsteditor, String cmd, boolean postFlag, 
										String arg1, String arg2, TreeObject tree);
	public void initVar(ListerEditor lsteditor, TreeObject treeobject, int zstmt);
}
