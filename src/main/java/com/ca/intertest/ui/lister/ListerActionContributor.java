/*
 * Text editor action contributor that adds nothing to the behaviour it inherits from
 * TextEditorActionContributor.
 */
package com.ca.intertest.ui.lister;

import org.eclipse.ui.editors.text.TextEditorActionContributor;

public class ListerActionContributor extends TextEditorActionContributor
{
	static String cacopyright = "Copyright © 2016 Example Corp";

	public ListerActionContributor()
	{
		super();
	}
}
