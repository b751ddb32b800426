/*
 * Scans ticket QR codes with the camera and posts each code to a main or backup server, chosen by
 * a toggle, then mirrors the same scan to the other server. The reply shows a colored toast and
 * marks the ticket scanned in a per-group ticket list kept in default SharedPreferences. When both
 * servers fail, that list gives the answer instead. Codes whose post fails are queued per server,
 * and a 60-second CountDownTimer, restarted on each queuing, flushes each queue with one list
 * request. The camera stops for each scan and restarts only while the activity is resumed.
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
import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.cynoro.cynoro2.R;
import com.google.zxing.Result;

import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QrTicketActivity extends AppCompatActivity implements ZXingScannerView.ResultHandler{

    /**
     * Camera view that hands decoded codes to handleResult; postScannedTicketCode stops it on each
     * scan, so one code is handled at a time.
     */
    private ZXingScannerView mScannerView;



    //Backup Servers Posting a list of QR Codes

    private static final String KEY_PREF_tickets_post_time = "ticket_post_time";
    /**
     * Key of a JSON array of {"group_id", "list"} objects; each list holds ticket objects with
     * "ticket_code" and, once marked, "scanned".
     */
    private static final String KEY_PREF_tickets_array = "ticket_group_array";
    /**
     * Key of the backup server's retry queue, a JSON array of ticket-code strings; saveToPostLater
     * picks it when the URL names the backup host.
     */
    private static final String KEY_PREF_tickets_post_B = "ticket_post_server_B";
    /**
     * Key of the main server's retry queue; saveToPostLater uses it for any URL that does not name
     * the backup host.
     */
    private static final String KEY_PREF_tickets_post_A = "ticket_post_server_A";
    /**
     * Mode flags passed to postSavedTicketCode, matching currentMode: true selects the main URLs,
     * false the backup ones.
     */
    final boolean useServerA = true;
    final boolean useServerB = false;
    /**
     * One Volley queue serves every request; Volley delivers replies on the main thread, so
     * handlers touch views and fields directly.
     */
    private RequestQueue queue;
    /**
     * Fires onFinish 60 s after its last (re)start; onCreate only builds it, so it first runs once
     * saveToPostLater starts it, and every later save pushes the flush back. For example, saves at
     * 0 s and 50 s flush at 110 s.
     */
    CountDownTimer timer;


    boolean currentMode = true; // true = main server || false = backup server
    /** Set between onResume and onPause: a reply that comes later leaves the camera to onResume. */
    boolean resumed;


    /**
     * Shown only while currentMode is false, that is while scans go first to the backup server.
     */
    ConstraintLayout redCL;
    TextView serverTV ,updateTV ,indicatorTV ,gIdTV;
    View backBtn;
    /**
     * Stays empty unless the launching intent carries "group_id"; it selects which stored list is
     * loaded and written back, and suffixes the last-update time key.
     */
    String groupID = "";
    /**
     * Raw stored group array, read once in onCreate; enterDataToFullArr rereads preferences rather
     * than using this copy.
     */
    String arr = "";
    /**
     * In-memory ticket list of the current group, shared by the scan, offline and update paths;
     * each change is written back whole through enterDataToFullArr.
     */
    JSONArray array = new JSONArray();

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);



        setContentView(R.layout.activity_qr_ticket);
        queue = Volley.newRequestQueue(QrTicketActivity.this);
        mScannerView = (ZXingScannerView) findViewById(R.id.scanner);
        redCL = (ConstraintLayout) findViewById(R.id.redCL);
        serverTV = (TextView) findViewById(R.id.serverTV);
        updateTV = (TextView) findViewById(R.id.updateTV);
        indicatorTV = (TextView) findViewById(R.id.indicatorTV);
        gIdTV = (TextView) findViewById(R.id.gIdTV);
        backBtn = findViewById(R.id.web_button_left);
        backBtn.setOnClickListener(v -> {
            finish();
        });
        // onTick is empty; only onFinish acts.
        timer = new CountDownTimer(60000, 1000) {

            public void onTick(long millisUntilFinished) {

            }

            public void onFinish() {

                // The main-server queue is sent first, then the backup one; a queue string that
                // fails to parse is logged and left stored, and an empty array sends nothing.
                String savedTicketsArr = getDefaults(KEY_PREF_tickets_post_A, QrTicketActivity.this);

                if (!savedTicketsArr.isEmpty()){
                    try {
                        JSONArray array = new JSONArray(savedTicketsArr);
                        if (array.length()>0){
                            postSavedTicketCode(array,useServerA);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                savedTicketsArr = getDefaults(KEY_PREF_tickets_post_B, QrTicketActivity.this);

                if (!savedTicketsArr.isEmpty()){
                    try {
                        JSONArray array = new JSONArray(savedTicketsArr);
                        if (array.length()>0){
                            postSavedTicketCode(array,useServerB);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }


            }
        };

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            groupID = extras.getString("group_id");
            gIdTV.setText("Group Id: " + groupID);
        }

        // Keeps the list of the last stored entry whose group_id matches; with no match, array
        // stays empty and the indicator shows 0. With nothing stored, the indicator is left as the
        // layout set it.
        arr = getDefaults(KEY_PREF_tickets_array, this);
if (!groupID.isEmpty()){
    if (!arr.isEmpty()){

        try {
            JSONArray k = new JSONArray(arr);

            for (int i = 0; i < k.length(); i++) {
                JSONObject object = k.getJSONObject(i);
                if (object.getString("group_id").equals(groupID)) {
                    array = object.getJSONArray("list");
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        indicatorTV.setText("" + array.length());


    }
}





        // Fetches the tickets added since the last update and appends them to the group list.
        updateTV.setOnClickListener(view -> {
            postGetGroupTickets();
        });

        // Flips which server gets each scan first; the mirror request still reaches the other one.
        serverTV.setOnClickListener(view -> {
            currentMode = !currentMode;
            if (currentMode) {
                redCL.setVisibility(View.GONE);
                serverTV.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
            } else {
                redCL.setVisibility(View.VISIBLE);
                serverTV.setBackgroundColor(getResources().getColor(android.R.color.holo_red_dark));
            }
        });
        // currentMode starts true, so the red bar starts hidden and the layout matches the field.
        if (currentMode) {
            redCL.setVisibility(View.GONE);
        } else {
            redCL.setVisibility(View.VISIBLE);
        }

    }





    @Override
    public void onResume() {
        super.onResume();

        // Set before resumeCamera, which does nothing while this is false.
        resumed = true;
        resumeCamera();
    }

    /**
     * Called after each scan reply as well as from onResume; the result handler is set again
     * before the camera starts.
     */
    void resumeCamera(){
        if (!resumed) return;
        mScannerView.setResultHandler(this);
        mScannerView.startCamera();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Cleared first so a reply arriving while paused cannot restart the camera; onResume
        // restarts it.
        resumed = false;
        mScannerView.stopCamera();
    }

    @Override
    public void handleResult(Result rawResult) {
        // The code goes first to the server the toggle selects at the moment of scanning.
        postScannedTicketCode(rawResult.getText(),currentMode);
    }

    void postScannedTicketCode(String tickCode, boolean mode){
        // The camera stays stopped until this request's reply or error calls resumeCamera, so no
        // second scan starts while this one is pending.
        mScannerView.stopCamera();
        JSONObject object = new JSONObject();
        try {
            object.put("ticket_code", tickCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The payload is the JSON object {"ticket_code": code} as UTF-8 bytes, Base64 encoded with
        // DEFAULT flags, which wrap lines and end in a newline; it is sent as form field "info".
        String encoded = Base64.encodeToString(object.toString().getBytes(Charset.forName("UTF-8")), Base64.DEFAULT);
        String url;
        if (mode) {
            url = "https://main.example/?app=api_qr_tickets_scan";
        } else {
            url = "https://backup.example/?app=api_qr_tickets_scan";
        }

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                url,
                response -> {
                    String newres = response;
                    // The marker sequence is stripped from the body wherever it appears before the
                    // body is parsed as JSON.
                    if (response.contains("ï»¿")) {
                        newres = response.replace("ï»¿", "");
                    }

                    try {
                        JSONObject k = new JSONObject(newres);
                        String status = k.getString("status");
                        String code = k.getString("code");
                        // Green only for status "success" with code "0002"; any other pair shows
                        // the server's note in red. A reply missing "status", "code" or "note"
                        // throws before the toast and takes the catch path.
                        showToast(k.getString("note"),(status.equals("success") && code.equals("0002")));
                        // On a parsed reply the scan is mirrored to the other server with
                        // mainRequestWorked true, so the mirror's reply neither toasts nor
                        // marks the ticket a second time.
                        postBackupScannedTicketCode(tickCode,mode,true);
                        // Marks the ticket locally whatever the server's status was; a code not in
                        // the group list changes nothing.
                        updateQrCodeListScanned(tickCode);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // An unparsable reply counts as a failure: the mirror's reply decides the
                        // toast and the code is queued for this URL.
                        postBackupScannedTicketCode(tickCode,mode,false);
                        saveToPostLater(tickCode,url);
                        resumeCamera();

                    }
                    resumeCamera();

                }, error -> {
            Log.d("Error.Response", error.toString());

            // When the chosen server fails, the scan goes to the other server with
            // mainRequestWorked false, so that server's reply decides the toast and the
            // scanned mark, and the code is also queued for the failed URL.
            postBackupScannedTicketCode(tickCode,mode,false);
            saveToPostLater(tickCode,url);
            resumeCamera();

        }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("key", "YOUR_SCAN_API_KEY");
                params.put("info", encoded);
                return params;
            }
        };

        // 3-second timeout with no retries, so a silent server reaches the error path, and the
        // mirror request, after about 3 s.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                (int) TimeUnit.SECONDS.toMillis(3),
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(stringRequest);
    }




    /**
     * mode is the first request's mode, so this posts to the opposite URL; mainRequestWorked says
     * whether the first request got a parsable reply, and so whether this reply is shown.
     */
    void postBackupScannedTicketCode(String tickCode, boolean mode ,boolean mainRequestWorked){
        JSONObject object = new JSONObject();
        try {
            object.put("ticket_code", tickCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        String encoded = Base64.encodeToString(object.toString().getBytes(Charset.forName("UTF-8")), Base64.DEFAULT);
        // the backup request goes to the server the scan was not sent to
        String url;
        if (mode) {
            url = "https://backup.example/?app=api_qr_tickets_scan";
        } else {
            url = "https://main.example/?app=api_qr_tickets_scan";
        }


        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                url,
                response -> {
                    String newres = response;
                    if (response.contains("ï»¿")) {
                        newres = response.replace("ï»¿", "");
                    }

                    try {
                        JSONObject k = new JSONObject(newres);
                        String status = k.getString("status");
                        // After a working first request, this reply is parsed but otherwise
                        // ignored.
                        if (!mainRequestWorked){

                            String code = k.getString("code");
                            if (status.equals("success") && code.equals("0002")) {
                                showToast(k.getString("note"),true);
                            } else {
                                showToast(k.getString("note"),false);
                            }
                            updateQrCodeListScanned(tickCode);

                        }

                    } catch (JSONException e) {
                        // An unparsable mirror reply is dropped: nothing is queued and no toast
                        // appears, even when the first server failed too.
                        e.printStackTrace();


                    }





                }, error -> {
            Log.d("Error.Response", error.toString());

            // When the first server failed too, the result comes from the local list. The code is
            // queued for this URL either way.
            if (!mainRequestWorked) {
                offlineCheckQrCode(tickCode);
            }
            saveToPostLater(tickCode,url);

        }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("key", "YOUR_SCAN_API_KEY");
                params.put("info", encoded);
                return params;
            }
        };

        // Same 3 s no-retry policy as the first request, so with both servers down the offline
        // answer comes about 6 s after the scan, while the camera already restarted after the
        // first error.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                (int) TimeUnit.SECONDS.toMillis(3),
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }



    /**
     * Marks only the first entry with this code, setting scanned to 1 even if it is already set,
     * then saves the whole list; codes not in the list are not added.
     */
    void updateQrCodeListScanned(String tick){
        try {

            for (int i = 0; i < array.length(); i++) {
                if (array.getJSONObject(i).getString("ticket_code").equals(tick)) {
                   array.getJSONObject(i).put("scanned",1);
                   enterDataToFullArr(array);
                    break;
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();

        }
    }


    /**
     * This replaces "list" in every stored group whose group_id equals groupID. A group not stored
     * yet is added with that list.
     */
    void  enterDataToFullArr(JSONArray list){
        String arr = getDefaults(KEY_PREF_tickets_array,QrTicketActivity.this);
        try {
            // Starts from an empty array when nothing is stored; a stored string that fails to
            // parse leaves preferences unchanged.
            JSONArray nArr = arr.isEmpty() ? new JSONArray() : new JSONArray(arr);
            boolean stored = false;
            for (int i = 0; i < nArr.length(); i++) {
                // Every matching group gets the same list object, so duplicate group entries stay
                // in step.
                if (nArr.getJSONObject(i).getString("group_id").equals(groupID)){
                   nArr.getJSONObject(i).put("list",list);
                   stored = true;
                }
            }
            if (!stored) {
                nArr.put(new JSONObject().put("group_id", groupID).put("list", list));
            }
            setDefaults(KEY_PREF_tickets_array,nArr.toString(),QrTicketActivity.this);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Answers a scan from the local list when neither server replied; the presence of "scanned"
     * counts, whatever its value. Each of the three outcomes shows its own fixed offline message,
     * and only a newly marked ticket is green; the mark is saved before the toast.
     */
    void offlineCheckQrCode(String tick) {
        try {
            boolean isExist = false;
            for (int i = 0; i < array.length(); i++) {
                if (array.getJSONObject(i).getString("ticket_code").equals(tick)) {

                    if (array.getJSONObject(i).has("scanned")) {
                        showToast(" Offline \u05de\u05d5\u05de\u05e9",false);

                    } else {
                        array.getJSONObject(i).put("scanned",1);
                        enterDataToFullArr(array);
                        showToast(" Offline \u05d0\u05d9\u05e9\u05d5\u05e8",true);

                    }
                    isExist = true;
                    break;
                }

            }
            if (!isExist){
                showToast(" Offline \u05dc\u05d0 \u05e7\u05d9\u05d9\u05dd",false);

            }

        } catch (JSONException e) {
            e.printStackTrace();

        }


    }

    /**
     * Appends the code to the queue of the server that url names; duplicates are kept, so a code
     * queued twice is sent twice.
     */
    void saveToPostLater(String ticket, String url) {

        String KEY_PREF_SERVER = KEY_PREF_tickets_post_A;
        if (url.contains("backup.example")) {
            KEY_PREF_SERVER = KEY_PREF_tickets_post_B;
        }

        String arrStr = getDefaults(KEY_PREF_SERVER, this);
        // An empty stored string starts a new one-element array, e.g. code "abc" gives ["abc"].
        if (arrStr.isEmpty()) {
            JSONArray newArr = new JSONArray();
            newArr.put(ticket);
            setDefaults(KEY_PREF_SERVER, newArr.toString(), this);
        } else {
            try {
                JSONArray newArr = new JSONArray(arrStr);

                newArr.put(ticket);
                setDefaults(KEY_PREF_SERVER, newArr.toString(), this);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Cancel then start restarts the full 60 s countdown, so the flush waits until 60 s after
        // the latest failure.
        timer.cancel();
        timer.start();

    }

    /**
     * Sends one server's whole queue as {"scans": [codes]}; the boolean parameter shadows the
     * field of the same name, and since no retry policy is set, Volley's default applies.
     */
    void postSavedTicketCode(JSONArray arr,boolean useServerA){
        JSONObject object = new JSONObject();
        try {
            object.put("scans", arr);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        String encoded = Base64.encodeToString(object.toString().getBytes(Charset.forName("UTF-8")), Base64.DEFAULT);
        String url;
        if (useServerA) {
            url = "https://main.example/?app=api_qr_tickets_scan_list";
        } else {
            url = "https://backup.example/?app=api_qr_tickets_scan_list";
        }


        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                url,
                response -> {
                    String newres = response;
                    if (response.contains("ï»¿")) {
                        newres = response.replace("ï»¿", "");
                    }

                    try {
                        JSONObject k = new JSONObject(newres);
                        String status = k.getString("status");
                        String code = k.getString("code");
                        // The codes sent leave the queue for that server only when the code is
                        // "0002", whatever the status says; codes queued meanwhile stay. Any other
                        // reply leaves the queue in place without restarting the timer.
                        if (code.equals("0002")){
                            if (useServerA){
                                // unsent rereads the queue when the reply arrives, so codes
                                // appended after this request was built survive; e.g. sent
                                // ["a","b"] with the queue now holding ["a","b","c"] stores ["c"].
                                setDefaults(KEY_PREF_tickets_post_A,unsent(KEY_PREF_tickets_post_A,arr,QrTicketActivity.this),QrTicketActivity.this);
                            }else {

                                setDefaults(KEY_PREF_tickets_post_B,unsent(KEY_PREF_tickets_post_B,arr,QrTicketActivity.this),QrTicketActivity.this);
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();


                    }





                }, error -> {
            Log.d("Error.Response", error.toString());

        // A network error restarts the 60 s countdown, so the whole queue is retried; a parsed
        // reply of any kind does not restart it.
        timer.cancel();
        timer.start();

        }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("key", "YOUR_SCAN_API_KEY");
                params.put("info", encoded);
                return params;
            }
        };

        queue.add(stringRequest);
    }

    /**
     * The stored queue less the codes sent, which are its first ones since codes are only
     * appended; "" when none is left. The scanner without validation keeps its lists the same way.
     */
    static String unsent(String key, JSONArray sent, Context context) throws JSONException {
        JSONArray stored = new JSONArray(getDefaults(key, context));
        JSONArray left = new JSONArray();
        // Skips the first sent.length() stored entries by position without comparing values; when
        // stored is no longer than sent, the loop does not run and "" is returned.
        for (int i = sent.length(); i < stored.length(); i++) {
            left.put(stored.get(i));
        }
        return left.length() > 0 ? left.toString() : "";
    }

    /**
     * Builds a fresh toast from my_toast on each call: the note as text, a green background for
     * success, red otherwise.
     */
    void showToast(String note, boolean isSuccess){
        Toast t = new Toast(QrTicketActivity.this);
        View view = LayoutInflater.from(QrTicketActivity.this).inflate(R.layout.my_toast,null);
        CardView cardV = (CardView) view.findViewById(R.id.cardV);
        TextView message = (TextView) view.findViewById(R.id.tvMessage);
        message.setText(note);
        if (isSuccess){
            cardV.setBackgroundColor(getResources().getColor(android.R.color.holo_green_dark));
        }else {
            cardV.setBackgroundColor(getResources().getColor(android.R.color.holo_red_dark));
        }
        t.setView(view);
        t.show();
    }
    /**
     * Asks the main server only for tickets of groupID newer than the last saved time, then
     * appends them to the in-memory list and persists it.
     */
    private void postGetGroupTickets() {

        // The time is taken before the request, so the saved time is the request's start, not its
        // reply.
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String cTime = df.format(c.getTime());
        // Lookup order is the per-group key, then the same key without a group suffix, then a zero
        // date string.
        String lastRecordDatePost = getDefaults(KEY_PREF_tickets_post_time + groupID, this);
        if (lastRecordDatePost.isEmpty()) {
            lastRecordDatePost = getDefaults(KEY_PREF_tickets_post_time, this);
        }
        if (lastRecordDatePost.isEmpty()) {
            lastRecordDatePost = "0000-00-00 00:00:00";
        }
        JSONObject object = new JSONObject();
        try {
            object.put("last_date", lastRecordDatePost);
            object.put("group_id", groupID);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        String encoded = Base64.encodeToString(object.toString().getBytes(Charset.forName("UTF-8")), Base64.DEFAULT);
        String url = "https://main.example/?app=api_qr_tickets_list";
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                url,
                response -> {
                    String newres = response;
                    if (response.contains("ï»¿")) {
                        newres = response.replace("ï»¿", "");
                    }
                    try {
                        JSONObject k = new JSONObject(newres);
                        String status = k.getString("status");
                        String code = k.getString("code");
                        if (status.equals("success") && code.equals("0002")) {

                            JSONArray list = k.getJSONArray("list");
                            if (list.length()>0){

                                for (int i = 0; i < list.length(); i++) {
                                    // Entries are appended without checking for codes already
                                    // held, so a repeated ticket appears twice and
                                    // updateQrCodeListScanned marks only the first.
                                    array.put(list.getJSONObject(i));
                                }
                                enterDataToFullArr(array);

                            }


                            // Saved even when the list is empty, so the next request starts from
                            // this time; a failed or non-"0002" reply leaves the saved time
                            // unchanged.
                            setDefaults(KEY_PREF_tickets_post_time + groupID, cTime, this);
                            indicatorTV.setText("" + array.length());
                            Toast.makeText(this, "Update List Finished", Toast.LENGTH_LONG).show();

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();

                    }
                }, error -> {
            Log.d("Error.Response", error.toString());

        }
        ) {


            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("key", "YOUR_LIST_API_KEY");
                params.put("info", encoded);
                return params;
            }
        };

        queue.add(stringRequest);
    }







    /**
     * Returns "" for a missing key, so callers test isEmpty rather than null.
     */
    public static String getDefaults(String key, Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString(key, "");
    }

    public static void setDefaults(String key, String value, Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        // apply writes to disk asynchronously, but a following getDefaults in this process already
        // sees the new value.
        editor.apply();
    }
}
