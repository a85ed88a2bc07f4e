/*
 * Holds a value in an atomic reference and releases it through onDispose when disposed.
 * getAndSet(null) lets only one caller obtain the value, so onDispose runs at most once even when
 * dispose races. A null reference is what marks the object as disposed.
 */
package app.disposable;

import io.reactivex.internal.functions.ObjectHelper;

import java.util.concurrent.atomic.AtomicReference;

abstract class ReferenceDisposable<T> extends AtomicReference<T> implements Disposable {

        ReferenceDisposable(T value) {
        // Null is rejected because a null reference would make the object count as already
        // disposed.
        super(ObjectHelper.requireNonNull(value, "value is null"));
    }

    protected abstract void onDispose(T value);

    @Override
    public final void dispose() {
        if (get() != null) {
            T value = getAndSet(null);
            if (value != null) {
                onDispose(value);
            }
        }
    }

    @Override
    public final boolean isDisposed() {
        return get() == null;
    }
}
