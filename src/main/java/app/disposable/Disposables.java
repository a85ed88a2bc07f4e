/*
 * Factory helpers: a shared empty disposable, and one that wraps a Runnable after rejecting null.
 */
package app.disposable;

import app.rx.disposables.EmptyDisposable;
import app.rx.validation.ObjectHelper;

public final class Disposables {
    public static Disposable empty() {
        return EmptyDisposable.INSTANCE;
    }

    public static Disposable fromRunnable(Runnable run) {
        ObjectHelper.requireNonNull(run, "run is null");
        return new RunnableDisposable(run);
    }
}
