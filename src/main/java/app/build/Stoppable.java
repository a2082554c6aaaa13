/*
 * Something that can be stopped; ActionHelper implements it by stopping what it holds.
 */
package app.build;

public interface Stoppable {
    void stop();
}
