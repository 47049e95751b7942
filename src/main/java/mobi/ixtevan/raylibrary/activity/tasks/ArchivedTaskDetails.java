/*
 * Displays one archived task from the "task" extra in a read-only form. It reuses the edit-task
 * layout and disables and dims every input. postGUI fills in the title, due date, description,
 * assignee, creator and creation date. It then shows either the completed rows or the canceled
 * rows, depending on getIsDone. Stored timestamps are multiplied by 1000 before
 * TasksManager.getDate formats them, since they are kept in seconds.
 */
package mobi.ixtevan.raylibrary.activity.tasks;

import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.activity.contacts.ContactsStore;
import mobi.ixtevan.raylibrary.base.RayBaseActivity;
import mobi.ixtevan.raylibrary.object.Task;
import mobi.ixtevan.raylibrary.object.chat.User;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.raylibrary.view.RayToolbar;
import mobi.ixtevan.ui.FFEditText;

public class ArchivedTaskDetails extends RayBaseActivity {
    /**
     * Required: postGUI dereferences task without a null check, so the "task" extra must be
     * present.
     */
    private Task task;
    private TextView createdBy, createdOn, doneOn, doneOnField, doneBy, doneByField, addAssignee;
    private View doneOnSeperator, doneBySeperator;
    private EditText addDueDate, additionalInfo;
    private FFEditText taskTitle;
    private TasksManager tasksManager;
    private CheckBox checkBox;

    @Override
    public void preGUI(Bundle savedInstanceState) {
        super.preGUI(savedInstanceState);

        if (getIntent().hasExtra("task")) {
            task = (Task) getIntent().getSerializableExtra("task");
        }


    }

    @Override
    public void GUI(Bundle savedInstanceState) {
        super.GUI(savedInstanceState);

        doneBy = findViewById(R.id.textview_done_by);
        doneByField = findViewById(R.id.textview_done_by_field);
        doneBySeperator = findViewById(R.id.seperator_view_done_by);
        doneOn = findViewById(R.id.textview_done_on);
        doneOnField = findViewById(R.id.textview_done_on_field);
        doneOnSeperator = findViewById(R.id.seperator_view_done);

        toolbar.setSeparatorVisibility(View.GONE);

        checkBox = findViewById(R.id.task_checkBox);
        // The checkbox only shows done state; it cannot be toggled.
        checkBox.setClickable(false);

        taskTitle = findViewById(R.id.task_title);
        additionalInfo = findViewById(R.id.edit_text_task_additional_info);
        addDueDate = findViewById(R.id.edit_text_add_due_date);
        addAssignee = findViewById(R.id.text_view_add_assignee);
        createdBy = findViewById(R.id.textview_created_by);
        createdOn = findViewById(R.id.textview_created_on);

        // Removing focusability keeps the keyboard from opening. Disabling the fields and setting
        // alpha to 0.5 make them look inactive.
        additionalInfo.setFocusable(false);
        taskTitle.setFocusable(false);
        addDueDate.setFocusable(false);
        addAssignee.setFocusable(false);

        additionalInfo.setClickable(false);
        additionalInfo.setEnabled(false);
        additionalInfo.setAlpha(0.5f);
        taskTitle.setClickable(false);
        taskTitle.setAlpha(0.5f);
        taskTitle.setEnabled(false);
        addDueDate.setClickable(false);
        addDueDate.setAlpha(0.5f);
        addDueDate.setEnabled(false);
        addAssignee.setClickable(false);
        addAssignee.setAlpha(0.5f);
        addAssignee.setEnabled(false);

    }

    @Override
    public void postGUI(Bundle savedInstanceState) {
        super.postGUI(savedInstanceState);
        // This TasksManager takes the toolbar so it can set up the toolbar item for this task; it
        // also supplies the date formatting used below.
        tasksManager = new TasksManager(mContext,toolbar);
        tasksManager.toolbarOneItem(0,task,1);
        taskTitle.setText(task.getTitle());


        if (task.getDueDate() != null) {
            // Seconds become milliseconds; for example 90 s becomes 90000 ms. The 1000L literal
            // keeps the multiplication in long arithmetic.
            addDueDate.setText(tasksManager.getDate(task.getDueDate()*1000L));
            addDueDate.setTextColor(getResources().getColor(R.color.color_app));
        }

        // The icon is tinted the app color when a due date was written and grey (9b9b9b)
        // otherwise.
        if (addDueDate != null && !addDueDate.getText().toString().equals("")) {
            Drawable drawable = mContext.getResources().getDrawable(R.drawable.icon_due_date);
            drawable.setColorFilter(mContext.getResources().getColor(R.color.color_app), PorterDuff.Mode.SRC_ATOP);
            addDueDate.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        } else {
            Drawable drawable = mContext.getResources().getDrawable(R.drawable.icon_due_date);
            drawable.setColorFilter(mContext.getResources().getColor(R.color.color_9b9b9b), PorterDuff.Mode.SRC_ATOP);
            addDueDate.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }


        if (task.getDescription() != null) {
            additionalInfo.setText(task.getDescription());
        }

        // Only isDone == 1 counts as completed and gets a strike-through. Any other value is shown
        // as canceled.
        if (task.getIsDone() == 1) {
            checkBox.setChecked(true);
            taskTitle.setPaintFlags(taskTitle.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            setDoneLayout();

        } else {
            checkBox.setChecked(false);
            // AND with the inverted flag clears only the strike-through bit and leaves the other
            // paint flags unchanged.
            taskTitle.setPaintFlags(taskTitle.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            setCanceledLayout();
        }

        ContactsStore contactsStore = new ContactsStore();
        if (task.getAssignee() != null) {
            // The assignee's display name comes from the local contact store, matched by JID.
            User contact = contactsStore.getContactByJID(task.getAssignee().getJid());
            addAssignee.setText(contact.getNickname());
        }

        // Uses the same tint rule as the due date, based on whether a nickname was set.
        if (addAssignee != null && !addAssignee.getText().toString().equals("")) {
            addAssignee.setTextColor(getResources().getColor(R.color.color_app));
            Drawable drawable = mContext.getResources().getDrawable(R.drawable.icon_assignee);
            drawable.setColorFilter(mContext.getResources().getColor(R.color.color_app), PorterDuff.Mode.SRC_ATOP);
            addAssignee.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        } else {
            Drawable drawable = mContext.getResources().getDrawable(R.drawable.icon_assignee);
            drawable.setColorFilter(mContext.getResources().getColor(R.color.color_9b9b9b), PorterDuff.Mode.SRC_ATOP);
            addAssignee.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }

        createdBy.setText(task.getCreator().getFullname());
        // The creation date comes from the submit timestamp, also in seconds.
        createdOn.setText(tasksManager.getDate(task.getSubmitDate()*1000L));
    }

    /**
     * Fills the shared done-on and done-by rows with completed labels and icons, using the closed
     * date and the closing user.
     */
    private void setDoneLayout() {
        doneOnField.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.completed_on), null, null, null);
        doneOnField.setText(getString(R.string.completed_on));

        doneOnField.setVisibility(View.VISIBLE);
        doneOnSeperator.setVisibility(View.VISIBLE);

        doneOn.setText(tasksManager.getDate(task.getClosedDate()*1000L));
        doneOn.setVisibility(View.VISIBLE);

        doneBy.setText(task.getClosingUser().getFullname());
        doneBy.setVisibility(View.VISIBLE);

        doneByField.setText(getString(R.string.completed_by));
        doneByField.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.completed_by), null, null, null);
        doneByField.setVisibility(View.VISIBLE);
        doneBySeperator.setVisibility(View.VISIBLE);
    }

    /**
     * Fills the same rows in red with canceled labels and icons, using the canceled date and the
     * canceling user.
     */
    private void setCanceledLayout() {
        doneOnField.setTextColor(getResources().getColor(R.color.color_red));
        doneOnField.setText(getString(R.string.canceled_on));
        doneOnField.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.canceled_on), null, null, null);

        doneOnField.setVisibility(View.VISIBLE);
        doneOnSeperator.setVisibility(View.VISIBLE);

        doneOn.setText(tasksManager.getDate(task.getCanceledDate()*1000L));
        doneOn.setVisibility(View.VISIBLE);

        doneBy.setText(task.getCanceleUser().getFullname());
        doneBy.setVisibility(View.VISIBLE);

        doneByField.setTextColor(getResources().getColor(R.color.color_red));
        doneByField.setText(getString(R.string.canceled_by));
        doneByField.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.canceled_by), null, null, null);
        doneByField.setVisibility(View.VISIBLE);
        doneBySeperator.setVisibility(View.VISIBLE);
    }

    @Override
    protected ToolbarConfig toolbarConfig() {
        return new ToolbarConfig(getString(R.string.archived_task_details), RayToolbar.Type.SUB, true);
    }

    @Override
    public @LayoutRes
    int getContentView(Bundle savedInstanceState) {
        // Reuses the edit-task layout, which is why GUI must disable all of its inputs.
        return R.layout.activity_edit_task;
    }
}
