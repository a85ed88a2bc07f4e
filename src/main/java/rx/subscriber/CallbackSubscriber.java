/*
 * Flowable subscriber that forwards each signal to the four callbacks given at construction, and
 * also serves as its own Subscription and Disposable. The AtomicReference holds the upstream
 * Subscription. Setting it to SubscriptionHelper.CANCELLED marks the subscriber finished, which
 * isDisposed reports, and later signals then no longer reach the callbacks. A non-fatal exception
 * from the onNext or onSubscribe callback cancels upstream and is routed to onError. One thrown
 * inside the onComplete or onError callbacks goes to RxJavaPlugins.onError.
 */
package rx.subscriber;

import java.util.concurrent.atomic.AtomicReference;

import app.disposable.Disposable;

import io.reactivex.internal.subscriptions.SubscriptionHelper;

import org.reactivestreams.Subscription;

import io.reactivex.FlowableSubscriber;

import io.reactivex.exceptions.CompositeException;
import io.reactivex.exceptions.Exceptions;

import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import io.reactivex.plugins.RxJavaPlugins;

public final
class CallbackSubscriber<T>
        extends AtomicReference<Subscription>
        implements FlowableSubscriber<T>, Subscription, Disposable {

    final Consumer<? super T> onNext;

    final Consumer<? super Throwable> onError;

    final Action onComplete;

    final Consumer<? super Subscription> onSubscribe;

    public
    CallbackSubscriber(final Consumer<? super T> onNext,
                       final Consumer<? super Throwable> onError,
                       final Action onComplete,
                       final Consumer<? super Subscription> onSubscribe) {

        this.onNext = onNext;
        this.onError = onError;
        this.onComplete = onComplete;
        this.onSubscribe = onSubscribe;
    }

    @Override
    public
    void onNext(T t) {

        if (!isDisposed()) {
            try {
                onNext.accept(t);
            } catch (Throwable e) {
                Exceptions.throwIfFatal(e);
                get()
                        .cancel();
                onError(e);
            }
        }
    }

    @Override
    public
    void onSubscribe(Subscription s) {

        // setOnce accepts only the first Subscription. A second one is cancelled by the helper,
        // and the onSubscribe callback does not run again.
        if (SubscriptionHelper.setOnce(this, s)) {
            try {
                // The callback receives this object rather than s, so any request it makes goes
                // through request() to the stored upstream.
                onSubscribe.accept(this);
            } catch (Throwable e) {
                Exceptions.throwIfFatal(e);
                s.cancel();
                onError(e);
            }
        }
    }

    @Override
    public
    void cancel() {

        SubscriptionHelper.cancel(this);
    }

    @Override
    public
    void dispose() {

        cancel();
    }

    @Override
    public
    boolean isDisposed() {

        return get() == SubscriptionHelper.CANCELLED;
    }

    @Override
    public
    void onComplete() {

        if (get() != SubscriptionHelper.CANCELLED) {
            // Marked cancelled before the callback runs, so a later onError or onComplete is not
            // delivered to the callbacks.
            lazySet(SubscriptionHelper.CANCELLED);
            try {
                onComplete.run();
            } catch (Throwable e) {
                Exceptions.throwIfFatal(e);
                RxJavaPlugins.onError(e);
            }
        }
    }

    @Override
    public
    void onError(Throwable t) {

        if (get() != SubscriptionHelper.CANCELLED) {
            lazySet(SubscriptionHelper.CANCELLED);
            try {
                onError.accept(t);
            } catch (Throwable e) {
                Exceptions.throwIfFatal(e);
                RxJavaPlugins.onError(new CompositeException(t, e));
            }
        } else {
            // Errors arriving after termination or cancellation go to RxJavaPlugins instead of
            // being dropped.
            RxJavaPlugins.onError(t);
        }
    }

    @Override
    public
    void request(long n) {

        get()
                .request(n);
    }
}
