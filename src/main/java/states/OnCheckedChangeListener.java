package states;

/**
 * Listener type taken by InfiniteCheckBox.setOnCheckedChangeListener, which keeps no listener.
 */
public interface OnCheckedChangeListener {
}
