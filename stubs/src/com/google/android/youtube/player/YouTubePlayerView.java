// Stand-in for the YouTube Android Player API's YouTubePlayerView: a FrameLayout whose initialize
// reports success at once with a player that renders nothing and records what was cued
// (getCuedVideo, getCuedPlaylist).
package com.google.android.youtube.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {

    private String cuedVideo;
    private String cuedPlaylist;

    public YouTubePlayerView(Context context) {
        super(context);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        YouTubePlayer player = new YouTubePlayer() {
            @Override
            public void cueVideo(String videoId) {
                cuedVideo = videoId;
            }

            @Override
            public void cuePlaylist(String playlistId) {
                cuedPlaylist = playlistId;
            }
        };
        listener.onInitializationSuccess(this, player, false);
    }

    public String getCuedVideo() {
        return cuedVideo;
    }

    public String getCuedPlaylist() {
        return cuedPlaylist;
    }
}
