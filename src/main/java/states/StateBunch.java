package states;

/**
 * A named group of check states, taken by InfiniteCheckBox.setBunch, which does not support it.
 */
public class StateBunch {
}
