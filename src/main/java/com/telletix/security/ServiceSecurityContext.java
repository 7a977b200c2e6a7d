/*
 * Spring request-scoped service exposing the current user's principal and optional claim set, both
 * taken from injected providers. After injection, initialize stores them under the keys claimset
 * and principalprovider in a map that callers read through getCachedProperties.
 */
package com.telletix.security;

import com.telletix.data.addons.IClaimsProvider;
import com.telletix.data.addons.IPrincipalProvider;
import com.telletix.data.addons.accesscontrol.ClaimSet;

import java.security.Principal;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Claimset provides the claims for a user
 */
@Service
@Scope("request")
public final class ServiceSecurityContext implements IServiceSecurityContext {

	Map<String, Object> cachedProperties = new HashMap<String, Object>();
	@Autowired
	private IPrincipalProvider principalProvider;
	/**
	 * Optional dependency: when no claims provider is present, getClaimsForUser returns null and
	 * the claimset entry is null.
	 */
	@Autowired(required=false)
	private IClaimsProvider claimsProvider;

	public Map<String, Object> getCachedProperties() {
		return cachedProperties;
	}

	/**
	 * Runs once per request-scoped instance after injection, so the map holds the values fetched
	 * at creation rather than the results of later calls.
	 */
	@PostConstruct
	public void initialize() {
		cachedProperties.put("claimset", getClaimsForUser());
		cachedProperties.put("principalprovider", getPrincipal());
	}

	@Override
	public ClaimSet getClaimsForUser() {
		// the claims provider is optional
		if (claimsProvider == null)
			return null;
		Principal principal = principalProvider.getPrincipal();
		return claimsProvider.getClaimsForUser(principal);
	}

	@Override
	public Principal getPrincipal() {
		return this.principalProvider.getPrincipal();
	}

}
