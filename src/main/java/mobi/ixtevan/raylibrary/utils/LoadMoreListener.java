package mobi.ixtevan.raylibrary.utils;

/**
 * Called by paged lists when their last item is shown and the next page should be loaded.
 */
public interface LoadMoreListener {

    void loadMore();
}
