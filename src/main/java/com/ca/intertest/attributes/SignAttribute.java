package com.ca.intertest.attributes;

/**
 * <h1>Numerics indicators</h1>
 * <pre>
 * Description: IT-E Editor
 * </pre>
 */
public class SignAttribute extends HexAttribute implements IAttribute
{

	static String		cacopyright		= "Copyright (c) 2016 Example Software";
	private final static int			UT_SIGN_LEFT   = 0x01;
	private final static int			UT_SIGN_RIGHT  = 0x02;
	private final static int			UT_SIGN_SEPARATE_TRAILING	= 0x04;
	private final static int			UT_SIGN_IN_PICTURE  = 0x08;
	private final static int			UT_SIGN_DECIMAL_ASSUMED = 0x80;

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
	public SignAttribute( String name, String title, String value )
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

		// 0 means no sign flag. Any combination of flags, such as 0x09, keeps the superclass
		// display string.
		switch( this.value )
		{
			case 0:
				this.string = "NO INDICATOR";
				break;

			case UT_SIGN_LEFT:
				this.string = "LEADING";
				break;

			case UT_SIGN_RIGHT:
				this.string = "TRAILING";
				break;
			case UT_SIGN_SEPARATE_TRAILING:
				this.string = "SEPARATE";
				break;

			case UT_SIGN_IN_PICTURE:
				this.string = "SIGN PRESENT IN PICTURE";
				break;
			case UT_SIGN_DECIMAL_ASSUMED:
				this.string = "ASSUMED DECIMAL IN PICTURE";
				break;

			default:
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
		return 13;
	}
}
