/*
 * Chat screen for bot conversations that lays two overlays over the message list: a star bar for
 * rating prompts and an answer panel for single- or multi-answer questions. Local broadcasts drive
 * it: a tapped question opens its overlay, a cancel or a touch scroll closes it, and a new bot
 * message or a features fetch reloads the list and jumps to the last row. handleIncomingBotMessage
 * sets up the matching overlay and records the prompt in activeBotMessage, which dismissAll and
 * every reply path clear again. A reply is reported by a Petition and echoed into the chat through
 * sendMessage. For a single-answer question, the first reply's redirect can instead fetch a linked
 * item and open its detail screen. The receiver is registered in GUI and removed only in
 * onDestroy.
 */
package mobi.ixtevan.raylibrary.section.bot;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import mobi.ixtevan.http.json.JSONObject;
import mobi.ixtevan.raylibrary.App;
import mobi.ixtevan.raylibrary.Domain.DomainManager;
import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.activity.DealDetailsActivity;
import mobi.ixtevan.raylibrary.activity.DuesDetailsActivity;
import mobi.ixtevan.raylibrary.activity.EventDetailsActivity;
import mobi.ixtevan.raylibrary.activity.news.NewsDetailActivity;
import mobi.ixtevan.raylibrary.activity.polls_surveys.SurveyIntroActivity;
import mobi.ixtevan.raylibrary.base.PetitionListener;
import mobi.ixtevan.raylibrary.comm.Petition;
import mobi.ixtevan.raylibrary.comm.handlers.DealHandler;
import mobi.ixtevan.raylibrary.comm.handlers.DueHandler;
import mobi.ixtevan.raylibrary.comm.handlers.EventHandler;
import mobi.ixtevan.raylibrary.comm.handlers.FormRedirectHandler;
import mobi.ixtevan.raylibrary.comm.handlers.Newshandler;
import mobi.ixtevan.raylibrary.comm.handlers.SurveyHandler;
import mobi.ixtevan.raylibrary.features.forms.FormDetailsActivity;
import mobi.ixtevan.raylibrary.features.forms.SubmittedForm;
import mobi.ixtevan.raylibrary.object.Domain;
import mobi.ixtevan.raylibrary.object.bot.BaseBotMessage;
import mobi.ixtevan.raylibrary.object.bot.BotReplyObject;
import mobi.ixtevan.raylibrary.section.chats.ChatActivity;
import mobi.ixtevan.raylibrary.section.chats.ChatFragment;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.raylibrary.utils.chat.DB;
import mobi.ixtevan.raylibrary.utils.logs.LogDisplayer;
import mobi.ixtevan.raylibrary.view.AnswersView;
import mobi.ixtevan.raylibrary.view.OnQuestionAnsweredListener;
import mobi.ixtevan.raylibrary.view.OnStarClickListener;
import mobi.ixtevan.raylibrary.view.RayToolbar;
import mobi.ixtevan.raylibrary.view.StarsView;

import org.json.JSONException;

public class BotFragment extends ChatFragment {
    /**
     * Tag passed to the log calls in connectingMode and connectedMode.
     */
    private final static String TAG = BotFragment.class.getSimpleName();


    private RelativeLayout mainLayout;
    private StarsView starsView;
    private AnswersView answersView;
    private boolean shouldShowAnswersView;
    private RelativeLayout connectingStatusMessage;
    /**
     * The prompt whose overlay is currently set up, or null when none is. It is cleared by
     * dismissAll and by each star, answer or snooze path. The single-answer redirect check reads
     * it.
     */
    private BaseBotMessage activeBotMessage;
    /**
     * Last question view taken from the adapter when a touch scroll starts. It is kept only so
     * that it and its sibling views can be deselected.
     */
    private View previousView;


    /**
     * Routes the five actions added in GUI. Because it is unregistered only in onDestroy, it keeps
     * receiving while the fragment is paused.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("mobi.ixtevan.getray.question_clicked")) {

                // Any open prompt is closed first, so at most one overlay is active before the
                // tapped one is shown.
                if (activeBotMessage != null) {
                    dismissAll();
                }
                String messageID = intent.getStringExtra("message_id");
                // The message id is looked up in the active domain's bot message map. An id that
                // is not in the map yields null, and nothing is shown.
                BaseBotMessage bot = DomainManager.getActiveDomain().getBotMessageMap().get(messageID);
                if (bot != null) {
                    // Passing true lets the answer panel become visible. It still stays hidden
                    // while App.isInBackground is set.
                    handleIncomingBotMessage(bot, true);
                }
            } else if (intent.getAction().equals("mobi.ixtevan.getray.question_cancel")) {
                if (activeBotMessage != null) {
                    dismissAll();
                }
            } else if (intent.getAction().equals("mobi.ixtevan.getray.question_scroll")) {
                // A scroll closes overlays even when no prompt is active. dismissAll null-checks
                // both views, so this is harmless.
                dismissAll();
            } else if (intent.getAction().equals("mobi.ixtevan.foochat.action.BOTMESSAGE_RECEIVED") || intent.getAction().equals("mobi.ixtevan.getray.fetch_features")) {
                // The domain id is re-read before reloading, so the list shows messages for
                // whichever domain is active now. The selection then moves to the newest row: with
                // 12 rows, the last index is 11.
                activeDomainID = DomainManager.getActiveDomainId();
                refreshMessageList();
                if (messageList != null && messageListAdapter != null) {
                    messageList.setSelection(messageListAdapter.getCount() - 1);
                }
            }
        }
    };

    @Override
    public void refreshMessageList() {
        super.refreshMessageList();
    }

    /**
     * Hides both overlays and forgets the active prompt. Each view is null-checked, so a call that
     * comes before GUI has looked the views up does nothing to them.
     */
    public void dismissAll() {
        if (starsView != null) {
            starsView.dismiss();
        }

        if (answersView != null) {
            answersView.dismiss();
        }

        activeBotMessage = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected ToolbarConfig toolbarConfig() {
        Domain activeDomain = DomainManager.getActiveDomain();
        return activeDomain != null ? new ToolbarConfig(activeDomain.getName(), RayToolbar.Type.SUB, false) : new ToolbarConfig(getString(R.string.welcome), RayToolbar.Type.SUB, false);
    }

    @Override
    public void GUI(Bundle savedInstanceState) {
        // The flag is set before super.GUI runs, so the base class already has the value during
        // that call.
        shouldMakeGradient = App.isGradient;
        super.GUI(savedInstanceState);
        starsView = (StarsView) findViewById(R.id.starsView);
        starsView.activate();
        answersView = (AnswersView) findViewById(R.id.answersView);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mainLayout = (RelativeLayout) findViewById(R.id.main_layout);
        connectingStatusMessage = (RelativeLayout) findViewById(R.id.relativeLayout_status_connecting);
        // A tap anywhere on the main layout closes any open overlay.
        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAll();
            }
        });
        // These are the same five actions the receiver checks. An action added here without a
        // matching branch in onReceive would be received but ignored.
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("mobi.ixtevan.getray.question_clicked");
        iFilter.addAction("mobi.ixtevan.getray.question_cancel");
        iFilter.addAction("mobi.ixtevan.getray.question_scroll");
        iFilter.addAction("mobi.ixtevan.foochat.action.BOTMESSAGE_RECEIVED");
        iFilter.addAction("mobi.ixtevan.getray.fetch_features");
        LocalBroadcastManager.getInstance(mContext).registerReceiver(receiver, iFilter);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (DomainManager.getActiveDomain() != null) {
            toolbar.setupHeader(getActivity(), toolbarConfig());
            toolbar.setRightButton(DomainManager.getActiveDomain().getImgSmURL());
        }
        activeDomainID = DomainManager.getActiveDomainId();
        if (messageList != null && messageListAdapter == null) {
            initMessageListAdapter();
        }
    }

    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.fragment_bot;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This unregisters the receiver that GUI registered, and it is the only place that does
        // so.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(receiver);
    }

    /**
     * Always scrolls to the last row first, then picks an overlay by message type. STAR shows the
     * star bar, MAQ and SAQ show the answer panel, and every other type only scrolls. shouldShow
     * affects only the answer panel's visibility. That panel is still set up, and activeBotMessage
     * still set, even when it stays hidden.
     */
    public void handleIncomingBotMessage(final BaseBotMessage botMessage, final boolean shouldShow) {

        if (messageListAdapter != null) {
            // The adapter count is the number of rows, so count minus one is the last index: with
            // 5 rows, index 4 is selected.
            int lastPosition = messageListAdapter.getCount();
            messageList.setSelection(lastPosition - 1);
        }

        if (botMessage.getMessageType() != BaseBotMessage.BotMessageTypeEnum.BOTMSG_MAQ &&
                botMessage.getMessageType() != BaseBotMessage.BotMessageTypeEnum.BOTMSG_SAQ) {
            if (botMessage.getMessageType() == BaseBotMessage.BotMessageTypeEnum.BOTMSG_STAR) {
                // When the star bar is missing, no listener is attached and activeBotMessage is
                // left unchanged.
                if (starsView != null) {
                    starsView.setVisibility(View.VISIBLE);
                    // The answer panel is hidden so only the star bar is on screen.
                    answersView.setVisibility(View.GONE);
                    starsView.setOnStarClickListener(new OnStarClickListener() {
                        @Override
                        public void onStarClicked(int stars) {
                            // The rating is reported by a review petition first, and then echoed
                            // as a chat message whose text is the count: 4 stars sends "4".
                            Petition p = Petition.sendBotStarReview(mContext, botMessage, stars);
                            p.run();
                            sendMessage("bot@messenger.example", String.valueOf(stars), botMessage.getDomainID(), 7, botMessage.getMessageID());
                            starsView.dismiss();
                            activeBotMessage = null;
                        }
                    });
                    // Recorded after the listener is attached, so a later dismissAll or tapped
                    // question replaces this prompt.
                    activeBotMessage = botMessage;
                }
            }
        } else {
            if (starsView != null) {
                // The star bar is hidden so only the answer panel is on screen.
                starsView.setVisibility(View.GONE);
            }
            if (answersView != null) {
                if (!App.isInBackground && shouldShow) {
                    answersView.setVisibility(View.VISIBLE);
                }
                answersView.setup(botMessage, new OnQuestionAnsweredListener() {
                    @Override
                    public void onQuestionAnswered(final ArrayList<BotReplyObject> answer) {

                        // The redirect switch runs only when the active prompt is a single-answer
                        // question and at least one reply was chosen. The check reads
                        // activeBotMessage, not botMessage. So if the prompt was dismissed before
                        // the answer came in, the reply is only reported through the else branch.
                        if (activeBotMessage != null
                                && activeBotMessage.getMessageType().equals(BaseBotMessage.BotMessageTypeEnum.BOTMSG_SAQ)
                                && answer.size() > 0) {
                            // The first reply of a single-answer question decides where to redirect
                            final BotReplyObject bobReply = answer.get(0);
                            switch (bobReply.getRedirect()) {
                                // Only this case reports the answer with sendBotQuestionAnswer.
                                // The other redirect cases fetch the linked item and open its
                                // screen instead.
                                case REDIRECT_NONE:
                                    Petition.sendBotQuestionAnswer(mContext, botMessage, answer).run();
                                    break;
                                case REDIRECT_NEWS:
                                    // The news item is requested using the reply's data. On
                                    // success, the returned handler's item is opened in
                                    // NewsDetailActivity.
                                    Petition.getNewsItemFromBotReply(mContext, bobReply)
                                            .setPetitionListener(new PetitionListener(getActivity()) {
                                                @Override
                                                public void onSuccessful(Object object, boolean fromLocalCache) {
                                                    Newshandler fetchNewshandler = (Newshandler) object;
                                                    Intent nIntent = new Intent(mContext, NewsDetailActivity.class);
                                                    nIntent.putExtra("newsItem", fetchNewshandler.getNewsItem());
                                                    startActivity(nIntent);
                                                }
                                            }).run();
                                    break;
                                case REDIRECT_POLLS_SURVEYS:
                                    Petition.getSurveysItemFromBotReply(mContext, bobReply)
                                            .setPetitionListener(new PetitionListener(getActivity()) {
                                                @Override
                                                public void onSuccessful(Object object, boolean fromLocalCache) {
                                                    SurveyHandler surveyHandler = (SurveyHandler) object;
                                                    Intent intent = new Intent(mContext, SurveyIntroActivity.class);
                                                    // The survey is added to or updated in the domain
                                                    // before its intro screen is opened.
                                                    Domain.addOrUpdateSurvey(surveyHandler.getSurvey());
                                                    intent.putExtra("survey", surveyHandler.getSurvey());
                                                    startActivity(intent);
                                                }
                                            }).run();
                                    break;
                                case REDIRECT_DUES:
                                    Petition.getDuesItemFromBotReply(mContext, bobReply)
                                            .setPetitionListener(new PetitionListener(getActivity()) {
                                                @Override
                                                public void onSuccessful(Object object, boolean fromLocalCache) {
                                                    DueHandler dueHandler = (DueHandler) object;
                                                    Intent intent = new Intent(mContext, DuesDetailsActivity.class);
                                                    intent.putExtra("due", dueHandler.getDue());
                                                    startActivity(intent);
                                                }
                                            }).run();
                                    break;
                                case REDIRECT_EVENTS:
                                    Petition.getEventItemFromBotReply(mContext, bobReply)
                                            .setPetitionListener(new PetitionListener(getActivity()) {
                                                @Override
                                                public void onSuccessful(Object object, boolean fromLocalCache) {
                                                    EventHandler eventHandler = (EventHandler) object;
                                                    Intent intent = new Intent(mContext, EventDetailsActivity.class);
                                                    intent.putExtra("event", eventHandler.getEvent());
                                                    startActivity(intent);
                                                }
                                            }).run();
                                    break;
                                case REDIRECT_DEALS:
                                    Petition.getDealItemFromBotReply(mContext, bobReply)
                                            .setPetitionListener(new PetitionListener(getActivity()) {
                                                @Override
                                                public void onSuccessful(Object object, boolean fromLocalCache) {
                                                    DealHandler dealHandler = (DealHandler) object;
                                                    Intent intent = new Intent(mContext, DealDetailsActivity.class);
                                                    intent.putExtra("deal", dealHandler.getDeal());
                                                    startActivity(intent);
                                                }
                                            }).run();
                                    break;
                                case REDIRECT_CHAT:
                                    // The reply's request params are parsed as JSON to get a jid.
                                    // optString gives an empty string when the key is missing, and
                                    // in that case nothing is opened.
                                    JSONObject json = null;
                                    try {
                                        json = new JSONObject(bobReply.getRequestParams());
                                        String jid = json.optString("jid");
                                        if (!jid.isEmpty()) {
                                            // Only the first matching participant row is used.
                                            // When there is no row, no chat is opened.
                                            Cursor cursor = DB.getInstance(mContext).getParticipant(jid);
                                            if (cursor.moveToNext()) {
                                                Intent intent = new Intent(mContext, ChatActivity.class);
                                                intent.putExtra("participant", cursor.getString(cursor.getColumnIndex("PARTICIPANT")));
                                                intent.putExtra("domain_id", cursor.getString(cursor.getColumnIndex("DOMAINID")));
                                                intent.putExtra("nickname", cursor.getString(cursor.getColumnIndex("NICKNAME")));
                                                intent.putExtra("avatarurl", cursor.getString(cursor.getColumnIndex("IMAGE")));
                                                getActivity().startActivity(intent);
                                            }
                                        }
                                    } catch (JSONException e) {
                                        // A parse failure is only printed. The chat echo and the
                                        // dismissal below still run.
                                        e.printStackTrace();
                                    }
                                    break;
                                case REDIRECT_FORMS:
                                    Petition.getFormItemFromBotReply(mContext, bobReply)
                                            .setPetitionListener(new PetitionListener(getActivity()) {
                                                @Override
                                                public void onSuccessful(Object object, boolean fromLocalCache) {
                                                    FormRedirectHandler formRedirectHandler = (FormRedirectHandler) object;
                                                    Intent fIntent = new Intent(mContext, FormDetailsActivity.class);
                                                    SubmittedForm submittedForm = formRedirectHandler.getSubmittedForm();
                                                    fIntent.putExtra("form_id", submittedForm.getId());
                                                    fIntent.putExtra("title", submittedForm.getTitle());
                                                    fIntent.putExtra("receiveAs", submittedForm.getReceiverAs());
                                                    // The feature passed on is looked up in the active
                                                    // domain by the bot message's feature id.
                                                    fIntent.putExtra("feature", DomainManager.getActiveDomain().getFeatureByID(botMessage.getFeatureID()));
                                                    startActivity(fIntent);
                                                }
                                            }).run();
                                    break;
                                // An unrecognised redirect neither reports the answer nor opens a
                                // screen. The echo below still runs.
                                default:
                                    break;
                            }
                        } else {
                            Petition.sendBotQuestionAnswer(mContext, botMessage, answer).run();
                        }
                        // The reply texts are joined with newlines and no trailing newline: "Yes"
                        // and "Maybe" become "Yes\nMaybe". An empty reply list produces an empty
                        // text.
                        String s = "";
                        for (int i = 0; i < answer.size(); i++) {
                            s += answer.get(i).getText() + ((i + 1 < answer.size()) ? "\n" : "");
                        }
                        // Every answer path, redirected or not, ends by echoing the reply into the
                        // chat and then closing the panel.
                        sendMessage("bot@messenger.example", s, botMessage.getDomainID(), 0, botMessage.getMessageID());
                        activeBotMessage = null;
                        answersView.dismiss();
                    }

                    @Override
                    public void onQuestionSnoozed() {
                        // A snooze sends the fixed text "Later" as the reply and closes the panel,
                        // but sends no answer petition.
                        String txt = "Later";
                        sendMessage("bot@messenger.example", txt, botMessage.getDomainID(), 0, botMessage.getMessageID());
                        activeBotMessage = null;
                        answersView.dismiss();
                    }
                });
                // Recorded after setup. The single-answer check inside the listener depends on
                // this value still being set when the user answers.
                activeBotMessage = botMessage;
            }
        }
    }


    @Override
    public void initMessageListAdapter() {
        super.initMessageListAdapter();
        messageList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // Only a finger-driven scroll start reacts; flings and the idle state are ignored.
                if (i == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    previousView = messageListAdapter.previousQuestionView;
                    if (previousView != null) {
                        // Every child of the question view's parent is deselected, including the
                        // question view itself.
                        ViewGroup parent = (ViewGroup) previousView.getParent();
                        for (int n = 0; n < parent.getChildCount(); n++) {
                            View v = parent.getChildAt(n);
                            v.setSelected(false);
                        }
                    }
                    // Sent as a broadcast rather than a direct dismissAll call, so the receiver
                    // handles it the same way as any other question_scroll.
                    Intent intent = new Intent();
                    intent.setAction("mobi.ixtevan.getray.question_scroll");
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    /**
     * Shows the connecting banner. Before GUI has found it, only the log line is written.
     */
    public void connectingMode() {
        LogDisplayer.getInstance().displayLogMessage(TAG, "connectingMode");
        if (connectingStatusMessage != null) {
            connectingStatusMessage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the connecting banner. Before GUI has found it, only the log line is written.
     */
    public void connectedMode() {
        LogDisplayer.getInstance().displayLogMessage(TAG, "connectedMode");
        if (connectingStatusMessage != null) {
            connectingStatusMessage.setVisibility(View.GONE);
        }
    }

    @Override
    public String getGANAme() {
        // Fixed screen name handed to the base class, the same on every call.
        return "Bot View";
    }
}
