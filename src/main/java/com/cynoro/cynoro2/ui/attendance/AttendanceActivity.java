package com.cynoro.cynoro2.ui.attendance;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.cynoro.cynoro2.R;

/**
 * Attendance: clock in and out, kept in PREF_ATTENDANCE.
 */
public class AttendanceActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance);
    }
}
