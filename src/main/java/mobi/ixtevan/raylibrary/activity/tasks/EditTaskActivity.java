/*
 * Shows one task for editing and saves the changes, either through TasksManager or by handing the
 * task back to TasksActivity. preGUI reads the task and any pending description, due date and
 * flags from the intent, GUI binds the views, and postGUI fills them and locks or unlocks editing
 * by creator and done state before wiring the listeners. Every edit path shares the mutable task
 * object and the changedTask flag, and adds the toolbar check button once through placeCheckMark.
 * The check button, or Save in the back-press dialog, runs editTask, which also updates the stored
 * to-do or assigned task map.
 */
package mobi.ixtevan.raylibrary.activity.tasks;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.activity.contacts.ContactsStore;
import mobi.ixtevan.raylibrary.base.RayBaseActivity;
import mobi.ixtevan.raylibrary.object.Task;
import mobi.ixtevan.raylibrary.object.TaskUser;
import mobi.ixtevan.raylibrary.object.chat.User;
import mobi.ixtevan.raylibrary.utils.S;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.raylibrary.view.RayToolbar;
import mobi.ixtevan.ui.FFEditText;

public class EditTaskActivity extends RayBaseActivity {
    private FFEditText taskTitle;
    private EditText additionalInfo;
    private EditText addDueDate;
    private TextView addAssignee;
    private TextView createdOn;
    private TextView createdBy;
    /**
     * The doneBy and doneOn views with their field labels and separators serve both the completed
     * and the canceled layouts, and are hidden for an open task.
     */
    private TextView doneByField;
    private TextView doneBy;
    private TextView doneOnField;
    private TextView doneOn;
    private View doneOnSeperator;
    private View doneBySeperator;

    private CheckBox checkBox;
    private ImageView cancelDueDate;
    private ImageView cancelAssignee;

    private Task task;
    private TasksManager tasksManager;
    /**
     * Set by every edit and by the incoming addInfo or dueDate extras; onBackPressed uses it to
     * decide whether to ask about saving, and postGUI uses it to decide whether to show the check
     * button when an assignee is present.
     */
    private boolean changedTask = false;
    /**
     * Guards placeCheckMark so the toolbar extra button is installed at most once per screen.
     */
    private boolean checkPlaced = false;
    /**
     * Baseline text for the description and title, which onBackPressed compares against the
     * current field contents.
     */
    private String originalInfo;
    private String originalTitle;
    /**
     * Pending description and due date from the intent, applied in postGUI only when the task has
     * none of its own; dueDate is in seconds, as the multiplication by 1000 in postGUI shows.
     */
    private String addInfo;
    private Long dueDate;
    /**
     * When true, editTask skips the server call even when a network is available and returns the
     * task through the offline path; it stays false if the extra is absent.
     */
    private boolean negativeID;

    @Override
    public void preGUI(Bundle savedInstanceState) {
        super.preGUI(savedInstanceState);
        // Every later step reads task, so the screen expects this extra to be present.
        if (getIntent().hasExtra("task")) {
            task = (Task) getIntent().getSerializableExtra("task");
        }
        if (getIntent().hasExtra("changedTask")) {
            changedTask = getIntent().getBooleanExtra("changedTask", false);
        }
        // Checked after the changedTask extra, so a pending description or due date forces
        // changedTask to true even if that extra said false.
        if (getIntent().hasExtra("addInfo")) {
            changedTask = true;
            addInfo = getIntent().getStringExtra("addInfo");
        }
        if (getIntent().hasExtra("dueDate")) {
            changedTask = true;
            // A missing value reads as 0, which postGUI treats the same as no due date.
            dueDate = getIntent().getLongExtra("dueDate", 0);
        }
        if (getIntent().hasExtra("negativeID")) {
            negativeID = getIntent().getBooleanExtra("negativeID", true);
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
        taskTitle = findViewById(R.id.task_title);

        cancelAssignee = findViewById(R.id.imageView_cancel_assignee);
        cancelDueDate = findViewById(R.id.imageView_cancel_date);

        additionalInfo = findViewById(R.id.edit_text_task_additional_info);
        addDueDate = findViewById(R.id.edit_text_add_due_date);
        addAssignee = findViewById(R.id.text_view_add_assignee);

        createdBy = findViewById(R.id.textview_created_by);
        createdOn = findViewById(R.id.textview_created_on);
    }

    /**
     * Installs the toolbar check button, whose click saves through editTask; every change handler
     * calls this, and the checkPlaced flag keeps repeated calls cheap.
     */
    public void placeCheckMark() {
        if (!checkPlaced) {
            toolbar.setExtraButton(R.drawable.icon_check_blue, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editTask();
                }
            });
            checkPlaced = true;
        }
    }

    /**
     * Locks the text fields and both cancel icons but leaves the checkbox usable; the column value
     * is passed straight to tasksManager.toolbarOneItem.
     */
    private void disableFields(int column) {
        additionalInfo.setEnabled(false);
        addAssignee.setEnabled(false);
        addDueDate.setEnabled(false);
        taskTitle.setEnabled(false);
        cancelAssignee.setEnabled(false);
        cancelDueDate.setEnabled(false);
        tasksManager.toolbarOneItem(column, task, 0);
    }

    private void enableFields() {
        additionalInfo.setEnabled(true);
        addAssignee.setEnabled(true);
        addDueDate.setEnabled(true);
        taskTitle.setEnabled(true);
        cancelAssignee.setEnabled(true);
        cancelDueDate.setEnabled(true);
        // Restores a two-item toolbar through TasksManager, the counterpart of the single-item
        // toolbar set by disableFields.
        tasksManager.toolbarTwoItems(task);
    }

    @Override
    public void postGUI(Bundle savedInstanceState) {
        super.postGUI(savedInstanceState);
        // Built here because disableFields and enableFields below use tasksManager, so it must
        // exist before them.
        tasksManager = new TasksManager(mContext, toolbar);

        // A user who is not the creator always gets read-only fields with column 1; the creator
        // gets them only for a done task, with column 0.
        if(!task.getCreator().getJid().equals(S.prefs.getUserID(mContext))) {
            disableFields(1);
        } else{
            if(task.getIsDone() == 1){
                disableFields(0);
            } else{
                enableFields();
            }
        }

        taskTitle.setText(task.getTitle());
        // The watcher is attached after setText, so filling the field does not mark the task as
        // changed, and the baseline is read afterwards.
        taskTitle.addTextChangedListener(textWatcher);
        originalTitle = taskTitle.getText().toString();

        // The task's own due date wins over the one from the intent; both are seconds, so 86400 is
        // passed on as 86400000 milliseconds.
        if (task.getDueDate() != null) {
            addDueDate.setTextColor(getResources().getColor(R.color.color_app));
            addDueDate.setText(tasksManager.getDate(task.getDueDate() * 1000L));
        } else if (dueDate != null && !dueDate.equals(0L)) {
            addDueDate.setText(tasksManager.getDate(dueDate * 1000L));
            placeCheckMark();
            addDueDate.setTextColor(getResources().getColor(R.color.color_app));
        }

        // The cancel icon and tint follow whatever text the field ended up with, so an empty field
        // gets the grey icon and a hidden cancel button.
        if (addDueDate != null && !addDueDate.getText().toString().equals("")) {
            cancelDueDate.setVisibility(View.VISIBLE);
            addDueDate.setCompoundDrawablesWithIntrinsicBounds(tasksManager.getTintedDrawable(R.drawable.icon_due_date, R.color.color_app), null, null, null);
        } else {
            cancelDueDate.setVisibility(View.GONE);
            addDueDate.setCompoundDrawablesWithIntrinsicBounds(tasksManager.getTintedDrawable(R.drawable.icon_due_date, R.color.color_9b9b9b), null, null, null);
        }

        // A done task gets a struck-through grey title and the completed layout; otherwise a
        // canceled task gets the canceled layout and an open one hides the status rows.
        if (task.getIsDone() == 1) {
            checkBox.setChecked(true);
            taskTitle.setPaintFlags(taskTitle.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            taskTitle.setTextColor(getResources().getColor(R.color.color_9b9b9b));
            setDoneLayout();
        } else {
            checkBox.setChecked(false);
            taskTitle.setPaintFlags(taskTitle.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            taskTitle.setTextColor(getResources().getColor(R.color.color_4a4a4a));
            if (task.getIsCanceled() == 1) {
                setCanceledLayout();
            } else {
                setNormalLayout();
            }
        }

        // As with the due date, the stored description wins, and a description carried in through
        // the intent shows the check button.
        if (task.getDescription() != null) {
            additionalInfo.setText(task.getDescription());
        } else if (addInfo != null) {
            placeCheckMark();
            additionalInfo.setText(addInfo);
        }

        // Attached after the field is filled and before the baseline is taken, for the same reason
        // as the title watcher.
        additionalInfo.addTextChangedListener(textWatcher);
        originalInfo = additionalInfo.getText().toString();

        // Toggling writes isDone straight onto task and restyles the title, but it does not switch
        // the done or canceled rows, which postGUI set from the loaded state.
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changedTask = true;

                if (checkBox.isChecked()) {
                    task.setIsDone(1);
                    taskTitle.setTextColor(mContext.getResources().getColor(R.color.color_9b9b9b));
                    taskTitle.setPaintFlags(taskTitle.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    // Editing rights follow the same rule as on load: a non-creator stays locked
                    // either way, and the creator is locked only while the task is checked.
                    if (!task.getCreator().getJid().equals(S.prefs.getUserID(mContext))) {
                        disableFields(1);
                    } else{
                        disableFields(0);
                    }
                } else {
                    task.setIsDone(0);
                    taskTitle.setTextColor(mContext.getResources().getColor(R.color.color_4a4a4a));
                    taskTitle.setPaintFlags(taskTitle.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
                    if (!task.getCreator().getJid().equals(S.prefs.getUserID(mContext))) {
                        disableFields(1);
                    } else {
                        enableFields();
                    }
                }
                placeCheckMark();
            }
        });

        ContactsStore contactsStore = new ContactsStore();

        if (task.getAssignee() != null) {
            // The assignee's display name comes from the local contact store by JID, not from the
            // task object.
            User assignee = contactsStore.getContactByJID(task.getAssignee().getJid());
            addAssignee.setText(assignee.getNickname());
            cancelAssignee.setVisibility(View.VISIBLE);
            // An assignee counts as an unsaved change only when the screen was opened with changes
            // pending.
            if (changedTask) {
                placeCheckMark();
            }
        } else {
            cancelAssignee.setVisibility(View.GONE);
        }

        if (addAssignee != null && !addAssignee.getText().toString().equals("")) {
            addAssignee.setTextColor(getResources().getColor(R.color.color_app));
            addAssignee.setCompoundDrawablesWithIntrinsicBounds(tasksManager.getTintedDrawable(R.drawable.icon_assignee, R.color.color_app), null, null, null);
        } else {
            addAssignee.setCompoundDrawablesWithIntrinsicBounds(tasksManager.getTintedDrawable(R.drawable.icon_assignee, R.color.color_9b9b9b), null, null, null);
        }

        createdBy.setText(task.getCreator().getFullname());
        // The submit date is also stored in seconds and is scaled to milliseconds for getDate.
        createdOn.setText(tasksManager.getDate(task.getSubmitDate() * 1000L));

        addDueDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on myCalendar, which starts at the current time and then keeps
                // the last date picked.
                new DatePickerDialog(mContext, date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        // Clearing the assignee only changes the in-memory task; nothing is saved until editTask
        // runs.
        cancelAssignee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelAssignee.setVisibility(View.GONE);
                changedTask = true;
                task.setAssignee(null);
                placeCheckMark();
                addAssignee.setText("");
                addAssignee.setCompoundDrawablesWithIntrinsicBounds(tasksManager.getTintedDrawable(R.drawable.icon_assignee, R.color.color_9b9b9b), null, null, null);
            }
        });

        cancelDueDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelDueDate.setVisibility(View.GONE);
                changedTask = true;
                task.setDueDate(null);
                placeCheckMark();
                addDueDate.setText("");
                addDueDate.setCompoundDrawablesWithIntrinsicBounds(tasksManager.getTintedDrawable(R.drawable.icon_due_date, R.color.color_9b9b9b), null, null, null);
            }
        });

        addAssignee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current description text and due date travel with the task, so work typed on
                // this screen is not lost while choosing an assignee.
                Intent intent = new Intent(EditTaskActivity.this, AddAssigneeActivity.class);
                intent.putExtra("task", task);
                intent.putExtra("addInfo", additionalInfo.getText().toString());
                intent.putExtra("dueDate", task.getDueDate());
                startActivity(intent);
            }
        });
    }


    /**
     * The done, cancel status and timestamps
     */

    private void setDoneLayout() {

        // Fills the status rows from the task's closed date (seconds) and closing user, using
        // completed icons and labels.
        doneOnField.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.completed_on), null, null, null);
        doneOnField.setText(R.string.completed_on);
        doneOnField.setVisibility(View.VISIBLE);
        doneOnSeperator.setVisibility(View.VISIBLE);

        doneOn.setText(tasksManager.getDate(task.getClosedDate() * 1000L));
        doneOn.setVisibility(View.VISIBLE);

        doneBy.setText(task.getClosingUser().getFullname());
        doneBy.setVisibility(View.VISIBLE);

        doneByField.setText(R.string.completed_by);
        doneByField.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.completed_by), null, null, null);
        doneByField.setVisibility(View.VISIBLE);
        doneBySeperator.setVisibility(View.VISIBLE);

    }

    private void setCanceledLayout() {

        // Same rows as the completed layout, but with canceled labels, red text, the canceled date
        // and the canceling user.
        doneOnField.setText(R.string.canceled_on);
        doneOnField.setTextColor(getResources().getColor(R.color.color_red));
        doneOnField.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.canceled_on), null, null, null);
        doneOnField.setVisibility(View.VISIBLE);
        doneOnSeperator.setVisibility(View.VISIBLE);

        doneOn.setText(tasksManager.getDate(task.getCanceledDate() * 1000L));
        doneOn.setVisibility(View.VISIBLE);

        doneBy.setText(task.getCanceleUser().getFullname());
        doneBy.setVisibility(View.VISIBLE);

        doneByField.setText(R.string.canceled_by);
        doneByField.setTextColor(getResources().getColor(R.color.color_red));
        doneByField.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.canceled_by), null, null, null);
        doneByField.setVisibility(View.VISIBLE);
        doneBySeperator.setVisibility(View.VISIBLE);

    }

    private void setNormalLayout() {

        // An open task shows no status rows or separators.
        doneOnField.setVisibility(View.GONE);
        doneOnSeperator.setVisibility(View.GONE);
        doneOn.setVisibility(View.GONE);
        doneBy.setVisibility(View.GONE);
        doneByField.setVisibility(View.GONE);
        doneBySeperator.setVisibility(View.GONE);

    }

    /**
     * Saves the edited task, through TasksManager when online,
     * otherwise by handing it back to TasksActivity
     */

    public void editTask() {
        // Records which list the task belonged to: 0 when it is assigned to someone else, 1 when
        // it is assigned to the current user or to no one.
        int column;
        TaskUser assignee = task.getAssignee();

        if (assignee != null) {
            if (!S.prefs.getUserID(mContext).equals(assignee.getJid())) {
                // The map returned for this task id is saved through S.prefs, replacing the stored
                // to-do tasks.
                HashMap<Integer, Task> todoTasks = tasksManager.removeTodoTask(task.getId());
                S.prefs.saveToDoTasks(todoTasks);
                column = 0;
            } else {
                HashMap<Integer, Task> assignedTasks = tasksManager.removeAssignedTask(task.getId());
                S.prefs.saveAssignedTasks(assignedTasks);
                column = 1;
            }
        } else {
            HashMap<Integer, Task> assignedTasks = tasksManager.removeAssignedTask(task.getId());
            S.prefs.saveAssignedTasks(assignedTasks);
            column = 1;
        }
        Intent intent = new Intent(mContext, TasksActivity.class);

        if (tasksManager.isNetworkAvailable()) {

            // Online with a normal id, the edit goes to tasksManager.editTask with the assignee's
            // id, or null if there is none, and this screen is not finished here.
            if (!negativeID) {
                Integer id = null;
                if (assignee != null) {
                    id = assignee.getId();
                }
                // Title and description are read from the fields at save time, while due date,
                // assignee and done state come from the task object that the listeners updated.
                tasksManager.editTask(task.getId(), taskTitle.getText().toString(), task.getDueDate(), id, task.getIsDone(), additionalInfo.getText().toString(), false);
            } else{
                // Otherwise the field text is copied onto the task and the whole object goes back
                // to TasksActivity.
                task.setTitle(taskTitle.getText().toString());
                task.setDescription(additionalInfo.getText().toString());
                intent.putExtra("offlineEditTask", task);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The column extra is the opposite of the recorded column: 0 is sent as 1 and 1 as
                // 0.
                if(column == 0){
                    intent.putExtra("column", 1);
                } else{
                    intent.putExtra("column", 0);
                }
                startActivity(intent);
                finish();
            }

        } else {

            // With no network the same hand-back path is used regardless of negativeID.
            task.setTitle(taskTitle.getText().toString());
            task.setDescription(additionalInfo.getText().toString());
            intent.putExtra("offlineEditTask", task);
            // CLEAR_TOP brings back the existing TasksActivity instance instead of stacking a new
            // one, and finish() removes this screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if(column == 0){
                intent.putExtra("column", 1);
            } else{
                intent.putExtra("column", 0);
            }
            startActivity(intent);
            finish();

        }
    }

    @Override
    protected ToolbarConfig toolbarConfig() {
        // Sub-type toolbar titled with the edit-task string; the meaning of the boolean flag is
        // set by ToolbarConfig.
        return new ToolbarConfig(getString(R.string.edit_task), RayToolbar.Type.SUB, true);
    }

    @Override
    public int getContentView(Bundle savedInstanceState) {
        // Layout inflated by the base activity for this screen.
        return R.layout.activity_edit_task;
    }

    @Override
    public void onBackPressed() {
        // Each baseline is updated when a difference is found, so a later back press compares
        // against the current text.
        if (!originalInfo.equals(additionalInfo.getText().toString())) {
            originalInfo = additionalInfo.getText().toString();
            changedTask = true;
            placeCheckMark();
        }
        if (!originalTitle.equals(taskTitle.getText().toString())) {
            originalTitle = taskTitle.getText().toString();
            changedTask = true;
            placeCheckMark();
        }

        // Discard clears changedTask and calls onBackPressed again; because the baselines were
        // just updated, that second call finds no difference and falls through to the normal back
        // action.
        if (changedTask) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle(getString(R.string.tasks__save_changes_before_leaving));
            builder.setMessage(getString(R.string.save_changes));

            builder.setPositiveButton(getString(R.string.save), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Save runs the same path as the toolbar check button.
                    editTask();
                }
            });

            builder.setNegativeButton(getString(R.string.discard), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    changedTask = false;
                    onBackPressed();
                }
            });
            builder.show();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Any change to the title or description marks the task as changed and shows the check button.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            changedTask = true;
            placeCheckMark();
        }
    };

    /**
     * Add due date
     */

    final Calendar myCalendar = Calendar.getInstance();

    /**
     * Sets only year, month and day on myCalendar, so the time of day stays from when it was
     * created.
     */
    DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {

            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            cancelDueDate.setVisibility(View.VISIBLE);
            changedTask = true;
            placeCheckMark();
            // The task stores seconds, so the milliseconds are divided by 1000; for example,
            // 86400000 becomes 86400.
            task.setDueDate(myCalendar.getTimeInMillis() / 1000L);
            addDueDate.setCompoundDrawablesWithIntrinsicBounds(tasksManager.getTintedDrawable(R.drawable.icon_due_date, R.color.color_app), null, null, null);
            addDueDate.setTextColor(getResources().getColor(R.color.color_app));

            // Display formatting takes milliseconds directly, unlike the stored value on the
            // previous lines.
            addDueDate.setText(tasksManager.getDate(myCalendar.getTimeInMillis()));
        }

    };
}
