package com.cynoro.cynoro2.ui.qr_redere;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.cynoro.cynoro2.R;

/**
 * Scans booking codes and reports the member's presence.
 */
public class InOutGoingQrScanerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_out_going_qr_scaner);
    }
}
