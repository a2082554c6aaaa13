/*
 * A single-consumer queue, as ActionHelper kind 20 implements it: offer, poll (null when
 * empty), isEmpty and clear.
 */
package app.queue;

public interface ItemQueue {
    boolean offer(Object item);

    Object poll();

    boolean isEmpty();

    void clear();
}
