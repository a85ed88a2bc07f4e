/*
 * Holds a set of Disposables under its own lock and disposes them in bulk. The volatile disposed
 * flag is read first without locking and checked again inside the lock. dispose marks the
 * container as permanently disposed, while clear disposes the current members and keeps the
 * container usable. Members are disposed outside the lock, and errors are collected and rethrown
 * once every member has had its turn.
 */
package app.disposable;

import app.rx.disposables.DisposableContainer;
import io.reactivex.exceptions.CompositeException;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.internal.util.ExceptionHelper;
import io.reactivex.internal.util.OpenHashSet;

import java.util.ArrayList;
import java.util.List;

public final class CompositeDisposable implements Disposable, DisposableContainer {
    OpenHashSet<Disposable> disposables;
    volatile boolean disposed;

    @Override
    public boolean remove(Disposable d) {
        ObjectHelper.requireNonNull(d, "disposables is null");

        // The unlocked check is a fast path; the locked recheck covers a dispose that ran in
        // between.
        if (disposed) {
            return false;
        }
        synchronized (this) {
            if (disposed) {
                return false;
            }

            OpenHashSet<Disposable> set = disposables;
            // Returns false when the item was never added. Removing does not dispose the item;
            // removeAndDispose adds that step.
            if (set == null || !set.remove(d)) {
                return false;
            }
        }

        return true;
    }

    @Override
    public boolean removeAndDispose(Disposable d) {
        if (remove(d)) {
            d.dispose();
            return true;
        }
        return false;
    }

    @Override
    public boolean add(Disposable d) {
        ObjectHelper.requireNonNull(d, "disposable is null");
        if (!disposed) {
            synchronized (this) {
                if (!disposed) {

                    OpenHashSet<Disposable> set = disposables;
                    if (set == null) {
                        set = new OpenHashSet<Disposable>();
                        disposables = set;
                    }

                    set.add(d);
                    return true;
                }
            }
        }
        // Reached only after disposal: the incoming disposable is disposed at once instead of
        // being kept.
        d.dispose();
        return false;
    }

    public void clear() {
        if (disposed) {
            return;
        }

        OpenHashSet<Disposable> set;
        synchronized (this) {
            if (disposed) {
                return;
            }

            set = disposables;
            // The set is detached under the lock and disposed afterwards, so dispose callbacks
            // never run while the lock is held.
            disposables = null;
        }

        disposeList(set);
    }

    @Override
    public void dispose() {
        if (disposed) {
            return;
        }

        OpenHashSet<Disposable> set;
        synchronized (this) {
            if (disposed) {
                return;
            }
            disposed = true;

            set = disposables;
            disposables = null;
        }

        disposeList(set);
    }

    void disposeList(OpenHashSet<Disposable> set) {
        if (set == null) {
            return;
        }

        List<Throwable> errors = null;

        // keys() may hold empty slots; instanceof is false for null, so those are skipped.
        for (Object o : set.keys()) {

            if (o instanceof Disposable) {
                try {
                    ((Disposable) o).dispose();
                } catch (Throwable ex) {
                    Exceptions.throwIfFatal(ex);
                    if (errors == null) {
                        errors = new ArrayList<Throwable>();
                    }
                    errors.add(ex);
                }
            }
        }

        // A single error is rethrown alone; two or more are combined into one CompositeException.
        if (errors != null) {
            if (errors.size() == 1) {
                throw ExceptionHelper.wrapOrThrow(errors.get(0));
            }
            throw new CompositeException(errors);
        }
    }

    @Override
    public boolean isDisposed() {
        return disposed;
    }
}
