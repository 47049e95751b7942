/*
 * Shows tasks in a two-page pager, with to-do tasks on page 0 and tasks assigned to others on page
 * 1, and adds a title search over the current page. preGUI reads the starting tab and optional
 * tasks from the launching intent. GUI binds the views and loads both task maps from stored
 * preferences. postGUI then creates the manager, wires the search controls and builds the pager,
 * in that order. Each fragment gets its map and any routed tasks as bundle arguments, and the
 * manager is asked to fetch tasks. Its delegate callbacks are forwarded to the fragment chosen by
 * selectedFragment, except updateUnsubmitted, which chooses by its own flag.
 */
package mobi.ixtevan.raylibrary.activity.tasks;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.ArrayList;
import java.util.HashMap;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.adapter.CategoriesViewPagerAdapter;
import mobi.ixtevan.raylibrary.base.RayBaseActivity;
import mobi.ixtevan.raylibrary.fragment.Tasks.TasksListFragment;
import mobi.ixtevan.raylibrary.object.Task;
import mobi.ixtevan.raylibrary.utils.S;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.raylibrary.view.RayToolbar;

public class TasksActivity extends RayBaseActivity implements TasksDelegate{

    private SmartTabLayout categoriesTabLayout;
    private ViewPager viewPager;
    /**
     * Starting page, taken from the "column" intent extra with a default of 0; only the value 1
     * opens the assigned page.
     */
    private int tabSelected;

    private TasksListFragment todoFragment;
    private TasksListFragment assignedFragment;
    private ArrayList<TasksListFragment> tasksListFragmentArrayList;

    private HashMap<Integer, Task> todoTasks;
    private HashMap<Integer, Task> assignedTasks;

    /**
     * Index of the page shown now, used to route manager callbacks: 0 means the to-do fragment and
     * any other value means the assigned fragment.
     */
    private int selectedFragment;

    private Task assignTask;
    private Task offlineEditTask;
    private Task canceledTask;

    /**
     * Runs as a field initializer, so it executes when the activity object is constructed, before
     * preGUI, and needs S.prefs to be usable by then.
     */
    private ArrayList<Task> unsubmittedTasks = S.prefs.getUnsubmittedTasks();

    private TasksManager tasksManager;

    private EditText searchEditText;
    private ImageView searchBackImageView;

    protected String lastSearchedValue = "";

    /**
     * One map reused for every search: it is cleared and refilled each time, so the manager always
     * receives this same instance.
     */
    private HashMap<Integer, Task> tasks = new HashMap<>();

    @Override
    public void preGUI(Bundle savedInstanceState) {
        super.preGUI(savedInstanceState);
        tabSelected = getIntent().getIntExtra("column", 0);
        if(getIntent().hasExtra("task")) {
            assignTask = (Task) getIntent().getSerializableExtra("task");
        }
        if(getIntent().hasExtra("offlineEditTask")) {
            offlineEditTask = (Task) getIntent().getSerializableExtra("offlineEditTask");
        }
        // Unlike the two extras above, this is read without a hasExtra check, so it is null when
        // the extra is absent and is still put into a bundle later.
        canceledTask = (Task) getIntent().getSerializableExtra("canceledTask");

    }

    public ArrayList<Task> getUnsubmittedTasks() {
        return unsubmittedTasks;
    }

    @Override
    public void GUI(Bundle savedInstanceState) {
        super.GUI(savedInstanceState);

        categoriesTabLayout = findViewById(R.id.tabLayout_categories);
        viewPager = findViewById(R.id.viewpager);

        toolbar.setSeparatorVisibility(View.GONE);

        searchEditText = findViewById(R.id.editText_search);
        searchBackImageView = findViewById(R.id.imageView_search_back);

            // Both maps must be loaded here, because postGUI hands them to the fragments as
            // arguments.
            todoTasks = S.prefs.getToDoTasks();
            assignedTasks = S.prefs.getAssignedTasks();
    }

    public TasksManager getTasksManager() {
        return tasksManager;
    }

    @Override
    public void postGUI(Bundle savedInstanceState) {
        super.postGUI(savedInstanceState);
        // The manager has to exist before setupViewPager, which sets this activity as its delegate
        // and starts the fetch.
        tasksManager = new TasksManager(this);

        tasksListFragmentArrayList = new ArrayList<>();
        setUpSearch();
        setupViewPager(viewPager);
        categoriesTabLayout.setViewPager(viewPager);
        categoriesTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                selectedFragment = position;

                // Clearing the text fires onTextChanged, which runs searchForTasks with an empty
                // query on the newly selected page; an empty string is contained in every title,
                // so every task on that page matches.
                searchEditText.getText().clear();;
                searchEditText.setVisibility(View.GONE);
                searchEditText.setEnabled(false);
                searchBackImageView.setVisibility(View.GONE);

                S.hideKeyboard(TasksActivity.this);
                // Only when the user moves to the assigned page and its stored map is empty is
                // that fragment told to redraw.
                if(position == 1) {
                    if(assignedTasks.isEmpty()) {
                        assignedFragment.updateLayout();
                    }
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    public void setupViewPager(ViewPager viewPager) {
        if (getSupportFragmentManager() != null) {
            CategoriesViewPagerAdapter adapter = new CategoriesViewPagerAdapter(getSupportFragmentManager());

            todoFragment = new TasksListFragment();
            Bundle toDoBundle = new Bundle();
            toDoBundle.putSerializable("tasks", todoTasks);
            toDoBundle.putSerializable("isTodo", true);


            // An offline-edited task goes to one page only, chosen by its assignee: with no
            // assignee it goes to the to-do page, otherwise to the assigned page below.
            if(offlineEditTask != null && offlineEditTask.getAssignee() == null) {
                toDoBundle.putSerializable("offlineEditTask", offlineEditTask);
            }
            todoFragment.setArguments(toDoBundle);
            adapter.addFrag(todoFragment, getString(R.string.to_do));

            assignedFragment = new TasksListFragment();
            Bundle assignedBundle = new Bundle();
            assignedBundle.putSerializable("tasks", assignedTasks);
            assignedBundle.putSerializable("isTodo", false);

            if (offlineEditTask != null && offlineEditTask.getAssignee() != null) {
                assignedBundle.putSerializable("offlineEditTask", offlineEditTask);
            }
            if(assignTask != null) {
                assignedBundle.putSerializable("assignedTask", assignTask);
            }
            (tabSelected == 1 ? assignedBundle : toDoBundle).putSerializable("canceledTask", canceledTask);
            // The line above puts canceledTask, possibly null, into the bundle of the starting
            // tab: the assigned bundle when column is 1, otherwise the to-do bundle.
            assignedFragment.setArguments(assignedBundle);

            adapter.addFrag(assignedFragment, getString(R.string.assigned_to_others));

            // List order matches the adapter's page order, so index 0 is to-do and index 1 is
            // assigned.
            tasksListFragmentArrayList.add(todoFragment);
            tasksListFragmentArrayList.add(assignedFragment);
            viewPager.setAdapter(adapter);
            tasksManager.setTasksDelegate(this);
            // Asks for tasks changed since the stored update time; the results come back through
            // the delegate methods of this class.
            tasksManager.getAllTasks(S.prefs.getTaskLastUpdatedTime());

            // The pager is moved only for tab 1, because it already shows page 0 by default.
            if(tabSelected == 1)
                viewPager.setCurrentItem(1);
            selectedFragment = tabSelected;

            categoriesTabLayout.setViewPager(viewPager);
            adapter.notifyDataSetChanged();
        }
    }

    public void setUpSearch() {
        // The right toolbar button opens the archived tasks screen.
        toolbar.setRightButton(R.drawable.icon_archived_tasks, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent archivedTasksIntent = new Intent(mContext, ArchivedTaskActivity.class);
                mContext.startActivity(archivedTasksIntent);
            }
        });

        // The extra toolbar button only reveals and enables the search field and opens the
        // keyboard; the filtering itself is driven by the text watcher.
        toolbar.setExtraButton(R.drawable.search, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchEditText.setVisibility(View.VISIBLE);
                searchBackImageView.setVisibility(View.VISIBLE);
                searchEditText.setEnabled(true);
                S.showSoftKeyboard(TasksActivity.this, searchEditText);
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The list is filtered again on every text change, with no delay between
                // keystrokes.
                searchForTasks(charSequence);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        searchBackImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text triggers one empty-query search, and updateLayout then redraws
                // the fragment on the current page.
                searchEditText.getText().clear();
                searchEditText.setVisibility(View.GONE);
                searchEditText.setEnabled(false);
                searchBackImageView.setVisibility(View.GONE);
                updateLayout();
                S.hideKeyboard(TasksActivity.this);
            }
        });
    }

    /**
     * Filters by the pager's current page, re-reading that page's map from preferences instead of
     * the in-memory maps. The match is a case-insensitive substring test on the title, so "Buy"
     * matches "buy milk". Matches are keyed by task id, so the manager gets at most one entry per
     * id.
     */
    public void searchForTasks(CharSequence text) {
        HashMap<Integer, Task> allTasksHashMap;
        boolean isTodo = false;
        if(viewPager.getCurrentItem() == 0) {
            allTasksHashMap = S.prefs.getToDoTasks();
            isTodo = true;
        } else {
            allTasksHashMap = S.prefs.getAssignedTasks();
        }
        tasks.clear();
        for (Task task: allTasksHashMap.values()) {
            if (task.getTitle().toLowerCase().contains(text.toString().toLowerCase())) {
                tasks.put(task.getId(), task);
            }
        }

        // The isTodo flag tells the manager which page the results belong to.
        tasksManager.setSearchTasks(tasks, isTodo);
    }


    @Override
    protected ToolbarConfig toolbarConfig() {
        return new ToolbarConfig(getString(R.string.tasks), RayToolbar.Type.SUB, true);
    }

    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.fragment_tasks;
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void updateLayout() {
        // Routing depends on selectedFragment being kept current by the page listener and by
        // setupViewPager.
        if(selectedFragment == 0) {
            todoFragment.updateLayout();
        } else {
            assignedFragment.updateLayout();
        }
    }

    @Override
    public void addSingleTask(Task task) {
        if(selectedFragment == 0) {
            todoFragment.addSingleTask(task);
        } else {
            assignedFragment.addSingleTask(task);
        }
    }

    @Override
    public void updateUnsubmitted(ArrayList<Task> unsubmitted, boolean isTodo) {
        // Unlike the other callbacks, this one picks the fragment from the flag passed in rather
        // than from the page currently shown.
        if(isTodo) {
            todoFragment.updateUnsubmitted(unsubmitted);
        } else {
            assignedFragment.updateUnsubmitted(unsubmitted);
        }
    }

    @Override
    public void updateUnedittedAssigned(ArrayList<Task> unedittedAssigned) {
        if(selectedFragment == 0) {
            todoFragment.updateUnedittedAssigned(unedittedAssigned);
        } else {
            assignedFragment.updateUnedittedAssigned(unedittedAssigned);
        }
    }

    @Override
    public void updateUnedittedTodo(ArrayList<Task> unedittedTodo) {
        if(selectedFragment == 0) {
            todoFragment.updateUnedittedTodo(unedittedTodo);
        } else {
            assignedFragment.updateUnedittedTodo(unedittedTodo);
        }
    }

    @Override
    public void updateSearchTasks(HashMap<Integer, Task> searchResults, boolean isTodo) {
        // The results go to the fragment on the current page, and isTodo is passed through
        // unchanged for that fragment to use.
        if(selectedFragment == 0) {
            todoFragment.updateSearchTasks(searchResults, isTodo);
        } else {
            assignedFragment.updateSearchTasks(searchResults, isTodo);
        }
    }
}
