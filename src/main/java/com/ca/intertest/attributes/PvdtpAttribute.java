package com.ca.intertest.attributes;

/**
 * <h1>Storage type for Program or Class Parameters/Variables</h1>
 * <pre>
 * Description: attributes of parameters
 * </pre>
 */
public class PvdtpAttribute extends HexAttribute implements IAttribute
{

	static String		cacopyright		= "Copyright (c) 2016 Example Software";
	private final static int			DT_B			  = 0x04;
	private final static int			DT_D			  = 0x08;
	private final static int			DT_A			  = 0x10;
	private final static int			DT_X			  = 0x20;
	private final static int			DT_P			  = 0x40;
	private final static int			DT_G			  = 0x80;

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
	public PvdtpAttribute( String name, String title, String value )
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

		// Only a single type bit is named. Combined bits, for example 0x0C, keep the superclass
		// display string.
		switch( this.value )
		{
			case DT_B:
				this.string = "BINARY";
				break;
			case DT_D:
				this.string = "DECIMAL";
				break;
			case DT_A:
				this.string = "CHARACTER";
				break;
			case DT_X:
				this.string = "BIT";
				break;
			case DT_P:
				this.string = "PICTURE";
				break;
			case DT_G:
				this.string = "GRAPHIC";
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
		return 18;
	}
}
