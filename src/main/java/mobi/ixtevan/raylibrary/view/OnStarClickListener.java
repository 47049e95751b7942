package mobi.ixtevan.raylibrary.view;

/**
 * Called by {@link StarsView} when the user submits a star rating.
 */
public interface OnStarClickListener {

    void onStarClicked(int stars);
}
