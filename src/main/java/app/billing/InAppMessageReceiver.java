/*
 * Adapts a ResultReceiver callback into an InAppMessageResult for the listener given at
 * construction. The handler decides which thread onReceiveResult runs on.
 */
package app.billing;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.android.billingclient.api.InAppMessageResponseListener;
import com.android.billingclient.api.InAppMessageResult;

import java.util.Objects;

public final class InAppMessageReceiver extends ResultReceiver {
    public final InAppMessageResponseListener listener;

    /**
     * A null client throws NullPointerException, and the client is not kept.
     */
    public InAppMessageReceiver(com.android.billingclient.api.a_2 client, Handler handler, InAppMessageResponseListener inAppMessageResponseListener) {
        super(handler);
        this.listener = inAppMessageResponseListener;
        Objects.requireNonNull(client);
    }

    @Override
    public final void onReceiveResult(int i, Bundle bundle) {
        this.listener.onInAppMessageResponse(InAppMessageResult.a(bundle));
    }
}
