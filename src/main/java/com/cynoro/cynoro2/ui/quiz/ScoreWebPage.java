/*
 * Shows one exam's score page in a WebView. The URL comes from the app component's logicUtil,
 * built from the exam ID passed in the "examID" extra, and a plain WebViewClient keeps followed
 * links inside this view.
 */
package com.cynoro.cynoro2.ui.quiz;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.cynoro.cynoro2.CynoroApplication;
import com.cynoro.cynoro2.R;

/**
 * The portal's score page of one exam ("examID") for the stored member.
 */
public class ScoreWebPage extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_score_web_page);

        WebView webView = (WebView) findViewById(R.id.scoreWV);
        // WebView runs no page scripts unless this is turned on.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(CynoroApplication.get(this).getComponent().logicUtil().getScoreUrl(getIntent().getStringExtra("examID")));
    }
}
