/*
 * Lets the user pick a contact from a searchable list and passes that choice on to the task screen
 * that opened it. preGUI reads the optional "task", "title", "addInfo" and "dueDate" extras. GUI
 * binds the list and search field. postGUI loads the contacts, builds the adapter and then wires
 * the search pipeline. A tap on a contact routes by context: an existing task goes to
 * EditTaskActivity with the assignee set inside the task, while a bare title goes to
 * CreateAssignedTaskActivity with the assignee ids. The activity then finishes in either case.
 */
package mobi.ixtevan.raylibrary.activity.tasks;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.jakewharton.rxbinding3.widget.RxTextView;
import com.jakewharton.rxbinding3.widget.TextViewTextChangeEvent;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import mobi.ixtevan.raylibrary.Domain.DomainManager;
import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.activity.contacts.ContactsStore;
import mobi.ixtevan.raylibrary.adapter.CorporateContactsFilterAdapter;
import mobi.ixtevan.raylibrary.base.RayBaseActivity;
import mobi.ixtevan.raylibrary.object.Domain;
import mobi.ixtevan.raylibrary.object.Task;
import mobi.ixtevan.raylibrary.object.TaskUser;
import mobi.ixtevan.raylibrary.object.chat.User;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.raylibrary.view.RayToolbar;
import mobi.ixtevan.ui.FFEditText;

public class AddAssigneeActivity extends RayBaseActivity {

    private CorporateContactsFilterAdapter adapter;
    /**
     * assigneeID comes from User.getUid and assigneeJID from User.getUserid of the tapped contact;
     * only the title route sends them as separate extras.
     */
    private String assigneeID, assigneeJID, title, addInfo;
    private ListView list;
    private FFEditText searchtext;
    private TextInputLayout textInputLayout;
    private Domain domain;
    /**
     * Starts empty and is replaced in postGUI by the ContactsStore list before the adapter is
     * built.
     */
    private ArrayList<User> contacts = new ArrayList<>();
    private Task task;
    /**
     * Boxed so that null means the caller sent no date; a value is forwarded only when it is
     * non-null and not 0.
     */
    private Long dueDate;

    @Override
    public void preGUI(@Nullable Bundle savedInstanceState) {
        super.preGUI(savedInstanceState);
        if (getIntent().hasExtra("task"))
            task = (Task) getIntent().getSerializableExtra("task");
        if (getIntent().hasExtra("title"))
            title = getIntent().getStringExtra("title");
        if (getIntent().hasExtra("addInfo")) {
            addInfo = getIntent().getStringExtra("addInfo");
        }
        if (getIntent().hasExtra("dueDate")) {
            // The 0 fallback is treated downstream like a missing date, because forwarding skips
            // 0L.
            dueDate = getIntent().getLongExtra("dueDate", 0);
        }
    }

    @Override
    public void GUI(@Nullable Bundle savedInstanceState) {
        super.GUI(savedInstanceState);
        list = findViewById(R.id.contactsList);


        textInputLayout = findViewById(R.id.text_input_layout);

        textInputLayout.setHintEnabled(true);
        textInputLayout.setHint(getString(R.string.add_assignee));
        searchtext = findViewById(R.id.search_text);
        searchtext.setHint(getString(R.string.add_assignee));
    }

    @Override
    public void postGUI(@Nullable Bundle savedInstanceState) {
        super.postGUI(savedInstanceState);

        domain = DomainManager.getActiveDomain();

        ContactsStore contactsStore = new ContactsStore();
        contacts = contactsStore.getContacts();

        // Order matters: the adapter must exist before addSearchListener, because every search
        // emission calls adapter.getFilter().
        setContactsRecyclerView();
        addSearchListener();

    }

    private void setContactsRecyclerView() {

        adapter = new CorporateContactsFilterAdapter(contacts, mContext, false);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                User user = adapter.getItem(position);
                assigneeID = user.getUid();
                assigneeJID = user.getUserid();
                list.setVisibility(View.GONE);
                searchtext.setText("");
                // An existing task wins over a title. If neither extra was passed, nothing is
                // started, but the activity still finishes below.
                if (null != task) {

                    Intent intent = new Intent(mContext, EditTaskActivity.class);
                    // The received task object is mutated and sent back whole, so EditTaskActivity
                    // gets the assignee inside the task rather than as separate ids.
                    task.setAssignee(new TaskUser(user));
                    intent.putExtra("task", task);
                    if (dueDate != null && !dueDate.equals(0L))
                        intent.putExtra("dueDate", dueDate);
                    if (addInfo != null)
                        intent.putExtra("addInfo", addInfo);
                    intent.putExtra("changedTask", true);
                    // FLAG_ACTIVITY_CLEAR_TOP reuses an instance of the target already on the back
                    // stack and removes the activities above it, instead of stacking a second
                    // copy.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else if (title != null) {

                    Intent intent = new Intent(mContext, CreateAssignedTaskActivity.class);
                    intent.putExtra("assigneeID", assigneeID);
                    intent.putExtra("assigneeJID", assigneeJID);
                    intent.putExtra("title", title);
                    if (dueDate != null && !dueDate.equals(0L))
                        intent.putExtra("dueDate", dueDate);
                    if (addInfo != null)
                        intent.putExtra("addInfo", addInfo);
                    intent.putExtra("changedTask", true);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                // Runs on every tap, including when neither branch started anything.
                finish();

            }
        });
    }

    private void addSearchListener() {
        // Text changes are trimmed and then debounced by 500 ms, so typing "ann" quickly yields
        // one "ann" emission 500 ms after the last key. They are delivered on the main thread
        // because the filter result and list visibility touch views. RxBinding also emits the
        // current text on subscribe, so the initial empty value shows the full list.
        RxTextView.textChangeEvents(searchtext)
                .map(new Function<TextViewTextChangeEvent, String>() {

                    @Override
                    public String apply(TextViewTextChangeEvent textViewTextChangeEvent) {
                        // Trimming turns a whitespace-only query into "", which takes the
                        // show-everything branch.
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
                    public void onNext(String s) {
                        if (!s.isEmpty() && s.length() > 0) {
                            // Filtering is asynchronous. Showing the list 10 ms later via a
                            // main-thread Handler lets the filter publish before the list becomes
                            // visible.
                            adapter.getFilter().filter(s);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    list.setVisibility(View.VISIBLE);
                                }
                            }, 10);
                        } else {
                            // An empty query resets the adapter to all contacts.
                            adapter.getFilter().filter("");
                            list.setVisibility(View.VISIBLE);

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
        return new ToolbarConfig(getString(R.string.add_assignee), RayToolbar.Type.SUB, true);
    }

    @Override
    public @LayoutRes
    int getContentView(@Nullable Bundle savedInstanceState) {
        // Reuses the group participants layout, which supplies contactsList, text_input_layout and
        // search_text.
        return R.layout.activity_group_participants;
    }
}
