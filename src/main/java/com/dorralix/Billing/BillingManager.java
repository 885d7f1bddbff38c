/*
 * Manages one in-app product, the no-ads purchase, through the Play Billing client. The
 * constructor and each public entry point call onCreate, which builds the client once and connects
 * it if it is not ready. A successful connection then queries the product details and the
 * purchases already owned. A purchase click that arrives before the client and details are ready
 * parks its activity, and the details callback launches the flow for it. Purchase updates and the
 * owned-purchase query both go through handlePurchases, which acknowledges the purchase and posts
 * a remove-ads event on the default EventBus.
 */
package com.dorralix.Billing;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.dorralix.Billing.events.InAppBillingEvent;

import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class BillingManager implements PurchasesUpdatedListener {
    /**
     * Holds the application context rather than the one passed in, so the long-lived client keeps
     * no Activity alive.
     */
    private final Context context;
    private BillingClient billingClient;
    private ProductDetails noAdsProductDetails;
    /**
     * Activity that asked to buy before the client and product details were ready; launchPurchase
     * consumes it.
     */
    private Activity pendingPurchaseActivity;

    /**
     * Written from billing callbacks and read by isPurchased; volatile makes the write visible to
     * any reading thread.
     */
    private volatile boolean noAdsOwned = false;
    /**
     * Once set by onDestroy it is never cleared, so onCreate and every callback return early for
     * the rest of this instance's life.
     */
    private boolean destroyed = false;

    public BillingManager(Context context) {
        this.context = context.getApplicationContext();
        onCreate();
    }

    public void onCreate() {
        if (destroyed) return;

        // Built at most once; after onDestroy nulls it, the destroyed check above stops any
        // rebuild.
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(context)
                    .setListener(this)
                    .enablePendingPurchases(
                            PendingPurchasesParams.newBuilder()
                                    .enableOneTimeProducts()
                                    .build()
                    )
                    .build();
        }

        // Each entry point reconnects while the client is not ready, and this is how a dropped
        // connection recovers.
        if (!billingClient.isReady()) {
            connect();
        }
    }

    public void onPurchaseItemClick(Activity activity) {
        onCreate();

        // Example: a click right after construction finds the client still connecting, so the
        // activity is stored and the details callback launches it later.
        if (billingClient != null
                && billingClient.isReady()
                && noAdsProductDetails != null) {
            launchPurchase(activity);
        } else {
            pendingPurchaseActivity = activity;
        }
    }

    private void connect() {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                if (destroyed) return;

                // On a non-OK setup nothing is queried; the next onCreate call tries the
                // connection again.
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    queryProductDetails();
                    refreshOwnedPurchases();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Next entry point reconnects
            }
        });
    }

    private void queryProductDetails() {
        QueryProductDetailsParams params =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(Collections.singletonList(
                                QueryProductDetailsParams.Product.newBuilder()
                                        .setProductId(ItemSku.NO_ADS_PRODUCT_ID)
                                        .setProductType(BillingClient.ProductType.INAPP)
                                        .build()
                        ))
                        .build();

        // The callback can arrive after onDestroy, hence the destroyed check.
        billingClient.queryProductDetailsAsync(params, (billingResult, queryResult) -> {
            if (destroyed) return;

            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                List<ProductDetails> productDetailsList = queryResult.getProductDetailsList();

                if (productDetailsList != null && !productDetailsList.isEmpty()) {
                    // Only one product id is requested, so the first entry is the no-ads product.
                    noAdsProductDetails = productDetailsList.get(0);

                    if (pendingPurchaseActivity != null) {
                        launchPurchase(pendingPurchaseActivity);
                    }
                }
            }
        });
    }

    private void launchPurchase(Activity activity) {
        // Cleared before the guards so a parked activity is used at most once, even when a guard
        // below returns.
        pendingPurchaseActivity = null;

        // A finishing activity cannot host the billing screen.
        if (activity == null || activity.isFinishing()) return;
        if (billingClient == null || !billingClient.isReady()) return;
        if (noAdsProductDetails == null) return;

        BillingFlowParams.ProductDetailsParams productDetailsParams =
                BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(noAdsProductDetails)
                        .build();

        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(productDetailsParams))
                .build();

        billingClient.launchBillingFlow(activity, billingFlowParams);
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (destroyed) return;

        // Cancellations and errors are dropped; a null list is handled in handlePurchases.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            handlePurchases(purchases);
        }
    }

    private void refreshOwnedPurchases() {
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build();

        billingClient.queryPurchasesAsync(params, (billingResult, purchases) -> {
            if (destroyed) return;

            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                handlePurchases(purchases);
            }
        });
    }

    private void handlePurchases(List<Purchase> purchases) {
        if (purchases == null) return;

        for (Purchase purchase : purchases) {
            // Pending and other non-purchased states are skipped until a later report shows them
            // as purchased.
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                continue;
            }

            if (purchase.getProducts().contains(ItemSku.NO_ADS_PRODUCT_ID)) {
                if (!purchase.isAcknowledged()) {
                    // The acknowledge result is ignored; a purchase still unacknowledged is sent
                    // again the next time owned purchases are refreshed on connect.
                    acknowledge(purchase);
                }

                // Both queries can report the same purchase, so this guard posts the event only
                // once per instance.
                if (!noAdsOwned) {
                    noAdsOwned = true;
                    postRemoveAds();
                }
            }
        }
    }

    private void acknowledge(Purchase purchase) {
        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();

        billingClient.acknowledgePurchase(params, billingResult -> {
            // Result is not used
        });
    }

    private void postRemoveAds() {
        EventBus.getDefault().post(
                new InAppBillingEvent(
                        InAppBillingEvent.ProductType.REMOVE_ADS,
                        true
                )
        );
    }

    public boolean isPurchased(String productId) {
        onCreate();

        // Any other product id gives false; for the no-ads id the answer is false until a refresh
        // or purchase has set the flag, even though onCreate may start one now.
        return ItemSku.NO_ADS_PRODUCT_ID.equals(productId) && noAdsOwned;
    }

    public boolean isPurchasedNoAds() {
        return isPurchased(ItemSku.NO_ADS_PRODUCT_ID);
    }

    /**
     * Returns true only when an open client was ended here, and false on a second call.
     */
    public boolean onDestroy() {
        destroyed = true;
        pendingPurchaseActivity = null;

        if (billingClient != null) {
            billingClient.endConnection();
            billingClient = null;
            return true;
        }

        return false;
    }
}
