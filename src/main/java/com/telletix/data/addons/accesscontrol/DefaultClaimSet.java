/*
 * Holds an ordered list of claims together with the claim set that issued them, and exposes them
 * through iteration and a count.
 */
package com.telletix.data.addons.accesscontrol;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class DefaultClaimSet extends ClaimSet {
	
	private List<Claim> claims;
	private ClaimSet issuer;
	
	public DefaultClaimSet(ClaimSet issuer, List<Claim> claims) {
		this.issuer = issuer;
		// Copies the list, so later changes to the caller's list do not reach this set.
		this.claims = new ArrayList<Claim>(claims);
	}
	
	public DefaultClaimSet(ClaimSet issuer, Claim... claims) {
		this.issuer = issuer;
		// Arrays.asList wraps the varargs array without copying, giving a fixed-size list.
		this.claims = Arrays.asList(claims);
	}

	/**
	 * Protected so a subclass can set the issuer after construction, for example to itself.
	 */
	protected void setIssuer(ClaimSet issuer) {		
	    this.issuer = issuer;
	}
	
	public ClaimSet getIssuer() {
        return this.issuer;
    }
	
	@Override
	public Iterator<Claim> iterator() {
		return claims.iterator();
	}
	
	@Override
	public int size() {
		return claims.size();
	}
}
