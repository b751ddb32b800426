/*
 * Shows a chat room's messages and sends new ones by posting to the portal with Volley. postRoom
 * serves both actions: it copies the room extras from the launching Intent into JSON,
 * Base64-encodes it as the info form field, and on a success reply with code 0002 refills the list
 * adapter from the reply's list. Loading runs once in onCreate; each send reloads the list from
 * its own reply.
 */
package com.cynoro.cynoro2.ui.chat;

import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.cynoro.cynoro2.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * A chat room of the portal: the room's messages, newest last, and a box that sends one. The room
 * and the member come as the extras of WebViewActivity's chat/ link.
 */
public class ChatActivity extends AppCompatActivity {

    /**
     * Each key is copied into the request as is; an absent extra is null and is then left out of
     * the JSON.
     */
    private static final String[] ROOM_EXTRAS = {"room_module", "room_id", "member_id", "member_sec", "company_id"};

    RequestQueue queue;
    ArrayAdapter<String> adapter;
    EditText messageET;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        queue = Volley.newRequestQueue(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView chatList = findViewById(R.id.chatList);
        chatList.setAdapter(adapter);
        messageET = findViewById(R.id.messageET);

        findViewById(R.id.sendBtn).setOnClickListener(v -> {
            String message = messageET.getText().toString().trim();
            // An empty or all-space message only shows a toast; no request is made.
            if (message.isEmpty()) {
                Toast.makeText(this, "לא ניתן לשלוח הודעה ריקה", Toast.LENGTH_LONG).show();
                return;
            }
            postRoom("api_chat_send", message);
        });

        // A null message is left out of the JSON; the app parameter alone picks listing over
        // sending.
        postRoom("api_chat_list", null);
    }

    /**
     * Posts the room (and the message, when one is sent) in "info"; a "0002" reply's list, oldest
     * first, replaces what the screen shows.
     */
    void postRoom(String app, String message) {
        JSONObject object = new JSONObject();
        try {
            for (String key : ROOM_EXTRAS) {
                object.put(key, getIntent().getStringExtra(key));
            }
            object.put("message", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Base64.DEFAULT breaks lines every 76 characters and ends with a newline, so the form
        // value contains line breaks.
        String encoded = Base64.encodeToString(object.toString().getBytes(Charset.forName("UTF-8")), Base64.DEFAULT);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://portal.example/?app=" + app,
                response -> {
                    try {
                        JSONObject k = new JSONObject(response);
                        // A reply missing status, code or list throws and is only logged, leaving
                        // the screen as it was.
                        if (k.getString("status").equals("success") && k.getString("code").equals("0002")) {
                            JSONArray list = k.getJSONArray("list");
                            adapter.clear();
                            for (int i = 0; i < list.length(); i++) {
                                adapter.add(list.getJSONObject(i).getString("name") + ": " + list.getJSONObject(i).getString("message"));
                            }
                            // The box is cleared only after a successful send, so a failed send
                            // keeps the typed text.
                            if (message != null) {
                                messageET.setText("");
                            }
                        } else {
                            Toast.makeText(this, "אין גישה לחדר", Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, error -> {
            Log.d("Error.Response", error.toString());
            Toast.makeText(this, "אין חיבור לשרת", Toast.LENGTH_LONG).show();
        }
        ) {
            // Volley form-encodes these pairs as the POST body; encoded is captured from postRoom,
            // so each request carries its own payload.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("key", "YOUR_CHAT_API_KEY");
                params.put("info", encoded);
                return params;
            }
        };

        queue.add(stringRequest);
    }
}
