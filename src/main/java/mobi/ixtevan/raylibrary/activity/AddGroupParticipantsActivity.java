/*
 * Lets the user pick chat contacts either to create a new group or to return one chosen contact to
 * the caller. Intent extras read in preGUI carry the group's name, path and thumbnail link and
 * choose the mode, and postGUI loads the contacts and wires the lists. Search text filters a
 * results list; tapping a result moves that user into the invited list and records their user id,
 * while removing an invited user reverses both steps. In group mode a Create toolbar action builds
 * the group in the background and opens its chat; in single mode a confirmed tap finishes with the
 * picked id and nickname as the result. Only one of the two lists is visible at a time, switched
 * by whether the trimmed search text is empty.
 */
package mobi.ixtevan.raylibrary.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jakewharton.rxbinding3.widget.RxTextView;
import com.jakewharton.rxbinding3.widget.TextViewTextChangeEvent;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

import java.util.ArrayList;

import mobi.ixtevan.raylibrary.Domain.DomainManager;
import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.activity.contacts.ContactsStore;
import mobi.ixtevan.raylibrary.adapter.CorporateContactsFilterAdapter;
import mobi.ixtevan.raylibrary.adapter.CorporateContactsInvitedAdapter;
import mobi.ixtevan.raylibrary.base.DardashaActivity;
import mobi.ixtevan.raylibrary.object.Domain;
import mobi.ixtevan.raylibrary.object.chat.Group;
import mobi.ixtevan.raylibrary.object.chat.User;
import mobi.ixtevan.raylibrary.section.chats.ChatActivity;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.raylibrary.view.RayToolbar;
import mobi.ixtevan.raylibrary.xmpp.management.RayChatHandler;
import mobi.ixtevan.ui.FFEditText;

public class AddGroupParticipantsActivity extends DardashaActivity {

    private String name;
    private String thumblink;
    private String path;
    /**
     * Set by the background create task and holds null if createGroup returned no group.
     */
    private Group newGroup;
    /**
     * From the "addSingleParticipant" extra, false when absent; true turns taps into a single
     * confirmed pick and leaves out the Create action.
     */
    private boolean addSingleParticipant;
    private FFEditText searchtext;
    private ListView list;
    private ListView listinvited;
    private Domain domain;
    private CorporateContactsFilterAdapter adapter;
    private CorporateContactsInvitedAdapter adapterinvited;
    /**
     * List handed to the filter adapter, replaced in postGUI by the ContactsStore result.
     */
    private ArrayList<User> contacts = new ArrayList<>();
    /**
     * User ids of invited contacts in the order they were tapped, passed as they are to
     * createGroup.
     */
    private ArrayList<String> participantsJIDs;


    @Override
    public void preGUI(Bundle savedInstanceState) {
        super.preGUI(savedInstanceState);
        name = getIntent().getStringExtra("name");
        thumblink = getIntent().getStringExtra("thumblink");
        path = getIntent().getStringExtra("path");
        addSingleParticipant = getIntent().getBooleanExtra("addSingleParticipant",false);
    }

    @Override
    public void GUI(Bundle savedInstanceState) {
        super.GUI(savedInstanceState);
        list =  findViewById(R.id.contactsList);
        listinvited =  findViewById(R.id.contactsinvited);
        searchtext = findViewById(R.id.search_text);

    }

    @Override
    public void postGUI(Bundle savedInstanceState) {
        super.postGUI(savedInstanceState);
        // The results list starts hidden; the search listener shows it once non-blank text is
        // typed.
        list.setVisibility(View.GONE);
        participantsJIDs = new ArrayList<>();
        domain = DomainManager.getActiveDomain();
        contacts = (new ContactsStore()).getContacts();
        // The removal listener registered here uses adapter, which is only assigned by the next
        // call, so no removal may be triggered before setContactsRecyclerView runs.
        setInvitedRecyclerView();
        setContactsRecyclerView();
        addSearchListener();
        checkIfSingleParticipant();


    }

    private void setContactsRecyclerView() {

        adapter = new CorporateContactsFilterAdapter(contacts, mContext, false);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                // Group mode moves the tapped contact from results to invited, e.g. tapping Sam
                // adds Sam's user id to participantsJIDs, puts Sam in the invited adapter and
                // drops Sam from the results.
                if (!addSingleParticipant){
                    User pressedContact = adapter.getItem(position);
                    Log.d("dev", "pressedContact:" + pressedContact.getNickname());
                    participantsJIDs.add(pressedContact.getUserid());
                    adapterinvited.addItem((pressedContact));
                    adapterinvited.notifyDataSetChanged();
                    adapter.removeItem(pressedContact);
                    list.setVisibility(View.GONE);
                    // Reattaching the adapter rebuilds the invited list's views before it is shown
                    // again.
                    listinvited.setAdapter(adapterinvited);
                    listinvited.setVisibility(View.VISIBLE);
                    // Clearing the search fires the search listener with empty text, which resets
                    // the filter and keeps the invited list in view.
                    searchtext.setText("");
                }else {
                    AlertDialog.Builder builder;
                    // Lollipop and later use the device default light alert theme; older versions
                    // fall back to the default dialog style.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        builder = new AlertDialog.Builder(mContext, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
                    } else {
                        builder = new AlertDialog.Builder(mContext);
                    }
                    builder.setMessage(getString(R.string.are_you_sure_you_want_to_add_v1, adapter.getItem(position).getNickname()))
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // The caller receives the chosen contact's user id and
                                    // nickname under these keys with RESULT_OK, read again from
                                    // the adapter at the tapped position.
                                    Intent intent=new Intent();
                                    intent.putExtra("newParticipantId",adapter.getItem(position).getUserid());
                                    intent.putExtra("newParticipantName",adapter.getItem(position).getNickname());
                                    setResult(RESULT_OK,intent);
                                    finish();
                                }
                            })
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // do nothing
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert);

                    AlertDialog alert = builder.create();
                    // Requested before show(), as window features have to be set before the
                    // dialog's content is created.
                    alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    alert.show();
                }
            }
        });

    }


    private void setInvitedRecyclerView() {
        // Reuses an existing adapter so invited users are kept on a repeat call; the first call
        // starts from an empty list.
        if (adapterinvited==null)
        adapterinvited = new CorporateContactsInvitedAdapter(new ArrayList<User>(), mContext, false);
        listinvited.setAdapter(adapterinvited);
        adapterinvited.setOnUserRemovedListener(new CorporateContactsInvitedAdapter.OnUserRemovedListener() {
            @Override
            public void onUserRemoved(User user) {
                // ArrayList.remove(Object) drops only the first matching id, and the user goes
                // back into the search results so they can be picked again.
                participantsJIDs.remove(user.getUserid());
                adapter.addItem(user);
            }

        });

    }

    private void checkIfSingleParticipant() {
        // In single-participant mode no Create action is installed, so taps in the results list
        // return a pick instead of building a group.
        if (!addSingleParticipant){
            toolbar.setRightText(getString(R.string.create), false, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Runs on THREAD_POOL_EXECUTOR so it does not wait behind other AsyncTasks on
                    // the default serial executor.
                    new AsyncTask() {
                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            // The loader covers the screen while createGroup runs; onPostExecute
                            // hides it whether or not a group came back.
                            showLoader();
                        }

                        @Override
                        protected Object doInBackground(Object[] params) {
                            // Sends the stored name, path, thumbnail link, active domain id and
                            // every collected user id; an empty participantsJIDs is passed
                            // unchanged when no one was invited.
                            newGroup = RayChatHandler.getInstance().createGroup(name, path, thumblink, domain.getId(), participantsJIDs);
                            // On null nothing is opened, and the user stays here with the invited
                            // list intact and can press Create again.
                            if (newGroup != null) {
                                Intent intent = new Intent(mContext, ChatActivity.class);
                                intent.putExtra("participant", newGroup.getNodeID());
                                intent.putExtra("domain_id", newGroup.getDomainID());
                                intent.putExtra("nickname", newGroup.getTitle());
                                intent.putExtra("avatarurl", newGroup.getImgAvatarSm());
                                startActivity(intent);
                                finish();
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Object o) {
                            super.onPostExecute(o);
                            hideLoader();
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                }
            });}
    }


    private void addSearchListener() {
        // Each text change emits the trimmed text, observed on the main thread because the
        // handlers change filters and view visibility.
        RxTextView.textChangeEvents(searchtext)
                .map(new Function<TextViewTextChangeEvent, String>() {
                    @Override
                    public String apply(TextViewTextChangeEvent input) {
                        // Trimming makes whitespace-only input count as empty, e.g. "  " shows the
                        // invited list rather than filtering.
                        return input.getText().toString().trim();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                      @Override
                        public void onSubscribe(Disposable d) {

                          }

                           @Override
                           public void onNext(String searchingText) {
                               // Non-blank text filters the contact adapter and swaps the results
                               // list in for the invited list.
                               if (!searchingText.isEmpty() && searchingText.length() > 0) {
                                    adapter.getFilter().filter(searchingText);
                                   list.setVisibility(View.VISIBLE);
                                   listinvited.setVisibility(View.GONE);
                                } else {
                                     // Empty text resets the filter and brings the invited list
                                     // back into view.
                                     contacts.clear();
                                     adapter.getFilter().filter("");
                                     list.setVisibility(View.GONE);
                                     listinvited.setVisibility(View.VISIBLE);

                                }

                           }

                               @Override
                               public void onError(Throwable e) {

                                   }

                               @Override
                                public void onComplete() {

                                   }
                 });
    }

    @Override
    protected ToolbarConfig toolbarConfig() {
        return new ToolbarConfig(getString(R.string.add_participants), RayToolbar.Type.SUB,true);
    }

    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.activity_group_participants;
    }
}
