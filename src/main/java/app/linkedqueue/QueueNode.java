/*
 * A node of ActionHelper's linked queue (kind 20): its value and, as the reference it extends,
 * the next node.
 */
package app.linkedqueue;

import java.util.concurrent.atomic.AtomicReference;

public final class QueueNode extends AtomicReference<QueueNode> {
    public Object value;
}
