/*
 * Holds right URI constants and cannot be instantiated.
 */
package com.telletix.data.addons.accesscontrol;

public abstract class Rights {

	public static final String Identity = "http://schemas.xmlsoap.org/ws/2005/05/identity/right/identity";
	
	public static final String PossessProperty = "http://schemas.xmlsoap.org/ws/2005/05/identity/right/possessproperty";
	
	/**
	 * A private constructor blocks both instantiation and subclassing from outside.
	 */
	private Rights() {	
	}
}
