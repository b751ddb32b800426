/*
 * Scans QR codes with the camera and posts each booking presence to the booking API as form
 * fields. The module, company and status come once from the "url" extra, and the booking and
 * member ids come from each scan. The scanner's identity is the stored card number. A failed post
 * is not lost: it is appended as a JSON object, with the same field names as the form, to the
 * "postQR" array in NetworkChangeReceiver's stored defaults.
 */
package com.cynoro.cynoro2.ui.qr_redere;

import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.cynoro.cynoro2.R;
import com.google.zxing.Result;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Scans booking codes and reports the member's presence. The "url" extra is the booking scan link,
 * ".../scan_booking/<module>/<company_id>/<status>"; a scanned code ends with
 * "<booking_id>/<member_id>"; the stored card number is scaned_by. A report that gets no answer is
 * appended to "postQR", which NetworkChangeReceiver sends when the network returns.
 */
public class InOutGoingQrScanerActivity extends AppCompatActivity implements ZXingScannerView.ResultHandler {

    private ZXingScannerView mScannerView;
    private RequestQueue queue;
    TextView resultTV;
    /**
     * Empty defaults mean a link with only a module still sends these fields.
     */
    String module = "", companyId = "", status = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_out_going_qr_scaner);
        queue = Volley.newRequestQueue(this);
        mScannerView = findViewById(R.id.scanner);
        resultTV = findViewById(R.id.resultTV);
        findViewById(R.id.web_button_left).setOnClickListener(v -> finish());

        // Example: ".../scan_booking/gym/12/in" leaves "gym/12/in" after the marker, so module is
        // "gym", companyId "12" and status "in". With fewer than three parts, only module is set.
        String[] link = getIntent().getStringExtra("url").split("scan_booking/")[1].split("/");
        module = link[0];
        if (link.length > 2) {
            companyId = link[1];
            status = link[2];
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The handler is set before the camera starts, so the first decoded code has somewhere to
        // go. onPause stops the camera while the screen is hidden.
        mScannerView.setResultHandler(this);
        mScannerView.startCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
        mScannerView.stopCamera();
    }

    @Override
    public void handleResult(Result rawResult) {
        // Example: "a/b/55/901" gives booking id 55 and member id 901. Only the last two segments
        // matter, and a code without a slash is ignored.
        String[] code = rawResult.getText().split("/");
        if (code.length > 1) {
            // The time is taken at the scan, so a report queued for later still carries when the
            // scan happened.
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Calendar.getInstance().getTime());
            postScanEnterExit(code[code.length - 2], code[code.length - 1], time, NetworkChangeReceiver.getDefaults("card_number", this));
        }
        // The scanner view stops its preview after handing over a result; this restarts it so the
        // next code can be read.
        mScannerView.resumeCameraPreview(this);
    }

    /**
     * Plain form fields, as NetworkChangeReceiver sends a queued "postQR" record.
     */
    void postScanEnterExit(String bookingId, String memberId, String time, String scanedBy) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://club-api.example/?app=booking_presence",
                response -> {
                    // Those leading characters are removed so the response text parses as JSON.
                    // The server's apiMsg is then shown as the result.
                    if (response.contains("ï»¿")) {
                        response = response.replace("ï»¿", "");
                    }
                    try {
                        resultTV.setText(new JSONObject(response).getString("apiMsg"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                },
                error -> {
                    // Any Volley error, whether no network, a timeout or a server error status,
                    // lands here and queues the report.
                    Log.d("Error.Response", error.toString());
                    try {
                        String saved = NetworkChangeReceiver.getDefaults("postQR", this);
                        // Reads the whole queue, appends to it and writes it back, so earlier
                        // unsent scans are kept.
                        JSONArray postQR = saved.isEmpty() ? new JSONArray() : new JSONArray(saved);
                        postQR.put(new JSONObject().put("booking_id", bookingId).put("module", module).put("member_id", memberId)
                                .put("company_id", companyId).put("status", status).put("time", time).put("scaned_by", scanedBy));
                        NetworkChangeReceiver.setDefaults("postQR", postQR.toString(), this);
                        resultTV.setText("אין חיבור: הסריקה תישלח כשהרשת תחזור");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // The field names match the queued record's keys, plus "key", which the queued
                // record does not hold.
                Map<String, String> params = new HashMap<>();
                params.put("key", "YOUR_BOOKING_PRESENCE_API_KEY");
                params.put("booking_id", bookingId);
                params.put("module", module);
                params.put("member_id", memberId);
                params.put("company_id", companyId);
                params.put("status", status);
                params.put("time", time);
                params.put("scaned_by", scanedBy);
                return params;
            }
        };
        // Volley runs the request off the main thread and calls both listeners back on it, so they
        // can update resultTV.
        queue.add(stringRequest);
    }
}
