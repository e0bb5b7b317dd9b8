/*
 * Single-method callback that delivers the clicked row's adapter position to a listener.
 */
package listeners;

/** Row click of a list: the adapter position. */
public interface OnItemClickListener {
    void onItemClick(int position);
}
