/*
 * Shows one category's forms as a vertical list through FormsAdapter. All of its data comes from
 * fragment arguments: the feature, the receiver flag, the upper text and the forms list, as
 * FormsCategoriesFragment fills them. preGUI reads the arguments before GUI builds the adapter, so
 * the adapter gets them at construction.
 */
package mobi.ixtevan.raylibrary.features.forms;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.base.RayBaseFragment;
import mobi.ixtevan.raylibrary.object.Feature;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;

public class FormsFragment extends RayBaseFragment {

    private FormsAdapter formsAdapter;
    private Feature feature;
    private Boolean hasReceiver;
    /**
     * Starts empty so the adapter has a list when there are no arguments; the arguments' list
     * replaces it otherwise.
     */
    private ArrayList<Form> forms = new ArrayList<>();
    private LinearLayoutManager mLayoutManager;
    private String upperText;

    //General components
    private RecyclerView formsList;

    @Override
    public void preGUI(Bundle savedInstanceState) {
        super.preGUI(savedInstanceState);

        if (getArguments() != null) {
            upperText = getArguments().getString("upper_text");
            feature = (Feature) getArguments().getSerializable("feature");
            // The primitive result is boxed into the Boolean field, so it is never null after this
            // line.
            hasReceiver = getArguments().getBoolean("has_receiver", false);
            // The value stored under "forms" must be an ArrayList of Form, because this cast is
            // not checked element by element.
            forms = (ArrayList<Form>) getArguments().getSerializable("forms");
        }

    }

    @Override
    public void GUI(Bundle savedInstanceState) {
        super.GUI(savedInstanceState);
        formsList = (RecyclerView) findViewById(R.id.recyclerView_forms);

        mLayoutManager = new LinearLayoutManager(mContext);
        formsList.setLayoutManager(mLayoutManager);
        // The adapter keeps this same list object and counts its rows from it.
        formsAdapter = new FormsAdapter(mContext, forms, feature, hasReceiver, upperText);
        formsList.setAdapter(formsAdapter);

    }

    @Override
    public int getContentView(Bundle savedInstanceState) {
        // The fragment_issues layout must contain recyclerView_forms, which GUI looks up.
        return R.layout.fragment_issues;
    }

    @Override
    protected ToolbarConfig toolbarConfig(){
        return null;
    }
}
