/*
 * Holds string constants; the fragments pass DEVELOPER_KEY to the YouTube standalone player.
 */
package garnolin.android.bollydhdvideo.config;

public class Config {

    public static final String DEVELOPER_KEY = "YOUR_YOUTUBE_API_KEY";
    public static final String ACCOUNT_ID = "YOUR_ACCOUNT_ID";
    public static final String APP_ID = "YOUR_APP_ID";

}
