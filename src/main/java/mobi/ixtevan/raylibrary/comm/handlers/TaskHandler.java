/*
 * Sorts tasks from a success response into three maps keyed by task id. The "tasks" array goes to
 * the archived map, "my_tasks" to the to-do map and "assigned_tasks" to the assigned map. Each
 * array is read only if its key is present, so any subset may appear in a response. The maps are
 * created once in the constructor and never cleared, so entries from later responses are added to
 * earlier ones.
 */
package mobi.ixtevan.raylibrary.comm.handlers;

import java.util.HashMap;

import mobi.ixtevan.http.handler.BaseHandler;
import mobi.ixtevan.http.json.JSONArray;
import mobi.ixtevan.http.json.JSONObject;
import mobi.ixtevan.raylibrary.object.Task;

public class TaskHandler extends BaseHandler {
    /**
     * Keyed by Task.getId(). A second task with the same id replaces the first; with ids 5, 7, 5
     * the map holds two entries and keeps the later task 5.
     */
    private HashMap<Integer, Task> taskHashMapTodo;
    private HashMap<Integer, Task> taskHashMapAssigned;
    private HashMap<Integer, Task> taskHashMapArchived;

    public TaskHandler() {
        super();
        taskHashMapTodo = new HashMap<Integer, Task>();
        taskHashMapAssigned = new HashMap<Integer, Task>();
        taskHashMapArchived = new HashMap<Integer, Task>();
    }

    @Override
    public void handleSuccess(JSONObject response) throws Exception {
        super.handleSuccess(response);
        // The "tasks" array, not "my_tasks", fills the archived map.
        if (this.response.has("tasks")) {
            JSONArray array = this.response.getJSONArray("tasks");
            for (int index = 0; index < array.length(); index++) {
                JSONObject object = array.getJSONObject(index);
                Task task = new Task(object);

                taskHashMapArchived.put(task.getId(), task);
            }
        }

        if (this.response.has("my_tasks")) {
            JSONArray array = this.response.getJSONArray("my_tasks");
            for (int index = 0; index < array.length(); index++) {
                JSONObject object = array.getJSONObject(index);
                Task task = new Task(object);

                taskHashMapTodo.put(task.getId(), task);
            }
        }

        if (this.response.has("assigned_tasks")) {
            JSONArray array = this.response.getJSONArray("assigned_tasks");
            for (int index = 0; index < array.length(); index++) {
                JSONObject object = array.getJSONObject(index);
                Task task = new Task(object);

                taskHashMapAssigned.put(task.getId(), task);
            }
        }
    }

    public HashMap<Integer, Task> getTodoTasks() {
        return taskHashMapTodo;
    }
    public HashMap<Integer, Task> getAssignedTasks() {
        return taskHashMapAssigned;
    }
    public HashMap<Integer, Task> getArchivedTasks() {
        return taskHashMapArchived;
    }

    @Override
    public void handleError(JSONObject response, String code, String message) throws Exception {
        super.handleError(response, code, message);
    }
}
