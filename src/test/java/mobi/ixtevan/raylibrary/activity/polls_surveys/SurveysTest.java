/*
 * Walks the signed-in app through its polls and surveys screens against a local API server, then
 * checks what that server recorded. The first test answers a three-question survey. It checks the
 * mandatory-question toast, the step dots read by field name through ReflectionHelpers, the option
 * ids stored on the server, and the survey leaving the open list for the archive. The second test
 * answers a one-question poll and checks the percentage results. start chains the list, intro and
 * questions screens by building each activity Robolectric recorded as started. text and pick idle
 * the main looper first so that pending UI work is applied before views are read.
 */
package mobi.ixtevan.raylibrary.activity.polls_surveys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.SignedInApp;
import mobi.ixtevan.raylibrary.StandInServer;
import mobi.ixtevan.raylibrary.activity.ArchivedSurveysActivity;
import mobi.ixtevan.raylibrary.activity.MainActivity;
import mobi.ixtevan.raylibrary.fragment.PollsSurveysFragment;
import standin.ApiServer;

/** Job 19: open surveys, intro and start, each question type with the step dots, a required question, submit, results, archive. */
@RunWith(RobolectricTestRunner.class)
public class SurveysTest {

    /**
     * Started once for the class, so answers one test submits stay stored on the server while the
     * other test runs.
     */
    private static ApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void answeringASurveyStoresItsAnswersAndArchivesIt() {
        MainActivity main = SignedInApp.signInToMain(server, "alice@acme.example", "alice-pass-1");
        SignedInApp.switchCommunity(main, "Cedar Community");
        Fragment screen = SignedInApp.openTile(main, 2, "Polls");
        assertTrue(String.valueOf(screen), screen instanceof PollsSurveysFragment);
        View list = screen.getView().findViewById(R.id.recyclerView_main_list);
        // shows returns null until the open list contains the garden survey. The list is then
        // checked for which surveys are open and for each entry's kind and closing date.
        List<String> open = SignedInApp.waitFor(() -> shows(list, "Community garden survey"));
        assertTrue(open.toString(), open.contains("Pool opening hours") && !open.contains("Lobby renovation"));
        assertTrue(open.toString(), open.contains("Survey - Closing on Jan 15 2031") && open.contains("Poll - Closing on Jan 20 2031"));

        SurveyQuestionsActivity questions = start(main, list, "Community garden survey");
        assertEquals("Which day suits you for gardening?", text(questions, R.id.textView_question));
        View dots = questions.findViewById(R.id.progressbar_survey);
        // numDots and currentDot are read from the progress view by name. Three dots match the
        // three questions, and index 0 marks the first question.
        assertEquals(3, (int) ReflectionHelpers.getField(dots, "numDots"));
        assertEquals(0, (int) ReflectionHelpers.getField(dots, "currentDot"));

        // a required question left unanswered holds the user on it
        questions.findViewById(R.id.btn_next).performClick();
        // The mandatory toast appears and the question text is unchanged, so the screen did not
        // move on.
        assertEquals(questions.getString(R.string.this_question_is_mandatory), ShadowToast.getTextOfLatestToast());
        assertEquals("Which day suits you for gardening?", text(questions, R.id.textView_question));

        // one choice
        pick(questions, "Sunday");
        questions.findViewById(R.id.btn_next).performClick();
        assertEquals("What should we plant?", text(questions, R.id.textView_question));
        // Answering the first question moves the dot index to 1.
        assertEquals(1, (int) ReflectionHelpers.getField(dots, "currentDot"));

        // several choices
        pick(questions, "Tomatoes");
        pick(questions, "Herbs");
        questions.findViewById(R.id.btn_next).performClick();
        assertEquals("Any other ideas?", text(questions, R.id.textView_question));
        assertEquals(2, (int) ReflectionHelpers.getField(dots, "currentDot"));
        // On the last question the next button carries the finish text.
        assertEquals(questions.getString(R.string.finish), text(questions, R.id.btn_next));

        // text, required too
        ShadowToast.reset();
        // Toasts were reset just before this click, so the mandatory text seen here comes from
        // this click and not from the first question's toast.
        questions.findViewById(R.id.btn_next).performClick();
        assertEquals(questions.getString(R.string.this_question_is_mandatory), ShadowToast.getTextOfLatestToast());
        // Nothing is stored for survey 1301 while the last answer is still missing. The answers
        // are sent only when the survey is finished.
        assertNull(server.surveys.getAnswers("alice@acme.example", "1301"));
        ((EditText) questions.findViewById(R.id.editText_message)).setText("Raised beds for kids");
        // With text entered, finish submits the answers and starts the completion screen.
        questions.findViewById(R.id.btn_next).performClick();

        SurveyCompletedActivity completed = Robolectric.buildActivity(SurveyCompletedActivity.class,
                SignedInApp.assertStarted(SurveyCompletedActivity.class, questions)).setup().get();
        assertEquals(questions.getString(R.string.polls__thanks_completion_survey), text(completed, R.id.textView_text));
        // a touch on the thanks closes the screen
        SignedInApp.tap(completed.findViewById(android.R.id.content), completed.getString(R.string.polls__thanks_completion_survey));
        // The tap on the thanks text finishes the completion activity.
        assertTrue(completed.isFinishing());
        // The stored answers are compared as text. They must hold the three picked option ids and
        // the typed text, and must lack option id 11.
        String stored = server.surveys.getAnswers("alice@acme.example", "1301").toString();
        assertTrue(stored, stored.contains("\"option_id\":12") && stored.contains("\"option_id\":21") && stored.contains("\"option_id\":22")
                && stored.contains("Raised beds for kids") && !stored.contains("\"option_id\":11"));

        // answered: gone from the open list, in the archive
        assertTrue(SignedInApp.waitFor(() -> !SignedInApp.shownTexts(list).contains("Community garden survey")));
        // The archive link on the polls screen is found by its text and starts the archive
        // activity from MainActivity.
        SignedInApp.tap(screen.getView(), questions.getString(R.string.archived_polls));
        ArchivedSurveysActivity archive = Robolectric.buildActivity(ArchivedSurveysActivity.class,
                SignedInApp.assertStarted(ArchivedSurveysActivity.class, main)).setup().get();
        // The archive must list the just-answered survey and the one already archived, but not the
        // open poll.
        List<String> archived = SignedInApp.waitFor(() -> shows(archive.findViewById(R.id.recyclerView_main_list), "Community garden survey"));
        assertTrue(archived.toString(), archived.contains("Lobby renovation") && !archived.contains("Pool opening hours"));
    }

    @Test
    public void pollShowsResultsOfAllAnswers() {
        MainActivity main = SignedInApp.signInToMain(server, "alice@acme.example", "alice-pass-1");
        SignedInApp.switchCommunity(main, "Cedar Community");
        Fragment screen = SignedInApp.openTile(main, 2, "Polls");
        View list = screen.getView().findViewById(R.id.recyclerView_main_list);
        SignedInApp.waitFor(() -> shows(list, "Pool opening hours"));

        SurveyQuestionsActivity poll = start(main, list, "Pool opening hours");
        // Opening the poll through the intro already marks it as started on the server for this
        // user, before any answer is given.
        assertTrue(server.surveys.isStarted("alice@acme.example", "1302"));
        // A poll with a single question shows finish on its first step.
        assertEquals(poll.getString(R.string.finish), text(poll, R.id.btn_next));
        pick(poll, "9 am");
        poll.findViewById(R.id.btn_next).performClick();

        // one neighbour chose 7 am before: each option has half of the answers
        List<String> results = SignedInApp.waitFor(() -> shows(poll.findViewById(R.id.listView_answers), "50%"));
        // The results list alternates option text and percentage. One earlier answer plus this one
        // make two answers, so each option gets 1 of 2, which is 50%.
        assertEquals(Arrays.asList("7 am", "50%", "9 am", "50%"), results);
        // Once the results are shown, the next button is hidden.
        assertEquals(View.GONE, poll.findViewById(R.id.btn_next).getVisibility());
        assertTrue(server.surveys.getAnswers("alice@acme.example", "1302").toString().contains("\"option_id\":42"));
    }

    /** taps the survey in the list, then the intro's start; the questions screen it opens */
    private static SurveyQuestionsActivity start(MainActivity main, View list, String title) {
        // The tap goes through MainActivity's list, so the intro intent is looked up on main.
        SignedInApp.tap(list, title);
        SurveyIntroActivity intro = Robolectric.buildActivity(SurveyIntroActivity.class,
                SignedInApp.assertStarted(SurveyIntroActivity.class, main)).setup().get();
        assertEquals(title, text(intro, R.id.survey_title));
        TextView next = intro.findViewById(R.id.btn_next);
        // The click waits until the intro's button shows the start text. contentEquals compares
        // the button's CharSequence label with that string.
        SignedInApp.waitFor(() -> intro.getString(R.string.start).contentEquals(next.getText()));
        next.performClick();
        return Robolectric.buildActivity(SurveyQuestionsActivity.class,
                SignedInApp.assertStarted(SurveyQuestionsActivity.class, intro)).setup().get();
    }

    /** the texts the view shows once one of them is the text expected; null before */
    private static List<String> shows(View view, String expected) {
        // A null view counts as not ready, so callers keep waiting instead of failing.
        List<String> texts = view == null ? null : SignedInApp.shownTexts(view);
        return texts != null && texts.contains(expected) ? texts : null;
    }

    private static String text(Activity screen, int id) {
        // Idling the main looper first lets posted UI updates land, so the text read is current.
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** taps the answer showing the text */
    private static void pick(Activity screen, String answer) {
        ListView answers = screen.findViewById(R.id.listView_answers);
        // The rows are idled into place before the loop, which only walks rows the ListView has
        // created as children.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < answers.getChildCount(); i++) {
            if (SignedInApp.shownTexts(answers.getChildAt(i)).contains(answer)) {
                // performItemClick sends the row, its position and its adapter id to the list's
                // item-click listener, as a real tap would.
                answers.performItemClick(answers.getChildAt(i), i, answers.getItemIdAtPosition(i));
                // Idles again so the UI change that follows the selection is applied before the
                // caller clicks next.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // When no row matches, the test fails and the message lists the texts that were shown.
        throw new AssertionError("no answer \"" + answer + "\" in " + SignedInApp.shownTexts(answers));
    }
}
