// Stand-in for the app's REST API, tasks: the tasks of a domain's members (Tasks/*), each mine when I am its assignee (or it
// has none and I made it) and assigned by me when I gave it to another; lists answer only what changed since last_updated.
package standin;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class TasksApi {

    private final ApiServer api;
    private final List<Task> tasks = new ArrayList<>();
    private int nextId = 1;

    TasksApi(ApiServer api) {
        this.api = api;
        JsonArray seed = api.seedJson.getAsJsonArray("tasks");
        for (JsonElement item : seed == null ? new JsonArray() : seed) {
            Task task = api.gson.fromJson(item, Task.class);
            task.updatedAt = System.currentTimeMillis();
            tasks.add(task);
            nextId = Math.max(nextId, task.id + 1);
        }
        api.route("v1/Tasks/GetAllTasks", true, this::getAllTasks);
        api.route("v1/Tasks/GetArchivedTasks", true, this::getArchivedTasks);
        api.route("v1/Tasks/AddTask", true, this::addTask);
        api.route("v1/Tasks/EditTask", true, this::editTask);
        api.route("v1/Tasks/OpenCloseTask", true, this::openCloseTask);
        api.route("v1/Tasks/CancelTask", true, this::cancelTask);
        api.route("v1/Tasks/DeleteTask", true, this::deleteTask);
    }

    /** the task of that title, null if none (deleted ones too) */
    public synchronized Task getTask(String title) {
        for (Task task : tasks) {
            if (task.title.equals(title)) {
                return task;
            }
        }
        return null;
    }

    private JsonObject getAllTasks(Call call) throws ApiServer.Failure {
        return lists(call, api.memberDomain(call).id);
    }

    // closed or canceled tasks of mine (mine=1: closed by me, 0: by another)
    private JsonObject getArchivedTasks(Call call) throws ApiServer.Failure {
        String domainId = api.memberDomain(call).id;
        boolean mine = "1".equals(call.str("mine"));
        JsonArray list = new JsonArray();
        for (Task task : tasks) {
            Integer by = task.isDone == 1 ? task.closedBy : task.isCanceled == 1 ? task.canceledBy : null;
            if (task.domainId.equals(domainId) && task.deletedAt == null && by != null && involves(task, call.user.id)
                    && (by == call.user.id) == mine && changed(task, call)) {
                list.add(json(task));
            }
        }
        JsonObject response = new JsonObject();
        response.add("tasks", list);
        return response;
    }

    private JsonObject addTask(Call call) throws ApiServer.Failure {
        String domainId = api.memberDomain(call).id;
        Task task = new Task();
        task.id = nextId++;
        task.domainId = domainId;
        task.createdBy = call.user.id;
        task.submitDate = System.currentTimeMillis() / 1000;
        task.isCanceled = number(call, "is_canceled");
        task.canceledDate = task.isCanceled == 1 ? longValue(call, "canceled_date") : null;
        task.canceledBy = task.isCanceled == 1 ? call.user.id : null;
        set(call, task);
        tasks.add(task);
        return lists(call, domainId);
    }

    private JsonObject editTask(Call call) throws ApiServer.Failure {
        Task task = task(call);
        if (task.createdBy != call.user.id) {
            throw new ApiServer.Failure(403, "NotAllowedException", "Only the task's creator can edit it");
        }
        set(call, task);
        return lists(call, task.domainId);
    }

    private JsonObject openCloseTask(Call call) throws ApiServer.Failure {
        Task task = task(call);
        if (!involves(task, call.user.id)) {
            throw new ApiServer.Failure(403, "NotAllowedException", "This task is not yours");
        }
        close(task, number(call, "status"), call.user.id);
        task.updatedAt = System.currentTimeMillis();
        return lists(call, task.domainId);
    }

    private JsonObject cancelTask(Call call) throws ApiServer.Failure {
        Task task = task(call);
        if (task.createdBy != call.user.id) {
            throw new ApiServer.Failure(403, "NotAllowedException", "Only the task's creator can cancel it");
        }
        task.isCanceled = 1;
        task.canceledDate = System.currentTimeMillis() / 1000;
        task.canceledBy = call.user.id;
        task.updatedAt = System.currentTimeMillis();
        return new JsonObject();
    }

    private JsonObject deleteTask(Call call) throws ApiServer.Failure {
        Task task = task(call);
        if (task.createdBy != call.user.id) {
            throw new ApiServer.Failure(403, "NotAllowedException", "Only the task's creator can delete it");
        }
        task.deletedAt = System.currentTimeMillis() / 1000;
        task.updatedAt = System.currentTimeMillis();
        return new JsonObject();
    }

    /** title, due date, assignee, description and done state from the call */
    private void set(Call call, Task task) throws ApiServer.Failure {
        String assignee = call.str("assignee_id");
        if (assignee != null && user(Integer.parseInt(assignee), task.domainId) == null) {
            throw new ApiServer.Failure(404, "UserNotFoundException", "The assignee is not a member of this community");
        }
        task.title = call.require("title");
        task.dueDate = longValue(call, "due_date");
        task.assigneeId = assignee == null ? null : Integer.valueOf(assignee);
        task.description = call.str("description");
        close(task, number(call, "is_done"), call.user.id);
        task.updatedAt = System.currentTimeMillis();
    }

    private static void close(Task task, int done, int userId) {
        if (done != task.isDone) {
            task.isDone = done;
            task.closedDate = done == 1 ? System.currentTimeMillis() / 1000 : null;
            task.closedBy = done == 1 ? userId : null;
        }
    }

    /** my_tasks / assigned_tasks of the caller changed since last_updated (all live ones without it) */
    private JsonObject lists(Call call, String domainId) {
        JsonArray mine = new JsonArray();
        JsonArray assigned = new JsonArray();
        for (Task task : tasks) {
            if (task.domainId.equals(domainId) && involves(task, call.user.id) && changed(task, call)) {
                boolean toOther = task.createdBy == call.user.id && task.assigneeId != null && task.assigneeId != call.user.id;
                (toOther ? assigned : mine).add(json(task));
            }
        }
        JsonObject response = new JsonObject();
        response.add("my_tasks", mine);
        response.add("assigned_tasks", assigned);
        return response;
    }

    // the app sends last_updated in seconds (S.prefs.saveTaskLastUpdatedTime); a change in that second is sent again
    private static boolean changed(Task task, Call call) {
        String since = call.str("last_updated");
        long lastUpdated = since == null || since.isEmpty() ? 0 : Long.parseLong(since);
        return lastUpdated == 0 ? task.deletedAt == null : task.updatedAt >= lastUpdated * 1000;
    }

    private static boolean involves(Task task, int userId) {
        return task.createdBy == userId || task.assigneeId != null && task.assigneeId == userId;
    }

    private Task task(Call call) throws ApiServer.Failure {
        String domainId = api.memberDomain(call).id;
        for (Task task : tasks) {
            if (task.domainId.equals(domainId) && task.deletedAt == null && String.valueOf(task.id).equals(call.require("task_id"))) {
                return task;
            }
        }
        throw new ApiServer.Failure(404, "TaskNotFoundException", "This task does not exist anymore");
    }

    private static int number(Call call, String key) {
        return call.str(key) == null || call.str(key).isEmpty() ? 0 : Integer.parseInt(call.str(key));
    }

    private static Long longValue(Call call, String key) {
        return call.str(key) == null || call.str(key).isEmpty() ? null : Long.valueOf(call.str(key));
    }

    private JsonObject json(Task task) {
        JsonObject json = new JsonObject();
        json.addProperty("id", task.id);
        json.addProperty("domain_id", Integer.parseInt(task.domainId));
        json.addProperty("title", task.title);
        json.addProperty("description", task.description);
        json.addProperty("submit_date", task.submitDate);
        json.addProperty("due_date", task.dueDate);
        json.addProperty("is_done", task.isDone);
        json.addProperty("closed_date", task.closedDate);
        json.addProperty("is_canceled", task.isCanceled);
        json.addProperty("canceled_date", task.canceledDate);
        json.addProperty("is_archived", task.isCanceled); // a canceled task is in the archive (getArchivedTasks)
        json.addProperty("deleted_at", task.deletedAt);
        json.add("created_by", user(task.createdBy, task.domainId));
        json.add("assignee", task.assigneeId == null ? null : user(task.assigneeId, task.domainId));
        json.add("closed_by", task.closedBy == null ? null : user(task.closedBy, task.domainId));
        json.add("canceled_by", task.canceledBy == null ? null : user(task.canceledBy, task.domainId));
        return json;
    }

    /** the member or contact of the domain with that user id as TaskUser reads it; null if none */
    private JsonObject user(int id, String domainId) {
        for (Seed.User user : api.users.values()) {
            if (user.id == id && user.domains.contains(domainId)) {
                return taskUser(id, user.chatCredentials.jid, user.profile.fname, user.profile.lname, user.profile.image);
            }
        }
        for (Seed.Contact contact : api.contacts) {
            if (contact.userId.equals(String.valueOf(id)) && contact.domains.contains(domainId)) {
                return taskUser(id, contact.jid, contact.fname, contact.lname, contact.image);
            }
        }
        return null;
    }

    private static JsonObject taskUser(int id, String jid, String fname, String lname, String image) {
        JsonObject json = new JsonObject();
        json.addProperty("id", id);
        json.addProperty("jid", jid);
        json.addProperty("fname", fname);
        json.addProperty("lname", lname);
        json.addProperty("image", image == null ? "" : image);
        return json;
    }

    public static class Task {
        public int id;
        public String domainId;
        public String title;
        public String description;
        /** seconds, like the due, closed and canceled dates */
        public long submitDate;
        public Long dueDate;
        public int createdBy;
        public Integer assigneeId;
        public int isDone;
        public Long closedDate;
        public Integer closedBy;
        public int isCanceled;
        public Long canceledDate;
        public Integer canceledBy;
        public Long deletedAt;
        /** milliseconds of the last change */
        long updatedAt;
    }
}
