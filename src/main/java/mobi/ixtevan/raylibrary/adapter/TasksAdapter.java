/*
 * Shows task rows in a RecyclerView and lets the user complete, edit or contact someone from each
 * row. For every row, onBindViewHolder sets the title, due date, done state and a counterpart
 * avatar or initials, then attaches click handlers. Ticking the checkbox changes the Task object
 * in place and passes it to setClosingInformation. That method either sends the change through
 * TasksManager or, when offline, stores it in one of the pending lists kept in S.prefs. Tapping
 * the avatar calls setParticipantOptions, which offers a chat or a profile screen for that user.
 */
package mobi.ixtevan.raylibrary.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.activity.RayProfileActivity;
import mobi.ixtevan.raylibrary.activity.contacts.ContactsStore;
import mobi.ixtevan.raylibrary.activity.tasks.EditTaskActivity;
import mobi.ixtevan.raylibrary.activity.tasks.TasksManager;
import mobi.ixtevan.raylibrary.object.Task;
import mobi.ixtevan.raylibrary.object.TaskUser;
import mobi.ixtevan.raylibrary.object.chat.User;
import mobi.ixtevan.raylibrary.section.chats.ChatActivity;
import mobi.ixtevan.raylibrary.utils.RoundedImageView;
import mobi.ixtevan.raylibrary.utils.S;

/**
 * Works straight on the list passed in and does not copy it, so the caller and the adapter see the
 * same Task objects. Checkbox changes made here are therefore visible to the caller as well.
 */
public class TasksAdapter extends RecyclerView.Adapter<TasksAdapter.ViewHolder> {
    private static final int TWENTY_FOUR_HOURS = 86400;
    private static final int FIVE_HOURS = 18000;

    public ArrayList<Task> tasks;
    public Context mContext;
    private TasksManager tasksManager;
    private ContactsStore contactsStore;

    public TasksAdapter(Context context, ArrayList<Task> tasks, TasksManager tasksManager) {
        this.mContext = context;
        this.tasks = tasks;
        this.tasksManager = tasksManager;
        // Each adapter builds its own ContactsStore. It is used to resolve JIDs into User objects
        // for the closing user and for the participant dialog.
        contactsStore = new ContactsStore();
    }

    @Override
    public TasksAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        View invitationView = inflater.inflate(R.layout.item_task, parent, false);
        TasksAdapter.ViewHolder viewHolder = new TasksAdapter.ViewHolder(invitationView);

        return viewHolder;
    }

    /**
     * Builds initials from the first character of the name and the first character of the first
     * later word that is not empty. It returns as soon as it finds that word, so at most two
     * letters come back. For example, "ada  lovelace" splits into "ada", "", "lovelace"; the empty
     * piece is skipped and the result is "AL". A one-word name gives one letter, and a null or
     * empty name gives "".
     */
    public String getCreatorInitials(String fullname) {
    String initials = "";

        if (fullname != null && !fullname.isEmpty()) {
            initials = fullname.substring(0, 1);

        String[] names = fullname.split(" ");
            for (int i = 1; i < names.length; i++) {
                if (!names[i].isEmpty() && names[i].charAt(0) != ' ') {
                    initials = initials + names[i].substring(0, 1);
                    return initials.toUpperCase();
                }
            }
        }
        return initials.toUpperCase();

    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Every branch below sets both states of each view (colour, checked, visibility,
        // strike-through). Rows are recycled, and without this a reused holder would keep the look
        // of the task it showed before.
        final Task task = tasks.get(position);
        final String userJID;

        if (task.getIsDone() == 1) {
            holder.taskTitle.setTextColor(mContext.getResources().getColor(R.color.color_9b9b9b));
            holder.taskCheckBox.setChecked(true);
        } else {
            holder.taskTitle.setTextColor(mContext.getResources().getColor(R.color.color_4a4a4a));
            holder.taskCheckBox.setChecked(false);
        }

        holder.taskTitle.setText(task.getTitle());

        if (task.getDueDate() != null) {
            holder.taskDate.setVisibility(View.VISIBLE);

            // The due date is stored in seconds and converted to milliseconds here. For example,
            // 3600 becomes 3,600,000 ms before it is formatted and compared with the current time.
            long dueDate = task.getDueDate() * 1000L;
            holder.taskDate.setText(tasksManager.getDate(dueDate));
            // set it to red if the date is overdued
            if (task.getIsDone() == 0) {
                if (dueDate < Calendar.getInstance().getTimeInMillis()) {
                    holder.taskDate.setTextColor(mContext.getResources().getColor(R.color.color_red));
                } else {
                    holder.taskDate.setTextColor(mContext.getResources().getColor(R.color.color_9b9b9b));
                }
            } else {
                holder.taskDate.setTextColor(mContext.getResources().getColor(R.color.color_9b9b9b));
            }
        } else {
            holder.taskDate.setVisibility(View.GONE);
        }

        // Picks whose face to show. If there is an assignee other than the current user, the
        // assignee is shown. Otherwise the creator is shown, except when there is no assignee and
        // the current user created the task. In that case nothing is shown and userJID stays
        // empty.
        TaskUser creator = null;

        if (task.getAssignee() != null) {
            if (!S.prefs.getUserID(mContext).equals(task.getAssignee().getJid())) {
                // show the assignee
                userJID = task.getAssignee().getJid();
                if (task.getAssignee().getProfileImage() != null && !task.getAssignee().getProfileImage().equals("")) {
                    holder.taskInitials.setVisibility(View.GONE);
                    holder.taskUserImage.setVisibility(View.VISIBLE);
                    holder.taskUserImage.setImageUrl(task.getAssignee().getProfileImage(), S.utils.displayImageOptionsWithPlaceHolder(R.drawable.small_profile_placeholder));
                } else {
                    holder.taskUserImage.setVisibility(View.GONE);
                    holder.taskInitials.setVisibility(View.VISIBLE);
                    holder.taskInitials.setText(getCreatorInitials(task.getAssignee().getFullname()));
                }
            } else {
                // show the creator
                userJID = task.getCreator().getJid();
                creator = task.getCreator();
                if (creator.getProfileImage() != null && !creator.getProfileImage().equals("")) {
                    holder.taskInitials.setVisibility(View.GONE);
                    holder.taskUserImage.setVisibility(View.VISIBLE);
                    holder.taskUserImage.setImageUrl(creator.getProfileImage(), S.utils.displayImageOptionsWithPlaceHolder(R.drawable.small_profile_placeholder));
                } else {
                    holder.taskUserImage.setVisibility(View.GONE);
                    holder.taskInitials.setVisibility(View.VISIBLE);
                    holder.taskInitials.setText(getCreatorInitials(creator.getFullname()));
                }
            }
        } else if (!task.getCreator().getJid().equals(S.prefs.getUserID(mContext))) {
                // show the creator
                userJID = task.getCreator().getJid();
                creator = task.getCreator();
                if (creator.getProfileImage() != null && !creator.getProfileImage().equals("")) {
                    holder.taskInitials.setVisibility(View.GONE);
                    holder.taskUserImage.setVisibility(View.VISIBLE);
                    holder.taskUserImage.setImageUrl(creator.getProfileImage(), S.utils.displayImageOptionsWithPlaceHolder(R.drawable.small_profile_placeholder));
                } else {
                    holder.taskUserImage.setVisibility(View.GONE);
                    holder.taskInitials.setVisibility(View.VISIBLE);
                    holder.taskInitials.setText(getCreatorInitials(creator.getFullname()));
                }
        } else {
            // The user's own personal task has no counterpart, so both the avatar and the initials
            // are hidden.
            holder.taskInitials.setVisibility(View.GONE);
            holder.taskUserImage.setVisibility(View.GONE);
            userJID = "";
        }
        // if the state is done, then show the list item as done
        if (task.getIsDone() == 1) {
            // OR and AND-NOT change only the strike-through bit and leave the TextView's other
            // paint flags as they are.
            holder.taskTitle.setPaintFlags(holder.taskTitle.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            holder.taskTitle.setPaintFlags(holder.taskTitle.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        }

        // Toggles the done state on the shared Task object first. The views are then updated at
        // once so the row changes without waiting for the rebind.
        holder.taskCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (task.getIsDone() == 1) {
                    task.setIsDone(0);
                    setClosingInformation(0, task);
                    holder.taskTitle.setTextColor(mContext.getResources().getColor(R.color.color_4a4a4a));
                    holder.taskCheckBox.setChecked(false);
                    holder.taskTitle.setPaintFlags(holder.taskTitle.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                } else {
                    task.setIsDone(1);
                    setClosingInformation(1, task);
                    holder.taskCheckBox.setChecked(true);
                    holder.taskTitle.setTextColor(mContext.getResources().getColor(R.color.color_9b9b9b));
                    holder.taskTitle.setPaintFlags(holder.taskTitle.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                }
                // Rebinds the row so onBindViewHolder redraws it from the task's new isDone value.
                // This also re-colours the due date for overdue or closed tasks.
                notifyItemChanged(position);
            }
        });

        holder.taskItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, EditTaskActivity.class);
                intent.putExtra("task", task);
                // Tasks with an ID of zero or below have not yet received a server ID, so the
                // editor is told through the negativeID extra.
                if (task.getId() <= 0) {
                    intent.putExtra("negativeID", true);
                }

                mContext.startActivity(intent);
            }
        });

        // Copied into a final local so the anonymous listeners below can capture it.
        final String finalUserJID = userJID;
        holder.taskInitials.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setParticipantOptions(finalUserJID, task.getTitle());
            }
        });

        holder.taskUserImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setParticipantOptions(finalUserJID, task.getTitle());
            }
        });

    }

    /**
     * Records who closed the task and when, or clears both on reopen, and then delivers the
     * change. The closed date is in seconds, matching the unit of the due date.
     */
    private void setClosingInformation(int isDone, Task task) {
        if (isDone == 0) {
            task.setClosedDate(null);
            task.setClosingUser(null);
        } else {
            task.setClosedDate(System.currentTimeMillis() / 1000);
            TaskUser user = new TaskUser(contactsStore.getContactByJID(S.prefs.getUserID(mContext)));
            task.setClosingUser(user);
        }
        // if the network is available, submit the info, else add the task to the list of unsubmitted or unedited tasks
        if (tasksManager.isNetworkAvailable()) {
            // When the network is available, TasksManager sends the open or close change right
            // away and nothing is queued.
            tasksManager.openCloseTask(task, isDone);
        } else {
            if (task.getId() < 0) {
                // the task has not been submitted yet, so set it as unsubmitted task
                ArrayList<Task> unsubmittedTasks = S.prefs.getUnsubmittedTasks();
                // Replaces the stored copy that has the same negative ID by removing it and
                // appending the updated task. A task with no match in the list is not added.
                for (int i = 0; i < unsubmittedTasks.size(); i++) {
                    if (unsubmittedTasks.get(i).getId().equals(task.getId())) {
                        unsubmittedTasks.remove(i);
                        unsubmittedTasks.add(task);
                    }
                }
                boolean isTodo = true;
                if (task.getAssignee() != null) {
                    if (!task.getAssignee().getJid().equals(S.prefs.getUserID(mContext))) {
                        isTodo = false;
                    }
                }
                tasksManager.saveUnsubmittedTasks(unsubmittedTasks, isTodo);
            } else if (task.getAssignee() != null && !task.getAssignee().getJid().equals(S.prefs.getUserID(mContext))) {
                ArrayList<Task> unedittedTasks = S.prefs.getUnedittedAssignedTasks();
                unedittedTasks.add(task);
                tasksManager.saveUnedittedAssigned(unedittedTasks);
            } else {
                // add the task to the not edited todo tasks
                ArrayList<Task> unedittedTasks = S.prefs.getUnedittedTodoTasks();
                unedittedTasks.add(task);
                tasksManager.saveUnedittedTodo(unedittedTasks);
            }
        }
    }

    /**
     * Returns true only when the avatar URL is non-null, non-empty and longer than 6 characters.
     */
    private boolean hasSetProfileImage(User participant) {
        if (participant.getAvatarurl() != null && !participant.getAvatarurl().equals("") && participant.getAvatarurl().length() > 6) {
            return true;
        }
        return false;
    }

    @Override
    public int getItemCount() {
        return tasks.size();
    }

    /**
     * Opens a two-item dialog for the given JID. It returns without showing anything when that JID
     * resolves to the current user.
     */
    private void setParticipantOptions(String JID, final String taskTitle) {

        final User participant;
        participant = contactsStore.getContactByJID(JID);
        if (participant.getUserid().equals(S.prefs.getUserID(mContext))) {
            return;
        }
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
        // The order of the options must match the switch below: index 0 opens the chat and index 1
        // opens the profile.
        String options[] = new String[]{
                mContext.getString(R.string.message_v1, participant.getNickname()),
                mContext.getString(R.string.view_v1, participant.getNickname())
        };
        alertDialog.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0: openChatActivity(participant, taskTitle);
                        break;
                    case 1: openProfileActivity(participant);
                        break;
                }
            }
        });
        alertDialog.create().show();
    }

    private void openChatActivity(User participant, String taskTitle) {
        Intent intent = new Intent(mContext, ChatActivity.class);
        // The task title is sent with ": " and a newline appended, under the "taskTitle" key.
        intent.putExtra("taskTitle", taskTitle + ": \n");
        intent.putExtra("participant", participant.getUserid());
        intent.putExtra("nickname", participant.getNickname());
        intent.putExtra("domain_id", participant.getDomainId());
        intent.putExtra("avatarurl", participant.getAvatarurl());
        mContext.startActivity(intent);
    }
    private void openProfileActivity(User participant) {
        Intent intent = new Intent(mContext, RayProfileActivity.class);
        intent.putExtra("user", participant);
        intent.putExtra("from_chat", false);
        mContext.startActivity(intent);
    }

    /**
     * Looks up each child view once when the holder is created, so binding does not repeat the
     * findViewById calls.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView taskTitle;
        private CheckBox taskCheckBox;
        private RelativeLayout taskItem;
        private RoundedImageView taskUserImage;
        private TextView taskInitials;
        private TextView taskDate;
        private RelativeLayout relativeLayoutTasks;

        public ViewHolder(View itemView) {
            super(itemView);

            taskItem = (RelativeLayout)itemView.findViewById(R.id.task_item);
            taskDate = (TextView)itemView.findViewById(R.id.task_date);

            taskUserImage = (RoundedImageView)itemView.findViewById(R.id.creatorImage);

            taskTitle = (TextView)itemView.findViewById(R.id.task_title);
            taskInitials = (TextView)itemView.findViewById(R.id.task_initials);
            taskCheckBox = (CheckBox)itemView.findViewById(R.id.task_checkBox);
            relativeLayoutTasks = (RelativeLayout)itemView.findViewById(R.id.relativeLayout_tasks);
        }
    }
}
