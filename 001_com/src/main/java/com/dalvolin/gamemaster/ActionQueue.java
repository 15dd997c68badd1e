/*
 * Thread-safe first-in first-out store of pending user actions, built on ConcurrentLinkedQueue.
 * Producers offer single actions, the upload handler drains batches whose actions share version
 * and channel, and a failed batch is appended back to the tail with addAll, so retried actions
 * land behind newer ones.
 */
package com.dalvolin.gamemaster;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

final class ActionQueue implements Iterable<UserAction> {

    private final ConcurrentLinkedQueue<UserAction> queue = new ConcurrentLinkedQueue<>();


    /**
     * Takes actions from the head until maxNumber are taken, the queue runs empty, or version or
     * channel changes.
     */
    final ActionBatch drain(int maxNumber) {
        String version = null;
        String channel = null;
        List<UserAction> actions = new ArrayList<>(maxNumber);
        for (int i = 0; i < maxNumber; i++) {
            UserAction action = this.queue.poll();
            if (action == null) {
                break;
            }
            // The first action taken fixes the version and channel of the whole batch.
            if (actions.isEmpty()) {
                version = action.version;
                channel = action.channel;
            } else if (!Utils.equalsNullSafe(version, action.version)
                    || !Utils.equalsNullSafe(channel, action.channel)) {
                // The mismatched action goes back to the tail, not the head. Example: with A1 v1,
                // A2 v1, B v2, A3 v1, the batch is A1 and A2, and the queue becomes A3, B.
                queue.offer(action);
                break;
            }
            actions.add(action);
        }
        // An empty queue yields an empty batch with null version and channel, never null.
        return new ActionBatch(actions, version, channel);
    }

    public final boolean isEmpty() {
        return this.queue.isEmpty();
    }

    public final boolean offer(UserAction action) {
        return queue.offer(action);
    }

    public final boolean addAll(Collection<UserAction> collection) {
        return this.queue.addAll(collection);
    }

    @Override
    public final Iterator<UserAction> iterator() {
        // Used to encode the whole queue for saving without removing anything; this iterator is
        // weakly consistent.
        return this.queue.iterator();
    }
}
