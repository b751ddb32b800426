// Stand-in for the YouTube Android Player API's YouTubePlayer: the player interface with the
// calls the app makes (cue a video or a playlist) and its initialization listener.
package com.google.android.youtube.player;

public interface YouTubePlayer {

    void cueVideo(String videoId);

    void cuePlaylist(String playlistId);

    interface Provider {
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }
}
