/*
 * Tests the quiz screens under Robolectric. A member is signed in by storing only a card number;
 * list() then builds MainQuizList, waits for its adapter and lays the list out so that rows can be
 * clicked. next() moves from screen to screen by rebuilding each started intent as a real
 * activity, so extras pass along unchanged. The tests cover exam mode and learn mode, the
 * countdown clock, the row buttons, an empty list, and a quiz/<id> link from the web view.
 */
package com.cynoro.cynoro2.quiz;

import static com.cynoro.cynoro2.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynoro.cynoro2.R;
import com.cynoro.cynoro2.TestSupport;
import com.cynoro.cynoro2.ui.quiz.MainQuizList;
import com.cynoro.cynoro2.ui.quiz.QuizActivity;
import com.cynoro.cynoro2.ui.quiz.QuizRulesActivity;
import com.cynoro.cynoro2.ui.quiz.ScoreWebPage;
import com.cynoro.cynoro2.ui.webview.WebViewActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QuizTest {

    @Before
    public void setUp() {
        // Runs before every test, because each test's screens load their data through TestSupport.
        TestSupport.startServer();
    }

    private static void signIn(String card) {
        // commit() writes synchronously, so the value is in place before the next activity reads
        // it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("card_number", card).commit();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Checks that the expected screen was started, then builds that screen from the same intent so
     * that its extras arrive.
     */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static RecyclerView list(String card) {
        signIn(card);
        MainQuizList screen = Robolectric.buildActivity(MainQuizList.class).setup().get();
        RecyclerView rv = screen.findViewById(R.id.qRV);
        // The adapter is set after loading, so the test waits for it before counting or clicking
        // rows.
        waitFor(() -> rv.getAdapter() != null);
        // Without an explicit measure and layout the RecyclerView creates no child views, and
        // getChildAt returns null.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        return rv;
    }

    private static void answer(Activity quiz, int i) {
        ((ViewGroup) quiz.findViewById(R.id.answersLL)).getChildAt(i).performClick();
    }

    /** List → play → rules → start → quiz: two of three right, the end shows the member and the score. */
    @Test
    public void playAnExamFromTheList() {
        RecyclerView rv = list("110002");
        Activity screen = (Activity) rv.getContext();
        assertEquals("השאלונים שלי", text(screen, R.id.titleTV));
        assertEquals(2, rv.getAdapter().getItemCount());
        View row = rv.getChildAt(0);
        assertEquals("בטיחות באולם", ((TextView) row.findViewById(R.id.gameName)).getText().toString());

        row.findViewById(R.id.play).performClick();
        QuizRulesActivity rules = next(screen, QuizRulesActivity.class);
        assertEquals("בטיחות באולם", text(rules, R.id.titleTV));
        assertTrue(text(rules, R.id.termsTV).startsWith("לכל שאלה תשובה נכונה אחת"));
        rules.findViewById(R.id.startBtn).performClick();
        QuizActivity quiz = next(rules, QuizActivity.class);
        // Exam mode starts the countdown at 60.
        assertEquals("60", text(quiz, R.id.clockTV));
        assertEquals("היכן נמצאות יציאות החירום?", text(quiz, R.id.questionTV));
        answer(quiz, 0);
        // In exam mode a pick moves to the next question at once, with no next button needed.
        assertEquals("מה עושים כשנשמעת אזעקה?", text(quiz, R.id.questionTV));
        answer(quiz, 0);
        answer(quiz, 2);
        assertEquals(View.VISIBLE, quiz.findViewById(R.id.resultTV).getVisibility());
        // Three picks (0, 0 and 2) give a score of 2 out of 3, shown under the member's name.
        assertEquals("יוסי כהן\nהציון: 2 מתוך 3", text(quiz, R.id.resultTV));
    }

    /** Rules shows the terms, score opens the portal's score page, learn opens the quiz, back the web screen. */
    @Test
    public void rowButtonsAndBack() {
        RecyclerView rv = list("110002");
        Activity screen = (Activity) rv.getContext();
        // Row 1 is the second exam in the list.
        View row = rv.getChildAt(1);
        row.findViewById(R.id.rules).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("שאלון תרגול ללא הגבלת זמן.", shadowOf(dialog).getMessage().toString());

        row.findViewById(R.id.score).performClick();
        ScoreWebPage score = next(screen, ScoreWebPage.class);
        // The score page URL is built from exam id 802 and card 110002.
        assertEquals("https://portal-one.example/exam_score/802/110002",
                shadowOf((WebView) score.findViewById(R.id.scoreWV)).getLastLoadedUrl());

        row.findViewById(R.id.learn).performClick();
        QuizActivity quiz = next(screen, QuizActivity.class);
        assertEquals("מה מציגים בכניסה?", text(quiz, R.id.questionTV));

        screen.findViewById(R.id.backBtn).performClick();
        Intent web = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // assertEquals on the whole flag set, so NEW_TASK and CLEAR_TASK must be the only flags.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, web.getFlags());
    }

    @Test
    public void noExamsSaysSo() {
        // This card has no exams, so the adapter is empty and a toast says so.
        RecyclerView rv = list("110003");
        assertEquals(0, rv.getAdapter().getItemCount());
        assertEquals("אין שאלונים", ShadowToast.getTextOfLatestToast());
    }

    /** Learn mode: a wrong pick shows the right answer and waits for "next"; the score counts only right picks. */
    @Test
    public void learnModeShowsTheRightAnswer() {
        RecyclerView rv = list("110002");
        rv.getChildAt(1).findViewById(R.id.learn).performClick();
        QuizActivity quiz = next((Activity) rv.getContext(), QuizActivity.class);
        // Learn mode on this exam shows no clock.
        assertEquals("", text(quiz, R.id.clockTV));
        answer(quiz, 3);
        assertEquals("התשובה הנכונה: כרטיס חבר", text(quiz, R.id.rightAnswerTV));
        // After a wrong pick the question stays, and the right answer is shown until next is
        // pressed.
        assertEquals("מה מציגים בכניסה?", text(quiz, R.id.questionTV));
        quiz.findViewById(R.id.nextBtn).performClick();
        assertEquals("כמה כניסות מותרות באירוע פרטי?", text(quiz, R.id.questionTV));
        answer(quiz, 1);
        quiz.findViewById(R.id.nextBtn).performClick();
        // Two questions with one right pick: the wrong first pick scores nothing, giving 1 out of
        // 2.
        assertEquals("יוסי כהן\nהציון: 1 מתוך 2", text(quiz, R.id.resultTV));
    }

    @Test
    public void clockEndsTheQuizAtZero() {
        // Row 0 of this member has a running clock even when it is opened through learn.
        RecyclerView rv = list("110001");
        rv.getChildAt(0).findViewById(R.id.learn).performClick();
        QuizActivity quiz = next((Activity) rv.getContext(), QuizActivity.class);
        answer(quiz, 0);
        // 30 seconds after the 60-second start, the clock reads 30, so it counts down once per
        // second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals("30", text(quiz, R.id.clockTV));
        // 31 more seconds (61 in total) give the zero tick time to run, which ends the quiz.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals("0", text(quiz, R.id.clockTV));
        // Only one of three questions was answered, and it was right, so the score is 1 out of 3.
        assertEquals("דנה לוי\nהציון: 1 מתוך 3", text(quiz, R.id.resultTV));
    }

    /** A quiz/<id> link opens that exam's rules; an exam the member lacks says there are none. */
    @Test
    public void quizLinkOpensTheExamsRules() {
        signIn("110001");
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("security_number", "5501").commit();
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        TestSupport.followLink(web, "https://dclub.example/quiz/801");
        // Uses peek so that the intent is left for next() to consume, and checks that the
        // component is non-null because other intents may be started first.
        waitFor(() -> shadowOf(web).peekNextStartedActivity() != null
                && shadowOf(web).peekNextStartedActivity().getComponent() != null
                && shadowOf(web).peekNextStartedActivity().getComponent().getClassName().equals(QuizRulesActivity.class.getName()));
        QuizRulesActivity rules = next(web, QuizRulesActivity.class);
        assertEquals("בטיחות באולם", text(rules, R.id.titleTV));

        // This member lacks exam 802, so no screen opens and the empty-list toast appears.
        TestSupport.followLink(web, "https://dclub.example/quiz/802");
        waitFor(() -> "אין שאלונים".equals(ShadowToast.getTextOfLatestToast()));
    }
}
