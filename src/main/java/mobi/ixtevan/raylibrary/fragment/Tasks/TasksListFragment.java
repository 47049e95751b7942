/*
 * Shows either the user's to-do tasks or the tasks they assigned (chosen by the "isTodo" argument)
 * in three lists: recent, due within a day or overdue, and future. preGUI reads the fragment
 * arguments and takes the TasksManager from the host TasksActivity, GUI binds the views, and
 * postGUI creates the adapters, wires the submit button and swipe refresh, then loads the cached
 * tasks. Work done offline is queued: new tasks get negative ids in the unsubmitted list, and
 * edits go to per-category lists kept in prefs. refreshTasks sends both queues once the network is
 * available. Server results reach updateLayout, which merges them with the prefs caches and
 * re-sorts the sections.
 */
package mobi.ixtevan.raylibrary.fragment.Tasks;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import mobi.ixtevan.raylibrary.Domain.DomainManager;
import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.activity.contacts.ContactsStore;
import mobi.ixtevan.raylibrary.activity.tasks.CreateAssignedTaskActivity;
import mobi.ixtevan.raylibrary.activity.tasks.TasksActivity;
import mobi.ixtevan.raylibrary.activity.tasks.TasksManager;
import mobi.ixtevan.raylibrary.adapter.TasksAdapter;
import mobi.ixtevan.raylibrary.base.RayBaseFragment;
import mobi.ixtevan.raylibrary.object.Task;
import mobi.ixtevan.raylibrary.object.chat.User;
import mobi.ixtevan.raylibrary.utils.S;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.ui.FFEditText;
import mobi.ixtevan.ui.FFTextView;

public class TasksListFragment extends RayBaseFragment {

    public FFEditText addTask;
    public TextView dayHeader;
    public TextView recentHeader;
    public TextView futureHeader;
    public ImageButton submitNewTaskButton;
    public RecyclerView dayTasksRecyclerView;
    public RecyclerView recentTasksRecyclerView;
    public RecyclerView futureTasksRecyclerView;
    public RelativeLayout layoutAddTask;
    /**
     * Selects the category: true means to-do tasks and the to-do caches, false means assigned
     * tasks and the assigned caches.
     */
    private boolean isTodo;
    /**
     * Taken from the arguments. Removed from tasks and from the matching prefs cache in
     * setUpTasksLayoutWithoutAPI, then set to null so it is removed only once.
     */
    private Task canceledTask;
    private Task assignTask;
    /**
     * Taken from the arguments and consumed once in postGUI, where it goes either into the
     * unsubmitted list or into an uneditted queue.
     */
    private Task offlineEditTask;
    private FFTextView labelTextView;
    private ScrollView scrollView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayoutManager dayLayoutManager;
    private LinearLayoutManager recentLayoutManager;
    private LinearLayoutManager pastLayoutManager;
    private TasksAdapter dayTasksAdapter;
    private TasksAdapter recentTasksAdapter;
    private TasksAdapter futureTasksAdapter;
    /**
     * Created once in setTasksAdapter and handed to the adapters. Later code clears and refills
     * these same instances and notifies the adapters, so these lists must not be replaced.
     */
    private ArrayList<Task> dayTasks, recentTasks, futureTasks;
    /**
     * Tasks created while offline, identified by negative ids. It comes from TasksManager and can
     * be swapped out by updateUnsubmitted.
     */
    private ArrayList<Task> unsubmittedTasks;
    /**
     * Field initializers run when the fragment is constructed, so both edit queues are read from
     * prefs before preGUI runs.
     */
    private ArrayList<Task> unedittedTodoTasks = S.prefs.getUnedittedTodoTasks();
    private ArrayList<Task> unedittedAssignedTasks = S.prefs.getUnedittedAssignedTasks();
    private TasksManager tasksManager;

    /**
     * Tasks of the current category keyed by task id. This is the set that
     * sortTasksBasedOnCreatedDate splits into sections.
     */
    private HashMap<Integer, Task> tasks = new HashMap<>();

    /**
     * Both values are in seconds (86400 and 18000), to match the seconds-based times produced by
     * currentTimeMillis() / 1000.
     */
    private static final int TWENTY_FOUR_HOURS = 60 * 60 * 24;
    private static final int FIVE_HOURS = 5 * 60 * 60;

    @Override
    public void preGUI(Bundle bundle) {
        super.preGUI(bundle);

        // Each argument read is guarded separately against a missing arguments bundle.
        if (getArguments() != null)
            isTodo = getArguments().getBoolean("isTodo");
        if (getArguments() != null)
            tasks = (HashMap<Integer, Task>) getArguments().getSerializable("tasks");
        if (getArguments() != null)
            assignTask = (Task) getArguments().getSerializable("assignedTask");
        if (getArguments() != null)
            offlineEditTask = (Task) getArguments().getSerializable("offlineEditTask");
        if (getArguments() != null)
            canceledTask = (Task) getArguments().getSerializable("canceledTask");
        // The fragment must be hosted by a TasksActivity, or this cast throws ClassCastException.
        tasksManager = ((TasksActivity) getActivity()).getTasksManager();
        unsubmittedTasks = tasksManager.getUnsubmittedTasks();
    }

    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.activity_tasks_list_fragment;
    }

    @Override
    protected ToolbarConfig toolbarConfig() {
        return null;
    }

    @Override
    public void GUI(Bundle savedInstanceState) {
        super.GUI(savedInstanceState);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_task_layout);

        // The distance is in pixels; the user has to drag this far before onRefresh fires.
        swipeRefreshLayout.setDistanceToTriggerSync(500);

        recentHeader = (TextView) findViewById(R.id.header1);
        dayHeader = (TextView) findViewById(R.id.header2);
        futureHeader = (TextView) findViewById(R.id.header3);
        scrollView = (ScrollView) findViewById(R.id.scrollView_tasks);
        labelTextView = (FFTextView) findViewById(R.id.textView_label);
        recentTasksRecyclerView = (RecyclerView) findViewById(R.id.taskListRecent);
        dayTasksRecyclerView = (RecyclerView) findViewById(R.id.taskListDay);
        futureTasksRecyclerView = (RecyclerView) findViewById(R.id.taskListPast);
        // With nested scrolling off, the enclosing ScrollView scrolls all three lists together.
        recentTasksRecyclerView.setNestedScrollingEnabled(false);
        dayTasksRecyclerView.setNestedScrollingEnabled(false);
        futureTasksRecyclerView.setNestedScrollingEnabled(false);

        layoutAddTask = (RelativeLayout) findViewById(R.id.layout_add_task);
        addTask = (FFEditText) findViewById(R.id.taskEdit);
        addTask.addTextChangedListener(textWatcher);

        // Each RecyclerView gets its own LayoutManager, because one LayoutManager can be attached
        // to only one RecyclerView.
        dayLayoutManager = new LinearLayoutManager(mContext);
        recentLayoutManager = new LinearLayoutManager(mContext);
        pastLayoutManager = new LinearLayoutManager(mContext);

        submitNewTaskButton = (ImageButton) findViewById(R.id.submit_Task);
    }

    @Override
    public void postGUI(Bundle savedInstanceState) {
        super.postGUI(savedInstanceState);

        addTask.setHint((isTodo) ? getString(R.string.add_a_task) : getString(R.string.assign_a_task));
        submitNewTaskButton.setImageDrawable(tasksManager.getTintedDrawable((isTodo) ? R.drawable.todo_task : R.drawable.assign_task, R.color.color_9b9b9b));
        // This has to run before anything that touches dayTasks, recentTasks or futureTasks,
        // because those lists are created here.
        setTasksAdapter();
        checkReceivedLayout();
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefreshLayout.setRefreshing(true);
                // Passes 0 instead of the stored last-updated time, so a manual pull asks
                // TasksManager for tasks starting from time zero.
                refreshTasks(new Long(0));
            }
        });

        if (offlineEditTask != null) {

            // A negative id means the task never reached the server, so the queued copy in
            // unsubmittedTasks is replaced. Otherwise the edit is queued in the category's
            // uneditted list and persisted, to be sent by refreshTasks.
            if (offlineEditTask.getId() < 0) {
                updateUnsubmittedTaskList();
                offlineEditTask = null;
            } else {
                if (isTodo) {
                    unedittedTodoTasks.add(offlineEditTask);
                    S.prefs.setUnedittedTodoTasks(unedittedTodoTasks);
                } else {
                    unedittedAssignedTasks.add(offlineEditTask);
                    S.prefs.setUnedittedAssignedTasks(unedittedAssignedTasks);
                }
                offlineEditTask = null;
            }
        }

        swipeRefreshLayout.setRefreshing(false);

        // Runs last, after the offline edit has been queued, so the cache reload below overlays
        // that edit and can flush it.
        setupTasksLayout();
    }

    private void checkReceivedLayout() {

        submitNewTaskButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled for the whole click handler and re-enabled at its end.
                submitNewTaskButton.setClickable(false);
                if (addTask.getText() != null && !addTask.getText().toString().equals("")) {
                    if (addTask.getText() != null && !addTask.getText().toString().equals("")) {

                        if (isTodo) {
                            String inputText = addTask.getText().toString();
                            S.hideKeyboard(getActivity());
                            addTask.setText("");
                            ContactsStore store = new ContactsStore();
                            String userId = S.prefs.getUserID(mContext);
                            User user = store.getContactByJID(userId);

                            Task task = new Task(DomainManager.getActiveDomainId(),
                                    inputText,
                                    null,
                                    null,
                                    user,
                                    null,
                                    (System.currentTimeMillis() / 1000));
                            addTask(task);
                        } else {
                            // Assigned tasks are not built here. The typed text goes to
                            // CreateAssignedTaskActivity as the "title" extra.
                            createAssignedTask(addTask.getText().toString());
                        }
                    }
                }
                submitNewTaskButton.setClickable(true);
            }
        });

    }

    /**
     * An entry whose id equals offlineEditTask's id is removed and offlineEditTask is appended at
     * the end instead. The updated list is then saved through TasksManager for the current
     * category.
     */
    private void updateUnsubmittedTaskList() {
        for (int i = 0; i < unsubmittedTasks.size(); i++) {
            if (unsubmittedTasks.get(i).getId().equals(offlineEditTask.getId())) {
                unsubmittedTasks.remove(i);
                unsubmittedTasks.add(offlineEditTask);
            }
        }
        tasksManager.saveUnsubmittedTasks(unsubmittedTasks, isTodo);
    }

    /**
     * Overlays the queued edits of the current category onto tasks by id, so an edited copy
     * replaces the server copy. It then rebuilds the sections, adds the unsubmitted tasks, updates
     * the empty label and asks for changes since the stored time.
     */
    private void refreshTasksFromCache() {

        if (isTodo) {
            if (unedittedTodoTasks.size() != 0) {
                for (int i = 0; i < unedittedTodoTasks.size(); i++) {
                    tasks.put(unedittedTodoTasks.get(i).getId(), unedittedTodoTasks.get(i));
                }
            }
        } else if (unedittedAssignedTasks.size() != 0) {
            for (int i = 0; i < unedittedAssignedTasks.size(); i++) {
                tasks.put(unedittedAssignedTasks.get(i).getId(), unedittedAssignedTasks.get(i));
            }
        }

        sortTasksBasedOnCreatedDate(tasks);
        // This runs after the sort because the sort clears recentTasks. Done earlier, the
        // unsubmitted rows would be wiped out.
        if (unsubmittedTasks.size() != 0)
            addUnsubmittedTasksOffline();
        if (tasks.size() > 0) {
            labelTextView.setVisibility(View.GONE);
        } else {
            labelTextView.setVisibility(View.VISIBLE);
            labelTextView.setText(R.string.no_tasks);
        }

        refreshTasks(S.prefs.getTaskLastUpdatedTime());

    }

    /**
     * checkBoolean picks the prefs cache that the canceled task is removed from: true for to-do,
     * false for assigned.
     */
    private void setUpTasksLayoutWithoutAPI(boolean checkBoolean) {
        swipeRefreshLayout.setEnabled(true);

        scrollView.fullScroll(ScrollView.FOCUS_UP);

        if (canceledTask != null) {

            tasks.remove(canceledTask.getId());

            canceledTask = null;

            if (checkBoolean)
                S.prefs.saveToDoTasks(tasks);
            else
                S.prefs.saveAssignedTasks(tasks);

        }

        refreshTasksFromCache();

        S.hideKeyboard(getActivity());

    }

    /**
     * Only unsubmitted tasks of the current category are shown: no assignee means to-do, an
     * assignee means assigned. Each one is inserted at index 0, so the last queued task ends up at
     * the top. The emptiness check happens before any insert.
     */
    private void addUnsubmittedTasksOffline() {

        if (recentTasks.isEmpty()) {
            recentHeader.setVisibility(View.VISIBLE);
            recentTasksRecyclerView.setVisibility(View.VISIBLE);
        }

        for (int i = 0; i < unsubmittedTasks.size(); i++) {
            if (isTodo) {
                if (unsubmittedTasks.get(i).getAssignee() == null)
                    recentTasks.add(0, unsubmittedTasks.get(i));
            } else {
                if (unsubmittedTasks.get(i).getAssignee() != null)
                    recentTasks.add(0, unsubmittedTasks.get(i));
            }
        }
        recentTasksAdapter.notifyDataSetChanged();
    }

    private void setupTasksLayout() {
        // The cache reload comes first because it clears and refills recentTasks. assignTask added
        // after it stays at the top of the recent list.
        setUpTasksLayoutWithoutAPI(isTodo);
        if (!isTodo) {

            if (assignTask != null) {
                addTask(assignTask);
                assignTask = null;
            }

        }
    }

    private void createAssignedTask(String text) {
        Intent intent = new Intent(mContext, CreateAssignedTaskActivity.class);
        intent.putExtra("title", text);
        mContext.startActivity(intent);
    }

    /* Submits the task when online, otherwise queues it as unsubmitted */
    private void addTask(Task task) {
        // Gives the task a temporary negative id based on the queue length. For example, with two
        // tasks already queued the new id is -3. The id is set online too, so the row shows it
        // until the next reload.
        task.setId((unsubmittedTasks.size() + 1) * -1);
        if (tasksManager.isNetworkAvailable()) {
            // Only the assignee's id is sent. A task without an assignee sends null.
            Integer assignee = null;
            if (task.getAssignee() != null)
                assignee = task.getAssignee().getId();
            tasksManager.addTask(task.getTitle(), task.getDueDate(), assignee,
                    task.getDescription());
            addRecentlyAddedTask(task);
        } else {
            unsubmittedTasks.add(task);
            S.prefs.setUnsubmittedTasks(unsubmittedTasks);
            // The element read back here is the task that was just appended.
            addRecentlyAddedTask(unsubmittedTasks.get(unsubmittedTasks.size() - 1));
        }
    }

    /**
     * Inserts at the top and notifies only that position rather than the whole list. The header
     * and list are made visible when the list was empty before the insert.
     */
    private void addRecentlyAddedTask(Task task) {
        if (recentTasks.isEmpty()) {
            recentHeader.setVisibility(View.VISIBLE);
            recentTasksRecyclerView.setVisibility(View.VISIBLE);
        }
        recentTasks.add(0, task);
        recentTasksAdapter.notifyItemInserted(0);
    }

    /**
     * When offline, this only stops the refresh spinner. When online with nothing queued, it
     * fetches changes since taskLastUpdatedTime. Otherwise it sends the unsubmitted tasks first
     * and then the edits. After each hand-off the local queue is emptied and persisted empty, so
     * the same items are not sent again on the next refresh.
     */
    private void refreshTasks(Long taskLastUpdatedTime) {
        if (tasksManager.isNetworkAvailable()) {
            if (unsubmittedTasks.size() == 0 && unedittedTodoTasks.size() == 0 && unedittedAssignedTasks.size() == 0) {
                tasksManager.getAllTasks(taskLastUpdatedTime);
                swipeRefreshLayout.setRefreshing(false);
            } else {
                // True when either edit queue is non-empty. This is passed to
                // addAllUnsubmittedTasks together with the update time.
                boolean checkInput = (unedittedTodoTasks.size() != 0 || unedittedAssignedTasks.size() != 0);
                if (unsubmittedTasks.size() != 0) {
                    tasksManager.addAllUnsubmittedTasks(unsubmittedTasks, checkInput, taskLastUpdatedTime);
                    unsubmittedTasks.clear();
                    tasksManager.setUnsubmittedTasks(unsubmittedTasks);
                }
                if (unedittedTodoTasks.size() != 0 || unedittedAssignedTasks.size() != 0) {
                    tasksManager.editAllUnedittedTasks(unedittedTodoTasks, unedittedAssignedTasks, taskLastUpdatedTime);
                    unedittedTodoTasks.clear();
                    unedittedAssignedTasks.clear();
                    S.prefs.setUnedittedAssignedTasks(unedittedAssignedTasks);
                    S.prefs.setUnedittedTodoTasks(unedittedTodoTasks);
                }
                swipeRefreshLayout.setRefreshing(false);
            }
        } else
            swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Rebuilds tasks from the server maps and both prefs caches. A null server map is treated as
     * empty, so that category is built from its cache alone.
     */
    private void setTasks(HashMap<Integer, Task> tasksTodo, HashMap<Integer, Task> tasksAssigned) {
        tasks.clear();

        HashMap<Integer, Task> cachedToDoTasks = new HashMap<>();
        HashMap<Integer, Task> cachedAssignedTasks = new HashMap<>();

        cachedAssignedTasks.putAll(S.prefs.getAssignedTasks());
        cachedToDoTasks.putAll(S.prefs.getToDoTasks());

        if (tasksTodo == null) {
            tasksTodo = new HashMap<>();
        }
        if (tasksAssigned == null) {
            tasksAssigned = new HashMap<>();
        }

        tasks.putAll(getCompleteTaskList(cachedToDoTasks, cachedAssignedTasks, tasksTodo, tasksAssigned, isTodo));
        sortTasksBasedOnCreatedDate(tasks);

        if (tasks.size() > 0) {
            labelTextView.setVisibility(View.GONE);
        } else {
            labelTextView.setVisibility(View.VISIBLE);
            labelTextView.setText(R.string.no_tasks);
        }
    }

    /**
     * Merges server tasks into cachedTasks by id and returns that same, mutated map. A deleted
     * task is removed if cached and skipped otherwise. A task that is both canceled and archived
     * is removed. Any other task, canceled or not, is put, replacing the cached copy. For example,
     * cached id 7 arriving with isDeleted=1 is removed, while uncached id 9 with isCanceled=1 and
     * isArchived=0 is added.
     */
    private HashMap<Integer, Task> minimeGetComeplteTaskList(HashMap<Integer, Task> cachedTasks, HashMap<Integer, Task> tasksTodo) {

        for (Integer key : tasksTodo.keySet()) {
            if (cachedTasks.keySet().contains(key)) {
                if (tasksTodo.get(key).getIsDeleted() != null && tasksTodo.get(key).getIsDeleted() != 0) {
                    cachedTasks.remove(key);
                    continue;
                } else if (tasksTodo.get(key).getIsCanceled() != null && tasksTodo.get(key).getIsCanceled() != 0) {
                    if (tasksTodo.get(key).getIsArchived() != null && tasksTodo.get(key).getIsArchived() != 0) {
                        cachedTasks.remove(key);
                        continue;
                    } else {
                        cachedTasks.put(key, tasksTodo.get(key));
                        continue;
                    }
                } else {
                    cachedTasks.put(key, tasksTodo.get(key));
                    continue;
                }
            } else {
                if (tasksTodo.get(key).getIsDeleted() != null && tasksTodo.get(key).getIsDeleted() != 0) {
                } else if (tasksTodo.get(key).getIsCanceled() != null && tasksTodo.get(key).getIsCanceled() != 0) {
                    if (tasksTodo.get(key).getIsArchived() != null && tasksTodo.get(key).getIsArchived() != 0) {
                        cachedTasks.remove(key);
                        continue;
                    } else {
                        cachedTasks.put(key, tasksTodo.get(key));
                        continue;
                    }
                } else {
                    cachedTasks.put(key, tasksTodo.get(key));
                    continue;
                }
            }
        }
        return cachedTasks;
    }

    /**
     * First prunes both caches in place. Negative keys (local-only tasks) are dropped, and any id
     * the server now reports in the other category is dropped too, so one id is not kept in both.
     * Each pruned cache is then merged with its server map, both results are saved to prefs, and
     * the one for the current category is returned.
     */
    private HashMap<Integer, Task> getCompleteTaskList(HashMap<Integer, Task> cachedToDoTasks, HashMap<Integer, Task> cachedAssignedTasks, HashMap<Integer, Task> tasksTodo, HashMap<Integer, Task> tasksAssigned, boolean isTodo) {
        HashMap<Integer, Task> tasksTodoNew = new HashMap<>();
        HashMap<Integer, Task> tasksAssignedNew = new HashMap<>();


        for (Iterator<Map.Entry<Integer, Task>> it = cachedToDoTasks.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<Integer, Task> key = it.next();
            if (key.getKey() >= 0) {

                if (tasksAssigned.keySet().contains(key.getKey())) {
                    it.remove();
                }

            } else {
                it.remove();
            }
        }

        for (Iterator<Map.Entry<Integer, Task>> it = cachedAssignedTasks.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<Integer, Task> key = it.next();
            if (key.getKey() >= 0) {

                if (tasksTodo.keySet().contains(key.getKey())) {
                    it.remove();
                }

            } else {
                it.remove();
            }
        }

        // When the server sent no tasks of this category, the pruned cache is kept unchanged.
        if (tasksTodo == null || tasksTodo.size() == 0) {
            tasksTodoNew.putAll(cachedToDoTasks);
        } else {
            tasksTodoNew.putAll(minimeGetComeplteTaskList(cachedToDoTasks, tasksTodo));
        }

        if (tasksAssigned == null || tasksAssigned.size() == 0) {
            tasksAssignedNew.putAll(cachedAssignedTasks);
        } else {
            tasksAssignedNew.putAll(minimeGetComeplteTaskList(cachedAssignedTasks, tasksAssigned));
        }

        S.prefs.saveToDoTasks(tasksTodoNew);
        S.prefs.saveAssignedTasks(tasksAssignedNew);
        if (isTodo)
            return tasksTodoNew;
        else
            return tasksAssignedNew;
    }

    /**
     * Times are in seconds. A task submitted within the last five hours goes to recent, whatever
     * its due date. Otherwise, a due date no later than 24 hours from now goes to the day list,
     * overdue included, and any other task goes to future. For example, with now=100000: submitted
     * at 90000 goes to recent; submitted at 50000 and due at 150000 goes to day (150000 <=
     * 186400); due at 200000 goes to future.
     */
    private void sortTasksBasedOnCreatedDate(HashMap<Integer, Task> tasks) {

        Long current = System.currentTimeMillis() / 1000;
        Long oneDayFromNow = current + (TWENTY_FOUR_HOURS);
        Long fiveHoursFromNow = current - FIVE_HOURS;

        // The lists are cleared in place because the adapters hold these exact instances.
        dayTasks.clear();
        recentTasks.clear();
        futureTasks.clear();

        for (Task task : tasks.values()) {
            if (task.getSubmitDate() >= fiveHoursFromNow) {
                recentTasks.add(task);
            } else if (task.getDueDate() != null) {
                if (task.getDueDate() <= current) {
                    dayTasks.add(task);
                } else if (task.getDueDate() <= oneDayFromNow && task.getDueDate() >= current) {
                    dayTasks.add(task);
                } else {
                    futureTasks.add(task);
                }
            } else {
                futureTasks.add(task);
            }
        }

        // Recent tasks are ordered newest-submitted first. The other two sections are ordered by
        // due date, as defaultTasksComparator defines.
        Collections.sort(recentTasks, recentTasksComparator);
        Collections.sort(dayTasks, defaultTasksComparator);
        Collections.sort(futureTasks, defaultTasksComparator);

        updateListViewVisibility(recentTasks, recentHeader, recentTasksRecyclerView, recentTasksAdapter);
        updateListViewVisibility(dayTasks, dayHeader, dayTasksRecyclerView, dayTasksAdapter);
        updateListViewVisibility(futureTasks, futureHeader, futureTasksRecyclerView, futureTasksAdapter);
    }

    /**
     * Hides the header and the list together when the section is empty. The adapter is always
     * fully refreshed, because its backing list may have been rebuilt.
     */
    private void updateListViewVisibility(ArrayList<Task> tasks, TextView header, RecyclerView list,
                                          TasksAdapter adapter) {
        int visibility = View.VISIBLE;
        if (tasks.isEmpty())
            visibility = View.GONE;
        header.setVisibility(visibility);
        list.setVisibility(visibility);
        adapter.notifyDataSetChanged();
    }


    /**
     * Each adapter receives the list instance it displays. Every visible change afterwards goes
     * through mutating that list and notifying the adapter.
     */
    private void setTasksAdapter() {
        dayTasks = new ArrayList<Task>();
        recentTasks = new ArrayList<Task>();
        futureTasks = new ArrayList<Task>();

        dayTasksRecyclerView.setLayoutManager(dayLayoutManager);
        dayTasksAdapter = new TasksAdapter(mContext, dayTasks, tasksManager);
        dayTasksRecyclerView.setAdapter(dayTasksAdapter);
        dayTasksRecyclerView.setVisibility(View.VISIBLE);

        recentTasksRecyclerView.setLayoutManager(recentLayoutManager);
        recentTasksAdapter = new TasksAdapter(mContext, recentTasks, tasksManager);
        recentTasksRecyclerView.setAdapter(recentTasksAdapter);
        recentTasksRecyclerView.setVisibility(View.VISIBLE);

        futureTasksRecyclerView.setLayoutManager(pastLayoutManager);
        futureTasksAdapter = new TasksAdapter(mContext, futureTasks, tasksManager);
        futureTasksRecyclerView.setAdapter(futureTasksAdapter);
        futureTasksRecyclerView.setVisibility(View.VISIBLE);

    }

    // Tints the submit button depending on whether the task field has text
    private TextWatcher textWatcher = new TextWatcher() {

        // TextWatcher calls onTextChanged before afterTextChanged, so any edit first tints the
        // button with the app color. If the text ends up empty, afterTextChanged then resets it to
        // grey.
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            if (!isTodo) {
                submitNewTaskButton.setImageDrawable(tasksManager.getTintedDrawable(R.drawable.assign_task, R.color.color_app));

            } else
                submitNewTaskButton.setImageDrawable(tasksManager.getTintedDrawable(R.drawable.todo_task, R.color.color_app));
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (addTask.getText().toString().equals("")) {
                if (!isTodo)
                    submitNewTaskButton.setImageDrawable(tasksManager.getTintedDrawable(R.drawable.assign_task, R.color.color_9b9b9b));
                else
                    submitNewTaskButton.setImageDrawable(tasksManager.getTintedDrawable(R.drawable.todo_task, R.color.color_9b9b9b));
            }
        }
    };

    /**
     * Tasks with a due date come before tasks without one, in ascending due date. Equal due dates,
     * and pairs with no due dates, are ordered by newer submit date first. For example, due 100
     * sorts before due 200, and two undated tasks submitted at 50 and 80 sort as 80 then 50.
     * getSubmitDate must be non-null on those paths.
     */
    Comparator<Task> defaultTasksComparator = new Comparator<Task>() {
        @Override
        public int compare(Task o1, Task o2) {
            if (o1.getDueDate() != null && o2.getDueDate() != null) {
                if (!o1.getDueDate().equals(o2.getDueDate())) {
                    return o1.getDueDate().compareTo(o2.getDueDate());
                }
                return o2.getSubmitDate().compareTo(o1.getSubmitDate());
            } else if (o1.getDueDate() != null) {
                return -1;
            } else if (o2.getDueDate() != null) {
                return 1;
            }
            return o2.getSubmitDate().compareTo(o1.getSubmitDate());
        }
    };

    /**
     * Newest submit date first. Every task compared here must have a non-null submit date.
     */
    Comparator<Task> recentTasksComparator = new Comparator<Task>() {
        @Override
        public int compare(Task o1, Task o2) {
            return o2.getSubmitDate().compareTo(o1.getSubmitDate());
        }
    };

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Stops the spinner and rebuilds the displayed tasks from the manager's current to-do and
     * assigned maps, merged with the prefs caches.
     */
    public void updateLayout() {
        swipeRefreshLayout.setRefreshing(false);
        setTasks(tasksManager.getTodoTasks(), tasksManager.getAssignedTasks());
    }

    public void addSingleTask(Task task) {
        // Requests changes since the stored last-updated time and flushes any queued offline work
        // along the way.
        refreshTasks(S.prefs.getTaskLastUpdatedTime());
    }

    public void updateUnsubmitted(ArrayList<Task> unsubmittedTasks) {
        // Replaces the list reference instead of copying into it. Later calls to addTask and
        // refreshTasks use this new list.
        this.unsubmittedTasks = unsubmittedTasks;
        refreshTasksFromCache();
    }

    public void updateUnedittedAssigned(ArrayList<Task> unedittedTasks) {
        // The contents are replaced in place, so the instance captured at construction is kept.
        // The reload then overlays these edits onto the displayed tasks.
        unedittedAssignedTasks.clear();
        unedittedAssignedTasks.addAll(unedittedTasks);
        if (isTodo) {
            S.prefs.getToDoTasks();
        } else {
            S.prefs.getAssignedTasks();
        }
        refreshTasksFromCache();
    }

    public void updateUnedittedTodo(ArrayList<Task> unedittedTasks) {
        unedittedTodoTasks.clear();
        // The contents are replaced in place, as for the assigned queue, before the cache reload
        // overlays them.
        unedittedTodoTasks.addAll(unedittedTasks);
        if (isTodo) {
            S.prefs.getToDoTasks();
        } else {
            S.prefs.getAssignedTasks();
        }
        refreshTasksFromCache();
    }

    /**
     * Sorts the given map straight into the three sections without changing the tasks field or the
     * caches. The next cache reload shows the full set again.
     */
    public void updateSearchTasks(HashMap<Integer, Task> tasks, boolean isTodo) {
        swipeRefreshLayout.setRefreshing(false);
        sortTasksBasedOnCreatedDate(tasks);
    }
}
