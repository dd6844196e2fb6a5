package com.ca.intertest.common;

import com.ca.intertest.attributes.Attribute;
import com.ca.intertest.tools.HexUtil;
import com.ca.intertest.tools.ITException;

import org.w3c.dom.Element;

public class PLIVariable extends Variable {
    static String cacopyright = "Copyright © 2016 CA";

    // constants
    private static final int zeroChar = 0x00;

    public PLIVariable(Element element) throws ITException {
        super(element);
        // set data type
        setDatatype();
    }

    /* can edit the display value of this object */
    public boolean canEditDisplay() {
        if (hasChildren())
            return false;
        switch (storagetype) {
        case CHAR:
        case DISPLAY:
        case DISPLAY_SIGNED_LEFT:
        case DISPLAY_SIGNED_SEPARATE:
        case DISPLAY_SIGNED_SEPARATE_LEFT:
            return true;
        case BIN:
            if (datatype == Variable.DataType.FLOAT)
                return false;
            else
                return true;
        case PACK:
            if (datatype == Variable.DataType.FLOAT)
                return false;
            else
                return true;
        case HEX:
        default:
            return false;
        }
    }

    /* can edit the hex value of this object */
    public boolean canEditHex() {
        return true;
    }

    public String getDisplayValue() throws Exception {
        if (hasChildren()) {
            return GROUP_LEVEL;
        } else if (!canEditDisplay()) {
            return NOT_DISPLAYABLE;
        }
        String value = NOT_AVAILABLE;
        if (backingdata != null) {
            value = getValue(getData());
        }
        return value;
    }

    /*
     * determine the data type (displayed as) - sets datatype variable
     */
    protected void setDatatype() {
        boolean isFloat = false;
        // check float or not
        String sPvdes = getAttribute("gt_pvdes");
        // An empty gt_pvdes means not float. Otherwise it is parsed as hex and bit 0x2 marks a
        // float, which then overrides signed or unsigned for binary and packed storage.
        if (sPvdes.length() > 0) {
            int pvdes = Integer.parseInt(sPvdes, 16);
            if ((pvdes & 0x2) != 0)
                isFloat = true;
        }

        // signed
        int sign = ((Integer) Attribute
                .getValue("gt_sign", this)).intValue();
        // Only bit 0x8 of gt_sign decides signed versus unsigned. Every other bit is ignored.
        sign = sign & 0x8;
        Variable.DataType numeric = DataType.UNSIGNED;
        if (sign != 0)
            numeric = DataType.SIGNED;
        // printable
        int pvdtp = ((Integer) Attribute.getValue("gt_pvdtp",
                this)).intValue();
        // A pvdtp value not listed here yields UNKNOWN data in HEX storage, and canEditDisplay
        // returns false for it.
        switch (pvdtp) {
        case 0x4: // binary
            datatype = (isFloat ? DataType.FLOAT : numeric);
            storagetype = StorageType.BIN;
            break;
        case 0x8: // packed
            datatype = (isFloat ? DataType.FLOAT : numeric);
            storagetype = StorageType.PACK;
            break;
        case 0x10: // printable (character)
            datatype = DataType.ALPHA;
            storagetype = StorageType.CHAR;
            break;
        case 0x40: // graphic character like binary image
        case 0x50: // alphabetic like one column in a report
            datatype = DataType.ALPHA;
            storagetype = StorageType.CHAR;
            break;
        case 0x20: // hex
            datatype = DataType.BIT;
            storagetype = StorageType.HEX;
        default:
            datatype = DataType.UNKNOWN;
            storagetype = StorageType.HEX;
            break;
        }
    }

    /* determine the value of the significant (implied) digits to the right */
    public int getSigFigRight() {
        // Returns the number of implied decimal digits. A picture string takes precedence over the
        // raw scale attribute.
        int dptyp = ((Integer) Attribute.getValue("gt_dptyp",
                this)).intValue();
        // character variables will always have scale of zero
        if (dptyp == 0x5)
            return 0;

        int iScale = 0;
        String pic = (String) Attribute.getValue("gt_pic", this);
        // if picture has value, need to parse scale from the format values.
        if (pic != null && pic.length() > 0) {
            return parsePic(pic);
        }

        // otherwise simply use the scale value (signed byte in hex)
        String scale = getAttribute("gt_scale");
        if (scale.length() > 0)
            iScale = Integer.parseInt(scale, 16);
        // gt_scale is a two-digit hex byte read as signed. For example "FE" is 254, which becomes
        // -2.
        if (iScale > 0x7F)
            iScale = iScale - 256;
        return iScale;
    }

    /**
     * Counts the digits after the decimal marker. A "V" is searched for first and "." is the
     * fallback. For example "9(5)V99" gives 2 and "9V9(3)" gives 3. A picture with neither marker
     * gives 0.
     */
    public int parsePic(String pic) {
        String sep = "V";
        int ptr = pic.indexOf(sep);
        if (ptr == -1) {
            sep = ".";
            ptr = pic.indexOf(sep);
            // The regex form is needed only for split(). The indexOf call just above uses the
            // literal ".".
            sep = "[.]"; // split wants regex
        }
        if (ptr > -1) {
            String[] tokens = pic.split(sep);
            // nothing follows the decimal point
            if (tokens.length < 2)
                return 0;

            // now parse after decimal portion
            ptr = tokens[1].indexOf("(");
            if (ptr > -1) {
                // repetition factor
                int ptr2 = tokens[1].indexOf(")");
                // A repetition factor such as "(3)" adds its count and drops its own characters
                // from the length. For "9(3)" that is 4 + 3 - 3 - 3 + 1 + 1 = 3. A non-numeric
                // count inside the parentheses throws NumberFormatException.
                if (ptr2 > -1 && ptr2 > ptr) {
                    Integer numberofdigits = Integer.valueOf(tokens[1]
                            .substring(ptr + 1, ptr2));
                    return tokens[1].length() + numberofdigits - 3 - ptr2 + ptr
                            + 1;
                }
                // malformed repetition factor
                return 0;
            }
            // otherwise simple format
            return tokens[1].length();
        }
        return 0;
    }

    /**
     * Applies only to character variables (pvdtp 0x10) whose gt_pvdes has bit 0x1 set, and sets
     * isVarying as a side effect. With isTrim the value must be at least 2 characters long.
     */
    public String varyCheck(String value, boolean isTrim) {
        String newValue = value;
        Integer pvdtp = (Integer) Attribute.getValue("gt_pvdtp",
                this);
        if (pvdtp.intValue() == 0x10) { // printable (character)
            String sPvdes = getAttribute("gt_pvdes");
            if (sPvdes.length() > 0) {
                int pvdes = Integer.parseInt(sPvdes, 16);
                if ((pvdes & 0x1) != 0) {
                    isVarying = true;
                    if (isTrim) {
                        newValue = value.substring(2, value.length());
                    } else {
                        newValue = getVarString(value);
                    }
                }
            }
        }
        return newValue;
    }

    /**
     * Builds a varying string: a 2-byte length prefix followed by the data. Trailing zero, blank
     * and HexUtil.dot characters are excluded from the counted length. The result is padded with
     * zeroChar out to the input length plus 2.
     */
    public String getVarString(String value) {
        byte[] sBytes = null;
        byte[] bytes2 = new byte[4];
        String hexStr = "";
        String hexNum = "";
        int len = value.length();
        int varLth = 0;
        if (len > 0) {
            byte[] bytes = new byte[len];
            StringBuilder sb = new StringBuilder(len);
            // Scans from the end to find the last significant character. Setting i to -1 stops the
            // loop at the first hit.
            for (int i = (value.length() - 1); i > -1; i--) {
                char ch1 = value.charAt(i);
                if (ch1 != 0x00 && ch1 != ' ' && ch1 != HexUtil.dot) {
                    if (varLth == 0) {
                        varLth = i + 1;
                        i = -1; // set to exit
                    }
                }
            }

            // parse first part only after hex pairs
            sb.append(value.substring(0, varLth));
            hexStr = sb.toString();
            try {
                HexUtil.StringtoBytes(hexStr, bytes);
                hexStr = HexUtil.toHex(bytes, 0);
            } catch (Exception e) {
                hexStr = "";
            }
        }
        // add the 2 byte hex number that specifies the number of characters
        try {
            HexUtil.NumbertoByte(String.valueOf(varLth), bytes2);
            // Keeps hex digits 4 to 8 of the 4-byte number, that is its low 2 bytes. For example a
            // length of 5 gives "0005".
            hexNum = HexUtil.toHex(bytes2).substring(4, 8);
        } catch (Exception e) {
        }
        hexStr = hexNum + hexStr;
        sBytes = HexUtil.HextoBytes(hexStr);
        String str = HexUtil.toString(sBytes, true);

        len = len + 2; // add 2 bytes to the expected length

        // return original string adjusting for the beginning hex
        varLth = varLth + 2; // add 2 bytes to the expected length
        if (varLth > 0 && varLth < len) {
            // must align char/hex with actual data length.
            StringBuffer sb = new StringBuffer(len);
            for (int i = 0; i < len; i++) {
                if (i < varLth) {
                    sb.append(str.substring(i, i + 1));
                } else {
                    sb.append((char) zeroChar);
                }
            }
            str = sb.toString();
            return str;
        }

        return str;
    }

}
