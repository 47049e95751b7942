/*
 * Binds the rows of a conversation cursor to list views, choosing one of thirteen layouts from the
 * message type and from whether the sender is the logged-in user, and wiring each row's taps to
 * open, download, retry or select its message. newView inflates the layout and caches its views in
 * a MessageViewHolder stored as the view tag. bindView copies the row into a Message, fills the
 * parts every row shares, then the parts of its type, and may finally send a read acknowledgement.
 * Two pieces of state are shared between bind calls: the selection list, and audio playback (the
 * playing message id, its holder and the fragment's MediaPlayer). Changes to either call
 * notifyDataSetChanged so every visible row is rebound, and a runnable on the main looper pushes
 * playback progress to the playing row every 200 ms until stopAudio removes it.
 */
package mobi.ixtevan.raylibrary.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.CursorAdapter;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.activity.ImagePreviewActivity;
import mobi.ixtevan.raylibrary.activity.VideoPlayer;
import mobi.ixtevan.raylibrary.constant.PathConstants;
import mobi.ixtevan.raylibrary.object.chat.FooMessage;
import mobi.ixtevan.raylibrary.section.chats.ChatFragment;
import mobi.ixtevan.raylibrary.utils.S;
import mobi.ixtevan.raylibrary.utils.chat.PhotoDownloadTask;
import mobi.ixtevan.raylibrary.utils.chat.VideoDownloadTask;

/**
 * Messages of a conversation ({@link ChatFragment}), read from the cursor of
 * {@link mobi.ixtevan.raylibrary.utils.chat.DB#getChatMessages(String, int, String)}.
 * <p>
 * Each message type has a row for received messages and one for own messages. Tapping a row opens its content
 * (image preview, video player, document, map), downloads it or retries a failed upload; a long press selects
 * the message for the options bar of the chat screen. Displayed one to one messages are acknowledged as read.
 */
public class ChatFragmentAdapter extends CursorAdapter {

    /**
     * ListView uses these ids to index its pools of recycled views, so they must stay within 0 to
     * VIEW_TYPE_COUNT - 1; a new type needs VIEW_TYPE_COUNT raised with it.
     */
    private static final int VIEW_TYPE_TEXT_IN = 0;
    private static final int VIEW_TYPE_TEXT_OUT = 1;
    private static final int VIEW_TYPE_IMAGE_IN = 2;
    private static final int VIEW_TYPE_IMAGE_OUT = 3;
    private static final int VIEW_TYPE_VIDEO_IN = 4;
    private static final int VIEW_TYPE_VIDEO_OUT = 5;
    private static final int VIEW_TYPE_AUDIO_IN = 6;
    private static final int VIEW_TYPE_AUDIO_OUT = 7;
    private static final int VIEW_TYPE_FILE_IN = 8;
    private static final int VIEW_TYPE_FILE_OUT = 9;
    private static final int VIEW_TYPE_LOCATION_IN = 10;
    private static final int VIEW_TYPE_LOCATION_OUT = 11;
    private static final int VIEW_TYPE_NOTIFICATION = 12;
    private static final int VIEW_TYPE_COUNT = 13;

    /**
     * Matched against the STATUS column. Values with no case in bindStatus, such as
     * STATUS_DOWNLOADING and STATUS_DOWNLOADED, hide the status icon.
     */
    private static final int STATUS_UNSENT = 0;
    private static final int STATUS_SENT = 1;
    private static final int STATUS_DELIVERED = 2;
    private static final int STATUS_UPLOADING = 3;
    private static final int STATUS_DOWNLOADING = 4;
    private static final int STATUS_UPLOAD_FAILED = 5;
    private static final int STATUS_DOWNLOADED = 7;
    private static final int STATUS_READ = 9;
    private static final int STATUS_SENDING_FAILED = 11;
    private static final int STATUS_SENDING = 12;

    /**
     * ARGB colour with a low alpha, drawn as the background of a selected row.
     */
    private static final int SELECTED_ROW_COLOR = 0x3300A0E0;
    /**
     * Milliseconds between refreshes of the playing voice note's seek bar and time.
     */
    private static final int AUDIO_PROGRESS_INTERVAL = 200;

    private final Context mContext;
    private final ChatFragment chatFragment;
    private final ChatInterface chatInterface;
    private final LayoutInflater inflater;
    /**
     * Local ids ("_id" column) of the selected messages; selectMessage keeps one id in it.
     */
    private final List<String> selectedMessages = new ArrayList<>();
    /**
     * Video thumbnails keyed by local path, so rebinding a row while scrolling does not decode a
     * frame again.
     */
    private final HashMap<String, Bitmap> videoThumbnails = new HashMap<>();

    /**
     * Row of the bot question tapped last (BotFragment clears its selection when the list scrolls)
     */
    public View previousQuestionView;

    /**
     * Local id of the voice note whose player is current, or null when nothing plays;
     * playingHolder is the row currently showing it, or null while that row is off screen or
     * recycled.
     */
    private String playingMessageId;
    private MessageViewHolder playingHolder;
    /**
     * Posts to the main looper so the updater touches views on the UI thread.
     */
    private final Handler audioProgressHandler = new Handler(Looper.getMainLooper());
    private final Runnable audioProgressUpdater = new Runnable() {
        @Override
        public void run() {
            MediaPlayer player = chatFragment.mPlayer;
            // Covers a run already queued when stopAudio cleared the player or the id; such a run
            // ends without posting itself again.
            if (player == null || playingMessageId == null) {
                return;
            }
            // When the playing row is off screen or shows another message, the views are skipped
            // but the loop keeps going, so progress resumes once bindAudio sets playingHolder
            // again.
            if (playingHolder != null && playingMessageId.equals(playingHolder.messageId)) {
                // MediaPlayer throws IllegalStateException when queried in a state that does not
                // allow it; the exception is dropped so the loop keeps running.
                try {
                    playingHolder.audioSeekBar.setMax(player.getDuration());
                    playingHolder.audioSeekBar.setProgress(player.getCurrentPosition());
                    playingHolder.audioDuration.setText(ChatFragment.getFormattedDuration(player.getCurrentPosition()));
                } catch (IllegalStateException ignored) {
                }
            }
            // Reschedules itself; only stopAudio's removeCallbacks ends the loop while a player is
            // set.
            audioProgressHandler.postDelayed(this, AUDIO_PROGRESS_INTERVAL);
        }
    };

    /**
     * Flags 0 means CursorAdapter neither requeries nor observes the cursor, so new messages show
     * only when the caller swaps in a new cursor. The same fragment serves both as ChatFragment
     * and as the ChatInterface that sends acknowledgements.
     */
    public ChatFragmentAdapter(Context context, Cursor cursor, ChatFragment chatFragment) {
        super(context, cursor, 0);
        this.mContext = context;
        this.chatFragment = chatFragment;
        this.chatInterface = chatFragment;
        this.inflater = LayoutInflater.from(context);

        // the proximity sensor switches voice notes between the speaker and the earpiece
        chatFragment.mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // getSystemService can return null, in which case mSensor is left as it was.
        if (chatFragment.mSensorManager != null) {
            chatFragment.mSensor = chatFragment.mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        }
        chatFragment.mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Views of a file row, updated by {@link FileDownloadTask} once the download ends
     */
    public static class FileViewHolder {
        public ProgressBar fileProgressBar;
        public ImageView fileIcon;
        public TextView fileName;
        public TextView fileSize;
    }

    /**
     * Views of one row, looked up once in newView. A field whose id is absent from the inflated
     * layout stays null, so each bind method touches only the views of its own view types.
     * messageId is the local id of the message last bound to the row.
     */
    private static class MessageViewHolder {
        String messageId;
        View row;
        View bubble;
        TextView senderName;
        TextView time;
        ImageView status;
        TextView message;
        ImageView media;
        ImageView mediaPlay;
        ImageView mediaAction;
        ProgressBar mediaProgress;
        ImageButton audioPlay;
        ProgressBar audioProgress;
        SeekBar audioSeekBar;
        TextView audioDuration;
        FileViewHolder file;
        TextView location;
        TextView notification;
    }

    /**
     * @return the local ids of the selected messages
     */
    public List<String> getSelectedMessages() {
        // Returns the list itself, not a copy: changes a caller makes show up in row backgrounds
        // on the next rebind.
        return selectedMessages;
    }

    public void resetSelectedMessages() {
        // Rebinds so the highlighted backgrounds of the cleared rows are reset.
        selectedMessages.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        // getItem moves the cursor to the position and returns it, or null when there is no valid
        // cursor, in which case the plain received-text type is used.
        Cursor cursor = (Cursor) getItem(position);
        return cursor == null ? VIEW_TYPE_TEXT_IN : getViewType(cursor);
    }

    /**
     * Example: MESSAGE_TYPE equal to TYPE_VIDEO and FROM_USER "42/phone" while the user id is "42"
     * gives VIEW_TYPE_VIDEO_OUT. Notifications ignore the sender; unknown message types fall to
     * the text rows.
     */
    private int getViewType(Cursor cursor) {
        boolean own = isOwnMessage(getString(cursor, "FROM_USER"));
        switch (getInt(cursor, "MESSAGE_TYPE")) {
            case FooMessage.TYPE_IMAGE:
                return own ? VIEW_TYPE_IMAGE_OUT : VIEW_TYPE_IMAGE_IN;
            case FooMessage.TYPE_VIDEO:
                return own ? VIEW_TYPE_VIDEO_OUT : VIEW_TYPE_VIDEO_IN;
            case FooMessage.TYPE_AUDIO:
                return own ? VIEW_TYPE_AUDIO_OUT : VIEW_TYPE_AUDIO_IN;
            case FooMessage.TYPE_SOMETHING:
                return own ? VIEW_TYPE_FILE_OUT : VIEW_TYPE_FILE_IN;
            case FooMessage.TYPE_LOCATION:
                return own ? VIEW_TYPE_LOCATION_OUT : VIEW_TYPE_LOCATION_IN;
            case FooMessage.TYPE_NOTIFICATION:
                return VIEW_TYPE_NOTIFICATION;
            default:
                return own ? VIEW_TYPE_TEXT_OUT : VIEW_TYPE_TEXT_IN;
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        int layout;
        switch (getViewType(cursor)) {
            case VIEW_TYPE_TEXT_OUT:
                layout = R.layout.item_chat_message_text_out;
                break;
            // Images and videos share one media layout per direction; bindView still tells them
            // apart by view type.
            case VIEW_TYPE_IMAGE_IN:
            case VIEW_TYPE_VIDEO_IN:
                layout = R.layout.item_chat_message_media_in;
                break;
            case VIEW_TYPE_IMAGE_OUT:
            case VIEW_TYPE_VIDEO_OUT:
                layout = R.layout.item_chat_message_media_out;
                break;
            case VIEW_TYPE_AUDIO_IN:
                layout = R.layout.item_chat_message_audio_in;
                break;
            case VIEW_TYPE_AUDIO_OUT:
                layout = R.layout.item_chat_message_audio_out;
                break;
            case VIEW_TYPE_FILE_IN:
                layout = R.layout.item_chat_message_file_in;
                break;
            case VIEW_TYPE_FILE_OUT:
                layout = R.layout.item_chat_message_file_out;
                break;
            case VIEW_TYPE_LOCATION_IN:
                layout = R.layout.item_chat_message_location_in;
                break;
            case VIEW_TYPE_LOCATION_OUT:
                layout = R.layout.item_chat_message_location_out;
                break;
            case VIEW_TYPE_NOTIFICATION:
                layout = R.layout.item_chat_message_notification;
                break;
            default:
                layout = R.layout.item_chat_message_text_in;
                break;
        }

        // Inflated against the parent for its layout params but not attached, as the list attaches
        // the row itself.
        View view = inflater.inflate(layout, parent, false);

        MessageViewHolder holder = new MessageViewHolder();
        holder.row = view;
        holder.bubble = view.findViewById(R.id.layout_bubble);
        holder.senderName = (TextView) view.findViewById(R.id.textView_sender_name);
        holder.time = (TextView) view.findViewById(R.id.textView_time);
        holder.status = (ImageView) view.findViewById(R.id.imageView_status);
        holder.message = (TextView) view.findViewById(R.id.textView_message);
        holder.media = (ImageView) view.findViewById(R.id.imageView_media);
        holder.mediaPlay = (ImageView) view.findViewById(R.id.imageView_media_play);
        holder.mediaAction = (ImageView) view.findViewById(R.id.imageView_media_action);
        holder.mediaProgress = (ProgressBar) view.findViewById(R.id.progressBar_media);
        holder.audioPlay = (ImageButton) view.findViewById(R.id.imageButton_audio_play);
        holder.audioProgress = (ProgressBar) view.findViewById(R.id.progressBar_audio);
        holder.audioSeekBar = (SeekBar) view.findViewById(R.id.seekBar_audio);
        holder.audioDuration = (TextView) view.findViewById(R.id.textView_audio_duration);
        holder.location = (TextView) view.findViewById(R.id.textView_location);
        holder.notification = (TextView) view.findViewById(R.id.textView_notification);
        // Only the file layouts hold a file icon, so FileViewHolder is created only for them and
        // bindFile relies on being reached from a file view type.
        if (view.findViewById(R.id.imageView_file_icon) != null) {
            holder.file = new FileViewHolder();
            holder.file.fileIcon = (ImageView) view.findViewById(R.id.imageView_file_icon);
            holder.file.fileProgressBar = (ProgressBar) view.findViewById(R.id.progressBar_file);
            holder.file.fileName = (TextView) view.findViewById(R.id.textView_file_name);
            holder.file.fileSize = (TextView) view.findViewById(R.id.textView_file_size);
        }
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final MessageViewHolder holder = (MessageViewHolder) view.getTag();
        // The row is copied into a Message because the cursor moves to other rows after bindView,
        // while the click listeners below keep using these values.
        final Message message = new Message(cursor);
        // Set first, so the progress updater compares the playing id with the message this row now
        // shows.
        holder.messageId = message.id;
        // A recycled holder that showed the playing note now shows another message, so it is
        // dropped as the playing row and progress is not drawn onto the wrong message.
        if (holder == playingHolder && !message.id.equals(playingMessageId)) {
            playingHolder = null;
        }

        // Notification rows have only the notification text; returning here skips bindCommon,
        // which needs time and bubble views, and skips the read acknowledgement.
        if (message.type == FooMessage.TYPE_NOTIFICATION) {
            holder.notification.setText(message.body);
            return;
        }

        bindCommon(holder, message);

        switch (getViewType(cursor)) {
            case VIEW_TYPE_IMAGE_IN:
            case VIEW_TYPE_IMAGE_OUT:
                bindImage(holder, message);
                break;
            case VIEW_TYPE_VIDEO_IN:
            case VIEW_TYPE_VIDEO_OUT:
                bindVideo(holder, message);
                break;
            case VIEW_TYPE_AUDIO_IN:
            case VIEW_TYPE_AUDIO_OUT:
                bindAudio(holder, message);
                break;
            case VIEW_TYPE_FILE_IN:
            case VIEW_TYPE_FILE_OUT:
                bindFile(holder, message);
                break;
            case VIEW_TYPE_LOCATION_IN:
            case VIEW_TYPE_LOCATION_OUT:
                bindLocation(holder, message);
                break;
            default:
                bindText(holder, message);
                break;
        }

        // Runs on every bind of the row; the checks in acknowledgeMessage decide whether anything
        // is sent.
        acknowledgeMessage(message);
    }

    // ----------------------------------
    // ---------- Common parts ----------
    // ----------------------------------

    private void bindCommon(final MessageViewHolder holder, final Message message) {
        // Rows are recycled, so the background is set on every bind, including back to
        // transparent.
        holder.row.setBackgroundColor(selectedMessages.contains(message.id) ? SELECTED_ROW_COLOR : Color.TRANSPARENT);
        holder.time.setText(S.utils.getTime(message.time));

        // Only layouts that have a sender name view get here; an empty or missing SENDER_NAME
        // hides it.
        if (holder.senderName != null) {
            // sender of a group message
            String senderName = message.senderName;
            if (senderName != null && !senderName.isEmpty()) {
                holder.senderName.setVisibility(View.VISIBLE);
                holder.senderName.setText(senderName);
            } else {
                holder.senderName.setVisibility(View.GONE);
            }
        }

        // Rows without a status view skip this; bindStatus sets the icon from the STATUS column.
        if (holder.status != null) {
            bindStatus(holder.status, message.status);
        }

        // A long press replaces any selection with this message; returning true consumes the event
        // so no click follows it.
        holder.bubble.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                selectMessage(message.id);
                return true;
            }
        });
    }

    private void bindStatus(ImageView statusView, int status) {
        // Reset first, since a recycled view may have been hidden by the default case on an
        // earlier bind.
        statusView.setVisibility(View.VISIBLE);
        switch (status) {
            case STATUS_SENT:
                statusView.setImageResource(R.drawable.sent_icon);
                break;
            case STATUS_DELIVERED:
                statusView.setImageResource(R.drawable.delivered_icon);
                break;
            case STATUS_READ:
                statusView.setImageDrawable(S.prefs.tintIcon(mContext, R.drawable.icon_read));
                break;
            case STATUS_UPLOAD_FAILED:
                statusView.setImageResource(android.R.drawable.stat_notify_error);
                break;
            case STATUS_UNSENT:
            case STATUS_UPLOADING:
            case STATUS_SENDING_FAILED:
            case STATUS_SENDING:
                statusView.setImageResource(R.drawable.pending_status);
                break;
            default:
                statusView.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Handles a tap while messages are selected
     *
     * @return true if the tap changed the selection instead of opening the message
     */
    private boolean handleSelectionClick(String messageId) {
        // With nothing selected, the tap goes to the row's own action.
        if (selectedMessages.isEmpty()) {
            return false;
        }
        // Tapping the selected message again hides the options bar of the fragment; tapping
        // another moves the selection to it. Either way the tap does not open the message.
        if (selectedMessages.contains(messageId)) {
            chatFragment.hideSelectedMessagesOptionsLayout();
        } else {
            selectMessage(messageId);
        }
        return true;
    }

    private void selectMessage(String messageId) {
        // Cleared first, so the count given to the fragment is always 1.
        selectedMessages.clear();
        selectedMessages.add(messageId);
        notifyDataSetChanged();
        chatFragment.setSelectedMessagesNumber(selectedMessages.size());
        chatFragment.showSelectedMessagesOptionsLayout();
    }

    /**
     * Sends the read acknowledgement of a displayed one to one message (received from a full jid)
     */
    private void acknowledgeMessage(Message message) {
        // Skips own messages, rows with ACKED = 1, rows without a server id, and senders with no
        // "/" resource part. For example "user@host/device" is acknowledged, "room@host" is not.
        if (message.own || message.acked || message.serverId == null || message.from == null || !message.from.contains("/")) {
            return;
        }
        chatInterface.ackMessage(message.from, message.serverId);
    }

    // ----------------------------------
    // ---------- Message types ---------
    // ----------------------------------

    private void bindText(final MessageViewHolder holder, final Message message) {
        holder.message.setText(message.body);

        // Only a bot question that is still pending (QUESTION = 1 and PENDING = 1) is drawn bold
        // and reacts to a tap.
        final boolean pendingQuestion = message.question && message.pending;
        holder.message.setTypeface(null, pendingQuestion ? Typeface.BOLD : Typeface.NORMAL);
        holder.bubble.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selection handling comes first; a tap on any other text row then does nothing.
                if (handleSelectionClick(message.id) || !pendingQuestion) {
                    return;
                }
                // show the answers of the bot question
                previousQuestionView = holder.row;
                // Marks the row selected so it stays highlighted until previousQuestionView is
                // cleared.
                holder.row.setSelected(true);
                Intent intent = new Intent("mobi.ixtevan.getray.question_clicked");
                intent.putExtra("message_id", message.id);
                // LocalBroadcastManager delivers the intent only to receivers in this process.
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
            }
        });
    }

    private void bindImage(final MessageViewHolder holder, final Message message) {
        // All three overlays are hidden first because the recycled view may carry another
        // message's state.
        holder.mediaPlay.setVisibility(View.GONE);
        holder.mediaProgress.setVisibility(View.GONE);
        holder.mediaAction.setVisibility(View.GONE);

        // Own images and downloaded ones are local files at the MESSAGE path; other rows show the
        // image at extra1.
        final boolean localImage = message.own || message.status == STATUS_DOWNLOADED;
        if (localImage && message.body != null && new File(message.body).exists()) {
            Picasso.with(mContext).load(new File(message.body)).fit().centerCrop().into(holder.media);
        } else if (message.extra1 != null && !message.extra1.isEmpty()) {
            Picasso.with(mContext).load(message.extra1).fit().centerCrop().into(holder.media);
        } else {
            // Cancelling stops a pending load for the previous message of this recycled view from
            // landing on it later.
            Picasso.with(mContext).cancelRequest(holder.media);
            holder.media.setImageDrawable(null);
        }

        // A spinner while transferring; otherwise a remote image gets a download badge.
        if (message.status == STATUS_UPLOADING || message.status == STATUS_DOWNLOADING) {
            holder.mediaProgress.setVisibility(View.VISIBLE);
        } else if (!localImage) {
            holder.mediaAction.setVisibility(View.VISIBLE);
            holder.mediaAction.setImageResource(android.R.drawable.stat_sys_download);
        }

        holder.bubble.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while a transfer runs.
                if (handleSelectionClick(message.id) || message.status == STATUS_UPLOADING
                        || message.status == STATUS_DOWNLOADING) {
                    return;
                }
                if (localImage) {
                    Intent intent = new Intent(mContext, ImagePreviewActivity.class);
                    intent.putExtra("path", message.body);
                    intent.putExtra("is_local", true);
                    mContext.startActivity(intent);
                } else if (message.extra2 != null && !message.extra2.isEmpty()) {
                    // The badge is swapped for the spinner at once; the task saves the file as
                    // "IMG_" plus the unique id, e.g. "IMG_abc.jpg" for server id "abc".
                    holder.mediaAction.setVisibility(View.GONE);
                    holder.mediaProgress.setVisibility(View.VISIBLE);
                    new PhotoDownloadTask(mContext, message.extra2, message.id, "IMG_" + message.getUniqueId() + ".jpg",
                            message.participant, holder.mediaProgress).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        });
    }

    private void bindVideo(final MessageViewHolder holder, final Message message) {
        holder.mediaPlay.setVisibility(View.GONE);
        holder.mediaProgress.setVisibility(View.GONE);
        holder.mediaAction.setVisibility(View.GONE);

        // A video counts as available only when the path exists on disk.
        final String localPath = getLocalVideoPath(message);
        final boolean available = localPath != null && new File(localPath).exists();
        // A remote thumbnail ("http" at the start of extra1) is preferred over a frame taken from
        // the local file.
        if (message.extra1 != null && message.extra1.startsWith("http")) {
            Picasso.with(mContext).load(message.extra1).fit().centerCrop().into(holder.media);
        } else if (available) {
            Picasso.with(mContext).cancelRequest(holder.media);
            holder.media.setImageBitmap(getVideoThumbnail(localPath));
        } else {
            Picasso.with(mContext).cancelRequest(holder.media);
            holder.media.setImageDrawable(null);
        }

        // Overlay precedence: transfer spinner, then the upload badge of an own failed upload,
        // then the play icon for a local file, then a download badge for a received video.
        if (message.status == STATUS_UPLOADING || message.status == STATUS_DOWNLOADING) {
            holder.mediaProgress.setVisibility(View.VISIBLE);
        } else if (message.own && message.status == STATUS_UPLOAD_FAILED) {
            holder.mediaAction.setVisibility(View.VISIBLE);
            holder.mediaAction.setImageResource(android.R.drawable.stat_sys_upload);
        } else if (available) {
            holder.mediaPlay.setVisibility(View.VISIBLE);
        } else if (!message.own) {
            holder.mediaAction.setVisibility(View.VISIBLE);
            holder.mediaAction.setImageResource(android.R.drawable.stat_sys_download);
        }

        holder.bubble.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (handleSelectionClick(message.id) || message.status == STATUS_UPLOADING
                        || message.status == STATUS_DOWNLOADING) {
                    return;
                }
                // An own failed upload is retried only while its file still exists; if the file is
                // gone the tap falls through every branch and does nothing.
                if (message.own && message.status == STATUS_UPLOAD_FAILED && available) {
                    chatFragment.uploadVideoFile(localPath, message.id);
                } else if (available) {
                    Intent intent = new Intent(mContext, VideoPlayer.class);
                    intent.putExtra("VIDEO_PATH", localPath);
                    mContext.startActivity(intent);
                } else if (!message.own && message.extra2 != null && !message.extra2.isEmpty()) {
                    holder.mediaAction.setVisibility(View.GONE);
                    holder.mediaProgress.setVisibility(View.VISIBLE);
                    // Saved as "VID_" plus the unique id and ".mp4".
                    new VideoDownloadTask(mContext, message.extra2, message.id, "VID_" + message.getUniqueId() + ".mp4",
                            message.participant).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        });
    }

    /**
     * Own videos keep their file name (copied into the video folder), downloaded ones their path
     */
    private String getLocalVideoPath(Message message) {
        // Received videos have a local path only once their status is STATUS_DOWNLOADED.
        if (message.body == null || message.body.isEmpty() || (!message.own && message.status != STATUS_DOWNLOADED)) {
            return null;
        }
        // Example: body "clip.mp4" becomes PathConstants.VIDEO_PATH + "clip.mp4"; a body
        // containing "/" is used as it stands.
        return message.body.contains("/") ? message.body : PathConstants.VIDEO_PATH + message.body;
    }

    private Bitmap getVideoThumbnail(String path) {
        // containsKey rather than a null check, so a path whose thumbnail could not be made
        // (createVideoThumbnail returns null) is cached too and not decoded again.
        if (!videoThumbnails.containsKey(path)) {
            videoThumbnails.put(path, ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND));
        }
        return videoThumbnails.get(path);
    }

    private void bindAudio(final MessageViewHolder holder, final Message message) {
        // own voice notes keep the duration in milliseconds, received ones in seconds
        final int duration = message.own ? parseInt(message.extra2) : parseInt(message.extra2) * 1000;
        final String source = getAudioSource(message);
        // Playback is tracked by message id, not by view, so a note still counts as playing after
        // its row is recycled and bound again.
        final boolean playing = message.id.equals(playingMessageId);

        // INVISIBLE rather than GONE keeps the play button's space so the row does not shift while
        // uploading.
        holder.audioProgress.setVisibility(message.status == STATUS_UPLOADING ? View.VISIBLE : View.GONE);
        holder.audioPlay.setVisibility(message.status == STATUS_UPLOADING ? View.INVISIBLE : View.VISIBLE);
        if (message.own && message.status == STATUS_UPLOAD_FAILED) {
            holder.audioPlay.setImageResource(android.R.drawable.stat_sys_upload);
        } else {
            holder.audioPlay.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        }

        if (playing) {
            // The playing row's seek bar is left to the updater; storing the holder lets the
            // updater find the row again after it scrolls back into view.
            playingHolder = holder;
        } else {
            // With no duration the maximum becomes 1 instead of 0.
            holder.audioSeekBar.setMax(Math.max(duration, 1));
            holder.audioSeekBar.setProgress(0);
            holder.audioDuration.setText(ChatFragment.getFormattedDuration(duration));
        }

        holder.audioSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user on the playing note seek; setProgress calls from the
                // updater report fromUser false, so they do not seek.
                if (fromUser && message.id.equals(playingMessageId) && chatFragment.mPlayer != null) {
                    chatFragment.mPlayer.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        holder.audioPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (handleSelectionClick(message.id)) {
                    return;
                }
                if (message.own && message.status == STATUS_UPLOAD_FAILED) {
                    // Retry passes the raw extra2, which holds milliseconds for own notes.
                    chatFragment.uploadAudio(message.body, message.id, parseInt(message.extra2));
                } else if (source != null) {
                    toggleAudio(message.id, source, holder);
                }
            }
        });
        // A tap on the bubble only changes the selection; playback is started from the play
        // button.
        holder.bubble.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleSelectionClick(message.id);
            }
        });
    }

    /**
     * Own voice notes play from the recorded file while it exists, others from the server
     */
    private String getAudioSource(Message message) {
        // Falls back to the extra1 URL when the recorded file is gone; null means there is nothing
        // to play and the tap does nothing.
        if (message.own && message.body != null && new File(message.body).exists()) {
            return message.body;
        }
        return message.extra1 != null && !message.extra1.isEmpty() ? message.extra1 : null;
    }

    private void toggleAudio(String messageId, String source, MessageViewHolder holder) {
        // Any tap first stops whatever plays. Tapping the playing note just stops it; tapping
        // another note stops the first and starts the second.
        boolean wasPlaying = messageId.equals(playingMessageId);
        stopAudio();
        if (wasPlaying) {
            notifyDataSetChanged();
            return;
        }

        MediaPlayer player = new MediaPlayer();
        // Stored in the fragment before preparation so the listeners can tell whether this player
        // is still current; callbacks of a player replaced by a later tap are ignored.
        chatFragment.mPlayer = player;
        chatFragment.mediaPath = source;
        playingMessageId = messageId;
        playingHolder = holder;
        try {
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setDataSource(source);
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    if (mediaPlayer != chatFragment.mPlayer) {
                        return;
                    }
                    mediaPlayer.start();
                    // The sensor registered here is unregistered in stopAudio.
                    chatFragment.registerSensor();
                    // The progress loop starts only once playback has started.
                    audioProgressHandler.post(audioProgressUpdater);
                }
            });
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    if (mediaPlayer == chatFragment.mPlayer) {
                        stopAudio();
                        notifyDataSetChanged();
                    }
                }
            });
            // Prepares off the UI thread, which matters when the source is a URL; playback starts
            // in onPrepared.
            player.prepareAsync();
        } catch (IOException | IllegalStateException e) {
            // setDataSource can throw IOException; stopAudio releases the player and clears the
            // ids, and the rebind below draws the play icon again.
            stopAudio();
        }
        // Rebinds so the tapped row shows the pause icon at once, before preparation ends.
        notifyDataSetChanged();
    }

    private void stopAudio() {
        // Removing the callbacks first stops the loop even when no player is set; the ids below
        // are cleared in every case.
        audioProgressHandler.removeCallbacks(audioProgressUpdater);
        MediaPlayer player = chatFragment.mPlayer;
        if (player != null) {
            // Cleared before release so the prepared and completion listeners see this player as
            // no longer current.
            chatFragment.mPlayer = null;
            try {
                // isPlaying throws IllegalStateException in some player states; it is caught so
                // release still runs.
                if (player.isPlaying()) {
                    player.stop();
                }
            } catch (IllegalStateException ignored) {
            }
            player.release();
            chatFragment.unregisterSensor();
        }
        playingMessageId = null;
        playingHolder = null;
    }

    private void bindFile(final MessageViewHolder holder, final Message message) {
        // holder.file exists only for file layouts, which are the only rows routed here.
        final FileViewHolder fileViewHolder = holder.file;
        fileViewHolder.fileName.setText(message.body);
        // extra2 holds the size in bytes; 0 or a non-numeric value shows an empty size.
        long size = parseLong(message.extra2);
        fileViewHolder.fileSize.setText(size > 0 ? Formatter.formatShortFileSize(mContext, size) : "");

        final String localPath = getLocalFilePath(message);
        final boolean available = localPath != null && new File(localPath).exists();

        // INVISIBLE keeps the icon's space while the spinner is shown.
        if (message.status == STATUS_UPLOADING || message.status == STATUS_DOWNLOADING) {
            fileViewHolder.fileProgressBar.setVisibility(View.VISIBLE);
            fileViewHolder.fileIcon.setVisibility(View.INVISIBLE);
        } else {
            fileViewHolder.fileProgressBar.setVisibility(View.INVISIBLE);
            fileViewHolder.fileIcon.setVisibility(View.VISIBLE);
            if (message.own && message.status == STATUS_UPLOAD_FAILED) {
                fileViewHolder.fileIcon.setImageResource(android.R.drawable.stat_sys_upload);
            } else if (available) {
                fileViewHolder.fileIcon.setImageResource(R.drawable.success_file);
            } else {
                fileViewHolder.fileIcon.setImageResource(R.drawable.download_file);
            }
        }

        holder.bubble.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (handleSelectionClick(message.id) || message.status == STATUS_UPLOADING
                        || message.status == STATUS_DOWNLOADING) {
                    return;
                }
                if (message.own && message.status == STATUS_UPLOAD_FAILED) {
                    // The retry reads its source path from the pending files map; when no entry
                    // exists the tap does nothing.
                    String pendingPath = S.prefs.getPendingFiles().get(message.id);
                    if (pendingPath != null) {
                        chatFragment.uploadFile(pendingPath, message.id, message.body, message.extra2);
                    }
                } else if (available) {
                    openFile(localPath);
                } else if (!message.own && message.extra1 != null && !message.extra1.isEmpty()) {
                    // Received files download from the extra1 URL; the task is given the file
                    // holder and updates it when the download ends.
                    fileViewHolder.fileProgressBar.setVisibility(View.VISIBLE);
                    fileViewHolder.fileIcon.setVisibility(View.INVISIBLE);
                    new FileDownloadTask(mContext, fileViewHolder, message.body, message.getUniqueId(), message.id)
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, message.extra1);
                }
            }
        });
    }

    /**
     * Sent documents are stored under their local id, downloaded ones under their server id
     */
    private String getLocalFilePath(Message message) {
        // Lookup order: local id, then server id, then, for own messages, the pending files map. A
        // received file saved under server id "s1" is found in the second step.
        HashMap<String, String> filesPaths = S.prefs.getFilesPaths();
        String path = filesPaths.get(message.id);
        if (path == null && message.serverId != null) {
            path = filesPaths.get(message.serverId);
        }
        if (path == null && message.own) {
            path = S.prefs.getPendingFiles().get(message.id);
        }
        return path;
    }

    private void openFile(String path) {
        File file = new File(path);
        // The authority "<package>.provider" has to match a FileProvider declared by the app; the
        // content URI lets another app read the file through the read grant below.
        Uri uri = FileProvider.getUriForFile(mContext, mContext.getApplicationContext().getPackageName() + ".provider", file);
        String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mimeType != null ? mimeType : "*/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void bindLocation(final MessageViewHolder holder, final Message message) {
        // a location message holds the latitude in extra1 and the longitude in extra2
        final String coordinates = message.extra1 + "," + message.extra2;
        holder.location.setText(coordinates);
        holder.bubble.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (handleSelectionClick(message.id)) {
                    return;
                }
                // The coordinates are repeated as the query so map apps place a marker at them,
                // e.g. "geo:48.1,11.5?q=48.1,11.5".
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + coordinates + "?q=" + coordinates));
                try {
                    mContext.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // ----------------------------------
    // ---------- Helpers ---------------
    // ----------------------------------

    private boolean isOwnMessage(String from) {
        String userId = S.prefs.getUserID(mContext);
        // Only the part of the sender before the first "/" is compared, so "42/phone" matches user
        // id "42"; with no stored user id no message counts as own.
        return from != null && userId != null && from.split("/")[0].equals(userId);
    }

    /**
     * getColumnIndex returns -1 for an absent column; these helpers then give null or 0 instead of
     * throwing, so a cursor lacking a column still binds.
     */
    private static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? null : cursor.getString(index);
    }

    private static int getInt(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? 0 : cursor.getInt(index);
    }

    private static long getLong(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? 0 : cursor.getLong(index);
    }

    private static int parseInt(String value) {
        // Parsed through parseLong, then narrowed with a cast.
        return (int) parseLong(value);
    }

    private static long parseLong(String value) {
        // Null, surrounding blanks and non-numeric text are handled here: " 120 " gives 120,
        // "12.5" and null give 0.
        if (value == null) {
            return 0;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * One message row of the cursor
     */
    private class Message {
        /**
         * Snapshot of one cursor row, read eagerly so listeners created in bindView keep the
         * values after the cursor has moved on.
         */
        final String id;
        final String participant;
        final String from;
        final String serverId;
        final String senderName;
        final String body;
        final String extra1;
        final String extra2;
        final int type;
        final int status;
        final long time;
        final boolean own;
        final boolean acked;
        final boolean question;
        final boolean pending;

        Message(Cursor cursor) {
            id = getString(cursor, "_id");
            participant = getString(cursor, "PARTICIPANT");
            from = getString(cursor, "FROM_USER");
            serverId = getString(cursor, "SERVER_ID");
            senderName = getString(cursor, "SENDER_NAME");
            body = getString(cursor, "MESSAGE");
            extra1 = getString(cursor, "EXTRA1");
            extra2 = getString(cursor, "EXTRA2");
            type = getInt(cursor, "MESSAGE_TYPE");
            status = getInt(cursor, "STATUS");
            time = getLong(cursor, "TIME");
            // Decided per row from FROM_USER against the stored user id.
            own = isOwnMessage(from);
            // These flags are stored as integers; only 1 counts as true.
            acked = getInt(cursor, "ACKED") == 1;
            question = getInt(cursor, "QUESTION") == 1;
            pending = getInt(cursor, "PENDING") == 1;
        }

        /**
         * @return the server id, or the local id of a message never sent
         */
        String getUniqueId() {
            // Example: a message with server id "abc" gives "abc"; one never sent, with local id
            // "17", gives "17".
            return serverId != null ? serverId : id;
        }
    }
}
