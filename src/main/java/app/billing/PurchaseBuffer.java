/*
 * Collects items from several callbacks and reports, on each addition, whether the inherited
 * ThresholdCounter limit has been reached.
 */
package app.billing;

import app.core2.ThresholdCounter;

import java.util.ArrayList;
import java.util.List;

class PurchaseBuffer<T> extends ThresholdCounter {

    private final List<T> items = new ArrayList<>();

    public PurchaseBuffer(int exitCount) {
        super(exitCount);
    }

    public List<T> getItems() {
        return items;
    }

    /**
     * A null list adds nothing, but reachLimit() is still consulted.
     */
    public boolean addItems(List<T> items) {
        if (items != null) {
            this.items.addAll(items);
        }
        return reachLimit();
    }
}
