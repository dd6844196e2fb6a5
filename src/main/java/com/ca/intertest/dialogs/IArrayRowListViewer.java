package com.ca.intertest.dialogs;

/**
 * Interface for viewing a list of Array Rows
 */

public interface IArrayRowListViewer {
	/**
	 * Add a row to the list viewer.
	 * @param row
	 */
	public void addRow(ArrayRow row);
	
	/**
	 * Remove a row from the list viewer.
	 * @param row
	 */
	public void removeRow(ArrayRow row);
	
	/**
	 * Update a row in the list viewer.
	 * @param row
	 */
	public void updateRow(ArrayRow row);

}
