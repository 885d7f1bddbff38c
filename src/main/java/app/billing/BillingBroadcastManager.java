/*
 * Holds the context and billing listeners, and manages two PurchaseReceiver instances that are
 * built with a back-reference to this manager and differ only by their boolean flag.
 * registerReceivers attaches both to the context: one for store purchase updates, and one for
 * local purchase-update and alternative-billing actions. unregisterReceivers detaches both from
 * that same context. The static accessors and getters hand the listeners and stored state to
 * callers that hold a manager.
 */
package app.billing;

import android.content.Context;
import android.content.IntentFilter;

import com.android.billingclient.api.DeveloperProvidedBillingListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.UserChoiceBillingListener;
import com.android.billingclient.api.zzdu;
import com.google.android.gms.internal.play_billing.g1_2;

public final class BillingBroadcastManager {
    public final BillingEventHandler eventHandler;
    public final PurchasesUpdatedListener purchasesListener;
    public final UserChoiceBillingListener userChoiceListener;
    public final DeveloperProvidedBillingListener developerListener;
    public final PurchaseReceiver purchaseReceiver;
    public final PurchaseReceiver localReceiver;
    public final Context context;
    /**
     * Remembers the choice from the latest registerReceivers call and stays false until that call.
     */
    public boolean requirePermission;
    /**
     * Starts as the value from g1_2.B(), is replaced by setStoredState and is read back through
     * storedStateOf.
     */
    public g1_2 storedState = g1_2.B();

    public BillingBroadcastManager(Context context, PurchasesUpdatedListener purchasesUpdatedListener, zzdu extra, UserChoiceBillingListener userChoiceBillingListener, DeveloperProvidedBillingListener developerProvidedBillingListener, BillingEventHandler billingEventHandler) {
        this.context = context;
        this.purchasesListener = purchasesUpdatedListener;
        this.userChoiceListener = userChoiceBillingListener;
        this.developerListener = developerProvidedBillingListener;
        this.eventHandler = billingEventHandler;
        // Both receivers get this manager. The one built with true is later registered for store
        // purchase updates, and the one built with false for the local actions.
        this.purchaseReceiver = new PurchaseReceiver(this, true);
        this.localReceiver = new PurchaseReceiver(this, false);
    }

    public static BillingEventHandler eventHandlerOf(BillingBroadcastManager billingBroadcastManager) {
        return billingBroadcastManager.eventHandler;
    }

    public static DeveloperProvidedBillingListener developerListenerOf(BillingBroadcastManager billingBroadcastManager) {
        return billingBroadcastManager.developerListener;
    }

    public static PurchasesUpdatedListener purchasesListenerOf(BillingBroadcastManager billingBroadcastManager) {
        return billingBroadcastManager.purchasesListener;
    }

    public static UserChoiceBillingListener userChoiceListenerOf(BillingBroadcastManager billingBroadcastManager) {
        return billingBroadcastManager.userChoiceListener;
    }

    public static g1_2 storedStateOf(BillingBroadcastManager billingBroadcastManager) {
        return billingBroadcastManager.storedState;
    }

    public final DeveloperProvidedBillingListener getDeveloperListener() {
        return this.developerListener;
    }

    public final PurchasesUpdatedListener getPurchasesListener() {
        return this.purchasesListener;
    }

    /**
     * Uses the stored context, the same one registerReceivers used, for both receivers.
     */
    public final void unregisterReceivers() {
        this.purchaseReceiver.unregister(this.context);
        this.localReceiver.unregister(this.context);
    }

    /**
     * The local actions are always registered without a permission, and only the store update
     * filter depends on requirePermission.
     */
    public final void registerReceivers(boolean requirePermission) {
        IntentFilter intentFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
        // This filter fires for two actions, local purchase updates and alternative billing, so
        // one receiver handles both.
        IntentFilter intentFilter2 = new IntentFilter("com.android.vending.billing.LOCAL_BROADCAST_PURCHASES_UPDATED");
        intentFilter2.addAction("com.android.vending.billing.ALTERNATIVE_BILLING");
        // Set before registering, so the field matches the mode the store receiver was registered
        // in.
        this.requirePermission = requirePermission;
        this.localReceiver.register(this.context, intentFilter2);
        // Purchase updates from the store are only accepted from senders holding the billing permission when requested.
        if (this.requirePermission) {
            this.purchaseReceiver.registerWithPermission(this.context, intentFilter, "com.google.android.finsky.permission.PLAY_BILLING_LIBRARY_BROADCAST");
        } else {
            this.purchaseReceiver.register(this.context, intentFilter);
        }
    }

    public final void setStoredState(g1_2 state) {
        this.storedState = state;
    }
}
