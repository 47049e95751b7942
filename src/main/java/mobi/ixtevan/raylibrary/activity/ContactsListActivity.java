/*
 * Lists the user's contacts from ContactsStore and lets the user search them and open a chat.
 * postGUI loads the contacts, builds the adapter only when the list is non-empty, then wires row
 * taps to ChatActivity and a debounced search that drives the adapter's filter. The back arrow in
 * the search bar clears the query and restores the full list, and lastSearchedValue is kept
 * between search events so that a repeated query is skipped.
 */
package mobi.ixtevan.raylibrary.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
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

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.activity.contacts.ContactsStore;
import mobi.ixtevan.raylibrary.adapter.ContactsAdapter;
import mobi.ixtevan.raylibrary.base.RayBaseActivity;
import mobi.ixtevan.raylibrary.object.chat.User;
import mobi.ixtevan.raylibrary.section.chats.ChatActivity;
import mobi.ixtevan.raylibrary.utils.RecyclerItemClickListener;
import mobi.ixtevan.raylibrary.utils.S;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.ui.FFEditText;

public class ContactsListActivity extends RayBaseActivity {

    /**
     * Null when no contacts were loaded; the search handler checks for this before filtering.
     */
    private ContactsAdapter adapter;
    private RecyclerView contactsRecyclerView;
    private ArrayList<User> contacts = new ArrayList<>();
    private LinearLayoutManager mLayoutManager;
    private TextView label;
    /**
     * Starts empty, so the initial empty text emitted when the search subscription starts matches
     * it and triggers no filtering.
     */
    private String lastSearchedValue = "";

    public FFEditText searchtext;

    private ImageView searchBackImageView;

    @Override
    protected ToolbarConfig toolbarConfig() {
        return null;
    }

    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.fragment_contacts_list;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void preGUI(Bundle savedInstanceState) {
        super.preGUI(savedInstanceState);
    }

    @Override
    public void GUI(Bundle savedInstanceState) {
        super.GUI(savedInstanceState);

        // Keeps the soft keyboard hidden when the screen opens, even though a search field is
        // present.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        contactsRecyclerView = (RecyclerView) findViewById(R.id.contactsList);
        searchtext = (FFEditText) findViewById(R.id.searchText);
        searchBackImageView = (ImageView) findViewById(R.id.imageView_search_back);

        label = (TextView) findViewById(R.id.textView_label);
    }

    @Override
    public void postGUI(Bundle savedInstanceState) {
        super.postGUI(savedInstanceState);

        ContactsStore contactsStore = new ContactsStore();
        // createContactList must run after contacts is loaded, because it chooses between the list
        // and the empty label from this list.
        contacts = contactsStore.getContacts();
        createContactList();

        contactsRecyclerView.addOnItemTouchListener(
                new RecyclerItemClickListener(mContext, contactsRecyclerView, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        Intent intent = new Intent(mContext, ChatActivity.class);
                        // Row data is read through the adapter rather than from contacts, so the
                        // adapter resolves the tapped position; a contact without a user id gets a
                        // toast instead of a chat.
                        String userId = adapter.getItem(position).getUserid();
                        if (userId != null) {
                            intent.putExtra("participant", userId);
                            intent.putExtra("nickname", adapter.getItem(position).getNickname());
                            intent.putExtra("domain_id", adapter.getItem(position).getDomainId());
                            intent.putExtra("avatarurl", adapter.getItem(position).getAvatarurl());
                            mContext.startActivity(intent);
                        } else {
                            Toast.makeText(mContext, R.string.contacts__cannot_chat, Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onLongItemClick(View view, int position) {
                    }
                })
        );

        RxTextView.textChangeEvents(searchtext)
                .map(new Function<TextViewTextChangeEvent, String>() {
                    @Override
                    public String apply(TextViewTextChangeEvent event) {
                        return event.getText().toString().trim();
                    }
                })
                .debounce(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(final String value) {
                        // The comparison ignores case, so changing "Ann" to "ann" does not filter
                        // again; an empty value restores the full list and hides the back arrow.
                        if (adapter != null && !value.equalsIgnoreCase(lastSearchedValue)) {
                            lastSearchedValue = value;
                            if (!value.isEmpty()) {
                                searchBackImageView.setVisibility(View.VISIBLE);
                                adapter.getFilter().filter(value);
                            } else {
                                searchBackImageView.setVisibility(View.GONE);
                                adapter.getFilter().filter("");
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

        searchBackImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text also fires a change event, which arrives after the debounce as
                // an empty value and is handled by the search observer like a manual clear.
                searchBackImageView.setVisibility(View.GONE);
                adapter.getFilter().filter("");
                searchtext.getText().clear();
                S.hideKeyboard(ContactsListActivity.this);
            }
        });
    }

    private void createContactList() {
        if (!contacts.isEmpty()) {
            label.setVisibility(View.GONE);
            // The adapter is created only here, once the list is known to be non-empty; otherwise
            // the empty label is shown and neither an adapter nor a layout manager is set.
            adapter = new ContactsAdapter(mContext, contacts, false, null);
            mLayoutManager = new LinearLayoutManager(mContext);
            contactsRecyclerView.setLayoutManager(mLayoutManager);
            contactsRecyclerView.setAdapter(adapter);
        } else {
            label.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the contacts list object itself, not a copy.
     */
    public ArrayList<User> getUsers() {
        return contacts;
    }

    @Override
    public String getGANAme() {
        return "Contacts List View";
    }
}
