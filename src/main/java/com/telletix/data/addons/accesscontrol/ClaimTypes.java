package com.telletix.data.addons.accesscontrol;

public abstract class ClaimTypes {
	/**
	 * Claim type of claims made by the system issuer.
	 */
	public final static String System = "http://schemas.xmlsoap.org/ws/2005/05/identity/claims/system";
}
