package com.ca.intertest.attributes;

/**
 * <h1>Displays Variable NAME Attributes</h1>
 * <pre>
 * Description: IT-E Editor
 * </pre>
 */
public class NflgAttribute extends HexAttribute implements IAttribute
{

	static String		cacopyright		= "Copyright (c) 2016 Example Software";
	private final static int			I1NFIMPLCT		= 0x80;
	private final static int			I1NFSYN			= 0x40;
	private final static int			I1NFDPNM		= 0x04;
	private final static int			I1NFSYNT		= 0x08;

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
	public NflgAttribute( String name, String title, String value )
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

		// The match is exact. A combination of flags such as 0x44 hits the default and keeps
		// whatever display string the superclass set.
		switch( this.value )
		{
			case I1NFDPNM:
				this.string = "NAME has Duplicates";
				break;
			case I1NFSYNT:
				this.string = "LABEL has SYNONYM TABLE";
				break;
			case I1NFSYN:
				this.string = "NAME is DATA NAME";
				break;
			case I1NFIMPLCT:
				this.string = "NAME is LABEL/PARAGRAPH";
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
		return 16;
	}
}
