/*
 * Wraps the default thread factory and renames each thread it creates as "PlayBillingLibrary-"
 * plus a counter that starts at 1.
 */
package app.billing;

import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class NamedThreadFactory implements ThreadFactory {
    public final ThreadFactory baseFactory;
    public final AtomicInteger threadCount;

    public NamedThreadFactory(com.android.billingclient.api.a_2 client) {
        Objects.requireNonNull(client);
        this.baseFactory = Executors.defaultThreadFactory();
        // Atomic, so concurrent newThread calls never get the same number.
        this.threadCount = new AtomicInteger(1);
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        AtomicInteger atomicInteger = this.threadCount;
        Thread newThread = this.baseFactory.newThread(runnable);
        // getAndIncrement returns the value before bumping it, so the first thread is
        // "PlayBillingLibrary-1" and the second is "PlayBillingLibrary-2".
        newThread.setName("PlayBillingLibrary-".concat(String.valueOf(atomicInteger.getAndIncrement())));
        return newThread;
    }
}
