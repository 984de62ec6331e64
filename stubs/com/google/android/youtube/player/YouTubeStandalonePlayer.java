/*
 * Stand-in for the YouTube Android Player API, which no reachable registry serves: builds the
 * intent that the YouTube app's standalone player answers. The YouTube app itself is a device
 * program and is not part of this project; under Robolectric a test registers an activity for it.
 */
package com.google.android.youtube.player;

import android.app.Activity;
import android.content.Intent;

public final class YouTubeStandalonePlayer {

    static final String ACTION_PLAY = "com.google.android.youtube.player.PLAY_VIDEO";
    static final String YOUTUBE_PACKAGE = "com.google.android.youtube";

    static Intent playIntent() {
        return new Intent(ACTION_PLAY).setPackage(YOUTUBE_PACKAGE);
    }

    public static Intent createVideoIntent(Activity activity, String developerKey, String videoId) {
        return playIntent().putExtra("developer_key", developerKey).putExtra("video_id", videoId);
    }
}
