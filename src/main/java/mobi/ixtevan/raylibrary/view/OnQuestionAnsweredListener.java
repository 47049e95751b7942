package mobi.ixtevan.raylibrary.view;

import java.util.ArrayList;

import mobi.ixtevan.raylibrary.object.bot.BotReplyObject;

/**
 * Called by {@link AnswersView} when the user answers or snoozes a bot question.
 */
public interface OnQuestionAnsweredListener {

    /**
     * answers carries the replies the user chose for the question.
     */
    void onQuestionAnswered(ArrayList<BotReplyObject> answers);

    void onQuestionSnoozed();
}
