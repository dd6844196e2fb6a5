/*
 * Carries the data for one memory-cell update: the hexcell and oldcell strings passed in, the
 * cell's MFAddress and a success flag, all in public fields that the getters also return.
 */
package com.ca.intertest.common;

import com.ca.intertest.tools.MFAddress;

/**
 * Information about memory location after memory update.
 */
public class MemoryUpdateTable
{
    public String   hexcell;
    public String   oldcell;
    public MFAddress celladdr;
    public boolean  success;

    // -------------------------------------------------------- MemoryUpdateTable() --
    public MemoryUpdateTable(String hex, String old, MFAddress addr)
    {
        hexcell  = hex;
        oldcell  = old;
        celladdr = addr;
        // The flag starts false and changes only through setSuccess or a direct write to the
        // field.
        success = false;
    }

    public String getHexcell()
    {
        return hexcell;
    }

    public String getOldcell()
    {
        return oldcell;
    }

    public MFAddress getCelladdr()
    {
        return celladdr;
    }

    public boolean getSuccessFlag()
    {
        return success;
    }

    public void setSuccess(boolean success)
    {
        this.success = success;
    }

}

// end of MemoryUpdateTable
