/*
 * Builds the form for creating an assigned task and hands the finished task to TasksActivity.
 * preGUI reads the title, assignee, extra info and due date from the launching intent, and postGUI
 * fills the views that GUI looks up. Edits, date picks and clear buttons set changedTask and call
 * placeBlueCheck, which gives the toolbar's right button a listener that calls createTask.
 * Choosing an assignee opens AddAssigneeActivity with the current form values as extras, so the
 * form's state travels through intents. On back press, the title and info are compared with their
 * loaded values, and if anything changed the user chooses between creating the task and discarding
 * it.
 */
package mobi.ixtevan.raylibrary.activity.tasks;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;

import mobi.ixtevan.raylibrary.Domain.DomainManager;
import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.activity.contacts.ContactsStore;
import mobi.ixtevan.raylibrary.base.RayBaseActivity;
import mobi.ixtevan.raylibrary.object.Task;
import mobi.ixtevan.raylibrary.object.chat.User;
import mobi.ixtevan.raylibrary.utils.S;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.raylibrary.view.RayToolbar;

public class CreateAssignedTaskActivity extends RayBaseActivity {

    private ImageView cancelDueDate;
    private ImageView cancelAssignee;
    private TextView taskTitle;
    private EditText additionalInfo;
    private EditText addDueDate;
    private TextView addAssignee;
    private TasksManager tasksManager;
    private String title;
    private String assigneeID;
    private String assigneeJID;
    /**
     * Set true by every intent extra except title, and by any edit; onBackPressed uses it to
     * decide whether to show the create-or-discard prompt.
     */
    private boolean changedTask = false;
    /**
     * Guards placeBlueCheck so the toolbar's right button is replaced only once, however many
     * edits follow.
     */
    private boolean checkPlaced = false;
    private String addInfo;
    /**
     * Seconds since the epoch, or null for no date: onDateSet divides milliseconds by 1000 and
     * postGUI multiplies by 1000 before formatting.
     */
    private Long dueDate;
    /**
     * The title and info as first shown; onBackPressed compares them with the current text to
     * catch edits.
     */
    private String originalTitle;
    private String originalInfo;
    /**
     * Set on the first tap of the blue check so a second tap cannot call createTask again.
     */
    private boolean lockButton = false;
    private ContactsStore contactsStore;

    @Override
    public void preGUI(Bundle savedInstanceState) {
        super.preGUI(savedInstanceState);

        // A title on its own does not count as a change, so a new task with only a title leaves
        // without a prompt.
        if (getIntent().hasExtra("title")) {
            title = getIntent().getStringExtra("title");
        }
        if (getIntent().hasExtra("assigneeJID")) {
            changedTask = true;
            assigneeJID = getIntent().getStringExtra("assigneeJID");
        }
        if (getIntent().hasExtra("assigneeID")) {
            changedTask = true;
            assigneeID = getIntent().getStringExtra("assigneeID");
        }
        // This overrides the flags set just above, but the later addInfo and dueDate extras set it
        // true again. For example, assigneeID with changedTask=false gives false, and adding a
        // dueDate extra makes it true.
        if (getIntent().hasExtra("changedTask")) {
            changedTask = getIntent().getBooleanExtra("changedTask", false);
        }
        if (getIntent().hasExtra("addInfo")) {
            changedTask = true;
            addInfo = getIntent().getStringExtra("addInfo");
        }
        if (getIntent().hasExtra("dueDate")) {
            changedTask = true;
            // A missing value reads as 0, which postGUI treats as no date.
            dueDate = getIntent().getLongExtra("dueDate",0);
        }
    }

    private void placeBlueCheck() {
        if (!checkPlaced) {
            toolbar.setRightButton(R.drawable.icon_check_blue, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!lockButton) {
                        lockButton = true;
                        createTask();
                    }
                }
            });
            checkPlaced = true;
        }
    }

    @Override
    public void GUI(Bundle savedInstanceState) {
        super.GUI(savedInstanceState);
        contactsStore = new ContactsStore();
        toolbar.setSeparatorVisibility(View.GONE);
        cancelDueDate = findViewById(R.id.imageView_cancel_date);
        taskTitle = findViewById(R.id.task_title);
        cancelAssignee = findViewById(R.id.imageView_cancel_assignee);
        additionalInfo = findViewById(R.id.edit_text_task_additional_info);
        addDueDate = findViewById(R.id.edit_text_add_due_date);
        addAssignee = findViewById(R.id.text_view_add_assignee);
    }

    /*
     * This method builds a Task from the form, with the current user and the assignee looked up by JID,
     * and passes it to the TasksActivity as an intent.
     * */
    public void createTask() {
        // Whether an assignee exists is judged by the label's text, not by assigneeJID, so
        // clearing the label blocks creation.
        if (addAssignee.getText() != null && !addAssignee.getText().toString().equals("")) {
            String additionalInfoString = null;
            if (additionalInfo.getText() != null && !additionalInfo.getText().toString().equals("")) {
                additionalInfoString = additionalInfo.getText().toString();
            }

            // Unlocks the button before leaving this screen.
            lockButton = false;
            Intent i = new Intent(mContext, TasksActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // The stored user ID is used as a JID to find the creating user among the contacts.
            User admin = contactsStore.getContactByJID(S.prefs.getUserID(mContext));
            User assignee = contactsStore.getContactByJID(assigneeJID);
            // The creation time is in seconds, the same unit as dueDate.
            Task task = new Task(DomainManager.getActiveDomainId(), taskTitle.getText().toString(), dueDate, assignee, admin, additionalInfoString, System.currentTimeMillis()/1000);
            i.putExtra("task", task);
            i.putExtra("column", 1);
            startActivity(i);
            finish();
        } else {
            Toast.makeText(mContext, R.string.add_assignee, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void postGUI(Bundle savedInstanceState) {
        super.postGUI(savedInstanceState);
        // A grey check with a listener that does nothing stays until an edit calls placeBlueCheck
        // and swaps in the working button.
        toolbar.setRightButton(R.drawable.icon_check, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        tasksManager = new TasksManager(mContext);
        taskTitle.setText(title);
        // The watcher is added after setText, so filling in the initial title does not count as an
        // edit.
        taskTitle.addTextChangedListener(textWatcher);
        originalTitle = title;

        // An assignee passed in from AddAssigneeActivity is shown by nickname, looked up through
        // its JID.
        if (assigneeID != null) {
            placeBlueCheck();
            addAssignee.setCompoundDrawablesWithIntrinsicBounds(tasksManager.getTintedDrawable(R.drawable.icon_assignee, R.color.color_app), null, null, null);
            User assignee = contactsStore.getContactByJID(assigneeJID);
            addAssignee.setText(assignee.getNickname());
            addAssignee.setTextColor(getResources().getColor(R.color.color_app));
            cancelAssignee.setVisibility(View.VISIBLE);

        } else {
            cancelAssignee.setVisibility(View.GONE);
            addAssignee.setCompoundDrawablesWithIntrinsicBounds(tasksManager.getTintedDrawable(R.drawable.icon_assignee, R.color.color_red), null, null, null);
        }
        // The assignee style is applied again from the label's text, so the final look follows
        // what the label shows.
        if (addAssignee != null && !addAssignee.getText().toString().equals("")) {
            cancelAssignee.setVisibility(View.VISIBLE);
            addAssignee.setCompoundDrawablesWithIntrinsicBounds(tasksManager.getTintedDrawable(R.drawable.icon_assignee, R.color.color_app), null, null, null);

        } else {
            cancelAssignee.setVisibility(View.GONE);
            addAssignee.setCompoundDrawablesWithIntrinsicBounds(tasksManager.getTintedDrawable(R.drawable.icon_assignee, R.color.color_red), null, null, null);

        }
        // A due date of 0 means none. A stored value of 1234 seconds is formatted as 1234000 ms.
        if (dueDate != null && !dueDate.equals(0L)) {
            placeBlueCheck();
            addDueDate.setText(tasksManager.getDate(dueDate * 1000));
            addDueDate.setTextColor(getResources().getColor(R.color.color_app));
        }
        // The clear icon and the due-date tint follow whether the date field shows any text.
        if (addDueDate != null && !addDueDate.getText().toString().equals("")) {
            cancelDueDate.setVisibility(View.VISIBLE);
            addDueDate.setCompoundDrawablesWithIntrinsicBounds(tasksManager.getTintedDrawable(R.drawable.icon_due_date, R.color.color_app), null, null, null);

        } else {
            cancelDueDate.setVisibility(View.GONE);
            addDueDate.setCompoundDrawablesWithIntrinsicBounds(tasksManager.getTintedDrawable(R.drawable.icon_due_date, R.color.color_9b9b9b), null, null, null);
        }
        if (addInfo != null) {
            placeBlueCheck();
            additionalInfo.setText(addInfo);
        }
        // This listener is added after the info is pre-filled, so loading addInfo is not counted
        // as an edit.
        additionalInfo.addTextChangedListener(textWatcher);
        originalInfo = additionalInfo.getText().toString();

        addDueDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on myCalendar's date, which is today at first and the last
                // picked date afterwards.
                new DatePickerDialog(mContext, date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        cancelAssignee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelAssignee.setVisibility(View.GONE);
                // Only the label is cleared and assigneeJID keeps its value, but createTask checks
                // the label and will refuse.
                addAssignee.setText("");
                changedTask = true;
                placeBlueCheck();
                addAssignee.setCompoundDrawablesWithIntrinsicBounds(tasksManager.getTintedDrawable(R.drawable.icon_assignee, R.color.color_red), null, null, null);
            }
        });
        cancelDueDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelDueDate.setVisibility(View.GONE);
                addDueDate.setText("");
                // Null, not 0, marks the date as removed, so createTask passes a null due date.
                dueDate = null;
                changedTask = true;
                placeBlueCheck();
                addDueDate.setCompoundDrawablesWithIntrinsicBounds(tasksManager.getTintedDrawable(R.drawable.icon_due_date, R.color.color_9b9b9b), null, null, null);
            }
        });
        addAssignee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current form state goes along as extras so that this screen can be filled in
                // again when it is reopened with the chosen assignee.
                Intent i = new Intent(CreateAssignedTaskActivity.this, AddAssigneeActivity.class);
                i.putExtra("title",taskTitle.getText().toString());
                if(additionalInfo.getText() != null && !additionalInfo.getText().toString().equals("")) {
                    i.putExtra("addInfo",additionalInfo.getText().toString());
                }
                if(addDueDate.getText() != null && !addDueDate.getText().toString().equals("")) {
                    // dueDate is sent only while the field shows a date, which keeps a cleared
                    // date from being passed back.
                    i.putExtra("dueDate",dueDate);
                }
                startActivity(i);
            }
        });
    }

    /*
     * This TextWatcher shows the blue check button when the admin is creating a task
     * */
    private TextWatcher textWatcher = new TextWatcher() {
        // Every edit to the title or info marks the task as changed, whatever the new text is.
        public void afterTextChanged(Editable s) {
            changedTask = true;
            placeBlueCheck();
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };

    /*
     * Variable to set the date in a calendar and show it in the add due date TextView
     * */
    final Calendar myCalendar = Calendar.getInstance();

    /**
     * Only year, month and day are set, so the time of day from getInstance() is kept in dueDate.
     */
    DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            myCalendar.set(Calendar.YEAR, year);
            changedTask = true;
            placeBlueCheck();
            cancelDueDate.setVisibility(View.VISIBLE);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            // The value is truncated to whole seconds. For example, 1234567 ms becomes 1234.
            dueDate = (myCalendar.getTimeInMillis() / 1000);
            addDueDate.setTextColor(getResources().getColor(R.color.color_app));
            addDueDate.setCompoundDrawablesWithIntrinsicBounds(tasksManager.getTintedDrawable(R.drawable.icon_due_date, R.color.color_app), null, null, null);
            // Formats the milliseconds directly, while postGUI formats the stored seconds times
            // 1000, so both paths give getDate the same unit.
            addDueDate.setText(tasksManager.getDate(myCalendar.getTimeInMillis()));
        }
    };

    @Override
    protected ToolbarConfig toolbarConfig() {
        return new ToolbarConfig(getString(R.string.create_assigned_task), RayToolbar.Type.SUB, true);
    }

    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.activity_create_assigned_task;
    }

    @Override
    public void onBackPressed() {
        // Edits are found here by comparing text, and the baselines are updated so the later
        // recursive call sees no new difference.
        if(!originalInfo.equals(additionalInfo.getText().toString())) {
            originalInfo = additionalInfo.getText().toString();
            changedTask = true;
            placeBlueCheck();
        }
        if(!originalTitle.equals(taskTitle.getText().toString())) {
            originalTitle = taskTitle.getText().toString();
            changedTask = true;
            placeBlueCheck();
        }
        if(changedTask) {
            android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(mContext);
            alertDialog.setTitle(getString(R.string.create_assigned_task));
            alertDialog.setMessage(getString(R.string.create_task_before_leaving));

            // Create runs the same path as the blue check, including the assignee check.
            alertDialog.setPositiveButton(getString(R.string.create), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    createTask();
                }
            });

            alertDialog.setNegativeButton(getString(R.string.discard), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // After the flag is cleared, the recursive call finds nothing changed and
                    // reaches super.onBackPressed, which closes the screen.
                    changedTask = false;
                    onBackPressed();
                }
            });

            alertDialog.show();
        } else {
            super.onBackPressed();
        }
    }
}
