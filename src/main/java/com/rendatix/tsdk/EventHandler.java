/*
 * Receives every event Platform dispatches, with the event's payload object.
 */
package com.rendatix.tsdk;

public interface EventHandler {
    public void onNotify(Event type, Object data);
}
