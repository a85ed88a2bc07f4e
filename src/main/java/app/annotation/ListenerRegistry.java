/*
 * Contract for adding a DataListener and removing a listener of another declared type.
 */
package app.annotation;

public interface ListenerRegistry {
    public void addListener(DataListener listener);

    public void removeListener(com.google.firebase.database.a_2 listener);

}
