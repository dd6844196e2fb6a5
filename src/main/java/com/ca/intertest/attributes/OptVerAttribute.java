package com.ca.intertest.attributes;

/**
 * <h1>Program Attributes</h1>
 * <pre>
 * Description: IT-E Editor
 * </pre>
 */
public class OptVerAttribute extends IntAttribute implements IAttribute
{
	static String	cacopyright	= "Copyright (c) 2016 Example Software";

	/**
	 * Constructor
	 * 
	 * @param name
	 *            - the name of the attribute
	 * @param title
	 *            - the title of the attribute, used in display
	 * @param value
	 *            - the value of the attribute
	 * 
	 */
	public OptVerAttribute( String name, String title, String value )
	{
		super( name, title, value );
	}

	/**
	 * Set the value of an attribute
	 * 
	 * @param value
	 *            - the new value of the attribute
	 * @return
	 */
	public Object setValue( String value )
	{
		super.setValue( value ); // handles null

		// There is no default branch. Values not listed keep the decimal string set by
		// IntAttribute, so 0x0C shows "12". Non-numeric input was turned into 0 and shows "NOT
		// OPTIMIZED".
		switch( this.value )
		{
			case 0:
				this.string = "NOT OPTIMIZED";
				break;
			case 1:
				this.string = "VS";
				break;
			case 2:
				this.string = "VS - Ver. 5.1";
				break;
			case 3:
				this.string = "VS - Ver. 6.0";
				break;
			case 4:
				this.string = "VS - Ver. 6.1";
				break;
			case 5:
				this.string = "VS - Ver. 7.0";
				break;
			case 0x0A:
				this.string = "II Version 1.1";
				break;
			case 0x0B:
				this.string = "II - Version 1.2/1.3";
				break;
			case 0x14:
				this.string = "OPTIMIZER 2.0";
				break;
			case 0x15:
				this.string = "OPTIMIZER 2.1";
				break;
			case 0x16:
				this.string = "OPTIMIZER 2.2";
				break;
			case 0x17:
				this.string = "OPTIMIZER 3.0";
				break;
			case 0x18:
				this.string = "OPTIMIZER 3.1";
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
		return 10;
	}
}
