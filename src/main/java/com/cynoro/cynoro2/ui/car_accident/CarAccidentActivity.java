package com.cynoro.cynoro2.ui.car_accident;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.cynoro.cynoro2.R;

/**
 * The car accident report: the other driver's details and notes, shared as text.
 */
public class CarAccidentActivity extends AppCompatActivity {

    EditText[] required;
    EditText notesET;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_accident);

        required = new EditText[]{findViewById(R.id.nameET), findViewById(R.id.idET), findViewById(R.id.phoneET),
                findViewById(R.id.carNumberET), findViewById(R.id.insuranceET)};
        notesET = findViewById(R.id.notesET);
        findViewById(R.id.shareBtn).setOnClickListener(v -> share());
    }

    /** Each line is a field's hint and its text; an empty required field is marked and nothing is sent. */
    private void share() {
        StringBuilder text = new StringBuilder("פרטי הנהג המעורב בתאונה\n");
        for (EditText field : required) {
            if (field.getText().toString().trim().isEmpty()) {
                field.setError("שדה חובה");
                field.requestFocus();
                return;
            }
            text.append(field.getHint()).append(": ").append(field.getText()).append("\n");
        }
        text.append(notesET.getHint()).append(": ").append(notesET.getText());

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        startActivity(Intent.createChooser(intent, "שתף באמצעות"));
    }
}
