/*
 * Left only because HistoryFragment (helper hist2's file) still imports it; no code uses it.
 * Delete this file once hist2's HistoryFragment, which drops that import, is merged.
 */
package fragment;

public class m0_2 {
}
