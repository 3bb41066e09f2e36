/*
 * Maps scope text to a constant, ignoring case; null, empty or unknown text gives LOCAL.
 */
package com.zenvavan.saxfilter.dita.helpers;

public enum Scope {
	LOCAL, PEER, EXTERNAL;

	public final String attrValue = name().toLowerCase().intern();
	
	public static Scope get(String scope) {
		try {
			return scope == null || scope.length() == 0 ? LOCAL : Scope.valueOf(scope.toUpperCase());
		} catch (Exception e) {
			return LOCAL;
		}
	}
}
