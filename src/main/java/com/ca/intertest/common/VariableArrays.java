/*
 * Converts between array subscripts and byte offsets for a tree object whose dimensions are given
 * by the gt_dmax and gt_incr attributes. getArrayLth turns subscripts into a byte offset relative
 * to the object's backing data, and getArrayIndexes turns an absolute offset back into a bracketed
 * subscript string.
 */
package com.ca.intertest.common;

import com.ca.intertest.attributes.Attribute;
import com.ca.intertest.dialogs.ArrayRowList;

public class VariableArrays {

    private VariableArrays() {
        // to prevent instantiation
    }

    /**
     * The mode chooses the subscripts: 1 uses all ones, 3 uses each dimension's gt_dmax value, and
     * any other mode copies idxs, which may hold at most seven entries.
     */
    public static int getArrayLth(TreeObject treeobject, Integer[] idxs, int mode) {
        int arrLth = 0;
        int offset = 0;
        int parentoffset = 0;
        // One slot per dimension; slots left unset stay zero, so they add nothing to the result.
        Integer[] dmax = {0, 0, 0, 0, 0, 0, 0};
        Integer[] incr = {0, 0, 0, 0, 0, 0, 0};
        Integer[] indexes = {0, 0, 0, 0, 0, 0, 0};
        Integer[] ones = {1, 1, 1, 1, 1, 1, 1};
        for (int i = 1; i < 7; i++) {
            String suffix = String.valueOf(i);
            dmax[i - 1] = (Integer) Attribute.getValue("gt_dmax" + suffix, treeobject); //$NON-NLS-1$
        }
        if (mode == 1) {
            indexes = ones;
        } else if (mode != 3) {
            // User input indexes are provided
            for (int i = 0; i < idxs.length; i++)
                indexes[i] = idxs[i];
        } else
            indexes = dmax;

        offset = (Integer) Attribute.getValue("structureoffset", treeobject); //$NON-NLS-1$
        parentoffset = treeobject.getBackingdataOffset();
        // The result starts at the element's position within the backing data rather than at its
        // absolute structure offset.
        arrLth = offset - parentoffset;
        // Dimensions are added in order and the chain stops at the first one whose gt_dmax is not
        // positive; e.g. structureoffset 100, backing offset 40, gt_incr1 10, subscript 3 and
        // gt_dmax2 0 give 60 + 30 = 90.
        if (dmax[0].intValue() > 0) {
            incr[0] = (Integer) Attribute.getValue("gt_incr1", treeobject); //$NON-NLS-1$
            arrLth += incr[0].intValue() * indexes[0].intValue();
            if (dmax[1].intValue() > 0) {
                incr[1] = (Integer) Attribute.getValue("gt_incr2", treeobject); //$NON-NLS-1$
                arrLth += incr[1].intValue() * indexes[1].intValue();
                if (dmax[2].intValue() > 0) {
                    incr[2] = (Integer) Attribute.getValue("gt_incr3", treeobject); //$NON-NLS-1$
                    arrLth += incr[2].intValue() * indexes[2].intValue();
                    if (dmax[3].intValue() > 0) {
                        incr[3] = (Integer) Attribute.getValue("gt_incr4", treeobject); //$NON-NLS-1$
                        arrLth += incr[3].intValue() * indexes[3].intValue();
                        if (dmax[4].intValue() > 0) {
                            incr[4] = (Integer) Attribute.getValue("gt_incr5", treeobject); //$NON-NLS-1$
                            arrLth += incr[4].intValue() * indexes[4].intValue();
                            if (dmax[5].intValue() > 0) {
                                incr[5] = (Integer) Attribute.getValue("gt_incr6", treeobject); //$NON-NLS-1$
                                arrLth += incr[5].intValue() * indexes[5].intValue();
                                if (dmax[6].intValue() > 0) {
                                    incr[6] = (Integer) Attribute.getValue("gt_incr7", treeobject); //$NON-NLS-1$
                                    arrLth += incr[6].intValue() * indexes[6].intValue();
                                }
                            }
                        }
                    }
                }
            }
        }
        return arrLth;
    }

    /**
     * Builds a string such as "[2,3]" from an absolute byte offset, with each subscript shifted by
     * the language's index base from ArrayRowList.
     */
    public static String getArrayIndexes(Variable var, int lang, int offset) {
        String idxs;
        Integer[] incr = {0, 0, 0, 0, 0, 0, 0};
        Integer[] dmax = {0, 0, 0, 0, 0, 0, 0};
        Integer[] idxbase = ArrayRowList.getIndexBase(var, lang);

        for (int i = 0; i < 7; i++) {
            String suf = String.valueOf(i + 1);
            incr[i] = (Integer) Attribute.getValue("gt_incr" + suf, var); //$NON-NLS-1$
            dmax[i] = (Integer) Attribute.getValue("gt_dmax" + suf, var); //$NON-NLS-1$
        }

        int baseoffset = (Integer) Attribute.getValue("structureoffset", var); //$NON-NLS-1$
        // An offset before the array start cannot be mapped, so it is logged and an empty
        // subscript list is returned.
        if ((offset - baseoffset) < 0) {
            Logger.loggit(16, Messages.VariableArrays_10 + var.getName());
            return "[]"; //$NON-NLS-1$
        }
        idxs = "["; //$NON-NLS-1$
        // Tracks the offset already accounted for by the outer dimensions, so each inner dimension
        // divides only the remainder.
        int minus = baseoffset;
        int sub;
        for (int i = 0; dmax[i].intValue() > 0; i++) {
            // E.g. baseoffset 100, offset 135, gt_incr1 10, gt_dmax1 5 and index base 1 give sub 3
            // and the entry "4".
            sub = (offset - minus) / incr[i].intValue();
            minus += (sub * incr[i].intValue());
            // A subscript beyond gt_dmax + 1 is left out of the string, but its bytes stay counted
            // in minus.
            if (sub > dmax[i].intValue() + 1) {
                sub = -1;
                continue;
            }
            idxs += String.valueOf(sub + idxbase[i].intValue()) + ","; //$NON-NLS-1$

        }
        // When every dimension was skipped, the string is returned as "[]" instead of stripping
        // the last character.
        if (idxs.equals("[")) //$NON-NLS-1$
            return "[]"; //$NON-NLS-1$
        return (idxs.substring(0, idxs.length() - 1) + "]"); //$NON-NLS-1$
    }

}
