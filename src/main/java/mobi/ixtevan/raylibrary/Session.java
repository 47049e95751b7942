package mobi.ixtevan.raylibrary;

import java.util.HashMap;

import mobi.ixtevan.framework.FooSession;
import mobi.ixtevan.raylibrary.Domain.DomainManager;
import mobi.ixtevan.raylibrary.utils.S;

/**
 * The app session: login state (kept with S.prefs) and the state of the open conversation.
 * The session token itself is kept by FooSession.
 */
public class Session extends FooSession {

    private static final long serialVersionUID = 1L;

    // number of chat messages loaded at once
    private static final int CHAT_HISTORY_PAGE_SIZE = 20;

    private boolean loggedIn = false;

    // the state below lives only as long as the process

    private transient String currentParticipant;

    private transient String currentDomain;

    // participant -> number of messages shown in the conversation
    private transient HashMap<String, Integer> chatHistoryIndexes;

    // message server id -> time it was sent
    private transient HashMap<String, Long> sendTimes;

    public Session() {
        initProcessState();
    }

    private void initProcessState() {
        currentParticipant = "";
        currentDomain = "";
        chatHistoryIndexes = new HashMap<>();
        sendTimes = new HashMap<>();
    }

    public static void init(App app) {
        load();
    }

    private static void load() {
        Session session = S.prefs.getSession();
        if (session != null) {
            session.initProcessState();
            instance = session;
        } else {
            instance = new Session();
        }
    }

    public static Session get() {
        if (instance == null) {
            load();
        }
        return (Session) instance;
    }

    /**
     * Starts a new, logged out session (used on logout).
     */
    public static void reset() {
        instance = new Session();
        S.prefs.setSession((Session) instance);
    }

    private void save() {
        S.prefs.setSession(this);
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
        save();
    }

    public String getCurrentParticipant() {
        return currentParticipant;
    }

    /**
     * @param participant the participant of the conversation on screen, "" when none is;
     *                    its domain is taken as the active domain unless setCurrentDomain says otherwise
     */
    public void setCurrentParticipant(String participant) {
        this.currentParticipant = participant;
        String activeDomainId = DomainManager.getActiveDomainId();
        this.currentDomain = participant.isEmpty() || activeDomainId == null ? "" : activeDomainId;
    }

    /**
     * @return the domain of the conversation on screen, "" when none is
     */
    public String getCurrentDomain() {
        return currentDomain;
    }

    public void setCurrentDomain(String domainId) {
        this.currentDomain = domainId;
    }

    /**
     * @return the difference between the server clock and the device clock
     */
    public long getTimediff() {
        long serverTimestamp = S.prefs.getServerTimestamp(App.getAppContext());
        long phoneTimestamp = S.prefs.getPhoneTimestamp(App.getAppContext());
        if (serverTimestamp == -1L || phoneTimestamp == -1L) {
            return 0;
        }
        return serverTimestamp - phoneTimestamp;
    }

    /**
     * @return the number of the latest messages of the conversation to show
     */
    public int getChatHistoryIndex(String participant, String domainId) {
        Integer index = chatHistoryIndexes.get(participant);
        return index != null ? index : CHAT_HISTORY_PAGE_SIZE;
    }

    public void resetChatHistoryIndex(String participant, String domainId) {
        chatHistoryIndexes.put(participant, CHAT_HISTORY_PAGE_SIZE);
    }

    public void loadMoreChatHistoryIndex(String participant) {
        chatHistoryIndexes.put(participant, getChatHistoryIndex(participant, null) + CHAT_HISTORY_PAGE_SIZE);
    }

    public void incrementChatHistoryIndex(String participant) {
        chatHistoryIndexes.put(participant, getChatHistoryIndex(participant, null) + 1);
    }

    public void addToSendTimes(String messageServerId, long time) {
        sendTimes.put(messageServerId, time);
    }
}
