/*
 * Runs a multiple-choice quiz, one question per screen, from the questions passed as JSON text in
 * the "qs" extra. It counts right answers and shows the total at the end. showQuestion builds a
 * button for each answer, and a tap goes to answer. Outside learn mode, answer advances at once.
 * In learn mode it disables the buttons and shows the right answer until the next button advances.
 * An optional countdown from the "timer" extra can end the quiz early. Every path to the end goes
 * through endQuiz, which also cancels the timer.
 */
package com.cynoro.cynoro2.ui.quiz;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.cynoro.cynoro2.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The quiz itself, one question at a time. "qs" is the exam's questions as JSON text, each
 * {question, answers[], right_answer (0-based index)}; "learn" 1 shows the right answer before the
 * next question; "timer" above 0 is the seconds the quiz may take. The end shows "name" and the score.
 */
public class QuizActivity extends AppCompatActivity {

    /**
     * Starts empty, so if "qs" doesn't parse, the quiz ends at once with a score of 0 out of 0.
     */
    JSONArray questions = new JSONArray();
    /**
     * index is the question on screen; it goes past the last one when the quiz is over.
     */
    int index = 0, rightCount = 0;
    boolean learn;
    String name;
    CountDownTimer countDownTimer;
    TextView clockTV, questionTV, rightAnswerTV, resultTV;
    LinearLayout answersLL;
    Button nextBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz);

        ((TextView) findViewById(R.id.titleTV)).setText(getIntent().getStringExtra("title"));
        clockTV = (TextView) findViewById(R.id.clockTV);
        questionTV = (TextView) findViewById(R.id.questionTV);
        answersLL = (LinearLayout) findViewById(R.id.answersLL);
        rightAnswerTV = (TextView) findViewById(R.id.rightAnswerTV);
        nextBtn = (Button) findViewById(R.id.nextBtn);
        resultTV = (TextView) findViewById(R.id.resultTV);

        learn = getIntent().getIntExtra("learn", 0) == 1;
        name = getIntent().getStringExtra("name");
        try {
            questions = new JSONArray(getIntent().getStringExtra("qs"));
        } catch (JSONException e) {
            Log.d("Quiz", e.toString());
        }
        nextBtn.setOnClickListener(view -> {
            index++;
            showQuestion();
        });

        // "timer" arrives as text. A value of 0 or less means no time limit and no running clock.
        int clock = Integer.parseInt(getIntent().getStringExtra("timer"));
        if (clock > 0) {
            countDownTimer = new CountDownTimer(clock * 1000L, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Rounds up, so the clock shows 30 until the last 29 seconds begin: 29,400 ms
                    // left gives (29,400 + 999) / 1000 = 30.
                    clockTV.setText(String.valueOf((millisUntilFinished + 999) / 1000));
                }

                @Override
                public void onFinish() {
                    clockTV.setText("0");
                    // Running out of time ends the quiz with the answers given so far.
                    endQuiz();
                }
            }.start();
        }
        // Shows the first question; the timer, if any, is already running.
        showQuestion();
    }

    void showQuestion() {
        // Clears the previous question's buttons and the learn-mode controls before drawing the
        // next one.
        answersLL.removeAllViews();
        rightAnswerTV.setVisibility(View.GONE);
        nextBtn.setVisibility(View.GONE);
        if (index >= questions.length()) {
            endQuiz();
            return;
        }
        JSONObject question = questions.optJSONObject(index);
        questionTV.setText(question.optString("question"));
        JSONArray answers = question.optJSONArray("answers");
        // right_answer is a 0-based index into answers; optInt gives 0 when it is missing.
        int rightAnswer = question.optInt("right_answer");
        for (int i = 0; i < answers.length(); i++) {
            Button answerBtn = new Button(this);
            answerBtn.setText(answers.optString(i));
            // Copied into an effectively final local so each button's lambda keeps its own index.
            int picked = i;
            answerBtn.setOnClickListener(view -> answer(picked == rightAnswer, answers.optString(rightAnswer)));
            answersLL.addView(answerBtn);
        }
    }

    void answer(boolean right, String rightAnswer) {
        if (right) {
            rightCount++;
        }
        if (learn) {
            for (int i = 0; i < answersLL.getChildCount(); i++) {
                // Disabling the answers stops a second tap from counting the same question twice.
                answersLL.getChildAt(i).setEnabled(false);
            }
            rightAnswerTV.setText("התשובה הנכונה: " + rightAnswer);
            rightAnswerTV.setVisibility(View.VISIBLE);
            nextBtn.setVisibility(View.VISIBLE);
        } else {
            index++;
            showQuestion();
        }
    }

    void endQuiz() {
        if (countDownTimer != null) {
            // Cancelling stops a later onFinish from running endQuiz again.
            countDownTimer.cancel();
        }
        questionTV.setVisibility(View.GONE);
        answersLL.setVisibility(View.GONE);
        rightAnswerTV.setVisibility(View.GONE);
        nextBtn.setVisibility(View.GONE);
        // Example: 7 right out of 10 shows the name, then a score line with 7 and 10. A missing
        // "name" extra prints as null.
        resultTV.setText(name + "\nהציון: " + rightCount + " מתוך " + questions.length());
        resultTV.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        // Cancels the timer so it doesn't tick on, or end the quiz, after the screen is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }
}
