package com.telletix.data.util;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * A simple Uri builder that is not dependent on a Uri or the scheme
 */
public abstract class UriBuilder {

    private UriBuilder() {
        // Hiding default constructor
    }

    /**
     * Creates a Uri object using the given arguments
     * @param scheme The scheme of the URI
     * @param host The host
     * @param port The port
     * @param path The path
     * @return The formed URI
     */
	public static URI Create(String scheme, String host, int port, String path) {

	    try {
	        if (!(path == null) && path.length() > 0) {
	            if (!path.startsWith("/")) {
	                path = "/" + path;
	            }
	        }

	        if (scheme != null && scheme.length() == 0) {
	            scheme = null;
	        }

	        return new URI(scheme, null, host, port, path, null, null);
	    } catch (URISyntaxException e) {
	        e.printStackTrace();
	        return null;
	    }
	}
}
