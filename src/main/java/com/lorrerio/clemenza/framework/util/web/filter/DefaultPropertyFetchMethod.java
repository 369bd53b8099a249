/*
 * Serves one shared DefaultPropertyFetcher through a lazily created singleton.
 */
package com.lorrerio.clemenza.framework.util.web.filter;

public class DefaultPropertyFetchMethod implements PropertyFetchMethod {

    /**
     * The holder class is initialized on the first getInstance call, and that is when the instance
     * is built.
     */
    private static class SingletonHolder {
        public static final DefaultPropertyFetchMethod instance = new DefaultPropertyFetchMethod();
    }

    static PropertyFetchMethod getInstance() {
        return SingletonHolder.instance;
    }
    
    @Override
    public PropertyFetcher getPropertyFetcher() {
        return propertyFetcher;
    }
    
    private static final PropertyFetcher propertyFetcher= new DefaultPropertyFetcher();

}
