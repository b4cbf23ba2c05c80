/*
 * Sets this build's product type and analytics key on the inherited flavor fields.
 */
package com.ralneza.bodysensor;

public class ProductFlavors extends BaseProductFlavors {

    public ProductFlavors() {
        productType = TYPE.Nyftii;
        flurryApiKey = "YOUR_FLURRY_API_KEY";
    }
}
