/*
 * Shows each dialog through a fragment manager and checks that the callback reaches the owner of
 * that manager. That owner is the activity for its own manager, or the parent fragment for a child
 * manager. Each builder's second argument is an id handed back with every callback, so a screen
 * can tell its dialogs apart. Host and Asker record the latest callback as text; shown runs
 * pending main-thread work and returns the dialog shown most recently.
 */
package com.fendatra.util.dialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ListView;

import com.fendatra.space.FendatraApplication;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The input, list and form dialogs hand the user's text or choice back to the screen or fragment that asked. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FendatraApplication.class)
public class DialogsTest {

    @Test
    public void theInputDialogReturnsTheTypedTextToItsActivity() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        new FragmentInputDialog.BuilderString(true, 7).setHint("Nickname").setMaxLength(5).setTitle("Rename")
                .setYes("Save").setNo("Back").buildAndShow(host.getSupportFragmentManager());
        AlertDialog dialog = shown();
        EditText field = dialog.findViewById(android.R.id.text1);
        assertEquals("Nickname", field.getHint().toString());
        // "Samira" has six characters. The maximum length of 5 leaves "Samir", which is returned
        // through onYes with id 7.
        field.setText("Samira");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("yes 7: Samir", host.answer);
    }

    @Test
    public void theListDialogReturnsTheChosenRowToItsParentFragment() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        Asker asker = new Asker();
        // commitNow attaches the fragment at once, so its child manager can be used next.
        host.getSupportFragmentManager().beginTransaction().add(asker, "asker").commitNow();
        new FragmentListDialog.BuilderString<String>(false, 3).setItems(new ArrayList<String>(Arrays.asList("Beirut", "Tyre", "Byblos")))
                .setTitle("City").buildAndShow(asker.getChildFragmentManager());
        ListView list = shown().findViewById(android.R.id.list);
        // Position 2 is "Byblos". The callback gets the index 2 and the id 3, not the text.
        list.performItemClick(list.getChildAt(2), 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("selected 3: 2", asker.answer);
    }

    @Test
    public void theFormDialogReturnsEveryFieldInOrder() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        FragmentFormDialog.FormItem name = new FragmentFormDialog.FormItem();
        name.setHint("Name");
        FragmentFormDialog.FormItem phone = new FragmentFormDialog.FormItem();
        phone.setHint("Phone");
        new FragmentFormDialog.Builder(true, 5).addFormItem(name).addFormItem(phone).setCancel("Cancel").setYes("Send")
                .buildAndShow(host.getSupportFragmentManager());
        // The fields have view ids 2 and 3 in the order the items were added, as the order of the
        // returned list shows.
        AlertDialog dialog = shown();
        ((EditText) dialog.findViewById(2)).setText("Omar");
        ((EditText) dialog.findViewById(3)).setText("+961 71 333 444");
        // The neutral button carries the Cancel text, so onCancel receives every field.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("cancel 5: [Omar, +961 71 333 444]", host.answer);
    }

    private static AlertDialog shown() {
        // The dialog fragment is shown only once the main looper runs its pending work.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** a screen of a caller that asks with the dialogs */
    public static class Host extends FragmentActivity implements FragmentInputDialog.Callback, FragmentFormDialog.Callback {
        String answer;

        /**
         * The input dialog calls the String overloads and the form dialog calls the ArrayList
         * ones.
         */
        @Override
        public void onYes(String text, int id) {
            answer = "yes " + id + ": " + text;
        }

        @Override
        public void onNo(String text, int id) {
            answer = "no " + id + ": " + text;
        }

        @Override
        public void onCancel(String text, int id) {
            answer = "cancel " + id + ": " + text;
        }

        @Override
        public void onYes(ArrayList<String> texts, int id) {
            answer = "yes " + id + ": " + texts;
        }

        @Override
        public void onNo(ArrayList<String> texts, int id) {
            answer = "no " + id + ": " + texts;
        }

        @Override
        public void onCancel(ArrayList<String> texts, int id) {
            answer = "cancel " + id + ": " + texts;
        }
    }

    /** a fragment of a caller that asks with a list */
    public static class Asker extends Fragment implements FragmentListDialog.Callback {
        /**
         * Receives the list dialog's callbacks because that dialog was shown on this fragment's
         * child manager.
         */
        String answer;

        @Override
        public void onSelectedItem(int index, int id) {
            answer = "selected " + id + ": " + index;
        }

        @Override
        public void onCancel(int id) {
            answer = "cancel " + id;
        }
    }
}
