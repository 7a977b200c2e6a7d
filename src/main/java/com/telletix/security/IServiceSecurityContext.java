package com.telletix.security;

import com.telletix.data.addons.accesscontrol.ClaimSet;

import java.security.Principal;

/**
 * Claimset provides the claims for a user
 */
public interface IServiceSecurityContext {

	Principal getPrincipal();

	ClaimSet getClaimsForUser();
}
