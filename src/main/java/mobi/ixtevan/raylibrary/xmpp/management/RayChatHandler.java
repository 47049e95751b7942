package mobi.ixtevan.raylibrary.xmpp.management;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import mobi.ixtevan.raylibrary.App;
import mobi.ixtevan.raylibrary.Domain.DomainManager;
import mobi.ixtevan.raylibrary.Session;
import mobi.ixtevan.raylibrary.activity.GroupProfileActivity;
import mobi.ixtevan.raylibrary.activity.contacts.ContactsStore;
import mobi.ixtevan.raylibrary.base.RayBaseActivity;
import mobi.ixtevan.raylibrary.notifications_management.RayNotificationHandler;
import mobi.ixtevan.raylibrary.notifications_management.model.RayChatMessage;
import mobi.ixtevan.raylibrary.object.Domain;
import mobi.ixtevan.raylibrary.object.Profile;
import mobi.ixtevan.raylibrary.object.bot.BaseBotMessage;
import mobi.ixtevan.raylibrary.object.bot.BotMessageAttachment;
import mobi.ixtevan.raylibrary.object.bot.BotServiceObject;
import mobi.ixtevan.raylibrary.object.chat.FooContact;
import mobi.ixtevan.raylibrary.object.chat.FooMessage;
import mobi.ixtevan.raylibrary.object.chat.Group;
import mobi.ixtevan.raylibrary.object.chat.User;
import mobi.ixtevan.raylibrary.utils.S;
import mobi.ixtevan.raylibrary.utils.chat.DB;
import mobi.ixtevan.raylibrary.utils.connectivity.ConnectivityUtils;
import mobi.ixtevan.raylibrary.utils.logs.LogDisplayer;
import mobi.ixtevan.raylibrary.xmpp.library.RayXMPPManager;
import mobi.ixtevan.raylibrary.xmpp.library.XMPPStatus;

import org.acra.ACRA;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smackx.pubsub.Affiliation;

public class RayChatHandler implements OnXMPPManagerListener {
	private static final String TAG = RayChatHandler.class.getSimpleName();
	/**
	 * Seconds handleConnectionStatus waits after a failed connect before it calls openConnection
	 * again.
	 */
	private static final long RECONNECT_DELAY_SECONDS = 5;

	/**
	 * Built when the class is first initialized, so its constructor's manager creation and
	 * database flag reset run before any caller can use it.
	 */
	private static final RayChatHandler ourInstance = new RayChatHandler();
	/**
	 * Holds the background connect and close tasks and any pending reconnect timers;
	 * openConnection and closeConnection clear it before adding their own task.
	 */
	private CompositeDisposable compositeDisposable = new CompositeDisposable();
	/**
	 * Replaced on every initialize call, so start() always works with a freshly configured
	 * manager.
	 */
	private RayXMPPManager rayXMPPManager;
	/**
	 * One-second timer that leads to startResend; handlePendingMessages disposes it when a status
	 * other than CONNECTION_ESTABLISHED arrives first.
	 */
	private Disposable resendDisposable;

	/**
	 * Held only while the unsent-message query runs and its cursor is positioned, not while those
	 * messages are being resent.
	 */
	private final Lock lockResendMessages = new ReentrantLock();
	/**
	 * True between start() and stop(); openConnection needs it true, closeConnection needs it
	 * false, and both reconnect paths check it.
	 */
	private boolean hasStarted = false;


	private Context getApplicationContext() {
		return App.getAppContext();
	}

	/**
	 * Every caller gets the same instance, so they all share its manager, receivers and hasStarted
	 * flag.
	 */
	public static synchronized RayChatHandler getInstance() {
		return ourInstance;
	}

	/**
	 * The manager is created here so that isConnectionStopped and networkReceiver, which read its
	 * status without a null check, have one before start() runs; the reset clears uploading,
	 * sending and unsent flags stored in the database.
	 */
	private RayChatHandler() {
		initialize(getApplicationContext());
		resetInvalidDBFlags();
	}

	/**
	 * Repeated calls do nothing until stop(). hasStarted is set before openConnection because
	 * openConnection refuses to connect while it is false, and the new manager is created before
	 * the listener is registered so the listener is attached to the manager that connects.
	 */
	public void start() {
		LogDisplayer.getInstance().displayLogMessage(TAG, "start called, hasStarted=" + hasStarted);
		if (!hasStarted) {
			hasStarted = true;
			initialize(getApplicationContext());
			registerChatServiceReceiver();
			registerXMPPManagerListener();
			registerNetworkBroadcastReceiver();
			openConnection();
		}
	}

	/**
	 * hasStarted is cleared before closeConnection because closeConnection only acts while it is
	 * false; the listener and both receivers are detached before the close is requested.
	 */
	public void stop() {
		LogDisplayer.getInstance().displayLogMessage(TAG, "stop called, hasStarted=" + hasStarted);
		if (hasStarted) {
			hasStarted = false;
			unregisterXMPPManagerListener();
			unregisterChatServiceReceiver();
			unRegisterNetworkBroadcastReceiver();
			closeConnection();
		}
	}

	/**
	 * Builds a manager from a newly generated configuration and drops the reference to the
	 * previous one.
	 */
	private void initialize(Context context) {
		this.rayXMPPManager = new RayXMPPManager(context, RayXMPPConfigurationHelper.generate(context));
	}

	/**
	 * Connects only when started and the status is one of the four stopped states in
	 * isConnectionStopped; for example, in RECONNECTING_FAILED or CONNECTING this does nothing.
	 */
	private void openConnection() {
		LogDisplayer.getInstance().displayLogMessage(TAG, "openConnection called");
		if (hasStarted && isConnectionStopped()) {

			// Disposing earlier subscriptions also cancels a reconnect timer that has not fired
			// yet, so a stale timer cannot start a second connect later.
			compositeDisposable.clear();

			// The blocking connect runs on a new thread because callers such as the timers and
			// receivers run on the main thread; subscribe() without handlers leaves any error to
			// RxJava's global error handler.
			Disposable disposable = Completable.fromRunnable(new Runnable() {
				@Override
				public void run() {
					if (rayXMPPManager != null) {
						rayXMPPManager.startConnection();
					}
				}
			}).subscribeOn(Schedulers.newThread())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe();

			compositeDisposable.add(disposable);
		}
	}

	private void closeConnection() {
		LogDisplayer.getInstance().displayLogMessage(TAG, "closeConnection called");
		// Mirror of openConnection: acts only after stop() has cleared hasStarted and while the
		// status is not one of the stopped states.
		if (!hasStarted && !isConnectionStopped()) {

			// Drops a pending connect task or reconnect timer so it cannot reopen the connection
			// after this close.
			compositeDisposable.clear();

			Disposable disposable = Completable.fromRunnable(new Runnable() {
				@Override
				public void run() {
					if (rayXMPPManager != null) {
						rayXMPPManager.closeConnection();
					}
				}
			}).subscribeOn(Schedulers.newThread())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe();

			compositeDisposable.add(disposable);
		}
	}


	/**
	 * Maps each manager status to one of three local broadcast actions, resets stale database
	 * flags on every failure or close status, and schedules a retry only for the first group of
	 * failures.
	 */
	private void handleConnectionStatus(XMPPStatus status) {
		LogDisplayer.getInstance().displayLogMessage(TAG, "handleConnectionStatus, status=" + status.name() + ", has Started = " + hasStarted);
		// The initial value is overwritten in every branch of the switch below.
		String action = "mobi.ixtevan.foochat.action.CONNECTING";
		switch (status) {
			case CONNECTING:
			case AUTHENTICATING:
				action = "mobi.ixtevan.foochat.action.CONNECTING";
				break;
			case CONNECTION_ESTABLISHED:
				action = "mobi.ixtevan.foochat.action.CONNECTED";
				break;
			// Example: CONNECTING_FAILED while started with network available leads to
			// openConnection five seconds later, which connects only if the status is still a
			// stopped state; without network no timer is set, and networkReceiver takes over once
			// connectivity returns.
			case AUTHENTICATION_ERROR:
			case NOT_CONNECTED:
			case CONNECTING_FAILED:
				resetInvalidDBFlags();
				if (hasStarted && isNetworkAvailable()){
					// after a pause, not at once: a refused login or an unreachable server would be asked again and again
					compositeDisposable.add(Completable.timer(RECONNECT_DELAY_SECONDS, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
							.subscribe(new Action() {
								@Override
								public void run() {
									openConnection();
								}
							}));
				}
				action = "mobi.ixtevan.foochat.action.NOT_CONNECTED";
				break;
			// These states reset flags and report NOT_CONNECTED but schedule no retry, and
			// networkReceiver reconnects only from CONNECTING_FAILED.
			case CONNECTION_CLOSED:
			case RECONNECTING_FAILED:
			case CONNECTION_CLOSED_ERROR:
				resetInvalidDBFlags();
				action = "mobi.ixtevan.foochat.action.NOT_CONNECTED";
				break;
			default:
				action = "mobi.ixtevan.foochat.action.NOT_CONNECTED";
		}
		// Sent through LocalBroadcastManager, so only receivers inside this app process see the
		// action.
		sendCustomBroadcast(action);
	}

	/**
	 * Returns true for exactly four statuses; CONNECTING, AUTHENTICATING, CONNECTION_ESTABLISHED,
	 * RECONNECTING_FAILED and CONNECTION_CLOSED_ERROR return false, which blocks openConnection
	 * and allows closeConnection.
	 */
	private boolean isConnectionStopped() {
		XMPPStatus status = rayXMPPManager.getCurrentStatus();
		switch (status) {
			case AUTHENTICATION_ERROR:
			case NOT_CONNECTED:
			case CONNECTING_FAILED:
			case CONNECTION_CLOSED:
				LogDisplayer.getInstance().displayLogMessage(TAG, "isConnectionStopped called returning true, status=" + status);
				return true;
			default:
				LogDisplayer.getInstance().displayLogMessage(TAG, "isConnectionStopped called returning false, status=" + status);
				return false;
		}
	}

	/**
	 * Unregisters first so a second registration never stacks a duplicate receiver; any
	 * registration error is logged rather than thrown.
	 */
	private synchronized void registerNetworkBroadcastReceiver() {
		LogDisplayer.getInstance().displayLogMessage(TAG, "registerNetworkBroadcastReceiver");
		unRegisterNetworkBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		try{
			getApplicationContext().registerReceiver(networkReceiver, intentFilter);
		} catch (Exception e) {
			LogDisplayer.getInstance().displayLogMessage(TAG, "registerNetworkBroadcastReceiver, exception: " + e.getClass().getSimpleName() + ", " + e.getMessage());
		}
	}

	private synchronized void unRegisterNetworkBroadcastReceiver() {
		LogDisplayer.getInstance().displayLogMessage(TAG, "unRegisterNetworkBroadcastReceiver");
		try {
			// Context.unregisterReceiver throws IllegalArgumentException when the receiver is not
			// registered, as on the first call from registerNetworkBroadcastReceiver, and the
			// catch below absorbs that.
			getApplicationContext().unregisterReceiver(networkReceiver);
		} catch (Exception e) {
			LogDisplayer.getInstance().displayLogMessage(TAG, "unRegisterNetworkBroadcastReceiver, exception: " + e.getClass().getSimpleName() + ", " + e.getMessage());
		}
	}

	/**
	 * Reconnects only when a connectivity change leaves the network available, the handler is
	 * started and the status is exactly CONNECTING_FAILED; other failure states rely on the timer
	 * in handleConnectionStatus.
	 */
	private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			LogDisplayer.getInstance().displayLogMessage(TAG, "networkReceiver " + intent.getAction());
			String action = intent.getAction();
			if (action == null) {
				return;
			}
			if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				if (isNetworkAvailable()) {
					LogDisplayer.getInstance().displayLogMessage(TAG, "networkReceiver: network available");
					if (hasStarted && rayXMPPManager.getCurrentStatus() == XMPPStatus.CONNECTING_FAILED) {
						LogDisplayer.getInstance().displayLogMessage(TAG, "networkReceiver: status = CONNECTING_FAILED, requesting to connect");
						openConnection();
					} else {
						LogDisplayer.getInstance().displayLogMessage(TAG, "networkReceiver: status != CONNECTING_FAILED, do nothing");
					}
				} else {
					LogDisplayer.getInstance().displayLogMessage(TAG, "networkReceiver: network unavailable");
				}
			}
		}
	};

	private boolean isNetworkAvailable() {
		return ConnectivityUtils.isNetworkAvailable(getApplicationContext());
	}

	/**
	 * Listens for five in-app actions: upload and download results, background and foreground
	 * changes, and logout; unregistering first prevents a second registration of the same
	 * receiver.
	 */
	private void registerChatServiceReceiver() {
		LogDisplayer.getInstance().displayLogMessage(TAG, "registerChatServiceReceiver");
		unregisterChatServiceReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("mobi.ixtevan.foochat.action.UPLOAD_RESULT");
		intentFilter.addAction("mobi.ixtevan.foochat.action.DOWNLOAD_RESULT");
		intentFilter.addAction("mobi.ixtevan.foochat.action.APP_IN_BACKGROUND");
		intentFilter.addAction("mobi.ixtevan.foochat.action.APP_IN_FOREGROUND");
		intentFilter.addAction("mobi.ixtevan.foochat.action.LOGGED_OUT");
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(chatServiceReceiver, intentFilter);
	}

	private void unregisterChatServiceReceiver() {
		LogDisplayer.getInstance().displayLogMessage(TAG, "unregisterChatServiceReceiver");
		LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(chatServiceReceiver);
	}

	/**
	 * Dispatches each local action: logout stops the handler, upload results send media messages,
	 * download results update message rows, and app visibility changes the presence sent by the
	 * manager.
	 */
	private BroadcastReceiver chatServiceReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			LogDisplayer.getInstance().displayLogMessage(TAG, "broadcast receiver got action: " + action);
			if (action == null) {
				return;
			}
			if (action.equalsIgnoreCase("mobi.ixtevan.foochat.action.LOGGED_OUT")){
				stop();
			} else if (action.equalsIgnoreCase("mobi.ixtevan.foochat.action.UPLOAD_RESULT")) {
				// Each upload extra defaults to an empty string when absent, so the code below
				// never reads null from a missing key.
				String path = "";
				if (intent.hasExtra("path")) {
					path = intent.getStringExtra("path");
				}

				String thumblink = "";
				if (intent.hasExtra("thumblink")) {
					thumblink = intent.getStringExtra("thumblink");
				}

				String duration = "";
				if (intent.hasExtra("duration")) {
					// Duration arrives as a long and is turned into text, for example 3000L
					// becomes "3000".
					duration = "" + intent.getLongExtra("duration", 0);
				}

				String mime = "";
				if (intent.hasExtra("mime")) {
					mime = intent.getStringExtra("mime");
				}

				// A missing isSuccess extra counts as a failed upload.
				boolean isSuccess = intent.getBooleanExtra("isSuccess", false);

				String messageID = "";
				if (intent.hasExtra("messageid")) {
					messageID = intent.getStringExtra("messageid");
				}

				String user = "";
				if (intent.hasExtra("participant")) {
					user = intent.getStringExtra("participant");
				}

				String domainID = "";
				if (intent.hasExtra("domain_id")) {
					domainID = intent.getStringExtra("domain_id");
				}

				String filesize = "";
				if (intent.hasExtra("size")) {
					filesize = intent.getStringExtra("size");
				}

				String fileName = "";
				if (intent.hasExtra("name")) {
					fileName = intent.getStringExtra("name");
				}

				boolean isFile = false;
				if (intent.hasExtra("is_file")) {
					isFile = intent.getBooleanExtra("is_file", false);
				}

				String localFilePath = "";
				if (intent.hasExtra("local_path")) {
					localFilePath = intent.getStringExtra("local_path");
				}

				if (isSuccess) {
					if (isFile) {
						// Stores the local file path under the message id by reading the whole map
						// from prefs, adding one entry and writing the map back, before the file
						// message is sent.
						HashMap<String, String> currentFiles = S.prefs.getFilesPaths();
						currentFiles.put(messageID, localFilePath);
						S.prefs.setFilesPaths(currentFiles);
						sendFile(user, fileName, messageID, path, domainID, filesize);
					} else {
						// Only a mime of "image/jpeg", ignoring case, takes the image branch;
						// otherwise a mime containing "mp4" goes to video, then one containing
						// "audio" goes to audio, and any other mime sends nothing.
						if (mime.equalsIgnoreCase("image/jpeg")) {
							LogDisplayer.getInstance().displayLogMessage(TAG, "sending an image rayChatHandler");
							sendImage(user, messageID, thumblink, path, domainID);
						} else {
							if (mime.contains("mp4")) {
								sendVideo(user, messageID, thumblink, path, domainID);
							} else if (mime.contains("audio")) {
								sendAudio(user, messageID, path, domainID, duration);
							}
						}
					}
				} else {
					// Failure shows a toast, sets the message row to status 5 and refreshes the
					// chat screen for that participant.
					Toast.makeText(getApplicationContext(), "upload failed", Toast.LENGTH_SHORT).show();
					getDatabase().updateMessageStatus(messageID, 5);
					sendNewMessageBroadcast(user);
				}
				// Runs for both success and failure, so the message id leaves the active request
				// list whatever the upload result.
				App.activeRequests.remove(messageID);
			} else if (action.equalsIgnoreCase("mobi.ixtevan.foochat.action.DOWNLOAD_RESULT")) {
				// A failed download sets status 6; a successful one records the local path; the
				// participant's chat is refreshed in both cases.
				boolean failed = intent.getBooleanExtra("failed", false);
				String downloadMessageID = intent.getStringExtra("messageid");
				String localpath = intent.getStringExtra("path");
				String participant = intent.getStringExtra("participant");
				if (failed) {
					getDatabase().updateMessageStatus(downloadMessageID, 6);
				} else {
					getDatabase().updateImageDownloaded(downloadMessageID, localpath);
				}
				sendNewMessageBroadcast(participant);
			} else if (action.equalsIgnoreCase("mobi.ixtevan.foochat.action.APP_IN_BACKGROUND")){
				// Background and foreground only change the presence sent through the manager and
				// leave the connection itself alone.
				if (rayXMPPManager != null) {
					rayXMPPManager.sendAwayStatus();
				}
			}else if (action.equalsIgnoreCase("mobi.ixtevan.foochat.action.APP_IN_FOREGROUND")){
				if (rayXMPPManager != null) {
					rayXMPPManager.sendOnlineStatus();
				}
			}
		}
	};

	public Chat getChat(String participant) {
		return rayXMPPManager.addChat(participant);
	}

	/**
	 * Packs the chat details into a Bundle under the keys passed to the manager's addChat.
	 */
	public void addChat(String participant, String domainID, String nickname, String avatarURL, int usertype, int isusergroup){
		Bundle chatBundle = new Bundle();
		chatBundle.putString("participant", participant);
		chatBundle.putString("domain_id", domainID);
		chatBundle.putString("nickname", nickname);
		chatBundle.putString("avatarurl", avatarURL);
		chatBundle.putInt("usertype", usertype);
		chatBundle.putInt("isusergroup", isusergroup);

		rayXMPPManager.addChat(chatBundle);
	}

	public LinkedHashMap<String, Chat> getChats() {
		return rayXMPPManager.getChats();
	}

	/**
	 * The database row is marked acknowledged only when the manager reports the receipt as sent;
	 * NotConnectedException returns false and leaves the database unchanged.
	 */
	public boolean sendReadReceipt(String participant, String messageServerID) {
		LogDisplayer.getInstance().displayLogMessage(TAG, "sendReadReceipt, participant: " + (participant != null ?
				participant : "null participant") + ", messageServerID: " + (messageServerID != null ? messageServerID : "null messageServerID"));
		try {
			boolean sent = rayXMPPManager.sendMessageReadAcknowledgement(participant, messageServerID);
			if (sent) {
				getDatabase().updateMessageAsAcked(participant, messageServerID);
				return true;
			} else {
				return false;
			}
		} catch (SmackException.NotConnectedException e) {
			return false;
		}
	}

	/**
	 * Shared path for every outgoing and resent message: build the packet, record it in the
	 * database, refresh the UI, hand it to the manager, and mark it with status 11 if the manager
	 * reports failure.
	 */
	private void sendMessage(String participant, String textMessage, boolean writeToDB, String messageID,
	                         int messageType, int usermessagetype, String extra1, String extra2, String domainID, String questionId) {
		LogDisplayer.getInstance().displayLogMessage(TAG, "SEND MESSAGE");
		FooMessage packet = generateChatMessage(participant, textMessage, writeToDB, messageID, messageType, usermessagetype, extra1, extra2, domainID, questionId);
		// A non-null questionId marks that question answered before the send, so resends carrying
		// a question id mark it again.
		if (questionId != null) {
			getDatabase().markMessagesAnswered(questionId);
		}
		String messageID2;
		// New messages get a fresh row whose id becomes the id sent to the server; uploads and
		// resends reuse their existing row id and reset its status to 0.
		if (writeToDB) {
			LogDisplayer.getInstance().displayLogMessage(TAG, "SEND MESSAGE - storing message in DB");
			Session.get().incrementChatHistoryIndex(participant);
			messageID2 = "" + getDatabase().addMessage(participant, packet);
		} else {
			LogDisplayer.getInstance().displayLogMessage(TAG, "SEND MESSAGE - update to unsent");
			getDatabase().updateMessageStatus(messageID, 0);
			messageID2 = messageID;
		}

		String nickname = getCurrentUserProfileNickname();
		String imageUrl = getCurrentUserProfileAvatar();
		// Broadcast before the network call so the chat shows the message at once; a failed send
		// broadcasts again after its status changes.
		sendNewMessageBroadcast(participant);
		boolean messageSent = rayXMPPManager.sendNewXmppMessage(participant, textMessage, messageID2, messageType, usermessagetype,
				extra1, extra2, domainID, nickname, imageUrl);
		if(messageSent) {
			LogDisplayer.getInstance().displayLogMessage(TAG, "SEND MESSAGE - message sent, participant : " + participant + ", message id: " + messageID2);
		} else {
			LogDisplayer.getInstance().displayLogMessage(TAG, "SEND MESSAGE - message sent failed, participant : " + participant + ", message id: " + messageID2);
			getDatabase().updateMessageStatus(messageID2, 11);
			sendNewMessageBroadcast(participant);
		}
	}

	/**
	 * The same usermessagetype is passed as both the content type and the user message type, and a
	 * new row is always written.
	 */
	public void sendMessageAnswer(String participant, String textMessage, String domainID, int usermessagetype, String questionId){
		sendMessage(participant, textMessage, true, "", usermessagetype, usermessagetype, "", "", domainID, questionId);
	}

	/**
	 * Plain text uses type 0 for both codes and always writes a new row.
	 */
	public void sendText(String participant, String textMessage, String domainID) {
		LogDisplayer.getInstance().displayLogMessage(TAG,"Ray Chat Handler send text");
		sendMessage(participant, textMessage, true, "", 0, 0, "", "", domainID, null);
	}

	/**
	 * Sends for a row created before the upload; extra1 carries the thumbnail link and extra2 the
	 * uploaded image path, with codes 1 and 1.
	 */
	private void sendImage(String participant, String messageID, String thumblink, String imgpath, String domainID) {
		sendMessage(participant, "(Image)", false, messageID, 1, 1, thumblink, imgpath, domainID, null);
	}

	/**
	 * Video uses content type 2 but user message type 0, with the thumbnail in extra1 and the
	 * video path in extra2.
	 */
	private void sendVideo(String participant, String messageID, String thumblink, String videopath, String domainID) {
		sendMessage(participant, "(Video)", false, messageID, 2, 0, thumblink, videopath, domainID, null);
	}

	/**
	 * Audio uses codes 3 and 3, putting the path in extra1 and the duration text in extra2.
	 */
	private void sendAudio(String participant, String messageID, String audiopath, String domainID, String duration) {
		sendMessage(participant, "(Audio)", false, messageID, 3, 3, audiopath, duration, domainID, null);
	}

	/**
	 * Files use content type 4 and user type 0; the file name is the message text, extra1 the path
	 * and extra2 the size.
	 */
	private void sendFile(String participant, String fileName, String messageID, String filePath, String domainID, String filesize) {
		sendMessage(participant, fileName, false, messageID, 4, 0, filePath, filesize, domainID, null);
	}

	/**
	 * Location writes a new row with codes 5 and 5, coordinates in extra1 and the image in extra2.
	 */
	public void sendLocation(String participant, String coordinates, String img, String domainID){
		sendMessage(participant, "(Location)", true, "", 5, 5, coordinates, img, domainID, null);
	}

	/**
	 * Called after every status update: an established connection schedules a resend, and any
	 * other status cancels a resend that has not started yet.
	 */
	private void handlePendingMessages() {
		XMPPStatus status = rayXMPPManager.getCurrentStatus();
		LogDisplayer.getInstance().displayLogMessage(TAG, "handlePendingMessages, status=" + status);
		if (status == XMPPStatus.CONNECTION_ESTABLISHED) {
			// Completable.timer with an explicit scheduler fires on the main thread, so
			// startResend and its database work run there one second after the connection is
			// established.
			resendDisposable = Completable.timer(1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
					.subscribeOn(Schedulers.newThread())
					.subscribe(new Action() {
						@Override
						public void run() {
							startResend();
						}
					});
		} else  {
			if (resendDisposable != null && !resendDisposable.isDisposed()){
				LogDisplayer.getInstance().displayLogMessage(TAG, "handlePendingMessages resendDisposable.dispose");
				resendDisposable.dispose();
			}
		}
	}

	/**
	 * Walks every unsent row from the database and resends each one through resendMessage, then
	 * closes the cursor.
	 */
	private void startResend() {
		LogDisplayer.getInstance().displayLogMessage(TAG, "startResend");
		// The lock covers only the query and moving the cursor to its first row.
		lockResendMessages.lock();
		Cursor resendMessages = getDatabase().getUnsentChatMessages();
		resendMessages.moveToFirst();
		lockResendMessages.unlock();

		// With zero rows the loop is skipped and the cursor is only closed.
		if (resendMessages.getCount() >= 1) {
			String id;
			do {
				LogDisplayer.getInstance().displayLogMessage(TAG, "startResend, size of messages to resend = " + resendMessages.getCount());
				id = resendMessages.getString(resendMessages.getColumnIndex("_id"));
				resendMessage(resendMessages.getString(resendMessages.getColumnIndex("PARTICIPANT")), id);
			} while (resendMessages.moveToNext());
		}
		resendMessages.close();
	}


	/**
	 * Rebuilds one stored message from its row and sends it again through sendMessage with
	 * writeToDB false, so the existing row is reused instead of duplicated.
	 */
	private void resendMessage(String participant, String messageID) {
		if (participant != null && messageID != null) {
			LogDisplayer.getInstance().displayLogMessage(TAG, "resendMessage, participant = " + participant + ", messageId = " + messageID);
			Cursor message = getDatabase().getCursorByColumnId(participant, messageID);
			if (message != null) {
				message.moveToFirst();

				int contentType = message.getInt(message
						.getColumnIndex("MESSAGE_TYPE"));

				String extra1 = message.getString(message.getColumnIndex("EXTRA1"));
				String extra2 = message.getString(message.getColumnIndex("EXTRA2"));
				String chatMesssage = message.getString(message.getColumnIndex("MESSAGE"));
				String domainID = message.getString(message.getColumnIndex("DOMAINID"));
				String id = message.getString(message.getColumnIndex("_id"));
				String questionId = message.getString(message.getColumnIndex("QUESTIONID"));

				// The codes passed here match those of sendText, sendImage, sendVideo, sendAudio,
				// sendFile and sendLocation for content types 0 to 5; any other stored type sends
				// nothing.
				switch (contentType) {
					case 0:
						sendMessage(participant, chatMesssage, false, id, contentType, contentType, extra1, extra2, domainID, questionId);
						break;

					case 1: // image message
						sendMessage(participant, chatMesssage, false, id, 1, 1, extra1, extra2, domainID, questionId);
						break;

					case 2: // send video message
						// Video and location rows are resent with empty text rather than the
						// stored MESSAGE value.
						sendMessage(participant, "", false, id, 2, 0, extra1, extra2, domainID, questionId);
						break;

					case 3: // send audio message
						// The stored extra2 is integer-divided by 1000 before sending, for example
						// "2500" becomes "2".
						sendMessage(participant, chatMesssage, false, id, 3, 3, extra1, String.valueOf(Integer.valueOf(extra2) / 1000), domainID, questionId);
						break;
					case 4:
						sendMessage(participant, chatMesssage, false, id, 4, 0, extra1, extra2, domainID, questionId);
						break;
					case 5:
						sendMessage(participant, "", false, id, 5, 5, extra1, extra2, domainID, questionId);
						break;
				}
				// The row's time is set to now after every resend attempt, including rows whose
				// type matched no case.
				refreshDBMessageTime(id);
			}
		}
	}

	/**
	 * Requires a manager whose connection is both open and authenticated.
	 */
	public boolean isConnected() {
		return rayXMPPManager != null && rayXMPPManager.isConnected() && rayXMPPManager.isAuthenticated();
	}

	/**
	 * Returns null when there is no manager instead of throwing.
	 */
	public XMPPConnection getConnection() {
		return rayXMPPManager != null ? rayXMPPManager.getConnection() : null;
	}

	public HashMap<String, FooContact> getContacts() {
		return rayXMPPManager.getContacts();
	}

	/**
	 * This and the group methods below do nothing when there is no manager, and the exception from
	 * the manager passes to the caller.
	 */
	public void subscribeToNode(String id) throws Exception {
		if (rayXMPPManager != null) {
			rayXMPPManager.subscribeToNode(id);
		}
	}

	public void changeGroupAffiliations(String fullGroup, Affiliation.Type newRole, String userJID) {
		if (rayXMPPManager != null) {
			rayXMPPManager.changeGroupAffiliations(fullGroup, newRole, userJID);
		}
	}

	/**
	 * Returns null when there is no manager, as createGroup does.
	 */
	public Group saveGroupWithNode(String group, boolean addUserToNode) throws Exception {
		if (rayXMPPManager != null) {
			return rayXMPPManager.saveGroupWithNode(group, addUserToNode);
		}
		return null;
	}

	public void exitGroup(RayBaseActivity activity, Group group, Runnable afterExitGroupNotifier){
		if (rayXMPPManager != null) {
			rayXMPPManager.exitGroup(activity, group, afterExitGroupNotifier);
		}
	}

	public Group createGroup(String xmppGroup, String groupJID, String groupImage, String domainID, ArrayList<String> members) {
		if (rayXMPPManager != null) {
			return rayXMPPManager.createGroup(xmppGroup, groupJID, groupImage, domainID, members);
		}
		return null;
	}

	public void updateProfileMessage(String groupJID, String imageUrl, String nickname, String userJID, String domainID, String domainKey) {
		if (rayXMPPManager != null) {
			rayXMPPManager.updateProfileMessage(groupJID, imageUrl, nickname, userJID, domainID, domainKey);
		}
	}

	public void removeUserFromGroup(GroupProfileActivity galleryactivity,final String userJID,
									final Group group, Runnable afterRemoveUserNotifier) {
		if (rayXMPPManager != null) {
			rayXMPPManager.removeUserFromGroup(galleryactivity, userJID, group,  afterRemoveUserNotifier);
		}
	}

	public void editGroup(RayBaseActivity galleryactivity, Group group, final String subject,
						  final String image, final String description, Runnable afterEditGroupNotifier) {
		if (rayXMPPManager != null) {
			rayXMPPManager.editGroup(galleryactivity, group, subject, image, description, afterEditGroupNotifier);
		}
	}

	public void addUserToGroup(final RayBaseActivity galleryactivity, final String userJID,
							   final Group group, Runnable afterAddUserNotifier) {
		if (rayXMPPManager != null) {
			rayXMPPManager.addUserToGroup(galleryactivity, userJID, group, afterAddUserNotifier);
		}
	}

	/**
	 * Registers this handler as the manager's only callback target; start() calls it after
	 * initialize so it attaches to the new manager.
	 */
	private void registerXMPPManagerListener() {
		LogDisplayer.getInstance().displayLogMessage(TAG, "registerXMPPManagerListener");
		if (rayXMPPManager != null) {
			rayXMPPManager.registerCallbackListener(this);
		}
	}

	private void unregisterXMPPManagerListener() {
		LogDisplayer.getInstance().displayLogMessage(TAG, "unregisterXMPPManagerListener");
		if (rayXMPPManager != null) {
			rayXMPPManager.unregisterCallbackListener();
		}
	}

	@Override
	public void onConnectionStatusUpdated(XMPPStatus status) {
		LogDisplayer.getInstance().displayLogMessage(TAG, "onConnectionStatusUpdated, status=" + status);
		handleConnectionStatus(status);
		handlePendingMessages();
	}

	@Override
	public void onMessageServerIdCreated(String messageID, String messageServerID) {
		LogDisplayer.getInstance().displayLogMessage(TAG, "onMessageServerIdCreated, messageID: " + messageID + " messageServerID: " + messageServerID);
		getDatabase().updateMessageServerID(messageID, messageServerID);
		Session.get().addToSendTimes(messageServerID, System.currentTimeMillis());
	}

	@Override
	public void onMessageSentSuccess(String participant, String messageServerID, int messageStatus) {
		LogDisplayer.getInstance().displayLogMessage(TAG, "onMessageSentSuccess, participant: " + participant + ", message server ID: " + messageServerID);
		getDatabase().updateMessageSent(participant, messageServerID, messageStatus);
		sendNewMessageBroadcast(participant);
	}

	@Override
	public void onMessageSending(String messageID) {
		LogDisplayer.getInstance().displayLogMessage(TAG, "onMessageSending, message server ID: " + messageID);
		getDatabase().updateMessageStatus(messageID, 12);
	}

	@Override
	public void onMessageDeliveryStatusUpdated(String from, String messageServerId,
											   boolean isDelivered) {
		if (isDelivered) {
			LogDisplayer.getInstance().displayLogMessage(TAG, "onMessageDeliveryStatusUpdated, messageServerId="+messageServerId+ ", participant : " + from);
			getDatabase().updateMessageDelivered(from, messageServerId);
			sendNewMessageBroadcast(from);
		}
	}

	@Override
	public void onMessageReadStatusUpdated(String from, String messageServerId) {
		LogDisplayer.getInstance().displayLogMessage(TAG, "onMessageReadStatusUpdated, messageServerId="+messageServerId+ ", participant : " + from);
		getDatabase().updateMessageRead(from, messageServerId);
		sendNewMessageBroadcast(from);
	}

	@Override
	public void onChatStateChanged(String from, boolean isComposing) {
		Bundle extras = new Bundle();
		extras.putString("participant", from);
		String action = isComposing ? "mobi.ixtevan.foochat.action.COMPOSING" : "mobi.ixtevan.foochat.action.PAUSED";
		sendCustomBroadcast(action, extras);
	}

	@Override
	public void onMessageReceived(String from, FooMessage fooMessage) {
		LogDisplayer.getInstance().displayLogMessage(TAG, "onMessageReceived, participant=" + from);
		// Messages for a domain other than the active one are dropped only when App.isNotRay is
		// set.
		if (isDomainInvalid(fooMessage)) {
			LogDisplayer.getInstance().displayLogMessage(TAG, "different domain, break");
			return;
		}
		// A true result means the message must be dropped.
		if (verifyMessageState(fooMessage)) return;

		updateParticipantsUsernameAndAvatar(from, fooMessage);

		// Bot attachments are stored as separate image messages before the bot message itself is
		// stored.
		if (isBotAttachmentMessage(fooMessage)) {
			handleBotMessageAttachments(from, fooMessage);
		}

		// Every message that gets this far is stored with status 2.
		fooMessage.setMessagestatus(2);

		// A message counts as read when that same participant's chat is open under the message's
		// domain; otherwise it is stored as unread and raises a notification.
		boolean hasViewedMessage = Session.get().getCurrentParticipant().equals(from) &&
				Session.get().getCurrentDomain().equals(fooMessage.getDomainId());

		fooMessage.setRead(hasViewedMessage ? 1 : 0);

		checkIfChatExists(from, fooMessage);

		String dbMessageId = addMessageToDb(from, fooMessage);

		// Unread messages raise a notification, while already viewed ones advance the
		// participant's chat history index instead.
		handleUnreadMessageNotificationDisplay(from, fooMessage, hasViewedMessage);

		// Bot messages send their own broadcast from handleBotMessage instead of the generic new
		// message broadcast.
		if (isBotMessage(fooMessage)) {
			handleBotMessage(fooMessage, dbMessageId);
		} else {
			sendNewMessageBroadcast(from);
		}
	}

	/**
	 * With App.isNotRay false every domain is accepted.
	 */
	private boolean isDomainInvalid(FooMessage fooMessage) {
		return App.isNotRay && !fooMessage.getDomainId().equals(DomainManager.getActiveDomainId());
	}

	/**
	 * Updates the stored nickname and avatar from the incoming message, looking the sender up by
	 * bare JID; senders with no contact entry are left untouched.
	 */
	private void updateParticipantsUsernameAndAvatar(String participant, FooMessage fooMessage) {
		LogDisplayer.getInstance().displayLogMessage(TAG, "updateParticipantsUsernameAndAvatar, participant: " + participant);
		User participantContact = new ContactsStore().getContactByJID(getBareJId(participant));
		if (participantContact == null) {
			return;
		}
		Cursor avatarName = getInstance().getUsernameAndAvatar(participantContact.getUserid());
		// A row exists only when the cursor is non-null and has a first row; anything else counts
		// as a new user.
		if (avatarName != null && avatarName.moveToFirst()) {
			String avatar = avatarName.getString(avatarName.getColumnIndex("IMAGE"));
			String nickname = avatarName.getString(avatarName.getColumnIndex("NICKNAME"));
			// Updates only when the message carries both a nickname and an avatar and at least one
			// of them differs from the stored values.
			if (fooMessage.getAvatarurl() != null && fooMessage.getNickname() != null
					&& (!fooMessage.getAvatarurl().equals(avatar) || !fooMessage.getNickname().equals(nickname))) {

				onUpdateUsernameAndAvatar(participantContact, fooMessage.getNickname(), fooMessage.getAvatarurl());
			}
		} else {
			//new user
			addParticipantToRoster(participant);
			// A new user is added to the roster and then stored with whatever nickname and avatar
			// the message carries.
			onUpdateUsernameAndAvatar(participantContact, fooMessage.getNickname(), fooMessage.getAvatarurl());
		}
		if (avatarName != null) {
			avatarName.close();
		}
	}

	/**
	 * Returns true to drop the message, checking in order: error type, server command type 6,
	 * non-chat type, an already stored stanza from someone else, and a text message without a
	 * body.
	 */
	private boolean verifyMessageState(FooMessage fooMessage) {
		if (isAErrorMessage(fooMessage.getMsg())) {
			LogDisplayer.getInstance().displayLogMessage(TAG, "Ray XMPP manager message listner process message, message type error");
			return true;
		}
		if (fooMessage.getMessagetype() == 6) {
			LogDisplayer.getInstance().displayLogMessage(TAG, "process message TYPE_SERVER_COMMAND");
			return true;
		}
		if (!isAChatMessage(fooMessage.getMsg())) {
			LogDisplayer.getInstance().displayLogMessage(TAG, "Ray XMPP manager message listner process message, message is not chat");
			return true;
		}

		// A stored stanza id from the user's own bare JID is not dropped here; only duplicates
		// from other senders are.
		if (doesMessageExistAndisNotFromMyself(fooMessage.getMsg())) {
			LogDisplayer.getInstance().displayLogMessage(TAG, "doesMessageExistAndisNotFromMyself true");
			return true;
		}
		// Only text messages need a body; media and bot messages may arrive without one.
		if (isTextMessage(fooMessage) && fooMessage.getBody() == null) {
			LogDisplayer.getInstance().displayLogMessage(TAG, "foo message body is null");
			return true;
		}
		return false;
	}

	private void onMessageUnsentStatusUpdated(String messageID) {
		LogDisplayer.getInstance().displayLogMessage(TAG, "onMessageUnsentStatusUpdated");
		getDatabase().updateMessageStatus(messageID, 0);
	}

	/**
	 * Writes the new nickname and avatar for the stored contact.
	 */
	private void onUpdateUsernameAndAvatar(User contactStored, String nickname, String avatarURL) {
		LogDisplayer.getInstance().displayLogMessage(TAG, "onUpdateUsernameAndAvatar");
		getDatabase().updateUserNameAndAvatar(contactStored, nickname, avatarURL);
	}

	private void checkIfChatExists(String participant, FooMessage fooMsg) {
		// doesChatExist returns false for a null domain id, so such messages always take the
		// addChat path.
		if (!getInstance().doesChatExist(participant, fooMsg.getDomainId())) {
			LogDisplayer.getInstance().displayLogMessage(TAG, "checkIfChatExists, participant: "+participant);
			Bundle chatBundle = new Bundle();
			chatBundle.putString("participant", participant);
			chatBundle.putString("domain_id", fooMsg.getDomainId());
			chatBundle.putString("nickname", fooMsg.getNickname());
			chatBundle.putString("avatarurl", fooMsg.getAvatarurl());
			addChat(participant, fooMsg.getDomainId(), fooMsg.getNickname(), fooMsg.getAvatarurl(), 0, 0);
		}
	}

	private boolean isBotMessage(FooMessage fooMsg) {
		return fooMsg.getBotMessage() != null;
	}

	/**
	 * True only when a bot payload has a non-null, non-empty attachment list.
	 */
	private boolean isBotAttachmentMessage(FooMessage fooMsg) {
		return fooMsg.getBotMessage() != null
				&& fooMsg.getBotMessage().getAttachments() != null
				&& fooMsg.getBotMessage().getAttachments().size() > 0;
	}

    /**
     * Each attachment becomes its own stored image message with content type 1 and empty text,
     * holding the attachment's thumbnail and URL.
     */
    private void handleBotMessageAttachments(String participant, FooMessage fooMsg) {
        LogDisplayer.getInstance().displayLogMessage(TAG, "handleBotMessageAttachments, participant: " + participant);
		ArrayList<BotMessageAttachment> attachmentsArray = fooMsg.getBotMessage().getAttachments();

		for (int i = 0; i < attachmentsArray.size(); i++) {
			BotMessageAttachment attachment = attachmentsArray.get(i);
			FooMessage imageMessage = new FooMessage(
					fooMsg.getFrom(),
					fooMsg.getTo(),
					1,
					"",
					fooMsg.getDomainId(),
					attachment.getAttThumb(),
					attachment.getAttURL());

			// A random stanza id keeps each stored attachment row separate from the others and
			// from the parent message.
			imageMessage.setStanzaId(UUID.randomUUID().toString());
			storeMessage(participant, imageMessage);
			// Raises one notification per attachment, each built from the parent message.
			broadcastNewUnreadMessage(fooMsg);
		}
	}

	/**
	 * A null session means no notification and no history index change.
	 */
	private void handleUnreadMessageNotificationDisplay(String participant,
	                                                    FooMessage fooMsg,
	                                                    boolean readMsg) {
		LogDisplayer.getInstance().displayLogMessage(TAG, "handleUnreadMessageNotificationDisplay, participant: " + participant);
		if (Session.get() != null) { //check if user is logged out
			if (!readMsg) {
				broadcastNewUnreadMessage(fooMsg);
			} else {
				Session.get().incrementChatHistoryIndex(participant);
			}
		}
	}

	/**
	 * Links the bot payload to its database row, adds it to its domain and saves the domains,
	 * broadcasts it, then applies valet and event service states.
	 */
	private void handleBotMessage(FooMessage fooMsg, String messageId) {
		LogDisplayer.getInstance().displayLogMessage(TAG, "handleBotMessage");
		BaseBotMessage baseBotMessage = fooMsg.getBotMessage();
		baseBotMessage.setMessageID(messageId);
		// The domain is looked up by the bot payload's own domain id.
		Domain domain = DomainManager.getDomains().get(baseBotMessage.getDomainID());
		domain.addBotMessage(baseBotMessage);
		fooMsg.setBotMessage(baseBotMessage);
		DomainManager.updateDomain(domain);
		S.prefs.updateDomains();

		// Carries the whole bot message as the bot_message extra for in-app listeners.
		Intent botMessageIntent = new Intent();
		botMessageIntent.setAction("mobi.ixtevan.foochat.action.BOTMESSAGE_RECEIVED");
		botMessageIntent.putExtra("bot_message", baseBotMessage);
		LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(botMessageIntent);

		if (null != baseBotMessage.getServices()) {
			ArrayList<BotServiceObject> servicesArray = baseBotMessage.getServices();
			for (int i = 0; i < servicesArray.size(); i++) {
				BotServiceObject botServiceObject = servicesArray.get(i);
				// Valet services save their state for the bot's domain and broadcast the service
				// object.
				if (botServiceObject.getServiceType().equals(BotServiceObject.BotServiceEnum.BOTSRV_VALET)) {
					S.prefs.setValetStatus(baseBotMessage.getDomainID(), botServiceObject.getState());
					Intent serviceIntent = new Intent();
					serviceIntent.setAction("mobi.ixtevan.foochat.action.SERVICE_VALET");
					serviceIntent.putExtra("bot_service", botServiceObject);
					LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(serviceIntent);
				}
				if (botServiceObject.getServiceType().equals(BotServiceObject.BotServiceEnum.BOTSRV_EVENT)) {
					S.prefs.setEventStatus(baseBotMessage.getDomainID(), botServiceObject.getState());

					// Event state is always saved, but the event is updated only when the
					// service's domain is the active one.
					if (botServiceObject.getDomainId().equals(DomainManager.getActiveDomainId())) {
						new App().updateEvent(botServiceObject.getState(), botServiceObject.getEventID(), getApplicationContext().getContentResolver(), getApplicationContext());
					}
				}
			}
		}
	}

	/**
	 * Adds the participant to the roster with an empty name and no groups when it is not already
	 * there; addresses on the group chat host are skipped, and any failure is only printed.
	 */
	private void addParticipantToRoster(String participant) {
		LogDisplayer.getInstance().displayLogMessage(TAG, "addParticipantToRoster, participant: " + participant);
		Roster rosterList = Roster.getInstanceFor(getConnection());
		if (!rosterList.contains(participant)) {
			if (!participant.contains("@muc.chatserver.example")) {
				try {
					rosterList.createEntry(participant, "", null);
				} catch (SmackException.NotLoggedInException e) {
					e.printStackTrace();
				} catch (SmackException.NoResponseException e) {
					e.printStackTrace();
				} catch (XMPPException.XMPPErrorException e) {
					e.printStackTrace();
				} catch (SmackException.NotConnectedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private boolean isAErrorMessage(Message message) {
		return message.getType() == Message.Type.error;
	}

	private boolean isAChatMessage(Message message) {
		return message.getType() == Message.Type.chat;
	}

	/**
	 * Uses the bare form of the sender so a resource suffix does not hide the user's own messages.
	 */
	private boolean doesMessageExistAndisNotFromMyself(Message message) {
		return getInstance().doesMessageExist(message.getStanzaId()) &&
				!getBareJId(message.getFrom()).equals(S.prefs.getUserID(getApplicationContext()));
	}

	private boolean isTextMessage(FooMessage fooMessage) {
		return fooMessage.getMessagetype() == 0;
	}

	/**
	 * Used for connection state actions that need no extras.
	 */
	private void sendCustomBroadcast(String broadcastAction) {
		LogDisplayer.getInstance().displayLogMessage(TAG, "sendCustomBroadcast without extras, action=" + broadcastAction);
		Intent chatServiceIntent = new Intent();
		chatServiceIntent.setAction(broadcastAction);
		LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(chatServiceIntent);
	}

	private void sendCustomBroadcast(String broadcastAction, Bundle extras) {
		LogDisplayer.getInstance().displayLogMessage(TAG, "sendCustomBroadcast with extras, action=" + broadcastAction);
		Intent chatServiceIntent = new Intent();
		chatServiceIntent.setAction(broadcastAction);
		chatServiceIntent.putExtras(extras);
		LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(chatServiceIntent);
	}

	/**
	 * Every refresh sends MESSAGE_RECEIVED with the participant so screens can reload that chat.
	 */
	private void sendNewMessageBroadcast(String participant) {
		LogDisplayer.getInstance().displayLogMessage(TAG, "sendNewMessageBroadcast, participant: "+participant);
		Intent chatServiceIntent = new Intent();
		chatServiceIntent.setAction("mobi.ixtevan.foochat.action.MESSAGE_RECEIVED");
		chatServiceIntent.putExtra("participant", participant);
		LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(chatServiceIntent);
	}

	private DB getDatabase(){
		return DB.getInstance(getApplicationContext());
	}

	/**
	 * Called at construction and on every failure or close status, so flags left in the database
	 * by an interrupted send or upload are reset.
	 */
	private void resetInvalidDBFlags(){
		LogDisplayer.getInstance().displayLogMessage(TAG, "resetInvalidDBFlags called");
		getDatabase().resetUploadingStatus();
		getDatabase().resetSendingStatus();
		getDatabase().resetUnsentStatus();
	}

	private void refreshDBMessageTime(String id){
		LogDisplayer.getInstance().displayLogMessage(TAG,"refreshDBMessageTime, message ID: "+id);
		getDatabase().updateMessageTime(id,
				String.valueOf(System.currentTimeMillis()));
	}

	/**
	 * Returns the new row id, which addMessageToDb turns into text.
	 */
	public long storeMessage(String participant, FooMessage fooMsg) {
		LogDisplayer.getInstance().displayLogMessage(TAG,"storeMessage, participant : "+participant);
		return getDatabase().addMessage(participant, fooMsg);
	}

	private String addMessageToDb(String participant, FooMessage fooMsg) {
		return String.valueOf(storeMessage(participant, fooMsg));
	}

	private boolean doesMessageExist(String stanzaId) {
		LogDisplayer.getInstance().displayLogMessage(TAG,"doesMessageExist, stanzaId : "+stanzaId);
		// A null stanza id counts as not stored.
		return stanzaId != null? getDatabase().messageExists(stanzaId) : false;
	}

	private boolean doesChatExist(String participant, String domainId) {
		LogDisplayer.getInstance().displayLogMessage(TAG,"doesChatExist, participant : "+participant);
		// A null domain id counts as no chat.
		return domainId != null ? getDatabase().chatExists(participant, domainId) : false;
	}

	private Cursor getUsernameAndAvatar(String contactId) {
		LogDisplayer.getInstance().displayLogMessage(TAG, "getUsernameAndAvatar, contactId : "+contactId);
		return getDatabase().getUserNameAndAvatar(contactId);
	}

	/**
	 * The row is written only when domain id, nickname and avatar URL are all non-null; otherwise
	 * nothing is stored.
	 */
	public void addChatToDB(String participant, String domainId, String nickname, String avatarUrl, int usertype, int isusergroup) {
		LogDisplayer.getInstance().displayLogMessage(TAG, "addChatToDB, participant : "+participant);
		if(domainId != null && nickname != null && avatarUrl != null){
			//add new chat in database
			getDatabase().addChat(participant, domainId, nickname, avatarUrl, usertype, isusergroup);
		}
	}

	public void addChatInvitedUsersToDB(String participant, String domainId, String nickname, String avatarUrl, int usertype, int isusergroup, HashMap<String, String> invitedUsersList){
		LogDisplayer.getInstance().displayLogMessage(TAG, "addChatInvitedUsersToDB, participant : "+participant);
		// Same null rule as addChatToDB, with the invited user map stored alongside.
		if(domainId != null && nickname != null && avatarUrl != null){
			getDatabase().addChat(participant, domainId, nickname, avatarUrl, usertype, isusergroup, invitedUsersList);
		}
	}

	/**
	 * Builds the outgoing packet from the sender's own user id and the given codes and extras; it
	 * is stored as read because the user wrote it.
	 */
	private FooMessage generateChatMessage(String participant, String textMessage,
	                                       boolean writeToDB, String messageID, int messageType,
	                                       int usermessagetype, String extra1, String extra2,
	                                       String domainID, String questionId) {
		Message message = new Message();
		message.setBody(textMessage);
		message.setTo(participant);
		FooMessage fooMessage = new FooMessage(message);
		fooMessage.setDomainId(domainID);
		fooMessage.setFrom(S.prefs.getUserID(getApplicationContext()));
		fooMessage.setContentType(messageType);
		fooMessage.setMessagetype(usermessagetype);
		fooMessage.setExtra1(extra1);
		fooMessage.setExtra2(extra2);
		fooMessage.setRead(1);
		fooMessage.setQuestionId(questionId);
		// group message
		if(DomainManager.getDomainById(domainID) != null && DomainManager.getDomainById(domainID).getGroupsMap().containsKey(participant)){
			// The participant counts as a group when the domain's group map contains it; such
			// messages are flagged pubsub with user type 1 and carry the sender's id.
			fooMessage.setPubsub(true);
			fooMessage.setUsertype(1); //group message
			fooMessage.setSenderJID(fooMessage.getFrom());
		}
		return fooMessage;
	}

	/**
	 * Any exception while reading the stored profile gives null, and the two getters below fall
	 * back to defaults.
	 */
	private Profile getCurrentUserProfile() {
		try {
			return S.prefs.getUserProfile().getProfile();
		} catch (Exception e) {
			return null;
		}
	}

	private String getCurrentUserProfileNickname() {
		Profile profile = getCurrentUserProfile();
		// Falls back to "UNKNOWN" as the nickname and an empty avatar when no profile can be read.
		return profile != null ? profile.getFullname() : "UNKNOWN";
	}

	private String getCurrentUserProfileAvatar() {
		Profile profile = getCurrentUserProfile();
		return profile != null ? profile.getImage() : "";
	}

	/**
	 * Hands the message to the notification handler wrapped as a chat message.
	 */
	private void broadcastNewUnreadMessage(FooMessage fooMessage) {
		LogDisplayer.getInstance().displayLogMessage(ACRA.LOG_TAG, "broadcastNewUnreadMessage");
		RayChatMessage rayChatMessage = new RayChatMessage(fooMessage);
		RayNotificationHandler.getInstance().onIncomingMessageReceived(rayChatMessage);
	}

	/**
	 * Keeps the part before the first slash, for example "user@host/phone" becomes "user@host"; a
	 * JID without a slash is returned unchanged.
	 */
	private String getBareJId(String jid) {
		if (jid.contains("/")) {
			return jid.split("/")[0];
		}
		return jid;
	}

}
