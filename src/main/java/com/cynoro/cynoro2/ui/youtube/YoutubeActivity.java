/*
 * Shows one YouTube video or playlist whose id comes from the launching intent, with a back button
 * and a tappable terms link. onCreate reads the "vid" and "isList" extras and closes the screen at
 * once when no id arrives. Otherwise it initializes the player view with the API key resource, and
 * the listener then cues the id as a video or as a playlist.
 */
package com.cynoro.cynoro2.ui.youtube;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.cynoro.cynoro2.R;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

public class YoutubeActivity extends YouTubeBaseActivity {

    YouTubePlayerView youTubePlayerView;
    YouTubePlayer.OnInitializedListener onInitializedListener;
    View backBtn;
    String vid = "";
    boolean isList = false;
    public TextView ytubeTermsTV;
    String ytubeTermsUrl = "http://m.youtube.com/terms";


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube);

        ytubeTermsTV = findViewById(R.id.ytubeTermsTV);
        ytubeTermsTV.setTextColor(getResources().getColor(R.color.joinTextLoginPage));

        // The anchor tag, together with LinkMovementMethod below, makes the text open
        // ytubeTermsUrl when tapped.
        ytubeTermsTV.setText(Html.fromHtml("<a href='" + ytubeTermsUrl + "'>תנאי השימוש של Youtube</a>"));
        ytubeTermsTV.setClickable(true);
        ytubeTermsTV.setMovementMethod(LinkMovementMethod.getInstance());
        ytubeTermsTV.setLinkTextColor(Color.LTGRAY);

        backBtn = findViewById(R.id.web_button_left);

        backBtn.setOnClickListener(view -> {
            finish();
        });

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // getString returns null when the key is absent, which the check below treats the same
            // as an empty id.
            vid = extras.getString("vid");
            isList = extras.getBoolean("isList");
        }

        if (vid == null || vid.isEmpty()) {
            finish();
        } else {
            youTubePlayerView = (YouTubePlayerView) findViewById(R.id.ytPlayer);
            onInitializedListener = new YouTubePlayer.OnInitializedListener() {
                @Override
                public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean b) {
                    // Cueing loads the item without starting playback; isList decides whether vid
                    // is read as a video id or a playlist id.
                    if (!isList)
                        youTubePlayer.cueVideo(vid);
                    else
                        youTubePlayer.cuePlaylist(vid);
                }

                @Override
                public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {

                }
            };

            youTubePlayerView.initialize(getResources().getString(R.string.YT_API_KEY), onInitializedListener);
        }

    }
}
