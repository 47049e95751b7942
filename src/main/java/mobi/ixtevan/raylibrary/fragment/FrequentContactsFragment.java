/*
 * Shows phone numbers split into two tabs, services and emergency, each with its own list and
 * NumbersAdapter. A single RecyclerView shows them, and its adapter is swapped whenever a tab is
 * selected. GUI sets up the search UI, creates both adapters, starts a cached load through
 * getNumbers and draws the tabs with services selected. Typing filters the attached adapter
 * through its Filter on every change instead of sending requests. activeIndex, kept current by the
 * tab listener, lets the load callback decide whether the visible tab's empty-state label can be
 * hidden.
 */
package mobi.ixtevan.raylibrary.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import mobi.ixtevan.http.FooPetition;
import mobi.ixtevan.raylibrary.Domain.DomainManager;
import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.adapter.NumbersAdapter;
import mobi.ixtevan.raylibrary.base.PetitionListener;
import mobi.ixtevan.raylibrary.base.RayBaseFragment;
import mobi.ixtevan.raylibrary.comm.Petition;
import mobi.ixtevan.raylibrary.comm.handlers.NumbersHandler;
import mobi.ixtevan.raylibrary.object.Feature;
import mobi.ixtevan.raylibrary.object.Number;
import mobi.ixtevan.raylibrary.utils.OnTabClickListener;
import mobi.ixtevan.raylibrary.utils.RayTabs;
import mobi.ixtevan.raylibrary.utils.S;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.raylibrary.view.RayToolbar;
import mobi.ixtevan.ui.FFEditText;

public class FrequentContactsFragment extends RayBaseFragment {
    /**
     * Tab indexes that match the order of titles drawn in setTabs, so Services is 0 and Emergency
     * is 1.
     */
    private static final int SERVICES_PAGE = 0;
    private static final int EMERGENCY_PAGE = 1;

    private ArrayList<Number> services = new ArrayList<>();
    private ArrayList<Number> emergency = new ArrayList<>();

    private RecyclerView numbersRecyclerView;
    private NumbersAdapter servicesAdapter;
    private NumbersAdapter emergencyAdapter;

    private TextView labelTextView;
    private RayTabs tabsView;
    /**
     * Selected tab index, starting at services to match the initial selectTab call.
     */
    private int activeIndex = SERVICES_PAGE;

    private FFEditText searchEditText;
    private ImageView searchBackImageView;
    private String lastSearchedValue = "";
    private LinearLayoutManager layoutManager;

    public FrequentContactsFragment() {
        // Required empty public constructor
    }

    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.fragment_frequent_contacts;
    }

    @Override
    public void GUI(Bundle savedInstanceState) {
        super.GUI(savedInstanceState);

        numbersRecyclerView = (RecyclerView) findViewById(R.id.listView_numbers);
        labelTextView = (TextView) findViewById(R.id.textView_label);
        searchEditText = (FFEditText) findViewById(R.id.editText_search);
        searchBackImageView = (ImageView) findViewById(R.id.imageView_search_back);

        toolbar.setExtraButton(R.drawable.search, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                searchEditText.setVisibility(View.VISIBLE);
                searchBackImageView.setVisibility(View.VISIBLE);

                S.showSoftKeyboard(getActivity(), searchEditText);
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters whichever adapter is attached at that moment, so typing narrows only the
                // visible tab's list.
                NumbersAdapter adapter = (NumbersAdapter) numbersRecyclerView.getAdapter();
                adapter.getFilter().filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Clearing the text below fires onTextChanged with an empty string, which resets the
        // attached adapter's filter.
        searchBackImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                lastSearchedValue.equals("");

                searchEditText.getText().clear();

                //hiding the search field and the back button
                searchEditText.setVisibility(View.GONE);
                searchBackImageView.setVisibility(View.GONE);

                S.hideKeyboard(getActivity());
            }
        });

        layoutManager = new LinearLayoutManager(mContext);
        numbersRecyclerView.setLayoutManager(layoutManager);

        // Both adapters are created up front, so switching tabs only swaps them; neither is
        // attached until a tab is selected.
        servicesAdapter = new NumbersAdapter(mContext, services);
        emergencyAdapter = new NumbersAdapter(mContext, emergency);

        //setting the tab view
        tabsView = (RayTabs) findViewById(R.id.tabs);

        // The load starts before the tabs are drawn; selectTab then attaches servicesAdapter, and
        // a response arriving afterwards refreshes it through the notify calls.
        getNumbers();

        setTabs();
        tabsView.selectTab(SERVICES_PAGE);

        toolbar.setRightButton(DomainManager.getActiveDomain().getImgSmURL());
    }

    private void getNumbers() {
        FooPetition petition = Petition.getNumbers(mContext).setPetitionListener(new PetitionListener(getActivity()) {
            @Override
            public void onSuccessful(Object resHandler, boolean isCache) {
                Log.i("numbers", "successful");
                NumbersHandler res = (NumbersHandler) resHandler;
                // Results go into the lists the adapters read directly, then both adapters are
                // notified so either tab shows them.
                services.addAll(res.getServices());
                emergency.addAll(res.getEmergency());
                servicesAdapter.notifyDataSetChanged();
                emergencyAdapter.notifyDataSetChanged();

                // Hides the label only when the visible tab received numbers; with activeIndex 1
                // and an empty emergency list, the label stays as the tab listener left it.
                if ((activeIndex == EMERGENCY_PAGE && emergency.size() > 0) ||
                        (activeIndex == SERVICES_PAGE && services.size() > 0))
                    labelTextView.setVisibility(View.GONE);
            }
        });
        // Caching options are set on the request before it is run.
        petition.setShouldCache(true, true);
        petition.run();
    }

    private void setTabs() {
        ArrayList<String> tabsTitles = new ArrayList<>();
        tabsTitles.add("Services");
        tabsTitles.add("Emergency");
        // Titles are drawn in index order, which SERVICES_PAGE and EMERGENCY_PAGE rely on.
        tabsView.drawTabs(tabsTitles);
        tabsView.setOnTabClickListener(new OnTabClickListener() {
            @Override
            public void onTabClicked(int tab) {

                if (tab == SERVICES_PAGE) {
                    numbersRecyclerView.setAdapter(servicesAdapter);
                } else if (tab == EMERGENCY_PAGE) {
                    numbersRecyclerView.setAdapter(emergencyAdapter);
                }
                // After the swap the label follows the newly attached list; switching to an
                // emergency tab with zero numbers shows it.
                if (numbersRecyclerView.getAdapter().getItemCount() == 0)
                    labelTextView.setVisibility(View.VISIBLE);
                else
                    labelTextView.setVisibility(View.GONE);

                // Updated after the swap, so the load callback checks the tab now on screen.
                activeIndex = tab;

            }
        });
    }

    @Override
    public String getGANAme() {
        return "Phone Numbers";
    }

    @Override
    protected ToolbarConfig toolbarConfig() {
        String title = Feature.getDisplayNameByName("frequent_contacts");
        boolean isClipped = true;
        return new ToolbarConfig(title, RayToolbar.Type.SUB, isClipped);
    }
}
