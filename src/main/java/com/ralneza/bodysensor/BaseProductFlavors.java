/*
 * Holds build-specific product settings: product type, customer name and analytics key, exposed
 * through getters on one shared instance that getInstance creates as a ProductFlavors on first
 * call and returns on every later call.
 */
package com.ralneza.bodysensor;

public class BaseProductFlavors {
    public enum TYPE {
        Maxwell,
        Nyftii,
        Micromax,
        Actino,
        Winstron

    }

    protected TYPE productType = TYPE.Maxwell;
    protected String customerName = "";
    protected String flurryApiKey = "";

    /**
     * Stays null until the first getInstance call, after which that same object is returned.
     */
    protected static BaseProductFlavors sBase = null;

    public TYPE getProductType() {
        return productType;
    }
    public String getCustomerName() {
        return customerName;
    }
    public String getFlurryApiKey() { return flurryApiKey; }

    /**
     * With the default empty key this returns false, so the check is only true once a non-empty
     * key has been set.
     */
    public boolean hasFlurryAPIKey() {
        return flurryApiKey.length() > 0;
    }

    public static BaseProductFlavors getInstance() {
        // Lazy initialization: sBase is not going to be initialized until the first use.
        if (sBase == null) {
            sBase = new ProductFlavors();
        }
        return sBase;
    }

}
