/*
 * Records a path from a parent entity reference through a chain of navigation property names,
 * together with the matching navigation properties. The parent, the names and the properties are
 * fixed at construction and must be non-null. The alias and the output name can be set afterwards.
 */
package com.telletix.data.swql.ast;

import com.telletix.data.ArgumentNullException;
import com.telletix.data.entity.schemamodel.NavigationProperty;

import org.apache.commons.lang.StringUtils;

public class NavigationPropertyRef {

	private final Iterable<NavigationProperty> navigationProperties;
	private final EntityRef parent;
	private final Iterable<String> names;

	/**
	 * Never null: it starts empty and setAlias stores null as empty, so getAliasDefined only needs
	 * to test for emptiness.
	 */
	private String alias;

	public NavigationPropertyRef(EntityRef parent, Iterable<String> names,
			Iterable<NavigationProperty> navigationProperties) {
		alias = "";

		if (parent == null) {
			throw new ArgumentNullException("parent");
		}

		if (navigationProperties == null) {
			throw new ArgumentNullException("navigationProperties");
		}

		if (names == null) {
			throw new ArgumentNullException("names");
		}

		this.navigationProperties = navigationProperties;
		this.names = names;
		this.parent = parent;
	}

	public EntityRef getParent() {
		return parent;
	}

	public Iterable<String> getNames() {
		return names;
	}

	public Iterable<NavigationProperty> getNavigationProperties() {
		return navigationProperties;
	}

	public boolean getAliasDefined() {
		return !StringUtils.isEmpty(alias);
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String value) {
		if (value == null)
			alias = "";
		else
			alias = value;
	}

	/**
	 * Backs getOutputName and setOutputName; unlike alias, a null value is stored as given.
	 */
	private String nonUniqueAlias = "";

	public String getOutputName() {
		return nonUniqueAlias;
	}

	public void setOutputName(String value) {
		this.nonUniqueAlias = value;
	}

}
