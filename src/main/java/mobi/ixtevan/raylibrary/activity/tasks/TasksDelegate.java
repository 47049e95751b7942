/*
 * Callback interface a task screen implements. Through it the screen gets a layout refresh, single
 * added tasks, unsubmitted, unedittedAssigned and unedittedTodo lists, and search results keyed by
 * Integer.
 */
package mobi.ixtevan.raylibrary.activity.tasks;

import java.util.ArrayList;
import java.util.HashMap;

import mobi.ixtevan.raylibrary.object.Task;

/**
 * Receives the task lists loaded or changed by the {@link TasksManager}.
 */
public interface TasksDelegate {

    void updateLayout();

    void addSingleTask(Task task);

    void updateUnsubmitted(ArrayList<Task> unsubmitted, boolean isTodo);

    void updateUnedittedAssigned(ArrayList<Task> unedittedAssigned);

    void updateUnedittedTodo(ArrayList<Task> unedittedTodo);

    void updateSearchTasks(HashMap<Integer, Task> searchResults, boolean isTodo);
}
