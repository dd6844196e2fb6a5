/*
 * Receives debugEvent notifications, such as the one each session setup fires after a successful
 * launch.
 */
package com.ca.intertest.debug;

import java.util.EventListener;

public interface IDebugListener extends EventListener {
	public void debugEventOccured(debugEvent event);
}
