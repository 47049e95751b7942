package mobi.ixtevan.raylibrary.section.chats;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.VideoView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;

import javax.imageio.ImageIO;

import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.packet.DefaultExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.Session;
import mobi.ixtevan.raylibrary.SignedInApp;
import mobi.ixtevan.raylibrary.activity.ImagePreviewActivity;
import mobi.ixtevan.raylibrary.activity.MapActivity;
import mobi.ixtevan.raylibrary.activity.VideoPlayer;
import mobi.ixtevan.raylibrary.constant.PathConstants;
import mobi.ixtevan.raylibrary.utils.chat.DB;
import standin.ApiServer;

/** Photos, files and voice notes in a 1:1 chat, both ways (omar is a plain Smack client). */
@RunWith(RobolectricTestRunner.class)
public class ChatMediaTest {

    private static ApiServer server;

    @BeforeClass
    public static void startServers() throws Exception {
        // Reuses ChatTest's startup so both the API server and the chat server run. It then keeps
        // the API server here so the tests can reach server.media directly.
        ChatTest.startServers();
        server = ChatTest.server;
    }

    @AfterClass
    public static void stopServers() throws Exception {
        // Stops the app's chat connection and the servers started above, through ChatTest's own
        // teardown, which waits for the disconnect first.
        ChatTest.stopServer();
    }

    @Before
    public void freshChatStoreAndDevicePermissions() {
        // Cleared before each test so DB opens the chat store of the current test's application
        // rather than one cached by an earlier test.
        org.robolectric.util.ReflectionHelpers.setStaticField(DB.class, "instance", null);
        // one device, one external storage: where the app's folders (PathConstants, fixed once loaded) are
        ShadowEnvironment.setExternalStorageDirectory(new File(PathConstants.DARDASHA_FOLDER_PATH).getParentFile().toPath());
        // Granted up front so the camera, storage and recorder paths run without a permission
        // prompt. Location is granted only in the test that needs it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
    }

    @Test
    public void photoFromTheCameraGoesUpAndOmarGetsItsUrl() throws Exception {
        withOmarsChat((screen, inbox) -> {
            ShadowActivity.IntentForResult camera = camera(screen, R.string.photo, MediaStore.ACTION_IMAGE_CAPTURE);
            // the camera writes the photo where the app asked (its file in the app's images folder)
            Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            // Only the last path segment of the output URI is used, joined to IMAGES_PATH, so the
            // test writes the same file the app will read back.
            File photo = new File(PathConstants.IMAGES_PATH, output.getLastPathSegment());
            // A real 64x48 JPEG is written, so the app finds an actual image file in the place it
            // asked for.
            ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", photo);
            // The result carries no data intent, so the app has to rely on the output file it
            // chose when it launched the camera.
            shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, null);

            // The body is the placeholder text, and the extension carries the content type and, in
            // extra2, the reference under which the media server stored the upload. Comparing the
            // bytes proves the file went up unchanged.
            Message sent = ChatTest.next(inbox);
            DefaultExtensionElement custom = sent.getExtension("customparameters", "customnamespace");
            assertEquals("(Image)", sent.getBody());
            assertEquals("1", custom.getValue("contenttype"));
            // Camera images and videos put the upload reference in extra2. Files and voice notes
            // put it in extra1 and use extra2 for their size or length.
            assertArrayEquals(Files.readAllBytes(photo.toPath()), server.media.getUpload(custom.getValue("extra2")));
        });
    }

    @Test
    public void videoFromTheCameraGoesUpAndOmarGetsItsUrl() throws Exception {
        withOmarsChat((screen, inbox) -> {
            ShadowActivity.IntentForResult camera = camera(screen, R.string.video, MediaStore.ACTION_VIDEO_CAPTURE);
            // the camera records into the file the app asked for (in the app's videos folder)
            Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            // Any bytes serve as a recording here, because the check is only that the upload
            // matches byte for byte.
            byte[] video = "a short clip".getBytes(StandardCharsets.UTF_8);
            Files.write(new File(PathConstants.VIDEO_PATH, output.getLastPathSegment()).toPath(), video);
            shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, null);

            Message sent = ChatTest.next(inbox);
            DefaultExtensionElement custom = sent.getExtension("customparameters", "customnamespace");
            assertEquals("(Video)", sent.getBody());
            assertEquals("2", custom.getValue("contenttype"));
            assertArrayEquals(video, server.media.getUpload(custom.getValue("extra2")));
        });
    }

    @Test
    public void locationPickedOnTheMapGoesToOmar() throws Exception {
        // Location permissions and an enabled GPS provider are set only for this test, before the
        // chat screen opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        withOmarsChat((screen, inbox) -> {
            attach(screen, R.string.location);
            ShadowActivity.IntentForResult locate = shadowOf(screen).getNextStartedActivityForResult();
            // The map screen is really started from the intent the chat launched, so its result
            // can later be handed back to the chat.
            Activity map = SignedInApp.start(locate.intent);
            ((SupportMapFragment) ((MapActivity) map).getSupportFragmentManager().findFragmentById(R.id.mapview)).getMapAsync(googleMap ->
                    ((GoogleMap.OnMapClickListener) ReflectionHelpers.getField(googleMap, "onMapClickListener")).onMapClick(new LatLng(33.8938, 35.5018)));
            // getMapAsync delivers its callback through the main looper. Idling runs that
            // callback, and the callback invokes the map's stored click listener by reflection
            // with the chosen point, as a tap on the map would.
            shadowOf(Looper.getMainLooper()).idle();
            // Send finishes the map screen with a result. The two activities are not linked, so
            // the next line copies that result code and intent into the chat by hand.
            map.findViewById(R.id.sendButton).performClick();
            shadowOf(screen).receiveResult(locate.intent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());

            // The coordinates arrive as strings, latitude in extra1 and longitude in extra2, with
            // the same digits that were given to onMapClick.
            Message sent = ChatTest.next(inbox);
            DefaultExtensionElement custom = sent.getExtension("customparameters", "customnamespace");
            assertEquals("(Location)", sent.getBody());
            assertEquals("33.8938", custom.getValue("extra1"));
            assertEquals("35.5018", custom.getValue("extra2"));
        });
    }

    @Test
    public void fileFromThePickerGoesUpAndOmarGetsItsUrl() throws Exception {
        withOmarsChat((screen, inbox) -> {
            attach(screen, R.string.document);
            ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
            // The picker must be a GET_CONTENT request. The test answers it with a file URI that
            // points into the app's cache directory.
            assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
            File document = new File(RuntimeEnvironment.getApplication().getCacheDir(), "minutes.pdf");
            byte[] bytes = "%PDF-1.4 minutes of the weekly meeting".getBytes(StandardCharsets.UTF_8);
            Files.write(document.toPath(), bytes);
            // The app takes the file name from the URI as the body and the length in bytes as
            // extra2. This sample is 38 bytes long, so extra2 must read "38", and the upload
            // reference moves to extra1.
            shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(document)));

            Message sent = ChatTest.next(inbox);
            DefaultExtensionElement custom = sent.getExtension("customparameters", "customnamespace");
            assertEquals("minutes.pdf", sent.getBody());
            assertEquals("4", custom.getValue("contenttype"));
            assertEquals(String.valueOf(bytes.length), custom.getValue("extra2"));
            assertArrayEquals(bytes, server.media.getUpload(custom.getValue("extra1")));
        });
    }

    @Test
    public void voiceNoteHeldOnTheRecordButtonGoesUpAndOmarGetsItsUrl() throws Exception {
        withOmarsChat((screen, inbox) -> {
            View record = screen.findViewById(R.id.imageButton_record);
            // Pressing down starts recording into a new file in VOICE_NOTES_PATH. The next check
            // expects exactly one file there, so that folder must hold nothing else when the test
            // runs.
            touch(record, MotionEvent.ACTION_DOWN);
            // the recorder writes the voice note into the file the app gave it
            File[] notes = new File(PathConstants.VOICE_NOTES_PATH).listFiles();
            assertEquals(1, notes.length);
            byte[] bytes = "voice note: see you at noon".getBytes(StandardCharsets.UTF_8);
            Files.write(notes[0].toPath(), bytes);
            // held for a second and a half (the app keeps notes longer than a second, by the wall clock)
            Thread.sleep(1500);
            // Releasing the button ends the note and sends it. extra2 is then parsed as a number
            // of at least 1, which the 1.5-second hold allows.
            touch(record, MotionEvent.ACTION_UP);

            Message sent = ChatTest.next(inbox);
            DefaultExtensionElement custom = sent.getExtension("customparameters", "customnamespace");
            assertEquals("(Audio)", sent.getBody());
            assertEquals("3", custom.getValue("contenttype"));
            assertTrue(Long.parseLong(custom.getValue("extra2")) >= 1);
            assertArrayEquals(bytes, server.media.getUpload(custom.getValue("extra1")));
        });
    }

    @Test
    public void omarsFilePhotoAndVideoAreDownloadedAndOpenAndHisVoiceNotePlays() throws Exception {
        byte[] agenda = "%PDF-1.4 agenda".getBytes(StandardCharsets.UTF_8);
        // Each store call returns the URL that omar's messages will point at. All four files are
        // stored before the chat opens.
        String fileUrl = server.media.store("agenda.pdf", agenda);
        String noteUrl = server.media.store("note.aac", "omar's voice".getBytes(StandardCharsets.UTF_8));
        byte[] picture = "omar's photo".getBytes(StandardCharsets.UTF_8);
        String photoUrl = server.media.store("desk.jpg", picture);
        byte[] clip = "omar's clip".getBytes(StandardCharsets.UTF_8);
        String clipUrl = server.media.store("launch.mp4", clip);
        withOmarsChat((screen, inbox) -> {
            // A new Smack chat from omar to the app user's address. Media messages sent through it
            // arrive like any other incoming message.
            org.jivesoftware.smack.chat.Chat conversation = omarsChat();
            // a photo: a tap downloads it into the app's images folder, the next opens the preview
            conversation.sendMessage(media("(Image)", "omar-photo-1", 1, 1, photoUrl, photoUrl));
            ListView messages = screen.findViewById(R.id.messageList);
            // rowOf finds the row by the message's SERVER_ID, so it works whatever the row
            // displays. Each call binds a fresh view, which is why the row is looked up again
            // before every tap.
            rowOf(messages, "omar-photo-1").findViewById(R.id.layout_bubble).performClick();
            // The first tap starts the download. The test waits until the stored STATUS reads 7,
            // and only then does the second tap open the preview instead of downloading again.
            assertNotNull(SignedInApp.waitFor(() -> ChatTest.status("omar-photo-1") == 7 ? true : null));
            rowOf(messages, "omar-photo-1").findViewById(R.id.layout_bubble).performClick();
            Intent preview = shadowOf(screen).getNextStartedActivity();
            assertEquals(ImagePreviewActivity.class.getName(), preview.getComponent().getClassName());
            // The preview receives a local path. That path must sit directly in IMAGES_PATH and
            // hold exactly the bytes the server served.
            File photo = new File(preview.getStringExtra("path"));
            assertEquals(new File(PathConstants.IMAGES_PATH), photo.getParentFile());
            assertArrayEquals(picture, Files.readAllBytes(photo.toPath()));

            // a video: a tap downloads it into the app's videos folder, the next plays it in the video player
            conversation.sendMessage(media("(Video)", "omar-video-1", 2, 0, photoUrl, clipUrl));
            // The video message carries the photo URL in extra1 and the clip URL in extra2.
            // Because the downloaded file equals the clip, the app must fetch the video from
            // extra2.
            rowOf(messages, "omar-video-1").findViewById(R.id.layout_bubble).performClick();
            assertNotNull(SignedInApp.waitFor(() -> ChatTest.status("omar-video-1") == 7 ? true : null));
            rowOf(messages, "omar-video-1").findViewById(R.id.layout_bubble).performClick();
            Intent videoPlayer = shadowOf(screen).getNextStartedActivity();
            assertEquals(VideoPlayer.class.getName(), videoPlayer.getComponent().getClassName());
            assertArrayEquals(clip, Files.readAllBytes(new File(videoPlayer.getStringExtra("VIDEO_PATH")).toPath()));
            // Starting VideoPlayer from the same intent checks that its VideoView is given the
            // downloaded file's path.
            VideoView video = SignedInApp.start(videoPlayer).findViewById(R.id.videoView);
            assertEquals(new File(videoPlayer.getStringExtra("VIDEO_PATH")), new File(shadowOf(video).getVideoURIString()));

            // The file message carries its URL in extra1 and its byte count in extra2. The voice
            // note carries a 4 in extra2, which its row shows as 00:04.
            conversation.sendMessage(media("agenda.pdf", "omar-file-1", 4, 0, fileUrl, String.valueOf(agenda.length)));
            conversation.sendMessage(media("(Audio)", "omar-voice-1", 3, 3, noteUrl, "4"));
            // a tap downloads it into the app's documents folder, the next (on the row bound since) opens it in a viewer
            ChatTest.tapMessage(messages, "agenda.pdf");
            // The expected local file is DOCUMENTS_PATH joined with the message body, so the name
            // in the message decides the downloaded file's name.
            File downloaded = new File(PathConstants.DOCUMENTS_PATH, "agenda.pdf");
            assertNotNull(SignedInApp.waitFor(() -> ChatTest.status("omar-file-1") == 7 ? true : null));
            assertArrayEquals(agenda, Files.readAllBytes(downloaded.toPath()));
            row(messages, "agenda.pdf").findViewById(R.id.layout_bubble).performClick();
            // The viewer must be an ACTION_VIEW intent typed application/pdf for this .pdf file.
            Intent viewer = shadowOf(screen).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, viewer.getAction());
            assertEquals("application/pdf", viewer.getType());

            // the voice note plays in the chat's player, from the URL in the message
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(noteUrl), new ShadowMediaPlayer.MediaInfo(4000, 0));
            // ShadowMediaPlayer was told just above that the note's URL is a 4000 ms source, so
            // preparing and starting it can succeed. The row itself is found by the 00:04 text it
            // shows.
            View note = row(messages, "00:04");
            note.findViewById(R.id.imageButton_audio_play).performClick();
            // Idling lets the player's prepare and start callbacks run on the main looper before
            // isPlaying is checked.
            shadowOf(Looper.getMainLooper()).idle();
            ChatFragment chat = (ChatFragment) screen.getSupportFragmentManager().findFragmentByTag(ChatFragment.class.getName());
            // mPlayer is read straight off the fragment found by its class-name tag. The data
            // source is checked to be the message's URL, so the note streams from the server.
            MediaPlayer player = chat.mPlayer;
            assertNotNull(player);
            assertTrue(player.isPlaying());
            assertEquals(DataSource.toDataSource(noteUrl), ((ShadowMediaPlayer) Shadow.extract(player)).getDataSource());
        });
    }

    @Test
    public void downloadWithoutALiveSessionIsRefusedAndMarkedFailed() throws Exception {
        byte[] agenda = "%PDF-1.4 budget".getBytes(StandardCharsets.UTF_8);
        String fileUrl = server.media.store("budget.pdf", agenda);
        withOmarsChat((screen, inbox) -> {
            omarsChat().sendMessage(media("budget.pdf", "omar-file-2", 4, 0, fileUrl, String.valueOf(agenda.length)));
            ListView messages = screen.findViewById(R.id.messageList);
            // Waiting for the row means the message is stored and shown before the session is
            // revoked.
            row(messages, "budget.pdf");
            // signed out elsewhere: the server forgets the session the download sends
            HttpURLConnection signOut = (HttpURLConnection) new URL(server.getBaseUrl() + "api/v1/auth/logout").openConnection();
            signOut.setRequestProperty("X-Session", Session.getSession());
            // Logging out through the API with the app's own session header ends that session on
            // the server. The 200 confirms the logout before the tap.
            assertEquals(200, signOut.getResponseCode());

            ChatTest.tapMessage(messages, "budget.pdf");
            // The download that the tap starts is refused. The test waits for STATUS 6 and checks
            // that no file was left in DOCUMENTS_PATH.
            assertNotNull(SignedInApp.waitFor(() -> ChatTest.status("omar-file-2") == 6 ? true : null));
            assertFalse(new File(PathConstants.DOCUMENTS_PATH, "budget.pdf").exists());
        });
    }

    /**
     * The body of a test run inside withOmarsChat. It receives the open chat screen and omar's
     * inbox, and it may throw so that failures reach JUnit as they are.
     */
    interface ChatJob {
        void run(ChatActivity screen, BlockingQueue<Message> omarsInbox) throws Exception;
    }

    /**
     * omar's connection for the current test. It is static so omarsChat can reach it, and each
     * withOmarsChat call replaces it.
     */
    private static XMPPTCPConnection omar;

    /** alice, signed in, opens her chat with omar (logged in with his own client) and does the job */
    private static void withOmarsChat(ChatJob job) throws Exception {
        // Signing in first lets the app's chat handler begin its login, which openChatWithOmar
        // later waits for.
        mobi.ixtevan.raylibrary.activity.MainActivity main = SignedInApp.signInToMain(server, "alice@acme.example", "alice-pass-1");
        omar = ChatTest.client("omar.2", "p7q1-omar");
        try {
            // The inbox is registered before the chat opens, so no message the app sends is
            // missed.
            BlockingQueue<Message> inbox = ChatTest.inbox(omar);
            ActivityController<ChatActivity> chat = ChatTest.openChatWithOmar(main);
            job.run(chat.get(), inbox);
            // The screen is torn down only when the job returns normally. The finally block still
            // disconnects omar if the job throws.
            chat.pause().stop().destroy();
        } finally {
            omar.disconnect();
        }
    }

    private static org.jivesoftware.smack.chat.Chat omarsChat() {
        // Creates a new chat on every call through the current connection, so it needs
        // withOmarsChat to have set omar first.
        return ChatManager.getInstanceFor(omar).createChat("alice.1@messaging.example");
    }

    /** taps the attach button and the menu item with that title */
    private static void attach(ChatActivity screen, int title) {
        // Clicks the attach button and idles so the popup menu shows. The popup's content is
        // either the ListView itself or a view that contains one.
        screen.findViewById(R.id.attachSomething).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ListView items = (ListView) (menu instanceof ListView ? menu : find(menu, ListView.class));
        String text = screen.getString(title);
        // Each item view is built fresh from the adapter just to read its text. The click is then
        // performed on the list at that position, which fires the item listener.
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            View item = items.getAdapter().getView(i, null, items);
            if (ChatTest.texts(item).contains(text)) {
                items.performItemClick(item, i, items.getAdapter().getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // The failure message lists every text the menu shows, so a renamed resource is easy to
        // spot.
        throw new AssertionError("no " + text + " in " + ChatTest.texts(items));
    }

    /** attaches with the camera (the dialog's camera button): the camera's intent the app started */
    private static ShadowActivity.IntentForResult camera(ChatActivity screen, int title, String action) {
        // After the menu item, a dialog appears. Pressing its negative button must start an
        // activity for result with the expected capture action, or the assertion fails.
        attach(screen, title);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(action, camera.intent.getAction());
        return camera;
    }

    private static View find(View view, Class<?> type) {
        // A depth-first search that returns the first view of the type, the view itself included,
        // or null when there is none.
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = find(((android.view.ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** the row of the message list showing the text, once it shows */
    private static View row(ListView messages, String text) {
        // The lookup is handed to SignedInApp.waitFor, and null means "not there yet". Each
        // getView call passes no recycled view, so the row comes back freshly bound.
        View row = SignedInApp.waitFor(() -> {
            for (int i = 0; i < messages.getAdapter().getCount(); i++) {
                View view = messages.getAdapter().getView(i, null, messages);
                if (ChatTest.texts(view).contains(text)) {
                    return view;
                }
            }
            return null;
        });
        assertNotNull("no " + text + " in " + ChatTest.texts(messages), row);
        return row;
    }

    /** the row of the message list showing the message with that id, once it shows */
    private static View rowOf(ListView messages, String id) {
        View row = SignedInApp.waitFor(() -> {
            for (int i = 0; i < messages.getAdapter().getCount(); i++) {
                // The adapter's items are cursors on each message row, so the SERVER_ID column is
                // read straight from them. Null items are skipped.
                Cursor message = (Cursor) messages.getAdapter().getItem(i);
                if (message != null && id.equals(message.getString(message.getColumnIndex("SERVER_ID")))) {
                    return messages.getAdapter().getView(i, null, messages);
                }
            }
            return null;
        });
        assertNotNull("no message " + id, row);
        return row;
    }

    private static void touch(View view, int action) {
        // Down and up are separate calls so the test can act between them. Each event uses the
        // current uptime and the view's centre, then idles so the handlers run.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, view.getWidth() / 2f, view.getHeight() / 2f, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** a media message as omar's app sends it (RayChatHandler.sendFile / sendAudio: the URL in extra1) */
    private static Message media(String body, String id, int contentType, int messageType, String url, String extra2) {
        // Starts from reply's defaults and overwrites only the media fields, keeping the id,
        // timestamp and nickname that reply set. The two numbers go in as decimal strings.
        Message message = ChatTest.reply(body, id);
        DefaultExtensionElement custom = message.getExtension("customparameters", "customnamespace");
        custom.setValue("contenttype", String.valueOf(contentType));
        custom.setValue("messagetype", String.valueOf(messageType));
        custom.setValue("extra1", url);
        custom.setValue("extra2", extra2);
        return message;
    }
}
