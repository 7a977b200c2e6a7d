/*
 * Builds the fixed system claim set, which names itself as its own issuer.
 */
package com.telletix.data.addons.accesscontrol;

import java.util.Arrays;

final class SystemClaimSet extends DefaultClaimSet {
	SystemClaimSet() {
		super(null, Arrays.asList(Claim.System, new Claim(ClaimTypes.System, "System",
				Rights.PossessProperty)));
		// Runs after super() because this cannot be passed there.
		super.setIssuer(this);
	}
}
