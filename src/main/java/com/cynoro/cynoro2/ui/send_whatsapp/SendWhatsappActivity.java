package com.cynoro.cynoro2.ui.send_whatsapp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.cynoro.cynoro2.R;

/**
 * Sends a WhatsApp message to a number typed in.
 */
public class SendWhatsappActivity extends AppCompatActivity {

    EditText phone, message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_whatsapp);
        phone = findViewById(R.id.phone);
        message = findViewById(R.id.message);
        findViewById(R.id.send).setOnClickListener(v -> send());
    }

    /**
     * Opens WhatsApp's send link with the typed number (digits only) and message; a text that is
     * no phone number is refused.
     */
    void send() {
        String cleanNumber = cleanJunkFromNumber(phone.getText().toString()).replace("+", "");
        if (!PhoneNumberUtils.isGlobalPhoneNumber(cleanNumber)) {
            Toast.makeText(this, "מספר הטלפון אינו תקין", Toast.LENGTH_SHORT).show();
            return;
        }
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://api.whatsapp.com/send?phone=" + cleanNumber
                + "&text=" + Uri.encode(message.getText().toString()))));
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
