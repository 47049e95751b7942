/*
 * Shows the stored contact list with a search box that filters it. Tapping a contact opens that
 * contact's profile. GUI binds the views and registers the broadcast receiver; postGUI then fills
 * the list, creates the adapter and wires up search, so GUI must run first. When a
 * data-sync-completed callback arrives, the same contacts list is refilled from the store and the
 * adapter is refreshed or created. The adapter is null whenever the list was empty at creation, so
 * every filter call checks for it first.
 */
package mobi.ixtevan.raylibrary.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jakewharton.rxbinding3.widget.RxTextView;
import com.jakewharton.rxbinding3.widget.TextViewTextChangeEvent;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import mobi.ixtevan.raylibrary.App;
import mobi.ixtevan.raylibrary.Domain.DomainManager;
import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.activity.RayProfileActivity;
import mobi.ixtevan.raylibrary.activity.contacts.ContactsStore;
import mobi.ixtevan.raylibrary.adapter.ContactsAdapter;
import mobi.ixtevan.raylibrary.base.MainFragment;
import mobi.ixtevan.raylibrary.object.Domain;
import mobi.ixtevan.raylibrary.object.Feature;
import mobi.ixtevan.raylibrary.object.chat.User;
import mobi.ixtevan.raylibrary.utils.RecyclerItemClickListener;
import mobi.ixtevan.raylibrary.utils.S;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.raylibrary.utils.logs.LogDisplayer;
import mobi.ixtevan.raylibrary.view.RayToolbar;
import mobi.ixtevan.ui.FFEditText;

public class AllContactsFragment extends MainFragment {

    private static final String TAG = AllContactsFragment.class.getSimpleName();

    private ProgressBar progressBar;
    private FFEditText searchEditText;
    private ImageView searchBackImageView;
    private RecyclerView contactsRecyclerView;


    /**
     * This same list instance is passed to the adapter; updateContacts clears and refills it in
     * place instead of replacing it.
     */
    private ArrayList<User> contacts = new ArrayList<>();
    private ContactsAdapter adapter;
    private LinearLayoutManager mLayoutManager;
    private TextView label;
    /**
     * Holds the last search text that was applied, so the same text (ignoring case) is not
     * filtered twice.
     */
    private String lastSearchedValue = "";


    @Override
    public void GUI(Bundle savedInstanceState) {
        super.GUI(savedInstanceState);

        // Paired with unregisterBroadcastReceiver in onDestroy.
        registerBroadcastReceiver();

        // Only the workplace app name reads the gradient flag; other apps keep the default.
        if (App.appName.equals("RAY FOR WORKPLACES")) {

            shouldMakeGradient = App.isGradient;
        }

        progressBar = (ProgressBar) findViewById(R.id.progressBar_contacts);
        label = (TextView) findViewById(R.id.textView_label);
        searchEditText = (FFEditText) findViewById(R.id.editText_search);
        searchBackImageView = (ImageView) findViewById(R.id.imageView_search_back);
        contactsRecyclerView = (RecyclerView) findViewById(R.id.recyclerView_contacts);
    }

    @Override
    public void postGUI(Bundle savedInstanceState) {
        super.postGUI(savedInstanceState);

        if (App.appName.equals("RAY FOR WORKPLACES")) {
            if (App.isGradient) {

                toolbar.setGradientLayout();
                toolbar.setSeparatorVisibility(View.GONE);
            }
        }


        Domain activeDomain = DomainManager.getActiveDomain();
        // The toolbar's right button shows the active domain's small image.
        toolbar.setRightButton(activeDomain.getImgSmURL());

        toolbar.setExtraButton(R.drawable.search, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchEditText.setVisibility(View.VISIBLE);
                searchBackImageView.setVisibility(View.VISIBLE);
                S.showSoftKeyboard(getActivity(), searchEditText);
            }
        });

        ContactsStore contactsStore = new ContactsStore();
        // The list is loaded once here; later changes arrive only through
        // onActiveDomainDataSyncCompleted.
        contacts.addAll(contactsStore.getContacts());


        createAdapter();

        contactsRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(mContext, contactsRecyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {


                // Contacts without a uid cannot be opened, so a toast is shown instead of starting
                // the profile screen.
                if (adapter.getItem(position).getUid() != null) {
                    Intent intent = new Intent(mContext, RayProfileActivity.class);
                    intent.putExtra("user", adapter.getItem(position));
                    mContext.startActivity(intent);
                } else {
                    Toast.makeText(mContext, R.string.contacts__cannot_chat_with_this_user, Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void onLongItemClick(View view, int position) {

            }
        }));
        setUpSearchView();
    }


    /**
     * Search text is trimmed and debounced for 500 ms, so typing "ann" quickly yields a single
     * "ann". Debounce emits on a background scheduler, which is why observeOn moves the result to
     * the main thread before any view is touched.
     */
    protected void setUpSearchView() {
        RxTextView.textChangeEvents(searchEditText)
                .map(new Function<TextViewTextChangeEvent, String>() {
                    @Override
                    public String apply(TextViewTextChangeEvent textViewTextChangeEvent) {
                        return textViewTextChangeEvent.getText().toString().trim();

                    }
                })
                .debounce(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(String charSequence) {

                        // Skips values equal to the last search ignoring case; "Ann" after "ann"
                        // does nothing. The starting value of "" also skips the initial empty
                        // emission.
                        if (!charSequence.equalsIgnoreCase(lastSearchedValue)) {
                            lastSearchedValue = charSequence;
                            // Non-empty text shows the back button and filters; empty text hides
                            // the button and resets the filter with "".
                            if (!charSequence.isEmpty()) {
                                searchBackImageView.setVisibility(View.VISIBLE);
                                if (adapter != null) {
                                    adapter.getFilter().filter(charSequence);
                                }
                            } else {
                                searchBackImageView.setVisibility(View.GONE);
                                if (adapter != null) {
                                    adapter.getFilter().filter("");
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });

        // Resets the filter at once. Clearing the field also sends "" through the debounced path
        // after 500 ms, which updates lastSearchedValue.
        searchBackImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchBackImageView.setVisibility(View.GONE);
                if (adapter != null) {
                    adapter.getFilter().filter("");
                }
                searchEditText.getText().clear();
                S.hideKeyboard(getActivity());
            }
        });
    }


    /**
     * Builds the adapter only when there are contacts; otherwise it shows the empty label and
     * leaves adapter null.
     */
    private void createAdapter() {

        LogDisplayer.getInstance().displayLogMessage(TAG, "createAdapter");

        if (!contacts.isEmpty()) {

            label.setVisibility(View.GONE);
            adapter = new ContactsAdapter(mContext, contacts, false, null);
            mLayoutManager = new LinearLayoutManager(mContext);
            contactsRecyclerView.setLayoutManager(mLayoutManager);
            contactsRecyclerView.setAdapter(adapter);
        } else {

            label.setVisibility(View.VISIBLE);
        }

    }


    @Override
    protected ToolbarConfig toolbarConfig() {

        // The workplace app titles the screen with the colleagues string; other apps use the
        // display name of the "all_contacts" feature.
        if (App.appName.equals("RAY FOR WORKPLACES")) {

            return new ToolbarConfig(getString(R.string.colleagues), RayToolbar.Type.SUB, false);
        } else {

            return new ToolbarConfig(Feature.getDisplayNameByName("all_contacts"), RayToolbar.Type.SUB, true);
        }
    }


    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.fragment_all_contacts;
    }


    /**
     * Refills the shared list from the store, then either notifies the existing adapter or builds
     * one if the list was empty before.
     */
    private void updateContacts() {

        contacts.clear();
        ContactsStore contactsStore = new ContactsStore();
        contacts.addAll(contactsStore.getContacts());

        LogDisplayer.getInstance().displayLogMessage(TAG, "updateContacts" + " size: " + contacts.size());

        if (adapter != null) {

            LogDisplayer.getInstance().displayLogMessage(TAG, "adapter not null");
            adapter.notifyDataSetChanged();
        } else {

            createAdapter();
        }

        stopProgressBar();
    }


    @Override
    protected void onActiveDomainDataSyncError() {

        LogDisplayer.getInstance().displayLogMessage(TAG, "broadcast received DOMAIN_DATA_SYNC_ERROR");
    }

    @Override
    protected void onActiveDomainDataSyncCompleted() {

        LogDisplayer.getInstance().displayLogMessage(TAG, "broadcast received DOMAIN_DATA_SYNC_COMPLETED");
        // Shown here and hidden by stopProgressBar at the end of updateContacts.
        progressBar.setVisibility(View.VISIBLE);


        updateContacts();
    }


    private void stopProgressBar() {

        LogDisplayer.getInstance().displayLogMessage(TAG, "stopProgressBar");

        // The 600 ms delay keeps the spinner visible briefly even when the update finishes at
        // once.
        progressBar.postDelayed(new Runnable() {
            @Override
            public void run() {

                progressBar.setVisibility(View.GONE);

            }
        }, 600);
    }

    @Override
    public void onDestroy() {
        LogDisplayer.getInstance().displayLogMessage(TAG, "onDestroy");
        // Unregistered before super.onDestroy so no sync callback reaches the fragment after it is
        // destroyed.
        unregisterBroadcastReceiver();
        super.onDestroy();

    }

    @Override
    public String getGANAme() {
        return "All Contacts";
    }
}
