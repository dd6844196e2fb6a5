package com.ca.intertest.attributes;

/**
 * <h1>Attributes from XML tree</h1>
 * <pre>
 * Description: IT-E Editor
 * </pre>
 */
public class IntAttribute extends StringAttribute implements IAttribute
{

	/**
	 * Holds the parsed number and hides the inherited String field of the same name. It has no
	 * initializer on purpose: the superclass constructor calls setValue first, and an initializer
	 * would run afterwards and overwrite the parsed result.
	 */
	protected Integer	value;

	/**
	 * Constructor of attribute value
	 * 
	 * @param name
	 *            - the name of the attribute
	 * @param title
	 *            - the title of the attribute, used for display
	 * @param value
	 *            - the value of the attribute
	 * 
	 */
	public IntAttribute( String name, String title, String value )
	{
		super( name, title, value );
	}

	/**
	 * Set the value of the attribute
	 * 
	 * @param value
	 *            - the value of the attribute
	 * @return
	 */
	public Object setValue( String value )
	{
		// Integer.valueOf(null) also throws NumberFormatException, so null and non-numeric input
		// both end up as 0. For example, "abc" gives value 0 and display "0".
		super.setValue( value ); // handles null
		try
		{
			this.value = Integer.valueOf( value );
		}
		catch( NumberFormatException e )
		{
			this.value = 0;
		}
		;
		// rawvalue keeps the caller's text as given, while string holds the normalized form ("007"
		// becomes "7").
		this.rawvalue = value;
		this.string = Integer.toString( this.value );
		return this.value;
	}

	/**
	 * Get the value
	 * 
	 * @return the value as an Integer
	 */
	public Object getValue()
	{
		return this.value;
	}

	/**
	 * Get the type of the attribute
	 * 
	 * @return
	 */
	public int getType()
	{
		return 8;
	}
}
