package com.cynoro.cynoro2.ui.quiz;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.cynoro.cynoro2.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An exam's rules before it starts: the exam ("obj", its JSON text) gives the title and terms;
 * start opens the quiz with its questions, its clock and every extra this screen was given.
 */
public class QuizRulesActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz_rules);

        TextView titleTV = (TextView) findViewById(R.id.titleTV);
        TextView termsTV = (TextView) findViewById(R.id.termsTV);
        Button startBtn = (Button) findViewById(R.id.startBtn);
        try {
            JSONObject exam = new JSONObject(getIntent().getStringExtra("obj"));
            titleTV.setText(exam.getString("title"));
            termsTV.setText(exam.getString("terms"));
            String qs = exam.getString("exams_qs_arr");
            String clock = exam.getString("clock");
            startBtn.setOnClickListener(view -> {
                Intent intent = new Intent(this, QuizActivity.class);
                intent.putExtras(getIntent());
                intent.putExtra("qs", qs);
                intent.putExtra("timer", clock);
                startActivity(intent);
            });
        } catch (JSONException e) {
            Log.d("QuizRules", e.toString());
        }
    }
}
