/*
 * Fragment that inflates the shared news layout and wires no views or behaviour in its empty GUI.
 */
package mobi.ixtevan.raylibrary.fragment;

import android.os.Bundle;

import mobi.ixtevan.framework.base.BaseFragment;
import mobi.ixtevan.raylibrary.R;

public class PollsFragment extends BaseFragment {
    @Override
    public int getContentView(Bundle arguments) {
        return R.layout.fragment_news;
    }

    @Override
    public void GUI(Bundle arguments) {

    }

}
