/*
 * Lets the user pick one company from a list passed in the starting intent and returns the choice
 * to the caller as an activity result. The full list shows at first, and a toolbar search button
 * reveals a search field. Submitting text rebuilds the adapter with only the companies whose
 * titles contain that text, ignoring case. The back arrow next to the field restores the full
 * list, then clears and hides the field. The submit and back handlers share lastSearchedValue, so
 * a search reruns only when the text has changed.
 */
package mobi.ixtevan.raylibrary.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import mobi.ixtevan.raylibrary.Domain.DomainManager;
import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.adapter.VisitCompanyAdapter;
import mobi.ixtevan.raylibrary.base.RayBaseActivity;
import mobi.ixtevan.raylibrary.object.Company;
import mobi.ixtevan.raylibrary.utils.S;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.raylibrary.view.RayToolbar;
import mobi.ixtevan.ui.FFEditText;
import mobi.ixtevan.ui.FFTextView;

public class VisitCompaniesActivity extends RayBaseActivity {


    /*
     * General
     */
    private List<Company> companies;
    private VisitCompanyAdapter companyAdapter;

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;

    private ImageView searchBackImageView;
    private FFEditText searchEditText;
    private FFTextView noResultsTextView;

    /**
     * Text of the last submitted search; it starts empty, which matches the initial unfiltered
     * list.
     */
    private String lastSearchedValue = "";

    @Override
    public void preGUI(Bundle savedInstanceState) {
        super.preGUI(savedInstanceState);
        // GUI hands this list straight to the adapter and getCompanies iterates it, so the
        // COMPANIES extra has to be present.
        companies = (ArrayList<Company>) getIntent().getSerializableExtra("COMPANIES");

    }

    @Override
    public void GUI(Bundle savedInstanceState) {
        super.GUI(savedInstanceState);

        noResultsTextView = (FFTextView) findViewById(R.id.no_results_found);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view_visit_company);
        layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        companyAdapter = new VisitCompanyAdapter(mContext, companies, this);
        recyclerView.setAdapter(companyAdapter);

        searchEditText = (FFEditText) findViewById(R.id.editText_search);
        searchBackImageView = (ImageView) findViewById(R.id.imageView_search_back);

        toolbar.setRightButton(DomainManager.getActiveDomain().getImgSmURL());

        searchEditText = (FFEditText) findViewById(R.id.editText_search);
        searchBackImageView = (ImageView) findViewById(R.id.imageView_search_back);

        // The search icon only reveals the field and its back arrow and opens the keyboard;
        // filtering happens on submit.
        toolbar.setExtraButton(R.drawable.search, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEditText.setVisibility(View.VISIBLE);
                searchBackImageView.setVisibility(View.VISIBLE);
                S.showSoftKeyboard(VisitCompaniesActivity.this, searchEditText);
            }
        });

        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                S.hideKeyboard(VisitCompaniesActivity.this);
                // A search runs only when the text differs from the last submitted value, and then
                // only on a key event other than key-down (such as the Enter key's release) or on
                // the keyboard's search action. Either way the text is then recorded as the last
                // search, and returning false lets the field's default handling go on.
                if (!searchEditText.getText().toString().equals(lastSearchedValue) && event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
                    getCompanies(searchEditText.getText().toString());
                } else if (!searchEditText.getText().toString().equals(lastSearchedValue) && actionId == EditorInfo.IME_ACTION_SEARCH) {
                    getCompanies(searchEditText.getText().toString());
                }
                lastSearchedValue = searchEditText.getText().toString();
                return false;
            }
        });

        searchBackImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloading is skipped when no search has narrowed the list; otherwise
                // getCompanies("") matches every title and brings back the full list.
                if (!lastSearchedValue.equals("")) {
                    getCompanies("");
                }
                lastSearchedValue = "";
                searchEditText.getText().clear();
                searchEditText.setVisibility(View.GONE);
                searchBackImageView.setVisibility(View.GONE);
                S.hideKeyboard(VisitCompaniesActivity.this);
            }
        });
    }

    @Override
    public void postGUI(Bundle savedInstanceState) {
        super.postGUI(savedInstanceState);
    }


    @Override
    protected ToolbarConfig toolbarConfig() {
        return new ToolbarConfig(getString(R.string.pick_a_company), RayToolbar.Type.SUB, true);
    }

    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.activity_visit_request_companies;
    }

    /**
     * Puts the chosen company's id, image and name in the result intent with RESULT_OK and closes,
     * returning control to the activity that started this one.
     */
    public void setCompany(String id, String name, String image) {
        Intent data = new Intent();
        data.putExtra("COMPANY_ID", id);
        data.putExtra("COMPANY_IMAGE", image);
        data.putExtra("COMPANY_NAME", name);
        setResult(RESULT_OK, data);
        finish();
    }


    public void getCompanies(String constraint) {
        List<Company> filteredCompanies = new ArrayList<>();
        for (int i = 0; i < companies.size(); i++) {
            // Case-insensitive substring test: a title "Blue Harbor" matches the constraint
            // "HARB", and an empty constraint matches every title.
            if (companies.get(i).getTitle().toLowerCase().contains(constraint.toLowerCase())) {
                filteredCompanies.add(companies.get(i));
            }
        }
        // The no-results text shows only when nothing matched. The list itself is replaced by a
        // fresh adapter over the matches rather than updated in place.
        if (filteredCompanies.size() == 0) {
            noResultsTextView.setVisibility(View.VISIBLE);
        } else {
            noResultsTextView.setVisibility(View.GONE);
        }
        companyAdapter = new VisitCompanyAdapter(mContext, filteredCompanies, this);
        recyclerView.setAdapter(companyAdapter);
    }
}
