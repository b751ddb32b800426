package com.cynoro.cynoro2.ui.send_whatsapp;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.cynoro.cynoro2.R;

/**
 * Sends a WhatsApp message to a number typed in.
 */
public class SendWhatsappActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_whatsapp);
    }

    /**
     * Keeps the digits and a leading +: "+972 (50) 123-4567" gives "+972501234567".
     */
    public static String cleanJunkFromNumber(String number) {
        StringBuilder clean = new StringBuilder();
        for (int i = 0; i < number.length(); i++) {
            char c = number.charAt(i);
            if ((c >= '0' && c <= '9') || (c == '+' && clean.length() == 0)) {
                clean.append(c);
            }
        }
        return clean.toString();
    }
}
