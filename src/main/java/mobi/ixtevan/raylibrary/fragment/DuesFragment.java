/*
 * Lists the dues of one category under its subtitle, using the arguments DuesCategoriesFragment
 * puts on each page. preGUI reads the title, subtitle and items from the arguments; GUI looks up
 * the views and creates a vertical layout manager; postGUI sets the subtitle and attaches a
 * DuesAdapter built from the title and items.
 */
package mobi.ixtevan.raylibrary.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.adapter.DuesAdapter;
import mobi.ixtevan.raylibrary.base.RayBaseFragment;
import mobi.ixtevan.raylibrary.object.Dues;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.ui.FFTextView;

public class DuesFragment extends RayBaseFragment {

    private RecyclerView recyclerDuesList;
    private FFTextView subtitleTextView;
    /**
     * Kept as an empty list when there are no arguments or no "dues" value, so the adapter is
     * never given null from this path.
     */
    private ArrayList<Dues> duesArrayList = new ArrayList<Dues>();
    private LinearLayoutManager mLayoutManager;
    private String title;
    private String subtitle;

    @Override
    public int getContentView(Bundle inState) {
        return R.layout.fragment_dues;
    }

    @Override
    public void preGUI(Bundle inState) {
        super.preGUI(inState);
        if (getArguments() != null) {
            title = getArguments().getString("title");
            subtitle = getArguments().getString("subtitle");
            if (getArguments().getSerializable("dues") != null) {
                // Unchecked cast; the parent stores a category's items under this key.
                duesArrayList = (ArrayList<Dues>) getArguments().getSerializable("dues");
            }
        }
    }

    @Override
    public void GUI(Bundle inState) {
        super.GUI(inState);
        recyclerDuesList = (RecyclerView) findViewById(R.id.duesList);
        subtitleTextView = (FFTextView) findViewById(R.id.textView_subtitle);
        mLayoutManager = new LinearLayoutManager(getActivity());
    }

    @Override
    public void postGUI(Bundle inState) {
        super.postGUI(inState);
        subtitleTextView.setText(subtitle);
        recyclerDuesList.setLayoutManager(mLayoutManager);
        // The title is not shown in this fragment itself; it is passed to the adapter with the
        // list.
        DuesAdapter duesAdapter = new DuesAdapter(mContext, title, duesArrayList);
        recyclerDuesList.setAdapter(duesAdapter);
    }

    @Override
    protected ToolbarConfig toolbarConfig() {
        return null;
    }
}
