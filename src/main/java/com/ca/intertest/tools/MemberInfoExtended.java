package com.ca.intertest.tools;

import java.util.Map;

/**
 * A {@link MemberInfo} whose attributes can be read and added to, so they can be carried into
 * the listing store.
 */
public class MemberInfoExtended extends MemberInfo {

	public MemberInfoExtended(Map<String, String> attrs) {
		super(attrs);
	}

	/**
	 * @return the attributes themselves, not a copy
	 */
	public Map<String, String> getAttributes() {
		// Changes to this map show at once in every getter of this member.
		return attributes;
	}

	public void setAttribute(String key, String value) {
		attributes.put(key, value);
	}
}
