/*
 * Lets the user pick a host for a company from a list that can be narrowed by a server search, and
 * returns the pick to the caller. preGUI reads the starting host list and company id from the
 * launching intent. GUI then binds that same list to the adapter, and setUpSearch wires a toolbar
 * button, a delayed text watcher and a back icon that all lead into getHosts. getHosts refills the
 * shared hosts list in place, so the adapter built in GUI stays valid. lastSearchedValue is the
 * shared state that decides both whether a search runs and whether a reply is still current, and
 * tapping a row ends the activity with the chosen HostItem as its result.
 */
package mobi.ixtevan.raylibrary.activity.visitRequest;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import mobi.ixtevan.http.FooPetition;
import mobi.ixtevan.http.Inquiry;
import mobi.ixtevan.raylibrary.Domain.DomainManager;
import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.adapter.VisitRequest.SelectHostAdapter;
import mobi.ixtevan.raylibrary.base.PetitionListener;
import mobi.ixtevan.raylibrary.base.RayBaseActivity;
import mobi.ixtevan.raylibrary.comm.Petition;
import mobi.ixtevan.raylibrary.comm.handlers.VisitRequest.HostRequestHandler;
import mobi.ixtevan.raylibrary.object.RequestSponsorship.HostItem;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.raylibrary.view.RayToolbar;

public class SelectHostActivity extends RayBaseActivity implements SelectHostAdapter.ClickListener {
    private ProgressBar progressBar;
    private EditText searchEditText;
    private ImageView searchBackImageView;
    /**
     * Last query sent to the server. It starts empty, so an initial empty query triggers no
     * reload, and it is compared case-insensitively before a search but exactly when a reply
     * arrives.
     */
    protected String lastSearchedValue = "";
    private RecyclerView recyclerViewHosts;
    private SelectHostAdapter selectHostAdapter;
    /**
     * The same list object the adapter displays; getHosts clears and refills it instead of
     * replacing it, so the adapter shows the new rows after notifyDataSetChanged.
     */
    private ArrayList<HostItem> hosts;
    private String companyID;


    @Override
    public void preGUI(Bundle savedInstanceState) {
        super.preGUI(savedInstanceState);
        if (getIntent().hasExtra("representatives")){
            hosts = (ArrayList<HostItem>) getIntent().getSerializableExtra("representatives");
        }
        if (getIntent().hasExtra("companyID")) {
            companyID = getIntent().getStringExtra("companyID");
        }

    }

    @Override
    public void GUI(Bundle savedState) {
        super.GUI(savedState);
        progressBar = (ProgressBar)findViewById(R.id.progressBarSearch);
        searchEditText = (EditText)findViewById(R.id.editText_search);
        searchBackImageView = (ImageView) findViewById(R.id.imageView_search_back);
        recyclerViewHosts = (RecyclerView) findViewById(R.id.recycler_view_company_hosts);
        recyclerViewHosts.setLayoutManager(new LinearLayoutManager(mContext));
        // The adapter gets this activity as its click listener, which routes row taps to
        // onClick(HostItem).
        selectHostAdapter = new SelectHostAdapter(mContext, hosts, this);
        recyclerViewHosts.setAdapter(selectHostAdapter);
        recyclerViewHosts.setVisibility(View.VISIBLE);
        setUpSearch();
    }

    @Override
    public void postGUI(Bundle savedInstanceState) {
        super.postGUI(savedInstanceState);
    }

    /**
     * Must run after the views are looked up in GUI, since every listener here touches
     * searchEditText or searchBackImageView.
     */
    public void setUpSearch(){
        toolbar.setExtraButton(R.drawable.search, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEditText.setVisibility(View.VISIBLE);
                searchBackImageView.setVisibility(View.VISIBLE);
                searchEditText.setEnabled(true);
            }
        });
        searchEditText.addTextChangedListener(new TextWatcher() {
            // A cancelled Timer cannot schedule again, so each qualifying edit cancels the
            // previous one and creates a fresh one, leaving at most one pending search.
            private Timer timer = new Timer();
            private final long DELAY = 500; // milliseconds
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(final Editable s) {
                // Cancelling first drops any search still waiting, so typing "abc" then "abcd"
                // within 500 ms sends only "abcd". With one or two characters nothing is
                // rescheduled, so short input sends no search.
                timer.cancel();
                if (s.length() >= 3) {
                    timer = new Timer();
                    timer.schedule(
                            new TimerTask() {
                                @Override
                                public void run() {
                                    // This runs on the timer's background thread, so the request
                                    // is posted to the UI thread. The case-insensitive check means
                                    // retyping "abc" as "ABC" sends no new request.
                                    if (!lastSearchedValue.equalsIgnoreCase(s.toString())) {
                                        lastSearchedValue = s.toString();
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                getHosts(lastSearchedValue);
                                            }
                                        });
                                    }
                                }
                            },
                            DELAY
                    );
                }
                else if (s.length() == 0) {
                    // Emptying the field reloads with an empty query at once, without the delay,
                    // but only if the last query sent was not already empty.
                    if (!lastSearchedValue.equalsIgnoreCase("")) {
                        lastSearchedValue = "";
                        getHosts(lastSearchedValue);
                    }
                }
            }
        });
        searchBackImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // lastSearchedValue is reset before the text is cleared, so the afterTextChanged
                // call caused by clear() finds it already empty and sends no second request.
                if (!lastSearchedValue.equalsIgnoreCase("")) {
                    lastSearchedValue = "";
                    getHosts(lastSearchedValue);
                }
                searchEditText.getText().clear();
                searchEditText.setVisibility(View.GONE);
                searchEditText.setEnabled(false);
                searchBackImageView.setVisibility(View.GONE);
            }
        });

    }
    /**
     * Shows the spinner and asks for hosts of companyID in the active domain matching query. The
     * spinner is hidden on success and in each of the three failure callbacks.
     */
    private void getHosts(final String query) {
        progressBar.setVisibility(View.VISIBLE);
        final FooPetition petition = Petition.getHosts(mContext, DomainManager.getActiveDomainId(), companyID, query)
                .setPetitionListener(new PetitionListener(this) {
                    @Override
                    public void onSuccessful(Object o, boolean h) {
                        HostRequestHandler hostRequestHandler = (HostRequestHandler) o;
                        // Drops replies to older queries. If the user searched "abc" and then
                        // "abcd", a late "abc" reply no longer equals lastSearchedValue and is
                        // ignored, though the spinner still hides.
                        if (lastSearchedValue.equals(query)) {
                            hosts.clear();
                            hosts.addAll(hostRequestHandler.getHosts());
                            selectHostAdapter.notifyDataSetChanged();
                        }
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onConnectionNotAvailable(Inquiry<String> inquiry) {
                        super.onConnectionNotAvailable(inquiry);
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFailed() {
                        super.onFailed();
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onRequestError(Inquiry<String> inquiry) {
                        super.onRequestError(inquiry);
                        progressBar.setVisibility(View.GONE);
                    }
                });
        petition.setSilent(true);
        petition.run();
    }

    @Override
    protected ToolbarConfig toolbarConfig() {
        return new ToolbarConfig("Select a host", RayToolbar.Type.SUB, true);
    }

    @Override
    public int getContentView(Bundle state) {
        return R.layout.fragment_select_host;
    }

    @Override
    public void onClick(HostItem host) {
        Intent i = new Intent();
        i.putExtra("hostItem", host);
        setResult(RESULT_OK, i);
        finish();
    }
}
