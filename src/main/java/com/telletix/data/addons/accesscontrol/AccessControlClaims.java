/*
 * Defines the fixed claims that mark the information service as a claim issuer and grant full
 * access, plus a factory for claims that carry one named user right. The static block builds the
 * issuer identity claim first, because the issuer claim set reuses that same instance, and
 * AccessControlManager.fromClaims looks for it in a claim set's issuer.
 */
package com.telletix.data.addons.accesscontrol;

import com.telletix.data.ArgumentNullException;
import com.telletix.data.ArgumentOutOfRangeException;

public abstract class AccessControlClaims {
	public static class ClaimTypes {
		public final static String FullAccess = "http://schemas.telletix.com/claims/informationservice/fullaccess";

		public final static String UserRight = "http://schemas.telletix.com/claims/informationservice/userright";
	}
	
	public final static ClaimSet Issuer;
	public final static Claim IssuerIdentityClaim;
	public final static Claim FullAccessClaim;
	
	static {
		
		java.lang.String issuerName = "TelleTix Information Service";
		IssuerIdentityClaim = new Claim(com.telletix.data.addons.accesscontrol.ClaimTypes.System,
				issuerName, Rights.Identity);
		Issuer = new DefaultClaimSet(ClaimSet.System, IssuerIdentityClaim,
				new Claim(com.telletix.data.addons.accesscontrol.ClaimTypes.System, issuerName,
						Rights.PossessProperty));		
		
		// Carries a null resource, so only its type and right identify it.
		FullAccessClaim = new Claim(ClaimTypes.FullAccess, null, Rights.PossessProperty);
	}
	
	private AccessControlClaims() {		
	}
	
	/**
	 * Rejects null and empty rights; the right text becomes the claim's resource, which fromClaims
	 * reads back into a manager's right set.
	 */
	public static Claim CreateUserRightClaim(String userRight) {
		if (userRight == null) {
			throw new ArgumentNullException("userRight");
		}
		if (userRight.length() == 0) {
			throw new ArgumentOutOfRangeException("userRight", "Empty String instanceof not a valid right.");
		}
		return new Claim(AccessControlClaims.ClaimTypes.UserRight, userRight, Rights.PossessProperty);
	}		
}
