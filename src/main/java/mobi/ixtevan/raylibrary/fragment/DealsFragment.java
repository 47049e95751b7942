/*
 * Shows one category's deals as a vertical list, reading them from the "deals" Serializable
 * argument that DealsCategoriesFragment sets.
 */
package mobi.ixtevan.raylibrary.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.adapter.DealsAdapter;
import mobi.ixtevan.raylibrary.base.RayBaseFragment;
import mobi.ixtevan.raylibrary.object.Deal;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;

public class DealsFragment extends RayBaseFragment {

    private ArrayList<Deal> deals;
    private RecyclerView dealsRecyclerView;
    private DealsAdapter dealsAdapter;
    private LinearLayoutManager mLayoutManager;


    @Override
    public void preGUI(Bundle savedInstanceState) {
        super.preGUI(savedInstanceState);
        // If the argument is missing, deals stays null and is passed to the adapter unchanged.
        if (getArguments() != null && getArguments().containsKey("deals")) {
            deals = (ArrayList<Deal>) getArguments().getSerializable("deals");
        }
    }

    @Override
    public void GUI(Bundle savedInstanceState) {
        super.GUI(savedInstanceState);
        dealsRecyclerView = (RecyclerView) findViewById(R.id.recyclerView_deals);
    }

    @Override
    public void postGUI(Bundle savedInstanceState) {
        super.postGUI(savedInstanceState);

        // Layout manager and adapter are built here because the RecyclerView is only found in GUI.
        mLayoutManager = new LinearLayoutManager(getActivity());
        dealsRecyclerView.setLayoutManager(mLayoutManager);
        dealsAdapter = new DealsAdapter(mContext, deals);
        dealsRecyclerView.setAdapter(dealsAdapter);

    }

    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.fragment_deals;
    }


    @Override
    protected ToolbarConfig toolbarConfig() {
        // Returns null, so this page supplies no toolbar configuration of its own.
        return null;
    }


}
