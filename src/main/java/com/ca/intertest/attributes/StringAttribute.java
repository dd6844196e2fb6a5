package com.ca.intertest.attributes;

/**
 * <h1>Attributes from XML tree</h1>
 * <pre>
 * Description: IT-E Editor
 * </pre>
 */
public class StringAttribute implements IAttribute
{

	private static final String	EMPTY	= "";
	static String				cacopyright	= "Copyright (c) 2016 Example Software";

	protected String			value;
	protected String			string;
	protected String			title;
	protected String			name;
	protected String			rawvalue;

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
	public StringAttribute( String name, String title, String value )
	{
		this.title = title;
		this.name = name;
		// This overridable call runs before subclass field initializers. Subclass fields set in
		// setValue must therefore have no initializer, or it would reset them.
		setValue( value );
	}

	/**
	 * Get the value
	 * 
	 * @return the value as a String, empty if not set
	 */
	public Object getValue()
	{
		return ( this.value == null ? EMPTY : this.value );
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
		// After this, value, string and rawvalue are never null when set through here.
		if( value == null ) value = EMPTY;
		this.string = value;
		this.value = value;
		this.rawvalue = value;
		return this.value;
	}

	/**
	 * Get the Title
	 * 
	 * @return
	 */
	public String getTitle()
	{
		return this.title;
	}

	/**
	 * Get the name
	 * 
	 * @return
	 */
	public String getName()
	{
		return this.name;
	}

	/**
	 * Set the value of the attribute
	 * 
	 * @param value
	 *            - the value of the attribute
	 * @return
	 */
	public String toString( String value )
	{
		// This replaces the attribute's value as a side effect and then returns the new display
		// form.
		this.setValue( value );
		return toString();
	}

	/**
	 * Convert to a String representation
	 * 
	 * @return the String representation
	 */
	public String toString()
	{
		return this.string;
	}

	/**
	 * Return the attribute type
	 * 
	 * @return
	 */
	public int getType()
	{
		return 1;
	}
}
