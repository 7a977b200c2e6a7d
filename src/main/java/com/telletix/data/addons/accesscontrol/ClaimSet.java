package com.telletix.data.addons.accesscontrol;

import com.telletix.data.util.ArgumentCheck;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public abstract class ClaimSet implements Iterable<Claim> {
	public abstract int size();
		
	public abstract ClaimSet getIssuer();
	
	/**
	 * Creates iterable collection of claims of given claim type
	 * 
	 * @param claimType claim type
	 * @return iterable collection of claims of given claim type
	 */
	public Iterable<Claim> findClaims(String claimType)	{
		List<Claim> filtered = new ArrayList<Claim>();
		for (Claim claim : this) {
			if (StringUtils.equals(claim.getClaimType(), claimType)) {
				filtered.add(claim);
			}
		}		
        return filtered;
	}


	/**
	 * Creates iterable collection of claims of given claim type and right
	 * 
	 * @param claimType claim type
	 * @param right right of the claims
	 * @return iterable collection of claims of given claim type fulfilling given right
	 */
	public Iterable<Claim> findClaims(String claimType, String right) {
		List<Claim> found = new ArrayList<Claim>();
		for (Claim claim : this) {
			if (StringUtils.equals(claim.getClaimType(), claimType) && StringUtils.equals(claim.getRight(),
					right)) {
				found.add(claim);
			}
		}
		return found;
	}

	/**
	 * Checks whether this claim set contains given claim
	 * 
	 * @param claim claim to check
	 * @return returns <code>true</code> when contains given claim, otherwise <code>false</code>
	 */
	public Boolean containsClaim(Claim claim) {
		ArgumentCheck.notNull(claim, "claim");
		for (Claim current : this) {
			if (claim.equals(current)) {
				return true;
			}
		}
		return false;
	}
	
	protected static final ClaimSet System = new SystemClaimSet();	
}
