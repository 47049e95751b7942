/*
 * Shows archived forms for one feature, received or sent depending on the intent, loading them one
 * page at a time. preGUI reads title, is_received and feature from the intent; GUI builds the list
 * with an adapter over the shared forms list and adds a scroll listener; postGUI requests page 1.
 * Each response goes through setForms, which appends the forms, stores hasMore and refreshes the
 * adapter, and reaching the bottom while hasMore is true requests the next page.
 */
package mobi.ixtevan.raylibrary.features.forms;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import java.util.ArrayList;

import mobi.ixtevan.http.FooPetition;
import mobi.ixtevan.raylibrary.Domain.DomainManager;
import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.base.PetitionListener;
import mobi.ixtevan.raylibrary.base.RayBaseActivity;
import mobi.ixtevan.raylibrary.comm.Petition;
import mobi.ixtevan.raylibrary.comm.handlers.ReportedFormHandler;
import mobi.ixtevan.raylibrary.object.Feature;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.raylibrary.view.RayToolbar;
import mobi.ixtevan.ui.FFTextView;

/**
 * Activity which display the list of archived forms (received or sent)
 */
public class ArchivedFormsActivity extends RayBaseActivity {


    private ArrayList<SubmittedForm> forms;
    private MyFormsAdapter formsAdapter;
    private RecyclerView formsRecyclerView;
    private ProgressBar progressBar;
    /**
     * Page numbers start at 1 and only grow; loadMoreItems increments this before each further
     * request.
     */
    private int currentPage = 1;
    /**
     * Set from each response and false until the first one arrives, so scrolling cannot trigger a
     * load before then.
     */
    private boolean hasMore;
    private boolean isReceived;
    private String title;
    private Feature feature;
    private FFTextView labelTextView;
    private LinearLayoutManager mLayoutManager;


    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.activity_archived_forms;
    }

    @Override
    public void preGUI(Bundle savedInstanceState) {
        super.preGUI(savedInstanceState);
        title = getIntent().getStringExtra("title");
        isReceived = getIntent().getBooleanExtra("is_received", false);
        // The feature extra has to be present, because the request and the analytics name both
        // call methods on it.
        feature = (Feature) getIntent().getSerializableExtra("feature");

    }

    @Override
    public void GUI(Bundle savedInstanceState) {
        super.GUI(savedInstanceState);

        progressBar = (ProgressBar) findViewById(R.id.progressBarFooter);
        formsRecyclerView = (RecyclerView) findViewById(R.id.recyclerView_forms_reported);
        labelTextView = (FFTextView) findViewById(R.id.textView_label);
        // The adapter receives this list and later pages are appended to it in place, so the
        // adapter sees them without being replaced.
        forms = new ArrayList<>();
        mLayoutManager = new LinearLayoutManager(mContext);
        formsRecyclerView.setLayoutManager(mLayoutManager);

            formsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    int visibleItemCount = mLayoutManager.getChildCount();
                    int totalItemCount = mLayoutManager.getItemCount();
                    int firstVisibleItemPosition = mLayoutManager.findFirstVisibleItemPosition();

                    // canScrollVertically(1) returns false once the list cannot move further down.
                    if (!recyclerView.canScrollVertically(1)) {
                        // has reached  the bottom

                        if (hasMore && (visibleItemCount + firstVisibleItemPosition >= totalItemCount) && firstVisibleItemPosition >= 0) {
                            progressBar.setVisibility(View.VISIBLE);
                            loadMoreItems();
                        }

                    }
                }
            });

        formsAdapter = new MyFormsAdapter(mContext, forms, feature, true);
        formsAdapter.setReceived(isReceived);
        formsRecyclerView.setAdapter(formsAdapter);


    }

    /**
     * Load next page
     */
    private void loadMoreItems() {
        // Clearing hasMore first stops further scroll events from sending the same request while
        // this one is pending; the response sets it again.
        hasMore = false;
        currentPage++;
        getSubmittedList(true);
    }

    @Override
    public String getGANAme() {
        // Reads the feature from the intent directly instead of relying on the field set in
        // preGUI.
        feature = (Feature) getIntent().getSerializableExtra("feature");
        return "Forms - Archived - " + feature.getDisplayName();
    }

    @Override
    public void postGUI(Bundle savedInstanceState) {
        super.postGUI(savedInstanceState);
        // The first page is requested with silent set to false; later pages pass true.
        getSubmittedList(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Gets list of submitted Forms
     *
     * @param bSilent silent
     */
    private void getSubmittedList(boolean bSilent) {


        // Requests the page given by currentPage for the active domain and this feature, in
        // received or sent mode according to isReceived.
        FooPetition foo = Petition.getSubmittedList(mContext,
                DomainManager.getActiveDomainId(),
                feature.getId(), feature.getName(),
                "",
                currentPage, isReceived,
                true).setPetitionListener(new PetitionListener(this) {
            @Override
            public void onSuccessful(Object object, boolean b) {
                setForms(object);
            }
        });
        // Later pages run silently because the footer progress bar is already showing.
        foo.setSilent(bSilent);
        foo.run();
    }

    private void setForms(Object object) {
        ReportedFormHandler handler = (ReportedFormHandler) object;
        hasMore = handler.hasMore;
        // New forms go after those already loaded, so earlier pages keep their positions.
        forms.addAll(forms.size(), handler.getForms());
        if (forms.size() > 0) {
            labelTextView.setVisibility(View.GONE);
        } else {
            labelTextView.setText(handler.getNoContentText());
            labelTextView.setVisibility(View.VISIBLE);
        }
        // Each response replaces the adapter's type with its own category label.
        formsAdapter.setType(handler.getCategoryLabelName());
        // Hides the footer that was shown when the next page was requested.
        progressBar.setVisibility(View.GONE);
        formsAdapter.notifyDataSetChanged();

    }

    @Override
    protected ToolbarConfig toolbarConfig() {
        return new ToolbarConfig(title, RayToolbar.Type.SUB, true);
    }
}
