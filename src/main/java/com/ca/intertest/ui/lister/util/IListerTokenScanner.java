package com.ca.intertest.ui.lister.util;

import org.eclipse.jface.text.rules.IPartitionTokenScanner;
import org.eclipse.jface.text.rules.IToken;

/**
 * The token scanner interface that needs to be implemented for a Lister.
 * Essentially, we need something that extends the IPartitionTokenScanner
 * interface.
 * 
 */
public interface IListerTokenScanner extends IPartitionTokenScanner {

	/**
	 * Constant fields in an interface are implicitly public, static and final.
	 */
	static String cacopyright = "Copyright (c) 2016 Example Corp";

	/**
	 * Returns the token describing the next source statement.
	 * 
	 * @return an IToken describing the statement we have.
	 */
	IToken nextStatement();

}
