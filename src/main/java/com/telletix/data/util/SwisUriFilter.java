/*
 * Holds filter property names and values as a map, and renders them as comma-joined name=value
 * pairs with each value escaped.
 */
package com.telletix.data.util;

import java.util.HashMap;
import java.util.Map;

public class SwisUriFilter extends HashMap<String, String> {

	@Override
    public String toString()
    {       
		Enumerable<Map.Entry<String, String>> enm = Enumerable.fromIterable(this.entrySet());
        
        // Only values are escaped, not keys; pair order follows HashMap iteration, so it is not
        // fixed.
        String[] parts = enm.select(x ->  x.getKey() + '=' + UriHelper.EscapeDataString(x.getValue())).toArray(String.class);     
        
        return StringUtils.join(",", parts);
    }

	private static final long serialVersionUID = -7554772298047466076L;

}
