package com.dorralix.Billing;

/**
 * The id must match the product queried and checked in BillingManager.
 */
public class ItemSku {
    /** Product id for the no-ads in-app purchase. */
    public final static String NO_ADS_PRODUCT_ID = "removing_ads_for_premium_user";
}
