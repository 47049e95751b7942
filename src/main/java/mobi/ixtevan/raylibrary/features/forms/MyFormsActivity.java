/*
 * Shows a paged, searchable list of one feature's submitted forms, with sent and received tabs
 * when the launching intent allows them. preGUI reads the intent extras, GUI binds the views, and
 * postGUI wires search, the toolbar buttons and the list before it requests page 1. Every load
 * goes through getSubmittedList. Its success callback passes the parsed response to setForms,
 * which replaces or appends rows in the forms list shared with the adapter and records hasMore,
 * lastSearchedValue and the archive title. Scrolling to the bottom calls loadMoreItems for the
 * next page while hasMore is true, and the static isReceived flag picks the direction that
 * requests and the adapter use.
 */
package mobi.ixtevan.raylibrary.features.forms;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import mobi.ixtevan.http.FooPetition;
import mobi.ixtevan.raylibrary.Domain.DomainManager;
import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.base.PetitionListener;
import mobi.ixtevan.raylibrary.base.RayBaseActivity;
import mobi.ixtevan.raylibrary.comm.Petition;
import mobi.ixtevan.raylibrary.comm.handlers.ReportedFormHandler;
import mobi.ixtevan.raylibrary.object.Feature;
import mobi.ixtevan.raylibrary.utils.S;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.raylibrary.view.RayToolbar;
import mobi.ixtevan.ui.FFEditText;
import mobi.ixtevan.ui.FFTextView;

/**
 * Lists the forms the user sent or received, with search and paging.
 */
public class MyFormsActivity extends RayBaseActivity {
    /**
     * Static, so it is shared by every instance of this activity. GUI sets it to true and
     * checkReceivedLayout settles it before the first request; getSubmittedList then reads it for
     * the server query and for the adapter's received mode.
     */
    public static boolean isReceived = false;
    private Feature feature;
    protected ImageView searchBackImageView;
    protected FFEditText searchEditText;
    protected FFTextView labelTextView;
    private ProgressBar progressBar;

    // pagination
    private boolean hasMore;
    /**
     * Pages are 1-based. resetValues and setForms set this back to 1, and loadMoreItems is the
     * only place that moves it forward.
     */
    private int currentPage = 1;
    /**
     * Taken from the "has_receiver" extra, false by default; it decides whether the sent/received
     * tabs appear and whether the archive screen is told it is showing received forms.
     */
    private boolean hasReceived;

    private LinearLayoutManager mLayoutManager;
    private RecyclerView formsRecyclerView;
    private MyFormsAdapter formsAdapter;
    /**
     * Created in setFormsAdapter and handed to the adapter by reference, so clearing or appending
     * here changes the rows the adapter draws on its next notifyDataSetChanged.
     */
    private ArrayList<SubmittedForm> forms;
    private LinearLayout receivedLayout;
    private FFTextView receivedTextView;
    private FFTextView sentTextView;

    /**
     * The search text of the last successful load, starting empty. Searches that repeat it are
     * skipped, and later pages reuse it so paging keeps the same filter.
     */
    protected String lastSearchedValue = "";
    /**
     * Stays null until the first successful response sets it from getNextViewTitle, so the archive
     * button passes a null title before that.
     */
    private String archiveTitle;
    private String title;

    @Override
    public void preGUI(Bundle savedInstanceState) {
        super.preGUI(savedInstanceState);
        hasReceived = getIntent().getBooleanExtra("has_receiver", false);
        title = getIntent().getStringExtra("title");
        // The feature extra is needed later: postGUI, getGANAme and every request dereference it.
        feature = (Feature) getIntent().getSerializableExtra("feature");
    }

    @Override
    public String getGANAme() {
        // Reads the feature from the intent again instead of using the field, so the name does not
        // depend on preGUI having run first.
        feature = (Feature) getIntent().getSerializableExtra("feature");
        return "Forms - Reported - " + feature.getDisplayName();
    }

    @Override
    protected ToolbarConfig toolbarConfig() {
        return new ToolbarConfig(title, RayToolbar.Type.SUB, true);
    }

    @Override
    public void GUI(Bundle savedInstanceState) {
        super.GUI(savedInstanceState);
        // Received is the default; checkReceivedLayout sets this back to false when the tabs are
        // hidden.
        isReceived = true;
        progressBar = (ProgressBar) findViewById(R.id.progressBarFooter);
        sentTextView = (FFTextView)findViewById(R.id.textView_sent);
        labelTextView = (FFTextView) findViewById(R.id.textView_label);
        mLayoutManager = new LinearLayoutManager(mContext);
        receivedLayout = (LinearLayout)findViewById(R.id.layout_received);
        searchEditText = (FFEditText) findViewById(R.id.editText_search);
        receivedTextView = (FFTextView) findViewById(R.id.textView_received);
        formsRecyclerView = (RecyclerView) findViewById(R.id.recyclerView_main_list);
        searchBackImageView = (ImageView) findViewById(R.id.imageView_search_back);
    }

    @Override
    public void postGUI(Bundle savedInstanceState) {
        super.postGUI(savedInstanceState);
        // The order matters: setFormsAdapter creates the forms list that resetValues clears, and
        // checkReceivedLayout settles isReceived before the first request is sent.
        labelTextView.setText(feature.getSettings().getNoContentTextMyForms());
        addToolbarLayout();
        setUpSearchView();
        setFormsAdapter();
        setArchiveButton();
        checkReceivedLayout();
        resetValues();
        getSubmittedList("", currentPage, false);
    }

    /**
     * With tabs, received starts selected. A tap always sets isReceived, but it resets paging and
     * reloads page 1 without a search only when the tapped tab was not already selected. Without
     * tabs, the list shows sent forms.
     */
    private void checkReceivedLayout() {
        if (hasReceived) {
            receivedLayout.setVisibility(View.VISIBLE);
            sentTextView.setSelected(false);
            receivedTextView.setSelected(true);
            sentTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isReceived = false;
                    if (!sentTextView.isSelected()) {
                        sentTextView.setSelected(true);
                        receivedTextView.setSelected(false);
                        resetValues();
                        getSubmittedList("", currentPage, false);
                    }
                }
            });
            receivedTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isReceived = true;
                    if (!receivedTextView.isSelected()) {
                        receivedTextView.setSelected(true);
                        sentTextView.setSelected(false);
                        resetValues();
                        getSubmittedList("", currentPage, false);
                    }
                }
            });
        } else {
            isReceived = false;
            receivedLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Setting hasMore to false stops the scroll listener from asking for more pages until the next
     * response sets it again.
     */
    private void resetValues() {
        currentPage = 1;
        hasMore = false;
        forms.clear();
    }

    private void setFormsAdapter() {
        forms = new ArrayList<>();
        formsRecyclerView.setLayoutManager(mLayoutManager);
        formsAdapter = new MyFormsAdapter(mContext, forms, feature, false);
        formsRecyclerView.setAdapter(formsAdapter);
        formsRecyclerView.setVisibility(View.VISIBLE);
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
                int pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                // canScrollVertically(1) is false once the list can't scroll further down.
                // pastVisiblesItems >= 0 excludes the -1 returned when nothing is laid out. For
                // example, with 20 items, the first visible at index 14 and 6 children, 14 + 6 >=
                // 20 loads the next page.
                if (!recyclerView.canScrollVertically(1)) {
                    if (hasMore && (visibleItemCount + pastVisiblesItems) >= totalItemCount && pastVisiblesItems >= 0) {
                        // This footer spinner stays visible until setForms hides it after a
                        // successful response.
                        progressBar.setVisibility(View.VISIBLE);
                        loadMoreItems();
                    }
                }
            }
        });
    }

    private void loadMoreItems() {
        // Clearing hasMore before the request stops further onScrolled calls from sending the same
        // page again while this one loads. setForms restores the flag from the response.
        hasMore = false;
        currentPage = currentPage + 1;
        getSubmittedList(lastSearchedValue, currentPage, true);
    }

    private void addToolbarLayout() {
        // This button only reveals the search box and back arrow. The search itself runs from the
        // editor action set in setUpSearchView.
        toolbar.setExtraButton(R.drawable.search, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEditText.setVisibility(View.VISIBLE);
                searchBackImageView.setVisibility(View.VISIBLE);
                S.showSoftKeyboard(MyFormsActivity.this, searchEditText);
            }
        });
    }

    public void setArchiveButton() {
        toolbar.setRightButton(R.drawable.icon_archived_tasks, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ArchivedFormsActivity.class);
                intent.putExtra("feature", feature);
                intent.putExtra("title", archiveTitle);
                // is_received is true only when the tabs are shown and the received tab is
                // selected; otherwise it is false.
                if (hasReceived && receivedTextView.isSelected()) {
                    intent.putExtra("is_received", true);
                } else {
                    intent.putExtra("is_received", false);
                }
                startActivity(intent);
            }
        });
    }

    public void setUpSearchView() {
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action triggers this. The list reloads from page 1 only when the text
                // differs from the last successful search. Returning false leaves the action
                // unconsumed, so the keyboard's default handling still runs.
                S.hideKeyboard(MyFormsActivity.this);
                if (!searchEditText.getText().toString().equals(lastSearchedValue)) {
                    resetValues();
                    getSubmittedList(searchEditText.getText().toString(), currentPage, false);
                }
                return false;
            }
        });

        searchBackImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads the unfiltered list only if a filter had been applied, then clears,
                // hides and closes the search UI in every case.
                if (!lastSearchedValue.equals("")) {
                    resetValues();
                    getSubmittedList("", currentPage, false);
                }
                searchEditText.getText().clear();
                searchEditText.setVisibility(View.GONE);
                searchBackImageView.setVisibility(View.GONE);
                S.hideKeyboard(MyFormsActivity.this);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void getSubmittedList(final String valueSearch, int currentPage, Boolean silent) {
        // The request carries the active domain, the feature's id and name, the search text, the
        // page and isReceived. The callback captures the valueSearch and currentPage parameters,
        // not the field, so setForms gets the page that was actually requested.
        FooPetition fooPetition = Petition.getSubmittedList(mContext, DomainManager.getActiveDomainId(),
                feature.getId(), feature.getName(), valueSearch, currentPage, isReceived, false)
            .setPetitionListener(new PetitionListener(this) {
                @Override
                public void onSuccessful(Object response, boolean isCache) {
                    // The adapter's received mode is copied from the static flag when the response
                    // arrives, not when the request was made.
                    formsAdapter.setReceived(isReceived);
                    setForms(response,valueSearch, currentPage);
                }
            });
        fooPetition.setSilent(silent);
        // Caching is switched off, so each load comes from the server.
        fooPetition.setShouldCache(false,false);
        fooPetition.run();
    }

    private void setForms(Object response, String valueSearch, int page) {
        ReportedFormHandler reportedFormHandler = (ReportedFormHandler)response;
        this.hasMore = reportedFormHandler.hasMore;
        // Page 1 replaces the list; any other page is appended. For example, a page-2 response of
        // 10 forms on top of 10 existing rows gives 20 rows.
        if(page == 1){
            forms.clear();
            this.currentPage = 1;
        }
        this.forms.addAll(this.forms.size(), reportedFormHandler.getForms());
        formsAdapter.setType(reportedFormHandler.getCategoryLabelName());
        formsAdapter.notifyDataSetChanged();
        // An empty result shows the no-content text from the response, replacing the
        // feature-settings text that postGUI set at start.
        if (this.forms.size() > 0 ) {
            labelTextView.setVisibility(View.GONE);
        } else {
            if (valueSearch.length() > 0) {
                labelTextView.setVisibility(View.VISIBLE);
                labelTextView.setText(reportedFormHandler.getNoContentText());
            } else {
                labelTextView.setVisibility(View.VISIBLE);
                labelTextView.setText(reportedFormHandler.getNoContentText());
            }
        }
        this.archiveTitle = reportedFormHandler.getNextViewTitle();
        // This is updated only on success, so after a failed search the same text can be submitted
        // again.
        this.lastSearchedValue = valueSearch;
        this.progressBar.setVisibility(View.GONE);
    }

    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.activity_forms_issues;
    }

}
