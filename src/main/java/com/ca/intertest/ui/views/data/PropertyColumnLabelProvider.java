/*
 * Builds the text of one property column cell for a tree node in a debug data view. getText reads
 * the node's length, up to seven dimension bounds and a picture string through Attribute and
 * TreeObject. It then picks one of three type formatters, based on a keyword on the node or its
 * parent and on the inherited lang value. Each formatter returns a type description and may blank
 * the sFsiz field to drop the bracketed size from the result. fsiz and sFsiz are instance fields
 * that getText writes first, so the formatters rely on getText having set them earlier in the same
 * call.
 */
package com.ca.intertest.ui.views.data;

import com.ca.intertest.attributes.Attribute;
import com.ca.intertest.common.Messages;
import com.ca.intertest.common.TreeObject;
import com.ca.intertest.debug.IDebug;

public class PropertyColumnLabelProvider extends AbstractColumnLabelProvider {
    static String cacopyright = "Copyright \u00a9 2016 Example Corp"; //$NON-NLS-1$
    /**
     * Prefix used only for expression nodes, which skip all the length, array and type handling
     * below.
     */
    private static final String CORE_WORD = "Memory"; //$NON-NLS-1$
    /**
     * Bracketed size suffix, rebuilt on every getText call; a formatter sets it to "" when its own
     * text already states the length, so the size is not shown twice.
     */
    private String sFsiz;
    /**
     * Length attribute of the node currently being labelled; propertiesPL1 reads it in its 16, 32
     * and 128 branches, so it must be set by getText before that method runs.
     */
    private int fsiz;

    /**
     * Hands the debug item to the superclass; this class adds no state of its own beyond the two
     * per-call fields.
     */
    public PropertyColumnLabelProvider(IDebug debugitem) {
        super(debugitem);
    }

    /**
     * Assembles "type [size] OCCURS (dims)" for the node, with parts dropped when empty, and trims
     * the result so missing parts leave no stray spaces.
     */
    @Override
    public String getText(Object element) {

        TreeObject object = (TreeObject) element;
        // Expression nodes return straight away with the alternate name, so none of the fields
        // below are updated for them.
        if (isExpression(object)) {
            return CORE_WORD + Messages.PropertyColumnLabelProvider_1 + object.getAlternateName();
        }
        // A keyword on the node itself, or on its direct parent, later forces the propertiesASM
        // formatter whatever lang is.
        boolean dsflag = object.getKeyword() != null;
        if (!dsflag) {
            TreeObject parent = object.getParent();
            if (parent != null) {
                dsflag = parent.getKeyword() != null;
            }
        }
        // The length attribute is unboxed to an int, so it must come back as a non-null Integer.
        fsiz = (int) (Integer) Attribute.getValue("length", object); //$NON-NLS-1$
        // For example, a length of 8 gives "[8]".
        sFsiz = "[" + String.valueOf(fsiz) + "]"; //$NON-NLS-1$ //$NON-NLS-2$

        /* Set up for arrays        */
        String value = ""; //$NON-NLS-1$
        String arrayTag = ""; //$NON-NLS-1$
        String picTag = ""; //$NON-NLS-1$
        // One slot per dimension; seven is the most this label can show.
        Integer[] idxs = new Integer[7];

        // Reads gt_dmax1 to gt_dmax7; an empty attribute counts as 0 (no dimension), and a
        // non-empty one must be a decimal integer or Integer.valueOf throws.
        for (int kk = 0; kk < 7; kk++) {
            String key = "gt_dmax" + String.valueOf(kk + 1); //$NON-NLS-1$
            String attrValue = object.getAttribute(key);
            if (attrValue.length() > 0) {
                idxs[kk] = Integer.valueOf(attrValue);
            } else {
                idxs[kk] = 0;
            }
        }

        /* PL/I arrays: adjust the dimension by its lower bound    */
        if (lang == 128) {
            for (int kk = 0; kk < 7; kk++) {
                String key = "pl1arlb" + String.valueOf(kk + 1); //$NON-NLS-1$
                String attrValue = object.getAttribute(key);
                if (attrValue.length() > 0) {
                    // Turns the upper bound into an element count using the lower bound: upper 5
                    // with lower 2 gives 5 - (2 - 1) = 4, and lower 0 with upper 10 gives 11; an
                    // empty lower-bound attribute leaves the value unchanged.
                    idxs[kk] = idxs[kk] - (Integer.valueOf(attrValue) - 1);
                }
            }
        }
        // With counts [3, 4, 0, ...] this builds " OCCURS (3,4)"; when the first count is 0 no
        // array tag is produced, even if later slots are non-zero.
        if (idxs[0] > 0) {
            arrayTag = " OCCURS (" + String.valueOf(idxs[0]); //$NON-NLS-1$
            for (int kk = 1; kk < 7; kk++) {
                int ll = kk;
                // The first zero ends the list, so any dimensions after a gap are not shown.
                if (idxs[ll] == 0) {
                    break;
                }
                arrayTag = arrayTag + "," + String.valueOf(idxs[ll]); //$NON-NLS-1$
            }
            arrayTag = arrayTag + ")"; //$NON-NLS-1$
        }

        // The picture string is passed on only to the COB and PL1 formatters; the ASM formatter
        // does not use it.
        String pic = (String) Attribute.getValue("gt_pic", object); //$NON-NLS-1$
        if (pic.length() > 0) {
            picTag = pic;
        }

        // The keyword check comes first, so a keyword node is formatted by propertiesASM even when
        // lang is 32 or 128.
        if (dsflag || (lang == 16)) {
            value = propertiesASM(object);
        } else if (lang == 32) {
            value = propertiesCOB(object, picTag);
            // The Index text applies only when propertiesCOB matched no gt_dptyp case, and it also
            // removes the size bracket.
            if (value.length() == 0) {
                String dstyp = object.getAttribute("gt_dstyp"); //$NON-NLS-1$
                if (dstyp.equals("f0")) { //$NON-NLS-1$
                    value = "Index"; //$NON-NLS-1$
                    sFsiz = ""; //$NON-NLS-1$
                }
            }
        } else {
            value = propertiesPL1(object, picTag);
            // Compared as the text "40" here, while propertiesPL1 parses the same attribute as
            // hex; this fallback only runs when the formatter returned "".
            if (value.length() == 0) {
                String pvltp = object.getAttribute("gt_pvltp"); //$NON-NLS-1$
                if (pvltp.equals("40")) { //$NON-NLS-1$
                    value = Messages.PropertyColumnLabelProvider_19;
                }
            }
        }
        // For example, value "X", sFsiz "[4]" and arrayTag " OCCURS (3)" give "X [4] OCCURS (3)";
        // with value "" the leading space is removed by trim, giving "[4] OCCURS (3)".
        String temp1 = String.format("%s %s%s", value, sFsiz, arrayTag); //$NON-NLS-1$
        String temp2 = temp1.trim();
        return temp2;

    }

    /**
     * Maps the gt_dptyp attribute to a fixed message per code; it never changes sFsiz, so the size
     * bracket always stays in the label.
     */
    protected String propertiesASM(TreeObject object) {
        String value = ""; //$NON-NLS-1$
        Integer dptyp = (Integer) Attribute.getValue("gt_dptyp", object); //$NON-NLS-1$

        // Any code without a case leaves value as "", so getText shows only the size and array
        // parts.
        switch (dptyp) {
            case 0:
                value = "DSECT"; //$NON-NLS-1$
                break;

            case 0xC1: {
                value = Messages.PropertyColumnLabelProvider_0;
                break;
            }
            case 0xC2:
                value = Messages.PropertyColumnLabelProvider_25;
                break;
            case 0xC3:
                value = Messages.PropertyColumnLabelProvider_26;
                break;

            case 0xC4: {
                value = Messages.PropertyColumnLabelProvider_27;
                break;
            }

            case 0xC5:
                value = Messages.PropertyColumnLabelProvider_28;
                break;

            case 0xC6:
                value = Messages.PropertyColumnLabelProvider_29;
                break;

            case 0xC7:
                value = Messages.PropertyColumnLabelProvider_30;
                break;

            case 0xC8:
                value = Messages.PropertyColumnLabelProvider_31;
                break;

            case 0xD2:
                value = Messages.PropertyColumnLabelProvider_32;
                break;

            case 0xD3:
                value = Messages.PropertyColumnLabelProvider_33;
                break;

            case 0xD7:
                value = Messages.PropertyColumnLabelProvider_34;
                break;

            case 0xD8:
                value = Messages.PropertyColumnLabelProvider_35;
                break;

            case 0xD9:
                value = Messages.PropertyColumnLabelProvider_36;
                break;

            case 0xE2:
                value = Messages.PropertyColumnLabelProvider_37;
                break;

            case 0xE5:
                value = Messages.PropertyColumnLabelProvider_38;
                break;

            case 0xE7:
                value = Messages.PropertyColumnLabelProvider_39;
                break;

            case 0xE8:
                value = Messages.PropertyColumnLabelProvider_40;
                break;

            case 0xE9:
                value = Messages.PropertyColumnLabelProvider_41;
                break;
        }
        return value;
    }

    /**
     * Maps gt_dptyp to a message. For several codes, a non-empty picture string replaces the plain
     * text with message 46, then the picture, then the type text, and it clears sFsiz because the
     * picture already describes the size.
     */
    protected String propertiesCOB(TreeObject object, String pic) {
        String value = ""; //$NON-NLS-1$
        Integer dptyp = (Integer) Attribute.getValue("gt_dptyp", object); //$NON-NLS-1$
        switch (dptyp) {
        case 1:
            value = Messages.PropertyColumnLabelProvider_44;
            break;

        case 2: {
            value = Messages.PropertyColumnLabelProvider_45;
            // Same pattern as codes 3, 5, 10, 11, 12, 14 and 96: with pic "9(5)" the value becomes
            // message 46 + "9(5) " + the type text, and the size bracket is dropped.
            if (pic.length() > 0) {
                value = Messages.PropertyColumnLabelProvider_46 + pic + " " + value; //$NON-NLS-1$
                sFsiz = ""; //$NON-NLS-1$
            }
            break;
        } // end case 2

        case 3: {
            value = Messages.PropertyColumnLabelProvider_49;
            if (pic.length() > 0) {
                value = Messages.PropertyColumnLabelProvider_46 + pic + " " + value; //$NON-NLS-1$
                sFsiz = ""; //$NON-NLS-1$
            }
            break;
        } // end case 3

        case 4: {
            value = Messages.PropertyColumnLabelProvider_53;

            break;
        } // end case 4

        case 5: {
            value = Messages.PropertyColumnLabelProvider_54;
            if (pic.length() > 0) {
                value = Messages.PropertyColumnLabelProvider_46 + pic + " " + value; //$NON-NLS-1$
                sFsiz = ""; //$NON-NLS-1$
            }
            break;
        } // end case 5

        case 6: {
            value = Messages.PropertyColumnLabelProvider_58;
            break;
        } // end case 6

        case 7:
            value = Messages.PropertyColumnLabelProvider_59;
            break;

        // Unlike the other picture cases, this one always uses the picture and always clears
        // sFsiz, even when pic is empty.
        case 8: {

            value = Messages.PropertyColumnLabelProvider_46 + pic;
            sFsiz = ""; //$NON-NLS-1$
            break;
        } // end case 8

        case 9: {
            value = Messages.PropertyColumnLabelProvider_62;
            break;
        } // end case 9

        case 10: {
            value = Messages.PropertyColumnLabelProvider_63;
            if (pic.length() > 0) {
                value = Messages.PropertyColumnLabelProvider_46 + pic + " " + value; //$NON-NLS-1$
                sFsiz = ""; //$NON-NLS-1$
            }
            break;
        } // end case 10

        case 11: {
            value = Messages.PropertyColumnLabelProvider_67;
            if (pic.length() > 0) {
                value = Messages.PropertyColumnLabelProvider_46 + pic + " " + value; //$NON-NLS-1$
                sFsiz = ""; //$NON-NLS-1$
            }
            break;
        } // end case 11

        case 12: {

            value = Messages.PropertyColumnLabelProvider_71;
            if (pic.length() > 0) {
                value = Messages.PropertyColumnLabelProvider_46 + pic + " " + value; //$NON-NLS-1$
                sFsiz = ""; //$NON-NLS-1$
            }
            break;
        } // end case 12

        case 13: {
            value = Messages.PropertyColumnLabelProvider_75;
            break;
        } // end case 13

        case 14: {
            value = Messages.PropertyColumnLabelProvider_76;
            if (pic.length() > 0) {
                value = Messages.PropertyColumnLabelProvider_46 + pic + " " + value; //$NON-NLS-1$
                sFsiz = ""; //$NON-NLS-1$
            }
            break;
        } // end case 14

        case 15: {
            value = Messages.PropertyColumnLabelProvider_80;
            break;
        } // end case 15

        case 16: {
            value = Messages.PropertyColumnLabelProvider_81;
            break;
        } // end case 16

        case 17: {
            value = Messages.PropertyColumnLabelProvider_82;
            break;
        } // end case 17

        case 32: {
            value = Messages.PropertyColumnLabelProvider_83;
            break;
        } // end case 32

        case 48: {
            value = Messages.PropertyColumnLabelProvider_84;
            break;
        } // end case 48

        case 64: {
            value = Messages.PropertyColumnLabelProvider_85;
            break;
        } // end case 64

        case 80: {
            value = Messages.PropertyColumnLabelProvider_86;
            break;
        } // end case 80

        case 96: {
            value = Messages.PropertyColumnLabelProvider_87;
            if (pic.length() > 0) {
                value = Messages.PropertyColumnLabelProvider_46 + pic + " " + value; //$NON-NLS-1$
                sFsiz = ""; //$NON-NLS-1$
            }
            break;
        } // end case 96
        }
        return value;
    }

    /**
     * Builds the type text from gt_pvdtp, using precision, scale and the gt_pvdes flag bits.
     * Several branches compute a length from the fsiz field and then clear sFsiz. An unmatched
     * type code returns "", which lets getText try its gt_pvltp fallback.
     */
    protected String propertiesPL1(TreeObject object, String pic) {
        int iPvdes = (int) (Integer) Attribute.getValue("gt_pvdes", object); //$NON-NLS-1$
        int iPrec = (int) (Integer) Attribute.getValue("gt_prec", object); //$NON-NLS-1$
        int iScale = (int) (Integer) Attribute.getValue("gt_scale", object); //$NON-NLS-1$
        // scale is a signed byte
        if (iScale > 0x7F) {
            // For example, a stored 254 (0xFE) becomes -2, and 0x7F or below is kept as is.
            iScale -= 256;
        }
        String value = ""; //$NON-NLS-1$
        Integer pvdtp = (Integer) Attribute.getValue("gt_pvdtp", object); //$NON-NLS-1$
        switch (pvdtp) {

        case 0: {
            // The attribute text is parsed as hex, so "40" becomes 0x40 and "10" becomes 0x10; a
            // value with no case leaves value "" and sFsiz unchanged, and non-hex text throws
            // NumberFormatException.
            String pvltp = object.getAttribute(Messages.PropertyColumnLabelProvider_131);
            if (pvltp.length() > 0) {
                int iPvltp = Integer.parseInt(pvltp, 16);
                switch (iPvltp) {
                case 0x01: {
                    value = Messages.PropertyColumnLabelProvider_132;
                    sFsiz = ""; //$NON-NLS-1$
                    break;
                }

                case 0x02: {
                    value = Messages.PropertyColumnLabelProvider_134;
                    sFsiz = ""; //$NON-NLS-1$
                    break;
                }
                case 0x04: {
                    value = Messages.PropertyColumnLabelProvider_136;
                    sFsiz = ""; //$NON-NLS-1$
                    break;
                }
                case 0x10: {
                    value = Messages.PropertyColumnLabelProvider_138;
                    sFsiz = ""; //$NON-NLS-1$
                    break;
                }
                case 0x20: {
                    value = Messages.PropertyColumnLabelProvider_140;
                    sFsiz = ""; //$NON-NLS-1$
                    break;
                }
                case 0x40: {
                    value = Messages.PropertyColumnLabelProvider_142;
                    sFsiz = ""; //$NON-NLS-1$
                    break;
                }
                }
            }

            break;

        }

        case 4: {
            value = Messages.PropertyColumnLabelProvider_96;

            String prefix = Messages.PropertyColumnLabelProvider_97;
            String scaleText;
            // Flag bit 0x02 swaps in the alternative prefix message.
            if ((iPvdes & 0x02) != 0) {
                prefix = Messages.PropertyColumnLabelProvider_98;
            }

            // Without a positive precision the plain message 96 is kept along with the size
            // bracket; with precision 5 and scale 2 the text ends in "5,2)", and with scale 0 it
            // ends in "5)".
            if (iPrec > 0) {
                if (iScale != 0) {
                    scaleText = "," + String.valueOf(iScale); //$NON-NLS-1$
                } else {
                    scaleText = ""; //$NON-NLS-1$
                }
                value = prefix + Messages.PropertyColumnLabelProvider_101 + String.valueOf(iPrec) + scaleText + ")"; //$NON-NLS-1$
                sFsiz = ""; //$NON-NLS-1$
            }
            break;
        }

        case 8: {
            value = Messages.PropertyColumnLabelProvider_104;
            String prefix = Messages.PropertyColumnLabelProvider_97;
            String suffix = ""; //$NON-NLS-1$
            String scaleText;
            if ((iPvdes & 0x02) != 0) {
                prefix = Messages.PropertyColumnLabelProvider_98;
            }
            if ((iPvdes & 0x01) != 0) {
                suffix = Messages.PropertyColumnLabelProvider_151;
            }
            // Checked after bit 0x01, so when both bits are set the 0x10 suffix wins.
            if ((iPvdes & 0x10) != 0) {
                suffix = Messages.PropertyColumnLabelProvider_109;
            }
            if (iPrec > 0) {
                if (iScale != 0) {
                    scaleText = "," + String.valueOf(iScale); //$NON-NLS-1$
                } else {
                    scaleText = ""; //$NON-NLS-1$
                }
                value = prefix + Messages.PropertyColumnLabelProvider_112 + String.valueOf(iPrec) + scaleText + ")" //$NON-NLS-1$
                        + suffix;
                sFsiz = ""; //$NON-NLS-1$
            }
            break;
        }

        case 16: {
            // Works on a local copy so fsiz stays intact; with fsiz 12, bit 0x01 gives 10 and bit
            // 0x10 gives 11.
            int iFsiz = fsiz;
            String suffix = ""; //$NON-NLS-1$
            if ((iPvdes & 0x02) != 0) {
                String prefix = Messages.PropertyColumnLabelProvider_116;
            }
            // The else-if makes bit 0x01 take priority over 0x10 here, which is the reverse of the
            // decimal branch above.
            if ((iPvdes & 0x01) != 0) {
                suffix = Messages.PropertyColumnLabelProvider_117;
                iFsiz = iFsiz - 2;
            } else if ((iPvdes & 0x10) != 0) {
                suffix = Messages.PropertyColumnLabelProvider_118;
                iFsiz = iFsiz - 1;
            }
            value = Messages.PropertyColumnLabelProvider_119 + String.valueOf(iFsiz) + ")" + suffix; //$NON-NLS-1$
            sFsiz = ""; //$NON-NLS-1$
            break;

        }

        case 32: {
            value = Messages.PropertyColumnLabelProvider_122;

            final int iPvigl;
            final int iPvigr;

            int len = 0;
            String pvigl = object.getAttribute("gt_pvigl"); //$NON-NLS-1$
            String pvigr = object.getAttribute("gt_pvigr"); //$NON-NLS-1$
            // Both ignore-count attributes must be present; if either is empty, value stays
            // message 122 and the size bracket is kept.
            if (pvigl.length() > 0) {
                iPvigl = Integer.valueOf(pvigl);
                if (pvigr.length() > 0) {
                    iPvigr = Integer.valueOf(pvigr);
                    // bit count: storage bits minus the ignored bits on the left and right
                    len = ((8 * fsiz) - (iPvigl + iPvigr));
                    // For example, fsiz 2 with 3 bits ignored on the left and 1 on the right gives
                    // 16 - 4 = 12.
                    value = Messages.PropertyColumnLabelProvider_125 + String.valueOf(len) + ")"; //$NON-NLS-1$
                    sFsiz = ""; //$NON-NLS-1$
                }
            }
            break;
        }
        // Codes 80 and 64 share this text; a picture string replaces it entirely rather than being
        // added to it.
        case 80:
        case 64: {
            value = Messages.PropertyColumnLabelProvider_128;
            if (pic.length() > 0) {
                value = Messages.PropertyColumnLabelProvider_129 + pic;
                sFsiz = ""; //$NON-NLS-1$
            }
            break;
        }
        case 128: {
            int jFsiz = fsiz;
            String suffix = ""; //$NON-NLS-1$
            if ((iPvdes & 0x02) != 0) {
                String prefix = Messages.PropertyColumnLabelProvider_145;
            }
            if ((iPvdes & 0x01) != 0) {
                suffix = Messages.PropertyColumnLabelProvider_146;
                jFsiz = jFsiz - 2;
            } else if ((iPvdes & 0x10) != 0) {
                suffix = Messages.PropertyColumnLabelProvider_147;
                jFsiz = jFsiz - 2;
            }
            // Integer division, so with fsiz 10 and bit 0x01 the count is (10 - 2) / 2 = 4, and
            // with fsiz 9 and no flags it is 4 as well.
            jFsiz /= 2;

            value = Messages.PropertyColumnLabelProvider_148 + String.valueOf(jFsiz) + ")" + suffix; //$NON-NLS-1$
            sFsiz = ""; //$NON-NLS-1$
            break;
        }
        }
        // Branches that matched but skipped their inner condition still return their base message,
        // while unmatched codes return "".
        return value;
    }
}
