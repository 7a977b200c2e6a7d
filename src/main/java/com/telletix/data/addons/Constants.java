/*
 * Holds a property bag namespace URI as an instance, not static, field.
 */
package com.telletix.data.addons;

/**
 * SWIS Constants
 * 
 */
public class Constants {

	public final String PropertyBagNamespace = "http://schemas.telletix.com/2007/08/informationservice/propertybag";
}
