/*
 * Groups a list of user actions with the version and channel they all share, as ActionQueue.drain
 * builds it; iteration walks the stored list.
 */
package com.dalvolin.gamemaster;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

final class ActionBatch implements Iterable<UserAction> {

    private final List<UserAction> actions;

    public final String version;

    public final String channel;

    public ActionBatch(List<UserAction> actions, String version, String channel) {
        this.actions = actions;
        this.version = version;
        this.channel = channel;
    }

    public final boolean isEmpty() {
        // A null list and an empty list both count as empty.
        return actions == null || actions.isEmpty();
    }

    /**
     * Returns the stored list itself, which the uploader appends back to the queue when a post
     * fails.
     */
    public final Collection<UserAction> getActions() {
        return actions;
    }

    @Override
    public final Iterator<UserAction> iterator() {
        return this.actions.iterator();
    }
}
