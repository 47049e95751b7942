/*
 * Shows archived tasks as struck-through titles with an optional due date and the avatar or
 * initials of the other person on the task, and offers chat or profile actions for that person.
 * onBindViewHolder styles the title from the done and cancelled flags, then formats and colours
 * the due date. It then picks whose avatar to show: the assignee when there is one who is not the
 * current user, otherwise the creator, except that a task with no assignee created by the current
 * user hides both views. The chosen JID is captured for the avatar and initials click handlers,
 * which pass it to setParticipantOptions. That method shows a two-item dialog leading to
 * openChatActivity or openProfileActivity, while tapping the row itself opens the task detail
 * screen.
 */
package mobi.ixtevan.raylibrary.adapter.attendance;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.activity.RayProfileActivity;
import mobi.ixtevan.raylibrary.activity.contacts.ContactsStore;
import mobi.ixtevan.raylibrary.activity.tasks.ArchivedTaskDetails;
import mobi.ixtevan.raylibrary.object.Task;
import mobi.ixtevan.raylibrary.object.TaskUser;
import mobi.ixtevan.raylibrary.object.chat.User;
import mobi.ixtevan.raylibrary.section.chats.ChatActivity;
import mobi.ixtevan.raylibrary.utils.RoundedImageView;
import mobi.ixtevan.raylibrary.utils.S;

public class ArchivedTaskAdapter extends RecyclerView.Adapter<ArchivedTaskAdapter.ViewHolder> {

    public ArchivedTaskAdapter(Context mContext, ArrayList<Task> tasks) {
        this.mContext = mContext;
        this.tasks = tasks;
    }

    public class ViewHolder extends  RecyclerView.ViewHolder {
        private TextView taskTitle;
        private TextView taskDate;
        private TextView taskInitials;
        private RoundedImageView taskUserImage;
        private RelativeLayout relativeLayoutTasks;
        private RelativeLayout taskItem;

        public ViewHolder(View v) {
            super(v);
            taskItem = (RelativeLayout) v.findViewById(R.id.task_item);
            taskDate = (TextView) v.findViewById(R.id.task_date);
            taskUserImage = (RoundedImageView) v.findViewById(R.id.creatorImage);
            taskTitle = (TextView) v.findViewById(R.id.task_title);
            taskInitials = (TextView) v.findViewById(R.id.task_initials);
            relativeLayoutTasks = (RelativeLayout) v.findViewById(R.id.relativeLayout_tasks);
        }
    }

    public Context mContext;
    /**
     * Public and held by reference, so code outside the adapter can edit or replace the list, and
     * the RecyclerView redraws only after it is notified.
     */
    public ArrayList<Task> tasks;


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;

        v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_archived_task,
                parent, false);
        ViewHolder viewHolder = new ViewHolder(v);

        return viewHolder;
    }

    /**
     * Builds up to two uppercase letters from the first character of each trimmed name. A null
     * name is skipped, and an empty name adds nothing because Math.min keeps the substring end at
     * 0. For example, ("  ann ", "lee") gives "AL", (null, "lee") gives "L" and (null, null) gives
     * "".
     */
    public String getCreatorInitials(String fname, String lname) {
        String FirstLastInitials = "";

        if (fname == null && lname == null) {
            return FirstLastInitials;
        }else if (fname != null && lname != null) {
            String first = fname.trim();
            String last = lname.trim();
            String fInitial = first.substring(0, Math.min(1, first.length()));
            String lInitial = last.substring(0, Math.min(1, last.length()));
            FirstLastInitials = fInitial + lInitial;

            return FirstLastInitials.toUpperCase();
        }else if (fname != null) {
            String first = fname.trim();
            FirstLastInitials = first.substring(0, Math.min(1, first.length()));
        }else if (lname != null) {
            String last = lname.trim();
            String lInitial = last.substring(0, Math.min(1, last.length()));
            FirstLastInitials = lInitial;
        }

        return FirstLastInitials.toUpperCase();
    }

    /**
     * Treats the avatar URL as set only when it is non-null and longer than six characters, so
     * shorter strings count as no image.
     */
    private boolean hasSetProfileImage(User user) {
        if (user.getAvatarurl() != null && !user.getAvatarurl().equals("") && user.getAvatarurl().length() > 6 ) {
            return true;
        }

        return false;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Task task = tasks.get(position);
        // Done tasks get color_4a4a4a and cancelled, not-done tasks get color_red; a task with
        // neither flag set is given no colour here and keeps the view's current text colour.
        if (task.getIsDone() == 1 ) {
            //set color
            holder.taskTitle.setTextColor(mContext.getResources().getColor(R.color.color_4a4a4a));
        } else {
            if (task.getIsCanceled() == 1) {
                holder.taskTitle.setTextColor(mContext.getResources().getColor(R.color.color_red));
            }
        }
        // The SPANNABLE buffer type makes getText return a Spannable, which the cast below relies
        // on; the strikethrough then covers the whole title, from 0 to its length.
        holder.taskTitle.setText(task.getTitle(), TextView.BufferType.SPANNABLE);
        Spannable spannable = (Spannable) holder.taskTitle.getText();
        spannable.setSpan(new StrikethroughSpan(), 0, task.getTitle().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (task.getDueDate() != null) {
            holder.taskDate.setVisibility(View.VISIBLE);
            // getDueDate is in seconds; casting to long before multiplying by 1000 keeps the
            // millisecond value from overflowing int.
            Date date = new Date((long)task.getDueDate() * 1000);
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            // Formats the date in the device locale as full weekday, month name, day and year.
            SimpleDateFormat sdf = new SimpleDateFormat("EEEE, MMMM d, yyyy", Locale.getDefault());
            holder.taskDate.setText(sdf.format(cal.getTime()));
            // Only tasks that are not done are checked against the current time: a past due date
            // turns color_red and a future one color_9b9b9b, and done tasks always get
            // color_9b9b9b.
            if (task.getIsDone() == 0) {
                long timeNow = Calendar.getInstance().getTimeInMillis();
                long dueDate = (long)task.getDueDate() * 1000;
                if (dueDate < timeNow) {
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

        // Stays empty only in the branch below where both avatar views are hidden, so no visible
        // view passes an empty JID to the click handlers.
        String userUUID = "";

        if (task.getAssignee() != null) {
            // If the assignee is someone other than the current user, the assignee is shown; if
            // the assignee is the current user, the creator is shown instead, with no further
            // check.
            if(!S.prefs.getUserID(mContext).equals(task.getAssignee().getJid())) {
                //open contact assignee
                userUUID = task.getAssignee().getJid();
                // In each branch one of the image and initials views is made visible and the other
                // hidden, so a recycled row never shows both.
                if (task.getAssignee().getProfileImage() != null && !task.getAssignee().getProfileImage().equals("")) {
                    holder.taskInitials.setVisibility(View.GONE);
                    holder.taskUserImage.setVisibility(View.VISIBLE);
                    holder.taskUserImage.setImageUrl(task.getAssignee().getProfileImage(),
                            S.utils.displayImageOptionsWithPlaceHolder(R.drawable.small_profile_placeholder));
                } else {
                    holder.taskUserImage.setVisibility(View.GONE);
                    holder.taskInitials.setVisibility(View.VISIBLE);
                    holder.taskInitials.setText(getCreatorInitials(task.getAssignee().getFname(),task.getAssignee().getLname()));
                }
            } else {
                //open creator
                userUUID = task.getCreator().getJid();
                if (task.getCreator().getProfileImage() != null && !task.getCreator().getProfileImage().equals("")) {
                    holder.taskInitials.setVisibility(View.GONE);
                    holder.taskUserImage.setVisibility(View.VISIBLE);
                    holder.taskUserImage.setImageUrl(task.getCreator().getProfileImage(),
                            S.utils.displayImageOptionsWithPlaceHolder(R.drawable.small_profile_placeholder));
                } else {
                    holder.taskUserImage.setVisibility(View.GONE);
                    holder.taskInitials.setVisibility(View.VISIBLE);
                    holder.taskInitials.setText(getCreatorInitials(task.getCreator().getFname(),task.getCreator().getLname()));
                }
            }
        } else {

            // With no assignee, the creator is shown unless the creator is the current user, in
            // which case neither the avatar nor the initials appear.
            if (!task.getCreator().getJid().equals(S.prefs.getUserID(mContext))) {
                //open contact creator
                userUUID = task.getCreator().getJid();
                if (task.getCreator().getProfileImage() != null && !task.getCreator().getProfileImage().equals("")) {
                    holder.taskInitials.setVisibility(View.GONE);
                    holder.taskUserImage.setVisibility(View.VISIBLE);
                    holder.taskUserImage.setImageUrl(task.getCreator().getProfileImage(),
                            S.utils.displayImageOptionsWithPlaceHolder(R.drawable.small_profile_placeholder));
                } else {
                    holder.taskUserImage.setVisibility(View.GONE);
                    holder.taskInitials.setVisibility(View.VISIBLE);
                    holder.taskInitials.setText(getCreatorInitials(task.getCreator().getFname(), task.getCreator().getLname()));
                }
            } else {
                holder.taskInitials.setVisibility(View.GONE);
                holder.taskUserImage.setVisibility(View.GONE);
            }
        }

        holder.taskItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ArchivedTaskDetails.class);
                // The task object travels in the Intent under the "task" key for the detail
                // screen.
                intent.putExtra("task", task);
                mContext.startActivity(intent);
            }
        });

        // Copied into a final local so the anonymous click handlers can capture the JID chosen
        // above.
        final String finalUserJID = userUUID;

        holder.taskInitials.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setParticipantOptions(finalUserJID);
            }
        });

        holder.taskUserImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setParticipantOptions(finalUserJID);
            }
        });
    }

    /**
     * Looks the contact up by JID and returns without a dialog if it is the current user.
     * Otherwise it offers two actions whose order matches the switch below: index 0 opens the chat
     * and index 1 opens the profile.
     */
    private void setParticipantOptions(String userJID) {
        ContactsStore contactsStore = new ContactsStore();
        final User user = contactsStore.getContactByJID(userJID);

        if (user.getUserid().equals(S.prefs.getUserID(mContext))) {
            return;
        }

        // Both labels are string resources filled in with the contact's nickname.
        final CharSequence[] items = {mContext.getString(R.string.message_v1, user.getNickname()),
                mContext.getString(R.string.view_v1, user.getNickname())
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        openChatActivity(user);
                        break;
                    case 1:
                        openProfileActivity(user);
                        break;
                    default:
                        break;
                }
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Passes the contact's user ID, nickname, domain ID and avatar URL as separate extras under
     * these keys.
     */
    private void openChatActivity(User user) {
        Intent intent = new Intent(mContext, ChatActivity.class);
        intent.putExtra("participant", user.getUserid());
        intent.putExtra("nickname", user.getNickname());
        intent.putExtra("domain_id", user.getDomainId());
        intent.putExtra("avatarurl", user.getAvatarurl());
        mContext.startActivity(intent);
    }

    /**
     * The profile screen receives the whole User object under the "user" key.
     */
    private void openProfileActivity(User user) {
        Intent profileIntent = new Intent(mContext, RayProfileActivity.class);
        profileIntent.putExtra("user", user);
        mContext.startActivity(profileIntent);
    }

    @Override
    public int getItemCount() {
        return tasks.size();
    }
}
