package mobi.ixtevan.raylibrary.view.tag;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Supplies the tag views shown by a {@link TagFlowLayout}.
 *
 * @param <T> the type of the tag data
 */
public abstract class TagAdapter<T> {

    private List<T> tagDatas;

    public TagAdapter(List<T> datas) {
        this.tagDatas = datas != null ? datas : new ArrayList<T>();
    }

    public int getCount() {
        return tagDatas.size();
    }

    public T getItem(int position) {
        return tagDatas.get(position);
    }

    /**
     * @return the view showing the tag at the given position; it is added to {@code parent}
     */
    protected abstract View getView(ViewGroup parent, int position, T t);
}
