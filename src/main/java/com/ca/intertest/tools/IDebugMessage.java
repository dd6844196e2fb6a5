package com.ca.intertest.tools;

/**
 * Marker for every message of the debug protocol (requests in a CVMI, replies in a CVMO).
 */
public interface IDebugMessage {
}
