/*
 * Lists corporate contacts for the active domain in a paged RecyclerView with a toolbar search
 * box. Pages come from Petition.getCorporateContacts. When the user scrolls to the bottom and the
 * last response reported more data, the next page is requested using the query remembered from
 * page 1, and its results are appended. A page-1 search with non-empty text replaces the list,
 * while the close button clears the list itself before reloading unfiltered. Tapping a contact
 * opens CorporateContactActivity, which can return a tag name that is then searched like a typed
 * query.
 */
package mobi.ixtevan.raylibrary.fragment;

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

import mobi.ixtevan.raylibrary.Domain.DomainManager;
import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.activity.CorporateContactActivity;
import mobi.ixtevan.raylibrary.adapter.CorporateContactsAdapter;
import mobi.ixtevan.raylibrary.base.PetitionListener;
import mobi.ixtevan.raylibrary.base.RayBaseFragment;
import mobi.ixtevan.raylibrary.comm.Petition;
import mobi.ixtevan.raylibrary.comm.handlers.CorporateContactsHandler;
import mobi.ixtevan.raylibrary.object.CorporateContact;
import mobi.ixtevan.raylibrary.object.Feature;
import mobi.ixtevan.raylibrary.utils.S;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.raylibrary.view.RayToolbar;
import mobi.ixtevan.ui.FFEditText;

public class CorporateContactsFragment extends RayBaseFragment {

    private ArrayList<CorporateContact> corporateContacts = new ArrayList<>();
    private RecyclerView contactsRecyclerView;
    private CorporateContactsAdapter corporateContactsAdapter;

    private FFEditText searchEditText;
    private ImageView searchBackImageView;
    private String lastSearchedValue = "";
    /**
     * Query used by the current page sequence. It is set when a page-1 response arrives, so
     * loadMoreContacts keeps filtering by the same text.
     */
    private String currentSearchValue = "";

    /**
     * Copied from each response. It is false until the first page arrives and while a next page is
     * in flight, which keeps the scroll listener from requesting that page again.
     */
    private boolean hasMore;
    private int lastPage = 1;
    /**
     * One-based number of the latest page requested or loaded.
     */
    private int currentPage = 1;

    @Override
    public void preGUI(Bundle savedInstanceState) {
        super.preGUI(savedInstanceState);
    }

    @Override
    public void GUI(Bundle savedInstanceState) {
        super.GUI(savedInstanceState);
        searchEditText = (FFEditText) findViewById(R.id.editText_search);
        searchBackImageView = (ImageView) findViewById(R.id.imageView_search_back);
        contactsRecyclerView = (RecyclerView) findViewById(R.id.recyclerView_contacts);

        searchEditText = (FFEditText) findViewById(R.id.editText_search);
        searchBackImageView = (ImageView) findViewById(R.id.imageView_search_back);

        toolbar.setExtraButton( R.drawable.search , new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEditText.setVisibility(View.VISIBLE);
                searchBackImageView.setVisibility(View.VISIBLE);
                S.showSoftKeyboard(getActivity(), searchEditText);
            }
        });
    }

    @Override
    public void postGUI(Bundle savedInstanceState) {
        super.postGUI(savedInstanceState);
        // The adapter and scroll listener must exist before the first request, because
        // onSuccessful calls notifyDataSetChanged on the adapter.
        setRecyclerView();
        getCorporateContacts("",currentPage);


        toolbar.setExtraButton( R.drawable.search , new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEditText.setVisibility(View.VISIBLE);
                searchBackImageView.setVisibility(View.VISIBLE);
                S.showSoftKeyboard(getActivity(), searchEditText);
            }
        });

        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int keyCode, KeyEvent event) {
                S.hideKeyboard(getActivity());
                // There are two ways to submit. One is a hardware key event whose action is not
                // ACTION_DOWN, meaning the key release. The other is the IME search action. Both
                // require the text to differ from lastSearchedValue, and both search from page 1.
                // Returning false keeps the default editor behaviour.
                if (!searchEditText.getText().toString().equals(lastSearchedValue) && event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
                    getCorporateContacts(searchEditText.getText().toString(),1);
                } else if (!searchEditText.getText().toString().equals(lastSearchedValue) && keyCode == EditorInfo.IME_ACTION_SEARCH) {
                    getCorporateContacts(searchEditText.getText().toString(),1);
                }
                return false;
            }
        });
        searchBackImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The list is cleared here because onSuccessful clears it only for page 1 with a
                // non-empty query. Without this, the unfiltered page 1 would be appended after the
                // search results.
                corporateContacts.clear();
                currentPage=1;
                getCorporateContacts("",currentPage);

                searchEditText.getText().clear();
                searchEditText.setVisibility(View.GONE);
                searchBackImageView.setVisibility(View.GONE);
                S.hideKeyboard(getActivity());
            }
        });
    }

    private void setRecyclerView() {
        final LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        corporateContactsAdapter = new CorporateContactsAdapter(this, mContext, corporateContacts);
        contactsRecyclerView.setLayoutManager(layoutManager);
        contactsRecyclerView.setAdapter(corporateContactsAdapter);
        contactsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int pastVisibleItems = layoutManager.findFirstVisibleItemPosition();

                // Loads only at the bottom edge, where canScrollVertically(1) is false, and only
                // when the server reported more. Example: with 20 items, 8 laid out and first
                // visible position 12, the sum 8 + 12 = 20 is at least 20, so the next page loads.
                // findFirstVisibleItemPosition gives -1 when nothing is laid out, and the second
                // check excludes that case.
                if (!recyclerView.canScrollVertically(1) && hasMore) {

                    if ((visibleItemCount + pastVisibleItems) >= totalItemCount && pastVisibleItems >= 0) {
                        loadMoreContacts();
                    }
                }
            }
        });
    }

    private void loadMoreContacts() {

        // Cleared before the request so that further scroll callbacks during the load do nothing.
        // The response sets it again.
        hasMore = false;
        lastPage = currentPage;
        currentPage ++;

        getCorporateContacts(currentSearchValue,currentPage);
    }

    private void getCorporateContacts( final String searchValue, final int page) {
        Petition.getCorporateContacts(mContext, DomainManager.getActiveDomainId(), searchValue, page).setPetitionListener(new PetitionListener(getActivity()) {
            @Override
            public void onSuccessful(Object object, boolean fromCache) {
                CorporateContactsHandler handler = (CorporateContactsHandler) object;
                hasMore = handler.hasMore;

                // Only a first page defines the active query, and later pages reuse it.
                if (page == 1) {
                    currentSearchValue = searchValue;
                }

                // An unfiltered page 1 does not clear the list, so callers that reload without a
                // query must clear it first.
                if ( page == 1 && !searchValue.equals("") ) {
                    corporateContacts.clear();
                    currentPage =1;
                }

                // Appends the page at the end. For page 2 after 20 items, the new entries start at
                // index 20.
                corporateContacts.addAll(corporateContacts.size(),handler.getCorporateContacts());
                corporateContactsAdapter.notifyDataSetChanged();
            }
        }).run();
    }

    @Override
    protected ToolbarConfig toolbarConfig() {
        return new ToolbarConfig(Feature.getDisplayNameByName("directory"), RayToolbar.Type.SUB, true);
    }

    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.fragment_all_contacts;
    }

    /**
     * Called from CorporateContactsAdapter, which is given this fragment. Passes the contact's
     * full name, image, emails, phones and tags as extras. Request code 1987 identifies the result
     * in onActivityResult.
     */
    public void showCorporateContactsItem(CorporateContact corporateContact) {
        Intent intent = new Intent(mContext, CorporateContactActivity.class);
        intent.putExtra("CORPORATE_NAME", corporateContact.getFirstName()+" "+corporateContact.getLastName());
        intent.putExtra("CORPORATE_IMAGE", corporateContact.getImageUrl());
        intent.putExtra("CORPORATE_EMAILS", corporateContact.getEmails());
        intent.putExtra("CORPORATE_PHONES", corporateContact.getPhones());
        intent.putExtra("CORPORATE_TAGS", corporateContact.getTags());
        startActivityForResult(intent, 1987);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // -1 is Activity.RESULT_OK. A returned tag name is searched from page 1, and because it is
        // non-empty the response replaces the list.
        if (requestCode == 1987 && resultCode == -1 && data.hasExtra("CORPORATE_TAG_NAME")) {

           getCorporateContacts(data.getStringExtra("CORPORATE_TAG_NAME"),1);
        }
    }
}
