/*
 * Uploads data stored offline once a network is available. On each broadcast, onReceive makes sure
 * the shared Volley queue exists and calls sendQueuedDataIfConnected, which reads JSON arrays from
 * default SharedPreferences and posts them from background threads. Scan records under postQR are
 * posted one by one, and each is removed from storage by its time when the server answers. The
 * entrance list is posted as a whole; on success code 0002 it is cleared and a refresh of the
 * members list follows. getDefaults and setDefaults treat a missing key as an empty string.
 */
package com.cynoro.cynoro2.ui.qr_redere;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.f2prateek.rx.preferences.Preference;
import com.f2prateek.rx.preferences.RxSharedPreferences;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkChangeReceiver extends BroadcastReceiver {

    /**
     * These are the values returned by getConnectivityStatus. Only TYPE_NOT_CONNECTED (0) stops
     * the uploads, so this class never tells wifi and mobile apart.
     */
    public static int TYPE_WIFI = 1;
    public static int TYPE_MOBILE = 2;
    public static int TYPE_NOT_CONNECTED = 0;
    /**
     * It is static, so it outlives any single receiver instance, and it is created lazily from the
     * first context passed to onReceive.
     */
    private static RequestQueue queue;


    @Override
    public void onReceive(Context context, Intent intent) {
        // Every post method below uses this queue, so they run only after onReceive has set it.
        // One queue serves every broadcast and job run in the process.
        if (queue == null) queue = Volley.newRequestQueue(context);
        sendQueuedDataIfConnected(context);
    }

    //getting connection type
    public static int getConnectivityStatus(Context context) {
        // Only the active network is checked, and isConnected must be true, so a network that is
        // still connecting counts as not connected.
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (null != activeNetwork && activeNetwork.isConnected()) {
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                return TYPE_WIFI;
            }

            if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                return TYPE_MOBILE;
            }
            // Ethernet, VPN and any other network that is up count as connected too.
            return TYPE_WIFI;
        }
        return TYPE_NOT_CONNECTED;
    }

    /**
     * Starts the uploads when a connection exists.
     */
    public void sendQueuedDataIfConnected(Context context) {
        // Both uploads below start only when some network is up. When offline, nothing is read and
        // the stored data waits for the next broadcast.
        int conn = getConnectivityStatus(context);
        if (conn != TYPE_NOT_CONNECTED) {
            // postQR holds a JSON array string of scan records. An absent key comes back as an
            // empty string, which skips this upload.
            String savedData = getDefaults("postQR", context);
            if (!savedData.isEmpty()) {
                // Parsing and queuing run on a new thread, which keeps that work off the thread
                // that runs onReceive.
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            JSONArray jArray = new JSONArray(savedData);
                            if (jArray.length() > 0) {
                                // Sends one request per record. If a record lacks one of the seven
                                // keys, getString throws and the loop stops; earlier records are
                                // already queued, and later ones wait for the next broadcast.
                                for (int i = 0; i < jArray.length(); i++) {
                                    JSONObject postObject = jArray.getJSONObject(i);
                                    String booking_id = postObject.getString("booking_id");
                                    String module = postObject.getString("module");
                                    String member_id = postObject.getString("member_id");
                                    String company_id = postObject.getString("company_id");
                                    String status = postObject.getString("status");
                                    String time = postObject.getString("time");
                                    String scaned_by = postObject.getString("scaned_by");
                                    // A record stays in postQR until its own response arrives, so
                                    // a record whose post fails is kept and sent again on a later
                                    // broadcast.
                                    postScanEnterExit(booking_id, module, member_id, company_id, status, time, scaned_by, context);

                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }).start();
            }
            /* Entry posted list */
            String savedEntryData = getDefaults("KEY_PREF_OFFLINE_ENTERACE_LISTS", context);
            if (!savedEntryData.isEmpty()) {
                new Thread(new Runnable() {
                    public void run() {
                        // The stored card number becomes the member id for the members-list
                        // refresh that follows a successful entrance upload. It is null if it was
                        // never stored.
                        final RxSharedPreferences rxPreferences = RxSharedPreferences.create(PreferenceManager.getDefaultSharedPreferences(context));
                        final Preference<String> cardNumber = rxPreferences.getString("card_number", null);
                        String card_number = cardNumber.get();
                        try {
                            JSONArray jArray = new JSONArray(savedEntryData);
                            // The whole entrance array goes in one request rather than one request
                            // per record.
                            postEntryBackToOnline(jArray, context, card_number);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }).start();
            }

        }
    }

    /**
     * Wraps the array under the key scans, Base64-encodes the UTF-8 JSON and posts it as the info
     * form field. A response with code 0002 clears the stored entrance list and requests the
     * members list for memberId.
     */
    void postEntryBackToOnline(JSONArray jArrayQr, Context context, String memberId) {
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("scans", jArrayQr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Base64.DEFAULT wraps its output, so the info value carries a line break after every 76
        // encoded characters and one at the end.
        String dataToSend = Base64.encodeToString(jObject.toString().getBytes(Charset.forName("UTF-8")), Base64.DEFAULT);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://club-api.example/?app=api_members_events_update_ol",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // Every occurrence of this character sequence is stripped before parsing,
                        // because its presence in the body can make new JSONObject throw.
                        if(response.contains("ï»¿")) {
                            response= response.replace("ï»¿", "");
                        }

                        try {
                            JSONObject jObject = new JSONObject(response);
                            String result = jObject.getString("code");
                            // Any other code, a missing code key or an unparseable body leaves the
                            // stored entrance list untouched, so it is sent again on a later
                            // broadcast.
                            if (result.equals("0002")) {
                                // The list is cleared before the refresh is queued. The members
                                // request runs on its own, and if it fails the entries are not
                                // restored.
                                setDefaults("KEY_PREF_OFFLINE_ENTERACE_LISTS", "", context);
                                JSONObject j= new JSONObject();
                                j.put("mid", memberId);
                                postGetMembersList(j, context);

                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }

                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("Error.Response", error.toString());
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> MyData = new HashMap<String, String>();
                MyData.put("key", "YOUR_EVENTS_UPDATE_API_KEY");
                MyData.put("info", dataToSend);
                return MyData;
            }
        };
        queue.add(stringRequest);
    }

    /**
     * Uses the same Base64 info encoding as the other uploads. On status success and code 0002,
     * the list array replaces KEY_PREF_MEMBER_ENTERACE_LISTS; any other reply keeps the old value.
     */
    void postGetMembersEventList(JSONObject jsonObject, Context cntx) {

        String dataToSend = Base64.encodeToString(jsonObject.toString().getBytes(Charset.forName("UTF-8")), Base64.DEFAULT);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://club-api.example/?app=api_members_events",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        if (response.contains("ï»¿")) {
                            response = response.replace("ï»¿", "");
                        }


                        try {
                            JSONObject jObject = new JSONObject(response);
                            String status = jObject.getString("status");
                            String code = jObject.getString("code");
                            if (status.equals("success") && code.equals("0002")) {

                                JSONArray jArray = jObject.getJSONArray("list");

                                setDefaults("KEY_PREF_MEMBER_ENTERACE_LISTS", jArray.toString(), cntx);
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }

                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("Error.Response", error.toString());
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> MyData = new HashMap<String, String>();
                MyData.put("key", "YOUR_MEMBERS_EVENTS_API_KEY");
                MyData.put("info", dataToSend);
                return MyData;
            }
        };
        queue.add(stringRequest);
    }

    /**
     * Requests the member list. On status success and code 0002, the members array is stored as a
     * string under KEY_PREF_MEMBERS, replacing the previous value; a failed or different reply
     * keeps what was stored.
     */
    void postGetMembersList(JSONObject jsonObject, Context cntx) {

        String dataToSend = Base64.encodeToString(jsonObject.toString().getBytes(Charset.forName("UTF-8")), Base64.DEFAULT);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://club-api.example/?app=api_members",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        if (response.contains("ï»¿")) {
                            response = response.replace("ï»¿", "");
                        }


                        try {
                            JSONObject jObject = new JSONObject(response);
                            String status = jObject.getString("status");
                            String code = jObject.getString("code");
                            if (status.equals("success") && code.equals("0002")) {

                                JSONArray jArray = jObject.getJSONArray("members");

                                setDefaults("KEY_PREF_MEMBERS", jArray.toString(), cntx);
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }

                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("Error.Response", error.toString());
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> MyData = new HashMap<String, String>();
                MyData.put("key", "YOUR_MEMBERS_API_KEY");
                MyData.put("info", dataToSend);
                return MyData;
            }
        };
        queue.add(stringRequest);
    }

    /**
     * Posts one scan record as plain form fields, without Base64. A reply that parses and has an
     * apiNum key removes the records matching time from postQR.
     */
    private void postScanEnterExit(String booking_id, String module, String memb_id, String compId, String status, String time, String scaned_by, Context context) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://club-api.example/?app=booking_presence",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {

                            if(response.contains("ï»¿")) {
                                response= response.replace("ï»¿", "");
                            }

                            JSONObject jObject = new JSONObject(response);
                            // Called only as a check: getString throws when apiNum is absent,
                            // which skips the removal, so the record is retried later.
                            jObject.getString("apiNum");
                            removeObjectByTime(time, context);
                            getConnectivityStatus(context);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("Error.Response", error.toString());
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("key", "YOUR_BOOKING_PRESENCE_API_KEY");
                params.put("booking_id", booking_id);
                params.put("module", module);
                params.put("member_id", memb_id);
                params.put("company_id", compId);
                params.put("status", status);
                params.put("time", time);
                params.put("scaned_by", scaned_by);

                return params;
            }
        };
        queue.add(stringRequest);

    }

    /**
     * Rewrites postQR without any record whose time equals the given one, so one reply drops all
     * records that share a time. For example, stored times [t1, t2, t1] with time t1 leave [t2].
     * It re-reads the stored value rather than the array parsed at upload time, so removals from
     * successive responses build on each other.
     */
    void removeObjectByTime(String time, Context context) throws JSONException {
        String jsonArray = getDefaults("postQR", context);
        JSONArray jr;
        JSONArray arrNew = new JSONArray();
        if (jsonArray.isEmpty()) {
            jr = new JSONArray();
        } else {
            jr = new JSONArray(jsonArray);
        }
        String times = "";

        // An empty result is stored as an empty string, which the upload path treats as nothing to
        // send.
        if (jr.length() > 0) {

            for (int i = 0; i < jr.length(); i++) {
                JSONObject j = jr.getJSONObject(i);
                times = j.getString("time");
                if (!times.equals(time)) {
                    arrNew.put(j);
                }
            }
            setDefaults("postQR", arrNew.toString(), context);
        } else {
            setDefaults("postQR", "", context);
        }
    }

    /**
     * Returns an empty string for a missing key instead of null, so callers test isEmpty rather
     * than null.
     */
    public static String getDefaults(String key, Context context) {
        SharedPreferences preferences = android.preference.PreferenceManager
                .getDefaultSharedPreferences(context);
        return preferences.getString(key, "");
    }

    public static void setDefaults(String key, String value, Context context) {
        SharedPreferences preferences = android.preference.PreferenceManager
                .getDefaultSharedPreferences(context);

        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a getDefaults right after it sees the new value.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.apply();
    }
}
