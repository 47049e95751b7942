/*
 * Shows one conversation, which is a one-to-one chat, a group or channel thread, or a bot chat,
 * and sends text, images, videos, files, voice notes and locations into it. onCreate reads the
 * arguments. GUI binds the views. postGUI calls serviceConnected, which registers the chat with
 * RayChatHandler and builds a ChatFragmentAdapter over a DB cursor whose size is set by the
 * Session history index. Broadcasts from the chat layer refresh the list and update the presence
 * and typing line. Each media path runs picker or camera, then onActivityResult, then onChosen or
 * the file branch, then a DB row, then an upload petition guarded by App.activeRequests, then an
 * UPLOAD_RESULT broadcast. The proximity sensor moves voice playback between the speaker and the
 * earpiece.
 */
package mobi.ixtevan.raylibrary.section.chats;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.PopupMenu;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import mobi.ixtevan.http.FooPetition;
import mobi.ixtevan.http.Inquiry;
import mobi.ixtevan.http.handler.BaseHandler;
import mobi.ixtevan.raylibrary.App;
import mobi.ixtevan.raylibrary.Domain.DomainManager;
import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.Session;
import mobi.ixtevan.raylibrary.activity.GroupProfileActivity;
import mobi.ixtevan.raylibrary.activity.MapActivity;
import mobi.ixtevan.raylibrary.activity.RayProfileActivity;
import mobi.ixtevan.raylibrary.activity.contacts.ContactsStore;
import mobi.ixtevan.raylibrary.adapter.ChatFragmentAdapter;
import mobi.ixtevan.raylibrary.adapter.ChatInterface;
import mobi.ixtevan.raylibrary.base.PetitionListener;
import mobi.ixtevan.raylibrary.base.RayBaseActivity;
import mobi.ixtevan.raylibrary.comm.Petition;
import mobi.ixtevan.raylibrary.constant.PathConstants;
import mobi.ixtevan.raylibrary.emoji.adapter.EmojiPagerAdapter;
import mobi.ixtevan.raylibrary.fragment.DardashaFragment;
import mobi.ixtevan.raylibrary.fragment.MediaPreviewFragment;
import mobi.ixtevan.raylibrary.object.Domain;
import mobi.ixtevan.raylibrary.object.Feature;
import mobi.ixtevan.raylibrary.object.chat.FooContact;
import mobi.ixtevan.raylibrary.object.chat.FooMessage;
import mobi.ixtevan.raylibrary.object.chat.Group;
import mobi.ixtevan.raylibrary.object.chat.User;
import mobi.ixtevan.raylibrary.section.bot.BotFragment;
import mobi.ixtevan.raylibrary.utils.FileUtils;
import mobi.ixtevan.raylibrary.utils.RoundedImageView;
import mobi.ixtevan.raylibrary.utils.S;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.raylibrary.utils.chat.DB;
import mobi.ixtevan.raylibrary.utils.chat.SingleMediaScanner;
import mobi.ixtevan.raylibrary.utils.logs.LogDisplayer;
import mobi.ixtevan.raylibrary.xmpp.management.RayChatHandler;
import mobi.ixtevan.raylibrary.xmpp.management.RayXMPPConfigurationHelper;
import mobi.ixtevan.ui.FFEditText;
import mobi.ixtevan.ui.FFTextView;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smackx.chatstates.ChatState;
import org.jivesoftware.smackx.chatstates.ChatStateManager;
import org.jivesoftware.smackx.pubsub.Affiliation;
import org.jivesoftware.smackx.pubsub.PubSubManager;
import org.json.JSONObject;

public class ChatFragment extends DardashaFragment implements
        View.OnClickListener, PopupMenu.OnMenuItemClickListener, View.OnTouchListener,
        ChatInterface, SensorEventListener,AudioManager.OnAudioFocusChangeListener {

    /**
     * Argument keys written only by newInstance; onCreate reads other keys, so these two are never
     * read in this class.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String TAG = ChatFragment.class.getSimpleName();
    /**
     * Runtime-permission request codes; onRequestPermissionsResult switches on them to resume the
     * action that needed the permission, so each code must stay unique within that switch.
     */
    protected static final int REQUEST_CODE_IMAGE_GALLERY_PERMISSIONS = 88;
    protected static final int REQUEST_CODE_VIDEO_CAMERA_GALLERY_PERMISSIONS = 89;
    protected static final int REQUEST_CODE_VIDEO_CAMERA_PERMISSIONS = 90;
    protected static final int REQUEST_CODE_IMAGE_CAMERA_PERMISSIONS = 91;
    protected static final int REQUEST_CODE_LOCATION_PERMISSIONS = 92;
    protected static final int REQUEST_CODE_VIDEO_CAMERA_AND_GALLERY_STORAGE_PERMISSIONS = 93;
    /**
     * Used as the activity request code when the system location settings screen is opened from
     * putLocation; onActivityResult checks the GPS provider again when it sees this code.
     */
    protected static final int REQUEST_CODE_GPS_PERMISSIONS = 94;

    /**
     * Request code for the system video picker; onActivityResult resolves the picked item to a
     * file path and opens GalleryPreview for it.
     */
    private static final int REQUEST_CODE_VIDEO_STORAGE_GALLERY_PERMISSIONS = 94;    private static final int RESULT_LOAD_VIDEO = 790;

    private static final int REQUEST_CODE_IMAGE_STORAGE_GALLERY_PERMISSIONS = 95;
    protected static final int REQUEST_CODE_IMAGE_CAMERA_AND_GALLERY_STORAGE_PERMISSIONS = 96;
    private static final int FILE_REQUEST_CODE = 97;
    private static final int REQUEST_CODE_RECORD_PERMISSIONS = 98;
    private static final int REQUEST_CODE_RECORD_AND_STORAGE_PERMISSIONS = 100;
    private static final int REQUEST_CODE_RECORD_STORAGE_PERMISSIONS = 101;
    /**
     * Activity request code for MapActivity; its result carries EXTRA_LAT and EXTRA_LNG, which are
     * sent as a location message.
     */
    public  static final int MAP_REQUEST_ID = 1223;
    private static final int RESULT_LOAD_IMG = 789;
    /**
     * Request codes for the image and video capture intents; both results read the path of the
     * output field, not the returned Intent.
     */
    private static final int CAMERA_REQUEST_ID = 113;
    private static final int VIDEO_REQUEST_ID = 115;
    /**
     * Request codes for GalleryPreview confirmation; its result carries the chosen path in the
     * "PATH" extra, which goes to onChosen.
     */
    private static final int ACCEPT_IMAGE_FROM_GALLERY = 791;
    private static final int ACCEPT_VIDEO_FROM_GALLERY = 792;
    /**
     * Each value is both the selector passed to the openGalleryPreview overloads and the "TYPE"
     * extra handed to GalleryPreview.
     */
    public static final String GALLERY_IMAGE = "GALLERY_IMAGE";
    public static final String GALLERY_VIDEO = "GALLERY_VIDEO";
    /**
     * Bundle key under which onSaveInstanceState stores the output file, so a capture result can
     * still be found if the fragment is recreated while the camera app runs.
     */
    private static final String EXTRA_FILENAME = "mobi.ixtevan.raylibrary.section.chats.EXTRA_FILENAME";
    public static final String EXTRA_LAT = "extralat";
    public static final String EXTRA_LNG = "extralng";
    /**
     * Target file of the last image capture, video capture or voice recording; each of those
     * starts by replacing it with a new temp file, so only the newest one can be read back.
     */
    private File output;
    private OnFragmentInteractionListener mListener;

    private FFTextView notMemberTextView;
    private ImageView copyImageView;
    private ImageView replyImageView;
    private ImageView forwardImageView;
    private ImageView deleteImageView;

    private RelativeLayout emoji_layout;
    public RelativeLayout selectedMessageOptionsLayout;
    private LinearLayout selectedMessageBackLayout;
    private FFTextView nbOfSelectedMessagesTextView;
    private ImageView starImageView;

    /**
     * True while the emoji panel replaces the soft keyboard; toggleEmojis, hideEmojis and the
     * alphabet key keep it in step with the panel's visibility and the emoji button's selected
     * state.
     */
    public boolean emojiMode;
    private Uri imageUri;
    private PopupMenu mPopupMenu;

    protected String activeDomainID;
    private ImageButton settingsbutton;
    private LinearLayout backbutton;
    private ImageButton attachsomething;
    private ImageButton emojisbutton;
    private ImageButton sendButton;
    private ImageButton trash;
    protected ListView messageList;
    protected ChatFragmentAdapter messageListAdapter;
    private FFEditText messageEdit;
    private TextView lastSeen;
    private TextView participantName;
    public RelativeLayout connectingStatusMessage;
    private RoundedImageView profileimage;
    /**
     * Block state for one-to-one chats, read from DB in serviceConnected; it switches the title of
     * the popup menu's second item and hides the last-seen line.
     */
    private boolean blocked = false;
    /**
     * Time the composing state was last sent; the typing timer measures the pause from here and
     * only onTextChanged sets it.
     */
    private Date lastWriteTime;
    private RelativeLayout parentLayout;
    private RelativeLayout footer;
    private RelativeLayout chatHeader;
    private Button infobutton;
    private Chat mChat;
    /**
     * True between sending composing and sending paused, so each state is sent once per typing
     * burst instead of on every keystroke.
     */
    private boolean isTyping = false;
    /**
     * Presence text, online or offline, restored to the last-seen line when a PAUSED broadcast
     * ends the typing indicator.
     */
    private String lastPresenceState = "";
    /**
     * True when the participant is a key in the active domain's groups map; group threads skip
     * presence, typing states and blocking.
     */
    private boolean isChatThread;
    /**
     * Set only by mReceiver after a group picture upload; the header click reads its icon index to
     * choose the group profile.
     */
    private Group mGroup;
    private boolean isDomain;
    private boolean groupChatJoined = false;
    private Button loadMore;
    private Button openGallery;
    private boolean isBotChat;
    private boolean isChannel;
    private String nickname;
    private String avatarurl;
    private User user;
    /**
     * Public fields read by other classes; participant is the JID that every DB query, broadcast
     * filter and upload in this fragment is keyed by.
     */
    public Cursor chat;
    public String domainId;
    public String participant;
    private String profileImageUrl;
    private PopupMenu attachPopupMenu;
    private View attachView;
    private Uri outputUri;
    /**
     * Source that playSoundThroughEarPiece and playSoundThroughSpeaker load back into mPlayer
     * after switching route; this class only reads it.
     */
    public String mediaPath;
    private boolean isSpecialChat;
    private String mime;
    private String filePath;
    private String thumbLink;
    private String audioName;
    String lastSeenValue;
    private MediaRecorder mRecorder;
    /**
     * Holds the voice-notes folder path in startRecording; it is static, so all instances share
     * it.
     */
    private static String mFileName = null;
    /**
     * Absolute path of the recording in progress; stopRecording copies it and clears it at once,
     * so a later stop cannot send the same file again.
     */
    private String recordPath;
    /**
     * Timer and task that send the paused chat state once typing stops; both are created once in
     * serviceConnected and the timer is cancelled in onDestroy.
     */
    private TimerTask typingTask;
    private Timer typingTimer;
    /**
     * startDuration is the wall-clock start of recording; recordDuration is the length in
     * milliseconds that stopRecording measures and uses to drop clips of one second or less.
     */
    private long startDuration;
    private long recordDuration;
    /**
     * Layout params of the record button, cached on the first touch; the slide gesture moves the
     * button by changing its right margin.
     */
    private RelativeLayout.LayoutParams params;
    private ImageButton recordAudio;
    private FFTextView recordTimer;
    private FFTextView slideText;
    List<String> where;
    /**
     * Stops repeated ACTION_DOWN events from starting a second recording; cleared on ACTION_DOWN
     * and set again on ACTION_UP.
     */
    private boolean doRecord = true;
    /**
     * Armed once the slide passes the halfway threshold in onTouch; ACTION_UP then passes it to
     * stopRecording so the clip is discarded.
     */
    private boolean cancelRecord;
    /**
     * Drives the once-per-second recording timer; it is bound to the looper of the thread that
     * constructs the fragment.
     */
    private Handler recordHandler = new Handler();
    private ImageView recordDot;
    public MediaPlayer mPlayer;
    private int durationDelay = 1000;
    String participants = "";
    /**
     * The sensor and audio services are fetched in activateSensors, which postGUI calls;
     * unregisterSensor and the audio-focus helpers need them set first.
     */
    public SensorManager mSensorManager;
    public Sensor mSensor;
    private Intent cameraIntent;
    private Intent videoIntent;
    private ParcelFileDescriptor mInputPFD;
    public AudioManager mAudioManager;

    FFmpeg ffmpeg;



    /**
     * Formats milliseconds as mm:ss by whole-minute division; for example 75500 gives minutes 1
     * and seconds 75 - 60 = 15, so "01:15", and 605000 gives "10:05". Minutes are not capped, so
     * 6000000 gives "100:00".
     */
    public static String getFormattedDuration(int duration) {
        long minutes = duration / 60000;
        long seconds = (duration / 1000) - (minutes * 60);
        return (minutes < 10 ? "0" + minutes : minutes) + ":" + (seconds < 10 ? "0" + seconds : seconds);
    }

    /**
     * True only when both external storage read and write are granted; if either is missing the
     * result is false.
     */
    public static boolean checkWritePermission(Context context){
        return (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) && (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Asks for both storage permissions under code 1111, which the switch in
     * onRequestPermissionsResult does not list, so its result goes to the superclass default.
     */
    public void requestStoragePermission(){
        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},1111);
    }

    /**
     * Public no-argument constructor so the framework can create the fragment again; all inputs
     * arrive through the arguments Bundle.
     */
    public ChatFragment() {
    }

    /**
     * Returns the connection, message, chat-state and presence actions that broadcastReceived
     * tells apart, plus the group-picture action that mReceiver also handles.
     */
    @Override
    protected IntentFilter getIntentFilter() {
        LogDisplayer.getInstance().displayLogMessage(TAG, "getIntentFilter");
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("mobi.ixtevan.foochat.action.CONNECTED");
        mIntentFilter.addAction("mobi.ixtevan.foochat.action.NOT_CONNECTED");
        mIntentFilter.addAction("mobi.ixtevan.foochat.action.ERROR_CONNECTING");
        mIntentFilter.addAction("mobi.ixtevan.foochat.action.CONNECTING");
        mIntentFilter.addAction("mobi.ixtevan.foochat.action.MESSAGE_RECEIVED");
        mIntentFilter.addAction("mobi.ixtevan.foochat.action.COMPOSING");
        mIntentFilter.addAction("mobi.ixtevan.foochat.action.PAUSED");
        mIntentFilter.addAction("mobi.ixtevan.foochat.action.NEW_CHAT_RECEIVED");
        mIntentFilter.addAction("mobi.ixtevan.foochat.action.PRESENCE_CHANGED");
        mIntentFilter.addAction("mobi.ixtevan.foochat.action.PRESENCE_INITIALIZED");
        mIntentFilter.addAction("mobi.ixtevan.android.mistatus.GROUP_PROFILE_PIC_UPLOAD_ENDED");
        return mIntentFilter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogDisplayer.getInstance().displayLogMessage(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // The fragment is retained, so output survives a configuration change in memory; the saved
        // Bundle is read only when the field is empty, which happens after the process is
        // recreated.
        if (savedInstanceState != null && output == null) {
            output = (File) savedInstanceState.getSerializable(EXTRA_FILENAME);
        }
        activeDomainID = DomainManager.getActiveDomainId();
        // Keeps this instance, including its adapter, timer and output file, across configuration
        // changes; GUI therefore reattaches an existing adapter to the new ListView.
        setRetainInstance(true);
        // mReceiver is registered here and again in GUI with another filter; the single
        // unregisterReceiver in onDestroy removes every filter registered for it.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(
                mReceiver, new IntentFilter(
                        "mobi.ixtevan.foochat.action.UPLOAD_RESULT"));
        loadFFMpegBinary();

        // Arguments must be present and must hold "participant"; the contains call below
        // dereferences it with no null check.
        isSpecialChat = getArguments().getBoolean("isspecial", false);
        avatarurl = getArguments().getString("avatarurl");
        domainId = getArguments().getString("domain_id");
        participant = getArguments().getString("participant");
        Domain activeDomain = DomainManager.getActiveDomain();
        // A chat counts as a thread only if the active domain lists the participant among its
        // groups; with no active domain both flags end up false.
        isChatThread = activeDomain != null && activeDomain.getGroupsMap().containsKey(participant);
        isDomain = activeDomain != null;

        // A participant containing this address marks a bot chat, and postGUI then skips
        // serviceConnected.
        if (participant.contains("bot@messenger.example")) {
            isBotChat = true;
        } else {
            isBotChat = false;
        }
        nickname = getArguments().getString("nickname");
        // Opening the chat clears its unread count and resets the history index that
        // getMessageCursor uses, so the list opens at the newest page.
        DB.getInstance(mContext).emptyUnreadMessages(
                participant, activeDomainID);
        Session.get()
                .resetChatHistoryIndex(participant, activeDomainID);

    }

    /**
     * Runs from postGUI for chats that are not bot chats. It registers the chat with
     * RayChatHandler, builds the adapter only if none was retained, shows presence and fetches the
     * Chat used for chat-state messages; for one-to-one chats it also applies block state and
     * starts the typing timer.
     */
    protected void serviceConnected() {
        LogDisplayer.getInstance().displayLogMessage(TAG, "serviceConnected");
        RayChatHandler.getInstance().addChat(participant, activeDomainID, nickname, avatarurl,0,0);
        if (this.messageListAdapter == null) {
            initMessageListAdapter();
        }
        updateUserPresence();
        mChat = RayChatHandler.getInstance().getChat(participant);
        if (!isChatThread) {
            blocked = DB.getInstance(mContext).isUserBlocked(participant);
            // The popup menu's second item is taken to be block/unblock, so the order of items in
            // chatmenu must keep it at index 1.
            mPopupMenu.getMenu().getItem(1).setTitle(getString(blocked ? R.string.unblock_user : R.string.block_user));
            lastSeen.setVisibility(blocked ? View.INVISIBLE : View.VISIBLE);

            // The task is created only once; when serviceConnected runs again with the task
            // already set, the else branch hides the popup menu's second item instead of
            // scheduling a second timer.
            if (typingTask == null) {
                typingTask = new TimerTask() {
                    @Override
                    public void run() {
                        // Runs every 1000 ms on the Timer's own thread. lastWriteTime is set only
                        // when composing is sent, so the pause is measured from the first
                        // keystroke of a burst; 2999 ms truncates to 2 seconds and does not fire,
                        // while 3000 ms gives 3, sends paused and clears isTyping.
                        if (lastWriteTime != null && isTyping) {
                            Date now = Calendar.getInstance().getTime();
                            long time = now.getTime() - lastWriteTime.getTime();
                            long seconds = TimeUnit.MILLISECONDS.toSeconds(time);

                            if (seconds > 2) {
                                if(mChat != null){
                                    try {
                                        ChatStateManager.getInstance(RayChatHandler.getInstance().getConnection())
                                                .setCurrentState(ChatState.paused, mChat);
                                        isTyping = false;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                };
                typingTimer = new Timer();
                typingTimer.schedule(typingTask, 0, 1000);
            } else {
                mPopupMenu.getMenu().getItem(1).setVisible(false);
            }
        }
    }

    /**
     * Copies only the first selected message and only when its MESSAGE_TYPE is 0; for any other
     * type the options bar is simply closed. API levels below 11 use the older text
     * ClipboardManager, others use ClipData.
     */
    public void copyMessage(){
        String selectedMessageID = messageListAdapter.getSelectedMessages().get(0);
        Cursor cursor = DB.getInstance(mContext).getCursorByColumnId(participant,selectedMessageID);
        cursor.moveToFirst();

        int type = cursor.getInt(cursor.getColumnIndex("MESSAGE_TYPE"));

        if (type == 0) {
            String message = cursor.getString(cursor.getColumnIndex("MESSAGE"));
            if(Build.VERSION.SDK_INT < 11){
                android.text.ClipboardManager clipboard = (android.text.ClipboardManager)
                        getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(message);
            }else {
                android.content.ClipboardManager clipboard = (android.content.ClipboardManager)
                        getActivity().getSystemService(Context.CLIPBOARD_SERVICE);

                ClipData clip = ClipData.newPlainText("",message);
                clipboard.setPrimaryClip(clip);
            }

            Toast.makeText(mContext, R.string.message_copied , Toast.LENGTH_SHORT).show();
        }

        hideSelectedMessagesOptionsLayout();
        }

    /**
     * Asks for confirmation before deleting; nothing changes if the user cancels.
     */
    public void deleteMessage() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);

        // set dialog message
        alertDialogBuilder
                .setMessage(R.string.delete_for_me)
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Both last-message IDs are read before the row is deleted, so the code
                        // can still tell that the deleted message was the newest one, by server ID
                        // or local ID, and refresh the participant's chat entry.
                        String selectedMessageID = messageListAdapter.getSelectedMessages().get(0);
                        String lastMessageID = DB.getInstance(mContext).getLastMessageServerIDByParticipant(participant);
                        String lastMessagePrivateID = DB.getInstance(mContext).getLastMessageIDByParticipant(participant);
                        DB.getInstance(mContext).deleteMessage(selectedMessageID);
                        if(selectedMessageID != null) {
                            if (selectedMessageID.equals(lastMessageID) || selectedMessageID.equals(lastMessagePrivateID))
                                DB.getInstance(mContext).refreshParticipantChat(participant, DomainManager.getActiveDomainId());
                        }
                        refreshMessageList();
                        hideSelectedMessagesOptionsLayout();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }

    @Override
    public void GUI(Bundle savedInstanceState) {
        LogDisplayer.getInstance().displayLogMessage(TAG, "GUI");
        super.GUI(savedInstanceState);
        // The orientation is freed while views are bound and locked to portrait again at the end
        // of this method.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        this.connectingStatusMessage = (RelativeLayout) findViewById(R.id.relativeLayout_status_connecting);
        this.sendButton = (ImageButton) findViewById(R.id.sendMessage);
        this.recordAudio = (ImageButton) findViewById(R.id.imageButton_record);
          this.recordTimer = (FFTextView) findViewById(R.id.textView_timer);
        this.slideText = (FFTextView) findViewById(R.id.textView_slide);
        this.recordDot = (ImageView) findViewById(R.id.imageView_record_dot);
        this.trash = (ImageButton) findViewById(R.id.imageButton_trash);
        this.settingsbutton = (ImageButton) findViewById(R.id.settingsbutton);
        settingsbutton.setVisibility(View.GONE);
        this.backbutton = (LinearLayout) findViewById(R.id.imageView_back);
        this.attachsomething = (ImageButton) findViewById(R.id.attachSomething);
        messageList = (ListView) findViewById(R.id.messageList);

        messageEdit = (FFEditText) findViewById(R.id.messageEdit);
        participantName = (TextView) findViewById(R.id.participantName);
        profileimage = (RoundedImageView) findViewById(R.id.profilepic);
        lastSeen = (TextView) findViewById(R.id.lastseen);
        this.parentLayout = (RelativeLayout) findViewById(R.id.parent);
        this.footer = (RelativeLayout) findViewById(R.id.messagefooter);
        this.infobutton = (Button) findViewById(R.id.infobutton);
        // The load-more button is a list header; it is added before any adapter is set, which
        // ListView requires on older platform versions.
        View loadMoreView = getLayoutInflater(savedInstanceState).inflate(
                R.layout.view_loadmore, null);
        this.loadMore = (Button) loadMoreView.findViewById(R.id.loadmore);
        this.chatHeader = (RelativeLayout) findViewById(R.id.header);
        messageList.addHeaderView(loadMoreView);
        this.recordAudio.setOnTouchListener(this);

        loadMore.setOnClickListener(this);
        this.where = new ArrayList<>();

        this.emoji_layout = (RelativeLayout) findViewById(R.id.emoji_keyboard_view);
        emoji_layout.findViewById(R.id.emoji_keyboard_space).setOnClickListener(this);
        ViewPager pager = (ViewPager) emoji_layout.findViewById(R.id.emoji_pager);
        pager.setAdapter(new EmojiPagerAdapter(messageEdit, pager));

        registerForContextMenu(messageList);

        selectedMessageOptionsLayout = (RelativeLayout) findViewById(R.id.layout_selected_message_options);
        selectedMessageBackLayout = (LinearLayout) findViewById(R.id.imageView_selected_message_back);
        nbOfSelectedMessagesTextView = (FFTextView) findViewById(R.id.textView_nb_of_selected_messages);
        starImageView = (ImageView) findViewById(R.id.imageView_star);
        copyImageView = (ImageView) findViewById(R.id.imageView_copy);
        replyImageView = (ImageView) findViewById(R.id.imageView_reply);
        forwardImageView = (ImageView) findViewById(R.id.imageView_forward);
        deleteImageView = (ImageView) findViewById(R.id.imageView_delete);

        notMemberTextView = (FFTextView) findViewById(R.id.textView_not_a_member);

        // A non-empty draft is restored with the cursor at its end. The title block below resets
        // the buttons when the title is empty, and postGUI then shows the send button again for
        // any non-empty text.
        String initial = getArguments().getString("draft_message");
        if (initial != null && !initial.equals("")) {
            recordAudio.setVisibility(View.GONE);
            sendButton.setVisibility(View.VISIBLE);
            messageEdit.setText(initial);
            messageEdit.setSelection(initial.length());
        } else {
            recordAudio.setVisibility(View.VISIBLE);
            sendButton.setVisibility(View.GONE);
        }
        // A non-empty title argument replaces the draft text in the editor.
        String title = getArguments().getString("title");
        if (title != null && !title.equals("")) {
            recordAudio.setVisibility(View.GONE);
            sendButton.setVisibility(View.VISIBLE);
            messageEdit.setText(title);
            messageEdit.setSelection(title.length());
        } else {
            recordAudio.setVisibility(View.VISIBLE);
            sendButton.setVisibility(View.GONE);
        }


        // On API 21 and later, focus alone no longer opens the soft keyboard; the editor's click
        // handler opens it and hides the emoji panel first.
        if (Build.VERSION.SDK_INT >= 21) {
            messageEdit.setShowSoftInputOnFocus(false);
        }

        if (isChatThread) {
            settingsbutton.setVisibility(View.GONE);
            lastSeen.setVisibility(View.GONE);
        }

        attachView = getActivity().getLayoutInflater().inflate(R.layout.attach_popup,null);
        openGallery = (Button) attachView.findViewById(R.id.openGallery);
        emojisbutton = (ImageButton) findViewById(R.id.openemojis);

        participantName.setText(nickname);
        // Avatar URLs of six characters or fewer fall back to the placeholder; longer ones get a
        // size parameter joined with "&", so they are expected to carry a query string already.
        if (avatarurl != null && avatarurl.length() > 6) {
            profileimage.setImageUrl(this.avatarurl + "&size=thumbnail");
        } else {
            profileimage.setImageResource(R.drawable.small_profile_placeholder);
        }


        isTyping = false;
        messageEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // Chat states go only to one-to-one chats with a live Chat. The first character
                // sends composing and records lastWriteTime; clearing the field sends paused.
                // Failures are printed and the flags stay as they were.
                if (mChat != null) {
                    if (!isChatThread) {
                        if ((!isTyping) && (charSequence.length() != 0)) {
                            try {
                                lastWriteTime = Calendar.getInstance().getTime();
                                ChatStateManager.getInstance(RayChatHandler.getInstance().getConnection())
                                        .setCurrentState(ChatState.composing, mChat);
                                isTyping = true;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if ((isTyping) && (charSequence.length() == 0)) {
                            try {
                                ChatStateManager.getInstance(RayChatHandler.getInstance().getConnection())
                                        .setCurrentState(ChatState.paused, mChat);
                                isTyping = false;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // Any text swaps the record button for the send button; afterTextChanged swaps
                // them back when the field is empty.
                if (charSequence.length() != 0) {
                    recordAudio.setVisibility(View.GONE);
                    sendButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The draft is saved on every edit, keyed by participant and domain, so leaving
                // the chat keeps the unsent text.
                S.prefs.setDraftMessage(mContext, participant, activeDomainID, messageEdit.getText().toString());
                if (editable.length() == 0) {
                    sendButton.setVisibility(View.INVISIBLE);
                    recordAudio.setVisibility(View.VISIBLE);
                }
            }
        });

        lastSeen.setOnClickListener(this);
        emojisbutton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        openGallery.setOnClickListener(this);

        attachsomething.setOnClickListener(this);
        if (backbutton != null) {
            backbutton.setOnClickListener(this);
        }
        infobutton.setOnClickListener(this);
        // The header opens a profile only when the active domain has the "one_to_one_chat"
        // feature; otherwise it gets no click listener.
        Domain domain = DomainManager.getActiveDomain();
        if (domain != null) {
            HashMap<String, Feature> featuresMap = domain.getFeatures();
            if (featuresMap != null && featuresMap.containsKey("one_to_one_chat"))
                chatHeader.setOnClickListener(this);
        }
        messageEdit.setOnClickListener(this);
        emoji_layout.findViewById(R.id.emoji_keyboard_space).setOnClickListener(this);
        emoji_layout.findViewById(R.id.emoji_keyboard_alphabet).setOnClickListener(this);
        emoji_layout.findViewById(R.id.emoji_keyboard_delete).setOnClickListener(this);

        // Both popups share one click listener, onMenuItemClick, which tells the attach items
        // apart by ID. The block title is set here from the default blocked value and set again in
        // serviceConnected once DB has been read.
        mPopupMenu = new PopupMenu(mContext, settingsbutton);
        attachPopupMenu = new PopupMenu(mContext, attachsomething);
        MenuInflater inflater = mPopupMenu.getMenuInflater();
        inflater.inflate(R.menu.chatmenu, mPopupMenu.getMenu());
        inflater.inflate(R.menu.attachmenu, attachPopupMenu.getMenu());
        mPopupMenu.setOnMenuItemClickListener(this);
        attachPopupMenu.setOnMenuItemClickListener(this);
        MenuItem item = mPopupMenu.getMenu().getItem(1);
        item.setTitle(this.getResources().getString(blocked ? R.string.unblock_user : R.string.block_user));
        settingsbutton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mPopupMenu.show();
            }
        });

        if (isSpecialChat)
            S.hideKeyboard(getActivity());

        // Media handed over through the host activity is sent once and then cleared, so the same
        // check in onResume cannot send it again. The cast assumes the host is a RayBaseActivity.
        if (((RayBaseActivity)getActivity()).mediaPath.length() > 0 && ((RayBaseActivity)getActivity()).mediaType != null) {
            this.onChosen(((RayBaseActivity)getActivity()).mediaPath, false, ((RayBaseActivity)getActivity()).mediaType);
            ((RayBaseActivity)getActivity()).mediaPath = "";
            ((RayBaseActivity)getActivity()).mediaType = null;
        }
        // A retained adapter is attached to the newly inflated ListView; on first creation it is
        // still null and serviceConnected builds it.
        if (messageListAdapter != null) {
            messageList.setAdapter(messageListAdapter);
        }

        // BotFragment is excluded so its editor does not take focus on open.
        if (messageEdit != null && !getClass().equals(BotFragment.class)) {
            messageEdit.requestFocus();
        }
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("mobi.ixtevan.android.mistatus.GROUP_PROFILE_PIC_UPLOAD_ENDED");
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mReceiver, mIntentFilter);


        // Records an analytics page name: group threads go through checkPageName, and one-to-one
        // chats are tracked only inside a domain and not for bots.
        if (isChatThread) {
            checkPageName();
        }else{
            if(isDomain && !isBotChat)
                trackPage("One to One Chat");
        }
    }

    /**
     * Clears the unread count on every reload, since new messages arrive while the chat is open,
     * then returns the participant's messages limited by the Session history index.
     */
    private Cursor getMessageCursor() {
        LogDisplayer.getInstance().displayLogMessage(TAG, "getMessageCursor");
        DB.getInstance(mContext)
                .emptyUnreadMessages(participant, activeDomainID);
        return DB
                .getInstance(mContext)
                .getChatMessages(
                        participant,
                        Session.get()
                                .getChatHistoryIndex(
                                        participant,
                                        activeDomainID),
                        activeDomainID);
    }

    public void initMessageListAdapter() {
        LogDisplayer.getInstance().displayLogMessage(TAG, "initMessageListAdapter");
        // mContext can still be null if this runs before the base class has set it, so the
        // fragment's own context is used instead.
        if (mContext == null) {
            mContext = this.getContext();
        }
        this.messageListAdapter = new ChatFragmentAdapter(mContext, getMessageCursor(), this);
        Log.i("ChatFragment", this.messageListAdapter.getCount() + "");
        messageList.setAdapter(this.messageListAdapter);
        // Scrolls to the last row so the newest message shows first.
        messageList.setSelection(messageList.getCount() - 1);

        // ListView.getCount includes the load-more header, so 19 messages plus the header already
        // reach 20 and show the button.
        if (messageList.getCount() >= 20) {
            this.enableMore();
        }
    }


    /**
     * Swaps in a fresh cursor and scrolls to the bottom only when rows were added, so a
     * status-only change such as an upload finishing keeps the user's position.
     */
    public void refreshMessageList() {
        LogDisplayer.getInstance().displayLogMessage(TAG, "chat fragment refreshMessageList");
        if (this.messageListAdapter != null) {
            int oldCount = messageList.getCount(), newCount;
            messageListAdapter.changeCursor(getMessageCursor());
            newCount = messageList.getCount();
            messageListAdapter.notifyDataSetChanged();
            LogDisplayer.getInstance().displayLogMessage(TAG, "chat fragment refreshMessageList, old count: " + oldCount + ", new count : " + newCount);
            if (newCount > oldCount) {
                messageList.setSelection(messageList.getCount() - 1);
            }
        }
    }

    /**
     * Widens the history window in Session, then compares adapter counts, which exclude the
     * header. For example 20 rows growing to 40 gives a difference of 20, so the button stays; 20
     * growing to 31 gives 11 and hides it. Selecting row diff keeps the earlier first message near
     * the top.
     */
    public void loadMore() {
        LogDisplayer.getInstance().displayLogMessage(TAG, "loadMore");
        if (this.messageListAdapter != null) {
            Session.get()
                    .loadMoreChatHistoryIndex(participant);

            int oldCount = this.messageListAdapter.getCount(), newCount;
            messageListAdapter.changeCursor(getMessageCursor());
            newCount = messageListAdapter.getCount();
            int diff = newCount - oldCount;
            if (diff < 20) {
                this.disableMore();
            } else {
                this.enableMore();
            }
            messageList.setSelection(diff);
        }
    }

    private void enableMore() {
        this.loadMore.setVisibility(View.VISIBLE);
    }

    private void disableMore() {
        this.loadMore.setVisibility(View.GONE);
    }


    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.fragment_chat;
    }

    @Override
    protected ToolbarConfig toolbarConfig() {
        return null;
    }

    public String getParticipant() {
        return this.participant;
    }

    /**
     * Connection actions apply whatever the participant; every other action must carry a
     * "participant" extra equal to this chat's, or it is only logged.
     */
    @Override
    protected void broadcastReceived(Context context, Intent intent) {
        if (intent.getAction() == null)
            return;
        LogDisplayer.getInstance().displayLogMessage(
                TAG,
                "broadcastReceived, action: " + intent.getAction());

        if (intent.getAction().equalsIgnoreCase(
                "mobi.ixtevan.foochat.action.CONNECTED")
                || intent.getAction().equalsIgnoreCase(
                        "mobi.ixtevan.foochat.action.PRESENCE_INITIALIZED")) {
            if (this.connectingStatusMessage != null)
                this.connectingStatusMessage.setVisibility(View.GONE);
            updateUserPresence();
        } else if (intent.getAction().equalsIgnoreCase(
                "mobi.ixtevan.foochat.action.CONNECTING")
                || intent.getAction().equalsIgnoreCase(
                        "mobi.ixtevan.foochat.action.NOT_CONNECTED")
                || intent.getAction().equalsIgnoreCase(
                        "mobi.ixtevan.foochat.action.ERROR_CONNECTING")) {
            if (this.connectingStatusMessage != null)
                this.connectingStatusMessage.setVisibility(View.VISIBLE);
        } else {
            if (intent.getExtras() != null
                    && intent.hasExtra("participant")
                    && intent.getStringExtra("participant") != null
                    && intent.getStringExtra("participant")
                    .equals(participant)) {

                if (intent.getAction().equalsIgnoreCase("mobi.ixtevan.foochat.action.MESSAGE_RECEIVED")) {
                    LogDisplayer.getInstance().displayLogMessage(TAG, "chat fragment MESSAGE_RECEIVED");

                    this.refreshMessageList();
                    // Membership changes are found by matching the lowercased message text against
                    // the localized removed/added strings; removal hides the keyboard, hides the
                    // footer and disables the header.
                    if (intent.hasExtra("message") && intent.getStringExtra("message").toLowerCase().contains(getResources().getString(R.string.removed_you))){
                        S.hideKeyboard(getActivity());
                        disableChatting();
                        chatHeader.setEnabled(false);
                    }
                    else if(intent.hasExtra("message") && intent.getStringExtra("message").toLowerCase().contains(getResources().getString(R.string.added_you))){
                        enableChatting();
                    }

                } else if (intent.getAction().equalsIgnoreCase("mobi.ixtevan.foochat.action.COMPOSING")) {
                    lastSeen.setText(getResources().getString(R.string.typing));
                } else if (intent.getAction().equalsIgnoreCase("mobi.ixtevan.foochat.action.PAUSED")) {
                    lastSeen.setText(lastPresenceState);
                }else if (intent.getAction().equalsIgnoreCase("mobi.ixtevan.foochat.action.NEW_CHAT_RECEIVED")) {
                    // A new Chat object for this participant replaces mChat, so typing states go
                    // to the current chat session.
                    mChat = RayChatHandler.getInstance().getChat(participant);
                }else if (intent.getAction().equalsIgnoreCase("mobi.ixtevan.foochat.action.PRESENCE_CHANGED")) {
                    updateUserPresence();
                }
            } else {
                if (intent.getStringExtra("participant") != null) {
                    String part = intent.getStringExtra("participant");
                    LogDisplayer.getInstance().displayLogMessage(TAG, "broadcast received that matches nothing, with participant : " + part + ", with current participant: " + this.participant);
                } else {
                    LogDisplayer.getInstance().displayLogMessage(TAG, "broadcast received that matches nothing. without participant " );
                }
            }
        }
    }

    /**
     * Hides the input footer and attach button but leaves the header usable;
     * disableChattingForNonMember also disables the header and shows the not-member notice.
     */
    public void disableChatting(){
        footer.setVisibility(View.GONE);
        attachsomething.setVisibility(View.GONE);
    }

    public void disableChattingForNonMember(){
        disableChatting();
        chatHeader.setEnabled(false);
        notMemberTextView.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing for group threads, or before contacts or the context are available. Otherwise
     * it shows offline unless the contact is known and online.
     */
    private void updateUserPresence() {
        if (isChatThread)
            return;
        if (RayChatHandler.getInstance().getContacts() != null && this.mContext != null) {
            lastPresenceState = mContext.getResources()
                    .getString(R.string.offline);
            FooContact c = RayChatHandler.getInstance().getContacts()
                    .get(participant);
            if (c != null && c.isOnline()) {
                lastPresenceState = mContext.getResources()
                        .getString(R.string.online);
            }
            lastSeen.setText(lastPresenceState);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // For group threads it starts an affiliation check in the background, then applies local
        // membership, channel and icon rules. The background task posts its result to the main
        // looper, so it can only run after this method returns and its state wins over the one set
        // here.
        if(isChatThread){
            try {
                Group group = DomainManager.getActiveDomain().getGroupsMap().get(participant);
                new DisableChatsIfRemoved(group).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);

                if(group.isNotMember())
                {
                  disableChattingForNonMember();
                }

                if(group.isChannel()) {
                    HashMap<String, Boolean> publishChannel = S.prefs.getPublishChannel();
                    // Channels are writable only if their node ID has a key in the saved publish
                    // map; the map is written by DisableChatsIfRemoved.
                    if (publishChannel.size() > 0 && publishChannel.containsKey(group.getNodeID())){
                        enableChatting();
                    }
                    else
                        disableChatting();
                }

                // For a private channel the viewer count leaves out the bot when it is a
                // participant, so 5 participants including the bot show 4; public channels always
                // subtract one.
                if(group.getIconIndex() == 17){//private channel
                    group.setIsChannel(true);

                    lastSeen.setTextColor(mContext.getResources().getColor(R.color.color_9c27b0));
                    if(group.getParticipants().contains("bot@messenger.example"))
                        lastSeen.setText(getString(R.string.private_channel_v1_viewers,group.getParticipants().size() - 1));
                    else
                        lastSeen.setText(getString(R.string.private_channel_v1_viewers,group.getParticipants().size()));
                    lastSeen.setVisibility(View.VISIBLE);
                    isChannel = true;
                }
                else if(group.getIconIndex() == 18){//public channel
                    lastSeen.setTextColor(mContext.getResources().getColor(R.color.color_9c27b0));
                    lastSeen.setText(getString(R.string.public_channel_v1_viewers,group.getParticipants().size() - 1));
                    isChannel = true;
                    lastSeen.setVisibility(View.VISIBLE);
                }
                else
                    enableChatting();

                if(isChannel){
                    notMemberTextView.setVisibility(View.GONE);
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        if (((RayBaseActivity)getActivity()).mediaPath.length() > 0 && ((RayBaseActivity)getActivity()).mediaType != null) {
            this.onChosen(((RayBaseActivity)getActivity()).mediaPath, false, ((RayBaseActivity)getActivity()).mediaType);
            ((RayBaseActivity)getActivity()).mediaPath = "";
            ((RayBaseActivity)getActivity()).mediaType = null;
        }
        // Reloads the cursor on each resume so messages stored while the fragment was paused
        // appear.
        this.refreshMessageList();
    }

    private void checkPageName() {
        // Assumes the active domain and the group exist. Channel wins over discussion, and any
        // other thread is tracked as a group chat.
        Group group = DomainManager.getActiveDomain().getGroupsMap().get(participant);
        if(group.isChannel())
            trackPage("Channel Chat");
        else if(group.isDiscussion())
            trackPage("Discussion Chat");
        else if(isChatThread)
            trackPage("Group Chat");
    }

    /**
     * Reverses disableChattingForNonMember: footer, attach button and header become usable and the
     * not-member notice is hidden.
     */
    private void enableChatting(){
        footer.setVisibility(View.VISIBLE);
        attachsomething.setVisibility(View.VISIBLE);
        notMemberTextView.setVisibility(View.GONE);
        chatHeader.setEnabled(true);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Handles only the attach menu's four items; other IDs, including the chat menu's, do nothing
     * here. Returning false means the event is not marked as handled.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_send_picture) {
            openImagePicker();
        } else if (itemId == R.id.action_send_video) {
            openVideoPicker();
        } else if (itemId == R.id.action_send_location) {
            sendLocation();
        } else if (itemId == R.id.action_send_file) {
            sendFile();
        }
        return false;
    }

    /**
     * On API 23 and later, write-storage permission is requested first, and a grant resumes at
     * addFile through FILE_REQUEST_CODE; older versions open the picker at once.
     */
    private void sendFile() {
        if (Build.VERSION.SDK_INT>=23){
            if(mContext.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                requestPermissions(new String[]
                        {Manifest.permission.WRITE_EXTERNAL_STORAGE}, FILE_REQUEST_CODE);

            }else{
                addFile();
            }
        } else {
            addFile();
        }
    }

    /**
     * Uses the same code for the permission request and this activity request, and the two arrive
     * through different callbacks.
     */
    private void addFile() {
        startActivityForResult(FileUtils.createGetContentIntent(), FILE_REQUEST_CODE);
    }

    /**
     * Each case matches one request. Cases that asked for two permissions check indexes 0 and 1 in
     * request order, and a grant resumes the blocked action. The voice-recording cases only warn
     * on denial, so after a grant the user has to press the record button again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        LogDisplayer.getInstance().displayLogMessage(TAG, "onRequestPermissionsResult");
        switch (requestCode) {

            // This code is requested when the camera is granted but storage is not, so despite its
            // name a grant opens the camera.
            case REQUEST_CODE_IMAGE_GALLERY_PERMISSIONS: {
                if (grantResults == null || grantResults.length == 0
                        || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(mContext, getString(R.string.permission__to_send_media_allow_v1_camera_and_storage, App.appName), Toast.LENGTH_LONG).show();
                } else {
                    openCameraToTakeAPicture();
                }
                break;
            }
            case REQUEST_CODE_IMAGE_CAMERA_AND_GALLERY_STORAGE_PERMISSIONS: {
                if (grantResults == null || grantResults.length == 0
                        || grantResults[0] != PackageManager.PERMISSION_GRANTED
                        || grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(mContext, getString(R.string.permission__to_capture_photos_allow_v1_camera_and_storage, App.appName), Toast.LENGTH_LONG).show();
                } else {
                    openCameraToTakeAPicture();
                }
                break;
            }
            case REQUEST_CODE_VIDEO_CAMERA_GALLERY_PERMISSIONS: {
                if (grantResults == null || grantResults.length == 0
                        || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(mContext, getString(R.string.permission__to_send_video_allow_v1_storage, App.appName), Toast.LENGTH_LONG).show();
                } else {
                    openCameraToTakeAVideo();
                }
                break;
            }
            case REQUEST_CODE_VIDEO_CAMERA_AND_GALLERY_STORAGE_PERMISSIONS: {
                if (grantResults == null || grantResults.length == 0
                        || grantResults[0] != PackageManager.PERMISSION_GRANTED
                        || grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(mContext, getString(R.string.permission__to_send_media_allow_v1_camera_and_storage, App.appName), Toast.LENGTH_LONG).show();
                } else {
                    openCameraToTakeAVideo();
                }
                break;
            }
            // A grant under this code opens MediaPreviewFragment through openPreview, not the
            // video capture intent.
            case REQUEST_CODE_VIDEO_CAMERA_PERMISSIONS: {
                if (grantResults == null || grantResults.length == 0
                        || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(mContext, getString(R.string.permission__to_send_video_allow_v1_camera, App.appName), Toast.LENGTH_LONG).show();
                } else {
                    openPreview("VIDEO");
                }
                break;
            }
            case REQUEST_CODE_IMAGE_CAMERA_PERMISSIONS: {
                if (grantResults == null || grantResults.length == 0
                        || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(mContext, getString(R.string.permission__to_send_image_allow_v1_camera, App.appName), Toast.LENGTH_LONG).show();
                } else {
                    openCameraToTakeAPicture();
                }
                break;
            }
            // Only coarse location is asked for, so after a grant the code checks both fine and
            // coarse again and opens the map if either is granted.
            case REQUEST_CODE_LOCATION_PERMISSIONS: {
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(mContext, getString(R.string.allow_v1_access_to_your_location, App.appName), Toast.LENGTH_LONG).show();
                } else {
                    if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED
                            && ActivityCompat.checkSelfPermission(mContext,
                            Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        break;
                    } else
                        putLocation();
                }
                break;
            }
            case REQUEST_CODE_VIDEO_STORAGE_GALLERY_PERMISSIONS: {
                if (grantResults == null || grantResults.length == 0
                        || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(mContext, getString(R.string.permission__to_send_video_allow_v1_storage, App.appName), Toast.LENGTH_LONG).show();
                } else {
                    openGalleryPreview(GALLERY_VIDEO);
                }
                break;
            }
            case REQUEST_CODE_IMAGE_STORAGE_GALLERY_PERMISSIONS: {
                if (grantResults == null || grantResults.length == 0
                        || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(mContext, getString(R.string.permission__to_send_media_allow_v1_camera_and_storage, App.appName), Toast.LENGTH_LONG).show();
                } else {
                    openGalleryPreview(GALLERY_IMAGE);
                }
                break;
            }
            case FILE_REQUEST_CODE: {
                if (grantResults == null || grantResults.length == 0
                        || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(mContext, getString(R.string.permission__to_send_media_allow_v1_camera_and_storage, App.appName), Toast.LENGTH_LONG).show();
                } else {
                    addFile();
                }
                break;
            }
            case REQUEST_CODE_RECORD_AND_STORAGE_PERMISSIONS:{
                if (grantResults == null || grantResults.length == 0
                        || grantResults[0] != PackageManager.PERMISSION_GRANTED || grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(mContext, getString(R.string.permission__to_record_voice_allow_v1_microphone_and_storage, App.appName), Toast.LENGTH_LONG).show();
                }
                break;
            }
                case REQUEST_CODE_RECORD_STORAGE_PERMISSIONS:{

                    if (grantResults == null || grantResults.length == 0
                            || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(mContext, getString(R.string.permission__to_record_voice_allow_v1_storage, App.appName), Toast.LENGTH_LONG).show();
                    }
                    break;
                }
                case REQUEST_CODE_RECORD_PERMISSIONS:{

                    if (grantResults == null || grantResults.length == 0
                            || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(mContext, getString(R.string.permission__to_record_voice_allow_v1_microphone, App.appName), Toast.LENGTH_LONG).show();
                    }
                    break;
                }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }
    /**
     * Casts the host to ChatActivity and swaps in a media preview with an empty path and the given
     * type.
     */
    private void openPreview(String type) {
        ((ChatActivity) getActivity()).replaceMiddleFragment(MediaPreviewFragment.newInstance("",type), true);
    }
    /**
     * Loads the FFmpeg binary through the library singleton; a load failure or an unsupported
     * device only writes a debug log.
     */
    private void loadFFMpegBinary() {
        FFmpeg ffmpeg = FFmpeg.getInstance(mContext);
        try {
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
                @Override
                public void onFailure() {
                    showUnsupportedExceptionDialog();
                }
            });
        } catch (FFmpegNotSupportedException e) {
            showUnsupportedExceptionDialog();
        }
    }

    private void showUnsupportedExceptionDialog() {
        Log.d("jdoe", "ffmpeg + unsupported");
    }

    /**
     * Routes chosen media by type. CAMERA and GALLERY images are compressed and then stored and
     * uploaded; if compression throws, the original path is used. VIDEO is copied into the video
     * folder when needed and stored. Any other type does nothing.
     */
    public void onChosen(String path, boolean isNew, String type) {
        File file;
        OutputStream out;
        FooMessage m = new FooMessage();
        switch (type) {
            case "CAMERA":
                try {
                    path = S.ImagesManager.compressImageFromCamera(path,
                            mContext);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                this.addImageToDatabase(path, isNew);
                break;
            case "GALLERY":
                try {
                    path = S.ImagesManager.compressImageFromGallery(path,
                            mContext);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                this.addImageToDatabase(path, isNew);
                break;
            case "VIDEO":

                file = new File(path);
                String fileName = file.getName();
                File imagedir = new File(
                        PathConstants.VIDEO_PATH);
                // Files already inside VIDEO_PATH, such as the capture from
                // openCameraToTakeAVideo, are not copied; others are copied there under the same
                // name in 1 KB chunks. A copy failure is printed and the message is still stored.
                if (!new File(PathConstants.VIDEO_PATH, fileName).equals(file)) {
                    createAppFolder();
                    if (!imagedir.exists()) {
                        imagedir.mkdir();
                    }

                    File f = new File(PathConstants.VIDEO_PATH, fileName);
                    try{

                        InputStream in = new FileInputStream(file);

                        out = new FileOutputStream(f);

                        // Transfer bytes from in to out
                        byte[] buf = new byte[1024];
                        int len;
                        while ((len = in.read(buf)) > 0) {
                            out.write(buf, 0, len);
                        }
                        in.close();
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
                // The video row stores only the file name as its body, with type 2 and status 3;
                // the upload that follows still reads the original path.
                m.setBody(fileName);
                m.setDomainId(this.activeDomainID);
                m.setMessagestatus(3);
                m.setMessagetype(2);
                m.setFrom(S.prefs.getUserID(mContext));
                m.setTo(participant);
                String rowID = String.valueOf(DB.getInstance(mContext)
                        .addMessage(participant, m));
                this.uploadVideoFile(path, rowID);
                break;

        }
    }

    /**
     * Stores an outgoing image row with the full path as body and type 1, then uploads it. New
     * captures are handed to the media scanner so they show up in the device gallery.
     */
    private void addImageToDatabase(String path, boolean isNew) {
        FooMessage m = new FooMessage();
        m.setBody(path);
        m.setMessagetype(1);
        m.setDomainId(this.activeDomainID);
        m.setFrom(S.prefs.getUserID(mContext));
        m.setTo(participant);
        if (isNew) {
                new SingleMediaScanner(mContext, new File(path), null);
        }
        String rowID = String.valueOf(DB.getInstance(mContext)
                .addMessage(participant, m));
        this.uploadImageFile(path, rowID);
    }

    /**
     * App.activeRequests holds message IDs with an upload in flight, so a second call for the same
     * ID returns at once. The row is set to status 3 before the request and to 5 on every failure
     * path, which also frees the ID; on success the ID stays in the list.
     */
    public void uploadImageFile(final String path, final String messageID) {
        if (App.activeRequests.indexOf(messageID) != -1)
            return;
        App.activeRequests.add(messageID);
        DB.getInstance(mContext).updateMessageStatus(messageID,
                3);
        this.refreshMessageList();
        FooPetition petition = Petition.mediaImageUpload(mContext, path)
                .setPetitionListener(new PetitionListener(getActivity())
                {
                    @Override
                    public void onSuccessful(Object result, boolean isCached) {
                        BaseHandler response = (BaseHandler) result;
                        filePath = response.response.optString("path");
                        thumbLink = response.response.optString("thumblink");
                        DB.getInstance(mContext).updateMessageExtra1Extra2(messageID, thumbLink, filePath);
                        refreshMessageList();
                        Intent intent = new Intent(
                                "mobi.ixtevan.foochat.action.UPLOAD_RESULT");
                        intent.putExtra("path", filePath);
                        intent.putExtra("thumblink", thumbLink);
                        intent.putExtra("mime", "image/jpeg");
                        intent.putExtra("isSuccess",
                                response.isSuccess());
                        intent.putExtra("domain_id",
                                activeDomainID);
                        intent.putExtra("participant",
                                participant);
                        intent.putExtra("messageid", messageID);

                        LocalBroadcastManager.getInstance(mContext)
                                .sendBroadcast(intent);

                    }

                    @Override
                    public void onRequestError(Inquiry<String> inquiry) {
                        super.onRequestError(inquiry);
                        DB.getInstance(mContext).updateMessageStatus(messageID,
                                5);
                        App.activeRequests.remove(messageID);
                        refreshMessageList();
                    }

                    @Override
                    public void onFailed() {
                        super.onFailed();
                        DB.getInstance(mContext).updateMessageStatus(messageID,
                                5);
                        App.activeRequests.remove(messageID);
                        refreshMessageList();
                    }

                    @Override
                    public void onConnectionNotAvailable(Inquiry<String> inquiry) {
                        super.onConnectionNotAvailable(inquiry);
                        DB.getInstance(mContext).updateMessageStatus(messageID,
                                5);
                        App.activeRequests.remove(messageID);
                        refreshMessageList();
                    }
                });
        petition.setSilent(true);
        petition.run();
    }

    /**
     * Same flow as uploadImageFile but sent with the active domain ID; on success the MIME type
     * comes from the "info-compressed" object of the response instead of a fixed image type.
     */
    public void uploadVideoFile(final String path, final String messageID) {
        if (App.activeRequests.indexOf(messageID) != -1)
            return;
        App.activeRequests.add(messageID);
        DB.getInstance(mContext).updateMessageStatus(messageID,
                3);
        this.refreshMessageList();
        FooPetition petition = Petition.mediaVideoUpload(mContext, path, DomainManager.getActiveDomainId())
                .setPetitionListener(new PetitionListener(getActivity())
                {
                    @Override
                    public void onSuccessful(Object result, boolean isCached) {
                        BaseHandler response = (BaseHandler) result;
                        filePath = response.response.optString("path");
                        thumbLink = response.response.optString("thumblink");
                        DB.getInstance(mContext).updateMessageExtra1Extra2(messageID, thumbLink, filePath);
                        JSONObject compressedInfoJSONObject = response.response.optJSONObject("info-compressed");
                        // optJSONObject returns null when "info-compressed" is absent, so the
                        // response must contain it for this line to succeed.
                        mime = compressedInfoJSONObject.optString("mime");
                        refreshMessageList();
                        Intent intent = new Intent(
                                "mobi.ixtevan.foochat.action.UPLOAD_RESULT");
                        intent.putExtra("path", filePath);
                        intent.putExtra("thumblink", thumbLink);
                        intent.putExtra("mime", mime);
                        intent.putExtra("isSuccess",
                                response.isSuccess());
                        intent.putExtra("domain_id",
                                activeDomainID);
                        intent.putExtra("participant",
                                participant);
                        intent.putExtra("messageid", messageID);

                        LocalBroadcastManager.getInstance(mContext)
                                .sendBroadcast(intent);

                    }

                    @Override
                    public void onRequestError(Inquiry<String> inquiry) {
                        super.onRequestError(inquiry);
                        DB.getInstance(mContext).updateMessageStatus(messageID,
                                5);
                        App.activeRequests.remove(messageID);
                        refreshMessageList();
                    }

                    @Override
                    public void onFailed() {
                        super.onFailed();
                        DB.getInstance(mContext).updateMessageStatus(messageID,
                                5);
                        App.activeRequests.remove(messageID);
                        refreshMessageList();
                    }

                    @Override
                    public void onConnectionNotAvailable(Inquiry<String> inquiry) {
                        super.onConnectionNotAvailable(inquiry);
                        DB.getInstance(mContext).updateMessageStatus(messageID,
                                5);
                        App.activeRequests.remove(messageID);
                        refreshMessageList();
                    }
                });
        petition.setSilent(true);
        petition.run();
    }

    /**
     * Shows a toast when a hardware keyboard is attached or detached; other configuration changes
     * only go to the superclass.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
            Toast.makeText(mContext, R.string.keyboard_visible, Toast.LENGTH_SHORT).show();
        }
        else if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {
            Toast.makeText(mContext, R.string.keyboard_hidden, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Single click handler for the views wired in GUI and the list header, dispatching on view ID.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.sendMessage) {
            sendMessage();
        } else if (id == R.id.loadmore) {
            loadMore();
        } else if (id == R.id.attachSomething) {
            attachPopupMenu.show();
        } else if (id == R.id.imageView_back) {
            S.hideKeyboard(getActivity());
            getActivity().onBackPressed();
        } else if (id == R.id.openemojis) {
            toggleEmojis();
        } else if (id == R.id.emoji_keyboard_alphabet) {
            if (this.emojiMode) {
                emoji_layout.setVisibility(View.GONE);
                emojiMode = false;
                emojisbutton.setSelected(false);
                S.showSoftKeyboard(getActivity(), messageEdit);
            }
        } else if (id == R.id.emoji_keyboard_delete) {
            // The emoji panel's delete and space keys build synthetic key events and send them to
            // the editor, so the editor handles them like keystrokes at the cursor.
            KeyEvent event = new KeyEvent(0l, 0l, 0, KeyEvent.KEYCODE_DEL, 0,
                    0, 0, 0,
                    KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
            messageEdit.dispatchKeyEvent(event);
        } else if (id == R.id.emoji_keyboard_space) {
            KeyEvent event = new KeyEvent(0l, 0l, 0,
                    KeyEvent.KEYCODE_SPACE, 0,
                    0, 0, 0,
                    KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
            messageEdit.dispatchKeyEvent(event);
        } else if (id == R.id.messageEdit) {
            if (emojiMode) {
                hideEmojis();
            }
            S.showSoftKeyboard(getActivity(), messageEdit);
        } else if (id == R.id.header) {
                    // Groups with icon index 17 or 19, and any group thread, open the group
                    // profile; other chats open the contact profile when a participant is set.
                    if (mGroup != null && mGroup.getIconIndex() == 17){
                      openGroupProfile();
                    }else if (mGroup != null && mGroup.getIconIndex() == 19){
                        openGroupProfile();
                    }
                    else if(isChatThread){
                        openGroupProfile();
                    }else if (participant != null) {
                        openProfile();
                    }
        }
    }

    /**
     * Passes the domain ID from the arguments, not activeDomainID, together with the channel flag
     * set in onResume.
     */
    private void openGroupProfile(){
        Intent gpIntent = new Intent(mContext, GroupProfileActivity.class);
        gpIntent.putExtra("participant", participant);
        gpIntent.putExtra("nickname", nickname);
        gpIntent.putExtra("domain_id", domainId);
        gpIntent.putExtra("avatarurl", avatarurl);
        gpIntent.putExtra("is_channel", isChannel);
        startActivity(gpIntent);
    }

    /**
     * Looks up the contact by JID each time; the result is stored in the user field and passed to
     * the profile screen, which may get a null user if the JID is not in ContactsStore.
     */
    private void openProfile() {
        Intent profIntent = new Intent(mContext, RayProfileActivity.class);
        user = new ContactsStore().getContactByJID(participant);
        profIntent.putExtra("user", user);
        profIntent.putExtra("from_chat", true);
        startActivity(profIntent);
    }

    /**
     * Opening the panel first hides the keyboard and shows the panel after a 50 ms delay on a
     * main-thread Handler; closing it shows the keyboard again immediately.
     */
    private void toggleEmojis() {

        if (this.emojiMode) {
            hideEmojis();
            S.showSoftKeyboard(getActivity(), messageEdit);
        } else {
            S.hideKeyboard(getActivity());

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    emoji_layout.setVisibility(View.VISIBLE);
                    emojiMode = true;
                    emojisbutton.setSelected(true);
                }
            }, 50);
        }
    }

    /**
     * Creates a unique "upload-<millis>" temp JPEG in the images folder and exposes it through
     * this app's FileProvider authority (package name plus ".provider"). onActivityResult later
     * reads the path from output, since the camera writes to the URI given in EXTRA_OUTPUT.
     */
    private void openCameraToTakeAPicture() {
        try {
            cameraIntent = new Intent(
                    MediaStore.ACTION_IMAGE_CAPTURE);
            String fileName = "upload-";
            Long tsLong = System.currentTimeMillis();
            String ts = tsLong.toString();
            String path = PathConstants.IMAGES_PATH;
            createAppFolder();
            File imagedir = new File(path);
            if (!imagedir.exists()) {
                imagedir.mkdirs();
            }


            this.output = File.createTempFile(fileName + ts, ".jpg", imagedir);

            this.outputUri = FileProvider.getUriForFile(
                    mContext,
                    mContext.getApplicationContext().getPackageName() + ".provider",
                    output);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
            // Below API 21 the output URI is also set as ClipData, so the grant flags on the
            // Intent reach the camera app.
            if (Build.VERSION.SDK_INT < 21) {
                ClipData clip =
                        ClipData.newUri(getActivity().getContentResolver(), "A photo", outputUri);

                cameraIntent.setClipData(clip);
            }
            cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            List<ResolveInfo> resInfoList =
                    getActivity().getPackageManager()
                            .queryIntentActivities(cameraIntent, PackageManager.MATCH_DEFAULT_ONLY);

            // Write and read access is also granted to every activity that can handle the capture
            // intent, whichever one the user picks.
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                getActivity().grantUriPermission(packageName, outputUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            startActivityForResult(cameraIntent, CAMERA_REQUEST_ID);
        } catch (android.content.ActivityNotFoundException anfe) {
            Toast.makeText(mContext, R.string.no_camera_found, Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * File.mkdir creates one level only, so the app folder must exist before the media folder;
     * callers then create their own subfolder with mkdirs.
     */
    private void createAppFolder() {
        File mediadir = new File(PathConstants.APP_FOLDER_PATH);
        File mediadir2 = new File(PathConstants.MEDIA_PATH);
        if (!mediadir.exists()) {
            mediadir.mkdir();
        }
        if (!mediadir2.exists()) {
            mediadir2.mkdir();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        // output stored for future use/Bundle activity
        String temp = "kjkl";
        state.putString("ug", temp);
        super.onSaveInstanceState(state);

        // Stores the current output file so a capture result can be located after the process is
        // recreated; onCreate reads it back.
        state.putSerializable(EXTRA_FILENAME, this.output);
    }

    @Override
    public void postGUI(Bundle savedInstanceState) {
        LogDisplayer.getInstance().displayLogMessage(TAG, "postGUI");
        super.postGUI(savedInstanceState);
        // Restores the send button when GUI left text in the editor, for example a restored draft.
        if(!messageEdit.getText().toString().isEmpty()) {
            sendButton.setVisibility(View.VISIBLE);
            recordAudio.setVisibility(View.GONE);
        }

        if (!isBotChat)
            serviceConnected();
        // Sensor and audio services must be fetched here before onPause or onDestroy run, since
        // unregisterSensor uses them.
        activateSensors();
    }

    public void hideEmojis() {
        emoji_layout.setVisibility(View.GONE);
        this.emojiMode = false;
        this.emojisbutton.setSelected(false);
    }

    /**
     * Sends the trimmed text through RayChatHandler and clears the editor. Whitespace-only input
     * sends nothing and stays in the field.
     */
    private void sendMessage() {
        LogDisplayer.getInstance().displayLogMessage(TAG, "send message");
        Editable text = messageEdit.getText();
        String value = text.toString().trim();
        messageEdit.setText(text);
        if (value.length() > 0) {
            Log.v("messages", "1 - sending message " + value);
            RayChatHandler.getInstance().sendText(participant, value,activeDomainID);
            messageEdit.setText("");
        }
    }

    /**
     * Protected overload for subclasses that send typed answers with a second body; it forwards
     * everything to sendMessageAnswer and is not called in this class.
     */
    protected void sendMessage(String p, String message, String bodyEn, int messageType, String domainId) {
        RayChatHandler.getInstance().sendMessageAnswer(p, message, bodyEn, messageType, domainId);
    }

    /**
     * On API 23 and later both location permissions are checked, but only coarse is requested; the
     * result handler opens the map when either one is granted.
     */
    private void sendLocation() {
        if (Build.VERSION.SDK_INT >= 23) {
            int hasWriteExternalStoragePermission = mContext.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
            int accessFineLocation = mContext.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);

            if (hasWriteExternalStoragePermission != PackageManager.PERMISSION_GRANTED
                    || accessFineLocation != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_CODE_LOCATION_PERMISSIONS);
            } else {
                putLocation();
            }
        } else {
            putLocation();
        }
    }

    /**
     * With GPS on, MapActivity opens in edit mode and returns coordinates under MAP_REQUEST_ID.
     * Otherwise a dialog offers the location settings screen; when the user comes back,
     * onActivityResult checks the GPS provider again and retries.
     */
    public void putLocation() {
        LocationManager manager = (LocationManager) mContext.getSystemService( Context.LOCATION_SERVICE );
        Intent i = new Intent(mContext, MapActivity.class);
        i.putExtra("isEdit",true);
        if ( manager.isProviderEnabled( LocationManager.GPS_PROVIDER ) )
        {
            startActivityForResult(i,MAP_REQUEST_ID);
        }else{
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle(getString(R.string.GPS_is_disabled));
            builder.setMessage(getString(R.string.show_location_settings));
            builder.setPositiveButton(getString(R.string.allow), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(intent, REQUEST_CODE_GPS_PERMISSIONS);
                }
            });
            builder.setNegativeButton(getString(R.string.deny), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Toast.makeText(mContext,getString(R.string.allow_v1_access_to_your_gps_location,App.appName ),Toast.LENGTH_LONG).show();
                }
            });
            builder.show();
        }
    }

    /**
     * Maps the content's MIME type to a file extension, for example application/pdf to pdf; the
     * result is null when the resolver or MimeTypeMap does not know the type.
     */
    private String getFileType(Uri uri){
        ContentResolver cR = mContext.getContentResolver();
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        String type = mime.getExtensionFromMimeType(cR.getType(uri));
        return type;
    }

    /**
     * Opens the system picker filtered to images or videos; any other type string starts nothing.
     */
    private void openGalleryPreview(String type) {
        Intent choosePictureIntent = new Intent(Intent.ACTION_PICK);
        if (type.equals(GALLERY_IMAGE)) {
            choosePictureIntent.setType("image/*");
            startActivityForResult(choosePictureIntent, RESULT_LOAD_IMG);
        } else if (type.equals(GALLERY_VIDEO)) {
            choosePictureIntent.setType("video/*");
            startActivityForResult(choosePictureIntent, RESULT_LOAD_VIDEO);
        }
    }
    /**
     * Opens GalleryPreview with the picked file path so the user can confirm it; the ACCEPT_*
     * result then sends the file through onChosen.
     */
    private void openGalleryPreview(String type, String path) {
        Intent choosePictureIntent = new Intent(mContext, GalleryPreview.class);
        choosePictureIntent.putExtra("bitmap_image",path);
        switch (type) {
            case GALLERY_IMAGE:
                choosePictureIntent.putExtra("TYPE",GALLERY_IMAGE);
                startActivityForResult(choosePictureIntent, ACCEPT_IMAGE_FROM_GALLERY);
                break;
            case GALLERY_VIDEO:
                choosePictureIntent.putExtra("TYPE",GALLERY_VIDEO);
                startActivityForResult(choosePictureIntent, ACCEPT_VIDEO_FROM_GALLERY);
                break;
        }
    }

    /**
     * Same guard and status flow as the other uploads. The file path is also saved in preferences
     * under its message ID before the request, so pending files are still recorded if the request
     * never finishes.
     */
    public void uploadFile(final String filePath, final String messageID, final String fileName, final String fileSize) {
        if (App.activeRequests.indexOf(messageID) != -1) {
            return;
        }
        App.activeRequests.add(messageID);
        final HashMap<String, String> pendingFiles = S.prefs.getPendingFiles();
        pendingFiles.put(messageID, filePath);
        S.prefs.setPendingFiles(pendingFiles);

        DB.getInstance(mContext).updateMessageStatus(messageID,
                3);
        this.refreshMessageList();
        FooPetition petition = Petition.mediaFileUpload(mContext, filePath, DomainManager.getActiveDomainId())
                .setPetitionListener(new PetitionListener(getActivity()) {
                    @Override
                    public void onSuccessful(Object result, boolean isCached) {
                        BaseHandler response = (BaseHandler) result;
                        // Only the server path is stored, in extra1; extra2 already holds the size
                        // written when the row was created. The broadcast adds the local path,
                        // name and size and sets is_file.
                        String path = response.response.optString("path");
                        DB.getInstance(mContext).updateMessageExtra1(messageID, path);
                        refreshMessageList();

                        pendingFiles.remove(messageID);

                        Intent intent = new Intent("mobi.ixtevan.foochat.action.UPLOAD_RESULT");
                        intent.putExtra("path", path);
                        intent.putExtra("local_path", filePath);
                        intent.putExtra("name", fileName);
                        intent.putExtra("size", fileSize);
                        intent.putExtra("isSuccess", response.isSuccess());
                        intent.putExtra("domain_id", activeDomainID);
                        intent.putExtra("participant", participant);
                        intent.putExtra("messageid", messageID);
                        intent.putExtra("is_file", true);

                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                    }

                    @Override
                    public void onRequestError(Inquiry<String> inquiry) {
                        super.onRequestError(inquiry);
                        DB.getInstance(mContext).updateMessageStatus(messageID,
                                5);
                        refreshMessageList();
                        App.activeRequests.remove(messageID);
                    }

                    @Override
                    public void onFailed() {
                        super.onFailed();
                        DB.getInstance(mContext).updateMessageStatus(messageID,
                                5);
                        refreshMessageList();
                        App.activeRequests.remove(messageID);
                    }

                    // Unlike the other failure callbacks, this one does not call super and shows
                    // its own no-connection toast.
                    @Override
                    public void onConnectionNotAvailable(Inquiry<String> inquiry) {
                        DB.getInstance(mContext).updateMessageStatus(messageID,
                                5);
                        refreshMessageList();
                        Toast.makeText(mContext, R.string.there_is_no_internet_connection, Toast.LENGTH_LONG).show();
                        App.activeRequests.remove(messageID);
                    }
                });
        petition.setSilent(true);
        petition.run();
    }

    /**
     * Content URIs take the provider's DISPLAY_NAME. Other schemes, or a missing name, fall back
     * to the last path segment, so "/storage/docs/report.pdf" gives "report.pdf".
     */
    private String getFileName(Uri uri) {
        String result = null;
        if (uri.getScheme().equals("content")) {
            Cursor cursor = mContext.getContentResolver().query(uri, null, null, null, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                }
            } finally {
                cursor.close();
            }
        }
        if (result == null) {
            result = uri.getPath();
            int cut = result.lastIndexOf('/');
            if (cut != -1) {
                result = result.substring(cut + 1);
            }
        }
        return result;
    }
    /**
     * Reads the SIZE column as text from content URIs. If that gives nothing, it uses File.length
     * of the URI path, which is 0 when no such file exists.
     */
    private String getFileSize(Uri uri) {
        String result = null;
        if (uri.getScheme().equals("content")) {
            Cursor cursor = mContext.getContentResolver().query(uri, null, null, null, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    try {
                        result = cursor.getString(cursor.getColumnIndex(OpenableColumns.SIZE));
                    }catch (NumberFormatException e){
                        e.printStackTrace();
                    }
                }
            } finally {
                cursor.close();
            }
        }
        if (result == null) {
            File file = new File(uri.getPath());
            long length = file.length();
            result = String.valueOf(length);
        }
        return result;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogDisplayer.getInstance().displayLogMessage(TAG, "onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        // The first four checks are independent ifs; the camera, map, video, file and GPS results
        // below form a single else-if chain.
        if (requestCode == ACCEPT_IMAGE_FROM_GALLERY && resultCode == Activity.RESULT_OK) {
            String path = data.getStringExtra("PATH");
            onChosen(path, true, "GALLERY");
        }
        if (requestCode == ACCEPT_VIDEO_FROM_GALLERY && resultCode == Activity.RESULT_OK) {
            String path = data.getStringExtra("PATH");
            onChosen(path, true, "VIDEO");
        }
        if(requestCode == RESULT_LOAD_IMG && resultCode == Activity.RESULT_OK) {
            Uri selectedImage = data.getData();
            // Resolves the picked content URI to a filesystem path through the DATA column; if the
            // cursor is null or empty the method returns without sending.
            String[] filePathColumn = { MediaStore.Images.Media.DATA };

            if (selectedImage != null) {
                Cursor cursor = getActivity().getContentResolver().query(selectedImage,
                        filePathColumn, null, null, null);
                if (cursor == null || !cursor.moveToFirst()) {
                    if (cursor != null) cursor.close();
                    return;
                }
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                String picturePath = cursor.getString(columnIndex);
                cursor.close();
                openGalleryPreview(GALLERY_IMAGE,picturePath);
            }
        }
        if(requestCode == RESULT_LOAD_VIDEO && resultCode == Activity.RESULT_OK) {
            Uri selectedImage = data.getData();
            // The image DATA constant is the same MediaColumns column as the video one, so it
            // works for video rows too.
            String[] filePathColumn = { MediaStore.Images.Media.DATA };

            if (selectedImage != null) {
                Cursor cursor = getActivity().getContentResolver().query(selectedImage,
                        filePathColumn, null, null, null);
                if (cursor == null || !cursor.moveToFirst()) {
                    if (cursor != null) cursor.close();
                    return;
                }
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                String picturePath = cursor.getString(columnIndex);
                cursor.close();
                openGalleryPreview(GALLERY_VIDEO,picturePath);
            }
        }
        if (requestCode == CAMERA_REQUEST_ID && resultCode == Activity.RESULT_OK) {
            // Reads output, not the returned Intent, because the camera writes to the EXTRA_OUTPUT
            // file set up in openCameraToTakeAPicture.
            this.onChosen(this.output.getPath(), true, "CAMERA");
        } else if(requestCode == MAP_REQUEST_ID){
            if(resultCode == Activity.RESULT_OK){
                // Missing coordinates default to 0, and both values are sent as decimal strings.
                double latResult = data.getDoubleExtra(EXTRA_LAT, 0);
                double lngResult = data.getDoubleExtra(EXTRA_LNG, 0);
                RayChatHandler.getInstance().sendLocation(participant,latResult+"",lngResult+"", activeDomainID);
            }
        }
        else if (requestCode == VIDEO_REQUEST_ID && resultCode == Activity.RESULT_OK) {
            this.onChosen(this.output.getPath(), true, "VIDEO");
        }
        else if (requestCode == FILE_REQUEST_CODE && resultCode == Activity.RESULT_OK)
        {
            String filetype = getFileType(data.getData());
            String fileName = getFileName(data.getData());
            String fileSize = getFileSize(data.getData());
            // Appends the MIME-derived extension when the name lacks it, so "report" of type pdf
            // becomes "report.pdf". Names ending in jpeg or jpg, and names already ending in the
            // extension, stay as they are.
            if(fileName != null && !fileName.isEmpty() && !fileName.endsWith("jpeg") && !fileName.endsWith("jpg") && filetype != null && !fileName.endsWith(filetype))
            {
                fileName += "."+filetype;
            }
            FooMessage m = new FooMessage();
            m.setBody(fileName);
            m.setExtra2(String.valueOf(fileSize));
            m.setMessagetype(4);
            m.setDomainId(this.activeDomainID);
            m.setFrom(S.prefs.getUserID(mContext));
            m.setTo(participant);

            // The message row is inserted before copying; if opening or copying the stream throws,
            // the row stays in DB and no upload starts.
            String messageID = String.valueOf(DB.getInstance(mContext).addMessage(participant, m));
            final String newPath = PathConstants.DOCUMENTS_PATH;
            File imagedir = new File(newPath);
            if (!imagedir.exists()) {
                createAppFolder();
                imagedir.mkdirs();
            }

            // keep only the last path segment so the copy stays inside the documents folder
            File f = new File(imagedir, new File(fileName).getName());
            Uri selectedImage = data.getData();

            InputStream inputStream = null;
            OutputStream outputStream = null;
            try {
                inputStream = mContext.getContentResolver().openInputStream(selectedImage);
                outputStream = new FileOutputStream(f);
                byte[] data2 = new byte[1024];
                int bytesRead;
                while ((bytesRead = inputStream.read(data2)) != -1) {
                    outputStream.write(data2, 0, bytesRead);
                }

                // The upload gets the copy inside the documents folder, not the content URI, so
                // the file can still be read after the picker's grant ends.
                uploadFile(f.getAbsolutePath(),messageID,fileName,fileSize);


            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        else if (requestCode == REQUEST_CODE_GPS_PERMISSIONS) {
            // Returning from the location settings screen: GPS now on goes straight to the map,
            // otherwise a toast explains that location is needed.
            LocationManager manager = (LocationManager) mContext.getSystemService( Context.LOCATION_SERVICE );
            if ( manager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {
                putLocation();
            } else {
                Toast.makeText(mContext, getString(R.string.allow_v1_access_to_your_gps_location,App.appName ),Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * The dialog's positive button is gallery and the negative one is camera. On API 23 and later
     * each branch asks only for the permissions still missing, under codes whose result handlers
     * resume the same action.
     */
    private void openImagePicker(){
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        if (Build.VERSION.SDK_INT >= 23) {
                            int hasWriteExternalStoragePermission = mContext.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);

                            if (hasWriteExternalStoragePermission != PackageManager.PERMISSION_GRANTED) {
                                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_IMAGE_STORAGE_GALLERY_PERMISSIONS);
                            } else
                                openGalleryPreview(GALLERY_IMAGE);

                        } else
                            openGalleryPreview(GALLERY_IMAGE);
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        if (Build.VERSION.SDK_INT >= 23) {
                            int hasWriteExternalStoragePermission = mContext.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                            int hasCameraPermission = mContext.checkSelfPermission(Manifest.permission.CAMERA);

                            if (hasWriteExternalStoragePermission == PackageManager.PERMISSION_GRANTED && hasCameraPermission == PackageManager.PERMISSION_GRANTED) {
                                openCameraToTakeAPicture();
                            } else if (hasWriteExternalStoragePermission == PackageManager.PERMISSION_GRANTED) {
                                requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_IMAGE_CAMERA_PERMISSIONS);
                            } else if (hasCameraPermission == PackageManager.PERMISSION_GRANTED) {
                                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_IMAGE_GALLERY_PERMISSIONS);
                            } else {
                                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, REQUEST_CODE_IMAGE_CAMERA_AND_GALLERY_STORAGE_PERMISSIONS);
                            }

                        } else
                            openCameraToTakeAPicture();
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(getResources().getString(R.string.choose)).setPositiveButton(getResources().getString(R.string.gallery), dialogClickListener)
                .setNegativeButton(getResources().getString(R.string.camera), dialogClickListener).show();
    }
    /**
     * Mirrors openImagePicker for video: the gallery path needs storage, and the camera path needs
     * storage and camera, each missing set requested under its own code.
     */
    private void openVideoPicker(){
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:

                        if (Build.VERSION.SDK_INT >= 23) {
                            int hasWriteExternalStoragePermission = mContext.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);

                            if (hasWriteExternalStoragePermission != PackageManager.PERMISSION_GRANTED) {
                                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_VIDEO_STORAGE_GALLERY_PERMISSIONS);
                            } else
                                openGalleryPreview(GALLERY_VIDEO);

                        } else
                            openGalleryPreview(GALLERY_VIDEO);
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        Log.d("jdoe", "video negative here");

                        if (Build.VERSION.SDK_INT >= 23) {
                            int hasWriteExternalStoragePermission = mContext.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                            int hasCameraPermission = mContext.checkSelfPermission(Manifest.permission.CAMERA);

                            if (hasWriteExternalStoragePermission == PackageManager.PERMISSION_GRANTED && hasCameraPermission == PackageManager.PERMISSION_GRANTED) {
                                openCameraToTakeAVideo();
                            } else if (hasWriteExternalStoragePermission == PackageManager.PERMISSION_GRANTED) {
                                requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_VIDEO_CAMERA_PERMISSIONS);
                            } else if (hasCameraPermission == PackageManager.PERMISSION_GRANTED) {
                                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_VIDEO_CAMERA_GALLERY_PERMISSIONS);
                            } else {
                                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, REQUEST_CODE_VIDEO_CAMERA_AND_GALLERY_STORAGE_PERMISSIONS);
                            }

                        } else
                            openCameraToTakeAVideo();
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(getResources().getString(R.string.choose)).setPositiveButton(getResources().getString(R.string.gallery), dialogClickListener)
                .setNegativeButton(getResources().getString(R.string.camera), dialogClickListener).show();
    }

    /**
     * Creates a unique "upload-<millis>" temp MP4 in the video folder and shares it with capture
     * apps in the same way as the photo capture; the VIDEO_REQUEST_ID result sends that file.
     */
    private void openCameraToTakeAVideo() {
        try {
            cameraIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            String path = PathConstants.VIDEO_PATH;

            File videodir = new File(path);
            if (!videodir.exists()) {
                createAppFolder();
                videodir.mkdirs();
            }

            this.output = File.createTempFile("upload-" + System.currentTimeMillis(),
                    ".mp4", videodir);

            this.outputUri = FileProvider.getUriForFile(
                    mContext,
                    mContext.getApplicationContext().getPackageName() + ".provider",
                    output);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
            if (Build.VERSION.SDK_INT < 21) {
                ClipData clip =
                        ClipData.newUri(getActivity().getContentResolver(), "A video", outputUri);

                cameraIntent.setClipData(clip);
            }
            cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            List<ResolveInfo> resInfoList =
                    getActivity().getPackageManager()
                            .queryIntentActivities(cameraIntent,
                                    PackageManager.MATCH_DEFAULT_ONLY);

            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                getActivity().grantUriPermission(packageName, outputUri,
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            startActivityForResult(cameraIntent, VIDEO_REQUEST_ID);
        } catch (android.content.ActivityNotFoundException anfe) {
            Toast.makeText(mContext, R.string.no_camera_found, Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets only ARG_PARAM1 and ARG_PARAM2; onCreate reads other keys, starting with "participant",
     * so callers must supply those through setArguments for the fragment to start.
     */
    public static ChatFragment newInstance(String param1, String param2) {
        ChatFragment fragment = new ChatFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The host must implement OnFragmentInteractionListener; otherwise attaching throws a
     * RuntimeException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated to
     * the activity and potentially other fragments contained in that activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Press-and-hold voice recording with slide-to-cancel. Returning false leaves the event
     * unconsumed so other handlers still see it. Any action other than down, up or move, such as
     * ACTION_CANCEL, stops with cancel and resets the button.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (params == null)
            params = (RelativeLayout.LayoutParams) recordAudio.getLayoutParams();
        int rawX = (int) event.getRawX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // With permissions missing, the press only requests them, but doRecord is still
                // cleared; ACTION_UP sets it back, and stopRecording returns early because no
                // recorder exists.
                if (doRecord){
                    if (Build.VERSION.SDK_INT >= 23) {
                        int hasWriteExternalStoragePermission = mContext.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        int hasRecordAudioPermission = mContext.checkSelfPermission(Manifest.permission.RECORD_AUDIO);

                        if (hasWriteExternalStoragePermission == PackageManager.PERMISSION_GRANTED && hasRecordAudioPermission == PackageManager.PERMISSION_GRANTED)
                            startRecording();
                        else if (hasWriteExternalStoragePermission != PackageManager.PERMISSION_GRANTED){
                            if (hasRecordAudioPermission == PackageManager.PERMISSION_GRANTED)
                            {
                                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_RECORD_STORAGE_PERMISSIONS);
                            }else{
                                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO}, REQUEST_CODE_RECORD_AND_STORAGE_PERMISSIONS);
                            }
                        }
                        else if (hasRecordAudioPermission != PackageManager.PERMISSION_GRANTED)
                            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_CODE_RECORD_PERMISSIONS);

                    } else
                        startRecording();
                    doRecord = false;
                }
                break;
            case MotionEvent.ACTION_UP:
                params.setMargins(0, 0, 0, 0);
                recordAudio.requestLayout();
                stopRecording(cancelRecord);
                doRecord = true;
                break;
            case MotionEvent.ACTION_MOVE:

                // The margin is the finger's distance from the footer's right edge minus half the
                // button. With footer 1080, button 120 and trash 100, rawX 900 gives 120, under
                // the 440 cancel mark; rawX 500 gives 520, past 440, which arms cancel and shows
                // the trash; rawX 200 gives 820, past the 810 limit, which stops and discards.
                int newMargin = footer.getWidth() - rawX - recordAudio.getWidth() / 2;

                if (newMargin < (footer.getWidth() - trash.getWidth() - recordAudio.getWidth()) - 50) {
                    if (newMargin > footer.getWidth() / 2 - 100) {
                        slideText.setVisibility(View.INVISIBLE);
                        recordDot.setVisibility(View.GONE);
                        trash.setVisibility(View.VISIBLE);
                        cancelRecord = true;
                    }
                    params.rightMargin = newMargin;
                } else {
                    stopRecording(true);
                    params.setMargins(0, 0, 0, 0);
                }
                recordAudio.requestLayout();
                break;
            default:
                stopRecording(true);
                params.setMargins(0, 0, 0, 0);
                recordAudio.requestLayout();
                break;
        }
        return false;
    }

    /**
     * Always resets the recording UI and the timer first, even with no recorder. Only recordings
     * that are not cancelled and last more than 1000 ms are stored as type 3 with the duration in
     * extra2 and then uploaded; an 800 ms clip is thrown away.
     */
    private void stopRecording(boolean cancel) {
        this.trash.setVisibility(View.INVISIBLE);
        this.recordTimer.setVisibility(View.INVISIBLE);
        this.slideText.setVisibility(View.INVISIBLE);
        this.recordDot.setVisibility(View.INVISIBLE);
        this.messageEdit.setVisibility(View.VISIBLE);
        this.messageEdit.requestFocus();
        this.emojisbutton.setVisibility(View.VISIBLE);
        String path = this.recordPath;
        this.recordPath = null;
        recordHandler.removeCallbacks(recordRunnable);
        this.recordTimer.setText(getFormattedDuration(0));

        if (mRecorder == null)
            return;

        // MediaRecorder.stop throws when stopped right after starting; the catch returns early,
        // before audio focus is abandoned.
        try {
            mRecorder.stop();
            mRecorder.release();
            mRecorder = null;
            recordDuration = System.currentTimeMillis() - startDuration;
            if (!cancel && recordDuration > 1000) {
                FooMessage m = new FooMessage();
                m.setBody(path);
                m.setExtra2(""+recordDuration);
                m.setMessagetype(3);
                m.setDomainId(this.activeDomainID);
                m.setFrom(S.prefs.getUserID(mContext));
                m.setTo(participant);

                String messageID = String.valueOf(DB.getInstance(mContext)
                        .addMessage(participant, m));
                this.uploadAudio(path, messageID, recordDuration);
            }
        } catch (Exception e) {
            return;
        }
        removeAudioFocus();
    }

    /**
     * Same guard and status flow as the other uploads. Success stores the server path as extra1
     * and the duration in milliseconds as extra2, while the broadcast carries whole seconds, so
     * 4500 ms becomes 4. The response's "info" object must be present for the MIME lookup.
     */
    public void uploadAudio(final String path, final String messageID, final long mDuration) {
        if (App.activeRequests.indexOf(messageID) != -1) {
            return;
        }
        App.activeRequests.add(messageID);
        DB.getInstance(mContext).updateMessageStatus(messageID,
                3);
        refreshMessageList();
        FooPetition petition = Petition.mediaRecordUpload(mContext, path)
                .setPetitionListener(new PetitionListener(getActivity()) {
                    @Override
                    public void onSuccessful(Object result, boolean isCached) {
                        BaseHandler response = (BaseHandler) result;

                        filePath = response.response.optString("path");
                        DB.getInstance(mContext).updateMessageExtra1Extra2(messageID, filePath, String.valueOf(mDuration));
                        audioName= response.response.optString("filename");

                        JSONObject compressedInfoJSONObject = response.response.optJSONObject("info");
                        mime = compressedInfoJSONObject.optString("mime");
                        refreshMessageList();
                        Intent intent = new Intent("mobi.ixtevan.foochat.action.UPLOAD_RESULT");
                        intent.putExtra("path", filePath);
                        intent.putExtra("audio_name", audioName);
                        intent.putExtra("mime", mime);
                        intent.putExtra("isSuccess",
                                response.isSuccess());
                        intent.putExtra("domain_id",
                                activeDomainID);
                        intent.putExtra("participant",
                                participant);
                        intent.putExtra("messageid", messageID);
                        intent.putExtra("duration", mDuration/1000);

                        LocalBroadcastManager.getInstance(mContext)
                                .sendBroadcast(intent);

                    }
                    @Override
                    public void onRequestError(Inquiry<String> inquiry) {
                        super.onRequestError(inquiry);
                        DB.getInstance(mContext).updateMessageStatus(messageID,
                                5);
                        refreshMessageList();
                        App.activeRequests.remove(messageID);
                    }
                    @Override
                    public void onConnectionNotAvailable(Inquiry<String> inquiry) {
                        super.onConnectionNotAvailable(inquiry);
                        DB.getInstance(mContext).updateMessageStatus(messageID,
                                5);
                        refreshMessageList();
                        App.activeRequests.remove(messageID);
                    }
                    @Override
                    public void onFailed() {
                        super.onFailed();
                        DB.getInstance(mContext).updateMessageStatus(messageID,
                                5);
                        App.activeRequests.remove(messageID);
                        refreshMessageList();
                    }
                });
        petition.setSilent(true);
        petition.run();
    }

    /**
     * Takes transient audio focus, swaps the editor for the timer UI and records AAC ADTS at 128
     * kbps, 44.1 kHz, two channels. Any earlier recorder is released first so only one holds the
     * microphone.
     */
    private void startRecording(){
        setAudioFocus();

        cancelRecord = false;
        this.recordTimer.setVisibility(View.VISIBLE);
        this.slideText.setVisibility(View.VISIBLE);
        this.recordDot.setVisibility(View.VISIBLE);
        this.messageEdit.setVisibility(View.GONE);
        this.emojisbutton.setVisibility(View.GONE);
        if (mRecorder !=null)
            mRecorder.release();
        mRecorder = new MediaRecorder();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mRecorder.setAudioEncodingBitRate(128000);
        mRecorder.setAudioSamplingRate(44100);
        mRecorder.setAudioChannels(2);
        mFileName = PathConstants.VOICE_NOTES_PATH;
        File video = new File(mFileName);
        if (!video.exists()) {
            createAppFolder();
            video.mkdirs();
        }
        try {
            LogDisplayer.getInstance().displayLogMessage(TAG, "start voice recording");
            String fName = System.currentTimeMillis() + "";
            // The file name is the current millis plus a random suffix from createTempFile. The
            // recorder writes to the absolute path; outputUri is computed but not used by the
            // recorder.
            this.output = File.createTempFile(fName, ".aac", video);
            this.outputUri = FileProvider.getUriForFile(
                    mContext,
                    mContext.getApplicationContext().getPackageName() + ".provider",
                    output);
            recordPath = output.getAbsolutePath();
            mRecorder.setOutputFile(recordPath);
            mRecorder.prepare();
            mRecorder.start();
            recordHandler.post(recordRunnable);
            // startDuration is set after start succeeds; if prepare or start throws IOException,
            // the timer runnable is not posted and the UI stays in recording mode until the finger
            // is lifted.
            startDuration = System.currentTimeMillis();

        } catch (IOException e) {
            LogDisplayer.getInstance().displayLogMessage(TAG, "start voice recording exception");
            e.printStackTrace();
        }
    }

    /**
     * Updates the timer label from startDuration and posts itself again every durationDelay ms,
     * until stopRecording removes it.
     */
    private Runnable recordRunnable = new Runnable() {
        @Override
        public void run() {
            recordTimer.setText(getFormattedDuration((int) (System.currentTimeMillis() - startDuration)));
            recordHandler.postDelayed(this, durationDelay);
        }
    };

    /**
     * Runs on the thread pool and asks the pubsub service for the user's affiliations. It takes
     * the type of the first one whose node ID matches the group; if none matches, userRole stays
     * empty. With no connection or no logged-in user it does nothing.
     */
    private class DisableChatsIfRemoved extends AsyncTask<ChatFragment, Void, Void> {
        Group group;

        DisableChatsIfRemoved(Group group) {
            this.group = group;
        }

        protected Void doInBackground(final ChatFragment... params) {
            final ChatFragment fragment = params[0];
            RayChatHandler handler = RayChatHandler.getInstance();
            String groupId = group.getNodeID();
            if (handler.getConnection() != null && handler.getConnection().getUser() != null) {
                try {
                    PubSubManager pubSubManager = new PubSubManager(handler.getConnection(), RayXMPPConfigurationHelper.generate(mContext).getPubSubServerURL());
                    List<Affiliation> nodeAffiliations = pubSubManager.getNode(groupId).getAffiliations();
                    String userRole = "";

                    for (int i = 0; i < nodeAffiliations.size(); i++) {

                        if (nodeAffiliations.get(i).getNodeId().equals(groupId)) {

                            userRole = nodeAffiliations.get(i).getType().toString();
                            break;

                        }
                    }

                    // Groups marked not-member, or with no matching affiliation, get the
                    // not-member UI; the change is posted to the main looper because views can
                    // only be touched there.
                    if (group.isNotMember() || userRole.equals("")) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // Update UI here
                                fragment.disableChattingForNonMember();
                            }
                        });
                        return null;
                    }

                    // True only for a channel where the user's role is not publisher, that is,
                    // when the user cannot post; non-channel groups always give false and stay
                    // writable.
                    final boolean isPublisher = group.isChannel() && !Affiliation.Type.publisher.toString().equals(userRole);

                    // Stores the negation, so the saved value is true when the user may post;
                    // onResume then tests this node ID with containsKey.
                    S.prefs.addPublishChannel(group.getNodeID(), !isPublisher);

                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // Update UI here
                            if (isPublisher) {
                                fragment.disableChatting();
                            } else {
                                fragment.enableChatting();
                            }
                        }
                    });
                } catch (SmackException.NoResponseException e) {
                    e.printStackTrace();
                } catch (SmackException.NotConnectedException e) {
                    e.printStackTrace();
                } catch (XMPPException.XMPPErrorException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
    }


    /**
     * Handles only the group-picture action. It reloads the group from the active domain by the
     * "groupId" extra and updates mGroup, nickname, avatar and title; the avatar shows the
     * broadcast's thumbnail link when the group has a small avatar and the placeholder otherwise.
     */
    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            String action = intent.getAction();

            if (action == null)
                return;

            LogDisplayer.getInstance().displayLogMessage(
                    TAG,
                    "onReceive, action: " + action);

            if (intent.getAction().equalsIgnoreCase("mobi.ixtevan.android.mistatus.GROUP_PROFILE_PIC_UPLOAD_ENDED")) {
                LogDisplayer.getInstance().displayLogMessage(
                        TAG,
                        "INTENT_GROUP_PROFILE_EDITED");

                Domain domain = DomainManager.getActiveDomain();
                mGroup = domain.getGroupsMap().get(intent.getStringExtra("groupId"));
                if (mGroup != null) {
                    nickname = mGroup.getTitle();
                    profileImageUrl = mGroup.getImgAvatarSm();
                    if (profileImageUrl == null || profileImageUrl.equals(""))
                        profileimage.setImageDrawable(context.getResources().getDrawable(R.drawable.small_profile_placeholder));
                    else
                        profileimage.setImageUrl(intent.getStringExtra("thumblink"));

                    participantName.setText(mGroup.getTitle());
                }
            }
        }
    };

    /**
     * Sends a read receipt only for full JIDs that carry a resource, addressed to the bare part,
     * so "a@host/phone" gives "a@host"; a participant with no "/" returns false and nothing is
     * sent.
     */
    @Override
    public boolean ackMessage(String participant, String messageID) {
        LogDisplayer.getInstance().displayLogMessage(TAG, "ackMessage");
        boolean result = false;
        if (participant.contains("/")) {
            String splitedParticipant = participant.split("/")[0];
            result = RayChatHandler.getInstance().sendReadReceipt(splitedParticipant, messageID);
        }
        return result;
    }


    /**
     * Clears the adapter's selection and swaps the options bar back for the bot toolbar or the
     * chat header.
     */
    public void hideSelectedMessagesOptionsLayout(){
        messageListAdapter.resetSelectedMessages();
        selectedMessageOptionsLayout.setVisibility(View.GONE);
        if (getClass().equals(BotFragment.class)) {
            toolbar.setVisibility(View.VISIBLE);
        } else
            chatHeader.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the header, shows the options bar and sets the listeners again on each call. Copy is
     * offered only when the first selected message has MESSAGE_TYPE 0. For BotFragment the toolbar
     * ends up GONE rather than INVISIBLE.
     */
    public void showSelectedMessagesOptionsLayout(){
        if (getClass().equals(BotFragment.class)) {
            toolbar.setVisibility(View.INVISIBLE);
        } else
            chatHeader.setVisibility(View.INVISIBLE);
        selectedMessageOptionsLayout.setVisibility(View.VISIBLE);
        selectedMessageBackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSelectedMessagesOptionsLayout();
            }
        });
        String selectedMessageID = messageListAdapter.getSelectedMessages().get(0);
        Cursor cursor = DB.getInstance(mContext).getCursorByColumnId(participant,selectedMessageID);
        cursor.moveToFirst();

        int type = cursor.getInt(cursor.getColumnIndex("MESSAGE_TYPE"));

        if (type != 0) {
            copyImageView.setVisibility(View.GONE);
        } else {
            copyImageView.setVisibility(View.VISIBLE);
            copyImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    copyMessage();
                }
            });
        }

        deleteImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteMessage();
            }
        });

        if (getClass().equals(BotFragment.class)) {
            toolbar.setVisibility(View.GONE);
        }
    }

    public void showStarOption()
    {

    }

    public void setSelectedMessagesNumber(int selectedMessagesNumber) {
        nbOfSelectedMessagesTextView.setText(String.valueOf(selectedMessagesNumber));
    }

    /**
     * Shows the content view again in case the proximity handler hid it, gives up audio focus and
     * stops proximity updates; mSensorManager must already be set by activateSensors.
     */
    public void unregisterSensor() {
        if(recorderBlockView != null)
            recorderBlockView.setVisibility(View.VISIBLE);
        removeAudioFocus();
        mSensorManager.unregisterListener(this);
    }

    /**
     * Starts routing playback by proximity at the fastest sensor rate and takes transient audio
     * focus; unregisterSensor undoes both.
     */
    public void registerSensor() {
        setAudioFocus();
        mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_FASTEST);
    }

    /**
     * Recording and proximity playback share this transient request on the music stream;
     * removeAudioFocus abandons it using this same listener.
     */
    private void setAudioFocus() {
        mAudioManager.requestAudioFocus(this,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
    }

    private void removeAudioFocus() {
        mAudioManager.abandonAudioFocus(this);
    }

    /**
     * First child of the window's content root, caught by onSensorChanged and hidden while the
     * phone is held to the ear.
     */
    private View recorderBlockView;
    @Override
    public void onAudioFocusChange(int focusChange) {
    }


    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {}

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {

        // Clears FLAG_FULLSCREEN and paints the decor black on every event. With wired headphones,
        // playback only turns the speakerphone off; otherwise, a reading below the sensor's
        // maximum range counts as near and moves sound to the earpiece, and anything else moves it
        // to the speaker.
        if (getActivity() != null) {
            Window window = getActivity().getWindow();
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            ViewGroup rootView = (ViewGroup) window.getDecorView().findViewById(android.R.id.content);
            recorderBlockView = rootView.getChildAt(0);
            layoutParams.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            window.getDecorView().setBackgroundColor(getResources().getColor(R.color.color_black));
            if(isHeadphonesPlugged())
                mAudioManager.setSpeakerphoneOn(false);
            else{
                // Many proximity sensors report only 0 or their maximum range, so comparing with
                // the maximum separates near from far.
                if (sensorEvent.values[0] < mSensor.getMaximumRange()) {
                    recorderBlockView.setVisibility(View.GONE);
                    playSoundThroughEarPiece();
                } else {
                    recorderBlockView.setVisibility(View.VISIBLE);
                    playSoundThroughSpeaker();
                }
            }
            window.setAttributes(layoutParams);
        }
    }

    /**
     * Acts only while mPlayer is playing. It saves the position, resets the player, switches to
     * the voice-call stream in call mode, reloads mediaPath and seeks back; the stream type is set
     * after reset because it must be set before prepare.
     */
    public void playSoundThroughEarPiece(){
        if (mPlayer != null && mPlayer.isPlaying()) {
            int currentPos = mPlayer.getCurrentPosition();
            mPlayer.stop();
            mPlayer.reset();
            mPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
            mAudioManager.setMode(AudioManager.MODE_IN_CALL);

            mAudioManager.setSpeakerphoneOn(false);
            try {
                mPlayer.setDataSource(mediaPath);
                mPlayer.prepare();
                mPlayer.seekTo(currentPos);
                mPlayer.start();
            }catch (IOException e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Reverse of the earpiece switch: music stream, normal mode and speakerphone on, resuming at
     * the saved position.
     */
    public void playSoundThroughSpeaker(){
        if (mPlayer != null && mPlayer.isPlaying()) {
            int currentPos = mPlayer.getCurrentPosition();
            mPlayer.stop();
            mPlayer.reset();
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mAudioManager.setMode(AudioManager.MODE_NORMAL);
            mAudioManager.setSpeakerphoneOn(true);
            try {
                mPlayer.setDataSource(mediaPath);
                mPlayer.prepare();
                mPlayer.seekTo(currentPos);
                mPlayer.start();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * On API 23 and later any wired headphone or headset device counts; older versions ask
     * isWiredHeadsetOn. Bluetooth outputs are not counted in either case.
     */
    private boolean isHeadphonesPlugged() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AudioDeviceInfo[] audioDevices = mAudioManager.getDevices(AudioManager.GET_DEVICES_ALL);
            for(AudioDeviceInfo deviceInfo : audioDevices){
                if(deviceInfo.getType()==AudioDeviceInfo.TYPE_WIRED_HEADPHONES
                        || deviceInfo.getType()==AudioDeviceInfo.TYPE_WIRED_HEADSET) {
                    return  true;
                }
            }
            return false;
        }
        else{
            return mAudioManager.isWiredHeadsetOn();
        }
    }

    // ****** SENSORS
    private void activateSensors() {
        // getDefaultSensor returns null when the device has no proximity sensor.
        mSensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        mAudioManager = (AudioManager)getActivity().getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public void onDestroy() {
        // The Timer has its own thread, which would keep sending paused states after the fragment
        // is gone unless it is cancelled here.
        if (typingTimer != null) {
            typingTimer.cancel();
        }
        // One unregister call removes both registrations of mReceiver, the one from onCreate and
        // the one from GUI.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mReceiver);
        unregisterSensor();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Proximity routing stops while the fragment is not in the foreground.
        super.onPause();
        unregisterSensor();
    }

    @Override
    public String getGANAme() {
        return null;
    }
}
