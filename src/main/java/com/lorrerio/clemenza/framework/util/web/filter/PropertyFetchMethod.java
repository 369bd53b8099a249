/*
 * Gives access to the PropertyFetcher that one configuration source supplies.
 */
package com.lorrerio.clemenza.framework.util.web.filter;

public interface PropertyFetchMethod {
	public PropertyFetcher getPropertyFetcher();
}
