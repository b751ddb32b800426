/*
 * Scans ticket QR codes and posts each one, with the group id from the launching intent, to two
 * servers: first to the one chosen by currentMode, then, from that request's callbacks, to the
 * other one. A code whose post fails is appended to a JSON array kept in default shared
 * preferences, with one list per server. A one-minute timer then sends each non-empty list as a
 * single batch request. The camera stays stopped while a scan's first request is in flight, and
 * the callbacks restart it only while the screen is resumed. Results appear as green or red custom
 * toasts.
 */
package com.cynoro.cynoro2.ui.qr_ticked_code;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.cynoro.cynoro2.R;
import com.google.zxing.Result;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The scanner view calls handleResult once per decoded code while the camera runs.
 */
public class QrTicketNoDataBaseActivity
        extends AppCompatActivity
        implements ZXingScannerView.ResultHandler {

    private RequestQueue queue;
    View backBtn;
    private ZXingScannerView mScannerView;

    /**
     * A and B are the two values of currentMode; true (A) sends a scan's first post to main-server
     * and false (B) to backup-server.
     */
    final boolean A = true, B = false;
    /**
     * handleResult passes this as withA for every scan.
     */
    boolean currentMode = A;
    CountDownTimer timer;
    /** Set between onResume and onPause: a reply that comes later leaves the camera to onResume. */
    boolean resumed;

    /**
     * Stays empty unless the intent carries "group_id"; onCreate finishes the screen when it is
     * missing or empty.
     */
    String groupID = "";
    JSONArray array = new JSONArray();

    private static final String KEY_PREF_tickets_post_time = "ticket_post_time";
    /**
     * Preference keys for the JSON-array strings of codes waiting to be resent, one for
     * main-server (A) and one for backup-server (B).
     */
    private static final String KEY_PREF_tickets_post_A = "ticket_post_server_A2";
    private static final String KEY_PREF_tickets_post_B = "ticket_post_server_B2";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_ticket_no_data_base);


        // initialize comp
        queue = Volley.newRequestQueue(this);
        mScannerView = (ZXingScannerView) findViewById(R.id.scanner);
        backBtn = findViewById(R.id.web_button_left);
        backBtn.setOnClickListener(view -> finish());

        // retries the saved, not yet posted, codes after one minute
        timer = new CountDownTimer(60 * 1000, 1000) {

            // Nothing happens per tick; only onFinish does work.
            public void onTick(long millisUntilFinished) {

            }

            public void onFinish() {
                // getDefaults returns "" when nothing was saved, so the empty check skips a list
                // that never existed.
                String str = getDefaults(KEY_PREF_tickets_post_A, QrTicketNoDataBaseActivity.this);
                if (!str.isEmpty()) {
                    try {
                        JSONArray tempArr = new JSONArray(str);
                        if (tempArr.length() > 0){
                            // true routes list A to main-server's list endpoint.
                            postSavedTicketCode(tempArr, true);
                        }
                    } catch (JSONException e) {
                        // A stored string that does not parse is only logged and stays in
                        // preferences.
                        e.printStackTrace();
                    }
                }
                str = getDefaults(KEY_PREF_tickets_post_B, QrTicketNoDataBaseActivity.this);
                if (!str.isEmpty()) {
                    try {
                        JSONArray tempArr = new JSONArray(str);
                        if (tempArr.length() > 0){
                            // false routes list B to backup-server's list endpoint.
                            postSavedTicketCode(tempArr, false);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        };

        // Extras can be null when the screen is started without any, hence the guard.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            groupID = b.getString("group_id");
        }
        if (groupID == null || groupID.isEmpty()){
            finish();
        }

    }

    /// onResume / onPause
    // -------------------

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        resumeCamera();
    }

    /**
     * Guard so a network callback arriving after onPause does not reopen the camera; onResume
     * calls this again when the screen returns.
     */
    void resumeCamera(){
        if (!resumed) return;
        // The handler is set before every startCamera, so each restart still delivers results
        // here.
        mScannerView.setResultHandler(this);
        mScannerView.startCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        // Releases the camera while the screen is not visible.
        mScannerView.stopCamera();
    }



    @Override
    public void handleResult(Result Rawresult) {
        // Only the decoded text is posted; the other scan details in Result are not used.
        postScannedTicketCode(Rawresult.getText(), currentMode);
    }

    void postScannedTicketCode(String barCode, boolean withA){
        // Stopping the camera keeps one code from being reported again while its request is in
        // flight. The response and error paths restart it, unless the screen paused meanwhile.
        mScannerView.stopCamera();

        // Payload for one scan: {"ticket_code": code, "group_id": groupID}, later sent
        // base64-encoded.
        JSONObject json = new JSONObject();
        try {
            json.put("ticket_code", barCode);
            json.put("group_id",groupID);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Base64.DEFAULT wraps lines every 76 characters and adds a trailing newline, so the
        // server receives the encoded text with line breaks.
        String b64EncodedJson = Base64.encodeToString(json.toString().getBytes(Charset.forName("UTF-8")), Base64.DEFAULT);
        // withA true picks main-server, false picks backup-server.
        String urlToPost = withA? "https://main-server.example/?app=api_qr_tickets_scan2": "https://backup-server.example/?app=api_qr_tickets_scan2";

        StringRequest postRequest = new StringRequest(Request.Method.POST, urlToPost,
            response -> {
                // response
                if (response.contains("ï»¿")){
                    response = response.replace("ï»¿", "");
                }
                try {
                    JSONObject jsonObj = new JSONObject(response);

                    String status = jsonObj.getString("status");
                    String code = jsonObj.getString("code");
                    // The toast is green only for status "success" with code "0002"; any other
                    // parsed reply shows the server's note in red.
                    boolean wellDone = status.equals("success") && code.equals("0002");
                    showToast(jsonObj.getString("note"), wellDone);

                    // Any parsed reply counts as the first request working, even a non-success
                    // one, so the second server's reply will not show a second toast.
                    postBackupScannedTicketCode(barCode, withA, true);

                } catch (JSONException e) {
                    e.printStackTrace();
                    // An unparsable reply is handled like a network failure: the second server
                    // gets the code with mainRequestWorked false, and the code is queued for this
                    // request's server.
                    postBackupScannedTicketCode(barCode, withA, false);
                    saveToPostLater(barCode, urlToPost);
                    resumeCamera();
                }
                resumeCamera();
        }, error -> {
            // Timeouts and HTTP errors follow the same path as an unparsable reply.
            Log.d("Error.Response", error.toString());
            postBackupScannedTicketCode(barCode, withA, false);
            saveToPostLater(barCode, urlToPost);
            resumeCamera();
        }
        ){
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String>  params = new HashMap<String, String>();
                params.put("key", "YOUR_TICKETS_API_KEY");
                params.put("info",  b64EncodedJson);
                return params;
            }
        };

        // A 3-second timeout with 0 retries: a slow server fails after about 3 s, and the code
        // goes to the retry list instead of being resent right away.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                (int) TimeUnit.SECONDS.toMillis(3),
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));
        queue.add(postRequest);

    }

    /**
     * Posts the same scan to the server that the first request did not use; mainRequestWorked
     * decides whether this reply is shown to the user.
     */
    void postBackupScannedTicketCode(String barCode, boolean withA, boolean mainRequestWorked){
        JSONObject json = new JSONObject();
        try {
            json.put("ticket_code", barCode);
            json.put("group_id", groupID);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String b64EncodedJson = Base64.encodeToString(json.toString().getBytes(Charset.forName("UTF-8")), Base64.DEFAULT);
        // The condition is inverted against postScannedTicketCode, so withA true sends this copy
        // to backup-server.
        String urlToPost = !withA? "https://main-server.example/?app=api_qr_tickets_scan2": "https://backup-server.example/?app=api_qr_tickets_scan2";

        StringRequest postRequest = new StringRequest(Request.Method.POST, urlToPost,
                response -> {
                    // response
                    if (response.contains("ï»¿")){
                        response = response.replace("ï»¿", "");
                    }
                    try {
                        JSONObject jsonObj = new JSONObject(response);
                        String status = jsonObj.getString("status");
                        // The toast appears only when the first request failed, so each scan shows
                        // one result in the normal case.
                        if (!mainRequestWorked) {
                            String code = jsonObj.getString("code");
                            boolean wellDone = status.equals("success") && code.equals("0002");
                            if (wellDone) {
                                showToast(jsonObj.getString("note"), true);
                            } else {
                                showToast(jsonObj.getString("note"), false);
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, error -> {
            // On a network error the code is queued under this request's server, the other one
            // from the first post. An unparsable reply is neither shown nor queued.
            Log.d("Error.Response", error.toString());
            saveToPostLater(barCode, urlToPost);
        }
        ){
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String>  params = new HashMap<String, String>();
                params.put("key", "YOUR_TICKETS_API_KEY");
                params.put("info",  b64EncodedJson);
                return params;
            }
        };

        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                (int) TimeUnit.SECONDS.toMillis(3),
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));
        queue.add(postRequest);

    }

    /**
     * Appends one code to the retry list of the server whose URL is given and restarts the batch
     * timer.
     */
    void saveToPostLater(String barCode, String url){

        // The list is chosen by host: a URL containing backup-server goes to list B, and any other
        // URL goes to list A.
        String PREF_NAME = url.contains("backup-server.example")? KEY_PREF_tickets_post_B:KEY_PREF_tickets_post_A;
        // get data
        String str = getDefaults(PREF_NAME, this);
        // Example: stored "[\"X\"]" plus code "Y" becomes "[\"X\",\"Y\"]". Duplicates are not
        // checked, so a code that fails twice is stored twice.
        if (str.isEmpty()) {
            JSONArray newArr = new JSONArray();
            newArr.put(barCode);
            setDefaults(PREF_NAME, newArr.toString(), this);
        } else {
            try {
                JSONArray tempArr = new JSONArray(str);
                tempArr.put(barCode);
                setDefaults(PREF_NAME, tempArr.toString(), this);
            } catch (JSONException e) {
                // When the stored list does not parse, the new code is not saved, but the timer
                // below still restarts.
                e.printStackTrace();
            }
        }
        // Each failed post starts the timer again, so the batch retry runs once, about a minute
        // after the latest failure.
        timer.cancel();
        timer.start();
    }

    /**
     * Sends one saved list as a single batch, {"scans": [...], "group_id": groupID}, to the list
     * endpoint of the chosen server.
     */
    void postSavedTicketCode(JSONArray barcodes, boolean withA){

        JSONObject json = new JSONObject();
        try {
            json.put("scans", barcodes);
            json.put("group_id", groupID);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String b64EncodedJson = Base64.encodeToString(json.toString().getBytes(Charset.forName("UTF-8")), Base64.DEFAULT);
        // withA true targets main-server's list endpoint, matching list A.
        String urlToPost = withA? "https://main-server.example/?app=api_qr_tickets_scan_list2": "https://backup-server.example/?app=api_qr_tickets_scan_list2";

        StringRequest postRequest = new StringRequest(Request.Method.POST, urlToPost,
                response -> {
                    // response
                    if (response.contains("ï»¿")){
                        response = response.replace("ï»¿", "");
                    }
                    try {
                        JSONObject jsonObj = new JSONObject(response);
                        String status = jsonObj.getString("status");
                        String code = jsonObj.getString("code");
                        // Only code "0002" takes the codes sent off the list; codes added meanwhile
                        // stay. Any other answer keeps it, and it is sent again the next time the
                        // timer finishes.
                        if (code.equals("0002")) {
                            if (withA) {
                                setDefaults(KEY_PREF_tickets_post_A, QrTicketActivity.unsent(KEY_PREF_tickets_post_A, barcodes, this), this);
                            } else {
                                setDefaults(KEY_PREF_tickets_post_B, QrTicketActivity.unsent(KEY_PREF_tickets_post_B, barcodes, this), this);
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, error -> {
            // A network failure leaves both lists untouched and restarts the one-minute timer, so
            // every saved code is tried again.
            Log.d("Error.Response", error.toString());
            timer.cancel();
            timer.start();
        }
        ){
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String>  params = new HashMap<String, String>();
                params.put("key",  "YOUR_TICKETS_API_KEY");
                params.put("info",  b64EncodedJson);
                return params;
            }
        };

        // No retry policy is set here, so Volley's default timeout and retry apply, unlike the
        // single-scan posts.
        queue.add(postRequest);
    }

    /**
     * Inflates a custom toast layout and colours its card dark green for success or dark red
     * otherwise.
     */
    void showToast(String massage, boolean success){
        Toast toast = new Toast(this);
        View toastView = LayoutInflater.from(this).inflate(R.layout.my_toast, null);
        CardView cardV = toastView.findViewById(R.id.cardV);
        TextView toastMassage = toastView.findViewById(R.id.tvMessage);
        toastMassage.setText(massage);
        if (success) {
            cardV.setBackgroundColor(getResources().getColor(android.R.color.holo_green_dark));
        } else {
            cardV.setBackgroundColor(getResources().getColor(android.R.color.holo_red_dark));
        }
        toast.setView(toastView);
        toast.show();
    }


    /**
     * Returns "" when the key is absent; callers rely on isEmpty for "nothing saved".
     */
    public static String getDefaults(String key, Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString(key,"");
    }

    /**
     * apply() writes to disk asynchronously, but a later getDefaults in the same process already
     * sees the new value.
     */
    public static void setDefaults(String key, String value, Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

}
