package com.cynoro.cynoro2.ui.car_accident;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.cynoro.cynoro2.R;

/**
 * The car accident report.
 */
public class CarAccidentActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_accident);
    }
}
