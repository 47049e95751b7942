/*
 * Tests viewing and editing one's own profile, and a colleague's profile screen, in a Robolectric
 * app against a class-wide ApiServer. The edit test changes the first name, the Department field
 * and the photo. It then checks them in the server's user record, in its profile-field store, on
 * the reopened screen, and in a ContactsStore contact after a second user signs in. The photo goes
 * from the edit screen to RayMediaPickerActivity and on to a camera intent; the test writes the
 * camera's output file itself, and the photo returns as the picker's result. Helpers find views by
 * their shown text, build started screens and settle (open), and switch to the community whose
 * third tab is MoreFragment (more).
 */
package mobi.ixtevan.raylibrary.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.SignedInApp;
import mobi.ixtevan.raylibrary.StandInServer;
import mobi.ixtevan.raylibrary.activity.contacts.ContactsStore;
import mobi.ixtevan.raylibrary.fragment.AllContactsFragment;
import mobi.ixtevan.raylibrary.object.chat.User;
import standin.ApiServer;
import standin.Seed;

/** Jobs 6 and 12: my profile (view, edit with the profile fields and a new photo) and a colleague's profile. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    private static ApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void editedProfileAndPhotoReachTheServerAndColleagues() throws Exception {
        MainActivity main = SignedInApp.signInToMain(server, "alice@acme.example", "alice-pass-1");
        // the settings' "View profile": the fields as text
        home(main).findViewById(R.id.imageView_profile).performClick();
        // The variable is typed as RaySettingsActivity while the built screen is SettingsActivity,
        // which therefore has to be assignable to it.
        RaySettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                SignedInApp.assertStarted(SettingsActivity.class, main)).setup().get();
        // The tap is made by shown text anywhere in the content view, so it does not depend on a
        // view id.
        SignedInApp.tap(settings.findViewById(android.R.id.content), "View profile");
        EditProfileActivity view = open(EditProfileActivity.class, settings);
        assertEquals("Alice", text(view, R.id.editText_first_name));
        assertNotNull(find(view.findViewById(R.id.dynamic_layout), "Product"));

        // The More view is kept, because the same button is clicked again further down to reopen
        // the editor.
        View more = more(main);
        more.findViewById(R.id.btn_view_edit_profile).performClick();
        EditProfileActivity edit = open(EditProfileActivity.class, main);
        // The field is found through the "Department" title beside it, since these rows are built
        // at run time inside dynamic_layout.
        assertEquals("Product", field(edit, "Department").getText().toString());
        ((EditText) edit.findViewById(R.id.editText_first_name)).setText("Alicia");
        field(edit, "Department").setText("Finance");

        // a new photo: the camera writes it where the picker asked
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        SignedInApp.tap(edit.findViewById(android.R.id.content), "Choose photo");
        // The request intent is kept, because the picker's result is delivered back under it
        // further down.
        ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(RayMediaPickerActivity.class.getName(), pick.intent.getComponent().getClassName());
        RayMediaPickerActivity picker = Robolectric.buildActivity(RayMediaPickerActivity.class, pick.intent).setup().get();
        // Item 0 of the picker's choice dialog is clicked; the next check requires that it led to
        // an image-capture intent.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult camera = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // the file behind the content URI (provider_paths: external_files = external storage)
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output URI's path is mapped back to a file: an output path such as
        // /external_files/IMG.jpg becomes IMG.jpg under the external storage directory.
        File photoFile = new File(Environment.getExternalStorageDirectory(), output.getPath().replaceFirst("^/external_files/", ""));
        // A real 64 by 48 JPEG is written to that path, so the picker finds an actual image where
        // the camera was told to save it.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", photoFile);
        // RESULT_OK is sent with no data intent, and the checks below then require the picker to
        // finish with a pathServer the server holds an upload for.
        shadowOf(picker).receiveResult(camera.intent, Activity.RESULT_OK, null);
        StandInServer.settle();
        assertTrue(picker.isFinishing());
        Intent picked = shadowOf(picker).getResultIntent();
        String photo = picked.getStringExtra("pathServer");
        assertNotNull(server.media.getUpload(photo));
        // The picker's own result intent is handed to the edit screen, as the answer to the pick
        // request it started.
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, picked);

        SignedInApp.tap(edit.findViewById(R.id.toolbar), "Save");
        StandInServer.settle();
        assertTrue(edit.isFinishing());
        Seed.User alice = server.getUser("alice@acme.example");
        assertEquals("Alicia", alice.profile.fname);
        assertEquals(photo, alice.profile.image);
        // The Department value is checked in the server's profile-field store, separately from the
        // user's profile record above.
        assertEquals("Finance", server.profile.getFieldValue("alice@acme.example", "301"));

        // reopened, the screen shows them
        more.findViewById(R.id.btn_view_edit_profile).performClick();
        EditProfileActivity again = open(EditProfileActivity.class, main);
        assertEquals("Alicia", text(again, R.id.editText_first_name));
        assertEquals("Finance", field(again, "Department").getText().toString());

        // a colleague's contacts carry the new name and photo
        SignedInApp.signInToMain(server, "omar@acme.example", "omar-pass-2");
        User contact = null;
        // The loop keeps the last contact whose user id matches; when none matches, contact stays
        // null.
        for (User user : new ContactsStore().getContacts()) {
            contact = "alice.1@messaging.example".equals(user.getUserid()) ? user : contact;
        }
        // The nickname joins the new first name with the surname.
        assertEquals("Alicia Haddad", contact.getNickname());
        assertEquals(photo, contact.getAvatarurl());
    }

    @Test
    public void emptyRequiredNameIsRefused() throws Exception {
        MainActivity main = SignedInApp.signInToMain(server, "alice@acme.example", "alice-pass-1");
        more(main).findViewById(R.id.btn_view_edit_profile).performClick();
        EditProfileActivity edit = open(EditProfileActivity.class, main);
        ((EditText) edit.findViewById(R.id.editText_first_name)).setText("");
        SignedInApp.tap(edit.findViewById(R.id.toolbar), "Save");
        StandInServer.settle();

        assertEquals(edit.getString(R.string.enter_your_first_name), ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        // The server must still hold the old first name, so the refused save sent nothing that
        // changed it.
        assertEquals("Alice", server.getUser("alice@acme.example").profile.fname);
    }

    @Test
    public void colleagueProfileDialsAndMails() throws Exception {
        MainActivity main = SignedInApp.signInToMain(server, "alice@acme.example", "alice-pass-1");
        // "Members" is tapped in the More tab, and the container must then hold
        // AllContactsFragment; the failure message names whatever fragment is there instead.
        SignedInApp.tap(more(main), "Members");
        Fragment members = main.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(String.valueOf(members), members instanceof AllContactsFragment);
        RecyclerView list = members.getView().findViewById(R.id.recyclerView_contacts);
        // The list row is found and tapped through real touch events, after the list has been laid
        // out, rather than through a click on one view.
        touch(list, "Nour Hayek");

        RayProfileActivity profile = open(RayProfileActivity.class, main);
        assertEquals("Nour Hayek", text(profile, R.id.textView_name));
        assertEquals("Community manager", text(profile, R.id.textView_about));
        assertEquals("+961 76 123 456", text(profile, R.id.textView_phone));
        assertEquals("nour@cedar.example", text(profile, R.id.textView_email));

        SignedInApp.tap(profile.findViewById(android.R.id.content), "+961 76 123 456");
        Intent dial = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The number is dialled exactly as shown, spaces included.
        assertEquals("tel:+961 76 123 456", dial.getData().toString());
        SignedInApp.tap(profile.findViewById(android.R.id.content), "nour@cedar.example");
        Intent mail = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:nour@cedar.example", mail.getDataString());
    }

    // helpers

    private static View home(MainActivity main) {
        return ((FragmentStatePagerAdapter) ((ViewPager) main.findViewById(R.id.pager)).getAdapter()).getItem(0).getView();
    }

    /** switches to the chat-based community through the switcher and shows its More tab */
    private static View more(MainActivity main) {
        ViewPager pager = main.findViewById(R.id.pager);
        FragmentStatePagerAdapter tabs = (FragmentStatePagerAdapter) pager.getAdapter();
        // MoreFragment is page 2 only in the chat-based community. Otherwise the test switches to
        // Cedar Community through the switcher, which must start MainActivity again, and then goes
        // on using this main's pager.
        if (!(tabs.getItem(2) instanceof mobi.ixtevan.raylibrary.fragment.MoreFragment)) {
            home(main).findViewById(R.id.imageView_domain).performClick();
            CommunitySwitcherActivity switcher = open(CommunitySwitcherActivity.class, main);
            SignedInApp.tap(switcher.findViewById(R.id.list_communities), "Cedar Community");
            SignedInApp.assertStarted(MainActivity.class, switcher);
        }
        pager.setCurrentItem(2);
        // The tab's fragment view may not exist right after switching pages, so the helper polls
        // until it does.
        return SignedInApp.waitFor(() -> tabs.getItem(2).getView());
    }

    /** the screen of that class that the screen started, created from its intent, once its requests are answered */
    private static <T extends Activity> T open(Class<T> type, Activity from) {
        T screen = Robolectric.buildActivity(type, SignedInApp.assertStarted(type, from)).setup().get();
        try {
            StandInServer.settle();
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        return screen;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** the entry of the profile field with that title */
    private static EditText field(Activity screen, String title) {
        View row = find(screen.findViewById(R.id.dynamic_layout), title);
        assertNotNull("no field " + title, row);
        // The helper climbs from the title view until it reaches a group that holds an EditText.
        // For example, a title and an entry inside one row layout stop the climb at that row.
        while (!(row instanceof ViewGroup) || editText((ViewGroup) row) == null) {
            row = (View) row.getParent();
        }
        return editText((ViewGroup) row);
    }

    private static EditText editText(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // The search is depth-first, and the first EditText in child order wins.
            EditText found = child instanceof EditText ? (EditText) child : child instanceof ViewGroup ? editText((ViewGroup) child) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View find(View view, String text) {
        // contentEquals compares against any CharSequence, so styled text shown in a TextView
        // still matches.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            // The search is depth-first, and the first matching view in child order is returned.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** a finger's tap on the list row showing the text */
    private static void touch(RecyclerView list, String text) {
        // The list is measured and laid out at 480 by 800 pixels first, because a RecyclerView
        // only has rows as children once it is laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (find(row, text) != null) {
                // The touch point is the row's centre; a row with top 100 and height 80 gives y =
                // 140.
                float x = row.getLeft() + row.getWidth() / 2f;
                float y = row.getTop() + row.getHeight() / 2f;
                long now = SystemClock.uptimeMillis();
                // A down and an up at the same point, 50 ms apart, reach the list as one tap.
                list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
                list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
                return;
            }
        }
        // Fails when no laid-out row shows the text.
        throw new AssertionError("no row " + text);
    }
}
