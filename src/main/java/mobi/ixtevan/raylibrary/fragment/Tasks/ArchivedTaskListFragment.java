/*
 * Shows archived tasks, sorted by closed or canceled date, for one of two modes chosen by the
 * "isTodo" argument: the user's own completions or other people's. postGUI builds the adapter,
 * shows the list stored in S.prefs at once, and asks the host activity's TasksManager for newer
 * tasks. updateLayout merges the manager's map into the stored map, saves both the map and the
 * list, and re-sorts. Pull to refresh asks the manager again with a time of 0. The host must be an
 * ArchivedTaskActivity, and taskArrayList is shared with the adapter, so it is always refilled in
 * place.
 */
package mobi.ixtevan.raylibrary.fragment.Tasks;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.activity.tasks.ArchivedTaskActivity;
import mobi.ixtevan.raylibrary.activity.tasks.TasksManager;
import mobi.ixtevan.raylibrary.adapter.attendance.ArchivedTaskAdapter;
import mobi.ixtevan.raylibrary.base.RayBaseFragment;
import mobi.ixtevan.raylibrary.object.Task;
import mobi.ixtevan.raylibrary.utils.S;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.ui.FFTextView;

public class ArchivedTaskListFragment extends RayBaseFragment{
	
	private TasksManager tasksManager;
	/**
	 * Tasks currently shown, keyed by the same Integer keys as the stored maps in S.prefs.
	 */
	private HashMap<Integer, Task> tasks = new HashMap<Integer, Task>();
    private ArrayList<Task> taskArrayList;
    public RecyclerView tasksRecyclerView;
    private FFTextView labelTextView;
    private ArchivedTaskAdapter tasksAdapter;
    private long lastUpdatedTime;
    private boolean isMyCompletion;
    private SwipeRefreshLayout swipeRefreshLayout;
	private LinearLayoutManager layoutManager;
	
	@Override
	public void preGUI(Bundle savedInstanceState) {
		super.preGUI(savedInstanceState);
		if(getArguments() != null){
			isMyCompletion = getArguments().getBoolean("isTodo");
		}
			
		if(getArguments() != null){
			tasks = (HashMap<Integer, Task>) getArguments().getSerializable("tasks");
		}
		// The cast fails unless the host activity is an ArchivedTaskActivity.
		tasksManager = ((ArchivedTaskActivity)getActivity()).getTasksManager();
	}

	@Override
	public void GUI(Bundle savedInstanceState) {
		super.GUI(savedInstanceState);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_task_layout);
		// The user must pull 500 units before a refresh starts.
		swipeRefreshLayout.setDistanceToTriggerSync(500);
		labelTextView = (FFTextView) findViewById(R.id.textView_label);
		tasksRecyclerView = (RecyclerView) findViewById(R.id.taskListRecent);
		tasksRecyclerView.setNestedScrollingEnabled(false);
		layoutManager = new LinearLayoutManager(mContext);
	}

	@Override
	public void postGUI(Bundle savedInstanceState) {
		super.postGUI(savedInstanceState);
		lastUpdatedTime = new Long(0);
		// Has to run before getCacheList, which clears and notifies the list and adapter that this
		// call creates.
		setTasksAdapter();
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
          @Override
          public void onRefresh() {
              swipeRefreshLayout.setRefreshing(true);
              if(isMyCompletion){
              // Mode 1 asks for the user's own completions and 0 for other people's; both pass 0
              // instead of a stored last-updated time.
              tasksManager.getArchivedTasks(1, 0L);
              }else
            	  tasksManager.getArchivedTasks(0, 0L);
          }
      });
		swipeRefreshLayout.setRefreshing(false);
		getCacheList(isMyCompletion);
		
	}

    

    private void getCacheList(boolean myCompletion) {
    	// Scrolls back to the top before the cached list replaces the contents.
    	layoutManager.scrollToPositionWithOffset(0, 0);
    	swipeRefreshLayout.setEnabled(true);
    	tasks.clear();
    	taskArrayList.clear();
		// The cached list appears right away, before any newer data arrives from the manager.
		taskArrayList.addAll(myCompletion?S.prefs.getMyCompletionTasksList():S.prefs.getOthersCompletionTasksList());
		Collections.sort(taskArrayList, archivedTasksComparator);
		tasksAdapter.notifyDataSetChanged();
		if(taskArrayList.size()>0){
			labelTextView.setVisibility(View.GONE);
		}
		else{
			labelTextView.setVisibility(View.VISIBLE);
			labelTextView.setText(R.string.no_tasks);
		}
		
		if(myCompletion){
       		tasksManager.getArchivedTasks(1, S.prefs.getMyCompletedTaskLastUpdatedTime());
       		
		}else{
			tasksManager.getArchivedTasks(0, S.prefs.getMyCompletedTaskLastUpdatedTime());
		}
			
	}

	/**
	 * The adapter keeps a reference to taskArrayList, so every later update must clear and refill
	 * this list rather than assign a new one.
	 */
	private void setTasksAdapter() {
        tasks = new HashMap<Integer, Task>();
        taskArrayList = new ArrayList<Task>();
        tasksRecyclerView.setLayoutManager(layoutManager);
        tasksAdapter = new ArchivedTaskAdapter(mContext, taskArrayList);
        tasksRecyclerView.setAdapter(tasksAdapter);
        tasksRecyclerView.setVisibility(View.VISIBLE);
    }
	
	/**
	 * Rebuilds the shown tasks from the stored map for the current mode plus the incoming map.
	 * When the incoming map is null, the field stays empty and an empty list is saved.
	 */
	private void setTasks(HashMap<Integer, Task> tasksHashMap) {
		tasks.clear();
		taskArrayList.clear();
		// This local map shadows the field; each later this.tasks refers to the field.
		HashMap<Integer, Task> tasks = new HashMap<Integer, Task>();
		if(isMyCompletion)
			tasks.putAll(S.prefs.getMyCompletionTasks());
		else
			tasks.putAll(S.prefs.getOthersCompletionTasks());
		if(tasksHashMap != null){
			this.tasks.putAll(getCompleteTaskList(tasks, tasksHashMap, isMyCompletion));
		}
		// HashMap values come out in no fixed order, so sortTasks must run afterwards.
		taskArrayList.addAll(this.tasks.values());
		if(isMyCompletion)
			S.prefs.saveMyCompletionTasksList(taskArrayList);
		else
			S.prefs.saveOthersCompletionTasksList(taskArrayList);
		sortTasks();
		if(this.tasks.size()>0){
			labelTextView.setVisibility(View.GONE);
		}
		else{
			labelTextView.setVisibility(View.VISIBLE);
			labelTextView.setText(R.string.no_tasks);
		}
	}
	
	private void sortTasks(){
		Collections.sort(taskArrayList, archivedTasksComparator);
		tasksAdapter.notifyDataSetChanged();
	}
	
	// Orders by closed date, else canceled date, latest first
	Comparator<Task> archivedTasksComparator = new Comparator<Task>(){
		@Override
		public int compare(Task lhs, Task rhs) {
			// A task with neither a closed nor a canceled date is given the value 1, which puts it
			// after any task with a later date.
			Long lhms = lhs.getClosedDate()!=null?lhs.getClosedDate():(lhs.getCanceledDate()!=null?lhs.getCanceledDate():new Long(1));
			Long rhms = rhs.getClosedDate()!=null?rhs.getClosedDate():(rhs.getCanceledDate()!=null?rhs.getCanceledDate():new Long(1));
			long lArriving = lhms.longValue();
			long rArriving = rhms.longValue();
			// Compares the values instead of subtracting them, so the sign cannot overflow.
			// Example: a task closed at 200 and one canceled at 300 sort as the 300 task, then the
			// 200 task.
			return lArriving < rArriving ? 1 : (lArriving > rArriving ? -1 : 0);
		}
	};

	/**
	 * Merges the incoming tasks into prefsTasks, which is changed in place and returned. An
	 * incoming task with isDeleted 0 adds or replaces its entry; any other value, including null,
	 * removes an existing entry and is otherwise ignored. Example: stored {1:A, 2:B} with incoming
	 * {2: deleted, 3: C with isDeleted 0} gives {1:A, 3:C}, and that result is saved for the mode.
	 */
	private HashMap<Integer, Task> getCompleteTaskList(HashMap<Integer, Task> prefsTasks, HashMap<Integer, Task> tasks, boolean isMyCompletion) {
		
		for(Integer key : tasks.keySet()){
			if(prefsTasks.keySet().contains(key)){
				if(tasks.get(key).getIsDeleted()!=null && tasks.get(key).getIsDeleted() == 0){
					prefsTasks.put(key, tasks.get(key));
				}
				else
					prefsTasks.remove(key);
			}else{
				if(tasks.get(key).getIsDeleted()!=null && tasks.get(key).getIsDeleted() == 0)
					prefsTasks.put(key, tasks.get(key));
			}
		}
		if(isMyCompletion)
			S.prefs.saveMyCompletionTasks(prefsTasks);
		else
			S.prefs.saveOthersCompletionTasks(prefsTasks);
		return prefsTasks;
	}

	@Override
	public int getContentView(Bundle savedInstanceState) {
		return R.layout.activity_archived_task_list_fragment;
	}


	@Override
	protected ToolbarConfig toolbarConfig() {
		return null;
	}

	public void updateUnedittedTodo(ArrayList<Task> openTasksUnedittedList) {
		
	}

	public void updateUnedittedAssigned(ArrayList<Task> openTasksUnedittedList) {
	}

	public void updateLayout() {
		// Stops the spinner started by pull to refresh, then merges the manager's map for the
		// current mode.
		swipeRefreshLayout.setRefreshing(false);
		if(isMyCompletion)
			setTasks(tasksManager.getMyCompletionTasks());
		else
			setTasks(tasksManager.getOthersCompletionTasks());
	}

	public void addSingleTask(Task task) {
	}

	public void updateUnsubmitted(ArrayList<Task> openTasksUnedittedList, boolean isTodo) {
		
	}

	/**
	 * Replaces what is shown with the search results only; the tasks map and the stored lists in
	 * S.prefs stay as they are.
	 */
	public void updateSearchTasks(HashMap<Integer, Task> mytasks, boolean isTodo) {
		taskArrayList.clear();
		swipeRefreshLayout.setRefreshing(false);
		taskArrayList.addAll(mytasks.values());
		sortTasks();
	} 
	
}
