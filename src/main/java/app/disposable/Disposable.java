/*
 * Defines a resource that can be released once and queried afterwards.
 */
package app.disposable;

public interface Disposable {
    void dispose();
    boolean isDisposed();
}
