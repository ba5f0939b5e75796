/*
 * Pairs a plain ArrayList of execution listeners with the object that guards it; the list has no
 * locking of its own.
 */
package work;

import androidx.work.impl.ExecutionListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The listeners told when a piece of work has run; DispatchTask kind 7 calls them. Change the
 * list only while holding lock.
 */
public final class ListenerRegistry {

    public final Object lock = new Object();

    public final List<ExecutionListener> listeners = new ArrayList<>();
}
