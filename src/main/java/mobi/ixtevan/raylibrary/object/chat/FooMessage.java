package mobi.ixtevan.raylibrary.object.chat;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import mobi.ixtevan.raylibrary.Session;
import mobi.ixtevan.raylibrary.activity.contacts.ContactsStore;
import mobi.ixtevan.raylibrary.object.bot.BaseBotMessage;

import org.jivesoftware.smack.packet.DefaultExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.delay.packet.DelayInformation;
import org.json.JSONException;

/**
 * Concrete object for parsing incoming stanzas and creation/sending of outbound message objects.
 * <p>
 * All connection with the xml parsing/stanza specification is isolated in this class using the extensions.
 */
public class FooMessage implements Serializable {

    public static final String NAMESPACE = "customnamespace";
    public static final String SERVERNAMESPACE = "serverextras";
    public static final String SERVERCOMMANDNAMESPACE = "servercommand";
    public static final String ADMINEXTRASNAMESPACE = "adminextras";

    public static final String PARAM_MESSAGE = "message";
    public static final String PARAM_SENDER = "sender";
    public static final String PARAM_MESSAGEID = "messageid";
    public static final String PARAM_NICKNAME = "nickname";
    public static final String PARAM_MESSAGETYPE = "messagetype";
    public static final String PARAM_CONTENTTYPE = "contenttype";
    public static final String PARAM_BOT_PAYLOAD = "payload";
    public static final String PARAM_EXTRA1 = "extra1";
    public static final String PARAM_EXTRA2 = "extra2";
    public static final String PARAM_AVATAR_URL = "avatarurl";
    public static final String PARAM_TIMESTAMP = "timestamp";
    public static final String PARAM_USERTYPE = "usertype";
    public static final String PARAM_STORE = "store";
    public static final String PARAM_DOMAIN_ID = "domain";
    public static final String PARAM_COMMAND_TYPE = "commandtype";
    public static final String PARAM_LANGUAGE = "language";
    public static final String PARAM_NODE_NAME = "nodename";
    public static final String PARAM_PARTICIPANT = "participant";

    private static final long serialVersionUID = -724882356966254395L;

    private boolean deauthorize = false;
    private int read = 0;
    public final static int TYPE_IMAGE          =      1;
    public final static int TYPE_AUDIO          =      3;
    public final static int TYPE_VIDEO          =      2;
    public final static int TYPE_LOCATION       =      5;
    public final static int TYPE_TEXT           =      0;
    public final static int TYPE_SOMETHING      =      4;
    public final static int TYPE_STAR_RATING    =      7;
    public final static int TYPE_SERVER_COMMAND =      6;
    public final static int TYPE_NOTIFICATION   =      8;
    public final static int TYPE_EMPTY          =      9;
    private String from, to, stanzaId, body, timestamp, messageid, nickname, avatarurl, extra1, extra2, domainId;

    /**
     * Nick to use instead of node name
     * 
     * Also needed for deleted users.
     */
    private String senderName;
           
    private String nodeID;
    private String nodeName;
    

    private int messagetype, contentType, usertype, messagestatus;
    private int isusergroup;
    private String commandtype;
    private Message msg;

    /**
     * Set if a message contains BotMessageObject payload, ... else skip parsing
     */
    private BaseBotMessage botMessage;
    private boolean question; // Indicates it's a bot question
	private boolean pending;
	private boolean acked;
	private boolean highlighted;
	private String questionId;
    
    private boolean pubsub;	// If message is from pubsub
    private String senderJID;
    
    /**
     * Null constructor for parsing
     */
    public FooMessage() {
        // Default to inbound
        messagestatus = 0;
    }
   
    /**
     * For controlled creation, this is used in the recreation of user-sent messages from the DB when
     * RichTextMessageViews are used to display the contents, for example toggling between send and sent icons.
     *
     * @param from
     * @param to
     * @param messagetype
     * @param body
     * @param domainId
     * @param extra1
     * @param extra2
     */
    public FooMessage(String from, String to, int messagetype, String body, String domainId, String extra1,
            String extra2) {
        super();
        this.from = from;
        this.to = to;
        this.body = body;
        this.setMessagetype(messagetype);
        this.domainId = domainId;
        this.extra1 = extra1;
        this.extra2 = extra2;

    }

    /**
     * Main concrete factory method to create the FooMessage from a raw Smack Message. this parses out the smack details,
     * and builds the corresponding object, a message can have multiple extensions added.
     */
	public FooMessage(Message msg) {
		this.msg = msg;
		usertype = 0;
		messagestatus = 0;

		// Sync parameters
		from = msg.getFrom();
		to = msg.getTo();
		stanzaId = msg.getStanzaId();
		body = msg.getBody();

		// Process extensions, first our regular customnamespace
		DefaultExtensionElement e = (DefaultExtensionElement) msg.getExtension(NAMESPACE);
		DefaultExtensionElement serverExtension = (DefaultExtensionElement) msg.getExtension(SERVERNAMESPACE);
		DefaultExtensionElement serverCommand = (DefaultExtensionElement) msg.getExtension(SERVERCOMMANDNAMESPACE);
		DefaultExtensionElement adminExtras = (DefaultExtensionElement) msg.getExtension(ADMINEXTRASNAMESPACE);

		if (e != null) {
			parseLocalExtension(e);
		}

		if (serverExtension != null)
		{
			parseServerExtension(serverExtension);
		}

		if (serverCommand != null) // Server commands
		{
			parseServerCommand(serverCommand);
		}

		// Parse admin flags
		if (adminExtras != null) {
			parseAdminExtras(adminExtras);
		}

		DelayInformation delay;

		try {
			delay = ((DelayInformation) msg.getExtension("x", "jabber:x:delay"));
		} catch (Exception xe) {
			delay = null; // protect against cast to PacketExtension problems
		}

		if (delay != null) {
			this.timestamp = "" + (delay.getStamp().getTime() - Session.get().getTimediff());
		}

		isusergroup = 0;
	}

    /**
     * Secondary attempt at adding UI text values for nodeID's in chat windows where date has gone through etc (The
     * timing of when SetNodeName is set. Vs. when the message appears on the UI.
     *
     * @param nodeID
     */
    public void setNodeID(String nodeID) {
        this.nodeID = nodeID;
    }

    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public int getRead() {
		return read;
	}

	public void setRead(int read) {
		this.read = read;
	}
    /**
     * Parse the admin extras to check the userType for the room
     *
     * @param e
     */
    private void parseAdminExtras(DefaultExtensionElement e) {

        // For adminextras
        String ut1 = e.getValue(PARAM_USERTYPE);
        if (ut1 != null && ut1.length() > 0) {
            usertype = Integer.parseInt(ut1);
        }
    }

    /**
     * Subfactory to extract the custom values from our special namespace tag, done this way rather than String map
     * parsing for ease and speed since we have known params.
     *
     * @param e
     */
    private void parseLocalExtension(DefaultExtensionElement e) {

        // Parse local extras for things like nickname and messageid
        nickname = e.getValue(PARAM_NICKNAME);
        senderJID = e.getValue(PARAM_SENDER);
        // TODO: Fix up deprecation and be clear about this horrible duplication
        if (e.getValue(PARAM_CONTENTTYPE) != null) {
            setMessagetype(Integer.parseInt(e.getValue(PARAM_CONTENTTYPE)));
        } else if (e.getValue(PARAM_MESSAGETYPE) != null) {
            setMessagetype(Integer.parseInt(e.getValue(PARAM_MESSAGETYPE)));
        } else {
            setMessagetype(TYPE_TEXT);
        }

        messageid = e.getValue(PARAM_MESSAGEID);
        extra1 = e.getValue(PARAM_EXTRA1);
        extra2 = e.getValue(PARAM_EXTRA2);
        avatarurl = e.getValue(PARAM_AVATAR_URL);
        domainId = e.getValue(PARAM_DOMAIN_ID);

        String botDataPayload = e.getValue(PARAM_BOT_PAYLOAD);
        // Send any payload to the botMessage object
        if (botDataPayload != null) {
            try {
            	
                botMessage = new BaseBotMessage(messageid, botDataPayload);
                question = botMessage.isQuestion();
                domainId = botMessage.getDomainID();
            	pending = question;
            	acked = false;
            	highlighted = false;
            	pubsub =false;
            }
            catch (JSONException je) {
                botMessage = null;
                je.printStackTrace();
            }
        }

        setAvatarurl(avatarurl);
        
        if (from==null){
        	nodeID = to.split("/")[1];
        	nodeName = e.getValue(PARAM_NODE_NAME);
        	senderName = nickname;
        	if (senderName==null){
            	ContactsStore contactsManager = new ContactsStore();
                ArrayList<User> contacts = contactsManager.getContacts();
                if (contacts!=null)
                for (Iterator<User> iterator = contacts.iterator(); iterator.hasNext();) {
        			User user = iterator.next();
                	if (user.getUserid().equals(senderJID)){
                		senderName = user.getName();
                		break;
                	}
                }
        	}
        	this.setFrom(senderJID);
        	this.setNickname(nodeName);
        }
        
        String  timestamp1 = e.getValue(PARAM_TIMESTAMP);

        if (timestamp1 != null) {
            Double ts = Double.parseDouble(timestamp1);
            long roundedTS = Math.round(ts);
            // Fix our clock differences on messages
            long d = (roundedTS - Session.get().getTimediff());
            
            final String ut1 = e.getValue(PARAM_USERTYPE);
            if (ut1 != null && ut1.length() > 0) {
                usertype = Integer.parseInt(ut1);
            }

            this.setTimestamp("" + d);
        }

    }

    /**
     * Parses out the extra information from the server
     *
     * @param se
     */
    private void parseServerExtension(DefaultExtensionElement se) {
        // Send server extras special treatment for parsing out values
        String stsReceived = se.getValue(PARAM_TIMESTAMP);

        // Sort out the server timestamps
        long sts = Math.round(Double.parseDouble(stsReceived));
        long d = sts - Session.get().getTimediff();

        final String ut1 = se.getValue(PARAM_USERTYPE);
        if (ut1 != null && ut1.length() > 0) {
            usertype = Integer.parseInt(ut1);
        }

        this.setTimestamp("" + d);
    }

    private void parseServerCommand(DefaultExtensionElement serverCommand) {
        // Server commands
        setMessagetype(TYPE_SERVER_COMMAND);
        commandtype = serverCommand.getValue(PARAM_COMMAND_TYPE);
        
        if (commandtype.equals("subscribedata")){
        	String strDeauthorize = serverCommand.getValue("deauthorize");
        	deauthorize = strDeauthorize.equals("true");
        }
    }

    public String getCommandType() {
        return commandtype;
    }

    public boolean deauthorize() {
        return deauthorize;
    }

    /**
     * From controlled external creation.
     *
     * @return the from
     */
    public String getFrom() {
    	if (from != null)
        return from;
    	else{
    	//need to resolve SenderJID to nick from contacts here
    		return senderJID;
    	}
    }

    /**
     * @param from the from to set
     */
    public void setFrom(String from) {
        this.from = from;
    }

    /**
     * Extracted params from the CustomNameSpace extension
     *
     * @return the nickname
     */
    public String getNickname() {
        return nickname;
    }

    /**
     * @param nickname the nickname to set
     */
    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
    



    /**
     * To controlled external creation.
     *
     * @return the to
     */
    public String getTo() {
        return to;
    }

    /**
     * @param to the to to set
     */
    public void setTo(String to) {
        this.to = to;
    }

    /**
     * @return the stanzaId
     */
    public String getStanzaId() {
        return stanzaId;
    }

    /**
     * @param stanzaId the stanzaId to set
     */
    public void setStanzaId(String stanzaId) {
        this.stanzaId = stanzaId;
    }

    /**
     * Body of raw message (Question)
     * @return the body
     */
    public String getBody() {
        return body;
    }

    /**
     * Body of the raw message in the db (Question)
     * @param body the body to set
     */
    public void setBody(String body) {
        this.body = body;
    }

    /**
     * @return the timestamp
     */
    public String getTimestamp() {
        return timestamp;
    }

    /**
     * @param timestamp the timestamp to set
     */
    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * @return the messageid
     */
    public String getMessageid() {
        return messageid;
    }

    /**
     * @param messageid the messageid to set
     */
    public void setMessageid(String messageid) {
        this.messageid = messageid;
    }

    public int getMessagestatus() {
        return messagestatus;
    }

    public void setMessagestatus(int messagestatus) {
        this.messagestatus = messagestatus;
    }

    /**
     * @return the messagetype
     */
    public int getMessagetype() {
        return messagetype;
    }

    /**
     * @param messagetype the messagetype to set
     */
    public void setMessagetype(int messagetype) {
        // A text type is only kept when the message has body text, otherwise it is treated as an empty message
        if (messagetype == TYPE_TEXT) {
            if (body != null && !body.isEmpty())
                this.messagetype = messagetype;
            else
                this.messagetype = TYPE_EMPTY;
        } else {
            this.messagetype = messagetype;
        }
    }
    
    public int getContentType() {
		return contentType;
	}

	public void setContentType(int contentType) {
		if (contentType == TYPE_TEXT) {
            if (body != null && !body.isEmpty())
                this.contentType = contentType;
            else
                this.contentType = TYPE_EMPTY;
        } else {
            this.contentType = contentType;
        }
	}

    /**
     * @return the extra1
     */
    public String getExtra1() {
        return extra1;
    }

    /**
     * @param extra1 the extra1 to set
     */
    public void setExtra1(String extra1) {
        this.extra1 = extra1;
    }

    /**
     * @return the extra2
     */
    public String getExtra2() {
        return extra2;
    }

    /**
     * @param extra2 the extra2 to set
     */
    public void setExtra2(String extra2) {
        this.extra2 = extra2;
    }

    /**
     * @return the avatarurl
     */
    public String getAvatarurl() {
        return avatarurl;
    }

    /**
     * @param avatarurl the avatarurl to set
     */
    public void setAvatarurl(String avatarurl) {
        this.avatarurl = avatarurl;
    }

    public int getUsertype() {
        return usertype;
    }

    public void setUsertype(int usertype) {
        this.usertype = usertype;
    }

    /**
     * @return the isusergroup
     */
    public int getIsusergroup() {
        return isusergroup;
    }

    /**
     * @param isusergroup the isusergroup to set
     */
    public void setIsusergroup(int isusergroup) {
        this.isusergroup = isusergroup;
    }
    public BaseBotMessage getBotMessage() {
		return botMessage;
	}

	public void setBotMessage(BaseBotMessage botMessage) {
		this.botMessage = botMessage;
	}


    public boolean isQuestion() {
		return question;
	}

	public void setQuestion(boolean question) {
		this.question = question;
	}

	public boolean isPending() {
		return pending;
	}

	public void setPending(boolean pending) {
		this.pending = pending;
	}

	public boolean isAcked() {
		return acked;
	}

	public void setAcked(boolean acked) {
		this.acked = acked;
	}

	public boolean isHighlighted() {
		return highlighted;
	}

	public void setHighlighted(boolean highlighted) {
		this.highlighted = highlighted;
	}

	public String getDomainId() {
		return domainId;
	}

	public Message getMsg() {
		return msg;
	}

	public void setDomainId(String domainId) {
		this.domainId = domainId;
	}

	public String getQuestionId() {
		return questionId;
	}

	public void setQuestionId(String questionId) {
		this.questionId = questionId;
	}

	public boolean isPubsub() {
		return pubsub;
	}

	public void setPubsub(boolean pubsub) {
		this.pubsub = pubsub;
	}

	public String getSenderJID() {
		return senderJID;
	}

	public void setSenderJID(String senderJID) {
		this.senderJID = senderJID;
	}

    public String getNodeID() {
    	return this.nodeID;
    }
    
	public String getSenderName() {
		return senderName;
	}
}
