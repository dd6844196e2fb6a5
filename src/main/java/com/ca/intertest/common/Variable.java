package com.ca.intertest.common;

import com.ca.intertest.attributes.Attribute;
import com.ca.intertest.debug.debugSession;
import com.ca.intertest.tools.HexUtil;
import com.ca.intertest.tools.ITException;
import com.ca.intertest.tools.Numbers;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.ByteBuffer;

import org.w3c.dom.Element;

/**
 An object that represents Enterprise COBOL, PL/I and F/C variables in Memory.

 @see Attribute
 */
public abstract class Variable extends TreeObject {
    private static final String UNDERFLOW_FORMAT = Messages.Variable_0;

    @SuppressWarnings("unused")
    final static String cacopyright = "Copyright \u00a9 2016 Example Corp"; //$NON-NLS-1$

    private static final String CORE_WORD = "Memory"; //$NON-NLS-1$

    /**
     Constant to indicate that no value is available (String)
     */
    public static final String NOT_AVAILABLE = Messages.Variable_23;

    /**
     Constant to indicate that the selected variable is a group level (String)
     */
    public static final String GROUP_LEVEL = Messages.Variable_3;

    /**
     Constant to indicate that the selected variable is not displayable (String)
     */
    public static final String NOT_DISPLAYABLE = Messages.Variable_4;

    /**
     Constant to indicate that the selected variable is not a valid variable name (String)
     */
    public static final String NOT_VARIABLE = Messages.Variable_5;

    /**
     Constant to indicate that the selected item has not data (String)
     */
    public static final String NA = Messages.Variable_6;

    /**
     Constant to indicate that the selected variable is a core request (String)
     */
    public static final String CORE = "(" + CORE_WORD + " Expression)"; //$NON-NLS-1$ //$NON-NLS-2$

    /**
     Constant to indicate that the selected item is a keyword (String)
     */
    public static final String KEYWORD = Messages.Variable_9;

    /**
     Offset relative to the CSECT from which this variable is located
     */
    public Integer baseoffset;

    /**
     Size in bytes that will be occupied in memory from "getData"
     */
    private Integer datasize = null;

    /**
     Data type to which this variable belongs
     */
    protected DataType datatype = null;

    /**
     Number of places that should be used after the decimal point
     */
    protected Integer decimalpoint = Integer.valueOf(0);

    /**
     Length of this variable in bytes
     */
    protected Integer length = Integer.valueOf(0);

    /**
     The level number of this variable
     */
    protected Integer level = Integer.valueOf(0);

    /**
     The PICTURE from the source
     */
    protected String picture = null;

    /**
     Storage type of this variable
     */
    protected StorageType storagetype = null;

    /**
     Indicates that variable is indeed VARYING
     */
    protected boolean isVarying = false;

    /**
     Create a Memory variable instance

     @param e The Attribute-Value Pair Element from the propfile.xml
     */
    public Variable(Element e) throws ITException {
        // Only elements whose type attribute is 1 can become a Variable; any other type is
        // rejected before the length, offset and level are read.
        super(e);
        if (getType() != 1)
            throw new ITException(Messages.Variable_10);
        length = (Integer) Attribute.getValue("length", e); //$NON-NLS-1$
        baseoffset = (Integer) Attribute.getValue("structureoffset", e); //$NON-NLS-1$
        level = (Integer) Attribute.getValue("level", e);
    }

    /**
     Gets the size in bytes that will be occupied in memory from "getData" call
     assuming that the data has not been changed

     @return The size in bytes
     */
    public int getDatasize() {
        // The size is computed lazily on first use. setDatasize also resets decimalpoint, so the
        // scale is valid only after this or getValue has run.
        if (datasize == null)
            setDatasize();
        return datasize;
    }

    /**
     Gets the EditSize of this variable

     @return The maximum length of an editfield for this variable accounting for signing
     */
    public int getEditSize() {
        int size = getDatasize();
        switch (datatype) {
        case SIGNED :
        case UNSIGNED :
            // Signed and unsigned numbers get two characters more than their digit count in an
            // edit field, for the extra characters that signing and formatting need.
            return size + 2;
        default :
            break;
        }
        return size;
    }

    /**
     Gets the data type of this variable

     @return The data type
     */
    public DataType getDatatype() {
        if (datatype == null)
            setDatatype();
        return datatype;
    }

    /**
     Gets the number of places to use after the decimal point

     @return The number of places
     */
    public int getDecimalpoint() {
        return decimalpoint;
    }

    /**
     Gets a String representing the value of this variable at its current time and format. This value is intended for display only.

     @return The String representation of the value.
     */
    public abstract String getDisplayValue() throws Exception;

    /**
     Gets a String representing the value as it would be displayed if this variable were taken as an argument

     @param ebytes The Hex bytes to convert
     @return The String representation of the passed argument
     */
    public String getValue(byte[] ebytes) throws Exception {
        // This is recomputed on every call because it is the step that sets decimalpoint and
        // datatype, and both are used below.
        setDatasize();
        if (ebytes == null)
            return ""; //$NON-NLS-1$
        try {
            String value;
            BigDecimal decimal = null;
            switch (datatype) {
            case INDEX :
                // The stored index value is a byte offset. Dividing by the element size (gt_fsiz +
                // 1) gives a zero-based slot, and adding one makes it one-based. For example, 20
                // with gt_fsiz 9 gives 20 / 10 + 1 = 3.
                BigDecimal idxDecimal = new BigDecimal(new BigInteger(ebytes));
                int denominator = ((Integer) Attribute.getValue("gt_fsiz", this)).intValue() + 1; //$NON-NLS-1$
                Integer val = idxDecimal.intValue() / denominator + 1;
                return val.toString();

            case SIGNED :
            case UNSIGNED :
                switch (storagetype) {
                case PACK :
                    decimal = new BigDecimal(Numbers.unpack(ebytes));
                    break;
                case DISPLAY :
                case DISPLAY_SIGNED_LEFT :
                case DISPLAY_SIGNED_SEPARATE :
                case DISPLAY_SIGNED_SEPARATE_LEFT :
                    decimal = Numbers.formatDisplayNumber(ebytes);
                    break;
                case BIN :
                case HEX :
                default :
                    decimal = new BigDecimal(new BigInteger(ebytes));
                    break;
                }
                // The digits are stored without a decimal point, so the scale is applied here. For
                // example, 12345 with decimalpoint 2 becomes 123.45.
                if (decimalpoint.intValue() != 0)
                    decimal = decimal.movePointLeft(decimalpoint.intValue());
                String result = decimal.toPlainString();
                // Only positive SIGNED values get an explicit '+'. Zero and UNSIGNED values are
                // shown bare, and negatives already carry '-'.
                if (datatype == DataType.SIGNED && decimal.signum() == 1)
                    return "+" + result; //$NON-NLS-1$
                return result;
            default :
                if (decimalpoint.intValue() != 0) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(HexUtil.toString(ebytes, true));
                    // For non-numeric types the point is placed counting from the right end of the
                    // text. For example, "12345" with decimalpoint 2 becomes "123.45".
                    sb.insert(sb.length() - decimalpoint.intValue(), '.');
                    return sb.toString();
                }
                value = HexUtil.toString(ebytes, true);
                value = varyCheck(value, true);
            }
            return value;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     Returns the passed String if it needs no modification otherwise undoes/redoes the masking of
     VARYING Enterprise COBOL character variables if they are represented with a two byte length prefix.

     @param data     The String to be checked
     @param decoding Flag to indicate decoding or encoding
     @return The original String or a new modified one
     */
    public abstract String varyCheck(String data, boolean decoding);

    /**
     Gets the value in edit format

     @return The edit value.
     @throws Exception
     */
    public String getEditValue() throws Exception {
        return getValue(getData());
    }

    /**
     Gets the Hex String appropriate for editfield display (no trim)

     @param ebytes The Hex bytes to convert
     @return The Hex String for this variable.
     */
    public String getHexValue(byte[] ebytes) {
        if (ebytes == null)
            return NOT_AVAILABLE;
        // Variables shorter than 9 bytes are formatted to their exact length. Longer ones use the
        // full byte array.
        return (length.intValue() < 9 ?
                HexUtil.toHex(ebytes, length.intValue()) :
                HexUtil.toHex(ebytes));
    }

    /**
     Gets the Hex String of this variable from its current data

     @return The Hex String for this variable.
     */
    public String getHexValue() {
        return getHexValue(getData());
    }

    /**
     Gets byte data according to the length and offset of this variable.

     @return The bytes of the variable in memory, or null if not available
     */
    public byte[] getData() {
        // Reading moves the position of the shared backing buffer, so every read sets the position
        // first. The result is null when there is no backing data or the read fails.
        if (backingdata != null) try {
            backingdata.position(getOffset());
            int bblength = length.intValue();
            // When the variable runs past the end of the backing data, only the bytes still
            // available are returned, and a level-4 message is logged.
            if (bblength > backingdata.remaining()) {
                bblength = backingdata.remaining();
                Logger.loggit(4, String.format(UNDERFLOW_FORMAT, getName()));
            }
            byte[] bytes = new byte[bblength];
            backingdata.get(bytes);
            return bytes;
        } catch (Exception e) {
            Logger.loggit(e);
        }
        return null;
    }

    /**
     Gets byte length

     @return Byte Length
     */
    public int getLength() {
        return length.intValue();
    }

    /**
     Gets byte length

     @return Byte Length
     */
    public int getLenth() {
        return length.intValue();
    }

    /**
     Gets the original PICTURE clause from the source

     @return The original PICTURE clause from the source
     */
    public String getPicture() {
        if (picture == null)
            picture = ((String) Attribute.getValue("gt_pic", this)).toUpperCase(); //$NON-NLS-1$
        return picture;
    }

    /**
     Gets the Storage Type of this variable

     @return The Storage Type
     */
    public StorageType getStoragetype() {
        return (storagetype);
    }

    public abstract boolean canEditDisplay();

    public abstract boolean canEditHex();

    public boolean updateHexValue(debugSession session, String hexvalue) {
        try {
            if (validateHexValue(hexvalue)) {
                // For a level-1 REGS variable in a batch session, the edited hex is reordered back
                // into stored order before it is sent.
                String restoredValue = checkRestoreOrder(session, hexvalue);
                if (restoredValue != null)
                    hexvalue = restoredValue;
                // First...check that the hex value length
                // is equal to the field length. If UNDER then fill
                byte[] newvalue = HexUtil.HextoBytes(hexvalue);
                // A value shorter than the field is sized up to the field length, so the update
                // always covers the whole variable.
                if (newvalue.length < length.intValue())
                    newvalue = HexUtil.sizeBytes(newvalue, length);
                // Second....send it to the memoryUpdate code
                MemoryUpdate memory = new MemoryUpdate(session);
                // The new bytes, the current bytes and the address are sent together, so the
                // update has the old contents alongside the new.
                memory.sendMemoryUpdateMessage(HexUtil.toHex(newvalue, 0), HexUtil.toHex(getData(), 0), address);
                if (memory.isError())
                    return false;
            }
        } catch (Exception e) {
            Logger.loggit(e);
            return false;
        }
        // When validation throws or the update fails, the failure is logged and false is returned.
        return true;
    }

    public String checkRestoreOrder(debugSession session, String value) {
        // All four conditions must hold. The value must be exactly 256 hex characters, which fills
        // the 128-byte buffer below.
        if (level.intValue() == 1 &&
            "REGS".equals(getKeyword()) &&
            session.isBatch() &&
            value.length() == 256) {
            byte[] ebytes = new byte[128];
            HexUtil.HextoBytes(value, ebytes);
            ByteBuffer bb = ByteBuffer.wrap(ebytes);
            return HexUtil.toHex(restoreBackingdata(bb).array(), 256);
        }
        return null;
    }

    public boolean updateValue(debugSession session, String value) throws Exception {
        try {
            if (!validateValue(value))
                return false;
            return updateHexValue(session, HexUtil.toHex(getBytesFromString(value, getData()), 0));
        } catch (Exception e) {
            throw e;
        }
    }

    public boolean validateHexValue(String hexvalue) throws Exception {
        byte[] bytes = HexUtil.HextoBytes(hexvalue);
        // A value that is too long, or that does not convert to bytes, throws rather than
        // returning false.
        if (bytes != null && bytes.length <= length.intValue())
            return true;
        throw new ITException(Messages.Variable_16);
    }

    /**
     Validates the string that represents this variable's values.
     Numeric values are checked against the size and scale of this variable,
     other values against the data size.

     @param value a String representing the value of this variable
     @return Boolean true if the string is appropriate for this data object.
     False otherwise.
     */
    public boolean validateValue(String value) throws Exception {
        if (value == null)
            throw new ITException(Messages.Variable_17);

        // If the passed value matches the current value (no exception is thrown)
        // then no change has been made to this object
        String displayValue;
        // If the current display value cannot be produced, it is treated as empty, so any
        // non-empty input goes on to full validation.
        try {
            displayValue = getDisplayValue();
        } catch (Exception e) {
            displayValue = ""; //$NON-NLS-1$
        }
        // Input equal to what is already shown counts as valid with no further checks.
        if (value.equals(displayValue))
            return true;

        switch (datatype) {
        case SIGNED :
        case UNSIGNED :
            BigDecimal result = Numbers.formatNumber(value);
            boolean valid = Numbers.validateNumber(result, decimalpoint.intValue(), getDatasize(), datatype == DataType.SIGNED);
            if (valid && storagetype == StorageType.BIN) {
                // For binary fields the unscaled digits must fit the field width. The ...Exact
                // calls throw ArithmeticException when they do not, and only that throw matters
                // here. For example, 40000 in a 2-byte field fails the short check.
                result = new BigDecimal(result.unscaledValue());
                switch (length.intValue()) {
                case 1 :
                    result.byteValueExact();
                    break;
                case 2 :
                    result.shortValueExact();
                    break;
                case 4 :
                    result.intValueExact();
                    break;
                default:
                    result.longValueExact();
                    break;
                }
            }
            return valid;

        default:
            break;
        }
        // Trailing spaces are ignored when comparing text length with the data size.
        if (HexUtil.rightTrim(value).length() > getDatasize())
            throw new ITException(Messages.Variable_19);
        return true;
    }

    /**
     Converts the passed String into the bytes this variable stores in memory.

     @return byte[] of data that the line taken in represents.
     @throws Exception
     */
    public byte[] getBytesFromString(String value, byte[] inbytes) throws Exception {

        String string;
        byte[] bytes = null;
        // The return value is ignored. Invalid input is rejected only through the exceptions
        // validateValue throws.
        validateValue(value);

        boolean signed = datatype == DataType.SIGNED;

        switch (datatype) {
        case INDEX :
            int multiplier = ((Integer) Attribute.getValue("gt_fsiz", this)).intValue() + 1; //$NON-NLS-1$
            // This is the inverse of the index decoding in getValue. A one-based 3 with gt_fsiz 9
            // is stored as (3 - 1) * 10 = 20.
            Integer idx = Integer.valueOf(value).intValue() - 1;
            idx = idx.intValue() * multiplier;
            bytes = HexUtil.HextoBytes(HexUtil.toHex(idx.intValue()));
            break;

        case SIGNED :
        case UNSIGNED :
            BigDecimal result = Numbers.formatNumber(value);
            // Scaling to decimalpoint before taking the unscaled value turns 1.5 with decimalpoint
            // 2 into 150. Input with more decimals than the scale throws ArithmeticException
            // instead of rounding.
            result = result.setScale(decimalpoint.intValue());
            result.setScale(decimalpoint.intValue());
            BigInteger integer = result.unscaledValue();
            switch (storagetype) {
            case BIN :
                String hex = HexUtil.toHex(integer.toByteArray());
                char ch = value.charAt(0);
                int lth = hex.length() / 2;
                String pad = "00"; //$NON-NLS-1$
                // The sign is taken from the first character of the input. A leading '-'
                // sign-extends with FF and anything else with 00. For example, -5 in a 4-byte
                // field becomes FFFFFFFB.
                if (ch == '-')
                    pad = "FF"; //$NON-NLS-1$
                String hexstr;
                // Padding is added only when the converted value is shorter than inbytes, so
                // inbytes must not be null for BIN.
                if (lth < inbytes.length) {
                    StringBuffer sb = new StringBuffer();
                    for (int i = inbytes.length; i > lth; i--)
                        sb.append(pad);
                    hexstr = sb.toString() + hex;
                } else
                    hexstr = hex;
                bytes = HexUtil.HextoBytes(hexstr);
                break;
            case PACK :
                bytes = Numbers.pack(integer, length.intValue(), signed);
                break;
            case DISPLAY :
                bytes = Numbers.buildDisplayNumber(integer, length.intValue(), true);
                break;
            case DISPLAY_SIGNED_LEFT :
                bytes = Numbers.buildDisplayNumber(integer, length.intValue(), false);
                break;
            case DISPLAY_SIGNED_SEPARATE :
                // One byte holds the separate sign, so only length - 1 digit positions are built.
                bytes = Numbers.buildDisplayNumberSeparate(integer, length.intValue() - 1, true);
                break;
            case DISPLAY_SIGNED_SEPARATE_LEFT :
                bytes = Numbers.buildDisplayNumberSeparate(integer, length.intValue() - 1, false);
                break;
            default:
                bytes = HexUtil.sizeBytes(integer.toByteArray(), length);
                break;
            }
            break;
        default:
            // Fixed-length text is space-filled to the field length. VARYING text is re-encoded by
            // varyCheck instead.
            if (!isVarying)
                string = HexUtil.spaceFill(value, length.intValue());
            else
                string = varyCheck(value, false);
            if (inbytes == null)
                inbytes = getData();
            // The text is written into inbytes in place, so a caller-supplied array is changed and
            // returned.
            HexUtil.StringtoBytes(string, inbytes);
            bytes = inbytes;
            break;
        }
        return bytes;
    }

    /**
     Gets the offset into the backing data at which this variable was found

     @return Offset into the backingdata
     */
    @Override
    protected int getOffset() {
        int offset = baseoffset.intValue();
        offset -= getBackingdataOffset();
        // An offset before the start of the backing data is clamped to 0.
        return (offset < 0 ? 0 : offset);
    }

    /* Sets the data size and the decimal places according to the data
     * type and storage type of this variable
     */
    protected void setDatasize() {
        if (datatype == null)
            setDatatype();
        decimalpoint = Integer.valueOf(0);
        switch (datatype) {
        case INDEX :
        case POINTER :
            datasize = Numbers.IntSize;
            break;
        case SIGNED :
        case UNSIGNED :
            switch (storagetype) {
            case BIN :
                switch (length.intValue()) {
                case 1 :
                    datasize = Numbers.ByteSize;
                    break;
                case 2 :
                    datasize = Numbers.ShortSize;
                    break;
                case 4 :
                    datasize = Numbers.IntSize;
                    break;
                default:
                    datasize = Numbers.LongSize;
                    break;
                }
                break;
            case PACK :
                // Packed decimal holds two digits per byte, less one nibble for the sign. A 3-byte
                // field gives 5 digits.
                datasize = length.intValue() * 2 - 1;
                break;
            case DISPLAY_SIGNED_SEPARATE :
            case DISPLAY_SIGNED_SEPARATE_LEFT :
                // The separate sign byte is not a digit, so the size is one less than the length.
                datasize = length.intValue() - 1;
                break;
            default:
                datasize = length.intValue();
                break;
            }
            decimalpoint = getSigFigRight();
            break;
        case ALPHA :
            // This falls through on purpose. ALPHA gets its decimal places and then the byte
            // length as its size.
            decimalpoint = getSigFigRight();
        default:
            datasize = length.intValue();
            break;
        }
    }

    protected abstract int getSigFigRight();

    /**
     Determines the data type of this variable.
     Implemented by sub-classes.
     */
    protected abstract void setDatatype();

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     Enumeration to indicate the external storage
     format for this variable in memory.

     @see Variable#getData()
     */
    public enum StorageType {
        /**
         Character
         */
        CHAR,
        /**
         Binary Numeric
         */
        BIN,
        /**
         Packed decimal
         */
        PACK,
        /**
         Hex
         */
        HEX,
        /**
         Internally built
         */
        INTERNAL,
        /**
         Indirect or other
         */
        EXTERNAL,
        /**
         Zoned Decimal
         */
        DISPLAY,
        /**
         Zoned Decimal Signed in left byte
         */
        DISPLAY_SIGNED_LEFT,
        /**
         Zoned Decimal with separate sign byte in right position
         */
        DISPLAY_SIGNED_SEPARATE,
        /**
         Zoned Decimal with separate sign byte in left position
         */
        DISPLAY_SIGNED_SEPARATE_LEFT
    }

    /**
     Enumeration to indicate the candidate data type for this variable.

     @see Variable#getDatatype()
     */
    public enum DataType {
        /**
         Alphanumeric character data
         */
        ALPHA,
        /**
         Array of data items
         */
        ARRAY,

        /**
         Group item that contains two or more children
         */
        GROUP,
        /**
         Index data item
         */
        INDEX,
        /**
         A 'pointer' to another location in storage
         */
        POINTER,
        /**
         Signed integer fixed point numeric data.
         */
        SIGNED,
        /**
         Unsigned integer fixed point numeric data.
         */
        UNSIGNED,
        /**
         FLOAT numeric data.
         */
        FLOAT,
        /**
         GRAPHIC data items
         */
        GRAPHIC,
        /**
         Bit data type for variables within data directories only.
         */
        BIT,
        /**
         Data type not determined
         */
        UNKNOWN;
    }
}
