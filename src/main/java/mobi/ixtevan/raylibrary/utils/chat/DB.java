/*
 * Keeps the chat app's local SQLite store of messages, conversations and contact profiles, reached
 * through one shared instance from getInstance. Writers add messages, move them through the
 * numeric STATUS values as send, delivery, read and upload events arrive, and keep each
 * conversation row's LAST_MESSAGE_ID pointing at its newest message through refreshLastMessage.
 * Readers return Cursors for the chat screen, the chats list and the send queue; each caller must
 * close the Cursor it gets. A conversation is identified by participant plus domain id, and the
 * private Selection builder supplies that WHERE clause with IS NULL handling for a missing domain.
 */
package mobi.ixtevan.raylibrary.utils.chat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mobi.ixtevan.raylibrary.Domain.DomainManager;
import mobi.ixtevan.raylibrary.object.chat.FooMessage;
import mobi.ixtevan.raylibrary.object.chat.User;
import mobi.ixtevan.raylibrary.utils.S;

/**
 * Local chat store.
 * <p>
 * Tables:
 * <ul>
 * <li>messages: one row per chat message, keyed by participant (user jid or group node) and domain</li>
 * <li>chats: one row per conversation (participant + domain) shown in the chats list</li>
 * <li>users: nickname and avatar last announced by each contact</li>
 * </ul>
 * Message STATUS values: 0 unsent (queued), 1 sent, 2 delivered (or received), 3 uploading, 4 downloading,
 * 5 upload failed, 6 download failed, 7 downloaded, 9 read (or system message), 11 sending failed, 12 sending.
 */
public class DB extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "foochat.db";
    /**
     * onUpgrade drops and recreates every table, so raising this number erases all stored
     * messages, chats and users on the device.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_MESSAGES = "messages";
    private static final String TABLE_CHATS = "chats";
    private static final String TABLE_USERS = "users";

    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_PARTICIPANT = "PARTICIPANT";
    private static final String COLUMN_DOMAIN_ID = "DOMAINID";
    private static final String COLUMN_FROM_USER = "FROM_USER";
    private static final String COLUMN_SENDER_NAME = "SENDER_NAME";
    private static final String COLUMN_NICKNAME = "NICKNAME";
    private static final String COLUMN_IMAGE = "IMAGE";
    private static final String COLUMN_MESSAGE = "MESSAGE";
    private static final String COLUMN_MESSAGE_TYPE = "MESSAGE_TYPE";
    private static final String COLUMN_STATUS = "STATUS";
    private static final String COLUMN_SERVER_ID = "SERVER_ID";
    private static final String COLUMN_EXTRA1 = "EXTRA1";
    private static final String COLUMN_EXTRA2 = "EXTRA2";
    private static final String COLUMN_TIME = "TIME";
    private static final String COLUMN_READ = "READ";
    private static final String COLUMN_ACKED = "ACKED";
    private static final String COLUMN_USER_TYPE = "USER_TYPE";
    private static final String COLUMN_QUESTION_ID = "QUESTIONID";
    private static final String COLUMN_QUESTION = "QUESTION";
    private static final String COLUMN_PENDING = "PENDING";

    private static final String COLUMN_IS_GROUP = "IS_GROUP";
    private static final String COLUMN_INVITED_USERS = "INVITED_USERS";
    private static final String COLUMN_CREATED_TIME = "CREATED_TIME";
    private static final String COLUMN_LAST_MESSAGE_ID = "LAST_MESSAGE_ID";
    private static final String COLUMN_UNREAD = "UNREAD";
    private static final String COLUMN_LAST_MESSAGE = "LAST_MESSAGE";
    private static final String COLUMN_LAST_MESSAGE_TIME = "LAST_MESSAGE_TIME";
    private static final String COLUMN_LAST_SENDER_NAME = "LAST_SENDER_NAME";

    private static final String COLUMN_USER_ID = "USER_ID";
    private static final String COLUMN_BLOCKED = "BLOCKED";

    /**
     * Subset of the STATUS codes listed in the class comment that the queries below test or set;
     * the values are stored in the STATUS column as plain integers.
     */
    private static final int STATUS_UNSENT = 0;
    private static final int STATUS_SENT = 1;
    private static final int STATUS_DELIVERED = 2;
    private static final int STATUS_UPLOADING = 3;
    private static final int STATUS_UPLOAD_FAILED = 5;
    private static final int STATUS_DOWNLOADED = 7;
    private static final int STATUS_READ = 9;
    private static final int STATUS_SENDING_FAILED = 11;
    private static final int STATUS_SENDING = 12;

    /**
     * Shown by the chats list (and blanked there) for a conversation without messages
     */
    private static final String CHAT_IS_EMPTY = "Chat is empty";

    private static final String CREATE_MESSAGES = "CREATE TABLE " + TABLE_MESSAGES + " ("
            + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COLUMN_PARTICIPANT + " TEXT, "
            + COLUMN_DOMAIN_ID + " TEXT, "
            + COLUMN_FROM_USER + " TEXT, "
            + COLUMN_SENDER_NAME + " TEXT, "
            + COLUMN_NICKNAME + " TEXT, "
            + COLUMN_IMAGE + " TEXT, "
            + COLUMN_MESSAGE + " TEXT, "
            + COLUMN_MESSAGE_TYPE + " INTEGER DEFAULT 0, "
            + COLUMN_STATUS + " INTEGER DEFAULT 0, "
            + COLUMN_SERVER_ID + " TEXT, "
            + COLUMN_EXTRA1 + " TEXT, "
            + COLUMN_EXTRA2 + " TEXT, "
            + COLUMN_TIME + " INTEGER, "
            + COLUMN_READ + " INTEGER DEFAULT 0, "
            + COLUMN_ACKED + " INTEGER DEFAULT 0, "
            + COLUMN_USER_TYPE + " INTEGER DEFAULT 0, "
            + COLUMN_QUESTION_ID + " TEXT, "
            + COLUMN_QUESTION + " INTEGER DEFAULT 0, "
            + COLUMN_PENDING + " INTEGER DEFAULT 0)";

    /**
     * Chat rows carry no message data of their own: LAST_MESSAGE_ID is joined back to messages in
     * getChatList, and the UNIQUE pair matches the participant plus domain key that chatSelection
     * builds.
     */
    private static final String CREATE_CHATS = "CREATE TABLE " + TABLE_CHATS + " ("
            + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COLUMN_PARTICIPANT + " TEXT NOT NULL, "
            + COLUMN_DOMAIN_ID + " TEXT, "
            + COLUMN_NICKNAME + " TEXT, "
            + COLUMN_IMAGE + " TEXT, "
            + COLUMN_USER_TYPE + " INTEGER DEFAULT 0, "
            + COLUMN_IS_GROUP + " INTEGER DEFAULT 0, "
            + COLUMN_INVITED_USERS + " TEXT, "
            + COLUMN_CREATED_TIME + " INTEGER, "
            + COLUMN_LAST_MESSAGE_ID + " INTEGER, "
            + "UNIQUE (" + COLUMN_PARTICIPANT + ", " + COLUMN_DOMAIN_ID + "))";

    private static final String CREATE_USERS = "CREATE TABLE " + TABLE_USERS + " ("
            + COLUMN_USER_ID + " TEXT PRIMARY KEY, "
            + COLUMN_NICKNAME + " TEXT, "
            + COLUMN_IMAGE + " TEXT, "
            + COLUMN_BLOCKED + " INTEGER DEFAULT 0)";

    /**
     * Serves the per-conversation queries that filter on participant and domain and order by TIME,
     * such as getChatMessages and refreshLastMessage.
     */
    private static final String CREATE_MESSAGES_INDEX = "CREATE INDEX messages_participant ON " + TABLE_MESSAGES
            + " (" + COLUMN_PARTICIPANT + ", " + COLUMN_DOMAIN_ID + ", " + COLUMN_TIME + ")";
    /**
     * Serves the lookups by stanza id: messageExists and the sent, delivered, read and acked
     * updates.
     */
    private static final String CREATE_SERVER_ID_INDEX = "CREATE INDEX messages_server_id ON " + TABLE_MESSAGES
            + " (" + COLUMN_SERVER_ID + ")";

    /**
     * Process-wide singleton created lazily by getInstance; the stored context is the application
     * context.
     */
    private static DB instance;
    private final Context context;

    private DB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * Synchronized so concurrent first calls create only one helper; the application context is
     * stored so the singleton does not keep the caller's Activity alive.
     */
    public static synchronized DB getInstance(Context context) {
        if (instance == null) {
            instance = new DB(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs once when the database file is first created; the two indexes must come after the
        // messages table they reference.
        db.execSQL(CREATE_MESSAGES);
        db.execSQL(CREATE_CHATS);
        db.execSQL(CREATE_USERS);
        db.execSQL(CREATE_MESSAGES_INDEX);
        db.execSQL(CREATE_SERVER_ID_INDEX);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_MESSAGES);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CHATS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_USERS);
        onCreate(db);
    }

    // ------------------------------------
    // ---------- Messages, write ---------
    // ------------------------------------

    /**
     * Stores a message of the conversation with the participant
     *
     * @return the row id of the message (the local message id)
     */
    public long addMessage(String participant, FooMessage message) {
        // An own message is stored with READ = 1 so it never counts toward the UNREAD column of
        // getChatList; received messages keep the read flag they arrive with.
        boolean own = isOwnMessage(message.getFrom());

        ContentValues values = new ContentValues();
        values.put(COLUMN_PARTICIPANT, participant);
        values.put(COLUMN_DOMAIN_ID, message.getDomainId());
        values.put(COLUMN_FROM_USER, message.getFrom());
        values.put(COLUMN_SENDER_NAME, message.getSenderName());
        values.put(COLUMN_NICKNAME, message.getNickname());
        values.put(COLUMN_IMAGE, message.getAvatarurl());
        values.put(COLUMN_MESSAGE, message.getBody());
        values.put(COLUMN_MESSAGE_TYPE, message.getMessagetype());
        values.put(COLUMN_STATUS, message.getMessagestatus());
        values.put(COLUMN_SERVER_ID, message.getStanzaId());
        values.put(COLUMN_EXTRA1, message.getExtra1());
        values.put(COLUMN_EXTRA2, message.getExtra2());
        // TIME drives every ordering in this class; a missing or non-numeric timestamp becomes the
        // current time in milliseconds.
        values.put(COLUMN_TIME, parseTimestamp(message.getTimestamp()));
        values.put(COLUMN_READ, own ? 1 : message.getRead());
        values.put(COLUMN_USER_TYPE, message.getUsertype());
        values.put(COLUMN_QUESTION_ID, message.getQuestionId());
        values.put(COLUMN_QUESTION, message.isQuestion() ? 1 : 0);
        values.put(COLUMN_PENDING, message.isPending() ? 1 : 0);

        long rowId = getWritableDatabase().insert(TABLE_MESSAGES, null, values);
        // Called after the insert so the conversation's LAST_MESSAGE_ID can point at this new row
        // when it is the latest by TIME; if no chat row exists yet, the update changes nothing.
        refreshLastMessage(participant, message.getDomainId());
        return rowId;
    }

    /**
     * messageId is the local _id as a string; a null id is ignored by updateMessage.
     */
    public void updateMessageStatus(String messageId, int status) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_STATUS, status);
        updateMessage(messageId, values);
    }

    /**
     * Marks an own message as sent, once the server (one to one chat) or the pubsub service (group) has it.
     * A message already delivered or read keeps its status.
     *
     * @param messageStatus the status reported by the sender: 0 for the server acknowledgement of a one to one message,
     *                      1 for a published group message; both mean "sent"
     */
    public void updateMessageSent(String participant, String messageServerId, int messageStatus) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_STATUS, STATUS_SENT);
        // Only rows still unsent (0), failed (11) or sending (12) are moved to sent, so a receipt
        // or read acknowledgement that arrived before the server acknowledgement is not downgraded
        // back to 1.
        getWritableDatabase().update(TABLE_MESSAGES, values,
                COLUMN_PARTICIPANT + " = ? AND " + COLUMN_SERVER_ID + " = ? AND " + COLUMN_STATUS + " IN ("
                        + STATUS_UNSENT + ", " + STATUS_SENDING_FAILED + ", " + STATUS_SENDING + ")",
                new String[]{participant, messageServerId});
    }

    /**
     * Stores the stanza id a message was sent with
     */
    public void updateMessageServerID(String messageId, String messageServerId) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_SERVER_ID, messageServerId);
        updateMessage(messageId, values);
    }

    /**
     * XEP-0184 receipt received: the participant got the message (a read message stays read)
     */
    public void updateMessageDelivered(String participant, String messageServerId) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_STATUS, STATUS_DELIVERED);
        // Excluding status 9 keeps a read message read when its delivery receipt arrives after the
        // read acknowledgement; any other status, including 1, becomes 2.
        getWritableDatabase().update(TABLE_MESSAGES, values,
                COLUMN_PARTICIPANT + " = ? AND " + COLUMN_SERVER_ID + " = ? AND " + COLUMN_STATUS + " != " + STATUS_READ,
                new String[]{participant, messageServerId});
    }

    /**
     * Read acknowledgement received: the participant has seen the message
     */
    public void updateMessageRead(String participant, String messageServerId) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_STATUS, STATUS_READ);
        // No status guard here: read (9) is the final state, so any current status is overwritten.
        getWritableDatabase().update(TABLE_MESSAGES, values,
                COLUMN_PARTICIPANT + " = ? AND " + COLUMN_SERVER_ID + " = ?",
                new String[]{participant, messageServerId});
    }

    /**
     * Our read acknowledgement of a received message has been sent
     */
    public void updateMessageAsAcked(String participant, String messageServerId) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_ACKED, 1);
        // ACKED is a separate flag from STATUS, so marking the acknowledgement as sent does not
        // change the received message's delivery status.
        getWritableDatabase().update(TABLE_MESSAGES, values,
                COLUMN_PARTICIPANT + " = ? AND " + COLUMN_SERVER_ID + " = ?",
                new String[]{participant, messageServerId});
    }

    public void updateMessageTime(String messageId, String time) {
        ContentValues values = new ContentValues();
        // The string is parsed as epoch milliseconds; an unparsable value stores the current time,
        // which moves the message within TIME ordering.
        values.put(COLUMN_TIME, parseTimestamp(time));
        updateMessage(messageId, values);
    }

    /**
     * A received image or video has been downloaded: the message now holds the local path
     */
    public void updateImageDownloaded(String messageId, String localPath) {
        ContentValues values = new ContentValues();
        // MESSAGE is overwritten with the local file path, so the chat screen reads the file
        // location from the same column that held the body.
        values.put(COLUMN_MESSAGE, localPath);
        values.put(COLUMN_STATUS, STATUS_DOWNLOADED);
        updateMessage(messageId, values);
    }

    public void updateMessageExtra1(String messageId, String extra1) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_EXTRA1, extra1);
        updateMessage(messageId, values);
    }

    public void updateMessageExtra1Extra2(String messageId, String extra1, String extra2) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_EXTRA1, extra1);
        values.put(COLUMN_EXTRA2, extra2);
        updateMessage(messageId, values);
    }

    /**
     * The bot question with this (local) id has been answered
     */
    public void markMessagesAnswered(String questionId) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_PENDING, 0);
        // The given id is matched against the local _id column through updateMessage; PENDING 0
        // marks the question as answered.
        updateMessage(questionId, values);
    }

    public void deleteMessage(String messageId) {
        if (messageId == null) {
            return;
        }
        // A null id returns early because SQLite bind arguments cannot be null.
        getWritableDatabase().delete(TABLE_MESSAGES, COLUMN_ID + " = ?", new String[]{messageId});
    }

    /**
     * Uploads that were interrupted have failed
     */
    public void resetUploadingStatus() {
        // Any message still at uploading (3) when this runs, for example at startup, becomes
        // upload failed (5) for every participant and domain.
        replaceStatus(STATUS_UPLOADING, STATUS_UPLOAD_FAILED);
    }

    /**
     * Messages being sent when the connection went away must be sent again
     */
    public void resetSendingStatus() {
        // Every message at sending (12) becomes sending failed (11), which getUnsentChatMessages
        // selects for another attempt.
        replaceStatus(STATUS_SENDING, STATUS_SENDING_FAILED);
    }

    /**
     * Own messages left queued are marked unsent so that they are sent again
     */
    public void resetUnsentStatus() {
        // Without a stored user id no message can be recognised as own, so nothing is changed.
        String userId = getUserId();
        if (userId == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(COLUMN_STATUS, STATUS_SENDING_FAILED);
        // Queued own messages (0) become 11; both 0 and 11 are picked up by getUnsentChatMessages,
        // so the send queue still contains them.
        getWritableDatabase().update(TABLE_MESSAGES, values,
                COLUMN_STATUS + " = " + STATUS_UNSENT + " AND " + COLUMN_FROM_USER + " = ?", new String[]{userId});
    }

    // ------------------------------------
    // ---------- Messages, read ----------
    // ------------------------------------

    /**
     * @return true if a message with this stanza id is stored
     */
    public boolean messageExists(String stanzaId) {
        // A null stanza id cannot be bound as an argument, so it is reported as not stored.
        if (stanzaId == null) {
            return false;
        }
        Cursor cursor = getReadableDatabase().query(TABLE_MESSAGES, new String[]{COLUMN_ID},
                COLUMN_SERVER_ID + " = ?", new String[]{stanzaId}, null, null, null, "1");
        boolean exists = cursor.getCount() > 0;
        cursor.close();
        return exists;
    }

    /**
     * Own messages that still have to be sent (media only once uploaded), oldest first
     */
    public Cursor getUnsentChatMessages() {
        String userId = getUserId();
        // Text messages qualify at once; image, video, audio and TYPE_SOMETHING rows qualify only
        // once EXTRA1 holds a non-empty value. Ordering by TIME then _id keeps the send order
        // stable when two messages share a timestamp.
        return getReadableDatabase().query(TABLE_MESSAGES, null,
                COLUMN_FROM_USER + " = ? AND " + COLUMN_STATUS + " IN (" + STATUS_UNSENT + ", " + STATUS_SENDING_FAILED + ")"
                        + " AND (" + COLUMN_MESSAGE_TYPE + " NOT IN (" + FooMessage.TYPE_IMAGE + ", " + FooMessage.TYPE_VIDEO
                        + ", " + FooMessage.TYPE_AUDIO + ", " + FooMessage.TYPE_SOMETHING + ")"
                        + " OR (" + COLUMN_EXTRA1 + " IS NOT NULL AND " + COLUMN_EXTRA1 + " != ''))",
                new String[]{userId == null ? "" : userId}, null, null, COLUMN_TIME + " ASC, " + COLUMN_ID + " ASC");
    }

    /**
     * Both the local id and the participant must match, so an id belonging to another conversation
     * yields an empty Cursor.
     */
    public Cursor getCursorByColumnId(String participant, String messageId) {
        return getReadableDatabase().query(TABLE_MESSAGES, null,
                COLUMN_ID + " = ? AND " + COLUMN_PARTICIPANT + " = ?", new String[]{messageId, participant},
                null, null, null);
    }

    /**
     * The latest messages of a conversation, oldest first
     *
     * @param historyIndex how many of the latest messages to return (the paging window of the chat screen)
     */
    public Cursor getChatMessages(String participant, int historyIndex, String domainId) {
        // Without a domain id only the participant is matched, so messages of that participant in
        // every domain are included.
        Selection selection = new Selection(COLUMN_PARTICIPANT + " = ?", participant);
        if (domainId != null) {
            selection.and(COLUMN_DOMAIN_ID + " = ?", domainId);
        }
        // The inner query keeps the newest N rows and the outer query re-sorts them oldest first.
        // With 50 messages and historyIndex 20, messages 31 to 50 come back in chronological
        // order; a negative index is clamped to LIMIT 0 and gives an empty Cursor.
        String latest = "SELECT * FROM " + TABLE_MESSAGES + " WHERE " + selection.clause()
                + " ORDER BY " + COLUMN_TIME + " DESC, " + COLUMN_ID + " DESC LIMIT " + Math.max(historyIndex, 0);
        return getReadableDatabase().rawQuery("SELECT * FROM (" + latest + ") ORDER BY "
                + COLUMN_TIME + " ASC, " + COLUMN_ID + " ASC", selection.args());
    }

    /**
     * @return the status of the message, -1 if there is no such message
     */
    public int getMessageStatusByColumnId(String messageId) {
        // Lookup by local _id; the -1 default lets callers tell a deleted message from any real
        // status, all of which are 0 or greater.
        Cursor cursor = getReadableDatabase().query(TABLE_MESSAGES, new String[]{COLUMN_STATUS},
                COLUMN_ID + " = ?", new String[]{messageId}, null, null, null);
        int status = -1;
        if (cursor.moveToFirst()) {
            status = cursor.getInt(0);
        }
        cursor.close();
        return status;
    }

    /**
     * @return the stanza id of the latest message of the conversation
     */
    public String getLastMessageServerIDByParticipant(String participant) {
        return getLastMessageValue(participant, COLUMN_SERVER_ID);
    }

    /**
     * @return the local id of the latest message of the conversation
     */
    public String getLastMessageIDByParticipant(String participant) {
        return getLastMessageValue(participant, COLUMN_ID);
    }

    // ------------------------------------
    // ---------- Chats -------------------
    // ------------------------------------

    public void addChat(String participant, String domainId, String nickname, String avatarUrl, int userType, int isGroup) {
        // Same as the full overload with no invited users, so an existing chat keeps its stored
        // INVITED_USERS.
        addChat(participant, domainId, nickname, avatarUrl, userType, isGroup, null);
    }

    /**
     * Creates the conversation, or updates its name and picture if it exists
     *
     * @param invitedUsers affiliations of the users invited to a group (jid to affiliation)
     */
    public void addChat(String participant, String domainId, String nickname, String avatarUrl, int userType, int isGroup,
                        HashMap<String, String> invitedUsers) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_NICKNAME, nickname);
        values.put(COLUMN_IMAGE, avatarUrl);
        values.put(COLUMN_USER_TYPE, userType);
        values.put(COLUMN_IS_GROUP, isGroup);
        if (invitedUsers != null) {
            // The map is serialised as a JSON object of jid to affiliation; when null, the column
            // is left out and an existing chat keeps its previous value.
            values.put(COLUMN_INVITED_USERS, new JSONObject(invitedUsers).toString());
        }

        // Checked before writing so an existing row is updated in place rather than colliding with
        // the UNIQUE participant and domain constraint; participant, domain and creation time are
        // written only on insert.
        if (chatExists(participant, domainId)) {
            Selection selection = chatSelection(participant, domainId);
            getWritableDatabase().update(TABLE_CHATS, values, selection.clause(), selection.args());
        } else {
            values.put(COLUMN_PARTICIPANT, participant);
            values.put(COLUMN_DOMAIN_ID, domainId);
            values.put(COLUMN_CREATED_TIME, System.currentTimeMillis());
            getWritableDatabase().insert(TABLE_CHATS, null, values);
            // A chat created after its messages were already stored gets LAST_MESSAGE_ID set at
            // once instead of showing the empty placeholder.
            refreshLastMessage(participant, domainId);
        }
    }

    public boolean chatExists(String participant, String domainId) {
        // Uses chatSelection so a null domain id matches rows whose DOMAINID IS NULL rather than
        // never matching.
        Selection selection = chatSelection(participant, domainId);
        Cursor cursor = getReadableDatabase().query(TABLE_CHATS, new String[]{COLUMN_ID},
                selection.clause(), selection.args(), null, null, null);
        boolean exists = cursor.getCount() > 0;
        cursor.close();
        return exists;
    }

    /**
     * Removes the conversation and its messages
     */
    public void deleteChat(String participant, String domainId) {
        Selection chat = chatSelection(participant, domainId);
        // Messages and the chat row are removed with the same participant and domain clause; the
        // order matters little since the chat row only refers to messages by id.
        getWritableDatabase().delete(TABLE_MESSAGES, chat.clause(), chat.args());
        getWritableDatabase().delete(TABLE_CHATS, chat.clause(), chat.args());
    }

    /**
     * Points the conversation at its latest message again (after its last message was deleted)
     */
    public void refreshParticipantChat(String participant, String domainId) {
        // Recomputes LAST_MESSAGE_ID from the remaining messages; if none remain it becomes NULL
        // and the chats list shows the empty placeholder with the creation time.
        refreshLastMessage(participant, domainId);
    }

    /**
     * All the messages of the conversation are read
     */
    public void emptyUnreadMessages(String participant, String domainId) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_READ, 1);
        Selection selection = chatSelection(participant, domainId);
        // Only unread rows are rewritten; this is what drives the UNREAD count in getChatList down
        // to zero.
        selection.and(COLUMN_READ + " = 0");
        getWritableDatabase().update(TABLE_MESSAGES, values, selection.clause(), selection.args());
    }

    /**
     * Conversations of the active domain (the bot excepted), latest first
     */
    public Cursor getChatList() {
        return getChatList(null);
    }

    /**
     * Conversations of the active domain (the bot excepted) whose name contains the filter, latest first
     */
    public Cursor getChatList(CharSequence filter) {
        // Conversations whose participant starts with bot@ are always excluded; with no active
        // domain, chats of every domain are listed.
        Selection selection = new Selection("c." + COLUMN_PARTICIPANT + " NOT LIKE 'bot@%'");
        String activeDomainId = DomainManager.getActiveDomainId();
        if (activeDomainId != null) {
            selection.and("c." + COLUMN_DOMAIN_ID + " = ?", activeDomainId);
        }
        if (filter != null && filter.length() > 0) {
            // The filter matches anywhere in the nickname, e.g. filter "an" matches both "Anna"
            // and "Dan" under SQLite's case-insensitive ASCII LIKE.
            selection.and("c." + COLUMN_NICKNAME + " LIKE ?", "%" + filter + "%");
        }

        String query = "SELECT c." + COLUMN_ID + " AS " + COLUMN_ID + ", "
                + "c." + COLUMN_PARTICIPANT + " AS " + COLUMN_PARTICIPANT + ", "
                + "c." + COLUMN_DOMAIN_ID + " AS " + COLUMN_DOMAIN_ID + ", "
                + "IFNULL(c." + COLUMN_NICKNAME + ", '') AS " + COLUMN_NICKNAME + ", "
                + "c." + COLUMN_IMAGE + " AS " + COLUMN_IMAGE + ", "
                + "c." + COLUMN_USER_TYPE + " AS " + COLUMN_USER_TYPE + ", "
                + "c." + COLUMN_IS_GROUP + " AS " + COLUMN_IS_GROUP + ", "
                + "(SELECT COUNT(*) FROM " + TABLE_MESSAGES + " u WHERE u." + COLUMN_PARTICIPANT + " = c." + COLUMN_PARTICIPANT
                + " AND u." + COLUMN_DOMAIN_ID + " IS c." + COLUMN_DOMAIN_ID + " AND u." + COLUMN_READ + " = 0) AS " + COLUMN_UNREAD + ", "
                + "IFNULL(m." + COLUMN_MESSAGE + ", '" + CHAT_IS_EMPTY + "') AS " + COLUMN_LAST_MESSAGE + ", "
                + "IFNULL(m." + COLUMN_TIME + ", c." + COLUMN_CREATED_TIME + ") AS " + COLUMN_LAST_MESSAGE_TIME + ", "
                + "m." + COLUMN_SENDER_NAME + " AS " + COLUMN_LAST_SENDER_NAME + ", "
                + "m." + COLUMN_FROM_USER + " AS " + COLUMN_FROM_USER + ", "
                + "IFNULL(m." + COLUMN_STATUS + ", 0) AS " + COLUMN_STATUS + ", "
                + "IFNULL(m." + COLUMN_MESSAGE_TYPE + ", 0) AS " + COLUMN_MESSAGE_TYPE
                + " FROM " + TABLE_CHATS + " c LEFT JOIN " + TABLE_MESSAGES + " m ON m." + COLUMN_ID + " = c." + COLUMN_LAST_MESSAGE_ID
                + " WHERE " + selection.clause()
                + " ORDER BY " + COLUMN_LAST_MESSAGE_TIME + " DESC";
        return getReadableDatabase().rawQuery(query, selection.args());
    }

    /**
     * The conversation(s) with this jid or node
     */
    public Cursor getParticipant(String jid) {
        // Matches on participant only, so one row per domain can be returned for the same jid or
        // node.
        return getReadableDatabase().query(TABLE_CHATS, null, COLUMN_PARTICIPANT + " = ?", new String[]{jid},
                null, null, null);
    }

    /**
     * New picture and title of a group (node)
     */
    public void updateGroup(String nodeId, String avatarUrl, String title) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_IMAGE, avatarUrl);
        values.put(COLUMN_NICKNAME, title);
        // Applies to every chat row with this node as participant, in any domain.
        getWritableDatabase().update(TABLE_CHATS, values, COLUMN_PARTICIPANT + " = ?", new String[]{nodeId});
    }

    // ------------------------------------
    // ---------- Users -------------------
    // ------------------------------------

    /**
     * Stores the nickname and avatar a contact announced and renames the conversations with the contact
     */
    public void updateUserNameAndAvatar(User user, String nickname, String avatarUrl) {
        // The user id is the primary key of the users table, so nothing can be stored without it.
        if (user == null || user.getUserid() == null) {
            return;
        }

        ContentValues values = new ContentValues();
        values.put(COLUMN_USER_ID, user.getUserid());
        values.put(COLUMN_NICKNAME, nickname);
        values.put(COLUMN_IMAGE, avatarUrl);
        SQLiteDatabase db = getWritableDatabase();
        // Update first and insert only when no row changed; on update BLOCKED is not in the values
        // and keeps its stored flag, on insert it starts at its default of 0.
        if (db.update(TABLE_USERS, values, COLUMN_USER_ID + " = ?", new String[]{user.getUserid()}) == 0) {
            db.insert(TABLE_USERS, null, values);
        }

        ContentValues chatValues = new ContentValues();
        chatValues.put(COLUMN_NICKNAME, nickname);
        chatValues.put(COLUMN_IMAGE, avatarUrl);
        // Only one-to-one chats (IS_GROUP 0) are renamed, so a group whose node equals a user id
        // keeps its title; every domain's chat with the contact is updated.
        db.update(TABLE_CHATS, chatValues, COLUMN_PARTICIPANT + " = ? AND " + COLUMN_IS_GROUP + " = 0",
                new String[]{user.getUserid()});
    }

    /**
     * @return NICKNAME and IMAGE of the contact (empty if the contact never announced them)
     */
    public Cursor getUserNameAndAvatar(String contactId) {
        // Returns an empty Cursor when the contact never announced a profile; the caller closes
        // it.
        return getReadableDatabase().query(TABLE_USERS, new String[]{COLUMN_NICKNAME, COLUMN_IMAGE},
                COLUMN_USER_ID + " = ?", new String[]{contactId}, null, null, null);
    }

    public boolean isUserBlocked(String participant) {
        Cursor cursor = getReadableDatabase().query(TABLE_USERS, new String[]{COLUMN_BLOCKED},
                COLUMN_USER_ID + " = ?", new String[]{participant}, null, null, null);
        // A contact with no users row counts as not blocked.
        boolean blocked = cursor.moveToFirst() && cursor.getInt(0) == 1;
        cursor.close();
        return blocked;
    }

    // ------------------------------------
    // ---------- Misc --------------------
    // ------------------------------------

    /**
     * Removes every message, conversation and user (logout)
     */
    public void clearTables() {
        // Rows are deleted but the tables and indexes stay, so the database is ready for the next
        // login without recreation.
        SQLiteDatabase db = getWritableDatabase();
        db.delete(TABLE_MESSAGES, null, null);
        db.delete(TABLE_CHATS, null, null);
        db.delete(TABLE_USERS, null, null);
    }

    // ------------------------------------
    // ---------- Helpers -----------------
    // ------------------------------------

    private void updateMessage(String messageId, ContentValues values) {
        // Shared by every update keyed on local id; a null id returns early because bind arguments
        // cannot be null.
        if (messageId == null) {
            return;
        }
        getWritableDatabase().update(TABLE_MESSAGES, values, COLUMN_ID + " = ?", new String[]{messageId});
    }

    private void replaceStatus(int oldStatus, int newStatus) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_STATUS, newStatus);
        // Status codes are integers concatenated into the clause, so no bind arguments are needed;
        // the update spans every participant and domain.
        getWritableDatabase().update(TABLE_MESSAGES, values, COLUMN_STATUS + " = " + oldStatus, null);
    }

    /**
     * Returns the newest row's value for the participant across all domains, ordered like
     * getChatMessages; the column is read as a string, so _id comes back as its decimal text, and
     * null when the participant has no messages.
     */
    private String getLastMessageValue(String participant, String column) {
        Cursor cursor = getReadableDatabase().query(TABLE_MESSAGES, new String[]{column},
                COLUMN_PARTICIPANT + " = ?", new String[]{participant}, null, null,
                COLUMN_TIME + " DESC, " + COLUMN_ID + " DESC", "1");
        String value = null;
        if (cursor.moveToFirst()) {
            value = cursor.getString(0);
        }
        cursor.close();
        return value;
    }

    /**
     * Points the conversation at its latest message
     */
    private void refreshLastMessage(String participant, String domainId) {
        // The chat clause appears twice in the statement, in the subquery over messages and in the
        // outer WHERE over chats, so its arguments are bound twice in the same order. With a null
        // domain the clause becomes "PARTICIPANT = ? AND DOMAINID IS NULL" and the argument list
        // is just the participant twice.
        Selection chat = chatSelection(participant, domainId);
        List<String> args = new ArrayList<>();
        args.addAll(chat.args);
        args.addAll(chat.args);
        getWritableDatabase().execSQL("UPDATE " + TABLE_CHATS + " SET " + COLUMN_LAST_MESSAGE_ID + " = (SELECT " + COLUMN_ID
                + " FROM " + TABLE_MESSAGES + " WHERE " + chat.clause() + " ORDER BY " + COLUMN_TIME + " DESC, " + COLUMN_ID
                + " DESC LIMIT 1) WHERE " + chat.clause(), args.toArray());
    }

    private Selection chatSelection(String participant, String domainId) {
        // A null domain id cannot be bound, and DOMAINID = NULL never matches in SQL, so the null
        // case uses IS NULL with no argument.
        Selection selection = new Selection(COLUMN_PARTICIPANT + " = ?", participant);
        if (domainId == null) {
            selection.and(COLUMN_DOMAIN_ID + " IS NULL");
        } else {
            selection.and(COLUMN_DOMAIN_ID + " = ?", domainId);
        }
        return selection;
    }

    private boolean isOwnMessage(String from) {
        String userId = getUserId();
        if (from == null || userId == null) {
            return false;
        }
        // The resource part after the slash is dropped before comparing, so "user@host/phone"
        // counts as own when the stored user id is "user@host".
        return from.split("/")[0].equals(userId);
    }

    private String getUserId() {
        return S.prefs.getUserID(context);
    }

    private static long parseTimestamp(String timestamp) {
        if (timestamp != null) {
            try {
                // For example "12345" is stored as 12345; null or "abc" falls through to the
                // current time rather than failing the write.
                return Long.parseLong(timestamp);
            } catch (NumberFormatException ignored) {
            }
        }
        return System.currentTimeMillis();
    }

    /**
     * WHERE clause with its arguments (SQLite arguments cannot be null)
     */
    private static class Selection {
        private final StringBuilder where = new StringBuilder();
        private final List<String> args = new ArrayList<>();

        Selection(String condition, String... conditionArgs) {
            and(condition, conditionArgs);
        }

        void and(String condition, String... conditionArgs) {
            // " AND " is added only before the second and later conditions, so a single condition
            // yields a bare clause.
            if (where.length() > 0) {
                where.append(" AND ");
            }
            where.append(condition);
            for (String arg : conditionArgs) {
                args.add(arg);
            }
        }

        String clause() {
            return where.toString();
        }

        String[] args() {
            // A fresh array on every call, so the same Selection can be passed to several
            // statements, as deleteChat does.
            return args.toArray(new String[args.size()]);
        }
    }
}
