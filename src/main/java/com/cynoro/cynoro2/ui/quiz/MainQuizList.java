/*
 * Loads the member's exam list from the server and shows it in a RecyclerView. The request sends
 * the stored card_number as member_id. The reply supplies the member name, a title shown at the
 * top, and one ExamsModel per exam. The list and the member name are handed to
 * MyRecyclerViewAdapter, which opens the quiz screens. The back button restarts WebViewActivity as
 * the root of a fresh task.
 */
package com.cynoro.cynoro2.ui.quiz;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.f2prateek.rx.preferences.RxSharedPreferences;
import com.cynoro.cynoro2.R;
import com.cynoro.cynoro2.ui.webview.WebViewActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainQuizList extends AppCompatActivity {

    /**
     * Static so that later creations of this screen reuse the queue instead of building a new one.
     */
    private static RequestQueue queue;
    RxSharedPreferences rxPreferences;

    String name = "", examsTitle = "";
    RecyclerView recyclerView;
    ImageView backBtn;
    TextView examsTitleTV;
    MyRecyclerViewAdapter adapter;
    List<ExamsModel> mList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_quiz_list);

        // One queue serves every creation of this screen; Volley keeps only the application context
        if (queue == null) queue = Volley.newRequestQueue(this);
        // Wraps the default shared preferences so getParams can read the stored card_number.
        rxPreferences = RxSharedPreferences.create(PreferenceManager.getDefaultSharedPreferences(this));

        examsTitleTV = (TextView) findViewById(R.id.titleTV);
        backBtn = (ImageView) findViewById(R.id.backBtn);
        // NEW_TASK together with CLEAR_TASK clears the current task, so this list is not left
        // under the web view.
        backBtn.setOnClickListener(view -> {
            startActivity(new Intent(this, WebViewActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        });

        mList = new ArrayList<>();
        recyclerView = (RecyclerView) findViewById(R.id.qRV);
        postGetMyData();

    }

    /**
     * Posts the member id and fills the list from the reply; the adapter is attached only after a
     * response arrives.
     */
    void postGetMyData(){

        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://main-server.example/?app=api_exams_list",
                response -> {
                    try {
                        JSONObject jsonObj = new JSONObject(response);
                        String status = jsonObj.getString("apiMsg");
                        String apiNum = jsonObj.getString("apiNum");
                        name = jsonObj.getString("member_name");
                        examsTitle = jsonObj.getString("exams_title");
                        examsTitleTV.setText(examsTitle);

                        // The list is replaced for each reply, so the rows come only from this
                        // response.
                        mList = new ArrayList<>();
                        // apiNum "1" means exams_arr is present. Otherwise apiMsg "3" shows a long
                        // toast, and any other value leaves the list empty.
                        if (apiNum.equals("1")) {
                            JSONArray exam_arr = jsonObj.getJSONArray("exams_arr");
                            for (int i = 0; i < exam_arr.length(); i++) {
                                JSONObject examObj = exam_arr.getJSONObject(i);
                                ExamsModel qModel = new ExamsModel(examObj);
                                mList.add(qModel);
                            }
                        } else if (status.equals("3")) {
                            Toast.makeText(this, "אין שאלונים", Toast.LENGTH_LONG).show();
                        }

                    } catch (JSONException e) {
                        // A parse error midway keeps the exams added before it. A missing header
                        // field before the list leaves the empty list from onCreate.
                        e.printStackTrace();
                    }
                    // The adapter is attached even after a parse error, so the screen shows an
                    // empty or partial list rather than nothing.
                    recyclerView.setLayoutManager(new LinearLayoutManager(this));
                    adapter = new MyRecyclerViewAdapter(this, mList, name);
                    recyclerView.setAdapter(adapter);
                }, error -> {
            // Network errors are only logged; no adapter is attached, so the list stays blank.
            Log.d("Error.Response", error.toString());
        }
        ){
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String>  params = new HashMap<String, String>();
                params.put("key", "YOUR_EXAMS_API_KEY");
                // The card number is read when Volley builds the request body, not when the screen
                // is created.
                params.put("member_id",  rxPreferences.getString("card_number", null).get());
                return params;
            }
        };

        queue.add(postRequest);
    }
}
