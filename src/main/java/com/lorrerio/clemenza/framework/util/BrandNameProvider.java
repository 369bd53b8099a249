/*
 * Resolves the brand name once from the cached BRAND_NAME property and caches it statically. It
 * falls back to "Acme" when the value is null or empty or the read throws a RuntimeException.
 */
package com.lorrerio.clemenza.framework.util;

public class BrandNameProvider {

    private static String brandName;

    public BrandNameProvider() {
    }

    public static String getBrandName() {

        if (null == brandName) {
            try {
                String tempBrandName = LorrerioPropertyLoader.getCachedProperty("SystemProperty", "BRAND_NAME");
                if (null == tempBrandName || "".equals(tempBrandName)) {
                    tempBrandName = "Acme";
                }
                brandName = tempBrandName;
            } catch (RuntimeException ex) {
                brandName = "Acme";
            }
        }
        return brandName;
    }

    /**
     * Overrides the cached name; passing null makes the next getBrandName read the property again.
     */
    public static void setBrandName(String brandName) {
        BrandNameProvider.brandName = brandName;
    }
}
