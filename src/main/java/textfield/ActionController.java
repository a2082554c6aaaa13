/*
 * An end-icon action of a text field that ui.history.ActionClickListener kind 3 hands a click to.
 * Nothing in the app builds such a listener; the type exists for that branch.
 */
package textfield;

public interface ActionController {
    void performAction();
}
