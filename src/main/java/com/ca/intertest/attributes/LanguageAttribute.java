package com.ca.intertest.attributes;

/**
 * <h1>Attributes from XML tree</h1>
 * <pre>
 * Description: IT-E Editor
 * </pre>
 */
public class LanguageAttribute extends HexAttribute implements IAttribute
{
	static String	cacopyright	= "Copyright (c) 2016 Example Software";

	private static final int	I1AENVT			 = 0xB0;		// === language bits ===
	private static final int	I1AL2			   = 0x80;		// === (PL/I) ===

	private static final int	I1AL3			   = 0x20;		// === (Cobol) ===

	private static final int	I1AL6			   = 0x10;		// === (Assembly) ===     

	public LanguageAttribute( String name, String title, String value )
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
		super.setValue( value ); // handles null

		// Only the language bits survive the mask. For example, 0xA5 & 0xB0 = 0xA0, which matches
		// no single language and is shown as hex "a0".
		this.value = this.value & I1AENVT;
		// Only a value with exactly one language bit set gets a name. Combinations of bits fall to
		// the hex default.
		switch( this.value )
		{
			case I1AL2:
				this.string = "PL/I";
				break;
			case I1AL3:
				this.string = "COBOL";
				break;
			case I1AL6:
				this.string = "ASM";
				break;
			default:
				this.string = Integer.toHexString( this.value );
				break;
		}
		return this.value;
	}

	/**
	 * Get the type of the attribute
	 * 
	 * @return
	 */
	public int getType()
	{
		return 9;
	}
}
