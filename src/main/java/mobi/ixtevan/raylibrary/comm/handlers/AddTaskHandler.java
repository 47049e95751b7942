/*
 * Parses the task returned by an add-task call into a Task object, which callers read through the
 * getter or replace through the setter.
 */
package mobi.ixtevan.raylibrary.comm.handlers;

import mobi.ixtevan.http.handler.BaseHandler;
import mobi.ixtevan.http.json.JSONObject;
import mobi.ixtevan.raylibrary.object.Task;

/**
 * Handler for add record call in Tasks module
 */
public class AddTaskHandler extends BaseHandler {

    private Task task;

    public AddTaskHandler() {
        super();
    }

    @Override
    public void handleSuccess(JSONObject response) throws Exception {
        super.handleSuccess(response);

        // The guard checks the inherited response field, but the Task is built from the argument's
        // nested response.task object; when the guard fails, task keeps its previous value, which
        // is null on a fresh handler.
        if (this.response.has("task") && this.response.getJSONObject("task") != null) {
            task = new Task(response.getJSONObject("response").getJSONObject("task"));
        }
    }

    @Override
    public void handleError(JSONObject response, String errorMessage, String errorCode) throws Exception {
        super.handleError(response, errorMessage, errorCode);
    }

    public Task getTask() {
        return task;
    }

    public void setTask(Task task) {
        this.task = task;
    }
}
