package app.rx.disposables;

import app.disposable.Disposable;

/**
 * Holds disposables: add takes one in, remove takes it out, removeAndDispose also disposes it.
 */
public interface DisposableContainer {
    boolean add(Disposable d);

    boolean remove(Disposable d);

    boolean removeAndDispose(Disposable d);
}
