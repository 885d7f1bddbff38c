/*
 * Runs one purchase query for a product type through the client and reports every outcome to the
 * listener instead of through the return value, which is always null. It checks the connection
 * first, then the product type, and only then queries. Each early exit records a reason through
 * a_2.E and answers with a fixed BillingResult plus b1_2.B() as the purchase list.
 */
package app.billing;

import android.text.TextUtils;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.zzek;
import com.google.android.gms.internal.play_billing.a1_2;
import com.google.android.gms.internal.play_billing.b1_2;
import com.google.android.gms.internal.play_billing.z8_2;

import java.util.Objects;
import java.util.concurrent.Callable;

public final class QueryPurchasesTask implements Callable {
    public final PurchasesResponseListener listener;
    public final String productType;
    public final boolean queryOption;
    public final com.android.billingclient.api.a_2 client;

    public QueryPurchasesTask(com.android.billingclient.api.a_2 client, PurchasesResponseListener purchasesResponseListener, String str, boolean z) {
        this.listener = purchasesResponseListener;
        this.productType = str;
        this.queryOption = z;
        Objects.requireNonNull(client);
        this.client = client;
    }

    @Override
    public final Object call() {
        // The connection check comes first, so an empty product type on a disconnected client is
        // reported as not ready.
        if (!com.android.billingclient.api.a_2.B0(this.client, ConnectionState.current())) {
            BillingResult notReady = com.android.billingclient.api.q_2.j;
            com.android.billingclient.api.a_2.E(this.client, z8_2.SERVICE_CONNECTION_NOT_READY, 9, notReady);
            this.listener.onQueryPurchasesResponse(notReady, b1_2.B());
            return null;
        }
        // TextUtils.isEmpty treats both null and "" as missing.
        if (TextUtils.isEmpty(this.productType)) {
            a1_2.n("BillingClient", "Please provide a valid product type.");
            BillingResult emptyType = com.android.billingclient.api.q_2.e;
            com.android.billingclient.api.a_2.E(this.client, z8_2.EMPTY_PRODUCT_TYPE, 9, emptyType);
            this.listener.onQueryPurchasesResponse(emptyType, b1_2.B());
            return null;
        }
        // Passes 9, the same value used when the failures above are recorded.
        final zzek result = com.android.billingclient.api.a_2.D(this.client, this.productType, this.queryOption, 9);
        // When the result has no purchase list, the listener still gets the result's
        // BillingResult, paired with b1_2.B() in place of the null.
        if (result.zzb() != null) {
            this.listener.onQueryPurchasesResponse(result.zza(), result.zzb());
            return null;
        }
        this.listener.onQueryPurchasesResponse(result.zza(), b1_2.B());
        return null;
    }
}
