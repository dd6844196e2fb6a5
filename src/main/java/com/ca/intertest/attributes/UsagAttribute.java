package com.ca.intertest.attributes;

/**
 * <h1>USAGE Attribution</h1>
 * <pre>
 * Description: IT-E Editor
 * </pre>
 */
public class UsagAttribute extends HexAttribute implements IAttribute
{

	static String		cacopyright		= "Copyright (c) 2016 Example Software";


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
	public UsagAttribute( String name, String title, String value )
	{
		super( name, title, value );
	}

	/**
	 * Set the value of the attribute
	 * 
	 * @param value
	 *            - the new value of the attribute
	 * @return
	 */
	public Object setValue( String value )
	{
		super.setValue( value ); // handles null

		// Unlike the other flag attributes, any value outside 0..6 is shown as "UNKNOWN" instead
		// of keeping the superclass string.
		switch( this.value )
		{
			case 0:
				this.string = "GROUP";
				break;

			case 1:
				this.string = "DISPLAY NUMERIC";
				break;
			case 2:
				this.string = "DISPLAY";
				break;

			case 3:
				this.string = "COMP-3";
				break;

			case 4:
				this.string = "NUMERIC-EDITED";
				break;

			case 5:
				this.string = "COMP";
				break;

			case 6:
				this.string = "GRAPHIC";
				break;

			default:
				this.string = "UNKNOWN";
				break;
		}
		return this.value;
	}

	/**
	 * return the type of this attribute
	 * 
	 * @return
	 */
	public int getType()
	{
		return 19;
	}
}
