/*
 * Serves a property fetcher that callers install through a static setter; until one is set,
 * getPropertyFetcher returns null.
 */
package com.lorrerio.clemenza.framework.util.web.filter;

public class CustomPropertyFetchMethod implements PropertyFetchMethod {

    public static void setCustomPropertFetcher(PropertyFetcher propFectcher) {
         propertyFetcher = propFectcher ;
     }

    private static class SingletonHolder {
        public static final CustomPropertyFetchMethod instance = new CustomPropertyFetchMethod();
    }

    static PropertyFetchMethod getInstance() {
        return SingletonHolder.instance;
    }

    @Override
    public PropertyFetcher getPropertyFetcher() {
        return propertyFetcher;
    }

    /**
     * Static, so every instance shares the last fetcher installed.
     */
    public static PropertyFetcher propertyFetcher;
}
