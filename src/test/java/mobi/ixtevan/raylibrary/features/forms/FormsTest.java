/*
 * Runs Robolectric tests of dynamic forms reached from main-screen tiles, against one shared
 * ApiServer. openTile taps a tile on the main pager's first page and expects a
 * FormsCategoriesFragment in the container. open taps a form name there and builds the
 * SubmitFormDynamicActivity it starts, and fields returns the container whose children are the
 * field views in the form's order. type and editText address fields by that child index and type
 * into the first EditText inside the child. Results that would come back from other screens are
 * fed in by hand with receiveResult. Assertions read the stored submissions from server.forms and
 * match the JSON text of their values.
 */
package mobi.ixtevan.raylibrary.features.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.SignedInApp;
import mobi.ixtevan.raylibrary.StandInServer;
import mobi.ixtevan.raylibrary.activity.EditDynamicActivity;
import mobi.ixtevan.raylibrary.activity.MainActivity;
import mobi.ixtevan.raylibrary.activity.MapActivity;
import mobi.ixtevan.raylibrary.activity.RayMediaPickerActivity;
import mobi.ixtevan.raylibrary.activity.SubmitFormDynamicActivity;
import standin.ApiServer;
import standin.FormsApi;

/** Job 27: dynamic forms from the "IT support" and "Expense claim" tiles: fill and submit, my submissions, details and comments. */
@RunWith(RobolectricTestRunner.class)
public class FormsTest {

    /**
     * The account whose submissions most tests count and read.
     */
    private static final String ALICE = "alice@acme.example";
    /**
     * Shared by every test in the class, so submissions made by one test remain visible to the
     * later ones.
     */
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
    public void formOfEveryFieldTypeIsFilledAndSubmitted() throws Exception {
        MainActivity main = SignedInApp.signInToMain(server, ALICE, "alice-pass-1");
        View forms = openTile(main, "IT support");
        ViewPager pager = forms.findViewById(R.id.viewpager);
        // The category pager has two pages; searching "licence" narrows it to one, and going back
        // restores two and hides the search field.
        assertEquals(2, pager.getAdapter().getCount());
        SignedInApp.tap(forms.findViewById(R.id.ray_toolbar_extra_button));
        EditText search = forms.findViewById(R.id.editText_search);
        SignedInApp.typeAndEnter(search, "licence");
        StandInServer.settle();
        assertEquals(1, pager.getAdapter().getCount());
        SignedInApp.tap(forms.findViewById(R.id.imageView_search_back));
        StandInServer.settle();
        assertEquals(2, pager.getAdapter().getCount());
        assertFalse(search.isShown());

        Activity form = open(main, forms, "Laptop request");
        ViewGroup fields = fields(form);
        // a required field's title is marked with *
        String[] titles = {"Your request", "Reason*", "Details", "Quantity*", "Needed by", "Preferred time", "Pickup", "Model*", "Accessories",
                "Photo", "Desk location", "We answer within two days"};
        // There is exactly one child view per field, so the count must equal the number of titles.
        assertEquals(titles.length, fields.getChildCount());
        for (String title : titles) {
            assertNotNull(title, shown(fields, title));
        }
        // Indices are child positions in the titles order, for example 1 is the reason field and 3
        // the quantity field.
        type(fields, 1, "Mine is slow");
        type(fields, 3, "2");
        // Clicking the date field opens a DatePickerDialog, whose month argument is zero-based.
        editText(fields, 4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(2027, 0, 15);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Options are chosen by tapping their label text.
        SignedInApp.tap(fields, "15-inch");
        SignedInApp.tap(fields, "Mouse");
        SignedInApp.tap(fields, "Dock");
        SignedInApp.tap(fields, "Bag");

        // Counting before submitting lets the test prove that exactly one submission was added.
        int before = server.forms.getSubmissions(ALICE).size();
        SignedInApp.tap(form.getWindow().getDecorView(), "Submit");
        StandInServer.settle();
        // A successful submit starts the confirmation screen, and that screen's only shown text is
        // the success message.
        Activity done = SignedInApp.start(SignedInApp.assertStarted(FormSuccessfullySubmittedActivity.class, form));
        assertEquals("[Your form was submitted]", SignedInApp.shownTexts(done.getWindow().getDecorView()).toString());
        List<FormsApi.Submission> mine = server.forms.getSubmissions(ALICE);
        assertEquals(before + 1, mine.size());
        String values = mine.get(mine.size() - 1).values.toString();
        // In this form each field_id is the child index plus one: the reason at index 1 is field
        // 2, and the quantity at index 3 is field 4.
        assertTrue(values, values.contains("{\"field_id\":\"2\",\"value_field\":[\"Mine is slow\"]}"));
        assertTrue(values, values.contains("{\"field_id\":\"4\",\"value_field\":[\"2\"]}"));
        // Choice fields send option ids rather than labels; the chosen model goes out as "812".
        assertTrue(values, values.contains("{\"field_id\":\"8\",\"value_field\":[\"812\"]}"));
        // up to two accessories: the third tap is not taken
        assertTrue(values, values.contains("{\"field_id\":\"9\",\"value_field\":[\"911\",\"912\"]}"));
        // The date is sent as digits only; the pattern accepts any number rather than a fixed
        // value.
        assertTrue(values, values.matches(".*\\{\"field_id\":\"5\",\"value_field\":\\[\"\\d+\"\\]}.*"));
    }

    @Test
    public void photoAndDeskLocationAreTakenAndSubmitted() throws Exception {
        MainActivity main = SignedInApp.signInToMain(server, ALICE, "alice-pass-1");
        Activity form = open(main, openTile(main, "IT support"), "Laptop request");
        ViewGroup fields = fields(form);
        type(fields, 1, "For site visits");
        type(fields, 3, "1");
        SignedInApp.tap(fields, "13-inch");

        // the photo: the picker's "Take photo", the camera writes it where the picker asked, the picker uploads it
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Child 9 is the photo field; its add button starts the picker for a result.
        fields.getChildAt(9).findViewById(R.id.imageView_add_pic).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
        Activity picker = SignedInApp.start(pick.intent);
        assertTrue(picker instanceof RayMediaPickerActivity);
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult camera = shadowOf(picker).getNextStartedActivityForResult();
        // Taking a photo asks the camera through ACTION_IMAGE_CAPTURE, with EXTRA_OUTPUT naming
        // the file to write.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The URI path is mapped to a real file by stripping the "/external_files/" prefix under
        // external storage, so "/external_files/x.jpg" becomes x.jpg in that directory.
        File photoFile = new File(Environment.getExternalStorageDirectory(), output.getPath().replaceFirst("^/external_files/", ""));
        // A 64×48 JPEG is written there before the camera result is delivered, so the picker finds
        // a file to upload.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", photoFile);
        shadowOf(picker).receiveResult(camera.intent, Activity.RESULT_OK, null);
        StandInServer.settle();
        // The picker returns the uploaded file's server path as the "pathServer" extra, and the
        // server must hold that upload.
        String photo = shadowOf(picker).getResultIntent().getStringExtra("pathServer");
        assertNotNull(server.media.getUpload(photo));
        // The picker's result code and intent are passed to the form by hand.
        shadowOf(form).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        // the desk: the form's map screen, where the user taps the spot and sends it
        SignedInApp.tap(fields.getChildAt(10), "Desk location");
        ShadowActivity.IntentForResult locate = shadowOf(form).getNextStartedActivityForResult();
        Activity map = SignedInApp.start(locate.intent);
        assertTrue(map instanceof MapActivity);
        ((SupportMapFragment) ((MapActivity) map).getSupportFragmentManager().findFragmentById(R.id.mapview)).getMapAsync(googleMap ->
                ((GoogleMap.OnMapClickListener) ReflectionHelpers.getField(googleMap, "onMapClickListener")).onMapClick(new LatLng(33.8938, 35.5018)));
        // The map click is simulated by reading the listener that the map registered, through
        // ReflectionHelpers, and calling it with the coordinates; idling lets the getMapAsync
        // callback and the click run.
        shadowOf(Looper.getMainLooper()).idle();
        map.findViewById(R.id.sendButton).performClick();
        shadowOf(form).receiveResult(locate.intent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        // The field shows the coordinates rounded to two decimals: 33.8938 becomes 33.89 and
        // 35.5018 becomes 35.50.
        assertNotNull(shown(fields, "33.89, 35.50"));

        form.findViewById(R.id.button_submit).performClick();
        StandInServer.settle();
        SignedInApp.assertStarted(FormSuccessfullySubmittedActivity.class, form);
        List<FormsApi.Submission> mine = server.forms.getSubmissions(ALICE);
        String values = mine.get(mine.size() - 1).values.toString();
        assertTrue(values, values.contains("{\"field_id\":\"10\",\"value_field\":[\"" + photo + "\"]}"));
        // The location is sent as three values: an empty first entry, then latitude and longitude
        // at full precision.
        assertTrue(values, values.contains("{\"field_id\":\"11\",\"value_field\":[\"\",\"33.8938\",\"35.5018\"]}"));
    }

    @Test
    public void requiredFieldLeftEmptyIsRefusedByTheForm() throws Exception {
        MainActivity main = SignedInApp.signInToMain(server, ALICE, "alice-pass-1");
        Activity form = open(main, openTile(main, "IT support"), "Laptop request");
        ViewGroup fields = fields(form);
        // The quantity and model are filled, but the required reason is left empty.
        type(fields, 3, "1");
        SignedInApp.tap(fields, "13-inch");

        int before = server.forms.getSubmissions(ALICE).size();
        form.findViewById(R.id.button_submit).performClick();
        StandInServer.settle();
        // The refused submit starts nothing, adds no submission, and turns the empty required
        // field's title red.
        assertNull(shadowOf(form).getNextStartedActivity());
        assertEquals(before, server.forms.getSubmissions(ALICE).size());
        TextView reason = (TextView) SignedInApp.shown(fields, "Reason*");
        assertEquals(form.getResources().getColor(R.color.color_red), reason.getCurrentTextColor());
    }

    @Test
    public void oneFormFeatureOpensItsFormDirectly() throws Exception {
        MainActivity main = SignedInApp.signInToMain(server, ALICE, "alice-pass-1");
        FragmentStatePagerAdapter tabs = (FragmentStatePagerAdapter) ((ViewPager) main.findViewById(R.id.pager)).getAdapter();
        // Unlike the other tiles, this one starts the form screen directly instead of showing the
        // categories fragment.
        SignedInApp.tap(tabs.getItem(0).getView(), "Expense claim");
        StandInServer.settle();
        Activity form = SignedInApp.start(SignedInApp.assertStarted(SubmitFormDynamicActivity.class, main));
        StandInServer.settle();
        type(fields(form), 0, "42.5");
        form.findViewById(R.id.button_submit).performClick();
        StandInServer.settle();
        SignedInApp.assertStarted(FormSuccessfullySubmittedActivity.class, form);
        List<FormsApi.Submission> mine = server.forms.getSubmissions(ALICE);
        // The new submission is stored under form id "191".
        assertEquals("191", mine.get(mine.size() - 1).formId);
    }

    @Test
    public void mySubmissionShowsStatusValuesAndCommentsAndIsEdited() throws Exception {
        MainActivity main = SignedInApp.signInToMain(server, ALICE, "alice-pass-1");
        View forms = openTile(main, "IT support");
        SignedInApp.tap(forms, "My requests");
        Activity list = SignedInApp.start(SignedInApp.assertStarted(MyFormsActivity.class, main));
        StandInServer.settle();
        View rows = list.findViewById(R.id.recyclerView_main_list);
        // Waits for the status text to be drawn before asserting on the list.
        assertNotNull(shown(rows, "In progress"));
        // she receives none of the forms: no Received tab
        assertFalse(list.findViewById(R.id.textView_received).isShown());
        // the closed one is archived
        assertNull(SignedInApp.shown(rows, "Monitor request"));

        // Tapping a row's status text opens the details screen for that submission.
        SignedInApp.tap(shown(rows, "In progress"), "In progress");
        Activity details = SignedInApp.start(SignedInApp.assertStarted(FormDetailsActivity.class, list));
        StandInServer.settle();
        View screen = details.getWindow().getDecorView();
        assertEquals("In progress", ((TextView) details.findViewById(R.id.textView_form_status)).getText().toString());
        assertNotNull(shown(screen, "Figma"));
        assertNotNull(shown(screen, "We ordered it"));

        ((EditText) details.findViewById(R.id.editText_comment)).setText("Thanks!");
        // Sending a comment adds it to the comments layout and stores it on the user's first
        // submission, which then has two comments.
        details.findViewById(R.id.button_send_comment).performClick();
        StandInServer.settle();
        assertNotNull(shown(details.findViewById(R.id.layout_comments), "Thanks!"));
        FormsApi.Submission licence = server.forms.getSubmissions(ALICE).get(0);
        assertEquals(2, licence.comments.size());

        SignedInApp.tap(screen, "Edit");
        // Edit starts EditDynamicActivity for a result, and that started intent is built here.
        Activity edit = SignedInApp.start(shadowOf(details).getNextStartedActivityForResult().intent);
        assertTrue(edit instanceof EditDynamicActivity);
        StandInServer.settle();
        type(fields(edit), 0, "Figma Pro");
        SignedInApp.tap(edit.getWindow().getDecorView(), "Save");
        StandInServer.settle();
        // Saving finishes the edit screen and updates the same submission record in place.
        assertTrue(edit.isFinishing());
        assertTrue(licence.values.toString(), licence.values.toString().contains("Figma Pro"));
        // the date the admin set goes back as the time it is, not as the date shown
        assertTrue(licence.values.toString(), licence.values.toString().contains("{\"field_id\":\"23\",\"value_field\":[\"1765000000\"]}"));
    }

    @Test
    public void formSentToOmarIsInHisReceivedListAndArchive() throws Exception {
        MainActivity alice = SignedInApp.signInToMain(server, ALICE, "alice-pass-1");
        View forms = openTile(alice, "IT support");
        SignedInApp.tap(forms, "Software");
        Activity form = open(alice, forms, "Software licence");
        type(fields(form), 0, "Sketch");
        form.findViewById(R.id.button_submit).performClick();
        StandInServer.settle();
        SignedInApp.assertStarted(FormSuccessfullySubmittedActivity.class, form);

        // The second account signs in after the first has submitted, so the new request is already
        // on the server.
        MainActivity omar = SignedInApp.signInToMain(server, "omar@acme.example", "omar-pass-2");
        SignedInApp.tap(openTile(omar, "IT support"), "My requests");
        Activity list = SignedInApp.start(SignedInApp.assertStarted(MyFormsActivity.class, omar));
        StandInServer.settle();
        // the Received tab opens first: the licence requests go to him as assignee, Alice's new one on top
        assertTrue(list.findViewById(R.id.textView_received).isShown());
        View rows = list.findViewById(R.id.recyclerView_main_list);
        assertNotNull(shown(rows, "In progress"));
        assertNotNull(shown(rows, "Assignee"));
        // Tapping the "Submitted" status opens the request the first account just sent.
        SignedInApp.tap(shown(rows, "Submitted"), "Submitted");
        Activity details = SignedInApp.start(SignedInApp.assertStarted(FormDetailsActivity.class, list));
        StandInServer.settle();
        assertNotNull(shown(details.getWindow().getDecorView(), "Sketch"));
        // only Alice edits it
        assertNull(SignedInApp.shown(details.getWindow().getDecorView(), "Edit"));

        // the archive of the received ones, titled as the feature's settings say, holds Alice's closed monitor request
        list.findViewById(R.id.ray_toolbar_right_button).performClick();
        // The toolbar's right button opens the archive of received forms.
        Activity archive = SignedInApp.start(SignedInApp.assertStarted(ArchivedFormsActivity.class, list));
        StandInServer.settle();
        assertNotNull(shown(archive.getWindow().getDecorView(), "Closed requests"));
        assertNotNull(shown(archive.findViewById(R.id.recyclerView_forms_reported), "Monitor request"));
    }

    // steps

    /** the view showing the text once the screen has drawn it (waiting for its requests and layout) */
    private static View shown(View root, String text) {
        return SignedInApp.waitFor(() -> SignedInApp.shown(root, text));
    }

    /**
     * Fails unless tapping the tile put a FormsCategoriesFragment in the container, then returns
     * that fragment's view.
     */
    private static View openTile(MainActivity main, String name) throws Exception {
        FragmentStatePagerAdapter tabs = (FragmentStatePagerAdapter) ((ViewPager) main.findViewById(R.id.pager)).getAdapter();
        SignedInApp.tap(tabs.getItem(0).getView(), name);
        Fragment screen = main.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(screen instanceof FormsCategoriesFragment);
        StandInServer.settle();
        return screen.getView();
    }

    /**
     * Waits until the form name is shown in the list, taps it, then builds the
     * SubmitFormDynamicActivity that `from` started.
     */
    private static Activity open(Activity from, View list, String name) throws Exception {
        SignedInApp.tap(shown(list, name), name);
        Activity form = SignedInApp.start(SignedInApp.assertStarted(SubmitFormDynamicActivity.class, from));
        StandInServer.settle();
        return form;
    }

    /** the field views the form drew, in the form's order */
    private static ViewGroup fields(Activity form) {
        // The field views sit inside the first child of dynamic_layout, not directly in it.
        return (ViewGroup) ((ViewGroup) form.findViewById(R.id.dynamic_layout)).getChildAt(0);
    }

    private static void type(ViewGroup fields, int index, String text) {
        editText(fields, index).setText(text);
    }

    private static EditText editText(View view, int index) {
        return editText(((ViewGroup) view).getChildAt(index));
    }

    /**
     * Returns the first EditText found depth-first, or null if there is none, so type() needs a
     * child that contains one.
     */
    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
