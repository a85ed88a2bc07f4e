/*
 * Relays a Flowable's signals to the actual Subscriber while standing in as the Subscription that
 * subscriber sees. HalfSerializer uses this object's integer value as its work-in-progress
 * counter. That keeps onNext from overlapping with onError or onComplete and lets only the first
 * terminal signal reach actual. Requests and cancellation made by actual before the upstream
 * arrives are held in requested and subscription, then applied by deferredSetOnce.
 */
package rx.subscriber;

import io.reactivex.internal.util.AtomicThrowable;
import io.reactivex.internal.util.HalfSerializer;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.internal.subscriptions.SubscriptionHelper;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

import io.reactivex.FlowableSubscriber;

public
class ForwardingSubscriber<T>
        extends AtomicInteger
        implements FlowableSubscriber<T>, Subscription {


    final Subscriber<? super T> actual;
    final AtomicThrowable errors;
    final AtomicLong requested;
    final AtomicReference<Subscription> subscription;
    final AtomicBoolean once;

    volatile boolean done;

    public
    ForwardingSubscriber(final Subscriber<? super T> actual) {

        this.actual = actual;
        this.errors = new AtomicThrowable();
        this.requested = new AtomicLong();
        this.subscription = new AtomicReference<>();
        this.once = new AtomicBoolean();
    }

    @Override
    public
    void onNext(final T t) {
        HalfSerializer.onNext(actual, t, this, errors);
    }

    @Override
    public
    void onSubscribe(final Subscription s) {
        // once lets actual.onSubscribe run a single time. It is called before the upstream is
        // attached, so actual can already request or cancel.
        if (once.compareAndSet(false, true)) {
            actual.onSubscribe(this);
            SubscriptionHelper.deferredSetOnce(subscription, requested, s);
        } else {
            // already subscribed to.
            s.cancel();
            cancel();
            onError(new IllegalStateException("§2.12 violated: onSubscribe must be called at most once"));
        }
    }

    @Override
    public
    void cancel() {

        // After onComplete or onError has set done, cancel does nothing, since the upstream has
        // already finished.
        if (!done) {

            SubscriptionHelper.cancel(subscription);
        }
    }

    @Override
    public
    void onComplete() {
        done = true;
        HalfSerializer.onComplete(actual, this, errors);
    }

    @Override
    public
    void onError(final Throwable t) {
        done = true;
        HalfSerializer.onError(actual, t, this, errors);
    }

    @Override
    public
    void request(final long n) {
        // A non-positive amount, for example request(0), cancels upstream and signals
        // IllegalArgumentException to actual instead of requesting.
        if (n <= 0) {
            cancel();
            onError(new IllegalArgumentException("§3.9 violated: positive "
                    + "request amount required but it was " + n));
        } else {
            SubscriptionHelper.deferredRequest(subscription, requested, n);
        }
    }
}
