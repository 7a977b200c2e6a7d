/*
 * Represents one step of a navigation path as a linked chain. toString writes a slash, the
 * property, a slash and the filter text, then appends the next step's text recursively until a
 * step has no successor.
 */
package com.telletix.data.util;

public class SwisUriNavigation {

	public String navigationProperty;
    
	public String getNavigationProperty() {
        return this.navigationProperty;
    }
    public void setNavigationProperty(String value) {
        this.navigationProperty = value;
    }
    
	public SwisUriFilter filter;
    
	public SwisUriFilter getFilter() {
        return this.filter;
    }
    
	private void setFilter(SwisUriFilter value) {
        this.filter = value;
    }
    
	private SwisUriNavigation navigation;
    
	public SwisUriNavigation getNavigation() {
        return this.navigation;
    }
    public void setNavigation(SwisUriNavigation value) {
        this.navigation = value;
    }
    public SwisUriNavigation()
    {
        // Gives each step its own filter at creation, because setFilter is private.
        setFilter(new SwisUriFilter());
    }
    @Override
    public String toString()
    {
        // With property Orders and no next step, this yields /Orders/ followed by the filter's
        // text.
        return "/" + this.getNavigationProperty() + '/' + this.getFilter()
                + (this.getNavigation() != null ? this.getNavigation().toString() : "");
    }
}
