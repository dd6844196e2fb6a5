package com.ca.intertest.wizards;

import java.util.Map;

/** 
 * Interface for controlling the breakpoint wizard and pages that are contained in it
 *
 */
public interface IBreakpointPage {

    static String cacopyright = "Copyright © 2016 Example Corp";

    String getMarkerType();

    /**
     * Sets the breakpoints attributes.
     *
     * @param map the <code>Map</code> of attributes, where the string is the key
     */
    void setAttributes(Map<String,Object> map);

    /**
     * The boxed Integer return type allows null.
     */
    Integer getSkipCount();

    boolean getStopAfter();

    boolean getDropMonitoring();

    /**
     * Determines if the Finish button can be pressed.
     * 
     * @return true if finish can be pressed, false otherwise
     */
    boolean canFinish();

}
