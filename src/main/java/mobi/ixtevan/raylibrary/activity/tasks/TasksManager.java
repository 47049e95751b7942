package mobi.ixtevan.raylibrary.activity.tasks;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.PopupMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import mobi.ixtevan.http.FooPetition;
import mobi.ixtevan.raylibrary.Domain.DomainManager;
import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.base.PetitionListener;
import mobi.ixtevan.raylibrary.base.RayBaseObject;
import mobi.ixtevan.raylibrary.comm.Petition;
import mobi.ixtevan.raylibrary.comm.handlers.TaskHandler;
import mobi.ixtevan.raylibrary.object.Task;
import mobi.ixtevan.raylibrary.object.TaskUser;
import mobi.ixtevan.raylibrary.utils.S;
import mobi.ixtevan.raylibrary.view.RayToolbar;

/**
 * The Context given to either constructor must be an Activity, because every request listener
 * casts it to Activity. A TasksDelegate must be set before any call whose reply or save step
 * notifies the delegate.
 */
public class TasksManager extends RayBaseObject {

    /**
     * Archived tasks filled by getArchivedTasks when myTasks is non-zero; it stays null until such
     * a reply arrives or the setter is used.
     */
    public HashMap<Integer, Task> myCompletionTasks;

    public HashMap<Integer, Task> getMyCompletionTasks() {
        return myCompletionTasks;
    }

    public void setMyCompletionTasks(HashMap<Integer, Task> myCompletionTasks) {
        this.myCompletionTasks = myCompletionTasks;
    }

    public HashMap<Integer, Task> getOthersCompletionTasks() {
        return othersCompletionTasks;
    }

    public void setOthersCompletionTasks(HashMap<Integer, Task> othersCompletionTasks) {
        this.othersCompletionTasks = othersCompletionTasks;
    }

    /**
     * Archived tasks filled by getArchivedTasks when myTasks is 0.
     */
    public HashMap<Integer, Task> othersCompletionTasks;
    /**
     * Task id to task for the to-do side, which is where tasks with no assignee or assigned to the
     * current user belong. Loaded from prefs only by the toolbar constructor, then replaced
     * wholesale by each successful reply.
     */
    public HashMap<Integer,Task> todoTasks;
    public HashMap<Integer,Task> assignedTasks;
    /**
     * Tasks not yet sent to the server. This starts empty and is replaced from prefs only by the
     * single-argument constructor.
     */
    public ArrayList<Task> unsubmittedTasks=new ArrayList<>();
    /**
     * Offline edits to to-do tasks; saveUnedittedTodo only ever appends to it, and the whole list
     * is written to prefs each time.
     */
    public ArrayList<Task> unEdittedTodo=new ArrayList<>();
    public ArrayList<Task> unEdittedAssigned=new ArrayList<>();
    /**
     * Receives layout refresh calls; callers must set it through setTasksDelegate, since no
     * constructor does.
     */
    private TasksDelegate tasksDelegate;

    /**
     * Only held for callers through getNewTask and setNewTask; nothing else in this class reads
     * it.
     */
    private Task newTask;
    /**
     * Used for resources, system services, dialogs and starting activities, and cast to Activity
     * for request listeners.
     */
    private Context mContext;
    /**
     * Set only by the two-argument constructor; toolbarOneItem and toolbarTwoItems dereference it,
     * so they need that constructor.
     */
    private RayToolbar toolbar;

    public TasksManager(Context mContext) {
        this.mContext = mContext;

        unsubmittedTasks=S.prefs.getUnsubmittedTasks();
    }
    /**
     * Form for task screens with a toolbar; it loads the stored to-do and assigned maps but leaves
     * unsubmittedTasks as the empty list.
     */
    public TasksManager(Context mContext, RayToolbar toolbar) {

        this.mContext = mContext;
        this.toolbar=toolbar;
        todoTasks=S.prefs.getToDoTasks();
        assignedTasks=S.prefs.getAssignedTasks();
    }
    /**
     * Returns the drawable with the colour resource laid over it.
     */
    public Drawable getTintedDrawable(int drawableId,int colorId){

        Drawable tintedDrawable = mContext.getResources().getDrawable(drawableId);
        // SRC_ATOP paints the colour only where the drawable already has pixels, so its shape and
        // transparency are kept while its colours are replaced.
        tintedDrawable.setColorFilter( mContext.getResources().getColor(colorId), PorterDuff.Mode.SRC_ATOP);
        return  tintedDrawable;

    }
    /**
     * Formats an epoch-millisecond timestamp in the device locale as abbreviated weekday,
     * abbreviated month, day without a leading zero and four-digit year. A null argument fails on
     * unboxing.
     */
    public String getDate(Long timestamp)
    {
        Date dueDate=new Date(timestamp);
        Calendar cal = Calendar.getInstance();
        cal.setTime(dueDate);
        SimpleDateFormat format = new SimpleDateFormat("EE, MMM d, yyyy", Locale.getDefault());
        return format.format(cal.getTime());

    }
    /**
     * Sends the new open/closed status for one task; the reply refreshes the in-memory maps and
     * merges into the stored maps, but does not call the delegate.
     */
    public void openCloseTask(Task task,int status)
    {
        // The stored last-updated time goes with the request so the reply can carry the task maps
        // as computed by the server.
        FooPetition petition= Petition.openCloseTask(mContext,DomainManager.getActiveDomainId(),task.getId(),status,S.prefs.getTaskLastUpdatedTime()).setPetitionListener(new PetitionListener((Activity) mContext) {
            @Override
            public void onSuccessful(Object response, boolean isLocal) {
                TaskHandler taskHandler = (TaskHandler) response;
                // Uses the device clock, not a server time, as the next last-updated value.
                S.prefs.saveTaskLastUpdatedTime(System.currentTimeMillis());
                todoTasks = taskHandler.getTodoTasks();
                assignedTasks = taskHandler.getAssignedTasks();
                // Merges the reply into the stored map rather than overwriting it, so stored tasks
                // absent from the reply survive.
                S.prefs.saveToDoTasks(minimeGetComeplteTaskList(S.prefs.getToDoTasks(),todoTasks));
                S.prefs.saveAssignedTasks(minimeGetComeplteTaskList(S.prefs.getAssignedTasks(),assignedTasks));
            }

            @Override
            public void onFailed() {
                super.onFailed();
            }
        });
        petition.setSilent(true);
        petition.run();
    }
    /**
     * Merges taskHashMap into savedMap in place and returns savedMap. For example, saved {1:A,
     * 2:B} with incoming {2: isDeleted=1, 3:C} gives {1:A, 3:C}.
     */
    private HashMap<Integer,Task> minimeGetComeplteTaskList(HashMap<Integer,Task> savedMap,HashMap<Integer,Task> taskHashMap)
    {


        // The loop variable holds a task id, not a title, despite its name.
        for(Integer title:taskHashMap.keySet())
        {
            // Flag checks apply only to ids already saved. An id not yet in savedMap is inserted
            // as received by the final branch.
            if(savedMap.keySet().contains(title)) {
                // A null flag counts the same as 0, so only a non-null non-zero isDeleted drops
                // the saved entry.
                if(taskHashMap.get(title).getIsDeleted()!=null && taskHashMap.get(title).getIsDeleted()!=0)
                {
                    savedMap.remove(title);
                }
                else if (taskHashMap.get(title).getIsCanceled()!=null && taskHashMap.get(title).getIsCanceled()!=0)
                {
                    // A canceled task stays in the map with its new data until it is also
                    // archived. Canceled=1 with archived=0 replaces the entry, while canceled=1
                    // with archived=1 removes it.
                    if(taskHashMap.get(title).getIsArchived()!=null && taskHashMap.get(title).getIsArchived()!=0)
                    {
                        savedMap.remove(title);
                    }
                    else
                    {
                        savedMap.put(title,taskHashMap.get(title));
                    }
                }
                else {
                    savedMap.put(title, taskHashMap.get(title));
                }
            }
            else {

                // New ids are added whatever their deleted, canceled or archived flags are.
                savedMap.put(title, taskHashMap.get(title));
            }
        }


        return savedMap;
    }
    /**
     * Returns true only when a connectivity service exists and reports an active, connected
     * network.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getSystemService may yield null, and so may getActiveNetworkInfo; both give false.
        NetworkInfo activeNetwork = (connectivityManager != null) ? connectivityManager.getActiveNetworkInfo() : null;
        return activeNetwork != null && activeNetwork.isConnected();
    }
    /**
     * Fetches the task lists changed since lastUpdated, replaces both in-memory maps and redraws.
     * Unlike the edit path, it does not write the maps to prefs.
     */
    public void getAllTasks(Long lastUpdated)
    {

        FooPetition petition=Petition.getAllTasks(mContext,
                DomainManager.getActiveDomainId(),lastUpdated).setPetitionListener(new PetitionListener((Activity) mContext) {
            @Override
            public void onSuccessful(Object response, boolean isLocal) {
                S.prefs.saveTaskLastUpdatedTime(System.currentTimeMillis());
                TaskHandler taskHandler = (TaskHandler) response;
                todoTasks = taskHandler.getTodoTasks();
                assignedTasks = taskHandler.getAssignedTasks();
                // tasksDelegate must already be set, or this reply throws.
                tasksDelegate.updateLayout();
            }

            @Override
            public void onFailed() {
                super.onFailed();
            }
        });
        petition.setSilent(true);
        petition.run();
    }
    /**
     * Creates a task with no done, closed or canceled data; those four request fields are passed
     * as null.
     */
    public void addTask(String title,Long date,Integer assignee,String description)
    {
        // The assignee id may be null, and the edit and delete paths read that case as a task for
        // the current user's to-do side.
        FooPetition petition=Petition.addNewTask(mContext,DomainManager.getActiveDomainId(),title,date,assignee,
                description,S.prefs.getTaskLastUpdatedTime(),null,null,null,null).setPetitionListener(new PetitionListener((Activity) mContext) {
            @Override
            public void onSuccessful(Object response, boolean isLocal) {

                TaskHandler taskHandler = (TaskHandler) response;
                S.prefs.saveTaskLastUpdatedTime(System.currentTimeMillis());
                todoTasks = taskHandler.getTodoTasks();
                assignedTasks = taskHandler.getAssignedTasks();
                tasksDelegate.updateLayout();
            }
        });
        petition.setSilent(true);
        petition.run();

    }
    /**
     * Sends every editable field of one task. The silent flag both hides the request's progress UI
     * and suppresses returning to the task list afterwards.
     */
    public void editTask(Integer taskID,String taskName,Long dueDate,Integer assigneeID,Integer isDone,String description, boolean silent)
    {

        FooPetition petition=Petition.editTask(mContext,DomainManager.getActiveDomainId(),taskID,taskName,dueDate,assigneeID,isDone,description,S.prefs.getTaskLastUpdatedTime())
                .setPetitionListener(new PetitionListener((Activity) mContext) {
                    @Override
                    public void onSuccessful(Object response, boolean isLocal) {
                        TaskHandler taskHandler = (TaskHandler) response;
                        S.prefs.saveTaskLastUpdatedTime(System.currentTimeMillis());
                        todoTasks = taskHandler.getTodoTasks();
                        assignedTasks = taskHandler.getAssignedTasks();
                        // Same merge as openCloseTask, so a task the server marks deleted leaves
                        // the stored maps.
                        S.prefs.saveToDoTasks(minimeGetComeplteTaskList(S.prefs.getToDoTasks(),todoTasks));
                        S.prefs.saveAssignedTasks(minimeGetComeplteTaskList(S.prefs.getAssignedTasks(),assignedTasks));
                        // Only a visible edit navigates; silent batch edits from
                        // editAllUnedittedTasks stay on the current screen.
                        if(!silent)
                        {
                            Intent intent = new Intent(mContext, TasksActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            // Column choice here depends only on whether an assignee id was sent:
                            // any id, even the user's own, selects column 1.
                            if(assigneeID!=null)
                            {
                                intent.putExtra("column", 1);
                            }
                            else
                            {
                                intent.putExtra("column", 0);
                            }



                            mContext.startActivity(intent);
                        }
                    }

                    @Override
                    public void onFailed() {
                        super.onFailed();
                    }
                });
        // This differs from the other requests, which are always silent.
        petition.setSilent(silent);
        petition.run();
    }
    /**
     * Sends one add request per task, using the eight-argument addTask so done, closed and
     * canceled data are kept. Each successful reply redraws the layout on its own.
     */
    public void addAllUnsubmittedTasks(ArrayList<Task> unsubmittedTasks,boolean showprogress, final Long lastUpdated)
    {

        // An empty list sends no requests.
        for(int i=0;i<unsubmittedTasks.size();i++)
        {
            Task t=unsubmittedTasks.get(i);
            Integer assigneeID=getAssigneeID(t.getAssignee());
            addTask(t.getTitle(),t.getDueDate(),assigneeID,t.getDescription(),t.getIsDone(),t.getClosedDate(),t.getIsCanceled(),t.getCanceledDate());

        }

    }
    /**
     * Full form of addTask for tasks created offline that may already be done or canceled. On
     * success it replaces both maps and redraws, but does not touch the stored maps.
     */
    public void addTask(String title,Long date,Integer assignee,String description,Integer isDone,Long closedDate,Integer isCanceled,Long canceledDate)
    {
        FooPetition petition=Petition.addNewTask(mContext,DomainManager.getActiveDomainId(),title,date,assignee,
                description,S.prefs.getTaskLastUpdatedTime(),isDone,closedDate,isCanceled,canceledDate).setPetitionListener(new PetitionListener((Activity) mContext) {
            @Override
            public void onSuccessful(Object response, boolean isLocal) {

                TaskHandler taskHandler = (TaskHandler) response;
                S.prefs.saveTaskLastUpdatedTime(System.currentTimeMillis());
                todoTasks = taskHandler.getTodoTasks();
                assignedTasks = taskHandler.getAssignedTasks();
                tasksDelegate.updateLayout();
            }
        });
        petition.setSilent(true);
        petition.run();

    }
    /**
     * Sends each pending to-do edit and then each pending assigned edit as a silent editTask, and
     * then asks for a full refresh.
     */
    public void editAllUnedittedTasks(ArrayList<Task> todo,ArrayList<Task> assigned, final Long lastUpdated)
    {


        for(int i=0;i<todo.size();i++)
        {
            Task t=todo.get(i);
            Integer assigneeID=getAssigneeID(t.getAssignee());
            editTask(t.getId(),t.getTitle(),t.getDueDate(),assigneeID,t.getIsDone(),t.getDescription(),true);
        }
        for(int i=0;i<assigned.size();i++)
        {
            Task t=assigned.get(i);
            Integer assigneeID=getAssigneeID(t.getAssignee());

            editTask(t.getId(),t.getTitle(),t.getDueDate(),assigneeID,t.getIsDone(),t.getDescription(),true);
        }

        // The refresh uses the caller's lastUpdated rather than the time saved by the edit
        // replies.
        getAllTasks(lastUpdated);

    }
    /**
     * Returns null for an unassigned task, which is how the request methods express "no assignee".
     */
    public Integer getAssigneeID(TaskUser assignee)
    {
        Integer assigneeID=null;
        if(assignee!=null){
            assigneeID=assignee.getId();
        }
        return assigneeID;
    }
    /**
     * Deletes a task and reopens a list screen. activityInteger 0 opens TasksActivity and any
     * other value opens ArchivedTaskActivity.
     */
    public void deleteTask(final Task task, final int activityInteger)
    {
        final boolean isTodo;
        TaskUser assignee=task.getAssignee();

        // A task counts as to-do when it has no assignee or its assignee's jid equals the current
        // user id. Otherwise it belongs to the assigned column.
        if(assignee==null || S.prefs.getUserID(mContext).equals(assignee.getJid()))
        {
            isTodo=true;
        }
        else
        {
            isTodo=false;
        }
        Petition.deleteTask(mContext,DomainManager.getActiveDomainId(),task.getId()).setPetitionListener(new PetitionListener((Activity) mContext) {
            @Override
            public void onSuccessful(Object response, boolean isLocal) {

                Intent intent = null;
                // Navigation happens only in the success callback, so a failed delete leaves the
                // user on the current screen.
                if(activityInteger==0) {
                    intent = new Intent(mContext, TasksActivity.class);
                }
                else {
                    intent = new Intent(mContext, ArchivedTaskActivity.class);
                }

                // CLEAR_TOP brings back an existing instance of the target activity and removes
                // the screens above it, instead of stacking a new list screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if(!isTodo)
                {

                    intent.putExtra("column",1);
                }
                else
                {

                    intent.putExtra("column",0);
                }


                mContext.startActivity(intent);
            }

            @Override
            public void onFailed() {
                super.onFailed();
            }
        }).run();

    }

    /**
     * Same as the two-argument deleteTask but always returns to TasksActivity.
     */
    public void deleteTask(final Task task)
    {
        final boolean isTodo;
        TaskUser assignee=task.getAssignee();

        if(assignee==null || S.prefs.getUserID(mContext).equals(assignee.getJid()))
        {
            isTodo=true;
        }
        else
        {
            isTodo=false;
        }
        Petition.deleteTask(mContext,DomainManager.getActiveDomainId(),task.getId()).setPetitionListener(new PetitionListener((Activity) mContext) {
            @Override
            public void onSuccessful(Object response, boolean isLocal) {

                Intent intent = new Intent(mContext, TasksActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if(!isTodo)
                {

                    intent.putExtra("column",1);
                }
                else
                {

                    intent.putExtra("column",0);
                }


                mContext.startActivity(intent);
            }

            @Override
            public void onFailed() {
                super.onFailed();
            }
        }).run();

    }
    /**
     * Sends the task's current isCanceled value with the cancel request. On success it returns to
     * TasksActivity with the column chosen as in deleteTask. activityInteger is not read.
     */
    public void cancelTask(final Task task, final int activityInteger)
    {
        final boolean isTodo;
        TaskUser assignee=task.getAssignee();

        if(assignee==null || S.prefs.getUserID(mContext).equals(assignee.getJid()))
        {
            isTodo=true;
        }
        else
        {
            isTodo=false;
        }
        // getIsCanceled may be null and is passed on as it is.
        Petition.cancelTask(mContext,DomainManager.getActiveDomainId(),task.getId(),task.getIsCanceled()).setPetitionListener(new PetitionListener((Activity) mContext) {
            @Override
            public void onSuccessful(Object response, boolean isLocal) {

                Intent intent = new Intent(mContext, TasksActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if(!isTodo)
                {

                    intent.putExtra("column",1);
                }
                else
                {

                    intent.putExtra("column",0);
                }

                // The task itself is attached so the list screen can pick up which task was
                // canceled. This compiles only because Task is Serializable or Parcelable.
                intent.putExtra("canceledTask",task);

                mContext.startActivity(intent);
            }

            @Override
            public void onFailed() {
                super.onFailed();
            }
        }).run();

    }
    /**
     * Single-argument form used by toolbarTwoItems; it behaves the same as the two-argument
     * cancelTask.
     */
    public void cancelTask(final Task task)
    {
        final boolean isTodo;
        TaskUser assignee=task.getAssignee();

        if(assignee==null || S.prefs.getUserID(mContext).equals(assignee.getJid()))
        {
            isTodo=true;
        }
        else
        {
            isTodo=false;
        }
        Petition.cancelTask(mContext,DomainManager.getActiveDomainId(),task.getId(),task.getIsCanceled()).setPetitionListener(new PetitionListener((Activity) mContext) {
            @Override
            public void onSuccessful(Object response, boolean isLocal) {

                Intent intent = new Intent(mContext, TasksActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if(!isTodo)
                {

                    intent.putExtra("column",1);
                }
                else
                {

                    intent.putExtra("column",0);
                }
                intent.putExtra("canceledTask",task);


                mContext.startActivity(intent);
            }

            @Override
            public void onFailed() {
                super.onFailed();
            }
        }).run();

    }

    /**
     * Puts a three-dot button with a single-item menu on the toolbar. Mode 0 makes the item delete
     * the task; any other mode makes it cancel the task. Each path asks for confirmation first.
     */
    public void toolbarOneItem(int mode,final Task task,final int activityInteger)
    {
        // The toolbar field must be set, which happens only with the two-argument constructor.
        if(mode == 0) {
            toolbar.setRightButton(R.drawable.icon_menu_3dots, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PopupMenu popup = new PopupMenu(mContext, toolbar.getRightButton());

                    MenuInflater inflater = popup.getMenuInflater();
                    inflater.inflate(R.menu.archivedtaskmenu, popup.getMenu());
                    // Item 0 of archivedtaskmenu is the single entry whose id is
                    // action_delete_task; only its title changes per mode.
                    popup.getMenu().getItem(0).setTitle(getString(R.string.delete_tasks));

                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        public boolean onMenuItemClick(MenuItem item) {
                            int id = item.getItemId();
                            if (id == R.id.action_delete_task) {

                                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                                builder.setTitle(getString(R.string.delete_tasks));
                                builder.setMessage(getString(R.string.tasks__delete_check));
                                builder.setPositiveButton(getString(R.string.yes),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                deleteTask(task,activityInteger);
                                            }
                                        });

                                builder.setNegativeButton(getString(R.string.no),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                // Do nothing
                                            }
                                        });

                                builder.show();


                            }
                            return true;
                        }
                    });
                    popup.show();

                }
            });
        }
        else
        {
            // Cancel mode reuses the same menu resource.
            toolbar.setRightButton(R.drawable.icon_menu_3dots, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PopupMenu popup = new PopupMenu(mContext, toolbar.getRightButton());

                    MenuInflater inflater = popup.getMenuInflater();
                    inflater.inflate(R.menu.archivedtaskmenu, popup.getMenu());
                    // Only the title changes, so the item id is still action_delete_task.
                    popup.getMenu().getItem(0).setTitle(getString(R.string.cancel_task));

                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        public boolean onMenuItemClick(MenuItem item) {
                            int id = item.getItemId();
                            // The id is action_delete_task even in cancel mode, because of the
                            // retitled item above; the positive button therefore cancels rather
                            // than deletes.
                            if (id == R.id.action_delete_task) {

                                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                                builder.setTitle(getString(R.string.cancel_task));
                                builder.setMessage(getString(R.string.tasks__cancel_check));
                                builder.setPositiveButton(getString(R.string.yes),
                                        new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog,
                                                                int which) {
                                                cancelTask(task,activityInteger);
                                            }
                                        });

                                builder.setNegativeButton(getString(R.string.no),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                // Do nothing
                                            }
                                        });

                                builder.show();


                            }
                            return true;
                        }
                    });
                    popup.show();

                }
            });

        }

    }

    /**
     * Shows the two-item taskmenu with separate delete and cancel entries. Each entry asks for
     * confirmation and then calls the single-argument form, which always returns to TasksActivity.
     */
    public void toolbarTwoItems(final Task task)
    {
        toolbar.setRightButton(R.drawable.icon_menu_3dots, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu popup = new PopupMenu(mContext, toolbar.getRightButton());

                MenuInflater inflater = popup.getMenuInflater();
                // taskmenu supplies both action_delete_task and action_cancel_task, which the
                // listener tells apart by id.
                inflater.inflate(R.menu.taskmenu, popup.getMenu());


                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        int id = item.getItemId();
                        if (id == R.id.action_delete_task) {

                            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                            builder.setTitle(getString(R.string.delete_tasks));
                            builder.setMessage(getString(R.string.tasks__delete_check));
                            builder.setPositiveButton(getString(R.string.yes),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            // Fires only on "yes"; the "no" buttons simply let the
                                            // dialog close.
                                            deleteTask(task);
                                        }
                                    });

                            builder.setNegativeButton(getString(R.string.no),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            // Do nothing
                                        }
                                    });

                            builder.show();


                        } else if (id == R.id.action_cancel_task) {

                            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                            builder.setTitle(getString(R.string.cancel_task));
                            builder.setMessage(getString(R.string.tasks__cancel_check));
                            builder.setPositiveButton(getString(R.string.yes),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            // Sends the cancel request with the task's current
                                            // isCanceled value.
                                            cancelTask(task);
                                        }
                                    });

                            builder.setNegativeButton(getString(R.string.no),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            // Do nothing
                                        }
                                    });

                            builder.show();

                        }

                        return true;
                    }
                });
                popup.show();

            }
        });

    }
    public Task getNewTask() {
        return newTask;
    }

    public void setNewTask(Task newTask) {
        this.newTask = newTask;
    }

    public HashMap<Integer, Task> getTodoTasks() {
        return todoTasks;
    }

    public void setTodoTasks(HashMap<Integer, Task> todoTasks) {
        this.todoTasks = todoTasks;
    }

    public HashMap<Integer, Task> getAssignedTasks() {
        return assignedTasks;
    }

    public void setAssignedTasks(HashMap<Integer, Task> assignedTasks) {
        this.assignedTasks = assignedTasks;
    }

    public TasksDelegate getTasksDelegate() {
        return tasksDelegate;
    }

    public void setTasksDelegate(TasksDelegate tasksDelegate) {
        this.tasksDelegate = tasksDelegate;
    }
    /**
     * Replaces the unsubmitted list, writes it to prefs and tells the delegate. isSearch is only
     * passed through to the delegate.
     */
    public void saveUnsubmittedTasks(ArrayList<Task>tasks,boolean isSearch)
    {
        unsubmittedTasks=tasks;
        S.prefs.setUnsubmittedTasks(unsubmittedTasks);
        this.tasksDelegate.updateUnsubmitted(tasks,isSearch);
    }
    /**
     * Same replacement and save as saveUnsubmittedTasks but without notifying the delegate, so it
     * is usable before a delegate is set.
     */
    public void setUnsubmittedTasks(ArrayList<Task>tasks)
    {
        unsubmittedTasks=tasks;
        S.prefs.setUnsubmittedTasks(unsubmittedTasks);
    }
    public ArrayList<Task> getUnsubmittedTasks()
    {
        return unsubmittedTasks;
    }
    /**
     * Queues offline edits of assigned tasks.
     */
    public void saveUnedittedAssigned(ArrayList<Task>tasks)
    {
        // Appends without checking ids, so queuing the same task twice stores it twice, and
        // editAllUnedittedTasks would then send it twice.
        unEdittedAssigned.addAll(tasks);
        S.prefs.setUnedittedAssignedTasks(unEdittedAssigned);
        // The delegate receives only the newly added batch, while prefs receive the whole
        // accumulated list.
        this.tasksDelegate.updateUnedittedAssigned(tasks);
    }
    public ArrayList<Task> getUnEdittedAssigned()
    {
        return  this.unEdittedAssigned;
    }

    /**
     * To-do counterpart of saveUnedittedAssigned, with the same append-then-save behaviour.
     */
    public void saveUnedittedTodo(ArrayList<Task>tasks)
    {
        unEdittedTodo.addAll(tasks);
        S.prefs.setUnedittedTodoTasks(unEdittedTodo);
        this.tasksDelegate.updateUnedittedTodo(tasks);
    }
    public ArrayList<Task> getUnEdittedTodo()
    {
        return  this.unEdittedTodo;
    }

    /**
     * Does not store the given map; it only hands it and the heading flag to the delegate.
     */
    public void setSearchTasks(HashMap<Integer, Task> tasks, boolean hasHeading)
    {
        tasksDelegate.updateSearchTasks(tasks,hasHeading);
    }

    /**
     * Fetches archived tasks. myTasks 0 fills othersCompletionTasks; any other value fills
     * myCompletionTasks. Each side keeps its own last-updated time in prefs.
     */
    public void getArchivedTasks(final Integer myTasks, final Long lastUpdated)
    {
        FooPetition petition=Petition.getArchivedTasks(mContext,
                DomainManager.getActiveDomainId(),myTasks,lastUpdated).setPetitionListener(new PetitionListener((Activity) mContext) {
            @Override
            public void onSuccessful(Object response, boolean isLocal) {
                TaskHandler taskHandler = (TaskHandler) response;
                // myTasks is unboxed for this comparison, so a null argument throws inside the
                // reply handler.
                if(myTasks==0) {
                    S.prefs.saveOthersCompletedTaskLastUpdatedTime(System.currentTimeMillis());
                    othersCompletionTasks = taskHandler.getArchivedTasks();
                    tasksDelegate.updateLayout();

                }
                else
                {
                    S.prefs.saveMyCompletedTaskLastUpdatedTime(System.currentTimeMillis());
                    myCompletionTasks = taskHandler.getArchivedTasks();
                    tasksDelegate.updateLayout();

                }

            }

            @Override
            public void onFailed() {
                super.onFailed();
            }
        });
        petition.setSilent(true);
        petition.run();
    }
    /**
     * Removes one assigned task from memory only; the stored map in prefs is unchanged. A missing
     * id leaves the map as it was.
     */
    public HashMap<Integer, Task>  removeAssignedTask(Integer taskID)
    {
        assignedTasks.remove(taskID);
        return  assignedTasks;
    }
    public HashMap<Integer, Task>  removeTodoTask(Integer taskID)
    {
        todoTasks.remove(taskID);
        return  todoTasks;
    }
    /**
     * Resolves a string resource through the held Context, which the menu and dialog code above
     * relies on.
     */
    private String getString(int resourceId)
    {
        return mContext.getResources().getString(resourceId);
    }


}
