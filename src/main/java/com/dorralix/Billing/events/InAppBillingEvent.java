/*
 * Event that pairs a product type with a purchase flag; each product type holds a fixed product id
 * string, set by its constructor.
 */
package com.dorralix.Billing.events;

public class InAppBillingEvent {

    public ProductType productType;
    public boolean isPurchased;

    public InAppBillingEvent(final ProductType productType, final boolean isPurchased) {
        this.productType = productType;
        this.isPurchased = isPurchased;
    }

    public enum ProductType {
        /**
         * getProductId returns the string passed here for this constant.
         */
        REMOVE_ADS("removing_ads_for_premium_user");


        ProductType(final String productId){
            this.productId = productId;
        }

        private final String productId;

        public String getProductId() {
            return productId;
        }
    }
}
