/*
 * The window insets that ActionHelper's insets role passes from the view to its listener.
 */
package app.viewcompat;

public class WindowInsetsData {
}
