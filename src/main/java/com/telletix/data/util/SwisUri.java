package com.telletix.data.util;

import java.util.Comparator;

/**
 * The parsed form of a SWIS uri, e.g.
 * <code>swis://host:17777/Orion/Orion.Nodes/NodeID=5/Interfaces/InterfaceID=7</code>.
 * Instances are created by {@link SwisUriParser#Parse(String)}.
 */
public class SwisUri {

	private String host;

	public String getHost() {
        return this.host;
    }
    public void setHost(String value) {
        this.host = value;
    }

	private int port;

	public int getPort() {
        return this.port;
    }
    public void setPort(int value) {
        this.port = value;
    }

	private String endpoint;

	public String getEndpoint() {
        return this.endpoint;
    }
    public void setEndpoint(String value) {
        this.endpoint = value;
    }

	private String entityType;

	public String getEntityType() {
        return this.entityType;
    }
    public void setEntityType(String value) {
        this.entityType = value;
    }

	private final SwisUriFilter filter;

	public SwisUriFilter getFilter() {
        return this.filter;
    }

	private SwisUriNavigation navigation;

	public SwisUriNavigation getNavigation() {
        return this.navigation;
    }
    public void setNavigation(SwisUriNavigation value) {
        this.navigation = value;
    }

    public SwisUri()
    {
        this.filter = new SwisUriFilter();
    }

    /**
     * Gets the comparator for uri values, which are held as strings. Uris are compared ignoring case;
     * a null value is ordered before any non-null value.
     *
     * @return the comparator for uri strings.
     */
    public static Comparator<String> getUriStringComparer()
    {
        return new StringIgnoreCaseComparator();
    }

    @Override
    public String toString()
    {
        return "swis://" + this.getHost() + ':' + this.getPort() + '/' + this.getEndpoint() + '/' + this.getEntityType()
                + '/' + this.getFilter()
                + (this.getNavigation() != null ? this.getNavigation().toString() : "");
    }
}
