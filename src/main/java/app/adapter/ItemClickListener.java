package app.adapter;

/**
 * Row callback of the list adapters: itemTag says which part of the row was used (for
 * AppListAdapter 0 the action button, 1 the swipe menu, 2 the icon or content area).
 */
public interface ItemClickListener<T, VH> {
    /**
     * Called with the row's position and data; itemTag's meaning depends on the adapter.
     */
    void onItemClick(int position, T data, int itemTag, VH vh);
}
