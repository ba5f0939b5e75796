/*
 * Shares the latest state value between threads; volatile makes each write visible to later reads.
 */
package tracking;

/**
 * The last state seen of a tracked condition; DispatchTask kind 1 hands it to the listeners.
 */
public final class StateTracker {

    public volatile Object currentState;
}
