/*
 * Stand-in for the YouTube Android Player API (see YouTubeStandalonePlayer): asks the package
 * manager whether an installed activity answers the player's intent.
 */
package com.google.android.youtube.player;

import android.content.Context;

public final class YouTubeIntents {

    public static boolean canResolvePlayVideoIntent(Context context) {
        return context.getPackageManager().resolveActivity(YouTubeStandalonePlayer.playIntent(), 0) != null;
    }
}
