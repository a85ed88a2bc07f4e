package app.disposable;

import app.rx.disposables.DisposableContainer;
import app.rx.exceptions.CompositeException;
import app.rx.exceptions.ErrorReporter;
import app.rx.util.DisposableSet;
import app.rx.util.ExceptionHelper;
import app.rx.validation.ObjectHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Once disposed, the container stays disposed, and anything added later is disposed immediately.
 */
public final class CompositeDisposable implements Disposable, DisposableContainer {
    DisposableSet<Disposable> disposables;
    volatile boolean disposed;

    @Override
    public boolean remove(Disposable d) {
        ObjectHelper.requireNonNull(d, "disposables is null");

        // The volatile read is a lock-free fast path. It is rechecked under the lock because
        // dispose may run concurrently.
        if (disposed) {
            return false;
        }
        synchronized (this) {
            if (disposed) {
                return false;
            }

            DisposableSet<Disposable> set = disposables;
            if (set == null || !set.remove(d)) {
                return false;
            }
        }

        return true;
    }

    @Override
    public boolean removeAndDispose(Disposable d) {
        // Disposes only a disposable that was actually contained, leaving others untouched.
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

                    DisposableSet<Disposable> set = disposables;
                    if (set == null) {
                        set = new DisposableSet<Disposable>();
                        disposables = set;
                    }

                    set.add(d);
                    return true;
                }
            }
        }
        // Reached only after disposal. The item is disposed at once and false returned, so it
        // cannot be left undisposed.
        d.dispose();
        return false;
    }

    /**
     * Disposes the current contents but, unlike dispose, leaves the container usable for later
     * adds.
     */
    public void clear() {
        if (disposed) {
            return;
        }

        DisposableSet<Disposable> set;
        synchronized (this) {
            if (disposed) {
                return;
            }

            set = disposables;
            disposables = null;
        }

        // Disposal runs outside the lock, so callbacks that reach back into this container do not
        // run while it is held.
        disposeList(set);
    }

    @Override
    public void dispose() {
        if (disposed) {
            return;
        }

        DisposableSet<Disposable> set;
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

    void disposeList(DisposableSet<Disposable> set) {
        if (set == null) {
            return;
        }

        List<Throwable> errors = null;

        // Every element is disposed even if earlier ones throw. A single error goes through
        // wrapOrThrow, several are thrown together as a CompositeException.
        for (Object o : set.toArray()) {

            if (o instanceof Disposable) {
                try {
                    ((Disposable) o).dispose();
                } catch (Throwable ex) {
                    ErrorReporter.report(ex);
                    if (errors == null) {
                        errors = new ArrayList<Throwable>();
                    }
                    errors.add(ex);
                }
            }
        }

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
