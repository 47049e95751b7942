package mobi.ixtevan.raylibrary.xmpp.library;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import mobi.ixtevan.http.json.JSONObject;
import mobi.ixtevan.raylibrary.Domain.DomainManager;
import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.Session;
import mobi.ixtevan.raylibrary.activity.GroupProfileActivity;
import mobi.ixtevan.raylibrary.activity.contacts.ContactsStore;
import mobi.ixtevan.raylibrary.base.RayBaseActivity;
import mobi.ixtevan.raylibrary.notifications_management.RayNotificationHandler;
import mobi.ixtevan.raylibrary.notifications_management.model.RayChatMessage;
import mobi.ixtevan.raylibrary.object.Domain;
import mobi.ixtevan.raylibrary.object.MessageHandlers.IMessageHandler;
import mobi.ixtevan.raylibrary.object.MessageHandlers.UpdateProfileMessageHandler;
import mobi.ixtevan.raylibrary.object.RayAffiliation;
import mobi.ixtevan.raylibrary.object.RayAffiliationsExtension;
import mobi.ixtevan.raylibrary.object.chat.FooContact;
import mobi.ixtevan.raylibrary.object.chat.FooMessage;
import mobi.ixtevan.raylibrary.object.chat.Group;
import mobi.ixtevan.raylibrary.utils.S;
import mobi.ixtevan.raylibrary.utils.chat.DB;
import mobi.ixtevan.raylibrary.utils.chat.DeliveryReceiptManager;
import mobi.ixtevan.raylibrary.utils.logs.LogDisplayer;
import mobi.ixtevan.raylibrary.xmpp.ReceiptReceivedListener;
import mobi.ixtevan.raylibrary.xmpp.management.OnXMPPManagerListener;
import mobi.ixtevan.raylibrary.xmpp.management.RayChatHandler;

import org.acra.ACRA;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.chat.ChatManagerListener;
import org.jivesoftware.smack.chat.ChatMessageListener;
import org.jivesoftware.smack.packet.DefaultExtensionElement;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterEntry;
import org.jivesoftware.smack.roster.RosterListener;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.jivesoftware.smack.util.XmlStringBuilder;
import org.jivesoftware.smackx.disco.packet.DiscoverInfo;
import org.jivesoftware.smackx.ping.PingFailedListener;
import org.jivesoftware.smackx.ping.PingManager;
import org.jivesoftware.smackx.pubsub.AccessModel;
import org.jivesoftware.smackx.pubsub.Affiliation;
import org.jivesoftware.smackx.pubsub.ConfigurationEvent;
import org.jivesoftware.smackx.pubsub.ConfigureForm;
import org.jivesoftware.smackx.pubsub.EventElement;
import org.jivesoftware.smackx.pubsub.EventElementType;
import org.jivesoftware.smackx.pubsub.Item;
import org.jivesoftware.smackx.pubsub.ItemsExtension;
import org.jivesoftware.smackx.pubsub.LeafNode;
import org.jivesoftware.smackx.pubsub.Node;
import org.jivesoftware.smackx.pubsub.NodeType;
import org.jivesoftware.smackx.pubsub.PayloadItem;
import org.jivesoftware.smackx.pubsub.PubSubManager;
import org.jivesoftware.smackx.pubsub.PublishModel;
import org.jivesoftware.smackx.pubsub.SimplePayload;
import org.jivesoftware.smackx.pubsub.Subscription;
import org.jivesoftware.smackx.pubsub.packet.PubSub;
import org.jivesoftware.smackx.pubsub.packet.PubSubNamespace;
import org.jivesoftware.smackx.xdata.FormField;
import org.jivesoftware.smackx.xdata.packet.DataForm;
import org.json.JSONException;
import org.jxmpp.util.XmppStringUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Registers itself as the connection and ping-failure listener, so every add and remove call in
 * this class passes this same instance and stays balanced.
 */
public class RayXMPPManager implements
        ConnectionListener,
        PingFailedListener {

    private static final String TAG = RayXMPPManager.class.getSimpleName();

    private XMPPConfiguration xmppConfiguration;
    /**
     * Built lazily on the first connect and then kept: disconnect does not null it, so a later
     * connect reuses the same connection object and its per-connection Smack managers.
     */
    private XMPPTCPConnection xmppConnection;
    private ChatManager mChatManager;
    /**
     * Created once in initChatListener and then reused, so the remove-then-add pair there finds
     * and replaces the earlier registration instead of stacking a second one.
     */
    private FooChatManagerListener mChatManagerListener;
    /**
     * Set on every connected callback and nulled in clearResources; the subscription and group
     * lookups check it and return null when it is absent.
     */
    private PubSubManager pubSubManager;

    /**
     * Maps a bare JID or pubsub node ID to its Chat in insertion order; it stays null until
     * initChats or restartChats creates it, so every reader checks for null or calls initChats
     * first.
     */
    private LinkedHashMap<String, Chat> mChats;
    /**
     * Holds at most one listener; every broadcast method checks it for null, so events raised
     * while nothing is registered are dropped.
     */
    private OnXMPPManagerListener callbackListener;

    private Context context;
    /**
     * May be null after unregisterRoster; several methods fetch it again from the connection on
     * demand before use.
     */
    private Roster roster;

    /**
     * Keyed by bare JID and written both by initContacts, which can run on its own thread, and by
     * presence callbacks, so both writers lock on this manager.
     */
    private HashMap<String, FooContact> mContacts = new HashMap<>();

    /**
     * Changed only by updateXMPPStatus, which skips repeats; initContacts, sendAwayStatus,
     * addChat, updateProfileMessage and sendNewXmppMessage gate their work on it being
     * CONNECTION_ESTABLISHED.
     */
    private XMPPStatus currentStatus = XMPPStatus.NOT_CONNECTED;
    /**
     * Created lazily in initMessageListener and kept across reconnects, so it can be removed and
     * added again as the same object.
     */
    private StanzaListener messageListener;
    /**
     * One instance is attached to every Chat this class creates or accepts, which lets chatCreated
     * remove and re-add it by identity without duplicating it.
     */
    private MessageListener mMessageListener = new MessageListener();

    public RayXMPPManager(Context context, XMPPConfiguration xmppConfiguration) {
        this.context = context;
        this.xmppConfiguration = xmppConfiguration;
    }

    /**
     * A missing configuration or a null username or password throws an IOException with an empty
     * message; connect catches it with every other exception and reports CONNECTING_FAILED.
     */
    private XMPPTCPConnection buildConnection() throws IOException {
        LogDisplayer.getInstance().displayLogMessage(TAG, "XMPPTCPConnection buildConnection");
        if (xmppConfiguration == null || xmppConfiguration.getAuthPassword() == null
                || xmppConfiguration.getAuthUsername() == null) {
            throw new IOException("");
        }

        return XMPPConnectionProvider.generateXMPPTCPConnection(xmppConfiguration);
    }

    // --------------------------------
    // ---------- Connection ----------
    // --------------------------------

    public void startConnection() {
        LogDisplayer.getInstance().displayLogMessage(TAG, "startConnection");
        // When the status is not CONNECTION_ESTABLISHED, credentials are checked before any
        // network work; a null or empty username or password goes straight to AUTHENTICATION_ERROR
        // without a connection being built.
        if (currentStatus != XMPPStatus.CONNECTION_ESTABLISHED) {
            LogDisplayer.getInstance().displayLogMessage(TAG, "startConnection, connection not established, proceed to connect");

            if (validateCredentials()) {
                LogDisplayer.getInstance().displayLogMessage(TAG, "startConnection, credentials valid");

                connect();
            } else {
                LogDisplayer.getInstance().displayLogMessage(TAG, "startConnection, credentials invalid");

                updateXMPPStatus(XMPPStatus.AUTHENTICATION_ERROR);
            }
        } else {
            updateXMPPStatus(XMPPStatus.CONNECTION_ESTABLISHED);
        }
    }

    /**
     * Closes old chats, builds the connection if needed, re-registers this listener and sets
     * CONNECTING before the blocking connect; the rest of setup runs in the connected callback
     * that Smack fires once the socket is up.
     */
    private void connect() {
        LogDisplayer.getInstance().displayLogMessage(TAG, "connect");
        try {
            // Closes every tracked Chat and empties the map, so no chat object from a previous
            // session is kept into the new connection.
            emptyChats();

            if (xmppConnection == null) {
                xmppConnection = buildConnection();
            }

            // Runs before connect so this manager already listens when Smack fires connected;
            // without it authentication would never start.
            registerXmppConnectionListener();

            updateXMPPStatus(XMPPStatus.CONNECTING);
            // Blocks until the stream is open; on success Smack calls connected, which moves the
            // status on to AUTHENTICATING.
            xmppConnection.connect();

        } catch (SmackException.AlreadyLoggedInException e) {
            LogDisplayer.getInstance().displayLogMessage(TAG, "AlreadyLoggedInException caught, e: " + e.toString());

            // do nothing
        } catch (Exception e) {
            LogDisplayer.getInstance().displayLogMessage(TAG, "Exception caught, e: " + e.toString());
            updateXMPPStatus(XMPPStatus.CONNECTING_FAILED);
        }
    }

    public boolean isConnected() {
        return xmppConnection != null && xmppConnection.isConnected();
    }

    public XMPPTCPConnection getConnection() {
        // May return null before the first connect; the null check is only logged, and callers
        // must check the result themselves.
        LogDisplayer.getInstance().displayLogMessage(ACRA.LOG_TAG, "getConnection is null ? " + (xmppConnection == null));
        return xmppConnection;
    }

    /**
     * Removes every listener and rebuilds chats before closing the socket, and swallows any
     * exception from the close; it does not change the status, which each caller sets.
     */
    private void disconnect() {
        LogDisplayer.getInstance().displayLogMessage(TAG, "disconnect");
        clearResources();
        try {
            if (xmppConnection != null) {
                xmppConnection.disconnect();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * clearResources has already removed this connection listener, so connectionClosed does not
     * run on this path and NOT_CONNECTED is set here instead.
     */
    public void closeConnection() {
        LogDisplayer.getInstance().displayLogMessage(TAG, "closeConnection");
        disconnect();
        updateXMPPStatus(XMPPStatus.NOT_CONNECTED);
    }

    /**
     * restartChats runs first, while the connection is still open, so the chat map is rebuilt
     * against the current ChatManager before that manager's listener is removed; the remaining
     * steps detach each listener set up in initializeChatListeners and onConnectionAuthenticated.
     */
    private void clearResources() {
        LogDisplayer.getInstance().displayLogMessage(TAG, "clearResources");
        restartChats();
        unregisterXmppConnectionListener();
        unregisterChatListener();
        unregisterMessageListener();
        unregisterPubSub();
        unregisterDeliveryManager();
        unregisterRoster();
        disableSystemPing();
    }



    // ----------------------------------------
    // ---------- General Accessors -----------
    // ----------------------------------------


    public boolean isAuthenticated() {
        return xmppConnection != null && xmppConnection.isAuthenticated();
    }

    /**
     * Valid only when both values are non-null and at least one character long; for example, an
     * empty username or a null password gives false.
     */
    private boolean validateCredentials() {
        String username = xmppConfiguration.getAuthUsername();
        String authPassword = xmppConfiguration.getAuthPassword();
        boolean valid = username != null && username.length() >= 1 && authPassword != null && authPassword.length() >= 1;
        if (valid) {
            LogDisplayer.getInstance().displayLogMessage(TAG, "validateCredentials called, credentials valid");
        } else {
            LogDisplayer.getInstance().displayLogMessage(TAG, "validateCredentials called, credentials invalid");
        }
        return valid;
    }

    /**
     * Runs from connected after the chat listeners are set; a connection that is missing or no
     * longer connected ends with disconnect and CONNECTING_FAILED, and an already authenticated
     * one goes straight to the post-login setup.
     */
    private void authenticate() {
        LogDisplayer.getInstance().displayLogMessage(TAG, "authenticate");
        if (xmppConnection == null || !xmppConnection.isConnected()) {
            LogDisplayer.getInstance().displayLogMessage(TAG, "authenticate but connection is null or not connected");
            disconnect();
            updateXMPPStatus(XMPPStatus.CONNECTING_FAILED);
            return;
        }

        if (xmppConnection.isAuthenticated()) {
            onConnectionAuthenticated();
        } else {
            String username = xmppConfiguration.getAuthUsername();
            String password = xmppConfiguration.getAuthPassword();

            try {
                LogDisplayer.getInstance().displayLogMessage(TAG, "login on the connection established");
                // Logs in with only the local part; "alice@host" becomes "alice", and a username
                // without "@" is used whole. A successful login returns here, and Smack's
                // authenticated callback completes setup.
                xmppConnection.login(username.split("@")[0], password);
                return;
            } catch (XMPPException | IOException e) {
                //do nothing
            } catch (SmackException e) {
                // check if already logged in and trigger connection authenticated
                if (e instanceof SmackException.AlreadyLoggedInException) {
                    LogDisplayer.getInstance().displayLogMessage(TAG, "authenticate already logged in");
                    onConnectionAuthenticated();
                    return;
                }
            }

            LogDisplayer.getInstance().displayLogMessage(TAG, "authenticate, failed");
            disconnect();
            updateXMPPStatus(XMPPStatus.AUTHENTICATION_ERROR);
        }
    }

    /**
     * Removing before adding keeps exactly one registration of this manager, however many times
     * connect runs on the same connection.
     */
    private void registerXmppConnectionListener() {
        LogDisplayer.getInstance().displayLogMessage(TAG, "registerXmppConnectionListener");
        if (xmppConnection == null) {
            return;
        }

        xmppConnection.removeConnectionListener(this);
        xmppConnection.addConnectionListener(this);
    }

    private void unregisterXmppConnectionListener() {
        LogDisplayer.getInstance().displayLogMessage(TAG, "unregisterXmppConnectionListener");
        if (xmppConnection == null) {
            return;
        }

        xmppConnection.removeConnectionListener(this);
    }

    /**
     * {@link ConnectionListener}
     */
    @Override
    public void connected(XMPPConnection connection) {
        LogDisplayer.getInstance().displayLogMessage(TAG, "ConnectionListener.connected, status: " + currentStatus.name());

        updateXMPPStatus(XMPPStatus.AUTHENTICATING);
        initializeChatListeners();
        authenticate();
    }

    /**
     * {@link ConnectionListener}
     */
    @Override
    public void authenticated(XMPPConnection connection, boolean resumed) {
        LogDisplayer.getInstance().displayLogMessage(TAG, "ConnectionListener.authenticated, status: " + currentStatus.name());
        updateXMPPStatus(XMPPStatus.CONNECTION_ESTABLISHED);
        onConnectionAuthenticated();
    }

    /**
     * {@link ConnectionListener}
     */
    @Override
    public void connectionClosed() {
        LogDisplayer.getInstance().displayLogMessage(TAG, "ConnectionListener.connectionClosed, status: " + currentStatus.name());
        updateXMPPStatus(XMPPStatus.CONNECTION_CLOSED);
        disableSystemPing();
    }

    /**
     * {@link ConnectionListener}
     */
    @Override
    public void connectionClosedOnError(Exception arg0) {
        LogDisplayer.getInstance().displayLogMessage(TAG, "ConnectionListener.connectionClosedOnError, exception: " + arg0.toString());
        updateXMPPStatus(XMPPStatus.CONNECTION_CLOSED_ERROR);
        disableSystemPing();
    }

    /**
     * {@link ConnectionListener}
     */
    @Override
    public void reconnectionSuccessful() {
        LogDisplayer.getInstance().displayLogMessage(TAG, "ConnectionListener.reconnectionSuccessful, status: " + currentStatus.name());
        updateXMPPStatus(XMPPStatus.CONNECTION_ESTABLISHED);
    }

    /**
     * {@link ConnectionListener}
     */
    @Override
    public void reconnectingIn(int seconds) {
        LogDisplayer.getInstance().displayLogMessage(TAG, "ConnectionListener.reconnectingIn " + seconds);
        if (seconds == 0) {
            updateXMPPStatus(XMPPStatus.CONNECTING);
        }
    }

    /**
     * {@link ConnectionListener}
     */
    @Override
    public void reconnectionFailed(Exception arg0) {
        LogDisplayer.getInstance().displayLogMessage(TAG, "ConnectionListener.reconnectionFailed, status: " + currentStatus.name());
        updateXMPPStatus(XMPPStatus.RECONNECTING_FAILED);
        disableSystemPing();
    }

    /**
     * restartChats runs first so the chat map exists before the ChatManager listener can deliver a
     * chatCreated, which reads and writes that map.
     */
    private void initializeChatListeners() {
        restartChats();
        initChatListener();
        initMessageListener();
        initializePubSub();
        initializeDeliveryManager();

    }

    /**
     * Loads the roster before sending presence so roster callbacks are registered when the server
     * answers with contact presences. initContacts runs on its own thread, so this callback
     * returns without waiting for the roster loop.
     */
    private void onConnectionAuthenticated() {
        LogDisplayer.getInstance().displayLogMessage(TAG, "onConnectionAuthenticated");

        initializeRoster();
        initialisePingManager();

        sendOnlineStatus();
        updateSubscriptions();

        new Thread(new Runnable() {
            @Override
            public void run() {
                initContacts();
            }
        }).start();

    }

    // ----------------------------------------
    // ---------- Ping Manager --------------------
    // ----------------------------------------

    private void initialisePingManager() {
        LogDisplayer.getInstance().displayLogMessage(TAG, "initialisePingManager");
        if (xmppConnection != null) {
            PingManager pingManager = PingManager.getInstanceFor(xmppConnection);
            pingManager.setPingInterval(xmppConfiguration.getPingIntervalSeconds());
            pingManager.registerPingFailedListener(this);
        }
    }

    /**
     * Only removes this manager as a ping-failure listener; the interval set in
     * initialisePingManager is not changed here.
     */
    private void disableSystemPing() {
        LogDisplayer.getInstance().displayLogMessage(TAG, "disableSystemPing");
        if (xmppConnection != null) {
            PingManager pingManager = PingManager.getInstanceFor(xmppConnection);
            pingManager.unregisterPingFailedListener(this);
        }
    }

    /**
     * {@link org.jivesoftware.smackx.ping.PingFailedListener}
     */
    @Override
    public void pingFailed() {
        LogDisplayer.getInstance().displayLogMessage(TAG, "pingFailed");
    }

    // ----------------------------------------
    // ---------- Roster Listener -------------
    // ----------------------------------------

    private RosterListener rosterListener = new RosterListener() {

        @Override
        public void entriesAdded(Collection<String> users) {
            LogDisplayer.getInstance().displayLogMessage(TAG, "entriesAdded");
            Intent activityIntent = new Intent("mobi.ixtevan.foochat.action.PRESENCE_INITIALIZED");
            LocalBroadcastManager.getInstance(context).sendBroadcast(activityIntent);
        }

        @Override
        public void entriesDeleted(Collection<String> users) {
            LogDisplayer.getInstance().displayLogMessage(TAG, "entriesDeleted");

            initContacts();
            Intent activityIntent = new Intent("mobi.ixtevan.foochat.action.PRESENCE_INITIALIZED");
            LocalBroadcastManager.getInstance(context).sendBroadcast(activityIntent);
        }

        @Override
        public void entriesUpdated(Collection<String> users) {
            LogDisplayer.getInstance().displayLogMessage(TAG, "entriesUpdated");

            initContacts();
            Intent activityIntent = new Intent("mobi.ixtevan.foochat.action.PRESENCE_INITIALIZED");
            LocalBroadcastManager.getInstance(context).sendBroadcast(activityIntent);
        }

        // For a sender JID containing "@", an already known contact is updated in place under the
        // lock, and an unknown one triggers a full contact reload outside it.
        @Override
        public void presenceChanged(Presence presence) {
            if (presence.getFrom().contains("@")) {
                FooContact contact;
                synchronized (RayXMPPManager.this) {
                    // The presence source carries a resource, for example "alice@host/phone", and
                    // contacts are keyed by the bare form "alice@host".
                    contact = mContacts.get(getBareJId(presence.getFrom()));
                    if (contact != null) {
                        contact.setOnline(presence.isAvailable());
                        contact.setOnlineStatus(presence.getMode());
                        mContacts.put(getBareJId(presence.getFrom()), contact);
                    }
                }
                // the roster is read outside the lock: Smack calls this listener holding its own roster lock
                if (contact == null) {
                    initContacts();
                }
            }

            // PRESENCE_CHANGED is sent only for the participant whose chat the Session marks as
            // open, and never for the fixed excluded address, so other screens get no update from
            // presence changes.
            String participant = getBareJId(presence.getFrom());
            if (!participant.equals("bot@messenger.example") && Session.get().getCurrentParticipant().equals(participant)) {
                Intent activityIntent = new Intent("mobi.ixtevan.foochat.action.PRESENCE_CHANGED");
                activityIntent.putExtra("participant", participant);
                LocalBroadcastManager.getInstance(context).sendBroadcast(activityIntent);
            }
        }
    };

    /**
     * accept_all makes Smack approve incoming subscription requests automatically; the
     * remove-then-add keeps a single roster listener across reconnects.
     */
    private void initializeRoster() {
        LogDisplayer.getInstance().displayLogMessage(TAG, "initializeRoster");
        roster = Roster.getInstanceFor(xmppConnection);
        roster.setSubscriptionMode(Roster.SubscriptionMode.accept_all);
        roster.removeRosterListener(rosterListener);
        roster.addRosterListener(rosterListener);
    }

    /**
     * Nulling the roster makes later users fetch it again from the connection instead of using the
     * one from before.
     */
    private void unregisterRoster() {
        LogDisplayer.getInstance().displayLogMessage(TAG, "unregisterRoster");
        if (roster == null) {
            return;
        }

        roster.removeRosterListener(rosterListener);
        roster = null;
    }

    // ---------------------------------
    // ---------- PUBLISH STATUS -------
    // ---------------------------------

    public void sendAwayStatus() {
        LogDisplayer.getInstance().displayLogMessage(TAG, "sendAwayStatus");
        if (xmppConnection != null && currentStatus == XMPPStatus.CONNECTION_ESTABLISHED) {
            try {
                Presence awayPresence = new Presence(Presence.Type.unavailable, "", 0, Presence.Mode.away);
                getConnection().sendStanza(awayPresence);
            } catch (SmackException.NotConnectedException e) {
                LogDisplayer.getInstance().displayLogMessage(TAG, "sendAwayStatus failed, SmackException.NotConnectedException");
            }
        }
    }

    /**
     * Checks authentication on the connection itself rather than currentStatus, so it also sends
     * when onConnectionAuthenticated is reached through authenticate, which does not set
     * CONNECTION_ESTABLISHED.
     */
    public void sendOnlineStatus() {
        LogDisplayer.getInstance().displayLogMessage(TAG, "sendOnlineStatus");
        if (xmppConnection != null && xmppConnection.isAuthenticated()) {
            try {
                xmppConnection.sendStanza(new Presence(Presence.Type.available, "", 0, Presence.Mode.available));
            } catch (SmackException.NotConnectedException e) {
                LogDisplayer.getInstance().displayLogMessage(TAG, "sendOnlineStatus failed, SmackException.NotConnectedException");
            }
        }
    }

    // ----------------------------------------
    // ---------- Contact Management -----------
    // ----------------------------------------

    private void createRosterEntry(String participant) {
        try {
            if (!roster.contains(participant)) {
                LogDisplayer.getInstance().displayLogMessage(TAG, "createRosterEntry, participant: " + participant);
                roster.createEntry(participant, "", null);
            }
        } catch (Exception e) {
            //do nothing
        }
    }

    // ---------------------------------
    // ---------- Connection State -----
    // ---------------------------------

    private void updateXMPPStatus(XMPPStatus status) {
        LogDisplayer.getInstance().displayLogMessage(TAG, "updateXMPPStatus=" + status.name() + ", currentStatus=" + currentStatus.name());
        if (currentStatus == status) {
            return;
        }

        currentStatus = status;
        broadcastCurrentStatus();
    }

    public XMPPStatus getCurrentStatus() {
        return currentStatus;
    }



    // ---------------------------------
    // ---------- BROADCAST ------------
    // ---------------------------------

    private void sendCustomBroadcast(String action) {
        LogDisplayer.getInstance().displayLogMessage(TAG, "sendCustomBroadcast: " + action);
        Intent activityIntent = new Intent();
        activityIntent.setAction(action);
        LocalBroadcastManager.getInstance(context).sendBroadcast(activityIntent);
    }

    /**
     * Tells screens that the chat identified by participant has new content; the receivers reload
     * from storage, since no message data is attached.
     */
    private void sendNewMessageBroadcast(String participant) {
        LogDisplayer.getInstance().displayLogMessage(TAG, "sendNewMessageBroadcast participant: " + participant);
        Intent activityIntent = new Intent();
        activityIntent.setAction("mobi.ixtevan.foochat.action.MESSAGE_RECEIVED");
        activityIntent.putExtra("participant", participant);
        LocalBroadcastManager.getInstance(context).sendBroadcast(activityIntent);
    }

    /**
     * Same MESSAGE_RECEIVED action, with the message text added as an extra for receivers that
     * show it directly.
     */
    private void sendNewMessageBroadcast(String participant, String message) {
        LogDisplayer.getInstance().displayLogMessage(TAG, "sendNewMessageBroadcast participant: " + participant + " message: " + message);
        Intent activityIntent = new Intent();
        activityIntent.setAction("mobi.ixtevan.foochat.action.MESSAGE_RECEIVED");
        activityIntent.putExtra("participant", participant);
        activityIntent.putExtra("message", message);
        LocalBroadcastManager.getInstance(context).sendBroadcast(activityIntent);
    }

    // --------------------------------
    // ---------- CONTACTS ------------
    // --------------------------------

    private void initContacts() {
        HashMap<String, FooContact> contacts = new HashMap<>();

        if (currentStatus == XMPPStatus.CONNECTION_ESTABLISHED) {
            roster = Roster.getInstanceFor(xmppConnection);
            Set<RosterEntry> rosterEntries = roster.getEntries();
            for (RosterEntry rosterEntry : rosterEntries) {

                String participant = rosterEntry.getUser();
                // Entries without "@", such as a bare "host", are deleted from the server roster
                // instead of being turned into contacts, while "alice@host" is kept.
                if (!participant.contains("@")) {
                    try {
                        roster.removeEntry(rosterEntry);
                    } catch (Exception ignored) {
                    }
                } else {
                    FooContact xmppContact = getContactForRoster(rosterEntry);
                    if (xmppContact != null) {
                        contacts.put(getBareJId(participant), xmppContact);

                    }

                }
            }
        }
        // putAll merges: contacts already in the map are overwritten with fresh data, and keys
        // missing from the new roster stay as they were.
        synchronized (this) {
            mContacts.putAll(contacts);
        }
    }

    /**
     * Combines the roster entry with its current presence; the presence's timestamp extension must
     * hold a decimal number, since Long.parseLong throws otherwise.
     */
    private FooContact getContactForRoster(RosterEntry entry) {
        if (roster == null) {
            return null;
        }

        FooContact xmppContact = new FooContact();
        Presence presence = roster.getPresence(entry.getUser());
        DefaultExtensionElement extension = (DefaultExtensionElement) presence.getExtension("serverextras");
        if (extension != null) {
            xmppContact.setTimstamp(Long.parseLong(extension.getValue("timestamp")));

        }
        xmppContact.setUser(getBareJId(entry.getUser()));
        xmppContact.setName(entry.getName());
        xmppContact.setStatus(entry.getStatus());
        xmppContact.setType(entry.getType());
        xmppContact.setOnline(presence.isAvailable());
        xmppContact.setOnlineStatus(presence.getMode());

        return xmppContact;
    }

    /**
     * Returns the live map, not a copy, and without the lock, so callers see later merges from
     * initContacts and presence updates.
     */
    public HashMap<String, FooContact> getContacts() {
        return mContacts;
    }

    // --------------------------------
    // ---------- PUBSUB --------------
    // --------------------------------

    private void initializePubSub() {
        pubSubManager = new PubSubManager(xmppConnection,
                xmppConfiguration.getPubSubServerURL());
    }

    private void unregisterPubSub() {
        LogDisplayer.getInstance().displayLogMessage(TAG, "unregisterPubSub");
        pubSubManager = null;
    }

    /**
     * Used for live pubsub events; passing true lets a new message raise a user notification.
     */
    private void processPubSubMessage(ExtensionElement packet, String nodeID) throws XmlPullParserException, IOException, SmackException {
        processPubSubMessage(packet, true, nodeID);
    }

    /**
     * Dispatches on the payload's element name: "notification" becomes a group system event,
     * "message" is parsed back into a chat message and stored, and any other name is ignored.
     */
    private void processPubSubMessage(ExtensionElement packet, boolean updateTimestamp, String nodeID) throws XmlPullParserException, IOException, SmackException {

        String xml = packet.toXML().toString();
        if (packet.getElementName().equals("notification")) {
            processNotification(packet, nodeID);
        } else if (packet.getElementName().equals("message")) {
            // The payload is the XML of a whole message stanza, as published by sendGroupMessage,
            // so it is parsed back into a Message; without a recipient it is logged and dropped.
            Message message = (Message) PacketParserUtils.parseStanza(xml);
            if (message.getTo() == null) {
                Log.wtf("Invalid message", message.toString());
                return;
            }
            FooMessage xmppMessage = new FooMessage(message);
            xmppMessage.setPubsub(true);
            xmppMessage.setUsertype(1);
            // The message is filed under the group's node ID, not the sender, so every member's
            // messages land in one chat.
            String participant = xmppMessage.getNodeID();
            // The sender name is cleared on the user's own messages, which makes them show as sent
            // rather than as coming from a named member.
            if (xmppMessage.getSenderJID() != null && xmppMessage.getSenderJID().equals(S.prefs.getUserID(context))) {
                xmppMessage.setSenderName(null);
            }


            if (xmppMessage.getSenderJID() == null && xmppMessage.getFrom() == null) {
                return;
            }

            xmppMessage.setMessagestatus(1);
            // Duplicates are dropped by stanza ID, so the same item arriving live and again during
            // a history fetch is stored once.
            if (DB.getInstance(context).messageExists(message.getStanzaId())) {
                return;
            }

            // A message type of 0 counts as text; such a message with no body is dropped.
            if (isTextMessage(xmppMessage) && xmppMessage.getBody() == null) {
                return;
            }

            // The first message from a group not yet in the DB creates its chat and adds a local
            // "you joined the chat" line ahead of the message.
            if (addGroupToDB(nodeID, xmppMessage.getDomainId())) {
                addChatMessage(nodeID, xmppMessage.getDomainId(), context.getString(R.string.you_joined_the_chat));
            }

            // Counts as read only when both the open participant and the open domain in the
            // Session match this group and domain.
            boolean read = Session.get().getCurrentParticipant().equals(participant) && Session.get().getCurrentDomain().equals(xmppMessage.getDomainId());
            xmppMessage.setRead(read ? 1 : 0);

            // A missing timestamp counts as old; otherwise, for example, timestamp 1000 with a
            // last login time of 2000 is old, while 3000 is new.
            boolean oldMessage = xmppMessage.getTimestamp() == null || Long.valueOf(xmppMessage.getTimestamp()) < S.prefs.getLastLoginTime();

            // Old messages and history replays (updateTimestamp false) are stored as read with no
            // notification; only live, new ones notify.
            if (oldMessage || !updateTimestamp) {
                xmppMessage.setRead(1);
            } else {
                addNewNotification(xmppMessage);
            }
            DB.getInstance(context).addMessage(participant, xmppMessage);

            // Moves the open chat's history index forward only when the message was shown as read
            // in that open chat.
            if (Session.get() != null && read) {
                Session.get().incrementChatHistoryIndex(participant);
            }
            sendNewMessageBroadcast(participant);
        }
	}

    /**
     * {@link ChatManagerListener}
     */
    private class FooChatManagerListener implements ChatManagerListener {

        @Override
        public void chatCreated(Chat chat, boolean createdLocally) {
            LogDisplayer.getInstance().displayLogMessage(TAG, "chatCreated");
            if (createdLocally) {
                return;
            }

            // check if we got a chat from a new participant
            final String fromParticipant = getBareJId(chat.getParticipant());
            // A new incoming chat for a participant already tracked closes the old Chat before
            // replacing it, so one Chat per bare JID is kept.
            if (mChats.containsKey(fromParticipant)) {
                removeChat(fromParticipant);
            }

            // Removing first means a chat that already carries this listener ends with exactly one
            // copy of it, whatever other listeners it has.
            if (chat.getListeners().size() < 1) {
                chat.addMessageListener(mMessageListener);
            } else {
                chat.removeMessageListener(mMessageListener);
                chat.addMessageListener(mMessageListener);
            }

            // add the chat
            mChats.put(fromParticipant, chat);

            try {
                if (roster == null) {
                    roster = Roster.getInstanceFor(xmppConnection);
                }

                // Addresses under the fixed group-chat domain, and names without "@", are never
                // added to the roster; failures while adding are ignored.
                if (!fromParticipant.contains("@muc.messenger.example")) {
                    if (fromParticipant.contains("@")) {
                        roster.createEntry(fromParticipant, "", null);
                    }
                }
            } catch (Exception e) {
                //do nothing
            }
            LogDisplayer.getInstance().displayLogMessage(TAG, "chatCreated, participant is: " + fromParticipant);
            // Chats from the configured server user stay tracked but raise no NEW_CHAT_RECEIVED
            // broadcast; the fixed excluded address is likewise skipped below.
            if (fromParticipant.equals(xmppConfiguration.getServerUser())) {
                return;
            }

            if (!fromParticipant.equals("bot@messenger.example")) {
                sendCustomBroadcast("mobi.ixtevan.foochat.action.NEW_CHAT_RECEIVED");
            }
        }
    }

    /**
     * Each handler returns true when it consumes the message, so the order decides the routing,
     * and only messages no handler claims reach the callback as ordinary chat messages.
     */
    private class MessageListener implements ChatMessageListener {

        @Override
        public void processMessage(Chat chat, Message message) {

            LogDisplayer.getInstance().displayLogMessage(TAG, "Ray XMPP manager message listener process message");
            if (chat == null || chat.getParticipant() == null || message == null) {
                LogDisplayer.getInstance().displayLogMessage(TAG, "Chat or participant or message is null, break");
                return;
            }

            // The bare JID drops the resource, so "bob@host/phone" and "bob@host/web" map to the
            // same participant.
            final String participant = XmppStringUtils.parseBareJid(chat.getParticipant());
            LogDisplayer.getInstance().displayLogMessage(TAG, "participant is : " + participant);

            // Messages whose participant is the user's own JID are dropped before any handler sees
            // them.
            if (compareToSessionUser(participant)) {
                LogDisplayer.getInstance().displayLogMessage(TAG,
                        "compareToSessionUser returned true, participant is myself, break");
                return;
            }

            // Pubsub events come from the pubsub service JID and must be checked first; otherwise
            // they would be shown as ordinary messages from that service.
            if (handleReceivedGroupMessage(message, participant)) {
                return;
            }

            if (handleReceivedNotificationMessage(message)) {
                return;
            }

            if (checkForReadReceipt(message, participant)) {
                return;
            }

            // Only typing-state messages are consumed here; a plain message that also carries an
            // "active" state falls through and is delivered.
            if (handleChatStateMessage(message, participant)) {
                return;
            }

            handleReceivedSingleMessage(participant, message);
        }
    }

    // --------------------------------------
    // ---------- Chat management -----------
    // --------------------------------------

    private void initChatListener() {
        LogDisplayer.getInstance().displayLogMessage(TAG, "initChatListener");
        if (mChatManagerListener == null) {
            mChatManagerListener = new FooChatManagerListener();
        }

        mChatManager = ChatManager.getInstanceFor(xmppConnection);
        mChatManager.removeChatListener(mChatManagerListener);
        mChatManager.addChatListener(mChatManagerListener);
    }

    /**
     * Nulling the manager makes addChat and getChat fetch it again from the connection on their
     * next use.
     */
    private void unregisterChatListener() {
        LogDisplayer.getInstance().displayLogMessage(TAG, "unregisterChatListener");
        if (mChatManager == null) {
            return;
        }

        mChatManager.removeChatListener(mChatManagerListener);
        mChatManager = null;
    }

    private void initChats() {
        if (mChats == null) {
            mChats = new LinkedHashMap<>();
        }
    }

    /**
     * Returns the live map, which may still be null before the first connect or addChat.
     */
    public LinkedHashMap<String, Chat> getChats() {
        return mChats;
    }

    /**
     * Replaces every tracked Chat with a fresh one from the current connection's ChatManager. It
     * loops over a copy of the keys because removeChat and put change the map during the loop.
     * Insertion order survives: with [a, b], re-adding a gives [b, a], then re-adding b gives [a,
     * b] again.
     */
    private void restartChats() {
        if (xmppConnection != null) {

            mChatManager = ChatManager.getInstanceFor(xmppConnection);

            if (mChats == null) {
                mChats = new LinkedHashMap<>();
            } else {
                Set<String> participants = mChats.keySet();
                String[] participantsArray = participants.toArray(new String[participants.size()]);
                for (String participant : participantsArray) {
                    if (mChatManager != null) {
                        removeChat(participant);
                        // A chat created here is local, so chatCreated returns early and does not
                        // re-register or broadcast it.
                        Chat newChat = mChatManager.createChat(participant, mMessageListener);
                        if (newChat != null) {
                            mChats.put(participant, newChat);
                        }
                    }
                }
            }
        }
    }

    /**
     * Closes every chat while looping over the key set without changing it, and empties the map
     * only after the loop finishes.
     */
    private void emptyChats() {
        if (mChats == null) {
            return;
        }

        for (String participant : mChats.keySet()) {
            Chat chat = mChats.get(participant);
            if (chat != null) {
                chat.close();
            }
        }

        mChats.clear();
    }

    /**
     * Closes and forgets the chat for participant; an unknown participant or an empty map leaves
     * everything as it was.
     */
    private void removeChat(String participant) {
        if (mChats == null || mChats.isEmpty()) {
            return;
        }

        Chat chat = mChats.get(participant);
        if (chat != null) {
            chat.close();
            mChats.remove(participant);
        }
    }

    /**
     * Only looks a chat up: it never creates one and returns null when the participant is not
     * tracked.
     */
    public Chat addChat(String participant) {
        if (mChats != null && mChats.containsKey(participant)) {
            return mChats.get(participant);
        }
        return null;
    }

    /**
     * Reads the keys participant, domain_id, nickname, avatarurl, usertype, isusergroup and
     * optionally invitedusersaffil; a missing int key reads as 0. A null participant returns
     * before anything is created.
     */
    public void addChat(Bundle data) {
        LogDisplayer.getInstance().displayLogMessage(TAG, "addChat");
        String participant = data.getString("participant");
        if (participant == null) {
            return;
        }

        participant = getBareJId(participant);

        Log.d("CHAT_BUG", "Called addChat for: " + participant);
        String domainId = data.getString("domain_id");
        String nickname = data.getString("nickname");
        String avatarUrl = data.getString("avatarurl");
        int usertype = data.getInt("usertype");
        int isusergroup = data.getInt("isusergroup");
        Log.d("ChatDebug", "if invitedusersaffil exits" +
                data.containsKey("invitedusersaffil"));
        Log.d("ChatDebug", "addChat to DB");
        Log.d("ChatDebug", "participant" + participant);
        Log.d("ChatDebug", "isusergroup is " + isusergroup);
        Log.d("ChatDebug", "nickname is " + nickname);
        Log.d("ChatDebug", "mchats is " + mChats);
        initChats();

        // With no connection the chat map is created, but no Chat, roster entry, DB row or
        // broadcast is made.
        if (getConnection() == null) {
            return;
        }

        if (mChatManager == null) {
            mChatManager = ChatManager.getInstanceFor(getConnection());
        }

        Chat chat;

        // A new Chat is created every time and put over any existing entry for this participant.
        chat = mChatManager.createChat(participant, mMessageListener);
        mChats.put(participant, chat);

        try {
            if (roster == null) {
                roster = Roster.getInstanceFor(xmppConnection);
            }

            // A roster entry is added only for an address with "@" that is not yet in the roster,
            // and only while CONNECTION_ESTABLISHED; failures are just logged.
            if (!roster.contains(participant)
                    && currentStatus == XMPPStatus.CONNECTION_ESTABLISHED && participant.contains("@")) {
                roster.createEntry(participant, "", null);
            }
        } catch (Exception e) {
            Log.d("ChatDebug", "error add Roster" + e);
            //do nothing
        }

        // The invited-users map must be a serializable HashMap of JID to affiliation text, because
        // it is cast without a check and then stored with the chat.
        if (data.containsKey("invitedusersaffil")) {
            HashMap<String, String> invitedUsersAffil = (HashMap<String, String>)
                    data.getSerializable("invitedusersaffil");
            Log.d("ChatDebug", "invited users affil" + invitedUsersAffil.get(S.prefs.getUserID(context)));
            RayChatHandler.getInstance().addChatInvitedUsersToDB(participant, domainId, nickname, avatarUrl, usertype, isusergroup, invitedUsersAffil);
        } else {
            Log.d("CHAT_BUG", "Querying DB to add Chat for: " + participant);
            RayChatHandler.getInstance().addChatToDB(participant, domainId, nickname, avatarUrl, usertype, isusergroup);
        }

        Intent activityIntent = new Intent();
        activityIntent.setAction("mobi.ixtevan.foochat.action.NEW_CHAT_RECEIVED");
        activityIntent.putExtra("participant", participant);
        LocalBroadcastManager.getInstance(context).sendBroadcast(activityIntent);
    }

    /**
     * Builds the same bundle an activity would pass, using the node ID as participant so groups
     * share the chat map with one-to-one chats; discussion groups get usertype 1 and the rest 0.
     */
    private void addChat(Group group) {
        Bundle params = new Bundle();

        Log.d("ChatDebug", "processmessage");

        params.putString("participant", group.getNodeID());
        params.putString("domain_id", group.getDomainID());
        params.putString("nickname", group.getTitle());
        params.putString("avatarurl", group.getImgAvatarLg());
        params.putInt("isusergroup", 1);
        params.putInt("usertype", group.isDiscussion() ? 1 : 0);

        addChat(params);
    }

    /**
     * Returns the tracked chat or creates and tracks a new one with the shared message listener; a
     * null participant returns null.
     */
    private Chat getChat(String participant) {
        initChats();

        if (participant == null) {
            return null;
        }

        LogDisplayer.getInstance().displayLogMessage(TAG, "addGroupToDB, participant: " + participant);
        if (mChats.containsKey(participant)) {
            return mChats.get(participant);
        }

        if (mChatManager == null) {
            mChatManager = ChatManager.getInstanceFor(xmppConnection);
        }

        Chat chat = mChatManager.createChat(participant, mMessageListener);
        mChats.put(participant, chat);

        return chat;
    }

    /**
     * A null node ID means every subscribed node is synced.
     */
    private void updateSubscriptions() {
        updateSubscriptions(null);
    }

    /**
     * Runs on the AsyncTask thread pool with this manager as the only parameter; a failure to
     * schedule the task is ignored.
     */
    private void updateSubscriptions(String nodeId) {
        try {
            new UpdateSubscriptionsTask(nodeId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * Subscribes the user's own username to the node. If the active domain does not know the
     * group, or marks the user as not a member, a join notification is published; otherwise the
     * node's stored items are fetched in the background. Returns null when pubsub is not set up.
     */
    public Subscription subscribeToNode(String nodeId) throws SmackException.NotConnectedException,
            XMPPException.XMPPErrorException, SmackException.NoResponseException {
        if (pubSubManager == null) {
            return null;
        }

        String currentNode = xmppConfiguration.getAuthUsername();
        Group group = DomainManager.getActiveDomain().getGroupsMap().get(nodeId);
        Node node = pubSubManager.getNode(nodeId);
        Subscription subscription = node.subscribe(currentNode);

        if (group == null || group.isNotMember()) {
            notifyUserAdded(currentNode, node);
        } else {
            new RetrieveNodeItemsTask(group).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
        }

        return subscription;
    }

    /**
     * Static task that receives the manager as its single parameter and saves a group for each
     * node the user is subscribed to.
     */
    private static class UpdateSubscriptionsTask extends AsyncTask<RayXMPPManager, Void, Void> {
        private String nodeId;

        UpdateSubscriptionsTask(String nodeId) {
            this.nodeId = nodeId;
        }

        @Override
        protected Void doInBackground(RayXMPPManager... params) {
            try {
                List<Subscription> subscriptions = params[0].getSubscriptions();
                if (subscriptions == null) {
                    return null;
                }

                for (int i = 0; i < subscriptions.size(); ++i) {
                    Subscription sub = subscriptions.get(i);
                    // Only subscriptions in the subscribed state are saved, and when a node ID was
                    // given only that node; pending or other states are skipped.
                    if (sub.getState() == Subscription.State.subscribed) {
                        if (nodeId == null || nodeId == sub.getNode()) {

                            String nodeId = sub.getNode();
                            params[0].saveGroupWithNode(nodeId, true);
                        }
                    }

                }

            } catch (SmackException.NotConnectedException e) {
                e.printStackTrace();
            } catch (XMPPException.XMPPErrorException e) {
                e.printStackTrace();
            } catch (SmackException.NoResponseException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Lists the user's subscriptions across the whole pubsub service; null when pubsub is not set
     * up.
     */
    private List<Subscription> getSubscriptions() throws SmackException.NotConnectedException,
            XMPPException.XMPPErrorException, SmackException.NoResponseException {
        if (pubSubManager != null) {
            return pubSubManager.getSubscriptions();
        } else {
            return null;
        }
    }

    /**
     * Lists every subscriber of one node; null when pubsub is not set up.
     */
    private List<Subscription> getSubscriptionsForNode(String nodeId) throws SmackException.NotConnectedException,
            XMPPException.XMPPErrorException, SmackException.NoResponseException {
        if (pubSubManager != null) {
            Node node = pubSubManager.getNode(nodeId);
            return node.getSubscriptions();
        } else {
            return null;
        }
    }

    /**
     * Reads the node ID from the first extension of a configuration event, re-reads that node's
     * configuration and applies the new title and avatar to the first domain that holds the group,
     * keeping its known participant list.
     */
    private void updateNodeConfiguration(EventElement event) throws SmackException.NotConnectedException, SmackException.NoResponseException {
        ConfigurationEvent configurationEvent = (ConfigurationEvent) event.getExtensions().get(0);
        String nodeId = configurationEvent.getNode();

        for (Domain domain : DomainManager.getDomains().values()) {
            Group group = domain.getGroupsMap().get(nodeId);
            if (group != null) {
                try {
                    Group updatedGroup = newGroupFromNode(nodeId);
                    updatedGroup.setParticipants(group.getParticipants());
                    group.updateInfoWithGroup(updatedGroup);
                    // The DB row and a GROUP_PROFILE_PIC_UPLOAD_ENDED broadcast with the groupId
                    // extra let open screens refresh the title and picture.
                    DB.getInstance(context).updateGroup(updatedGroup.getNodeID(), updatedGroup.getImgAvatarLg(), updatedGroup.getTitle());
                    Intent intent = new Intent("mobi.ixtevan.android.mistatus.GROUP_PROFILE_PIC_UPLOAD_ENDED");
                    intent.putExtra("groupId", nodeId);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                } catch (XMPPException.XMPPErrorException | JSONException e) {
                    //do nothing
                }
                // Stops after the first domain holding this node, even when the refresh above
                // failed.
                break;
            }
        }
    }

    /**
     * Same as the three-argument form with notify true, so a successful add also publishes a join
     * notification.
     */
    private boolean addUserToNode(String user, Node node) throws SmackException.NotConnectedException,
            XMPPException.XMPPErrorException, SmackException.NoResponseException {
        return addUserToNode(user, node, true);
    }

    /**
     * Returns true only when the server reports the state subscribed; a pending or other state
     * returns false and publishes nothing.
     */
    private boolean addUserToNode(String user, Node node, boolean notify) throws SmackException.NotConnectedException,
            XMPPException.XMPPErrorException, SmackException.NoResponseException {
        Subscription subscription = node.subscribe(user);

        if (subscription.getState() == Subscription.State.subscribed) {
            Log.d("PUBSUB", String.format("Successfully added %s to node %s", user, node));
            if (notify) {
                notifyUserAdded(user, node);
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Publishes a self-closing notification element of type join with the added user, the acting
     * user and both nicknames as attributes; each member's processNotification turns it into a
     * system line. If the group's domain cannot be found, nickname_jid is empty.
     */
    private void notifyUserAdded(String user, Node node) throws SmackException.NotConnectedException {
        String admin = xmppConfiguration.getAuthUsername();

        Domain domain = null;
        try {
            domain = DomainManager.getDomainById(newGroupFromNode(node.getId()).getDomainID());
        } catch (XMPPException.XMPPErrorException e) {
            e.printStackTrace();
        } catch (SmackException.NoResponseException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        LeafNode leaf = (LeafNode) node;
        XmlStringBuilder message = new XmlStringBuilder();
        message.halfOpenElement("notification");
        message.attribute("type", "join");
        message.attribute("jid", user);
        message.attribute("by", admin);
        message.attribute("nickname_by", S.prefs.getUserProfile().getProfile().getFullname());
        ContactsStore contactsStore = new ContactsStore();
        if (domain != null) {
            message.attribute("nickname_jid", contactsStore.getContactNameByJID(user, admin,
                    S.prefs.getUserProfile().getProfile().getFullname()));
        } else {
            message.attribute("nickname_jid", "");
        }
        message.closeEmptyElement();
        // Wrapped as a payload named "message" in the pubsub:message namespace, so
        // processPubSubMessage and history replay can pick it out by element name.
        SimplePayload payload = new SimplePayload("message", "pubsub:message", message);
        leaf.publish(new PayloadItem(payload));

    }

    /**
     * Publishes an exit notification naming the leaving user and the given admin; receivers turn
     * it into a "left" system line.
     */
    private void notifyUserLeft(Node node, String newAdmin) throws SmackException.NotConnectedException {
        LeafNode leaf = (LeafNode) node;
        String admin = xmppConfiguration.getAuthUsername();
        XmlStringBuilder message = new XmlStringBuilder();
        message.halfOpenElement("notification");
        message.attribute("type", "exit");
        message.attribute("by", admin);
        message.attribute("admin_jid", newAdmin);
        message.attribute("nickname_by", S.prefs.getUserProfile().getProfile().getFullname());
        message.closeEmptyElement();
        SimplePayload payload = new SimplePayload("message", "pubsub:message", message);
        leaf.publish(new PayloadItem(payload));

    }

    /**
     * Publishes a kickout notification that also names the node; receivers turn it into a
     * "removed" system line and mark membership when it concerns them.
     */
    private void notifyUserRemoved(String user, Node node) throws SmackException.NotConnectedException {
        String admin = xmppConfiguration.getAuthUsername();

        Domain domain = null;
        try {
            domain = DomainManager.getDomainById(newGroupFromNode(node.getId()).getDomainID());
        } catch (XMPPException.XMPPErrorException e) {
            e.printStackTrace();
        } catch (SmackException.NoResponseException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        LeafNode leaf = (LeafNode) node;
        XmlStringBuilder message = new XmlStringBuilder();
        message.halfOpenElement("notification");
        message.attribute("type", "kickout");
        message.attribute("jid", user);
        message.attribute("node", node.getId());
        message.attribute("by", admin);
        message.attribute("nickname_by", S.prefs.getUserProfile().getProfile().getFullname());
        ContactsStore contactsStore = new ContactsStore();
        if (domain != null) {
            message.attribute("nickname_jid", contactsStore.getContactNameByJID(user, admin));
        } else {
            message.attribute("nickname_jid", "");
        }
        message.closeEmptyElement();
        SimplePayload payload = new SimplePayload("message", "pubsub:message", message);
        leaf.publish(new PayloadItem(payload));

    }

    /**
     * Fetches the node's subscribers and its configuration as a Group; if either is null, or
     * Domain.addOrUpdateGroup returns true, the group is returned without further work.
     */
    public Group saveGroupWithNode(String nodeId, boolean notify) throws SmackException.NotConnectedException,
            XMPPException.XMPPErrorException, SmackException.NoResponseException, JSONException {

        List<Subscription> subscriptions = getSubscriptionsForNode(nodeId);
        Group group = newGroupFromNode(nodeId);

        if (subscriptions == null || group == null || Domain.addOrUpdateGroup(group, subscriptions)) {
            return group;
        }

        // Only a group with no local chat yet gets a chat row and a background history fetch, plus
        // a "you joined the group" line when notify is set.
        if (!DB.getInstance(context).chatExists(group.getNodeID(), group.getDomainID())) {
            addChat(group);
            new RetrieveNodeItemsTask(group).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
            if (notify) {
                addChatMessage(group.getNodeID(), group.getDomainID(),
                        context.getString(R.string.you_joined_the_group));
            }
        }

        return group;
    }

    /**
     * Static task that rebuilds a stored group's participant list from the node's current
     * subscriptions and saves its domain; it does nothing when the domain holds no group for this
     * node.
     */
    private static class UpdateAffiliationsTask extends AsyncTask<RayXMPPManager, Void, Void> {
        private Group group;

        UpdateAffiliationsTask(Group group) {
            this.group = group;
        }

        @Override
        protected Void doInBackground(RayXMPPManager... params) {
            String nodeId = this.group.getNodeID();
            String domainId = this.group.getDomainID();
            Group domainGroup = DomainManager.getDomainById(domainId).getGroupsMap().get(nodeId);
            if (domainGroup != null) {
                try {
                    List<Subscription> subscriptions = params[0].getSubscriptionsForNode(nodeId);
                    if (subscriptions == null) {
                        return null;
                    }

                    ArrayList<String> participants = new ArrayList<>();
                    for (Subscription subscription : subscriptions) {
                        // Only JIDs in the subscribed state count as participants; pending
                        // subscribers are left out.
                        if (Subscription.State.subscribed.equals(subscription.getState())) {
                            participants.add(subscription.getJid());
                        }
                        domainGroup.setParticipants(participants);
                        DomainManager.updateDomain(DomainManager.getDomainById(domainId));
                    }
                } catch (SmackException.NotConnectedException e) {
                    e.printStackTrace();
                } catch (XMPPException.XMPPErrorException e) {
                    e.printStackTrace();
                } catch (SmackException.NoResponseException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
    }

    /**
     * Static task that replays a node's stored items into the local history with notifications
     * turned off.
     */
    private static class RetrieveNodeItemsTask extends AsyncTask<RayXMPPManager, Void, Void> {
        private Group group;

        RetrieveNodeItemsTask(Group group) {
            this.group = group;
        }

        @Override
        protected Void doInBackground(RayXMPPManager... params) {
            try {
                retrieveNodeItems(this.group, params[0]);
            } catch (SmackException.NotConnectedException e) {
                e.printStackTrace();
            } catch (XMPPException.XMPPErrorException e) {
                e.printStackTrace();
            } catch (SmackException.NoResponseException e) {
                e.printStackTrace();
            }
            return null;
        }

        private void retrieveNodeItems(Group group, RayXMPPManager manager) throws SmackException.NotConnectedException,
                XMPPException.XMPPErrorException, SmackException.NoResponseException {
            // Uses the manager's pubsub instance, so the task must run while pubsub is set up.
            Node node = manager.pubSubManager.getNode(group.getNodeID());
            List<Item> items = ((LeafNode) node).getItems();

            try {
                for (Item item : items) {
                    // The exact class is compared, so only plain PayloadItems pass, and
                    // notification payloads are skipped so membership events are not repeated from
                    // history.
                    if (item.getClass().equals(PayloadItem.class) && ((PayloadItem) item).getPayload().getElementName() != null
                            && !((PayloadItem) item).getPayload().getElementName().equals("notification")) {
                        manager.processPubSubMessage(((PayloadItem) item).getPayload(), false, group.getNodeID());
                    }
                }

            } catch (XmlPullParserException | IOException | SmackException e) {
                e.printStackTrace();
            } catch (ClassCastException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Reads the node's disco#info and takes its first extension as the configuration form; the
     * title comes from the first title value and the rest from the custom JSON field. Returns null
     * with no pubsub manager, an empty extension list or no custom field.
     */
    private Group newGroupFromNode(String nodeId) throws SmackException.NotConnectedException, XMPPException.XMPPErrorException,
            SmackException.NoResponseException, JSONException {
        if (pubSubManager != null) {
            Node node = pubSubManager.getNode(nodeId);
            DiscoverInfo info = node.discoverInfo();

            List<ExtensionElement> list = info.getExtensions();
            Group group;

            if (list.size() > 0) {
                DataForm dataForm = (DataForm) list.get(0);
                FormField field = dataForm.getField("pubsub#title");
                String title = field.getValues().get(0);

                field = dataForm.getField("ray#custom");
                if (field != null && field.getValues() != null) {
                    String values = field.getValues().get(0);
                    JSONObject customObj = new JSONObject(values);
                    group = new Group(nodeId, title, customObj);

                    return group;
                }
            }
        }

        return null;
    }

    public Group createGroup(String name, String avatarLg, String avatarSm,
                              String domain, ArrayList<String> participants) {
        // The node name is the user's profile ID and the current epoch milliseconds, so user 42 at
        // 1234567 ms gives "42_1234567".
        String nodeName = String.format("%s_%s", S.prefs.getUserProfile().getId(), "" + Calendar.getInstance().getTimeInMillis());
        ConfigureForm form = new ConfigureForm(DataForm.Type.submit);
        form.setTitle(name);
        form.setAccessModel(AccessModel.open);
        form.setNotifyRetract(true);
        form.setPersistentItems(false);
        form.setPublishModel(PublishModel.open);
        form.setNodeType(NodeType.leaf);

        // The custom field is declared as single-line text here and answered below with the
        // group's JSON, which newGroupFromNode parses back later.
        FormField formField = new FormField("ray#custom");
        formField.setType(FormField.Type.text_single);
        form.addField(formField);
        JSONObject customObj = new JSONObject();
        try {
            customObj.put("image_url", avatarLg);
            customObj.put("thumbnail_url", avatarSm);
            customObj.put("admin_jid", xmppConfiguration.getAuthUsername());
            customObj.put("domain_id", domain);
            customObj.put("feature_name", "");
            customObj.put("style_type_id", 7);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        form.setAnswer("ray#custom", customObj.toString());

        FormField newFormField = new FormField("tigase#allow_view_subscribers");
        newFormField.addValue("true");
        form.addField(newFormField);

        // Config and item notifications are switched on so members receive configuration events,
        // which handleReceivedGroupMessage uses to refresh titles and avatars.
        FormField formField2 = new FormField("pubsub#notify_config");
        formField2.setType(FormField.Type.bool);
        form.addField(formField2);
        form.setAnswer("pubsub#notify_config", true);

        formField2 = new FormField("pubsub#deliver_notifications");
        formField2.setType(FormField.Type.bool);
        form.addField(formField2);
        form.setAnswer("pubsub#deliver_notifications", true);

        // This later call replaces the earlier open publish model, so the node is created allowing
        // publishes from subscribers.
        form.setPublishModel(PublishModel.subscribers);

        try {

            // A ClassCastException from createNode does not stop the flow; the node is then looked
            // up by name as if creation had completed.
            try {
                pubSubManager.createNode(nodeName, form);
            } catch (ClassCastException ex) {

            }

            Node node = pubSubManager.getNode(nodeName);
            // Each invited participant is subscribed and a join notification is published for
            // each; participants must not be null.
            for(String participant : participants) {
                addUserToNode(participant, node, true);
            }
            // notify is false so the creator gets the "you created the group" line below instead
            // of "you joined".
            Group group = saveGroupWithNode(nodeName, false);
            if (group == null) {
                return null;
            }
            addChatMessage(group.getNodeID(), group.getDomainID(),
                    context.getString(R.string.you_created_the_group));
            sendNewMessageBroadcast(group.getNodeID());

            return group;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;

    }

    /**
     * Shows the loader on the UI thread, subscribes the participant in the background and hides
     * the loader afterwards; any error is swallowed and the completion handler runs in every case.
     */
    public void addUserToGroup(final RayBaseActivity activity, final String participant, final Group group, Runnable comletionHandler) {

        new AsyncTask() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                activity.showLoader();
            }

            @Override
            protected Object doInBackground(Object[] params) {
                try {
                    Node node = pubSubManager.getNode(group.getNodeID());
                    if (addUserToNode(participant, node)) {
                        ArrayList<String> participants = group.getParticipants();
                        // The group's own participant list is extended and the domain is saved
                        // only when the add succeeded.
                        if (participants.add(participant)) {
                            Domain.addOrUpdateGroup2(group, participants);
                        }
                    }
                } catch (Exception e) {

                }

                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                activity.hideLoader();
                if (comletionHandler != null) {
                    comletionHandler.run();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

	}

	/**
	 * The kickout notice is published before unsubscribing, so it goes out while the removed user
	 * is still a subscriber; the local list is saved only if the user was in it.
	 */
	public void removeUserFromGroup(final GroupProfileActivity activity,
			final String participant, final Group group, Runnable comletionHandler) {

        new AsyncTask() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                activity.showLoader();
            }

            @Override
            protected Object doInBackground(Object[] params) {
                try {
                    Node node = pubSubManager.getNode(group.getNodeID());
                    notifyUserRemoved(participant, node);
                    node.unsubscribe(participant);
                    Log.d("PUBSUB", String.format("Successfully removed %s from node %s",
                            participant, node));
                    ArrayList<String> participants = group.getParticipants();
                    if (participants.remove(participant)) {
                        Domain.addOrUpdateGroup2(group, participants);
                    }

                } catch (Exception e) {

                }

                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                activity.hideLoader();
                if (comletionHandler != null) {
                    comletionHandler.run();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * activity may be null, in which case no loader is shown or hidden, which lets exitGroup call
     * this from a background thread.
     */
    public void editGroup(final RayBaseActivity activity, final Group group,
                           final String title, final String avatarSm, final String avatarLg,
                          final Runnable comletionHandler) {

        new AsyncTask() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (activity != null) {
                    activity.showLoader();
                }
            }

            @Override
            protected Object doInBackground(Object[] params) {
                try {
                    Node node = pubSubManager.getNode(group.getNodeID());
                    ConfigureForm form = new ConfigureForm(DataForm.Type.submit);
                    // A null title leaves the form's title unset, and null avatar URLs fall back
                    // to the group's current ones.
                    if (title != null) {
                        form.setTitle(title);
                    }

					FormField field = new FormField("ray#custom");
					field.setType(FormField.Type.text_single);
					form.addField(field);

					JSONObject customObj = new JSONObject();
					try {
                        customObj.put("image_url", avatarLg != null ? avatarLg : group.getImgAvatarLg());
                        customObj.put("thumbnail_url", avatarSm != null ? avatarSm : group.getImgAvatarSm());
                        customObj.put("admin_jid", group.getAdminJID());
                        customObj.put("domain_id", group.getDomainID());
                        customObj.put("feature_name", group.getFeatureName());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    form.setAnswer("ray#custom", customObj.toString());
                    // The new form goes to the server first; the domain and DB are updated only
                    // after it was accepted without an exception.
                    node.sendConfigurationForm(form);

                    Domain.addOrUpdateGroup(new Group(group.getNodeID(), title, customObj));
                    DB.getInstance(context).updateGroup(group.getNodeID(), avatarLg, title);

                } catch (Exception e) {

                }

                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                if (activity != null) {
                    activity.hideLoader();
                }

                if (comletionHandler != null) {
                    comletionHandler.run();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

	}

	/**
	 * If the leaving user is admin and others remain, ownership passes to the first listed
	 * participant other than the admin before leaving; for example, with [me, bob, carol] and me
	 * as admin, bob becomes owner.
	 */
	public void exitGroup(final RayBaseActivity activity, final Group group,
                          Runnable comletionHandler) {
        new AsyncTask() {
            String newAdmin;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                activity.showLoader();
            }

            @Override
            protected Object doInBackground(Object[] params) {
                try {
                    String currentNode = S.prefs.getUserID(context);
                    boolean userIsAdmin = group.getAdminJID().equals(
                            currentNode);
                    Node node = pubSubManager.getNode(group.getNodeID());

                    ArrayList<String> participants = group.getParticipants();
                    if (userIsAdmin && participants.size() > 1) {
                        for (int i = 0; i < participants.size(); ++i) {
                            if (!participants.get(i).equals(group.getAdminJID())) {
                                newAdmin = participants.get(i);
                                // The new owner is granted first and the old admin's affiliation
                                // is cleared second, so the node always keeps an owner between the
                                // two requests.
                                changeGroupAffiliations(node.getId(),
                                        Affiliation.Type.owner, newAdmin);
                                changeGroupAffiliations(node.getId(),
                                        Affiliation.Type.none, currentNode);
                                group.setAdminJID(newAdmin);
                                break;
                            }
                        }
                    }

                    newAdmin = currentNode;
                    notifyUserLeft(node, newAdmin);
                    // The user is unsubscribed under the configured username and marked not a
                    // member, and editGroup then re-sends the configuration carrying the updated
                    // admin.
                    node.unsubscribe(xmppConfiguration.getAuthUsername());
                    group.setNotMember(true);

                    Domain.addOrUpdateGroup(group);
                    editGroup(null, group, group.getTitle(), group.getImgAvatarSm(),
                            group.getImgAvatarLg(), null);

                } catch (Exception e) {

                }

                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                activity.hideLoader();
                if (comletionHandler != null) {
                    comletionHandler.run();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Sends one owner-namespace pubsub IQ of type set, addressed to "pubsub." plus the service
     * name, for example "pubsub.host"; it blocks until the reply arrives, so it must run off the
     * UI thread, and failures are only printed.
     */
    public void changeGroupAffiliations(String nodeId, Affiliation.Type affiliation, String userJid) {
        RayAffiliation affiliationElement = new RayAffiliation(nodeId, affiliation, userJid);
        List<RayAffiliation> affiliationElements = new ArrayList<>();
        affiliationElements.add(affiliationElement);
        RayAffiliationsExtension extension = new RayAffiliationsExtension(affiliationElements, nodeId);
        PubSub pubsub;
        pubsub = PubSub.createPubsubPacket("pubsub." + xmppConfiguration.getServiceName(), IQ.Type.set, extension, PubSubNamespace.OWNER);
        try {
            getConnection().createPacketCollectorAndSend(pubsub).nextResultOrThrow();
        } catch (SmackException.NoResponseException e) {
            e.printStackTrace();
        } catch (XMPPException.XMPPErrorException e) {
            e.printStackTrace();
        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when no chat existed for the node and its configuration was read, whatever the
     * affiliation; false when a chat already existed or an XMPP or JSON error occurred.
     * processPubSubMessage uses true to add its joined line.
     */
    private boolean addGroupToDB(String nodeID, String domainID) throws SmackException.NotConnectedException, SmackException.NoResponseException {
        if (!DB.getInstance(context).chatExists(nodeID, domainID)) {
            LogDisplayer.getInstance().displayLogMessage(TAG, "addGroupToDB, node ID: " + nodeID);
            try {
                Group group = newGroupFromNode(nodeID);
                String affiliation = "";

                // Uses a separate pubsub manager on the connection held by RayChatHandler to read
                // the node's affiliations.
                PubSubManager mPubSubManager = new PubSubManager(RayChatHandler.getInstance().getConnection(), xmppConfiguration.getPubSubServerURL());
                Node mLeafNode = mPubSubManager.getNode(group.getNodeID());
                List<Affiliation> AffiliationsList = mLeafNode.getAffiliations();

                for (int i = 0; i < AffiliationsList.size(); i++) {
                    if (AffiliationsList.get(i).getNodeId().equals(group.getNodeID())) {
                        affiliation = AffiliationsList.get(i).getType().toString();
                        break;
                    }
                }
                // Only a member or owner affiliation, compared case-insensitively, adds the chat
                // and stores the group; any other value adds nothing.
                if (affiliation.equalsIgnoreCase(Affiliation.Type.member.toString()) ||
                        affiliation.equalsIgnoreCase(Affiliation.Type.owner.toString())) {
                    addChat(group);

                    Domain.addOrUpdateGroup(group);
                }

                return true;
            } catch (XMPPException.XMPPErrorException | JSONException e) {
                e.printStackTrace();
                return false;
            }
        }

        return false;
    }

    /**
     * Sends a profile-update extension as a direct message to every roster entry, using the active
     * domain when none is given.
     */
    public void updateProfileMessage(String jid, String nickname, String fname, String lname, String avatarurl, String domain) {
        LogDisplayer.getInstance().displayLogMessage(TAG, "updateProfileMessage");
        if (domain == null) {
            domain = DomainManager.getActiveDomainId();
        }

        // not connected yet: no roster to tell
        if (roster == null && getConnection() != null) {
            roster = Roster.getInstanceFor(getConnection());
        }
        // With no roster the list is empty and nothing is sent.
        Collection<RosterEntry> entries = roster == null ? new ArrayList<RosterEntry>() : roster.getEntries();
        for (RosterEntry entry : entries) {
            initChats();
            Message message = new Message();
            message.setTo(entry.getUser());

            DefaultExtensionElement ext = new DefaultExtensionElement("update-profile", "customnamespace");
            ext.setValue("nickname", nickname);
            ext.setValue("fname", fname);
            ext.setValue("lname", lname);
            ext.setValue("avatarurl", avatarurl);
            ext.setValue("domain", domain);

            FooMessage friendlyMessage = new FooMessage(message);
            friendlyMessage.setFrom(getBareJId(jid));
            String participant = getBareJId(entry.getUser());
            friendlyMessage.setTo(participant);
            friendlyMessage.setDomainId(domain);
            message.addExtension(ext);

            // When not connected, the break ends the whole loop, so no entry is sent and no
            // broadcast is made.
            if (xmppConnection == null || currentStatus != XMPPStatus.CONNECTION_ESTABLISHED) {
                friendlyMessage.setMessagestatus(11);
                break;
            }
            try {
                xmppConnection.sendStanza(message);
                friendlyMessage.setMessagestatus(1);
            } catch (Exception e) {
                friendlyMessage.setMessagestatus(11);
            }

            sendNewMessageBroadcast(participant);
        }
    }

    /**
     * Publishes the whole message stanza's text as a payload named "message" to the node named by
     * to; members receive it as a pubsub event and processPubSubMessage parses it back. Any
     * failure returns false.
     */
    private boolean sendGroupMessage(String to, Message message) {
        LogDisplayer.getInstance().displayLogMessage(TAG, "sendGroupMessage, participant: " + to + " message: " + message.getBody());
        try {
            LeafNode nodeGroup = (LeafNode) pubSubManager.getNode(to);
            SimplePayload payload = new SimplePayload("message", "pubsub:message", message.toString());
            PayloadItem item = new PayloadItem(payload);
            nodeGroup.send(item);
            return true;
        } catch (Exception e) {
        }

        return false;
    }

    /**
     * getChat creates and tracks a chat when none exists; any exception, such as a closed
     * connection, returns false.
     */
    private boolean sendOneToOneMessage(String to, Message message) {
        LogDisplayer.getInstance().displayLogMessage(TAG, "sendOneToOneMessage, participant: " + to + " message: " + message.getBody());
        try {
            Chat chat = getChat(to);
            chat.sendMessage(message);
            return true;
        } catch (Exception e) {
            return false;
        }
    }



    /**
     * Sends a text or custom message to a contact or a group node and reports progress through the
     * callbacks; a null participant or messageID returns false before anything is built.
     */
    public boolean sendNewXmppMessage(String participant, String message,
                                      String messageID, int contentType, int messageType,
                                      String extraMsg1, String extraMsg2,
                                      String domainId, String nickname, String avatarUrl) {
        LogDisplayer.getInstance().displayLogMessage(TAG, "send message, participant: " + participant + " message: " + message);

        if (participant == null || messageID == null) {
            return false;
        }

        participant = getBareJId(participant);

        // The participant counts as a group only when the given domain holds a group with that ID;
        // otherwise it is sent as a one-to-one chat.
        Group group = getDomainGroup(domainId, participant);
        boolean isGroupMessage = group != null;
        String stanzaID = UUID.randomUUID().toString();

        Message newMessage = new Message();
        newMessage.setStanzaId(stanzaID);
        newMessage.setBody(message);
        // Group messages are addressed to the pubsub service path, for example
        // "pubsub.host/node1"; direct ones go to the bare JID.
        newMessage.setTo(generateStanzaReceiver(participant, isGroupMessage));

        DefaultExtensionElement customExtension = generateNewMessageExtensionElement(contentType, messageType,
                extraMsg1, extraMsg2, domainId, nickname, avatarUrl, isGroupMessage, group, stanzaID);

        newMessage.addExtension(customExtension);

        // The local ID is mapped to the new stanza ID before the status check, so the caller can
        // track the message even when it is never sent.
        broadcastMessageServerIdCreated(messageID, stanzaID);

        if (currentStatus != XMPPStatus.CONNECTION_ESTABLISHED) {
            return false;
        }

        if (!isGroupMessage) {
            createRosterEntry(participant);
        }

        // The receipt request must be added before sending, because the stanza is serialized at
        // send time.
        trackMessageDelivery(newMessage);
        boolean result = isGroupMessage ? sendGroupMessage(participant, newMessage) : sendOneToOneMessage(participant, newMessage);

        LogDisplayer.getInstance().displayLogMessage(TAG,
                "send message, participant: " + participant + ", message: " + message + ", sending result: " + result + ", is Group message? " + isGroupMessage);

        // Group sends are reported as succeeded at once with status 1; one-to-one sends are only
        // reported as sending, and their success arrives later through the server ack in
        // MessageStatusHandler.
        if (result) {
            if (isGroupMessage) {
                broadcastMessageSendSuccess(participant, stanzaID, 1);
            } else {
                broadcastMessageSending(stanzaID);
            }

            return true;
        } else if (isGroupMessage) {
            // A failed group send drops the node's chat entry; a failed direct send keeps its
            // chat.
            removeChat(participant);
        }

        return false;
    }

	// ------------------------------------
	// ---------- MESSAGE LISTENING -------
	// ------------------------------------

	private void initMessageListener() {
		if (messageListener != null) {
			xmppConnection.removeAsyncStanzaListener(messageListener);
		} else {
			messageListener = new StanzaListener() {
				@Override
				public void processPacket(Stanza packet) {
					MessageHandlerFactory factory = new MessageHandlerFactory();
					IMessageHandler handler = factory.getMessageHandler(packet);
					if (handler != null) {
						handler.handleMessage(packet, context);
					}
				}
			};
		}

		xmppConnection.addAsyncStanzaListener(messageListener, null);
	}

	/**
	 * Keeps the listener object so initMessageListener can re-add it on the next connect.
	 */
	private void unregisterMessageListener() {
		LogDisplayer.getInstance().displayLogMessage(TAG, "unregisterMessageListener");
        if (xmppConnection != null && messageListener != null) {
            xmppConnection.removeAsyncStanzaListener(messageListener);
        }
	}

    /**
     * Delivers the message to the callback only; storage is left to the receiver.
     */
    private void handleReceivedSingleMessage(String participant, Message message) {
        broadcastMessageReceived(participant, new FooMessage(message));
    }

    private boolean isTextMessage(FooMessage message) {
        return message.getMessagetype() == 0;
    }

	/**
	 * Any chat state other than active consumes the message; only "composing" reports typing as
	 * true, while paused, inactive or gone report false.
	 */
	private boolean handleChatStateMessage(Message message, String participant) {
		LogDisplayer.getInstance().displayLogMessage(TAG, "handleChatStateMessage, participant: " + participant);
        ExtensionElement chatState = message.getExtension("http://jabber.org/protocol/chatstates");

        if (chatState == null || chatState.getElementName().equals("active")) {
            return false;
		}

		broadcastChatStateChanged(participant, chatState.getElementName().equals("composing"));

		return true;
	}

    /**
     * The node ID is passed as null here, so processNotification must take the node from the
     * element's node attribute.
     */
    private boolean handleReceivedNotificationMessage(Message message) {
        LogDisplayer.getInstance().displayLogMessage(TAG, "handleReceivedNotificationMessage");
        ExtensionElement notification = message.getExtension("notification", "pubsub:message");
        if (notification != null) {
            try {
                processNotification(notification, null);
            } catch (XmlPullParserException | IOException e) {
                LogDisplayer.getInstance().displayLogMessage(TAG, "processNotification caught exception");
            }
            return true;
        }

        return false;
    }

	/**
	 * Claims every message sent from the pubsub service JID and returns true even when processing
	 * fails, so such messages never reach the plain-message path.
	 */
	private boolean handleReceivedGroupMessage(Message message, String participant) {
        LogDisplayer.getInstance().displayLogMessage(TAG, "handleReceivedGroupMessage, participant: " + participant);
		if (participant.equals(xmppConfiguration.getPubSubServerURL())) {
			try {
				ExtensionElement element = message.getExtension("event", "http://jabber.org/protocol/pubsub#event");
				if (element instanceof EventElement) {
					EventElement event = (EventElement) element;
					if (event.getEventType().equals(EventElementType.configuration)) {
						updateNodeConfiguration(event);
					}
				}
				// Takes the first item's payload of the first event; for a configuration event the
				// cast to ItemsExtension throws ClassCastException, which is caught, so only the
				// configuration update runs.
				processPubSubMessage(((PayloadItem<ExtensionElement>) ((ItemsExtension) ((EventElement) message.getExtensions().get(0)).getEvent()).getItems().get(0)).getPayload(),
						((EventElement) message.getExtensions().get(0)).getEvent().getNode());

			} catch (XmlPullParserException | IOException | SmackException | ClassCastException e) {
                LogDisplayer.getInstance().displayLogMessage(TAG, "handleReceivedGroupMessage caught exception");
			}

			return true;

		}

        return false;
	}

	/**
	 * Finds the group for the node in any domain, or fetches and saves it without a joined line;
	 * with no group found it returns without parsing. Otherwise it refreshes participants in the
	 * background and turns the first element of the payload into a system line.
	 */
	private void processNotification(ExtensionElement packet, String nodeID)
			throws XmlPullParserException, IOException {
		LogDisplayer.getInstance().displayLogMessage(TAG, "processNotification");
		Group group = null;
		for (Domain domain : DomainManager.getDomains().values()) {
			if (domain.getGroupsMap().containsKey(nodeID)) {
				group = domain.getGroupsMap().get(nodeID);
				break;
			}
		}

		if (group == null) {
			try {
				group = saveGroupWithNode(nodeID, false);
			} catch (SmackException.NotConnectedException e) {
				e.printStackTrace();
			} catch (XMPPException.XMPPErrorException e) {
				e.printStackTrace();
			} catch (SmackException.NoResponseException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		if (group == null) {
			return;
		}

		new UpdateAffiliationsTask(group).executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR, this);

		// The packet must be a SimplePayload; its XML string starts with the notification element
		// itself.
		String xml = ((SimplePayload) packet).toXML().toString();

		/** The Entity Notifying. */
		String from = null;

		String presenceStatus = null;

		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser mParser = factory.newPullParser();

		mParser.setInput(new StringReader(xml));
		int eventType;
		eventType = mParser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				String attr = mParser.getAttributeValue(null, "type");
				String attr_jid = mParser.getAttributeValue(null, "jid");
				String attr_by = mParser.getAttributeValue(null, "by");
				String attr_node = mParser.getAttributeValue(null, "node");
				String attr_nickname_by = mParser.getAttributeValue(null,
						"nickname_by");
				String attr_nickname_to = mParser.getAttributeValue(null,
						"nickname_jid");
				String attr_value = mParser.getAttributeValue(null, "value");

				// A node attribute on the element overrides the passed node ID, for example node
				// "n1" wins over null.
				nodeID = attr_node != null ? attr_node : nodeID;
				if (nodeID == null) {
					throw new IllegalStateException(
							"Error parsing Notification: Unknown Node ID");
				}

				ContactsStore contactsDB = new ContactsStore();
				Domain domain = DomainManager.getDomainById(group.getDomainID());
				String currentUser = xmppConfiguration.getAuthUsername();
				String message = null;
				// Every notification must carry a type attribute, since its value is compared
				// without a null check; unknown types leave the message null.
				if (attr.equals("join")) {
					if (attr_jid != null && attr_by != null) {
						message = String
								.format("%s added %s",
										contactsDB.getContactNameByJID(
												attr_by, currentUser) != null ? contactsDB
												.getContactNameByJID(
														attr_by, currentUser)
												: attr_nickname_by,
										contactsDB.getContactNameByJID(attr_jid,
												currentUser) != null ? contactsDB
												.getContactNameByJID(
														attr_jid, currentUser)
												: attr_nickname_to);
						// When the actor and target are the same user, for example both "u1", the
						// "added" line is replaced by "Name joined".
						if (attr_jid.equals(attr_by)) {
							message = String.format(
									"%s joined",
									contactsDB.getContactNameByJID(
											attr_jid, currentUser) != null ? contactsDB
											.getContactNameByJID(attr_jid,
													currentUser)
											: attr_nickname_to);
						}
					}
				} else if (attr.equals("kickout")) {
					if (attr_jid != null && attr_by != null) {
						message = String
								.format("%s removed %s",
										contactsDB.getContactNameByJID(
												attr_by, currentUser) != null ? contactsDB
												.getContactNameByJID(
														attr_by, currentUser)
												: attr_nickname_by,
										contactsDB.getContactNameByJID(attr_jid,
												currentUser) != null ? contactsDB
												.getContactNameByJID(
														attr_jid, currentUser)
												: attr_nickname_to);
					}
				} else if (attr.equals("exit")) {
					// Somebody left the group
					if (attr_by != null) {
						message = String
								.format("%s left",
										contactsDB.getContactNameByJID(
												attr_by, currentUser) != null ? contactsDB
												.getContactNameByJID(
														attr_by, currentUser)
												: attr_nickname_by);
					}
				} else if (attr.equals("presence")) {
					if (attr_by != null && attr_value != null) {
						from = attr_by;
						// Only checkin and checkout flag the user; any other value leaves
						// presenceStatus null, so no line or check_in broadcast is made.
						if (attr_value.equals("checkin")) {
							group.addFlagToUser(from, "Checked In");
							presenceStatus = "checked in";
						} else if (attr_value.equals("checkout")) {
							group.addFlagToUser(from, null);
							presenceStatus = "checked out";
						}

						if (presenceStatus != null) {
							// The flagged group is put back into its domain's map before the
							// check_in broadcast, so receivers read the new flag.
							domain.getGroupsMap().put(group.getNodeID(), group);

							message = String
									.format("%s %s",
											contactsDB.getContactNameByJID(
													from, currentUser) != null ? contactsDB
													.getContactNameByJID(from,
															currentUser)
													: attr_nickname_by,
											presenceStatus);

							Intent intent = new Intent("check_in");
							intent.putExtra("action", presenceStatus);
							intent.putExtra("jid", from);
							intent.putExtra("node_id", group.getNodeID());

							LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
						}
					}
				}

				if (message != null) {
					addChatMessage(nodeID, group.getDomainID(), message);
					// The line is matched lowercased, so the current user's membership flag
					// follows "removed you" and "added you" lines whatever their letter case.
					if (message.toLowerCase().contains("removed you")) {
						group.setNotMember(true);
						Domain.addOrUpdateGroup(group);
					} else if (message.toLowerCase().contains("added you")) {
						group.setNotMember(false);
						Domain.addOrUpdateGroup(group);
					}
				}
				// Returns after the first start tag, so only the outer notification element is
				// read and nested elements are never parsed.
				return;
			}

			eventType = mParser.next();
		}
	}

    /**
     * Stores a local system line with a random stanza ID, type 8, status 9 and sender "System"; it
     * is never sent to the server, only saved and broadcast with its text.
     */
    private void addChatMessage(String nodeID, String domainID, String message) {
        LogDisplayer.getInstance().displayLogMessage(TAG, "ray xmpp manager addChatMessage");

        FooMessage ghostMessage = new FooMessage();
        ghostMessage.setStanzaId(UUID.randomUUID().toString());
        ghostMessage.setDomainId(domainID);
        ghostMessage.setMessagetype(8);
        ghostMessage.setBody(message);
        ghostMessage.setFrom("System");
        ghostMessage.setMessagestatus(9);
        RayChatHandler.getInstance().storeMessage(nodeID, ghostMessage);
        sendNewMessageBroadcast(nodeID, message);
    }

	// -------------------------------------------------
	// ---------- Message delivery tracking -------------
	// -------------------------------------------------

	private ReceiptReceivedListener mReceiptListener = new ReceiptReceivedListener() {

		@Override
		public void onReceiptReceived(Stanza arg0,
				String receivedMessageServerID) {
            LogDisplayer.getInstance().displayLogMessage(TAG, "ReceiptReceivedListener.onReceiptReceived");
            if (arg0 == null || receivedMessageServerID == null) {
				LogDisplayer.getInstance().displayLogMessage(TAG, "packet or receipt id is null");
				return;
			}

			String participant = getBareJId(arg0.getFrom());
			Message.Type messageType = ((Message) arg0).getType();
            LogDisplayer.getInstance().displayLogMessage(TAG, "message_server_id=" + receivedMessageServerID +
                    ", participant=" + participant + ", message_type=" + messageType);

			boolean delivered = messageType != Message.Type.error;
			broadcastMessageDeliveryStatus(participant, receivedMessageServerID, delivered);
		}
	};

	/**
	 * Auto receipts answer incoming receipt requests; remove-then-add keeps one listener instance
	 * per connection across reconnects.
	 */
	private void initializeDeliveryManager() {
		LogDisplayer.getInstance().displayLogMessage(TAG, "initializeDeliveryManager");
		DeliveryReceiptManager.getInstanceFor(xmppConnection).enableAutoReceipts();
		DeliveryReceiptManager.getInstanceFor(xmppConnection).removeReceiptReceivedListener(mReceiptListener);
		DeliveryReceiptManager.getInstanceFor(xmppConnection).addReceiptReceivedListener(mReceiptListener);
	}

	private void unregisterDeliveryManager() {
		LogDisplayer.getInstance().displayLogMessage(TAG, "unregisterDeliveryManager");
        if (xmppConnection == null) {
            return;
        }

        DeliveryReceiptManager.getInstanceFor(xmppConnection).removeReceiptReceivedListener(mReceiptListener);
    }

	/**
	 * Adds the receipt request to the stanza so the recipient's client returns a receipt that
	 * mReceiptListener reports.
	 */
	private void trackMessageDelivery(Message newMessage) {
		LogDisplayer.getInstance().displayLogMessage(TAG, "trackMessageDelivery, stanzaId=" + newMessage.getStanzaId());
		DeliveryReceiptManager.addDeliveryReceiptRequest(newMessage);
	}

	/**
	 * Works only when a chat for the participant is tracked; it sends an ack notification carrying
	 * the message ID, which the other side's checkForReadReceipt turns into a read status. Returns
	 * false when no chat exists or sending fails.
	 */
	public boolean sendMessageReadAcknowledgement(String participant, String messageServerID) throws SmackException.NotConnectedException {
        LogDisplayer.getInstance().displayLogMessage(TAG,
                "sendMessageReadAcknowledgement, participant: " + participant != null ? participant : "null participant, message ID " + messageServerID != null ? messageServerID : "null messageID");

        if (mChats != null && mChats.get(participant) != null) {
			DefaultExtensionElement ext = new DefaultExtensionElement("notification",
					"ray:notification");
			ext.setValue("type", "ack");
			ext.setValue("message_id", messageServerID);
			Message ackMessage = new Message();
			ackMessage.addExtension(ext);
			ackMessage.setTo(participant);
			DeliveryReceiptManager.addDeliveryReceiptRequest(ackMessage);
			try {
				mChats.get(participant).sendMessage(ackMessage);
				return true;
			} catch (Exception e) {
                LogDisplayer.getInstance().displayLogMessage(TAG, "sendMessageReadAcknowledgement exception caught");
            }
		}

        LogDisplayer.getInstance().displayLogMessage(TAG, "sendMessageReadAcknowledgement fail");
        return false;
	}

	/**
	 * Any notification in the ack namespace consumes the message, even when its type is not ack,
	 * so it never reaches the plain-message path.
	 */
	private boolean checkForReadReceipt(Message message, final String participant) {
        LogDisplayer.getInstance().displayLogMessage(TAG, "checkForReadReceipt, participant = " + participant);
		DefaultExtensionElement notification = (DefaultExtensionElement) message.getExtension("notification",
				"ray:notification");

		if (notification != null) {
            processReadReceipt(notification, participant);
			return true;
		}

        return false;
	}

	/**
	 * Only type ack raises a read-status callback; other types are consumed silently.
	 */
	private void processReadReceipt(DefaultExtensionElement notification, String participant) {
        LogDisplayer.getInstance().displayLogMessage(TAG, "processReadReceipt, participant = " + participant);
		String type = notification.getValue("type");
		String messageServerID = notification.getValue("message_id");

		if ("ack".equals(type)) {
            LogDisplayer.getInstance().displayLogMessage(TAG, "processReadReceipt, type = ACK");
            broadcastMessageReadStatus(participant, messageServerID);
		}
	}

	// -------------------------------------------
	// ---------- Notification Management --------
	// -------------------------------------------

	private void addNewNotification(FooMessage xmppMessage) {
        LogDisplayer.getInstance().displayLogMessage(ACRA.LOG_TAG, "addNewNotification");

        RayChatMessage message = new RayChatMessage(xmppMessage);
        RayNotificationHandler.getInstance().onIncomingMessageReceived(message);
	}

	// -------------------------------------------------
	// ---------- General Helper Functions -------------
	// -------------------------------------------------

    private String getBareJId(String participant) {
        if (participant.contains("/")) {
            String[] split = participant.split("/");
            participant = split[0];
        }

        return participant;
    }

    /**
     * Null when domainId matches no domain; otherwise whatever that domain's getGroup returns for
     * the ID.
     */
    private Group getDomainGroup(String domainId, String nodeId) {
        Domain domain = DomainManager.getDomainById(domainId);
        return domain != null ? domain.getGroup(nodeId) : null;
    }

    /**
     * Compares with the user ID saved in preferences, which is the user's own JID, so the user's
     * own messages can be told apart.
     */
    private boolean compareToSessionUser(String participant) {
        return participant.equals(S.prefs.getUserID(context));
    }

    private String generateStanzaReceiver(String participant, boolean isGroupMessage) {
        return isGroupMessage ? String.format("%s/%s", xmppConfiguration.getPubSubServerURL(),
                participant) : participant;
    }

    /**
     * Puts the send time in epoch milliseconds and the sender's display data into the custom
     * extension, with null extras written as empty strings.
     */
    private DefaultExtensionElement generateNewMessageExtensionElement(int contentType, int messageType, String extraMsg1,
                                                                       String extraMsg2, String domainId, String nickname,
                                                                       String avatarUrl, boolean isGroupMessage,
                                                                       Group group, String stanzaID) {
        LogDisplayer.getInstance().displayLogMessage(TAG, "generateNewMessageExtensionElement");
        DefaultExtensionElement customExtension = new DefaultExtensionElement(
                "customparameters", "customnamespace");
        customExtension.setValue("timestamp",
                "" + Calendar.getInstance().getTimeInMillis());
        customExtension.setValue("nickname", nickname);
        customExtension.setValue("avatarurl", avatarUrl);
        customExtension.setValue("messagetype", "" + messageType);
        customExtension.setValue("contenttype", "" + contentType);
        customExtension.setValue("extra1", extraMsg1 == null ? "" : extraMsg1);
        customExtension.setValue("extra2", extraMsg2 == null ? "" : extraMsg2);
        customExtension.setValue("domain", domainId);

        // For groups the avatar set above is replaced with the group's small avatar, and the node
        // title and sender username are added.
        if (isGroupMessage) {
            customExtension.setValue("nodename", group.getTitle());
            customExtension.setValue("avatarurl", group.getImgAvatarSm());
            customExtension.setValue("sender", xmppConfiguration.getAuthUsername());
        }
        // Any language setting other than "English" is sent as "ar".
        customExtension.setValue("language", S.prefs.getLanguage(context).equals("English") ? "en" : "ar");
        // Carries the stanza ID so the receiver sees the same ID that receipts and acks refer to.
        customExtension.setValue("messageid", stanzaID);

        return customExtension;
    }

    // -------------------------------------------
    // ---------- CALLBACKS / LISTENERS ----------
    // -------------------------------------------

    public void registerCallbackListener(OnXMPPManagerListener callbackListener) {
        LogDisplayer.getInstance().displayLogMessage(TAG, "registerCallbackListener");
        this.callbackListener = callbackListener;
    }

    public void unregisterCallbackListener() {
        LogDisplayer.getInstance().displayLogMessage(TAG, "unregisterCallbackListener");
        this.callbackListener = null;
    }

    /**
     * Callbacks run on whichever thread changed the status, often a Smack connection thread, so
     * listeners must move UI work to the main thread themselves.
     */
    private void broadcastCurrentStatus() {
        LogDisplayer.getInstance().displayLogMessage(TAG, "broadcastCurrentStatus " + currentStatus.name());
        if (callbackListener != null) {
            callbackListener.onConnectionStatusUpdated(currentStatus);
        }
    }

    private void broadcastMessageServerIdCreated(String messageID, String stanzaID) {
        LogDisplayer.getInstance().displayLogMessage(TAG,
                "broadcastMessageServerIdCreated messageID: " + messageID + " stanzaID: " + stanzaID);
        if (callbackListener != null) {
            callbackListener.onMessageServerIdCreated(messageID, stanzaID);
        }
    }

    /**
     * Group sends report status 1 and server acks report status 0.
     */
    private void broadcastMessageSendSuccess(String participant, String messageServerID, int messageStatus) {
        LogDisplayer.getInstance().displayLogMessage(TAG,
                "broadcastMessageSendSuccess, participant=" + participant + ", messageServerId=" + messageServerID);
        if (callbackListener != null) {
            callbackListener.onMessageSentSuccess(participant, messageServerID, messageStatus);
        }
    }

    /**
     * Marks a one-to-one message as handed to the connection; success follows when the server ack
     * arrives.
     */
    private void broadcastMessageSending(String messageServerID) {
        LogDisplayer.getInstance().displayLogMessage(TAG, "broadcastMessageSending, messageServerId=" + messageServerID);
        if (callbackListener != null) {
            callbackListener.onMessageSending(messageServerID);
        }
    }

    private void broadcastMessageDeliveryStatus(String participant, String messageServerID, boolean delivered) {
        LogDisplayer.getInstance().displayLogMessage(TAG,
                "broadcastMessageDeliveryStatus, messageServerId=" + messageServerID + ", delivered=" + delivered);
        if (callbackListener != null) {
            callbackListener.onMessageDeliveryStatusUpdated(participant, messageServerID, delivered);
        }
    }

    private void broadcastMessageReadStatus(String participant, String messageServerID) {
        LogDisplayer.getInstance().displayLogMessage(TAG, "broadcastMessageReadStatus, messageServerId=" + messageServerID);
        if (callbackListener != null) {
            callbackListener.onMessageReadStatusUpdated(participant, messageServerID);
        }
    }

    private void broadcastMessageReceived(String participant, FooMessage message) {
        LogDisplayer.getInstance().displayLogMessage(TAG, "broadcastMessageReceived, participant=" + participant);
        if (callbackListener != null) {
            callbackListener.onMessageReceived(participant, message);
        }
    }

    private void broadcastChatStateChanged(String participant, boolean isTyping) {
        LogDisplayer.getInstance().displayLogMessage(TAG,
                "broadcastChatStateChanged, participant=" + participant + ", isComposing=" + isTyping);
        if (callbackListener != null) {
            callbackListener.onChatStateChanged(participant, isTyping);
        }
    }

	// ---------------------------
	// ---------- Classes --------
	// ---------------------------

	public class MessageHandlerFactory {

		IMessageHandler getMessageHandler(Stanza packet) {
			if (packet.getExtension("update-profile", "customnamespace") != null) {
				LogDisplayer.getInstance().displayLogMessage(TAG, "getMessageHandler, update profile");
                return new UpdateProfileMessageHandler();
			}

			// The single-argument lookup matches an extension by its namespace alone.
			if (packet.getExtension(NAMESPACE_ACK) != null) {
                LogDisplayer.getInstance().displayLogMessage(TAG, "getMessageHandler, NAMESPACE_ACK");
                return new MessageStatusHandler();
            }

			return null;
		}
	}
	private static final String NAMESPACE_ACK = "serverack";
	/**
	 * Inner class so it can use the outer getBareJId and the callback; it turns a server ack into
	 * a send success with status 0.
	 */
	public class MessageStatusHandler implements IMessageHandler {

		@Override
		public void handleMessage(Stanza packet, Context context) {
		    LogDisplayer.getInstance().displayLogMessage(TAG, "handleMessage");

            // The ack extension holds the message ID and the recipient JID, whose resource is
            // stripped before reporting.
            DefaultExtensionElement ext = (DefaultExtensionElement) packet.getExtension(NAMESPACE_ACK);
			String messageServerID = ext.getValue("messageid");
			String participant = getBareJId(ext.getValue("to"));
            LogDisplayer.getInstance().displayLogMessage(TAG, "handleMessage, server id: " + messageServerID + " participant: " + participant);

			broadcastMessageSendSuccess(participant, messageServerID, 0);
		}

	}

}
