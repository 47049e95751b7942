/*
 * Shows archived tasks in two tabs: tasks completed by the user and tasks completed by others.
 * Each tab is backed by a map read from S.prefs and handed to an ArchivedTaskListFragment. A
 * toolbar search button reveals a field, and every keystroke filters the current tab's tasks by
 * title. The result goes to TasksManager, which has this activity registered as its TasksDelegate.
 * The delegate methods updateLayout and updateSearchTasks forward work to the fragment of the tab
 * recorded in selectedFragment, and changing tabs resets the search.
 */
package mobi.ixtevan.raylibrary.activity.tasks;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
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
import mobi.ixtevan.raylibrary.fragment.Tasks.ArchivedTaskListFragment;
import mobi.ixtevan.raylibrary.object.Task;
import mobi.ixtevan.raylibrary.utils.S;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.raylibrary.view.RayToolbar;

public class ArchivedTaskActivity extends RayBaseActivity implements TasksDelegate {

    private ViewPager viewPager;
    private SmartTabLayout categoriesTabLayout;
    /**
     * Fragment for tab 0 (completed by you) and for tab 1 (completed by others).
     */
    private ArchivedTaskListFragment myCompletionFragment, othersCompletionFragment;
    private EditText searchEditText;
    private ImageView searchBackImageView;
    /**
     * Only tasks is initialised here; myTasks and othersTasks are filled in GUI. tasks is reused
     * as the search-result buffer and cleared on each search.
     */
    private HashMap<Integer, Task> myTasks, othersTasks, tasks = new HashMap<>();
    private TasksManager tasksManager;
    /**
     * selectedFragment is the current tab index used to route delegate callbacks; tabSelected is
     * the starting tab from the "column" extra, defaulting to 0.
     */
    private int selectedFragment, tabSelected;
    private ArrayList<ArchivedTaskListFragment> tasksListFragmentArrayList;

    @Override
    public void preGUI(@Nullable Bundle savedInstanceState) {
        super.preGUI(savedInstanceState);
        tabSelected = getIntent().getIntExtra("column", 0);

    }

    @Override
    public void GUI(@Nullable Bundle savedInstanceState) {
        super.GUI(savedInstanceState);
        categoriesTabLayout = findViewById(R.id.tabLayout_categories);
        viewPager = findViewById(R.id.viewpager);
        toolbar.setSeparatorVisibility(View.GONE);
        searchEditText = findViewById(R.id.editText_search);
        searchBackImageView = findViewById(R.id.imageView_search_back);
        // Snapshots taken once for the fragments' arguments; searches reread prefs on each call
        // instead.
        myTasks = S.prefs.getMyCompletionTasks();
        othersTasks = S.prefs.getOthersCompletionTasks();
    }

    public TasksManager getTasksManager() {
        return tasksManager;
    }

    @Override
    public void postGUI(@Nullable Bundle savedInstanceState) {
        super.postGUI(savedInstanceState);
        // Must be created before setupViewPager, which registers this activity as its delegate.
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
                // Records the tab so that updateLayout and updateSearchTasks reach the fragment
                // now on screen.
                selectedFragment = position;
                // Leaving a tab closes the search. Clearing any existing text also fires the
                // TextWatcher, so an empty query restores the new tab's full list.
                searchEditText.getText().clear();
                searchEditText.setVisibility(View.GONE);
                searchEditText.setEnabled(false);
                searchBackImageView.setVisibility(View.GONE);
                S.hideKeyboard(ArchivedTaskActivity.this);
                // Refreshes the others tab when its cached map is empty, so the fragment can show
                // its empty state.
                if (position == 1 && othersTasks.isEmpty())
                    othersCompletionFragment.updateLayout();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    @Override
    protected ToolbarConfig toolbarConfig() {
        return new ToolbarConfig(getString(R.string.archived_tasks), RayToolbar.Type.SUB, true);
    }

    @Override
    public @LayoutRes
    int getContentView(@Nullable Bundle savedInstanceState) {
        return R.layout.activity_archived_task;
    }

    public void setupViewPager(ViewPager viewPager) {
        if (getSupportFragmentManager() != null) {
            CategoriesViewPagerAdapter adapter = new CategoriesViewPagerAdapter(getSupportFragmentManager());
            myCompletionFragment = new ArchivedTaskListFragment();
            Bundle bundle2 = new Bundle();
            // Fragments read their data from the "tasks" and "isTodo" keys; isTodo is true only
            // for the user's own completions.
            bundle2.putSerializable("tasks", myTasks);
            bundle2.putSerializable("isTodo", true);
            myCompletionFragment.setArguments(bundle2);
            adapter.addFrag(myCompletionFragment, getString(R.string.completed_by_you));

            othersCompletionFragment = new ArchivedTaskListFragment();
            Bundle bundle3 = new Bundle();
            bundle3.putSerializable("tasks", othersTasks);
            bundle3.putSerializable("isTodo", false);
            othersCompletionFragment.setArguments(bundle3);
            adapter.addFrag(othersCompletionFragment, getString(R.string.completed_by_others));

            // List order mirrors tab order: index 0 is yours, index 1 is others'.
            tasksListFragmentArrayList.add(myCompletionFragment);
            tasksListFragmentArrayList.add(othersCompletionFragment);

            viewPager.setAdapter(adapter);
            tasksManager.setTasksDelegate(this);

            // Only the value 1 switches tabs; any other "column" value keeps tab 0.
            if (tabSelected == 1) {
                viewPager.setCurrentItem(1);
                selectedFragment = 1;
            }
            categoriesTabLayout.setViewPager(viewPager);
            adapter.notifyDataSetChanged();
        }
    }

    protected String lastSearchedValue = "";

    public void setUpSearch() {
        // The search button only reveals and enables the field; filtering happens in the
        // TextWatcher.
        toolbar.setExtraButton(R.drawable.search, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEditText.setVisibility(View.VISIBLE);
                searchBackImageView.setVisibility(View.VISIBLE);
                searchEditText.setEnabled(true);
                S.showSoftKeyboard(ArchivedTaskActivity.this, searchEditText);
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Every text change runs a full search with no debounce.
                searchForTasks(charSequence);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        searchBackImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the search, then updateLayout redraws the current tab from its normal
                // data.
                searchEditText.getText().clear();
                searchEditText.setVisibility(View.GONE);
                searchEditText.setEnabled(false);
                searchBackImageView.setVisibility(View.GONE);
                updateLayout();
                S.hideKeyboard(ArchivedTaskActivity.this);
            }
        });
    }

    /**
     * Rereads the current tab's map from prefs and keeps tasks whose lowercased title contains the
     * lowercased query. For example, "Rep" matches "Weekly report", and an empty query matches
     * every task. Results are keyed by task id, so the same id cannot appear twice.
     */
    public void searchForTasks(CharSequence charSequence) {
        HashMap<Integer, Task> temp;
        boolean isMyCompletion;
        // The pager's current item picks the source, so the search follows whatever tab is
        // visible.
        if (viewPager.getCurrentItem() == 0){
            temp = S.prefs.getMyCompletionTasks();
            isMyCompletion = true;
        }else {
            temp = S.prefs.getOthersCompletionTasks();
            isMyCompletion = false;
        }
        // The same map instance goes to TasksManager on every search, so this clear also empties
        // whatever was passed last time.
        tasks.clear();
        for (Task task : temp.values()) {
            if (task.getTitle().toLowerCase().contains(charSequence.toString().toLowerCase())) {
                tasks.put(task.getId(), task);

            }
        }

        tasksManager.setSearchTasks(tasks, isMyCompletion);

    }

    /**
     * This screen ignores the add, unsubmitted and unedited callbacks; only updateLayout and
     * updateSearchTasks act.
     */
    @Override
    public void addSingleTask(Task task) {

    }

    @Override
    public void updateUnsubmitted(ArrayList<Task> tasks, boolean isMyCompletion) {

    }

    @Override
    public void updateUnedittedAssigned(ArrayList<Task> tasks) {

    }

    @Override
    public void updateUnedittedTodo(ArrayList<Task> tasks) {

    }

    /**
     * Tab 0 refreshes directly. Tab 1 first reloads othersTasks from tasksManager, which the empty
     * check in onPageSelected depends on.
     */
    @Override
    public void updateLayout() {
        if (selectedFragment == 0)
            myCompletionFragment.updateLayout();
        else {
            othersTasks = tasksManager.getOthersCompletionTasks();
            othersCompletionFragment.updateLayout();
        }
    }

    /**
     * Routes search results to whichever tab was last selected, whatever the value of
     * isMyCompletion.
     */
    @Override
    public void updateSearchTasks(HashMap<Integer, Task> tasks, boolean isMyCompletion) {
        if (selectedFragment == 0)
            myCompletionFragment.updateSearchTasks(tasks, isMyCompletion);
        else
            othersCompletionFragment.updateSearchTasks(tasks, isMyCompletion);
    }

}
