/*
 * Offers two offline check-in routes: the check-in button opens the hall list with no extras,
 * while the hotel check-in button opens the event list with an int extra named type set to 1.
 */
package com.cynoro.cynoro2.ui.entry_check;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.cynoro.cynoro2.R;

public class OfflineActivity extends AppCompatActivity {

    Button checkIn, hotelCheckIn;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline);

        checkIn = findViewById(R.id.checkIn);
        hotelCheckIn = findViewById(R.id.hotelCheckIn);

        checkIn.setOnClickListener(view -> {
            Intent intent = new Intent(OfflineActivity.this, HallListActivity.class);
            startActivity(intent);
        });
        hotelCheckIn.setOnClickListener(view -> {
            Intent intent = new Intent(OfflineActivity.this, EventListActivity.class);
            intent.putExtra("type",1);
            startActivity(intent);
        });
    }
}
