/*
 * Holds an immutable triple of claim type, resource and right, with value equality so that claims
 * can be compared or used in hashed collections. The claim type and right must be non-null; the
 * resource may be null.
 */
package com.telletix.data.addons.accesscontrol;

import com.telletix.data.ArgumentNullException;

/**
 * A claim: the right that its holder has over a resource of a given claim type.
 */
public class Claim {

	/**
	 * The identity claim of the system.
	 */
	public final static Claim System = new Claim(ClaimTypes.System, "System", Rights.Identity);

	private final String claimType;
	private final Object resource;
	private final String right;

	/**
	 * A null claimType or right throws ArgumentNullException at once, so equals and hashCode can
	 * call methods on both without null checks.
	 */
	public Claim(String claimType, Object resource, String right) {
		if (claimType == null) {
			throw new ArgumentNullException("claimType");
		}
		if (right == null) {
			throw new ArgumentNullException("right");
		}
		this.claimType = claimType;
		this.resource = resource;
		this.right = right;
	}

	public String getClaimType() {
		return claimType;
	}

	public Object getResource() {
		return resource;
	}

	public String getRight() {
		return right;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof Claim)) {
			return false;
		}
		Claim other = (Claim) obj;
		// The resource is compared null-safely: two claims with null resources and the same type
		// and right are equal.
		return claimType.equals(other.claimType) && right.equals(other.right)
				&& (resource == null ? other.resource == null : resource.equals(other.resource));
	}

	@Override
	public int hashCode() {
		// XOR of the three hashes keeps equal claims with equal hashes; a null resource
		// contributes 0.
		return claimType.hashCode() ^ right.hashCode() ^ (resource == null ? 0 : resource.hashCode());
	}

	@Override
	public String toString() {
		return String.format("%s: %s (%s)", claimType, resource, right);
	}
}
