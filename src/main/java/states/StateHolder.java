package states;

/**
 * The states of a multi-state check box and the selected one. The next state follows the
 * selected one and wraps around to the first, so a single state is its own next state.
 */
public class StateHolder {

    private CheckState[] states = new CheckState[0];
    private int index;

    public void setStates(CheckState... states) {
        this.states = states != null ? states : new CheckState[0];
        index = 0;
    }

    public StateHolder select(int index) {
        this.index = index;
        return this;
    }

    /**
     * Null when there are no states or the selected index is outside them.
     */
    public CheckState getCurrent() {
        return index >= 0 && index < states.length ? states[index] : null;
    }

    public CheckState getNext() {
        return states.length == 0 ? null : states[Math.floorMod(index + 1, states.length)];
    }
}
