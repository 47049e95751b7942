package mobi.ixtevan.raylibrary.adapter;

/**
 * Callbacks of the message list ({@link ChatFragmentAdapter}) towards the chat screen
 */
public interface ChatInterface {

    /**
     * Sends the read acknowledgement of a displayed incoming message
     *
     * @param participant the full jid the message came from
     * @param messageID   the server (stanza) id of the message
     * @return true if the acknowledgement was sent
     */
    boolean ackMessage(String participant, String messageID);
}
