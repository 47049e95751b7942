/*
 * Renders a bot message's replies as tappable views and reports the answer to an
 * OnQuestionAnsweredListener. setup stores the message and listener, builds one child view per
 * reply in list order, and picks a mode. In direct mode a tap answers at once. In selection mode
 * taps edit selectedReplies and the confirm button sends them. refreshReplies restyles the
 * children and the confirm button after each change. dismiss drops the listener, so later taps do
 * nothing.
 */
package mobi.ixtevan.raylibrary.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.object.bot.BaseBotMessage;
import mobi.ixtevan.raylibrary.object.bot.BotReplyObject;

/**
 * Shows the possible replies of a bot question as buttons, with a snooze ("later") action when the
 * question can be snoozed.
 * <p>
 * A single-answer question is answered by tapping a reply. For a multiple-answer question, or a
 * question that asks for confirmation, the taps select replies (at most {@code max_choices} of them)
 * and the confirm button sends the selection.
 */
public class AnswersView extends LinearLayout {

    private LinearLayout repliesContainer;
    private TextView snoozeButton;
    private TextView confirmButton;

    private BaseBotMessage message;
    private OnQuestionAnsweredListener listener;
    /**
     * Holds the replies in the order they were tapped; getSelectionInReplyOrder reorders them for
     * sending.
     */
    private final ArrayList<BotReplyObject> selectedReplies = new ArrayList<>();

    public AnswersView(Context context) {
        super(context);
        inflate(context);
    }

    public AnswersView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context);
    }

    public AnswersView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context);
    }

    private void inflate(Context context) {
        setOrientation(VERTICAL);
        // Attaches the layout's children to this view, so the find calls below resolve.
        LayoutInflater.from(context).inflate(R.layout.layout_answers_view, this);

        repliesContainer = (LinearLayout) findViewById(R.id.answers_view_replies);
        snoozeButton = (TextView) findViewById(R.id.answers_view_snooze);
        confirmButton = (TextView) findViewById(R.id.answers_view_confirm);

        snoozeButton.setText(R.string.later);
        confirmButton.setText(R.string.done);

        snoozeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onQuestionSnoozed();
                }
            }
        });

        confirmButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent while the selection is empty, which matches the disabled state
                // that refreshReplies sets.
                if (listener != null && !selectedReplies.isEmpty()) {
                    listener.onQuestionAnswered(getSelectionInReplyOrder());
                }
            }
        });
    }

    public void setup(BaseBotMessage message, OnQuestionAnsweredListener listener) {
        this.message = message;
        this.listener = listener;
        // Clearing first lets a view reused for a new message start with no selection and no old
        // reply views.
        selectedReplies.clear();
        repliesContainer.removeAllViews();

        LayoutInflater inflater = LayoutInflater.from(getContext());
        ArrayList<BotReplyObject> replies = message.getReplies();
        if (replies != null) {
            for (final BotReplyObject reply : replies) {
                // Inflated with the container as parent for its layout params but not attached.
                // addView attaches it, which keeps each child's index equal to its reply's index,
                // as refreshReplies relies on.
                final TextView replyView = (TextView) inflater.inflate(R.layout.item_answers_view_reply, repliesContainer, false);
                replyView.setText(reply.getText());
                replyView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onReplyClicked(reply);
                    }
                });
                repliesContainer.addView(replyView);
            }
        }
        refreshReplies();

        // Snooze follows the message's flag, while confirm shows only in selection mode.
        snoozeButton.setVisibility(message.isSnoozable() ? VISIBLE : GONE);
        confirmButton.setVisibility(isSelectionConfirmed() ? VISIBLE : GONE);
    }

    public void dismiss() {
        listener = null;
        message = null;
        selectedReplies.clear();
        repliesContainer.removeAllViews();
        // Hides the whole view; setup sets the listener again but does not make the view visible.
        setVisibility(GONE);
    }

    /**
     * @return true if the replies are selected first and then sent with the confirm button
     */
    private boolean isSelectionConfirmed() {
        // Selection mode applies to multiple-answer messages and to confirmable messages of any
        // other type.
        return message.getMessageType() == BaseBotMessage.BotMessageTypeEnum.BOTMSG_MAQ || message.isConfirmable();
    }

    private void onReplyClicked(BotReplyObject reply) {
        if (listener == null) {
            return;
        }

        // Direct mode: the tapped reply alone is the answer.
        if (!isSelectionConfirmed()) {
            ArrayList<BotReplyObject> answer = new ArrayList<>();
            answer.add(reply);
            listener.onQuestionAnswered(answer);
            return;
        }

        // Example with max choices 2 and A, B selected: tapping C changes nothing, tapping A
        // deselects it, and tapping C then selects C. A max of zero or less sets no limit. For a
        // confirmable single-answer message, tapping B while A is selected leaves only B.
        int maxChoices = message.getMaxChoices();
        if (selectedReplies.contains(reply)) {
            selectedReplies.remove(reply);
        } else if (message.getMessageType() != BaseBotMessage.BotMessageTypeEnum.BOTMSG_MAQ) {
            // a single answer: the new reply replaces the previous one
            selectedReplies.clear();
            selectedReplies.add(reply);
        } else if (maxChoices <= 0 || selectedReplies.size() < maxChoices) {
            selectedReplies.add(reply);
        }
        refreshReplies();
    }

    private void refreshReplies() {
        ArrayList<BotReplyObject> replies = message.getReplies();
        for (int i = 0; i < repliesContainer.getChildCount(); i++) {
            TextView replyView = (TextView) repliesContainer.getChildAt(i);
            // Indexes the reply list by child position. When replies are null there are no
            // children, so the loop does not run.
            BotReplyObject reply = replies.get(i);
            boolean selected = selectedReplies.contains(reply);

            replyView.setSelected(selected);
            replyView.setBackgroundResource(selected ? R.drawable.gradient_button : R.drawable.bordered_gray);
            // Selected replies get white text on the gradient; unselected negative replies get
            // their own text color.
            if (selected) {
                replyView.setTextColor(getResources().getColor(R.color.colorWhite));
            } else if (reply.isNegative()) {
                replyView.setTextColor(getResources().getColor(R.color.color_d0021b));
            } else {
                replyView.setTextColor(getResources().getColor(R.color.color_4a4a4a));
            }
        }

        confirmButton.setEnabled(!selectedReplies.isEmpty());
        confirmButton.setBackgroundResource(selectedReplies.isEmpty() ? R.drawable.gray_button : R.drawable.gradient_button);
    }

    private ArrayList<BotReplyObject> getSelectionInReplyOrder() {
        // Walks the message's reply list, so the answer follows display order: tapping C then A
        // sends A, C.
        ArrayList<BotReplyObject> answer = new ArrayList<>();
        for (BotReplyObject reply : message.getReplies()) {
            if (selectedReplies.contains(reply)) {
                answer.add(reply);
            }
        }
        return answer;
    }
}
